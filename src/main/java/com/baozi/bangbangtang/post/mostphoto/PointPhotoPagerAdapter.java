/*
 * Builds one ViewPager page per LookItem, each showing the item's photo inside a point container
 * where tags can be moved and new points tapped. Page size comes from the screen width and the
 * aspect ratio given at construction. Taps on the photo become MsgPoint objects whose coordinates
 * are fractions of the photo area. They are passed, with the item's current point count and page
 * position, to the listener set through setOnPointSelectedListener. Because getItemPosition
 * returns POSITION_NONE, setItems followed by notifyDataSetChanged rebuilds every page.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class PointPhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<LookItem> items;
    private OnPointSelectedListener pointListener;
    /**
     * Read once from the display metrics in the constructor and never updated afterwards, so every
     * page uses this width.
     */
    private int screenWidth;
    private float aspectRatio;

    public PointPhotoPagerAdapter(Context context, List<LookItem> items, float aspectRatio) {
        this.context = context;
        this.items = items;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.aspectRatio = aspectRatio;
    }

    public void setItems(List<LookItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null || items.size() <= 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A null item still yields an empty centred page, so page positions stay aligned with the
        // list.
        final LookItem item = items.get(position);
        // layout
        LinearLayout rootLayout = new LinearLayout(context);
        // The root fills the page and centres the photo container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setGravity(Gravity.CENTER);
        // point container
        final BBTPointContainerLayout pointContainer = new BBTPointContainerLayout(context);
        if (item != null) {
            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageParams.width = screenWidth;
            // Height is width divided by the ratio: a 1080-pixel-wide screen with ratio 0.75 gives
            // a 1080 by 1440 container.
            imageParams.height = (int) (screenWidth / aspectRatio);
            pointContainer.setLayoutParams(imageParams);
            // bitmap
            Bitmap bitmap = ImageHelper.decodeSampledBitmap(item.mPicPath, 1280, 1280);
            if (bitmap != null) {
                // Runs only when decoding returned a bitmap. It passes the page box and the
                // bitmap's width-to-height ratio; for example, a 4000 by 3000 bitmap gives 1.333.
                pointContainer.fitImageToRatio(imageParams.width, imageParams.height, (float) bitmap.getWidth() / (float) bitmap.getHeight());
            }
            pointContainer.setImageBitmap(bitmap);
            pointContainer.setImageLayoutParam(imageParams);
            pointContainer.setCanMoveTag(true);
            if (item.pointList != null) {
                pointContainer.setPointList(item.pointList);
            }

            pointContainer.setOnPointLayoutListener(new BBTPointContainerLayout.OnPointLayoutListener() {
                @Override
                public void onTagTapped(BBTTagView tap) {
                    if(pointListener != null) {
                        pointListener.onTagSelected(tap);
                    }
                }

                @Override
                public void onPointTapped(int xPoint, int yPoint) {
                    MsgPoint point = new MsgPoint();
                    // Pixel taps become fractions of imageParams' size, so a tap at x 540 in a
                    // 1080-wide box stores 0.5. Every new point gets direction 180.
                    point.x = (float) xPoint / (float) imageParams.width;
                    point.y = (float) yPoint / (float) imageParams.height;
                    point.direction = 180;
                    if(pointListener != null) {
                        if (item.pointList != null) {
                            // The count is the number of points the item already has, or 0 when
                            // its point list is null; a null listener means the tap is dropped.
                            pointListener.onPointSelected(item.pointList.size(), point, position);
                        } else {
                            pointListener.onPointSelected(0, point, position);
                        }
                    }
                }
            });
            rootLayout.addView(pointContainer);
        }
        container.addView(rootLayout);
        return rootLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate each page after
        // notifyDataSetChanged, so pages reflect the replaced list.
        return POSITION_NONE;
    }

    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        this.pointListener = listener;
    }

    public interface OnPointSelectedListener {
        void onPointSelected(int count, MsgPoint point, int itemPosition);
        void onTagSelected(BBTTagView tagView);
    }
}
