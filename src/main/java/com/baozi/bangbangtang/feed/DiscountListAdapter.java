/*
 * Supplies the views for a row of discount banners. Each item's image gets the fixed height passed
 * in and a width from its width-to-height ratio. Items with a nonzero countdownTime show a
 * countdown panel: before the start time it counts down and then switches to the item's
 * startSuggestion, and at or after the start it shows startSuggestion at once. getTotalHeight adds
 * up the same widths plus spacing so a container can be sized to hold every item.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.Tp1c;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class DiscountListAdapter extends BaseAdapter {



	class DiscountViewHolder {
		ImageView image;
		TextView suggestionView;
		CountdownView countdownView;
		LinearLayout countdownLayout;
	}

	private Context context;
	private int imageWidth = 0 ;
	private int spacing = 0 ;
	private List<Tp1c> items;
	private LayoutInflater inflater;

	/**
	 * Reference time given at construction and compared with each item's countdownTime; it is not
	 * advanced here, so every bind computes the wait from this same value.
	 */
	private int currentTime = 0;
	private  int imageHeight = 0;


	/**
	 * height1 becomes the height of every item image, and spacing is read from the ds20 dimension.
	 */
	public DiscountListAdapter(Context ctx, List<Tp1c> items,int currentTime,int height1){
		this.context=ctx;
		this.items=items;
		inflater= LayoutInflater.from(context);
		spacing=(int)ctx.getResources().getDimension(R.dimen.ds20);
		this.currentTime = currentTime;
		imageHeight = height1;
	}


	public int getCount() {
		return items!=null ? items.size() : 0;
	}

	public int getTotalHeight(){
		// Sums each item's own width, computed as in getView from imageHeight and its w2hRatio.
		// For example, spacing 20, width 300 and 3 items give (20+300)*3+20 = 980.
		if (items==null||items.size()==0) {
			return 0;
		}
		int total = spacing;
		for (Tp1c item : items) {
			total += spacing;
			// Items without a pic still add one spacing but no width.
			if (item != null && item.pic != null) {
				total += (int)(imageHeight*item.pic.w2hRatio);
			}
		}
		return total;
	}

	public Object getItem(int position) {
		return items!=null ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return items!=null ?position : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		DiscountViewHolder viewHolder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_header_discount_view,null);
			viewHolder=new DiscountViewHolder();
			viewHolder.image=(ImageView)convertView.findViewById(R.id.bbt_discount_item_img_view);
			viewHolder.suggestionView = (TextView) convertView.findViewById(R.id.bbt_discount_count_down_suggestion);
			viewHolder.countdownView = (CountdownView) convertView.findViewById(R.id.bbt_discount_count_down_view);
			viewHolder.countdownLayout = (LinearLayout) convertView.findViewById(R.id.bbt_discount_count_down_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(DiscountViewHolder)convertView.getTag();
		}
		// Hidden first so that a recycled row which showed a countdown does not keep it for an
		// item that has none.
		viewHolder.countdownLayout.setVisibility(View.GONE);
		final Tp1c banner = (Tp1c)getItem(position);
		if (banner != null) {
			if (banner.pic != null) {
				ImageHelper.displayImage(banner.pic.picUrl, viewHolder.image);
				RelativeLayout.LayoutParams layoutParams =
						(RelativeLayout.LayoutParams)viewHolder.image.getLayoutParams();
				layoutParams.height = imageHeight;
				// For imageHeight 200 and w2hRatio 1.5 the image is 300 wide; the field holds only
				// the width of the item bound last.
				imageWidth = (int)(layoutParams.height*banner.pic.w2hRatio);
				layoutParams.width=imageWidth;
				viewHolder.image.setLayoutParams(layoutParams);
			}
			if (banner.countdownTime != 0) {
				viewHolder.countdownLayout.setVisibility(View.VISIBLE);
				if (currentTime < banner.countdownTime) {
					// The difference is multiplied by 1000L, so the product is computed as a long;
					// for example, currentTime 100 and countdownTime 160 start the view at 60000.
					viewHolder.countdownView.start((banner.countdownTime- currentTime)*1000L);
					viewHolder.countdownLayout.setBackgroundResource(R.drawable.bbt_discount_live_countdown_start_wait_bg);
					viewHolder.suggestionView.setText("距活动开始：");
					viewHolder.countdownView.setVisibility(View.VISIBLE);
					// The anonymous listener needs a final copy of the holder; the listener is
					// replaced on each bind, so it updates the row for the item bound last.
					final DiscountViewHolder backViewHolder = viewHolder;
					viewHolder.countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
						@Override
						public void onEnd(CountdownView cv) {
							backViewHolder.countdownView.setVisibility(View.GONE);
							backViewHolder.suggestionView.setText(banner.startSuggestion);
						}
					});
				} else {
					// Stopped because a recycled view may still be running the countdown of the
					// item it showed before.
					viewHolder.countdownView.stop();
					viewHolder.countdownView.setVisibility(View.GONE);
					viewHolder.suggestionView.setText(banner.startSuggestion);
					viewHolder.countdownLayout.setBackgroundResource(R.drawable.bbt_discount_live_countdown_starting_bg);
				}
			} else {
				viewHolder.countdownLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
