/*
 * Shows a vertical list of tappable text rows, one for each non-null Pic, inside the inflated
 * container, and reports the tapped entry's uri through one listener. setData clears the container
 * and rebuilds every row on each call.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Pic;

import java.util.List;

public class SellItemOtherInfoView extends LinearLayout {

    private Context context;

    private LinearLayout container;

    public SellItemOtherInfoView(Context context) {
        super(context);
        initView(context);
    }

    public SellItemOtherInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_otherinfo, this);

        // The container comes from the inflated layout and receives all rows built in setData.
        container = (LinearLayout) findViewById(R.id.bbt_sellitem_default_main_layout);
    }

    public void setData(List<Pic> picList) {
        // Old rows are removed first, so a null or empty list leaves the container empty.
        container.removeAllViews();

        if (picList != null) {
            for (int i = 0; i < picList.size(); i++) {
                final Pic p = picList.get(i);
                if ( p != null ) {
                    DefaultItemView item = new DefaultItemView(context);
                    // The last index gets no bottom separator. For example, with three entries,
                    // indices 0 and 1 get (false, true) and index 2 gets (false, false).
                    if (i == picList.size() - 1) {
                        item.setSeparators(false, false);
                    } else {
                        item.setSeparators(false, true);
                    }

                    item.setText(p.picName);
                    item.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // The listener is read when the row is clicked, so one set after
                            // setData still receives the uri.
                            if (listener != null) {
                                listener.onOtherInfoClick( p.uri );
                            }
                        }
                    });
                    container.addView(item);
                }
            }
        }
    }


    private SellItemOtherInfoView.OnOtherInfoClickListener listener = null;

    /**
     * 其它信息 点击事件侦听器
     */
    public interface OnOtherInfoClickListener{
        void onOtherInfoClick( String uri );
    }

    public void setOnClickOtherInfoListener( SellItemOtherInfoView.OnOtherInfoClickListener l ) {
        listener = l;
    }
}
