/*
 * Shows one key–value pair in a clickable row and hands the pair's uri to a listener when the row
 * is tapped. initView inflates the layout and wires the click once, and setData later supplies the
 * pair that the click reads.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.KV;

public class PointDetailView extends LinearLayout {
    private Context context;

    private LinearLayout mainLayout;
    private TextView keyText;
    private TextView valueText;

    private KV data;

    private OnPointClickListener listener;

    public PointDetailView(Context context) {
        super(context);
        initView(context);
    }

    public PointDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PointDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.view_point_detail, this);

        mainLayout = (LinearLayout) findViewById(R.id.bbt_point_detail_main_layout);
        // The click reads the data field at tap time, so it uses whatever pair setData last
        // accepted; setData must have run with a non-null pair before the row is tapped.
        mainLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onUriClick(data.uri);
                }
            }
        });
        keyText = (TextView) findViewById(R.id.bbt_point_detail_key_text);
        valueText = (TextView) findViewById(R.id.bbt_point_detail_value_text);
    }

    public void setData(KV data) {
        // A null argument is ignored, which leaves the previous pair and its texts in place.
        if (data != null) {
            this.data = data;
            keyText.setText(data.key);
            valueText.setText(data.value);
        }
    }

    /**
     * The listener is checked for null on each tap, so while it is unset, taps do nothing.
     */
    public void setListener(OnPointClickListener listener) {
        this.listener = listener;
    }

    public interface OnPointClickListener {
        void onUriClick(String uri);
    }
}
