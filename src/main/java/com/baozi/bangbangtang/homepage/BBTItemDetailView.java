/*
 * Shows one item tile: a product image over a background image, a sell price, a struck-through
 * original price and a discount label. initView inflates the layout and sets the strike-through
 * once. setWidth sizes the tile and both images, and setData fills the image and price texts from
 * an Item, hiding any value that is zero.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class BBTItemDetailView extends LinearLayout {

    private Context context;

    private LinearLayout mainLayout;

    private ImageView imageView;
    private ImageView imageBgView;
    private TextView sellPriceText;
    private TextView originPriceText;
    private TextView discountText;

    public BBTItemDetailView(Context context) {
        super(context);
        initView(context);
    }

    public BBTItemDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTItemDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_item_detail, this);
        mainLayout = (LinearLayout) findViewById(R.id.bbt_item_detail_main_layout);
        imageView = (ImageView) findViewById(R.id.bbt_item_detail_image);
        sellPriceText = (TextView) findViewById(R.id.bbt_item_detail_sellprice);
        originPriceText = (TextView) findViewById(R.id.bbt_item_detail_originprice);
        // Strike-through is added to the existing paint flags.
        originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountText = (TextView) findViewById(R.id.bbt_item_detail_discount);
        imageBgView = (ImageView) findViewById(R.id.bbt_item_detail_image_bg);
    }

    /**
     * Expects mainLayout to sit in a LinearLayout and the image in a RelativeLayout, or the casts
     * fail. The height is width * 4 / 3 in integer math; for example, 300 gives 400 and 301 gives
     * 401.
     */
    public void setWidth(int width) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        params.width = width;
        mainLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageParams.width = width;
        imageParams.height = width * 4 / 3;
        imageView.setLayoutParams(imageParams);
        // The background image receives the same params object, so it is sized identically and is
        // affected by any later change to those params.
        imageBgView.setLayoutParams(imageParams);
    }

    /**
     * A null item changes nothing and leaves the previous item's image and prices in place.
     */
    public void setData(final Item item) {

        if (item != null) {
            ImageHelper.displayImage(item.picUrl, imageView);

            // A sell price of 0 hides both prices. The original price shows only when it is
            // non-zero and differs from the sell price; for example, 99 and 129 show both, while
            // 99 and 99 show only the sell price.
            if(item.sellPrice != 0) {
                sellPriceText.setText(BBTUtil.formatPrice(item.sellPrice));
                sellPriceText.setVisibility(View.VISIBLE);
                if(item.originPrice != 0 && item.sellPrice != item.originPrice) {
                    originPriceText.setText(BBTUtil.formatPrice(item.originPrice));
                    originPriceText.setVisibility(View.VISIBLE);
                } else {
                    originPriceText.setVisibility(View.GONE);
                }
            } else{
                sellPriceText.setVisibility(View.GONE);
                originPriceText.setVisibility(View.GONE);
            }

            // A discount of 0 hides the label; any other value is shown with the 折 suffix.
            if(item.discount != 0) {
                discountText.setText(String.valueOf(item.discount) + "折");
                discountText.setVisibility(View.VISIBLE);
            }else {
                discountText.setVisibility(View.GONE);
            }
        }
    }
}
