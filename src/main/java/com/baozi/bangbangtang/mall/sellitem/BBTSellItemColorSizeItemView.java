/*
 * Lets the user pick a product's color, size and quantity inside a list item. bindItem shows the
 * colors as an icon grid in a RecyclerView when every color has an icon, otherwise as text chips.
 * It then fills the size-map link, the size chips and a key/value size table for the chosen size,
 * disabling options that no SKU in the item's skuList matches. Taps on colors, sizes, the size-map
 * link and the amount buttons only go to the ColorSizeListener; the view changes no selection
 * itself, so new choices appear only after the caller binds again. setAmount supplies the SKU and
 * quantity from which the total price is shown.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.LXTextView;
import com.baozi.bangbangtang.common.view.BBTAjustNumView;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.basic.Color;
import com.baozi.bangbangtang.model.basic.KV;
import com.baozi.bangbangtang.model.basic.Size;
import com.baozi.bangbangtang.model.basic.Sku;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.ArrayList;
import java.util.List;

public class BBTSellItemColorSizeItemView extends LinearLayout {

    private View separatorView;

    private ColorSizeListener listener;

    /**
     * Positions in the item's colorList and sizeList, set by bindItem; -1 means nothing chosen,
     * and an index past the end of its list is handled like -1.
     */
    private int selectedColorIndex = -1;
    private int selectedSizeIndex = -1;

    /**
     * Screen width minus the left and right margins; both custom grids lay out within this width,
     * and it fixes columnCount.
     */
    private int gridContentWidth;
    private int horizontalMargin;
    private int itemSpacing;
    private int lineSpacing;
    private int colorItemWidth = 0;
    private int colorItemHeight = 0;

    private Context context;
    private TextView colorTextView;
    private RecyclerView colorRecyclerView;
    private BBTSellItemSizeCustomGridView colorTextGridView;
    private TextView sizeTextView;
    private TextView sizeMapTextView;
    private BBTSellItemSizeCustomGridView sizeGridView;
    private LinearLayout sizeTableLayout;
    private BBTAjustNumView amountView;

    private TextView totalPriceView;
    private TextView totalPriceNoticeView;

    private Sku selectedSku;
    private String priceNotice;
    /**
     * Columns in the color icon grid, fixed in init from the screen width and used again in
     * bindItem to count rows.
     */
    private int columnCount;

    /**
     * Replaced by bindItem with the caller's own list objects; colors and sizes whose ids appear
     * here are drawn as disabled and not highlighted.
     */
    private List<String> selectedColorIds = new ArrayList<>(5);
    private List<String> selectedSizeIds = new ArrayList<>(5);
    private List<Sku> skuList = new ArrayList<>(5);

    private ColorSizeAdapter colorAdapter;

    public BBTSellItemColorSizeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BBTSellItemColorSizeItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context c) {
        this.context = c;
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_sellitem_colorsize, this);
        separatorView = findViewById(R.id.bbt_sellitem_colorsize_separator_view);
        colorTextView = (TextView)findViewById(R.id.bbt_sellitem_colorsize_selectcolor_textview);
        colorRecyclerView = (RecyclerView)findViewById(R.id.bbt_sellitem_colorsize_color_gridview);
        colorTextGridView = (BBTSellItemSizeCustomGridView)findViewById(R.id.bbt_sellitem_colorsize_color_text_gridview);
        sizeTextView = (TextView)findViewById(R.id.bbt_sellitem_colorsize_selectsize_textview);
        sizeMapTextView = (TextView)findViewById(R.id.bbt_sellitem_colorsize_sizemap_textview);
        sizeGridView = (BBTSellItemSizeCustomGridView)findViewById(R.id.bbt_sellitem_colorsize_size_gridview);
        sizeTableLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_colorsize_size_table_layout);
        amountView = (BBTAjustNumView)findViewById(R.id.bbt_sellitem_colorsize_amount_ajustview);
        // Quantity is limited to 0 through 3.
        amountView.setRange(0, 3);
        // Only the minus and plus callbacks react: each recomputes the total from v.getNumber()
        // and reports that number through onAmountChange.
        amountView.setOnNumCtrClickListener(new BBTAjustNumView.NumControlListener() {
            @Override
            public void onNumCtrlClick(BBTAjustNumView v) {
            }

            @Override
            public void onMinusClick(BBTAjustNumView v, int min, int max, int step) {
                updateTotalPrice(v.getNumber());
                if (listener != null)
                    listener.onAmountChange(v.getNumber());
            }

            @Override
            public void onPlusClick(BBTAjustNumView v, int min, int max, int step) {
                updateTotalPrice(v.getNumber());
                if (listener != null)
                    listener.onAmountChange(v.getNumber());
            }
        });
        totalPriceView = (TextView)findViewById(R.id.bbt_sellitem_colorsize_totalprice_textview);
        totalPriceNoticeView = (TextView)findViewById(R.id.bbt_sellitem_colorsize_totalprice_notice_textview);

        horizontalMargin = this.context.getResources().getDimensionPixelSize(R.dimen.sellitem_left_right_margin);
        gridContentWidth = this.context.getResources().getDisplayMetrics().widthPixels - (2 * horizontalMargin);
        colorItemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.ds102);
        colorItemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.ds176);
        itemSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.ds6);
        lineSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.ds18);
        // Fits as many columns as the content width allows, counting one spacing per column plus
        // one extra for the missing gap after the last, e.g. content width 1020, item width 200
        // and spacing 10 give (1020 + 10) / 210 = 4.
        columnCount = (gridContentWidth + itemSpacing) / (colorItemWidth + itemSpacing);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        colorRecyclerView.setLayoutManager(layoutManager);

        colorTextGridView.setWidth(gridContentWidth);
        colorTextGridView.setSpacing(itemSpacing, lineSpacing);
        sizeGridView.setWidth(gridContentWidth);
        sizeGridView.setSpacing(itemSpacing, lineSpacing);
    }

    /**
     * The SKU is stored before the price update because updateTotalPrice reads selectedSku.
     */
    public void setAmount(int amount, Sku sku){
        selectedSku = sku;
        amountView.setNumber(amount);
        updateTotalPrice(amount);
    }

    /**
     * The total is sellPrice times the quantity, e.g. 99.5 and 2 give 199.0 before formatPrice;
     * with no SKU or a quantity of 0 both the price and the notice are cleared. The notice text is
     * the priceNotice kept from the last bindItem.
     */
    private void updateTotalPrice(int number) {
        if (selectedSku != null && number > 0) {
            float totalPrice = 0;

            totalPrice = selectedSku.sellPrice * number;
            totalPriceView.setText(BBTUtil.formatPrice(totalPrice));
            totalPriceNoticeView.setText(priceNotice);
        }
        else {
            totalPriceView.setText(null);
            totalPriceNoticeView.setText(null);
        }
    }

    /**
     * Redraws the whole section from sellItem and the caller's selection state. The indexes and id
     * lists are stored before the null check, so a null sellItem or item still updates them but
     * leaves every view showing its previous content.
     */
    public void bindItem(final SellItem sellItem, int colorIndex, int sizeIndex, List<String> colorIds, List<String> sizeIds) {
        this.selectedColorIndex = colorIndex;
        this.selectedSizeIndex = sizeIndex;
        this.selectedColorIds = colorIds;
        this.selectedSizeIds = sizeIds;
        if (sellItem != null && sellItem.item != null) {
            priceNotice = sellItem.item.priceNotice;
            // hasSkuOfColor and hasSkuOfSize search this list, so it must be in place before the
            // options are built below.
            skuList = sellItem.item.skuList;
            //填充颜色列表
            if (sellItem.item.colorList != null) {
                // An index outside colorList clears the label instead of naming a color.
                if (colorIndex >= 0 && colorIndex < sellItem.item.colorList.size()) {
                    Color color = sellItem.item.colorList.get(colorIndex);
                    if (color != null) {
                        colorTextView.setText(" "+context.getResources().getString(R.string.text_sellitem_colorsize_choosed) + " " + color.colorName);
                    }
                }
                else{
                    colorTextView.setText(null);
                }
                // The icon grid is used only if every color has a non-empty iconUrl; one missing
                // icon switches the whole section to text chips.
                if (hasAllColorIcons(sellItem.item.colorList)) {    //显示颜色图片
                    colorRecyclerView.setVisibility(VISIBLE);
                    colorTextGridView.setVisibility(GONE);
                    int rowCount = 0;

                    // Ceiling division of colors by columns, e.g. 7 colors in 4 columns give 1 + 1
                    // = 2 rows.
                    rowCount = sellItem.item.colorList.size() / columnCount + (((sellItem.item.colorList.size() % columnCount) > 0) ? 1 : 0);

                    android.widget.LinearLayout.LayoutParams colorLayoutParams = (android.widget.LinearLayout.LayoutParams)colorRecyclerView.getLayoutParams();
                    // The RecyclerView gets an explicit height covering every row plus the gaps
                    // between rows, e.g. 2 rows of height 300 with line spacing 20 give 620; an
                    // empty list gives 0.
                    colorLayoutParams.height = (rowCount * colorItemHeight) + (Math.max(rowCount - 1, 0) * lineSpacing);
                    colorRecyclerView.setLayoutParams(colorLayoutParams);

                    // Null colors are skipped, so adapter positions match colorList indexes only
                    // when the list holds no nulls.
                    List<ColorSizeAdapter.ColorItem> items = new ArrayList<>();
                    for (int i = 0; i < sellItem.item.colorList.size(); i++) {
                        Color color = sellItem.item.colorList.get(i);
                        if (color != null) {
                            ColorSizeAdapter.ColorItem item = new ColorSizeAdapter.ColorItem();
                            item.name = color.colorName;
                            item.imageUrl = color.iconUrl;
                            // A color is shown as unavailable when no SKU carries its id, and also
                            // when its id is already in selectedColorIds.
                            if (hasSkuOfColor(color)) {//有存货
                                if (isColorSelected(color))//已选中
                                    item.soldOut = true;
                                else//可选中
                                    item.soldOut = false;
                            }
                            else
                                item.soldOut = true;//无存货 不可选中

                            //判断是否默认选中
                            if (selectedColorIndex == i) {
                                // Only the color at selectedColorIndex can be highlighted, and not
                                // if its id is in selectedColorIds.
                                if (isColorSelected(color))//已选中
                                    item.selected = false;
                                else//可选中
                                    item.selected = true;
                            }
                            else 
                                item.selected = false;//未选中

                            items.add(item);
                        }
                    }

                    // A new adapter is created on every bind, and the tapped index is passed
                    // straight to onColorClick.
                    colorAdapter = new ColorSizeAdapter(context, items);
                    colorAdapter.setOnColorSelectedListener(new ColorSizeAdapter.ColorSelectListener() {
                        @Override
                        public void onColorSelected(int colorIndex) {
                            if (listener != null)
                                listener.onColorClick(colorIndex);
                        }
                    });
                    colorRecyclerView.setAdapter(colorAdapter);
                    colorAdapter.notifyDataSetChanged();
                }
                else//显示颜色文字
                {
                    // Text mode applies the same disabled and selected rules as the icon grid,
                    // expressed as the custom grid's options.
                    colorRecyclerView.setVisibility(GONE);
                    colorTextGridView.setVisibility(VISIBLE);
                    List<BBTSellItemSizeCustomGridView.SizeOption> options = new ArrayList<BBTSellItemSizeCustomGridView.SizeOption>();
                    for (int i = 0; i < sellItem.item.colorList.size(); i++) {
                        Color color = sellItem.item.colorList.get(i);
                        if (color != null) {
                            BBTSellItemSizeCustomGridView.SizeOption option = new BBTSellItemSizeCustomGridView.SizeOption();
                            option.text = color.colorName;
                            if (hasSkuOfColor(color)) {//有存货
                                if (isColorSelected(color))//已选中
                                    option.disabled = true;
                                else//可选中
                                    option.disabled = false;
                            }
                            else
                                option.disabled = true;//无存货 不可选中

                            //判断是否默认选中
                            if (selectedColorIndex == i) {
                                if (isColorSelected(color))//已选中
                                    option.selected = false;
                                else//可选中
                                    option.selected = true;
                            }
                            else
                                option.selected = false;//未选中

                            options.add(option);
                        }
                    }

                    colorTextGridView.setList(options);
                    colorTextGridView.layoutItems();
                    // The raw selectedColorIndex is passed on, including -1 or an index past the
                    // end.
                    colorTextGridView.setSelectedIndex(selectedColorIndex);
                    colorTextGridView.setOnClickColorSizeItemListener(new BBTSellItemSizeCustomGridView.OnSizeClickListener() {
                        @Override
                        public void onSizeClick(int colorIndex) {
                            if (listener != null)
                                listener.onColorClick(colorIndex);
                        }
                    });
                }
            }
            else {
                colorTextView.setText(null);
            }

            //填充尺寸表
            if (sellItem.item.sizeMap != null && sellItem.item.sizeMap.length() > 0) {
                sizeMapTextView.setVisibility(View.VISIBLE);
                sizeMapTextView.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null)
                            listener.onSizeMapClick(sellItem.item.sizeMap);
                    }
                });
            }
            else
            {
                sizeMapTextView.setVisibility(View.GONE);
            }

            //填充尺寸列表
            if (sellItem.item.sizeList != null) {
                //填充尺码信息

                if(selectedSizeIndex == -1 || selectedSizeIndex >= sellItem.item.sizeList.size()){
                    sizeTableLayout.setVisibility(GONE);
                }
                else {
                    // The size table appears only for a valid selected index whose entry is a Size
                    // with at least one KV that has a non-empty key or value; if the entry is not
                    // a Size, the table keeps its previous state.
                    Object sizeObj = sellItem.item.sizeList.get(selectedSizeIndex);
                    if (sizeObj instanceof Size) {
                        Size size = (Size)sizeObj;
                        boolean hasSizeInfo = false;

                        // Stops at the first KV with content, e.g. a first entry with empty key
                        // and value followed by one with only a key gives true at the second.
                        if (size.sizeTable != null && size.sizeTable.size() > 0) {
                            for (Object kvObj: size.sizeTable) {
                                if (kvObj instanceof KV) {
                                    KV kv = (KV)kvObj;
                                    if ((kv.key != null && kv.key.length() > 0) || (kv.value != null && kv.value.length() > 0)) {
                                        hasSizeInfo = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (hasSizeInfo) {
                            fillSizeTable(size.sizeTable);
                            sizeTableLayout.setVisibility(VISIBLE);
                        }
                        else {
                            sizeTableLayout.setVisibility(GONE);
                        }
                    }
                }

                //填充尺码信息

                if (selectedSizeIndex >= 0 && selectedSizeIndex < sellItem.item.sizeList.size()) {
                    // The chosen size's name goes into the label, prefixed with the same
                    // chosen-text string used for colors.
                    Object sizeObj = sellItem.item.sizeList.get(selectedSizeIndex);
                    if (sizeObj instanceof Size) {
                        Size size = (Size) sizeObj;
                        if (size != null) {
                            sizeTextView.setText(" "+this.context.getResources().getString(R.string.text_sellitem_colorsize_choosed) + " " + size.sizeName);
                        }
                    }
                }
                else {
                    sizeTextView.setText(null);
                }

                // Size chips follow the same rules as colors: no matching SKU or an id already in
                // selectedSizeIds disables a chip, and non-Size entries are skipped, which shifts
                // later chip positions relative to sizeList.
                List<BBTSellItemSizeCustomGridView.SizeOption> options = new ArrayList<BBTSellItemSizeCustomGridView.SizeOption>();
                for (int i = 0; i < sellItem.item.sizeList.size(); i++) {
                    Object sizeObj = sellItem.item.sizeList.get(i);
                    if (sizeObj instanceof Size) {
                        Size size = (Size)sizeObj;
                        if (size != null) {
                            BBTSellItemSizeCustomGridView.SizeOption option = new BBTSellItemSizeCustomGridView.SizeOption();
                            option.text = size.sizeName;
                            if (hasSkuOfSize(size)) {//有存货
                                if (isSizeSelected(size))//已选中
                                    option.disabled = true;
                                else//可选中
                                    option.disabled = false;
                            }
                            else
                                option.disabled = true;//无存货 不可选中

                            //判断是否默认选中
                            if (selectedSizeIndex == i) {
                                if (isSizeSelected(size))//已选中
                                    option.selected = false;
                                else//可选中
                                    option.selected = true;
                            }
                            else
                                option.selected = false;//未选中

                            options.add(option);
                        }
                    }
                }

                sizeGridView.setList(options);
                sizeGridView.layoutItems();
                // The tapped chip's position is passed straight to onSizeClick.
                sizeGridView.setSelectedIndex(selectedSizeIndex);
                sizeGridView.setOnClickColorSizeItemListener(new BBTSellItemSizeCustomGridView.OnSizeClickListener() {
                    @Override
                    public void onSizeClick(int sizeIndex) {
                        if (listener != null)
                            listener.onSizeClick(sizeIndex);
                    }
                });
            }
            else {
                // Without a size list the label is cleared and the grid emptied; the size table
                // keeps whatever visibility it had.
                sizeTextView.setText(null);
                sizeGridView.setList(null);
                sizeGridView.layoutItems();
            }
        }
    }

    /**
     * Rebuilds the table as equal-width columns (weight 1), each with the key on top, a grey line
     * leftMargin pixels thick, and the value below. A vertical grey line of the same thickness is
     * inserted before every column except the first, e.g. 3 KVs give 5 children: column, line,
     * column, line, column.
     */
    private void fillSizeTable(List<KV> sizeTable) {
        sizeTableLayout.removeAllViews();
        if (sizeTable != null) {
            int textHeight = this.context.getResources().getDimensionPixelSize(R.dimen.ds40);
            int leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.ds05);

            int itemIndex = 0;
            for (Object sizeItemObj : sizeTable) {
                if (sizeItemObj instanceof KV) {
                    KV sizeItem = (KV)sizeItemObj;
                    LinearLayout itemLayout = new LinearLayout(context);
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                    LinearLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, textHeight);
                    LXTextView nameTextView = new LXTextView(context);
                    nameTextView.setLayoutParams(titleParams);
                    nameTextView.setGravity(Gravity.CENTER);
                    nameTextView.setText(sizeItem.key);
                    nameTextView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_font_333333));
                    nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.fontsize18));
                    itemLayout.addView(nameTextView);

                    ViewGroup.LayoutParams headParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, leftMargin);
                    View headView = new View(context);
                    headView.setLayoutParams(headParams);
                    headView.setBackgroundResource(R.color.bbt_color_font_999999);
                    itemLayout.addView(headView);

                    LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, textHeight);
                    LXTextView sizeTextView = new LXTextView(context);
                    sizeTextView.setLayoutParams(valueParams);
                    sizeTextView.setGravity(Gravity.CENTER);
                    sizeTextView.setText(sizeItem.value);
                    sizeTextView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_font_333333));
                    sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.fontsize18));
                    itemLayout.addView(sizeTextView);

                    if (itemIndex != 0) {
                        LinearLayout.LayoutParams leftParams = new LayoutParams(leftMargin, LayoutParams.MATCH_PARENT);
                        View leftView = new View(context);
                        leftView.setLayoutParams(leftParams);
                        leftView.setBackgroundResource(R.color.bbt_color_font_999999);
                        sizeTableLayout.addView(leftView);
                    }
                    sizeTableLayout.addView(itemLayout);
                    itemIndex++;
                }
            }
        }
    }

    /**
     * Matches by colorId against the selected ids; null entries in the list are skipped, and a
     * null list or color returns false.
     */
    private boolean isColorSelected(Color color){
        if(selectedColorIds != null && color != null) {
            for (String colorId : selectedColorIds)
                if (colorId != null && colorId.equals(color.colorId))
                    return true;
        }

        return false;
    }

    /**
     * Same test as isColorSelected, matching sizeId instead.
     */
    private boolean isSizeSelected(Size size){
        if(selectedSizeIds != null && size != null) {
            for (String sizeId : selectedSizeIds)
                if (sizeId != null && sizeId.equals(size.sizeId))
                    return true;
        }

        return false;
    }

    /**
     * True when any SKU has this color's id, whatever its size; a color with a null id counts as
     * having no stock. The color itself must not be null.
     */
    private boolean hasSkuOfColor(Color color){
        if(skuList != null && color.colorId != null) {
            for (Sku sku : skuList)
                if (sku != null && sku.colorId != null && sku.colorId.equals(color.colorId))
                    return true;
        }

        return false;
    }

    /**
     * Size counterpart of hasSkuOfColor; it ignores the SKU's color.
     */
    private boolean hasSkuOfSize(Size size){
        if(skuList != null && size.sizeId != null) {
            for (Sku sku : skuList)
                if (sku != null && sku.sizeId != null && sku.sizeId.equals(size.sizeId))
                    return true;
        }

        return false;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden separator takes no space.
     */
    public void setShowSeparator(boolean showSeparator) {
        if (showSeparator)
            separatorView.setVisibility(VISIBLE);
        else
            separatorView.setVisibility(GONE);
    }

    /**
     * Checks every entry without stopping early; an empty list returns true, which sends bindItem
     * to the icon grid with zero rows.
     */
    public boolean hasAllColorIcons(List<Color> colorList) {
        boolean hasAllColorIcons = true;
        for (Color c: colorList) {
            if (c.iconUrl == null || c.iconUrl.length() == 0)
                hasAllColorIcons = false;
        }
        return hasAllColorIcons;
    }

    public void setOnClickColorSizeListener(ColorSizeListener l){
        this.listener = l;
    }

    /**
     * Index arguments are positions reported by the grid or adapter that was tapped;
     * onSizeMapClick receives the item's sizeMap string.
     */
    public interface ColorSizeListener{
        void onColorClick(int colorIndex);
        void onSizeClick(int sizeIndex);
        void onAmountChange(int amount);
        void onSizeMapClick(String url);
    }

}
