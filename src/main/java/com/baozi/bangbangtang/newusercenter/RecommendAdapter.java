/*
 * Feeds a list view with one row per recommendation, or with a single placeholder row when the
 * list is null or empty. Each real row holds a horizontal strip of pictures, built as a
 * RecommendItemAdapter, plus the like and comment counts. Tapping the row or any picture reports
 * the recommendation id to the RecommendListener. Horizontal drags inside a strip are reported
 * through the same listener, so the host can react to the inner scrolling. The drag start point is
 * kept in adapter fields that every row's touch listener shares.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.DebouncedItemClickListener;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ItemRecommendDetail> items;
	private RecommendListener listener;
	/**
	 * Coordinates of the latest ACTION_DOWN in any row. They are shared by the touch listeners of
	 * all rows, since only one strip is touched at a time.
	 */
	private float downX,downY;
	public RecommendAdapter(Context context, List<ItemRecommendDetail> items, RecommendListener listener){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

    /**
     * Only swaps the backing list. The caller still has to call notifyDataSetChanged for the list
     * to redraw.
     */
    public void setItems(List<ItemRecommendDetail> items) {
        this.items = items;
    }

    @Override
	public int getCount() {
		// The empty state counts as one row, so an empty list gives a count of 1 and getView draws
		// the placeholder at position 0.
		return (items != null && items.size()>0)? items.size():1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder row, and getView relies on that null to skip binding.
		return (items != null && items.size()>0) ? items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return (items != null && items.size()>0) ? position:0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Both row layouts use this one ViewHolder class, and which of its fields are set tells
        // them apart. A recycled view is reused only when its holder has the field the current
        // layout needs: listView for a recommendation, imageView for the placeholder.
        ViewHolder holder = null;
		if(items != null && items.size()>0){
			// A recycled placeholder view has a null listView, so it is dropped and a
			// recommendation row is inflated in its place.
			if(convertView==null || ((ViewHolder)convertView.getTag()).listView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_other_center_recommend, null);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.bbt_other_center_recommend_main_layout);
				holder.listView = (HorizontalListView)convertView.findViewById(R.id.bbt_other_center_recommend_listview);
				holder.likeText = (TextView)convertView.findViewById(R.id.bbt_other_center_recommend_like_num);
				holder.commentText = (TextView)convertView.findViewById(R.id.bbt_other_center_recommend_comment_num);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
            // A new touch listener is attached on every bind and replaces the one left from the
            // row's previous use.
            holder.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if(action == MotionEvent.ACTION_DOWN){
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if(action == MotionEvent.ACTION_MOVE){
                        // More than 20 pixels of horizontal travel since ACTION_DOWN counts as
                        // scrolling. For example, down at x=100 and a move to x=125 gives 25 and
                        // fires onScrollChanged(true); this can fire many times during one drag.
                        if(Math.abs(event.getX()-downX)>20){
                            if(listener!=null)
                                listener.onScrollChanged(true);
                        }
                    }
                    // Lifting the finger reports that scrolling has ended.
                    if(action == MotionEvent.ACTION_UP){
                        if(listener!=null)
                            listener.onScrollChanged(false);
                    }
                    // Returning false leaves the event unconsumed, so the strip still scrolls and
                    // still delivers item clicks.
                    return false;
                }
            });
            final ItemRecommendDetail item = (ItemRecommendDetail)getItem(position);
            if(item != null){
                holder.likeText.setText(String.valueOf(item.likedNum));
                holder.commentText.setText(String.valueOf(item.commentNum));
                if(item.picList != null){
                    List<String> picUrls = new ArrayList<String>();
                    for(Pic pic : item.picList){
                        picUrls.add(pic.picUrl);
                    }
                    RecommendItemAdapter itemAdapter = null;
                    // itemType 0 takes its price from userItem.buyPrice and itemType 1 from
                    // item.sellPrice. Any other type, or a missing nested object, leaves
                    // itemAdapter null, and setAdapter then clears the strip.
                    if(item.itemType == 0 && item.userItem != null){
                        itemAdapter = new RecommendItemAdapter(context, item.picList, 0, item.userItem.buyPrice, item.activityPicList, item.video);
                    }else if(item.itemType == 1 && item.item != null){
                        itemAdapter = new RecommendItemAdapter(context, item.picList, 1, item.item.sellPrice, item.activityPicList, item.video);
                    }
                    holder.listView.setAdapter(itemAdapter);
                }else{
                    holder.listView.setAdapter(null);
                }
                // Row clicks and picture clicks both go through debounced listeners and report the
                // same recommendation id, taken from the final item captured here.
                holder.layout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(listener != null)
                            listener.onRecommendClick(item.recommendId);
                    }
                });
                holder.listView.setOnItemClickListener(new DebouncedItemClickListener() {
                    @Override
                    public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(listener != null)
                            listener.onRecommendClick(item.recommendId);
                    }
                });
            }
		}else{
            // Mirror of the check above: a recycled recommendation row has a null imageView, so it
            // is replaced by the placeholder layout.
            if(convertView==null || ((ViewHolder)convertView.getTag()).imageView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_other_center_list_nothing, null);
                holder.imageView = (ImageView)convertView.findViewById(R.id.item_other_center_list_nothing_img);
                holder.emptyText = (TextView)convertView.findViewById(R.id.item_other_center_list_nothing_text);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.imageView.setImageResource(R.drawable.icon_emptystate_recommend);
            holder.emptyText.setText(context.getString(R.string.nothing_recommend_text));
        }
		return convertView;
	}

	/**
	 * Holds the views of either row layout; the fields that belong to the other layout stay null.
	 */
	private class ViewHolder{
		LinearLayout layout;
		HorizontalListView listView;
		TextView likeText, commentText;
        ImageView imageView;
        TextView emptyText;
	}

	/**
	 * Callbacks for the host. onRecommendClick receives the recommendation id, and onScrollChanged
	 * says whether a horizontal drag is under way in a picture strip.
	 */
	public static abstract class RecommendListener{
		public abstract void onRecommendClick(String id);
        public abstract void onScrollChanged(boolean isScrolling);
	}
}
