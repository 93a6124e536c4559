/*
 * Binds a list of followed-brand news entries to list rows, each showing the brand icon, name,
 * release time, a two-colour hint text and up to three product cells. The constructor fixes one
 * cell width from the screen width. getView reuses row views through a holder, hides all three
 * cell slots, then shows and fills one slot per item, up to three. Clicks on the hint area and on
 * each cell go to a BrandClickListener that is read at click time, so it may be set after rows are
 * bound. setBrandNews swaps the list and asks the list view to rebind.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.BrandNews;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注品牌页 数据适配器
 */
public class BrandNewsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BrandNews> brandNews;
    /**
     * Pixel width given to each product cell. It is computed once in the constructor, so a later
     * change in screen width is not picked up.
     */
    private int itemWidth;
    /**
     * May stay null; every click handler checks it before calling.
     */
    private BrandClickListener listener;

    public BrandNewsAdapter(Context context, List<BrandNews> brandNews) {
        this.context = context;
        this.brandNews = brandNews;
        this.inflater = LayoutInflater.from(this.context);

        // Takes a third of the screen width less 2 dp so that three cells fit in one row. On a
        // 1080-pixel-wide screen where 2 dp is 6 pixels, each cell gets 360 - 6 = 354 pixels.
        this.itemWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.itemWidth = this.itemWidth / 3 - BBTUtil.dpToPx(2.0F);
    }

    /**
     * Replaces the list reference and asks the list view to rebind visible rows. A null list gives
     * zero rows.
     */
    public void setBrandNews(List<BrandNews> brandNews) {
        this.brandNews = brandNews;
        notifyDataSetChanged();
    }

    public void setListener(BrandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return (this.brandNews != null && this.brandNews.size() > 0 ? this.brandNews.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is null or empty; otherwise the position must be in
        // range.
        return brandNews != null && brandNews.size() > 0 ? brandNews.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_follow_brand, null);
            holder = new BrandViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.bbt_follow_brand_icon_pic);
            holder.name = (TextView) convertView.findViewById(R.id.bbt_follow_brand_name);
            holder.time = (TextView) convertView.findViewById(R.id.bbt_follow_brand_time);
            holder.hint = (TextView) convertView.findViewById(R.id.bbt_follow_brand_hint);

            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.bbt_follow_brand_item_layout1);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.bbt_follow_brand_item_layout2);
            holder.layout3 = (LinearLayout) convertView.findViewById(R.id.bbt_follow_brand_item_layout3);
            // Grouping the three slots in lists lets the binding loops address a slot by item
            // index.
            holder.layouts = new ArrayList<LinearLayout>();
            holder.layouts.add(holder.layout1);
            holder.layouts.add(holder.layout2);
            holder.layouts.add(holder.layout3);

            holder.itemView1 = (BBTItemDetailView)convertView.findViewById(R.id.bbt_follow_brand_item_1);
            holder.itemView2 = (BBTItemDetailView)convertView.findViewById(R.id.bbt_follow_brand_item_2);
            holder.itemView3 = (BBTItemDetailView)convertView.findViewById(R.id.bbt_follow_brand_item_3);
            holder.itemViews = new ArrayList<BBTItemDetailView>();
            holder.itemViews.add(holder.itemView1);
            holder.itemViews.add(holder.itemView2);
            holder.itemViews.add(holder.itemView3);
            holder.newsHintLayout = (LinearLayout)convertView.findViewById(R.id.bbt_brand_news_hint_layout);
            convertView.setTag(holder);
        } else {
            holder = (BrandViewHolder) convertView.getTag();
        }

        // A recycled row may still show cells from an entry that had more items, so every slot is
        // hidden before this entry's cells are shown.
        for (LinearLayout layout : holder.layouts) {
            layout.setVisibility(View.GONE);
        }

        final BrandNews news = (BrandNews) getItem(position);
        if (null != news) {
            ImageHelper.displayImage(news.iconUrl, holder.icon);
            holder.name.setText(news.name);
            holder.time.setText(news.releaseTime);
            holder.hint.setText(createSpannedText(news.content, news.detail));

            // Tapping the hint area reports this entry's brand URI. news is captured as final so
            // each row's handler refers to its own entry.
            holder.newsHintLayout.setOnClickListener(new View.OnClickListener() { //跳转品牌页事件
                @Override
                public void onClick(View v) {
                    if (null != listener) listener.onBrandClick(news.brandUri);
                }
            });

            // A null or empty item list leaves all three slots hidden.
            if (news.itemList != null && news.itemList.size() > 0) {
                // With one to three items, each item gets its own slot. For example, two items
                // make slots 0 and 1 visible and leave slot 2 hidden.
                if (news.itemList.size() <= 3) {
                    for (int index=0;index<news.itemList.size();index++) {
                        final LinearLayout layout = holder.layouts.get(index);
                        BBTItemDetailView itemView = holder.itemViews.get(index);
                        itemView.setWidth(itemWidth);
                        itemView.setData(news.itemList.get(index));
                        layout.setVisibility(View.VISIBLE);
                        // The index is copied to a final local so the click handler looks up the
                        // item in this slot when it is tapped.
                        final int itemIndex = index;
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != listener) {
                                    listener.onItemClick(news.itemList.get(itemIndex).itemId);
                                }
                            }
                        });
                    }
                } else {
                    // With more than three items, only the first three are shown and the rest are
                    // not reachable from this row.
                    for (int index=0;index<3;index++) {
                        final LinearLayout layout = holder.layouts.get(index);
                        BBTItemDetailView itemView = holder.itemViews.get(index);
                        itemView.setWidth(itemWidth);
                        itemView.setData(news.itemList.get(index));
                        layout.setVisibility(View.VISIBLE);
                        final int itemIndex = index;
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != listener) {
                                    listener.onItemClick(news.itemList.get(itemIndex).itemId);
                                }
                            }
                        });
                    }
                }

            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class BrandViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView hint;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        List<LinearLayout> layouts;

        BBTItemDetailView itemView1;
        BBTItemDetailView itemView2;
        BBTItemDetailView itemView3;
        List<BBTItemDetailView> itemViews;

        LinearLayout newsHintLayout;
    }

    /**
     * Receives the brand URI when the hint area is tapped and an item id when a product cell is
     * tapped.
     */
    public interface BrandClickListener {
        void onBrandClick(String uri);
        void onItemClick(String itemId);
    }

    /**
     * Builds the hint as content followed directly by detail. Content is drawn in colour
     * bbt_color_font_333333 and detail in bbt_color_font_red, neither underlined. The
     * ClickableSpans do nothing on click and serve only for their draw-state hook. For content
     * "abc" and detail "de", the spans cover 0 to 3 and 3 to 5. A null content is skipped, so the
     * detail span then starts at 0.
     */
    private SpannableStringBuilder createSpannedText(String content, String detail) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = 0;
        if (null != content) {
            builder.append(content);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, start, start + content.length(), 0);
            // Moves start past content so the detail span begins right after it.
            start += content.length();
        }
        builder.append(detail);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_red));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, start, start + detail.length(), 0);
        return builder;
    }
}
