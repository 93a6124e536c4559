/*
 * Shows one recommendation as a card: a horizontal strip of pictures with like and comment counts.
 * A tap on the card or on any picture is reported to a single listener as the recommendation's id.
 * Each constructor runs initView, which inflates the layout and looks up the child views so
 * setData can fill them later. setData builds the strip's adapter from the detail's item type and
 * wires both click paths. The listener field is read only when a click happens, so setListener may
 * be called before or after setData.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.DebouncedItemClickListener;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class BBTOtherCenterRecommendView extends LinearLayout{

    private Context context;
    private LinearLayout mainLayout;
    private HorizontalListView listView;
    private TextView likeNum;
    private TextView commentNum;

    /**
     * Optional; while null, both click handlers do nothing.
     */
    private OnRecommendClickListener listener;

    public interface OnRecommendClickListener {
        void onRecommendClick(final String recommendId);
    }

    public void setListener(OnRecommendClickListener listener) {
        this.listener = listener;
    }

    public BBTOtherCenterRecommendView(Context context) {
        super(context);
        initView(context);
    }

    public BBTOtherCenterRecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTOtherCenterRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this view as the parent attaches the layout's children here, so the
     * findViewById lookups below can find them; this must run before setData touches any of the
     * four view fields.
     */
    private void initView(final Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_other_center_recommend, this);
        mainLayout = (LinearLayout)findViewById(R.id.bbt_other_center_recommend_main_layout);
        listView = (HorizontalListView) findViewById(R.id.bbt_other_center_recommend_listview);
        commentNum = (TextView) findViewById(R.id.bbt_other_center_recommend_comment_num);
        likeNum = (TextView) findViewById(R.id.bbt_other_center_recommend_like_num);
    }

    /**
     * A null detail leaves the view untouched, keeping earlier counts, adapter and click handlers.
     * Calling it again replaces both click handlers with ones that capture the new detail.
     */
    public void setData(final ItemRecommendDetail detail) {
        if (detail != null ) {
            likeNum.setText(String.valueOf(detail.likedNum));
            commentNum.setText(String.valueOf(detail.commentNum));

            // Without a picture list the strip's adapter is not touched, so whatever was set
            // before stays.
            if (detail.picList != null) {
                final List<String> activityPicList = new ArrayList<>();
                for (Pic pic : detail.picList) {
                    activityPicList.add(pic.picUrl);
                }
                // Stays null when itemType is neither 0 nor 1, or when the matching userItem or
                // item is null; that null is still passed to setAdapter below.
                RecommendItemAdapter adapter = null;
                // itemType 0 shows the user's buy price, 1 the item's sell price
                if (detail.itemType == 0) {
                    if (detail.userItem != null) {
                        adapter = new RecommendItemAdapter(this.context, detail.picList,
                                0, detail.userItem.buyPrice,
                                detail.activityPicList, detail.video);
                    }
                } else if (detail.itemType == 1) {
                    if (detail.item != null) {
                        adapter = new RecommendItemAdapter(this.context, detail.picList,
                                1, detail.item.sellPrice,
                                detail.activityPicList, detail.video);
                    }
                }
                listView.setAdapter(adapter);
            }

            this.mainLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onRecommendClick(detail.recommendId);
                    }
                }
            });

            // Tapping any picture reports the same recommendation id as tapping the card; the
            // position is not used.
            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onRecommendClick(detail.recommendId);
                    }
                }
            });
        }
    }
}
