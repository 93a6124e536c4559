/*
 * A cart bottom bar that shows a title line, the total price, an activity line and a buy button.
 * bindPrice fills the price, shows or hides the title and appends the item count to the button
 * text. bindTitle rebuilds the title, drawing the ranges listed in the TotalPrice's textStruct in
 * a highlight colour. setBuyBtnData and setmActivityViewData overwrite the button and activity
 * text directly, so whichever of them and bindPrice runs last decides what shows. Buy presses are
 * debounced and passed to the BuyListener, which has to be set before the button is pressed.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.TotalPrice;
import com.baozi.bangbangtang.util.BBTUtil;

public class BBTCartPriceView extends RelativeLayout{
    private TextView titleView;
    private TextView contentView;
    private TextView activityView;
    private Button buyButton;

    public interface BuyListener {
        void onBuyClick();
    }
    private BuyListener buyListener;
    public void setBuyListener(BuyListener listener) {
        this.buyListener = listener;
    }

    private Context context;

    public BBTCartPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_cart_price, this);
        titleView = (TextView)findViewById(R.id.bbt_cart_price_title);
        contentView = (TextView)findViewById(R.id.bbt_cart_price_content);
        activityView = (TextView)findViewById(R.id.bbt_cart_price_activity);
        // setTextSize(float) takes sp units, so the activity text is 8 sp.
        activityView.setTextSize(8);
        buyButton = (Button)findViewById(R.id.bbt_cart_price_buy);
        buyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                buyListener.onBuyClick();
            }
        });
    }

    public void bindPrice(TotalPrice totalPrice, int itemCount) {
        // With no content the title is hidden, but contentView keeps whatever text it had before.
        if (totalPrice.content != null && totalPrice.content.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            contentView.setText("￥" + totalPrice.content);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        //设置显示满减活动
        activityView.setText(totalPrice.activity);

        //结算
        String buyText = context.getResources().getString(R.string.text_cart_buy_confirm);
        // For example, itemCount 3 gives the confirm string followed by "(3)"; a zero or negative
        // count leaves the plain string.
        if (itemCount > 0) {
            buyText = buyText + "(" + itemCount + ")";
        }
        buyButton.setText(buyText);
    }

    public void setBuyBtnData(String buyBtnDataV)
    {
        buyButton.setText(buyBtnDataV);
    }

    public void bindTitle(String title, TotalPrice totalPrice)
    {
            titleView.setText(buildHighlightedTitle(title, totalPrice));
    }

    public void setmActivityViewData(String text)
    {
        activityView.setText(text);
    }
    //格式化标题
    private SpannableStringBuilder buildHighlightedTitle(String title, TotalPrice totalPrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title);

        // lastOffset never changes from 0, so every struct offset counts from the start of the
        // title.
        int lastOffset = 0;
        int layoutStart = 0;
        int layoutEnd = 0;
        if (totalPrice != null && totalPrice.textStruct != null && totalPrice.textStruct.size() != 0) {
            for (int i = 0; i < totalPrice.textStruct.size(); i++) {
                // Only structs whose element is "red" are highlighted; all others are skipped.
                if (totalPrice.textStruct.get(i).element.equals("red")) {
                    TextStruct aStruct = totalPrice.textStruct.get(i);
                    int offset = lastOffset + totalPrice.textStruct.get(i).offset;
                    // The offset and length pass through BBTUtil.adjustTextRange, and the span
                    // uses the start and count it returns.
                    BBTUtil.TextRange2 textRange = BBTUtil.adjustTextRange(
                            builder.toString(),
                            new BBTUtil.TextRange2(offset, totalPrice.textStruct.get(i).len)
                    );
                    layoutStart = textRange.start;
                    layoutEnd = layoutStart + textRange.count;
                    // Keeps the span inside the text. For example, a returned start 2 and count 3
                    // gives a span from 2 to 5, which is applied only if the title has at least 5
                    // characters.
                    if (layoutEnd - 1 < builder.length()) {
                        // ClickableSpan is used for its updateDrawState hook, which colours the
                        // range and turns off the default underline; onClick does nothing.
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_yanzheng_error));
                                ds.setUnderlineText(false);
                            }
                        }, layoutStart, layoutEnd, 0);
                    }
                }
            }
        }

        return builder;
    }
}
