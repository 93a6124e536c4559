/*
 * Renders one cart line item from a CartSku and turns taps into callbacks on a
 * CartSkuViewListener. The layout is inflated once in the constructors, and its child views are
 * cached in public fields. setData then restyles those views for the sold-out or on-sale state,
 * builds the colored price text, and installs fresh click handlers that capture the given sku. The
 * handlers write the user's choices (quantity, selection, deletion) straight back into that sku
 * object before notifying the listener, so the caller receives the changed sku. The listener must
 * be registered through setBBTCartListItemViewListener before any handler can fire, because the
 * handlers call it directly.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTAjustNumView;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.util.ImageHelper;

public class CartSkuView extends LinearLayout {
    public ImageView deleteButton;
    public ImageView checkBox;
    public ImageView image;
    public ImageView soldOutImage;
    public TextView nameText;
    public TextView colorSizeText;
    public TextView priceText;
    public TextView soldOutPriceText;
    public TextView soldOutText;
    public BBTAjustNumView numView;
    public TextView discountText;

    /**
     * Receives item, quantity, selection and delete events. Every handler installed in setData
     * calls it directly, so it must be set by the time the user taps.
     */
    private CartSkuViewListener listener;
    /**
     * Kept from construction and used in setData to resolve the grey color for the sold-out price.
     */
    private Context context;

    public CartSkuView(Context context) {
        super(context);
        initViews(context);
    }

    public CartSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates the row layout into this view itself and looks up each child once, so later binds
     * only restyle and never re-inflate.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.listitemview_cart_sku, this);

        checkBox = (ImageView)findViewById(R.id.listviewitem_cart_sku_ckeck);
        soldOutText = (TextView)findViewById(R.id.listviewitem_cart_sku_soldouttext);
        image = (ImageView)findViewById(R.id.listviewitem_cart_sku_image);
        soldOutImage = (ImageView)findViewById(R.id.listviewitem_cart_sku_soldoutImg);
        nameText = (TextView)findViewById(R.id.listviewitem_cart_sku_name);
        colorSizeText = (TextView)findViewById(R.id.listviewitem_cart_sku_colorsize);
        priceText = (TextView)findViewById(R.id.listviewitem_cart_sku_price);
        soldOutPriceText = (TextView)findViewById(R.id.listviewitem_cart_sku_soldout_price);
        numView = (BBTAjustNumView)findViewById(R.id.listviewitem_cart_sku_numview);
        discountText = (TextView)findViewById(R.id.listviewitem_cart_textview_discount);
        deleteButton = (ImageView)findViewById(R.id.listviewitem_cart_sku_delete);
    }

    /**
     * Shows the text when it has at least one character. Null or empty text hides the view with
     * INVISIBLE, which keeps its space in the layout, and clears the old text so a rebound row
     * shows nothing left over.
     */
    public void setDiscountText(String text){
        if(text != null && text.length() > 0 ){
            discountText.setVisibility(VISIBLE);
            discountText.setText(text);
        }else{
            discountText.setVisibility(INVISIBLE);
            discountText.setText(null);
        }
    }

    /**
     * A null sku leaves everything as it was. The name and description are only overwritten when
     * the sku has a value, so a rebound row keeps its earlier text where the new sku's name or
     * describe is null.
     */
    public void setData(final CartSku sku) {
        if (sku != null) {
            // Sold-out rows hide the checkbox, the quantity control and the normal price, and show
            // the sold-out label and grey price instead. The else branch sets each of these back,
            // which a rebound row needs.
            if(sku.soldOut){
                checkBox.setVisibility(INVISIBLE);
                soldOutText.setVisibility(VISIBLE);
                soldOutImage.setVisibility(GONE);
                nameText.setTextColor(0xFF333333);
                colorSizeText.setTextColor(0xFF999999);
                setBackgroundResource(R.color.bbt_color_cart_sold_out);
                numView.setVisibility(INVISIBLE);
                priceText.setVisibility(INVISIBLE);
                soldOutPriceText.setVisibility(VISIBLE);
            }else {
                checkBox.setVisibility(VISIBLE);
                soldOutText.setVisibility(INVISIBLE);
                soldOutImage.setVisibility(INVISIBLE);
                nameText.setTextColor(0xFF333333);
                colorSizeText.setTextColor(0xFF999999);
                setBackgroundColor(0xFFFFFFFF);
                priceText.setVisibility(VISIBLE);
                soldOutPriceText.setVisibility(INVISIBLE);
                numView.setVisibility(VISIBLE);

            }
            // Both priceText and soldOutPriceText receive text in either branch below; only the
            // visibility chosen above decides which one is seen. soldOutDarkColor greys every part
            // of the sold-out copy.
            int soldOutDarkColor = context.getResources().getColor(R.color.bbt_color_font_999999);
            // Prices within 0.1 of each other count as equal, and only the sell price is shown.
            // Both prices are cast to int, which drops the fraction: a sellPrice of 99.9 prints as
            // ￥99.
            if( Math.abs(sku.originPrice - sku.sellPrice) < 0.1) {
                String sellPriceString = "￥" + (int)sku.sellPrice;
                SpannableString styledSellPriceString = new SpannableString(sellPriceString);
                ForegroundColorSpan sellPriceSpan = new ForegroundColorSpan(0xFFFF4D4D);
                styledSellPriceString.setSpan(sellPriceSpan,0,sellPriceString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                priceText.setText(styledSellPriceString);

                SpannableString styledSoldOutPriceString = new SpannableString(sellPriceString);
                sellPriceSpan = new ForegroundColorSpan(soldOutDarkColor);
                styledSoldOutPriceString.setSpan(sellPriceSpan,0,sellPriceString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                soldOutPriceText.setText(styledSoldOutPriceString);
            }else{
                // Example: a sellPrice of 99 and an originPrice of 120 give a sellPriceString of
                // length 3 and a priceString of length 9. The red span covers 0 to 3, and the grey
                // strikethrough spans start at 3-1+2 = 4, the second of the two spaces, and run to
                // 9.
                String sellPriceString = "￥" + (int)sku.sellPrice;
                String originPriceString = "￥" + (int)sku.originPrice;
                String priceString = sellPriceString + "  " + originPriceString ;
                SpannableString styledPriceString = new SpannableString(priceString);
                ForegroundColorSpan sellPriceSpan = new ForegroundColorSpan(0xFFFF4D4D);
                ForegroundColorSpan originPriceSpan = new ForegroundColorSpan(0xFF888888);
                styledPriceString.setSpan(sellPriceSpan, 0, sellPriceString.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                styledPriceString.setSpan(originPriceSpan, sellPriceString.length()-1+2,  priceString.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                StrikethroughSpan deleteLineSpan = new StrikethroughSpan();
                styledPriceString.setSpan(deleteLineSpan, sellPriceString.length()-1+2,  priceString.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                priceText.setText(styledPriceString);

                // Same text and span positions as above, but every part uses the grey sold-out
                // color; the strikethrough on the original price is kept.
                SpannableString styledSoldOutPriceString = new SpannableString(priceString);
                sellPriceSpan = new ForegroundColorSpan(soldOutDarkColor);
                originPriceSpan = new ForegroundColorSpan(soldOutDarkColor);
                styledSoldOutPriceString.setSpan(sellPriceSpan, 0, sellPriceString.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                styledSoldOutPriceString.setSpan(originPriceSpan, sellPriceString.length()-1+2,  priceString.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                deleteLineSpan = new StrikethroughSpan();
                styledSoldOutPriceString.setSpan(deleteLineSpan, sellPriceString.length()-1+2,  priceString.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                soldOutPriceText.setText(styledSoldOutPriceString);
            }

            // The image and name only get click handlers when there is a picture URL. Without one,
            // any handlers from an earlier bind stay attached to these views.
            if (sku.picUrl != null) {
                ImageHelper.displayImage(sku.picUrl, image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(sku);
                    }
                });
                nameText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(sku);
                    }
                });
            }
            if (sku.name != null) {
                nameText.setText(sku.name);
            }
            if (sku.describe != null) {
                colorSizeText.setText(sku.describe);
            }
            // The range is only set when at least one unit is in stock. With zero stock the
            // control keeps whatever range it had.
            if (sku.availableStock >= 1) {
                numView.setRange(1, sku.availableStock);
            }
            // An amount of zero or less is not pushed, so the control keeps its current number.
            if (sku.amount > 0) {
                numView.setNumber(sku.amount);
            }
            // Plus and minus both read the control's current number back into sku.amount before
            // notifying, so the listener sees the new quantity. A tap on the number itself does
            // nothing.
            numView.setOnNumCtrClickListener(new BBTAjustNumView.NumControlListener() {
                @Override
                public void onMinusClick(BBTAjustNumView view, int previousValue, int newValue, int currentNum) {
                    sku.amount = numView.getNumber();
                    listener.onSelectionChanged(sku);
                }

                @Override
                public void onPlusClick(BBTAjustNumView view, int previousValue, int newValue, int currentNum) {
                    sku.amount = numView.getNumber();
                    listener.onSelectionChanged(sku);
                }

                @Override
                public void onNumCtrlClick(BBTAjustNumView view) {

                }
            });

            checkBox.setSelected(sku.selected);

            // Toggles from sku.selected rather than from the checkbox state. It then copies the
            // new state and the current quantity into the sku so both agree before
            // onSelectionChanged.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sku.selected) {
                        checkBox.setSelected(false);
                    } else {
                        checkBox.setSelected(true);
                    }
                    sku.selected = checkBox.isSelected();
                    sku.amount = numView.getNumber();
                    listener.onSelectionChanged(sku);
                }
            });

            // Sets the sku to amount 0 and selected true before handing it to onDelete, so the
            // receiver always gets a zero-quantity, selected item.
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sku.amount = 0;
                    sku.selected = true;
                    listener.onDelete(sku);
                }
            });
        }
    }

    /**
     * Each callback receives the same CartSku object that was passed to setData, already updated
     * by the handler that fired.
     */
    public interface CartSkuViewListener {
        public void onSelectionChanged(CartSku sku);
        public void onDelete(CartSku sku);
        public void onItemClick(CartSku sku);
    }

    public void setBBTCartListItemViewListener(CartSkuViewListener listener) {
        this.listener = listener;
    }
}
