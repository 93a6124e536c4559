/*
 * Builds one brand row for a list by inflating a layout into this LinearLayout and caching its
 * child views. bindBrand fills the row from a BrandDetail, and setBanner fills the banner
 * separately. Taps on the logo-and-name area, the enter button and banner pictures all go to the
 * single BrandClickListener set through setOnClickSellItemBrandListener. That listener is read
 * when the tap happens, so it can be set before or after binding. setBanner also picks the
 * separator state: it is shown only when there are no banner pictures.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.BrandDetail;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class BrandItemView extends LinearLayout {

    private Context context;

    private View separator;

    private ViewGroup  logoLayout;
    private TextView   logoTextView;
    private ImageView  logoImageView;
    private TextView   nameTextView;
    private ImageView  flagImageView;
    private TextView   countryTextView;
    private Button     enterButton;

    private BBTSellItemBannerView bannerView;
    private LinearLayout logoNameLayout;

    /**
     * Single receiver for brand and banner taps. While it is null, every tap on this row is
     * ignored.
     */
    private BrandClickListener brandListener;

    /**
     * Screen width in pixels, read once from the display metrics at the end of initView.
     */
    private int   screenWidth = 0;
    private float offset      = 0;

    public BrandItemView(Context context) {
        super(context);
        initView(context);
    }

    public BrandItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors come here. Inflating with this view as root adds the layout's views as
     * children, so every findViewById below must run after the inflate.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_sellitem_brand, this);

        separator = findViewById(R.id.bbt_sellitem_brand_separator);

        logoNameLayout = (LinearLayout) findViewById(R.id.bbt_sellitem_brand_logo_name_layout);
        logoLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_brand_logo_layout);
        logoTextView = (TextView) findViewById(R.id.bbt_sellitem_brand_logo_textview);
        logoImageView = (ImageView) findViewById(R.id.bbt_sellitem_brand_logo_imageview);
        nameTextView = (TextView) findViewById(R.id.bbt_sellitem_brand_name_textview);
        // Fake bold draws the name thicker through the paint, so no bold font resource is needed.
        TextPaint tp = nameTextView.getPaint();
        tp.setFakeBoldText(true);

        flagImageView = (ImageView) findViewById(R.id.bbt_sellitem_brand_flag_imageview);
        countryTextView = (TextView) findViewById(R.id.bbt_sellitem_brand_country_textview);

        enterButton = (Button) findViewById(R.id.bbt_sellitem_enter_brand_btn);

        bannerView = (BBTSellItemBannerView) findViewById(R.id.bbt_sellitem_brand_banner);

        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public void bindBrand(final BrandDetail brand, final List<Look> looks, int pos) {
        // Listeners are replaced on every bind, so a reused row reports the brand it currently
        // shows and not an earlier one.
        logoNameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (brandListener != null) {
                    brandListener.onBrandClicked(brand);
                }
            }
        });

        // The enter button gives the same callback as the logo area. Both go through
        // DebouncedClickListener.
        enterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (brandListener != null) {
                    brandListener.onBrandClicked(brand);
                }
            }
        });

        // A non-null, non-empty icon URL means the image is loaded and the letter hidden.
        // INVISIBLE keeps the hidden view's space, so the logo area keeps its size either way.
        if (brand.iconUrl != null && brand.iconUrl.length() > 0) {
            logoTextView.setVisibility(View.INVISIBLE);
            logoImageView.setVisibility(View.VISIBLE);
            ImageHelper.displayImage(brand.iconUrl, logoImageView);
        } else {
            logoImageView.setVisibility(View.INVISIBLE);
            // With no icon, the upper-cased first character of the name stands in, e.g. "adidas"
            // gives "A". If the name is empty too, the letter is cleared and hidden.
            if (brand.name != null && brand.name.length() > 0) {
                // Formatting with %c yields a one-character string, which is then upper-cased.
                String s = String.format("%c", brand.name.charAt(0));
                s = s.toUpperCase();
                logoTextView.setText(s);
                logoTextView.setVisibility(View.VISIBLE);
            } else {
                logoTextView.setText("");
                logoTextView.setVisibility(View.INVISIBLE);
            }
        }

        // The name is set even when it is empty, so a reused row never keeps an older brand's
        // name.
        nameTextView.setText(brand.name);

        ImageHelper.displayImage(brand.locationIconUrl, flagImageView);
        // The country text is the location followed by a localized suffix string.
        countryTextView.setText(brand.location + context.getResources().getString(R.string.text_sellitem_brand_contry_trial));
    }

    /**
     * The banner data and its click forwarder are set again on each call, so the forwarder always
     * reaches the current brandListener.
     */
    public void setBanner(List<Pic> pics) {
        bannerView.setData(pics);
        bannerView.setOnClickSellItemBannerListener(new BBTSellItemBannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(String picUrl) {
                if (brandListener != null) {
                    brandListener.onBannerClicked(picUrl);
                }
            }
        });
        // A list with at least one picture hides the separator, and a null or empty list shows it.
        // For example, three pictures give GONE and an empty list gives VISIBLE.
        if (pics != null && pics.size() > 0) {
            setShowSeparator(false);
        } else {
            setShowSeparator(true);
        }
    }

    /**
     * Hiding uses GONE, so the separator takes no space in the layout.
     */
    public void setShowSeparator(boolean show) {
        if (show) {
            separator.setVisibility(VISIBLE);
        } else {
            separator.setVisibility(GONE);
        }
    }

    public void setOnClickSellItemBrandListener(BrandClickListener listener) {
        brandListener = listener;
    }

    /**
     * Implemented by the row's owner. Brand taps pass the BrandDetail given to the latest
     * bindBrand, and banner taps pass the picture URL.
     */
    public interface BrandClickListener {

        public void onBrandClicked(BrandDetail brand);

        public void onBannerClicked(String picUrl);

    }

}
