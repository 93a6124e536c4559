/*
 * Inflates a box card that shows a box's name, its item, like and comment counts and an item grid,
 * and reports taps on it by box id as released or unreleased. All three constructors go through
 * init, which inflates the layout into this view and caches its children. setData then fills them
 * and attaches the click handler. setListener may be called before or after setData, because the
 * handler reads the listener field only at tap time.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.homepage.ItemBoxGridAdapter;
import com.baozi.bangbangtang.model.ItemBoxDetail;

public class BBTOtherCenterBoxView extends LinearLayout {
    private Context context;
    private TextView nameView;
    private TextView enterpriseView;
    private GridView itemGrid;
    private TextView itemNumView;
    private TextView likeNumView;
    private TextView commentNumView;
    private LinearLayout mainLayout;
    private BoxClickListener listener;

    public BBTOtherCenterBoxView(Context context) {
        super(context);
        this.init(context);
    }

    public BBTOtherCenterBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public BBTOtherCenterBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_other_center_box, this);
        this.mainLayout = (LinearLayout) findViewById(R.id.bbt_other_center_box_main_layout);
        this.nameView = (TextView) findViewById(R.id.bbt_other_center_box_name);
        this.enterpriseView = (TextView) findViewById(R.id.bbt_other_center_box_enterprise);
        this.itemGrid = (GridView) findViewById(R.id.bbt_other_center_box_grid_view);
        this.itemNumView = (TextView) findViewById(R.id.bbt_other_center_box_item_num);
        this.likeNumView = (TextView) findViewById(R.id.bbt_other_center_box_like_num);
        this.commentNumView = (TextView) findViewById(R.id.bbt_other_center_box_comment_num);

    }

    /**
     * A null detail leaves the card unchanged. Each call builds a new ItemBoxGridAdapter from
     * detail.itemList and replaces the click handler.
     */
    public void setData(final ItemBoxDetail detail) {
        if (detail != null) {
            nameView.setText(detail.boxName);
            // The item count is followed by a fixed Chinese label, e.g. 3 gives "3件相关商品".
            itemNumView.setText(String.valueOf(detail.itemNum) + "件相关商品");
            likeNumView.setText(String.valueOf(detail.likedNum));
            commentNumView.setText(String.valueOf(detail.commentNum));

            ItemBoxGridAdapter adapter = new ItemBoxGridAdapter(context, detail.itemList);
            itemGrid.setAdapter(adapter);

            // Fewer than two items, e.g. itemNum 0 or 1, picks the null background; two or more
            // pick the next-button background.
            if (detail.itemNum < 2) {
                enterpriseView.setBackgroundResource(R.drawable.bbt_postphoto_null_bg);
            } else {
                enterpriseView.setBackgroundResource(R.drawable.bbt_postphoto_btn_next_bg);
            }

            // Only isRelease exactly 1 counts as released: the enterprise view is hidden but keeps
            // its space (INVISIBLE), and a tap reports onReleasedBoxClick. Any other value shows
            // the view, and a tap reports onUnreleasedBoxClick.
            if (detail.isRelease == 1) {
                enterpriseView.setVisibility(View.INVISIBLE);
                mainLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(final View v) {
                        // Taps before setListener, or with a null listener, do nothing.
                        if (listener != null) {
                            listener.onReleasedBoxClick(detail.boxId);
                        }
                    }
                });
            } else {
                enterpriseView.setVisibility(View.VISIBLE);
                mainLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(final View v) {
                        if (listener != null) {
                            listener.onUnreleasedBoxClick(detail.boxId);
                        }
                    }
                });
            }
        }
    }

    public void setListener(BoxClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for card taps; both methods receive the boxId of the detail most recently passed to
     * setData.
     */
    public interface BoxClickListener {
        void onReleasedBoxClick(String boxId);

        void onUnreleasedBoxClick(String boxId);
    }
}
