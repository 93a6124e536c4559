/*
 * Lays out two recommendation cards side by side and binds the first two entries of a feed item's
 * itemRecommendGroup to them. initView inflates the pair, computes one picture width from the
 * screen width and margins, applies it to both cards, and wires both cards' callbacks to a single
 * listener. setData then shows only the cards that have data. Taps on either card reach the caller
 * through RecommendItemClickListener, set with setOnClickItemRecommendListener.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.User;

import java.util.List;

public class BBTItemRecommendDoubleView extends LinearLayout{
    private Context context;

    /**
     * Full display width in pixels, read once at construction and not updated afterward.
     */
    private int screenWidth;
    /**
     * Picture width shared by both cards, computed once in initView.
     */
    private int imageWidth;

    private BBTItemRecommendDoubleSubView leftView;
    private BBTItemRecommendDoubleSubView rightView;

    /**
     * Read at each tap, so it may be set after initView; taps are dropped while it is null.
     */
    private RecommendItemClickListener listener;

    public BBTItemRecommendDoubleView(Context context) {
        super(context);
        initView(context);
    }

    public BBTItemRecommendDoubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_item_recommend_double, this);

        leftView = (BBTItemRecommendDoubleSubView) findViewById(R.id.bbt_item_recommend_double_sub_left);
        rightView = (BBTItemRecommendDoubleSubView) findViewById(R.id.bbt_item_recommend_double_sub_right);

        // Uses the display width because this view has not been measured yet during construction.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        // The cast requires the left card to sit directly in a LinearLayout in the inflated
        // layout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) leftView.getLayoutParams();
        // Treats the width as three gaps (left, middle, right), each the size of the left card's
        // left margin, with the rest split over two cards. A 1080 px screen with a margin of 15
        // gives (1080 - 45) / 2 = 517 after integer division.
        imageWidth = (screenWidth - layoutParams.leftMargin * 3)/2;

        leftView.setImageViewWidth(imageWidth);
        rightView.setImageViewWidth(imageWidth);


        // Both cards forward every callback unchanged to the same outer listener, so the caller
        // can tell the sides apart only by the arguments passed.
        leftView.setOnClickRecommendDoubleSubListener(new BBTItemRecommendDoubleSubView.RecommendSubClickListener() {
            @Override
            public void onImageClicked(ItemRecommendDetail detail, List<Bitmap> bitmapList, String recommendPic) {
                if (listener != null) {
                    listener.onImageClicked(detail, bitmapList, recommendPic);
                }
            }

            @Override
            public void onUserClicked(User user) {
                if (listener != null) {
                    listener.onUserClicked(user);
                }
            }

            @Override
            public void onLikeClicked(String recommendId, int likedRelation) {
                if (listener != null) {
                    listener.onLikeClicked(recommendId, likedRelation);
                }
            }

            @Override
            public void onDetailClicked(ItemRecommendDetail detail) {
                if (listener != null) {
                    listener.onDetailClicked(detail);
                }
            }

            @Override
            public void onItemClicked(Item item) {
                if (listener != null) {
                    listener.onItemClicked(item);
                }
            }

            @Override
            public void onPicsClicked(List<String> picUrls, int index) {
                if (listener != null) {
                    listener.onPicsClicked(picUrls, index);
                }
            }
        });

        // Same forwarding as the left card.
        rightView.setOnClickRecommendDoubleSubListener(new BBTItemRecommendDoubleSubView.RecommendSubClickListener() {
            @Override
            public void onImageClicked(ItemRecommendDetail detail, List<Bitmap> bitmapList, String recommendPic) {
                if (listener != null) {
                    listener.onImageClicked(detail, bitmapList, recommendPic);
                }
            }

            @Override
            public void onUserClicked(User user) {
                if (listener != null) {
                    listener.onUserClicked(user);
                }
            }

            @Override
            public void onLikeClicked(String recommendId, int likedRelation) {
                if (listener != null) {
                    listener.onLikeClicked(recommendId, likedRelation);
                }
            }

            @Override
            public void onDetailClicked(ItemRecommendDetail detail) {
                if (listener != null) {
                    listener.onDetailClicked(detail);
                }
            }

            @Override
            public void onItemClicked(Item item) {
                if (listener != null) {
                    listener.onItemClicked(item);
                }
            }

            @Override
            public void onPicsClicked(List<String> picUrls, int index) {
                if (listener != null) {
                    listener.onPicsClicked(picUrls, index);
                }
            }
        });
    }

    public void setData(FeedItem item) {
        // Both cards start hidden so a side with no data for this bind does not show a stale
        // detail. INVISIBLE keeps the space, so a lone left card stays at half width.
        leftView.setVisibility(INVISIBLE);
        rightView.setVisibility(INVISIBLE);

        if (item != null && item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
            // Entry 0 fills the left card and entry 1 the right. Later entries are ignored, and a
            // null entry leaves that side hidden.
            ItemRecommendDetail leftItem = item.itemRecommendGroup.get(0);

            if (leftItem != null) {
                leftView.setData(leftItem);
                leftView.setVisibility(VISIBLE);
            }

            if ( item.itemRecommendGroup.size() > 1) {
                ItemRecommendDetail rightItem = item.itemRecommendGroup.get(1);

                if (rightItem != null) {
                    rightView.setData(rightItem);
                    rightView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Mirrors the sub-view's callbacks one for one.
     */
    public interface RecommendItemClickListener {
        void onDetailClicked(ItemRecommendDetail detail);

        void onImageClicked(ItemRecommendDetail detail, List<Bitmap> bitmapList, String recommendPic);

        void onItemClicked(Item item);

        void onUserClicked(User user);

        void onLikeClicked(String recommendId, int likedRelation);

        void onPicsClicked(List<String> picUrls, int index);

    }

    public void setOnClickItemRecommendListener(RecommendItemClickListener listener) {
        this.listener = listener;
    }
}
