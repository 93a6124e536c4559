package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.Tp2;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

/**
 * The Class DoubleBannerView.
 */
public class DoubleBannerView extends LinearLayout {

    /** The listener. */
    private BannerClickListener listener;

    /** The context. */
    private Context context;

    /** The left banner. */
    private ImageView leftBanner;

    /** The right banner. */
    private ImageView rightBanner;

    /** The banner width. */
    private int bannerWidth;

    /**
     * Instantiates a new double banner view.
     *
     * @param context the context
     */
    public DoubleBannerView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Instantiates a new double banner view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public DoubleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DoubleBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context) {
        this.context = context;
        // Each banner gets half of (screen width - 10dp). On a 1080px screen at density 3, that is
        // (1080-30)/2 = 525px.
        bannerWidth = this.context.getResources().getDisplayMetrics().widthPixels - BBTUtil.dpToPx(10.0f);
        LayoutInflater.from(context).inflate(R.layout.view_header_double_banner, this);
        leftBanner = (ImageView) findViewById(R.id.bbt_double_banner_tpl);
        rightBanner = (ImageView) findViewById(R.id.bbt_double_banner_tpr);
    }

    /**
     * Sets the data.
     *
     * @param banner the new data
     */
    public void setData(final Tp2 banner) {
        // A null banner or missing side leaves that view untouched, including any listener it
        // already had.
        if (banner != null) {
            if (banner.picL != null) {
                LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) leftBanner.getLayoutParams();
                // The height follows the image's width-to-height ratio: 525px wide at ratio 1.5
                // gives 350px. The int division of bannerWidth by 2 drops any odd pixel first.
                leftParam.height = (int) (bannerWidth / 2 / banner.picL.w2hRatio);
                leftBanner.setLayoutParams(leftParam);
                ImageHelper.displayImage(banner.picL.picUrl, leftBanner);
                // The listener field is read at click time, so setListener may be called before or
                // after setData.
                leftBanner.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onLeftClick(banner.picL.uri);
                        }
                    }
                });
            }

            if (banner.picR != null) {
                LinearLayout.LayoutParams rightParam = (LinearLayout.LayoutParams) rightBanner.getLayoutParams();
                rightParam.height = (int) (bannerWidth / 2 / banner.picR.w2hRatio);
                rightBanner.setLayoutParams(rightParam);
                ImageHelper.displayImage(banner.picR.picUrl, rightBanner);
                rightBanner.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onRightClick(banner.picR.uri);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Listener for clicks on the left and right banners.
     */
    public static abstract class BannerClickListener {

        /**
         * On left click.
         *
         * @param uri the uri
         */
        public abstract void onLeftClick(String uri);

        /**
         * On right click.
         *
         * @param uri the uri
         */
        public abstract void onRightClick(String uri);
    }

}
