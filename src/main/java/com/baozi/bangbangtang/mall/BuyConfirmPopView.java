/*
 * Builds the purchase confirmation panel from an inflated layout and relays its taps to a single
 * BuyConfirmListener. Taps on the background, the color/size selector, the restrict-buy row and
 * the confirm button each end in a listener call. Every relay checks for a null listener at the
 * moment of the event, so the listener can be set before or after data is bound. Callers fill the
 * panel through setSellItemData, setSkuSelection and setRestrictBuy, which hand their arguments
 * straight to the child views.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemColorSizeItemView;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.basic.Sku;
import com.baozi.bangbangtang.model.basic.Textbar;

import java.util.List;

public class BuyConfirmPopView extends LinearLayout {


    private Context context;

    /**
     * Sent as the argument of onConfirmClicked when the confirm button is tapped. The value is
     * read at tap time, not when the listener is set, so whatever a caller last stored here is
     * what gets reported.
     */
    public int selectedIndex;

    private LinearLayout backgroundLayout;
    private BBTSellItemColorSizeItemView colorSizeView;

    private View restrictBuyLayout;
    private TextView restrictBuyTitleView;
    private TextView restrictBuyContentView;
    private Button confirmButton;

    private BuyConfirmListener listener;

    public BuyConfirmPopView(Context context) {
        super(context);
        initView(context);
    }

    public BuyConfirmPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.activity_buy_confirm_pop, this);
        backgroundLayout = (LinearLayout) this.findViewById(R.id.bbt_sellitem_buyconfirm_bg_layout);
        // A background tap first clears the background to transparent and only then reports
        // onDismiss, so the reset happens even when no listener is set.
        backgroundLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // 恢复背景色
                resetBackground();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        colorSizeView = (BBTSellItemColorSizeItemView) this.findViewById(R.id.bbt_sellitem_buyconfirm_colosize_itemview);
        // The selector's own separator line is hidden inside this panel.
        colorSizeView.setShowSeparator(false);
        // Selector events are forwarded one call each, and are dropped while no listener is set.
        colorSizeView.setOnClickColorSizeListener(new BBTSellItemColorSizeItemView.ColorSizeListener() {
            @Override
            public void onColorClick(int color) {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }

            @Override
            public void onSizeClick(int size) {
                if (listener != null) {
                    listener.onSizeSelected(size);
                }
            }

            @Override
            public void onSizeMapClick(String sizeName) {
                if (listener != null) {
                    listener.onColorNameSelected(sizeName);
                }
            }

            @Override
            public void onAmountChange(int newCount) {
                if (listener != null) {
                    listener.onCountChanged(newCount);
                }
            }
        });

        // 限购信息
        restrictBuyLayout = this.findViewById(R.id.bbt_sellitem_restrict_buy_layout);
        restrictBuyTitleView = (TextView) this.findViewById(R.id.bbt_sellitem_restrict_buy_title_textview);
        restrictBuyContentView = (TextView) this.findViewById(R.id.bbt_sellitem_restrict_buy_content_textview);

        confirmButton = (Button) this.findViewById(R.id.bbt_sellitem_buyconfirm_confirm_btn);
        // The confirm tap reports selectedIndex as it is at tap time.
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.onConfirmClicked(selectedIndex);
                }
            }
        });

    }

    /**
     * Passes everything unchanged to the selector's bindItem; this class keeps no reference to the
     * item or the lists.
     */
    public void setSellItemData(SellItem sellItem, int selectedColor, int selectedSize,
                                List<String> colorList, List<String> sizeList) {
        colorSizeView.bindItem(sellItem, selectedColor, selectedSize, colorList, sizeList);
    }

    /**
     * Forwards the chosen amount and SKU to the selector and does not change selectedIndex.
     */
    public void setSkuSelection(int selectAmount, Sku selectSku) {
        colorSizeView.setAmount(selectAmount, selectSku);
    }

    /**
     * A non-null textbar shows the row with its title and content and installs a new click handler
     * capturing that textbar, replacing any earlier one. Null hides the row with INVISIBLE, which
     * keeps its space in the layout, and leaves the previous handler attached.
     */
    public void setRestrictBuy(final Textbar textbar) {

        if (textbar != null) {

            restrictBuyLayout.setVisibility(View.VISIBLE);
            restrictBuyLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onSizeNameSelected(textbar.uri);
                    }
                }
            });

            restrictBuyTitleView.setText(textbar.title);
            restrictBuyContentView.setText(textbar.content);

        } else {

            restrictBuyLayout.setVisibility(View.INVISIBLE);

        }

    }

    //恢复背景色
    private void resetBackground() {
        // Called only from the background tap handler.
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public static final int TYPE_HIDDEN = 0;
    public static final int TYPE_VISIBLE = 1;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops all
     * forwarding.
     */
    public void setOnClickBuyConfirmLayoutListener(BuyConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the panel's owner; each method is called from one of the handlers wired in
     * initView or setRestrictBuy.
     */
    public interface BuyConfirmListener {

        // 背景被点击
        void onDismiss();

        // 颜色罗列点击
        void onColorSelected(int position);

        void onColorNameSelected(String colorName);

        // 尺码罗列点击
        void onSizeSelected(int position);

        void onSizeNameSelected(String sizeName);

        // 数量更改
        void onCountChanged(int newCount);

        // 确定被点击
        void onConfirmClicked(int selectAmount);
    }

}
