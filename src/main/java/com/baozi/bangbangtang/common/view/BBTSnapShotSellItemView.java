/*
 * Builds a card for one sell item: its main image, a QR code made from a link, brand, name and
 * price, an optional struck-through original price, an optional discount, and a pre-sale group
 * price row. init inflates the layout and caches the child views. bindItem fills those views from
 * its arguments and from a SellItemDetail. The main image loads asynchronously. Only a completed
 * load is reported, to the ImageLoadListener held in a field that is read at completion time, so
 * the listener must be set before loading finishes. hasVaryingSellPrice decides whether the group
 * price tail is shown.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.SellItemDetail;
import com.baozi.bangbangtang.model.basic.Sku;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BBTSnapShotSellItemView extends LinearLayout {

    /**
     * Kept so init can inflate the layout from the same context the view was built with.
     */
    private Context context;
    private ImageView mainImage;
    private ImageView qrImage;
    private TextView brand;
    private TextView price;
    private TextView itemName;
    private TextView originPrice;
    private TextView discount;
    private LinearLayout preSaleLayout;
    private TextView groupPriceHead;
    private TextView groupPrice;
    private TextView groupPriceTail;
    /**
     * May be null, in which case a finished image load is simply not reported.
     */
    private ImageLoadListener listener ;

    public BBTSnapShotSellItemView(Context context) {
        super(context);
        init(context);
    }

    public BBTSnapShotSellItemView(Context context , AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this. Inflating with this view as the parent attaches the layout's
     * children directly, which is why the findViewById lookups below resolve.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_snapshot_sellitem, this);
        mainImage = (ImageView) findViewById(R.id.bbt_snapshot_sellitem_item_mainimage);
        qrImage = (ImageView) findViewById(R.id.bbt_snapshot_sellitem_qr_imageview);
        brand = (TextView) findViewById(R.id.bbt_snapshot_sellitem_item_brand);
        price = (TextView) findViewById(R.id.bbt_snapshot_sellitem_price);
        itemName = (TextView) findViewById(R.id.bbt_snapshot_sellitem_item_name);
        originPrice = (TextView) findViewById(R.id.bbt_snapshot_sellitem_origin_rice);
        discount = (TextView) findViewById(R.id.bbt_snapshot_sellitem_discount);

        preSaleLayout = (LinearLayout) findViewById(R.id.bbt_snapshot_sellitem_topdesc_pre_sale_layout);
        groupPriceHead = (TextView) findViewById(R.id.bbt_snapshot_sellitem_topdesc_pre_sale_group_price_head);
        // The currency sign view is only styled here and not kept, since bindItem never changes
        // it.
        TextView groupPriceSign = (TextView) findViewById(R.id.bbt_snapshot_sellitem_topdesc_pre_sale_group_price_sign);
        groupPriceSign.getPaint().setFakeBoldText(true);
        groupPrice = (TextView) findViewById(R.id.bbt_snapshot_sellitem_topdesc_pre_sale_group_price);
        groupPrice.getPaint().setFakeBoldText(true);
        groupPriceTail = (TextView) findViewById(R.id.bbt_snapshot_sellitem_topdesc_pre_sale_group_price_tail);
    }

    /**
     * sellItemDetail must be non-null, because its predictPrefix and predictPrice are read without
     * a check. Views for null or empty optional values are hidden, not cleared.
     */
    public void bindItem(final String mainImageUrl , final String qrCodeLink , final String brandName ,
                         final String itemName , final String price , final String originPrice ,
                         final String discount , final SellItemDetail sellItemDetail) {

        ImageHelper.displayImageWithOptionsAndListener(mainImageUrl, mainImage, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Failure and cancellation leave their callbacks empty, so a caller waiting on the
                // listener hears nothing when the load does not complete.
                if (listener != null) {
                    listener.onImageLoaded(true);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // A null link leaves whatever bitmap the QR view already shows.
        if (qrCodeLink != null) {
            Bitmap qrImageBitmap = BBTUtil.createQrCode(qrCodeLink);
            qrImage.setImageBitmap(qrImageBitmap);
        }
        brand.setText(brandName);
        this.itemName.setText(itemName);
        this.price.setText(price);
        if (!TextUtils.isEmpty(originPrice)) {
            this.originPrice.setText(originPrice);
            this.originPrice.setVisibility(View.VISIBLE);
            // Strike-through is added to the paint's existing flags, which are kept.
            this.originPrice.getPaint().setFlags(this.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // GONE removes the original price from layout, so the neighbouring views close the
            // gap.
            this.originPrice.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(discount)) {
            // The discount is shown with a fixed suffix appended, and only when the string is
            // non-empty.
            this.discount.setText(discount + "折");
            this.discount.setVisibility(View.VISIBLE);
        } else {
            this.discount.setVisibility(View.GONE);
        }

        // The prefix is set even when the row ends up hidden below.
        groupPriceHead.setText(sellItemDetail.predictPrefix);
        if (sellItemDetail.predictPrice <= 0) {
            // INVISIBLE, unlike GONE, keeps the row's space. With predictPrice 0 the card layout
            // stays the same height, but no price is shown.
            preSaleLayout.setVisibility(View.INVISIBLE);
        } else {
            preSaleLayout.setVisibility(View.VISIBLE);
            groupPrice.setText(BBTUtil.formatNumber(sellItemDetail.predictPrice));

        }
        // The tail is shown only when the SKUs do not all share one sell price.
        if (hasVaryingSellPrice(sellItemDetail)) {
            groupPriceTail.setVisibility(View.VISIBLE);
        } else {
            groupPriceTail.setVisibility(View.GONE);
        }
    }

    /**
     * Compares every SKU with every other and returns true at the first differing sellPrice. For
     * example, prices 10, 10 and 12 return true once 10 meets 12. A single SKU, an empty list or a
     * null detail returns false.
     */
    public boolean hasVaryingSellPrice(SellItemDetail detail) {
        if (detail == null || detail.skuList == null || detail.skuList.size() <= 0) {
            return false;
        }
        for (Sku sku1 : detail.skuList) {
            for (Sku sku2 : detail.skuList) {
                if (sku1.sellPrice != sku2.sellPrice) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the main image; bindItem only ever passes true.
     */
    public static abstract class ImageLoadListener {
        public abstract void onImageLoaded(boolean loadResurlt);
    }
}
