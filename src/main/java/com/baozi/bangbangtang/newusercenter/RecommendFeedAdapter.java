/*
 * Backs a list of recommendation feed items, one item per row, where each row shows either an
 * item-box view (feed type 7) or an item-recommend view (feed type 6). It keeps the flat item list
 * without grouping. When pageType is 4 it adds a header row in front and maps position p to
 * items[p - 1]. An empty or null list yields one placeholder row whose text depends on the page
 * type. Clicks from the box and recommend child views are passed on to the RecommendListener set
 * through setListener.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.basic.FeedItem;

import java.util.List;

public class RecommendFeedAdapter extends BaseAdapter {

    private Context context;
    private List<FeedItem> items;
    private LayoutInflater inflater;
    private int pageType;
    private int headerType = 0;
    private int itemType = 1;
    private RecommendListener listener;
    
    public RecommendFeedAdapter(Context context,List<FeedItem> items,int pageType){
        this.context=context;
        // The list is stored by reference.
        this.items=items;
        this.inflater=LayoutInflater.from(context);
        this.pageType=pageType;
    }
    
    /**
     * Swaps the list and page type without calling notifyDataSetChanged, so callers refresh the
     * list themselves.
     */
    public void updateItems(List<FeedItem> items,int pageType){
        this.items=items;
        this.pageType=pageType;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Page type 4 shows an extra header row at position 0
        if (pageType == 4 && position < 1) {
            return headerType;
        } else {
            return itemType;
        }
    }
    
    @Override
    public int getViewTypeCount() {
        if (pageType == 4) {
            return 2;
        } else{
            return 1;
        }
    }
    
    @Override
    public int getCount() {
        if (pageType == 4) {
            // Example: 3 items on page type 4 give 4 positions. No items give 2: the header and a
            // placeholder.
            if (items != null && items.size() > 0) {
                return items.size() + 1;
            } else{
                return 2;
            }
        } else{
            if (items != null && items.size() > 0) {
                return items.size();
            } else{
                return 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > 0) {
            if (pageType == 4) {
                // Shifts by one for the header; getView never calls this for position 0, because
                // the header branch reads no item.
                return items.get(position-1);
            } else{
                return items.get(position);
            }
        } else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, including for the header and the placeholder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == headerType) {
            RecommendViewHolder holder;
            // Only a null convertView is inflated, because the separate header view type means a
            // recycled view here came from a header.
            if (convertView == null) {
                convertView=inflater.inflate(R.layout.item_other_center_look_post, null);
                holder=new RecommendViewHolder();
                holder.layout=(LinearLayout)convertView.findViewById(R.id.bbt_other_center_look_post_layout);
                holder.title=(TextView)convertView.findViewById(R.id.bbt_other_center_look_post_title);
                holder.image=(ImageView)convertView.findViewById(R.id.bbt_other_center_look_post_imageview);
                convertView.setTag(holder);
            } else{
                holder=(RecommendViewHolder)convertView.getTag();
            }
            // The title and icon are set on every bind, because this header layout is shared with
            // PostFeedAdapter, which sets its own.
            holder.title.setText("推荐单品/发布专辑");
            holder.image.setImageResource(R.drawable.ico_box_add);
            holder.layout.setOnClickListener(new DebouncedClickListener() {
                
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });
        } else{
            if (items != null && items.size() >= 1) {
                RecommendViewHolder holder;
                // A holder without boxView came from the placeholder layout, so that view is
                // replaced by a freshly inflated row.
                if (convertView == null || ((RecommendViewHolder)convertView.getTag()).boxView == null) {
                    convertView=inflater.inflate(R.layout.item_other_center_groom, null);
                    holder=new RecommendViewHolder();
                    holder.boxView=(BBTOtherCenterBoxView)convertView.findViewById(R.id.bbt_item_groom_box_view);
                    holder.recommendView=(BBTOtherCenterRecommendView)convertView.findViewById(R.id.bbt_item_groom_recommend_view);
                    convertView.setTag(holder);
                } else{
                    holder=(RecommendViewHolder)convertView.getTag();
                }
                FeedItem item=(FeedItem)getItem(position);
                if (item != null) {
                    // Each case shows exactly one of the two child views and sets the other to
                    // GONE, so a recycled row does not keep showing the previous type.
                    switch (item.feedType) {
                    case 7: {
                        ItemBoxDetail boxDetail = item.itemBox;
                        if (boxDetail != null) {
                            holder.boxView.setVisibility(View.VISIBLE);
                            holder.recommendView.setVisibility(View.GONE);
                            holder.boxView.setData(boxDetail);
                            // The box view reports released and unreleased boxes separately:
                            // released goes to onBoxAction and unreleased goes to onBoxClick.
                            holder.boxView.setListener(new BBTOtherCenterBoxView.BoxClickListener() {

                                @Override
                                public void onReleasedBoxClick(String boxId) {
                                    if (listener != null) {
                                        listener.onBoxAction(boxId);
                                    }
                                }

                                @Override
                                public void onUnreleasedBoxClick(String boxId) {
                                    if (listener != null) {
                                        listener.onBoxClick(boxId);
                                    }
                                }
                            });
                        }
                    }
                        break;
                    case 6: {
                        ItemRecommendDetail recommendDetail = item.itemRecommend;
                        if (recommendDetail != null) {
                            holder.boxView.setVisibility(View.GONE);
                            holder.recommendView.setVisibility(View.VISIBLE);
                            holder.recommendView.setData(recommendDetail);
                            holder.recommendView.setListener(new BBTOtherCenterRecommendView.OnRecommendClickListener() {

                                @Override
                                public void onRecommendClick(String recommendId) {
                                    if (listener != null) {
                                        listener.onRecommendClick(recommendId);
                                    }
                                }
                            });
                        }
                    }
                        break;
                    // Other feed types, or a null detail, leave both child views as they were at
                    // their last binding.
                    default:
                        break;
                    }
                }
            } else{
                // The placeholder is inflated fresh on every bind, and convertView is not reused
                // here.
                RecommendViewHolder holder=new RecommendViewHolder();
                convertView = inflater.inflate(R.layout.item_other_center_list_nothing, null);
                holder.emptyImage=(ImageView)convertView.findViewById(R.id.item_other_center_list_nothing_img);
                holder.emptyText=(TextView)convertView.findViewById(R.id.item_other_center_list_nothing_text);
                convertView.setTag(holder);
                holder.emptyImage.setImageResource(R.drawable.icon_emptystate_recommend);
                if (pageType == 4) {
                    holder.emptyText.setText("从棒棒糖商城发现好看的商品\n都可以推荐给大家");
                } else{
                    holder.emptyText.setText("这位小糖豆什么都没推荐过");
                }
            }
        }
        return convertView;
    }

    /**
     * Shared by the header, row and placeholder layouts; getView tells a content row apart by a
     * non-null boxView.
     */
    class RecommendViewHolder {
        LinearLayout layout;
        TextView title;
        ImageView image;
        BBTOtherCenterRecommendView recommendView;
        BBTOtherCenterBoxView boxView;
        ImageView emptyImage;
        TextView emptyText;
    }
    
    /**
     * Handlers read the field when clicked, so a later call also affects rows already bound.
     */
    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    /**
     * Box clicks are split by the box's released state, as wired in getView.
     */
    public interface RecommendListener{
        void onHeaderClick();
        void onBoxClick(String boxId);
        void onBoxAction(String boxId);
        void onRecommendClick(String recommendId);
    }
}
