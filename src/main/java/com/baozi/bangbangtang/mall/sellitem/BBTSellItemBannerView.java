/*
 * Vertical stack of rounded banner images built from a list of Pic entries. setData clears the
 * stack, then adds one full-width image per non-null Pic. Each image's height comes from the
 * picture's width-to-height ratio and the screen width read once in init, and the image is loaded
 * by URL. Images that carry a uri forward debounced taps to the listener set through
 * setOnClickSellItemBannerListener.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BBTSellItemBannerView extends LinearLayout {

    private OnBannerClickListener listener;
    /**
     * Read by setData while it builds each image, so changing cornerRadius or margin affects only
     * images added by a later setData call; margin is applied in pixels as the top spacing of each
     * image.
     */
    public float cornerRadius = 10;
    public int margin = 20;
    private Context context;
    private int screenWidth;

    public BBTSellItemBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BBTSellItemBannerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.setOrientation(LinearLayout.VERTICAL);
    }


    public void setData(List<Pic> imgs) {
        // Clears earlier images so that repeated calls replace the banner; a null or empty list
        // hides the whole view instead.
        removeAllViews();
        if (imgs != null && imgs.size() > 0) {
            setVisibility(View.VISIBLE);
            for (int i = 0; i < imgs.size(); i++) {
                final Pic pic = imgs.get(i);
                if (pic != null) {
                    RoundedImageView imgView = new RoundedImageView(context);
                    imgView.setCornerRadius(cornerRadius);

                    // Height that keeps the picture's proportions at full screen width, e.g. width
                    // 1080 and ratio 2 give 540.
                    int screenHeight = (int) (screenWidth / pic.w2hRatio);
                    LinearLayout.LayoutParams imgParams = null;

                    // The 10x cap falls back to wrap content for ratios below 0.1: with width 1080
                    // and ratio 0.05 the height 21600 exceeds 10800.
                    if (pic.w2hRatio <= 0)//图片宽高比<=0时，图片大小由其他因素决定
                        imgParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    else if (screenHeight > screenWidth * 10)//图片高度大于屏幕宽度10倍时，图片大小由其他因素决定
                        imgParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    else
                        imgParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);

                    // The test uses the list index, so only the image at the final position also
                    // gets a bottom margin; if the final entry is null, no image gets one.
                    if (i < imgs.size() - 1)
                        imgParams.setMargins(0, margin, 0, 0);
                    else
                        imgParams.setMargins(0, margin, 0, margin);

                    imgView.setLayoutParams(imgParams);
                    imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    addView(imgView);

                    ImageHelper.displayImage(pic.picUrl, imgView);
                    // The listener field is read at tap time, so a listener set after setData
                    // still receives clicks.
                    if (pic.uri != null)
                        imgView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null)
                                    listener.onBannerClick(pic.uri);
                            }
                        });
                }
            }
        }
        else
            setVisibility(View.GONE);
    }

    public void setOnClickSellItemBannerListener(OnBannerClickListener listener){
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(String uri);
    }

}
