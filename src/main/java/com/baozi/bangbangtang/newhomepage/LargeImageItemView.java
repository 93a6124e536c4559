/*
 * Displays one look image full screen, with zooming and an overlay of tappable points. init hooks
 * the zoom view's scale callback so that the point overlay hides while zoomed in. setData sizes
 * the overlay to the screen, forwards tag clicks and taps to the listener, and then loads the
 * picture through ImageLoader. Only when loading completes are the points fitted to the bitmap's
 * aspect ratio and the bitmap set on the zoom view.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.common.view.ZoomImageView;
import com.baozi.bangbangtang.model.LookItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 大图Item的布局
 */

public class LargeImageItemView extends LinearLayout {

    private Context context;

    private ZoomImageView imageView;
    private BBTPointPreviewLayout pointLayout;

    /**
     * Read once in init and reused by every setData call.
     */
    private int screenWidth;

    private LargeImageListener listener;

    public LargeImageItemView(Context context) {
        super(context);
        init(context);
    }

    public LargeImageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LargeImageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_large_image, this);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        imageView = (ZoomImageView) findViewById(R.id.bbt_large_image_zoom_image_view);
        pointLayout = (BBTPointPreviewLayout) findViewById(R.id.bbt_large_image_zoom_point_layout);

        imageView.setListener(new ZoomImageView.ScaleChangeListener() {
            @Override
            public void onScaleChanged(float scaleFactor) {
                // Points are shown only at scale 1 or below; any zoom-in hides the whole overlay.
                if(scaleFactor > 1) {
                    pointLayout.setVisibility(GONE);
                } else {
                    pointLayout.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setData(final LookItem item) {
        if(item != null) {
            // getLayoutParams returns the overlay's own params object, so these writes resize it
            // directly; the load callback later reads the same object. The cast requires the
            // overlay's parent to use RelativeLayout params.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointLayout.getLayoutParams();
            params.width = screenWidth;
            // Height is the full screen height, not a value derived from the image; fitImage later
            // receives both values together with the image ratio.
            params.height = context.getResources().getDisplayMetrics().heightPixels;
            pointLayout.setImageLayoutParam(params);

            pointLayout.setOnPointLayoutListener(new BBTPointPreviewLayout.PointLayoutListener() {
                @Override
                public void onTagClick(BBTTagView tagView) {
                    if(listener != null) {
                        listener.onPointClick(tagView);
                    }
                }
            });

            imageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if(listener != null) {
                        listener.onTap();
                    }
                }
            });

            // loadImage with only a listener does not put the bitmap into any view itself; the
            // item and params are captured for the callback.
            ImageLoader.getInstance().loadImage(item.picUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                // Failure and cancellation do nothing, leaving the overlay without points and the
                // zoom view with its previous content.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view,final Bitmap bitmap) {
                    // Width-to-height ratio as a float: a 1080 x 1440 bitmap gives 0.75. The 1.0f
                    // factor avoids integer division, which would give 0.
                    float ratio = bitmap.getWidth()*1.0f/ bitmap.getHeight();
                    pointLayout.fitImage(params.width, params.height, ratio);
                    pointLayout.setPointList(item.pointList);

                    // Posting defers setImageBitmap to the zoom view's message queue, so it runs
                    // after the point list has been set.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    public void setListener(LargeImageListener listener) {
        this.listener = listener;
    }

    public interface LargeImageListener {
        void onTap();
        void onPointClick(BBTTagView tagView);
    }
}
