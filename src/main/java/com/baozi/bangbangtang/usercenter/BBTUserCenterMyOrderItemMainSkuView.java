/*
 * Shows one SKU row inside an order: image, name, description, price, quantity, a status area and
 * a size-guide button. The hosting code calls setData with a CartSku and setListener with a
 * SkuActionListener. The view then shows or hides the status button, status text and size button
 * according to the SKU fields. Taps are passed to the listener, which is read at click time, so it
 * can be set before or after the data.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BBTUserCenterMyOrderItemMainSkuView extends LinearLayout {


    private ImageView skuImage;
    private TextView nameText;
    private TextView contentText;
    private TextView priceText;
    private TextView amountText;
    private TextView statusText;
    private TextView statusButton;
    private TextView sizeButton;
    /**
     * Field initializers run after super() and before initViews(), so inflation always uses the
     * application context rather than the one passed to the constructor.
     */
    private Context context = AppContext.getInstance();
    private String pricePrefix;

    private SkuActionListener actionListener;

    /**
     * There are three callbacks: the sold-out status button, the size guide with its URL, and the
     * status text with the SKU's extBtn uri.
     */
    public interface SkuActionListener {
        public void onStatusButtonClick();
        public void onSizeGuideClick(String url);
        public void onExtButtonClick(String uri);
    }

    public BBTUserCenterMyOrderItemMainSkuView(Context context) {
        super(context);
        initViews();
    }

    public BBTUserCenterMyOrderItemMainSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.view_usercenter_itemview_order_main_sku, this);

        skuImage = (ImageView)findViewById(R.id.bbt_usercenter_myorder_imageview_core);
        nameText = (TextView)findViewById(R.id.bbt_usercenter_myorder_textview_item_name);
        contentText = (TextView)findViewById(R.id.bbt_usercenter_myorder_textview_item_content);
        priceText = (TextView)findViewById(R.id.bbt_usercenter_myorder_textview_item_price);
        amountText = (TextView)findViewById(R.id.bbt_usercenter_myorder_textview_item_amount);
        statusText = (TextView)findViewById(R.id.bbt_usercenter_myorder_textview_item_sku_status);
        pricePrefix = context.getResources().getString(R.string.text_usercenter_price_pre);
        statusButton = (TextView)findViewById(R.id.bbt_usercenter_myorder_button_item_sku_status);
        sizeButton = (TextView)findViewById(R.id.bbt_usercenter_myorder_button_item_sku_size);
        // The debounced listener is set once, here. It checks for a null actionListener on every
        // click, since setListener may not have been called yet.
        statusButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {

                if (actionListener != null) {
                    actionListener.onStatusButtonClick();
                }
            }
        });
    }

    /**
     * A null sku leaves every view unchanged. Views whose fields are missing keep whatever an
     * earlier call put there.
     */
    public void setData(final CartSku sku) {
        if (sku != null) {
            if (sku.picUrl != null) {
                // When picUrl is null, no load is started and skuImage keeps its current image.
                ImageLoader.getInstance().displayImage(sku.picUrl, skuImage, BBTUtil.getMemoryAndDiskOptions());
            }

            nameText.setText(sku.name);
            contentText.setText(sku.describe);
            priceText.setText(BBTUtil.formatPrice(sku.sellPrice));
            // The quantity shows with an X in front, so an amount of 3 reads "X3".
            amountText.setText("X" + String.valueOf(sku.amount));

            // A SOLDOUT SKU shows the status button. This branch does not touch statusText's
            // visibility or text.
            if (!TextUtils.isEmpty(sku.skuStat) && sku.skuStat.equals("SOLDOUT")) {
                statusButton.setVisibility(View.VISIBLE);
            } else {
                if (sku.skuStatShow != null && sku.skuStatShow.length() > 0) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(sku.skuStatShow);

                    // A new listener replaces the old one on each setData call. Taps call
                    // onExtButtonClick only when the SKU has an extBtn.
                    statusText.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (actionListener != null && sku.extBtn != null) {
                                actionListener.onExtButtonClick(sku.extBtn.uri);
                            }
                        }
                    });
                } else {
                    statusText.setVisibility(View.INVISIBLE);
                }

                statusButton.setVisibility(View.GONE);
            }

            // The size button shows only for a non-empty sizeSugUrl. Its click passes that URL and
            // uses a plain click listener, not a debounced one.
            if (!TextUtils.isEmpty(sku.sizeSugUrl)) {
                sizeButton.setVisibility(View.VISIBLE);

                sizeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onSizeGuideClick(sku.sizeSugUrl);
                        }
                    }
                });
            } else {
                sizeButton.setVisibility(View.GONE);
            }

        }
    }


    /**
     * The listener is only stored here. Every handler reads it when clicked, so replacing it takes
     * effect at once.
     */
    public void setListener(SkuActionListener listener) {
        this.actionListener = listener;
    }
}
