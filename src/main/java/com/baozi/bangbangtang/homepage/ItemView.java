/*
 * Renders one item as a row with a main image, brand flag icon, brand name, item name and sell
 * price. When the item is discounted, the row also shows the struck-through original price and a
 * discount figure. initViews inflates the layout into the view and caches its children once,
 * setData fills them for each item, and getItemHeight gives the row height in pixels. A null item
 * passed to setData leaves the row showing its previous content.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class ItemView extends LinearLayout {

    private ImageView mainImage;
    private ImageView flagImage;
    private TextView originPrice;
    private TextView priceCut;
    private TextView sellPrice;
    private View buyButton;
    private View gapLayout;
    private TextView brandName;
    private TextView itemName;

    private Context context;

    public ItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_feedbanner_livelist, this);
        mainImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_listitem_main_imageview);
        flagImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_listitem_flag_imageview);
        brandName = (TextView) findViewById(R.id.bbt_feedbanner_live_listitem_brand_name_textview);
        itemName = (TextView) findViewById(R.id.bbt_feedbanner_live_listitem_item_name_textview);
        sellPrice = (TextView) findViewById(R.id.bbt_feedbanner_live_listitem_item_sellprice_textview);
        originPrice = (TextView) findViewById(R.id.bbt_feedbanner_live_listitem_item_originprice_textview);
        // The strike-through is applied once here because the same TextView is reused for every
        // item.
        originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceCut = (TextView) findViewById(R.id.bbt_feedbanner_live_listitem_item_pricecut_textview);
        buyButton = findViewById(R.id.bbt_feedbanner_live_listitem_buy_immediate_btn);
        gapLayout = findViewById(R.id.bbt_feedbanner_live_listitem_gap_layout);
    }

    /**
     * 获取条目的高度
     *
     * @return px
     */
    public static int getItemHeight() {
        // One ds240 dimension plus two ds5 and two ds10, each in pixels, read through the
        // application context so no instance is needed.
        return AppContext.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.ds240)
                + AppContext.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.ds5) * 2
                + AppContext.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.ds10) * 2;
    }

    public void setData(Item item) {
        if (item != null) {
            ImageHelper.displayImage(item.picUrl, mainImage);
            // Without a brand, both the flag icon and the name are cleared so a reused row does
            // not show the previous item's brand.
            if (item.brand != null) {
                ImageHelper.displayImage(item.brand.locationIconUrl, flagImage);
                brandName.setText(item.brand.name);
            } else {
                flagImage.setImageBitmap(null);
                brandName.setText(null);
            }
            itemName.setText(item.name);
            sellPrice.setText(BBTUtil.formatPrice(item.sellPrice));
            // The original price and discount appear only when the original price is strictly
            // higher; equal or lower prices hide both.
            if (item.originPrice > item.sellPrice) {
                originPrice.setVisibility(VISIBLE);
                priceCut.setVisibility(VISIBLE);

                originPrice.setText(BBTUtil.formatPrice(item.originPrice));
                // The discount is the sell/original ratio times ten, to one decimal, followed by a
                // suffix string. With floating-point prices, 60 over 80 gives 0.75 × 10 = 7.5.
                // String.format uses the default locale, so the decimal separator can differ
                // between devices.
                priceCut.setText(String.format("%.1f", item.sellPrice / item.originPrice * 10.0F)
                        + context.getResources()
                        .getString(R.string.text_sellitem_cutoff_tail));
            } else {
                originPrice.setVisibility(GONE);
                priceCut.setVisibility(GONE);
            }
        }
    }
}
