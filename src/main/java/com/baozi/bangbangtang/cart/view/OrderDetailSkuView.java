/*
 * Displays one purchased sku in an order detail: image, name, description, formatted sell price,
 * quantity and a status label, all taken from a CartSku. It is inflated through the application
 * context and has no click handling of its own; callers attach listeners to the view itself.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTButton;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class OrderDetailSkuView extends LinearLayout{
    private RoundedImageView picture;
    private TextView nameText;
    private TextView contentText;
    private TextView priceText;
    private TextView amountText;
    private TextView statusText;
    private BBTButton button;
    private String defaultStatus = "RECEIVED";


    public OrderDetailSkuView(Context context) {
        super(context);
        initViews();
    }

    public OrderDetailSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Child views are looked up once, so setData only sets their content.
     */
    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
        inflater.inflate(R.layout.view_orderdetail_main_sku, this);

       picture = (RoundedImageView) findViewById(R.id.bbt_orderdetail_imageview_core);
       nameText = (TextView) findViewById(R.id.bbt_orderdetail_textview_item_name);
       contentText = (TextView) findViewById(R.id.bbt_orderdetail_textview_item_content);
       priceText = (TextView) findViewById(R.id.bbt_orderdetail_textview_item_price);
       amountText = (TextView) findViewById(R.id.bbt_orderdetail_textview_item_amount);
       statusText = (TextView) findViewById(R.id.bbt_orderdetail_textview_item_sku_status);
    }

    /**
     * A null sku leaves the previous content. The amount is shown as X followed by the number, so
     * an amount of 2 reads X2. The price goes through BBTUtil.formatPrice rather than an int cast.
     */
    public void setData(CartSku skuGroup){
        if(skuGroup != null) {
            ImageHelper.displayImage(skuGroup.picUrl,picture);
            nameText.setText(skuGroup.name);
            contentText.setText(skuGroup.describe);
            priceText.setText(BBTUtil.formatPrice(skuGroup.sellPrice));
            amountText.setText("X"+String.valueOf(skuGroup.amount));
            statusText.setText(skuGroup.skuStatShow);
        }
    }
}
