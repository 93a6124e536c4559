/*
 * Lists stored entries as a timeline where each entry is either a look or a product, chosen by
 * storeType, each with its own layout and holder fields. getView binds the entry's content, then
 * shows its day and month, hiding the date and timeline marker when the previous entry was stored
 * on the same calendar day. The adapter is itself the click listener of every row: it reads the
 * holder from the row's tag and passes the stored entry to the StoreItemListener. Look
 * descriptions are built by buildDescription, which colors the ranges named by the description's
 * text structs.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.StoreItem;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.util.BBTUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

/**
 * @ClassName StoreItemAdapter
 */
public class StoreItemAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Look type.
     */
    private final int TYPE_LOOK = 0;
    /**
     * Product type.
     */
    private final int TYPE_PRODUCT = 1;
    /**
     * Application Context.
     */
    private Context context;
    /**
     * Listener.
     */
    private StoreItemListener listener;
    /**
     * Items.
     */
    private List<StoreItem> items;

    public StoreItemAdapter(Context context, List<StoreItem> items,
            StoreItemListener listener) {
        // Resources and layouts come from the application context returned by AppContext; the
        // context argument is not kept.
        this.context = AppContext.getInstance();
        this.listener = listener;
        this.items = items;
    }

    /**
     * Set items.
     * 
     * @param items items
     */
    public void setItems(List<StoreItem> items) {
        // Only the reference is swapped; nothing here tells the list view to refresh.
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        StoreItem item = (StoreItem) getItem(position);
        // Only storeType 5 gives a product row; 0 and every other value give a look row, e.g. 5
        // gives TYPE_PRODUCT and 3 gives TYPE_LOOK.
        return item.storeType == 0 ? TYPE_LOOK : (item.storeType == 5 ? TYPE_PRODUCT : TYPE_LOOK);
    }

    @Override
    public Object getItem(int position) {
        // Null for a negative position or when no list is set; other positions go straight to the
        // list's get.
        return position >= 0 && items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreItemViewHolder holder = null;
        int viewType = getItemViewType(position);
        StoreItem storeItem = (StoreItem) getItem(position);
        StoreItem antherStoreItem = null;
        // The previous entry is fetched so the date block can be hidden when both fall on the same
        // day; the first row has none.
        int indexBefore = position - 1;
        if (indexBefore >= 0 && indexBefore < items.size()) {
            antherStoreItem = (StoreItem) getItem(indexBefore);
        }
        if (viewType == TYPE_LOOK) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listitemview_usercenter_mylike_list_look,
                        null);
                // Clickable so the row itself takes the tap that onClick handles.
                convertView.setClickable(true);
                holder = new StoreItemViewHolder();
                // Day Of Month
                holder.dayText = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_textview_day_look);
                // Month
                holder.monthText = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_textview_month_look);
                // Time Line.
                holder.timelineImage = (ImageView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_imageview_timeline_look);
                holder.lookLayout = (ViewGroup) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_layout_look);
                holder.lookImage = (RoundedImageView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_imageview_coreimage_look);
                holder.avatar = (RoundedImageView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_look_imageview_avatar);
                holder.username = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_look_textview_username);
                holder.content = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_look_textview_content);
                convertView.setTag(holder);
            } else {
                holder = (StoreItemViewHolder) convertView.getTag();
            }
            // Set on every bind, new or reused; onClick reads the entry from the holder, not from
            // the position.
            convertView.setOnClickListener(this);
            // The look part is bound only when the entry has a look with a picUrl.
            if (storeItem != null && storeItem.look != null
                    && storeItem.look.picUrl != null) {
                ImageLoader.getInstance().displayImage(storeItem.look.picUrl,
                        holder.lookImage, BBTUtil.getMemoryAndDiskOptions());
                // A missing sender clears avatar, name and description together.
                if (storeItem.look.sender != null) {
                    if (storeItem.look.sender.faceUrl != null) {
                        ImageLoader.getInstance().displayImage(
                                storeItem.look.sender.faceUrl, holder.avatar,
                                BBTUtil.getMemoryAndDiskOptions());
                    } else {
                        holder.avatar.setImageDrawable(null);
                    }
                    holder.username.setText(storeItem.look.sender.nick);
                    if (storeItem.look.lookDesc != null) {
                        // Both the text and its text structs come from lookDesc, which
                        // buildDescription takes as the comment.
                        holder.content.setText(buildDescription(
                                storeItem.look.lookDesc.content, storeItem.look.lookDesc));
                    } else {
                        holder.content.setText(null);
                    }
                } else {
                    holder.avatar.setImageDrawable(null);
                    holder.username.setText(null);
                    holder.content.setText(null);
                }
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listitemview_usercenter_mylike_list_product,
                        null);
                holder = new StoreItemViewHolder();
                holder.dayText = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_textview_day_product);
                holder.monthText = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_textview_month_product);
                holder.timelineImage = (ImageView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_imageview_timeline_product);
                holder.productLayout = (ViewGroup) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_layout_product);
                holder.productImage = (RoundedImageView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_imageview_coreimage_product);
                holder.brand = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_product_textview_brand);
                holder.productName = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_product_textview_name);
                holder.price = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_product_textview_price);
                holder.originPrice = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_product_textview_price_origin);
                // Strike-through is added to the paint's existing flags, which are kept. This is
                // done once per inflated view, since the paint stays with the view.
                holder.originPrice.getPaint().setFlags(holder.originPrice.getPaint().getFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.cutPrice = (TextView) convertView
                        .findViewById(R.id.bbt_usercenter_mylike_product_textview_price_cut);
                convertView.setTag(holder);
            } else {
                holder = (StoreItemViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(this);
            if (storeItem != null && storeItem.item != null
                    && storeItem.item.picUrl != null) {
                ImageLoader.getInstance().displayImage(storeItem.item.picUrl,
                        holder.productImage, BBTUtil.getMemoryAndDiskOptions());
                if (storeItem.item.brand != null) {
                    holder.brand.setText(storeItem.item.brand.name);
                } else {
                    holder.brand.setText(null);
                }
                holder.productName.setText(storeItem.item.name);
                holder.price.setText(BBTUtil.formatPrice(storeItem.item.sellPrice));
                BBTUtil.dpToPx(2.0f);
                // Original price and discount show only when originPrice exceeds sellPrice;
                // otherwise both are cleared. The original price drops its fraction by cutting its
                // string form at the last dot, e.g. 199.5 becomes "199". The discount is sellPrice
                // / originPrice × 10 with one decimal plus cutSuffix, e.g. 80 of 100 gives "8.0"
                // followed by the suffix.
                if (storeItem.item.originPrice > storeItem.item.sellPrice) {
                    String price = String.valueOf(storeItem.item.originPrice);
                    price = price.substring(0, price.lastIndexOf("."));
                    holder.originPrice.setText(BBTUtil.formatPrice(Float.valueOf(price)));
                    String cutRate = String.format("%.1f",
                            storeItem.item.sellPrice / storeItem.item.originPrice * 10)
                            + holder.cutSuffix;
                    holder.cutPrice.setText(cutRate);
                } else {
                    holder.originPrice.setText(null);
                    holder.cutPrice.setText(null);
                }
            }
        }
        // Stored on every bind so onClick, which has only the view, reports the entry this row now
        // shows.
        holder.item = storeItem;
        // A storeTime of 0 or less skips the date block.
        if (storeItem != null && storeItem.storeTime > 0) {
            // Dates are read in the device's default time zone, so the same-day test follows local
            // days.
            Calendar calendar = Calendar.getInstance();
            // storeTime is in seconds, hence the factor 1000L, which also keeps the product in
            // long range.
            calendar.setTimeInMillis(storeItem.storeTime * 1000L);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Set day and month.
            holder.dayText.setText(String.format("%02d", day));
            // Calendar.MONTH counts from 0, so January (0) is shown as 1.
            holder.monthText.setText(String.valueOf(month + 1) + "月");
            // Same year, month and day as the previous entry hide the date and timeline marker, so
            // a run of entries from one day shows the date only on its first row; visibility is
            // set in every branch because views are reused.
            if (antherStoreItem != null) {
                calendar.setTimeInMillis(antherStoreItem.storeTime * 1000L);
                int another_year = calendar.get(Calendar.YEAR);
                int another_month = calendar.get(Calendar.MONTH);
                int another_day = calendar.get(Calendar.DAY_OF_MONTH);
                if (another_year == year && another_month == month
                        && another_day == day) {
                    holder.dayText.setVisibility(View.INVISIBLE);
                    holder.monthText.setVisibility(View.INVISIBLE);
                    holder.timelineImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.dayText.setVisibility(View.VISIBLE);
                    holder.monthText.setVisibility(View.VISIBLE);
                    holder.timelineImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dayText.setVisibility(View.VISIBLE);
                holder.monthText.setVisibility(View.VISIBLE);
                holder.timelineImage.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    class StoreItemViewHolder {
        /** Day Of Month */
        public TextView dayText;
        /** month */
        public TextView monthText;
        /** Time line. */
        public ImageView timelineImage;

        /** Look Image */
        public ImageView lookImage;
        /** Look Layout. */
        public ViewGroup lookLayout;
        /** Avatar */
        public RoundedImageView avatar;
        /** name */
        public TextView username;
        /** content */
        public TextView content;

        /** Product Image */
        public ImageView productImage;
        /** Product Layout */
        public ViewGroup productLayout;
        /** brand */
        public TextView brand;
        /** product name */
        public TextView productName;
        /** price */
        public TextView price;
        /** 原价 */
        public TextView originPrice;
        /** 划线价格 */
        public TextView cutPrice;

        /** 折 字符串 */
        public String cutSuffix = context.getResources().getString(R.string.text_usercenter_price_cut_tail);

        /** StoreItem */
        public StoreItem item;
    }

    /**
     * The tag is the StoreItemViewHolder set in getView, and its item is the entry last bound to
     * that row; with no listener the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        StoreItemViewHolder holder = (StoreItemViewHolder) v.getTag();
        if (listener != null)
            listener.onItemClicked(holder.item);
    }

    /**
     * 合成文本内容.
     * 
     * @param text
     * @param comment
     */
    private SpannableStringBuilder buildDescription(String text,
            Comment comment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // With no comment, or no text structs, the text comes back without spans.
        if (comment == null || comment.textStruct == null || comment.textStruct.size() == 0) {
            return builder;
        }
        final List<TextStruct> textStructs = comment.textStruct;
        for (int i = 0; i < textStructs.size(); i++) {
            final TextStruct struct = textStructs.get(i);
            int start = 0;
            int end = 0;
            // start is still 0 here, so offset is the struct's own offset; adjustTextRange then
            // maps offset and len onto the built string, and the span covers start to start +
            // count.
            int offset = start + comment.textStruct.get(i).offset;
            BBTUtil.TextRange2 range = BBTUtil.adjustTextRange(builder.toString(),
                    new BBTUtil.TextRange2(offset, comment.textStruct.get(i).len));
            start = range.start;
            end = range.start + range.count;
            // A range reaching past the text's end is dropped, since setSpan needs end within the
            // text; with 10 characters, a range ending at 11 is skipped and one ending at 10 is
            // kept.
            if (end - 1 >= builder.length())
                continue;
            // The span restyles its range with the tag color and no underline.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(context.getResources().getColor(R.color.bbt_color_tag_color));
                    // remove underline.
                    paint.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, start, end, 0);
        }
        return builder;
    }

    /**
     * Host callback; onClick passes the tapped row's StoreItem to onItemClicked.
     */
    abstract public static class StoreItemListener {
        /**
         * Call when item is clicked.
         * 
         * @param item
         */
        public abstract void onItemClicked(StoreItem item);

        /**
         * Call when text is clicked.
         * 
         * @param textStruct
         */
        public abstract void onTextClicked(TextStruct textStruct);
    }
}
