/*
 * Shows a single look as a full-width point container with its tag points, plus a detail panel
 * laid over the same box. setData sizes the container from the item's width-to-height ratio,
 * capping height at four thirds of the width, then loads the picture and points and wires the tap
 * handlers. Tapping a tag whose message type is 1 asks the listener to open an item URL; any other
 * tag fills the panel with one PointDetailView per key-value entry and shows it, and tapping the
 * panel hides it again. A tap on a point reports an item click at index 0.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.basic.KV;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class OneLookLayout extends LinearLayout {

    private Context context;
    private int screenWidth;
    /**
     * Shows the look's picture and tag points; its size is set in setData.
     */
    private BBTPointContainerLayout pointLayout;
    /**
     * Overlay listing a tapped tag's details; filled and shown by tag taps, hidden by its own tap.
     */
    private LinearLayout detailLayout;

    public OneLookLayout(Context context) {
        super(context);
        init(context);
    }
    public OneLookLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public OneLookLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.item_multi_one_look, this);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        pointLayout = (BBTPointContainerLayout) findViewById(R.id.bbt_multi_one_look_item);
        detailLayout = (LinearLayout) findViewById(R.id.bbt_multi_one_point_detail_layout);
        // The panel is only shown again by a tag tap with a message type other than 1.
        detailLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                detailLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setData(final List<LookItem> items) {
        // Only a list of exactly one item is used; anything else leaves the view as it was.
        if (items != null && items.size() > 0 && items.size() < 2) {
            final LookItem item = items.get(0);

            if (item != null) {

                // The inflated container's own params are edited in place; the cast assumes they
                // are RelativeLayout params, and anything else throws.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
                layoutParams.width = screenWidth;

                // Ratios at or below 0.75, including 0, use 0.75, capping height and avoiding
                // division by zero, e.g. at 1080 pixels ratio 0.5 gives 1440 instead of 2160,
                // while ratio 1 gives 1080.
                if (item.w2hRatio > 0.75f) {
                    layoutParams.height = (int) (layoutParams.width / item.w2hRatio);
                } else {
                    layoutParams.height = (int) (layoutParams.width / 0.75f);
                }


                // A separate params object of the same size is built for the image inside the
                // container.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.width = layoutParams.width;
                params.height = layoutParams.height;
                pointLayout.fitImageToRatio(params.width, params.height, item.w2hRatio);
                pointLayout.setLayoutParams(layoutParams);
                // The panel gets the very same params object as the container, so it covers
                // exactly the same box.
                detailLayout.setLayoutParams(layoutParams);
                pointLayout.setImageLayoutParam(params);
                pointLayout.setCanMoveTag(false);
                if (item.pointList != null) {
                    pointLayout.setPointList(item.pointList);
                }

                ImageHelper.displayImage(item.picUrl, pointLayout.getMainImageView());

                pointLayout.setOnPointLayoutListener(new BBTPointContainerLayout.OnPointLayoutListener() {
                            @Override
                            public void onPointTapped(int x, int y) {
                                if (listener != null) {
                                    // A point tap reports the only item, at position 0.
                                    listener.onItemClick(items, 0);
                                }
                            }

                            @Override
                            public void onTagTapped(BBTTagView tag) {
                                // Details from any earlier tag are cleared first, even when this
                                // tag only opens a URL.
                                detailLayout.removeAllViews();
                                final MsgPoint msgPoint = tag.getMsgPoint();
                                if (msgPoint != null) {
                                    // Message type 1 opens an item page built from the tag's item
                                    // id and does not show the panel.
                                    if (msgPoint.msgType == 1) {
                                        String vcItemUrl = "openvc://?vc=sellitemvc&itemid=" + msgPoint.itemId;
                                        if (listener != null) {
                                            listener.onOpenUrl(vcItemUrl);
                                        }
                                    } else {
                                        // The panel is shown before the list is checked, so a tag
                                        // with no details shows an empty panel.
                                        detailLayout.setVisibility(View.VISIBLE);
                                        final List<KV> detailList = msgPoint.msgDetail;
                                        if (detailList != null && detailList.size() > 0) {
                                            for (KV kv : detailList) {
                                                PointDetailView detailView = new PointDetailView(context);
                                                detailView.setData(kv);
                                                detailLayout.addView(detailView);
                                                // Each detail row forwards a tapped URI to the same
                                                // listener used for item URLs.
                                                detailView.setListener(new PointDetailView.OnPointClickListener() {
                                                    @Override
                                                    public void onUriClick(String url) {
                                                        if (listener != null) {
                                                            listener.onOpenUrl(url);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }

                                }
                            }
                        }
                );

            }

        }
    }


    /**
     * onOpenUrl gets item and detail URLs; onItemClick gets the list from setData and index 0.
     */
    public interface PointActionListener {
        void onOpenUrl(String url);
        void onItemClick(List<LookItem> items, int position);
    }

    private PointActionListener listener;

    /**
     * Passing null silences all callbacks, since each event checks for a listener first.
     */
    public void setListener(PointActionListener listener) {
        this.listener = listener;
    }
}
