/*
 * Builds the pager pages for a list of looks, one page per item, each a LinearLayout holding a
 * point container that shows the item's picture and its tag points at full display width. Page
 * height comes from the adapter-wide width-to-height ratio when that is non-zero, otherwise from
 * the item's own ratio. Tag taps and debounced page clicks go to one optional PointListener, which
 * is read when each event fires, so it can be set after pages exist. setData swaps the list and
 * ratio, and because getItemPosition answers POSITION_NONE the pager rebuilds every page,
 * including those already on screen.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class LookPagerAdapter extends PagerAdapter {
    private Context context;
    private List<LookItem> items;
    /**
     * Width-to-height ratio shared by all pages; 0 means unset, so each page falls back to its
     * item's own ratio.
     */
    private float ratio = 0;
    /**
     * Read once at construction; pages keep this width even if the display width changes later.
     */
    private int screenWidth;

    private PointListener listener;

    public LookPagerAdapter(Context context, List<LookItem> items, float ratio) {
        this.context = context;
        this.items = items;
        this.ratio = ratio;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setData(List<LookItem> lookItems, float w2hRatio) {
        this.items = lookItems;
        this.ratio = w2hRatio;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem is never asked for a position.
        return this.items != null && this.items.size() > 0
                ? this.items.size()
                : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object handed back by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A null item still produces an empty root layout, so the pager gets an object to track
        // and later pass to destroyItem.
        final LookItem item = this.items.get(position);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.CENTER);

        final BBTPointContainerLayout pointLayout = new BBTPointContainerLayout(this.context);

        ImageView imageView = new ImageView(this.context);

        if (item != null) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.width = screenWidth;

            if (this.ratio != 0) {
                // Integer truncation of width over ratio, e.g. a 1080-pixel screen with ratio 0.75
                // gives a height of 1440.
                params.height = (int) (screenWidth / this.ratio);
            } else {
                // An unknown adapter ratio falls back to the item's own ratio, then to a square box.
                params.height = item.w2hRatio != 0
                        ? (int) (screenWidth / item.w2hRatio)
                        : screenWidth;
            }
            // The box size is passed with the item's own ratio, which can differ from the ratio
            // used to size the box when the adapter ratio is set.
            pointLayout.fitImageToRatio(params.width, params.height, item.w2hRatio);
            pointLayout.setLayoutParams(params);
            pointLayout.setImageLayoutParam(params);
            // Tags are fixed in place on these display pages.
            pointLayout.setCanMoveTag(false);

            imageView.setLayoutParams(params);
            if (item.pointList != null) {
                pointLayout.setPointList(item.pointList);
            }

            ImageHelper.displayImage(item.picUrl, pointLayout.getMainImageView());

            // Point taps are ignored here; only tag taps leave the adapter.
            pointLayout.setOnPointLayoutListener(new BBTPointContainerLayout.OnPointLayoutListener() {
                @Override
                public void onPointTapped(int xPercent, int yPercent) {
                }

                @Override
                public void onTagTapped(BBTTagView tag) {
                    if (listener != null) {
                        listener.onTagClick(tag);
                    }
                }
            });

            // A debounced click anywhere on the container reports the look as a whole, separately
            // from tag taps.
            pointLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onLookClick();
                    }
                }
            });

            rootLayout.addView(pointLayout);
        }

        container.addView(rootLayout);
        return rootLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new data
        // from setData reaches pages already instantiated.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root layout added to the container in instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Callbacks for a tapped tag and for a click on the page as a whole.
     */
    public interface PointListener {
        void onTagClick(BBTTagView tag);
        void onLookClick();
    }

    /**
     * Passing null stops both callbacks, since each event checks for a listener first.
     */
    public void setListener(PointListener listener) {
        this.listener = listener;
    }
}
