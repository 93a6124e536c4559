/*
 * Turns a product's pictures into image rows. The first row is the product shot and the rest are
 * either more pictures or a single video cover. Position 0 always binds pics.get(0) and adds a
 * price, a sell marker chosen by fitMode and an optional activity image taken from the first top
 * picture. Later rows hide those extras and show a cropped image. With a video the adapter has
 * exactly two rows, the product picture and the video cover with its video sign; without one it
 * has one row per picture.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendItemAdapter extends BaseAdapter{
	
	private List<Pic> pics;
	private List<Bitmap> bitmaps; 
	private Context context;
	private LayoutInflater inflater;
	private RecommendCallback listener;
	
	private int fitMode;
	private float price;
	
	private String topImageUrl;
	
	private Video video;
	
	/**
	 * Only the first top picture's URL is kept. A null or empty topPics list, or a null first
	 * entry, leaves topImageUrl null, so the activity view stays hidden.
	 */
	public RecommendItemAdapter(Context context, List<Pic> pics, 
			int fitMode, float price, List<Pic> topPics, Video video) {
		super();
		this.context = context;
		this.pics = pics;
		this.inflater = LayoutInflater.from(context);
		bitmaps = new ArrayList<Bitmap>();
		this.fitMode = fitMode;
		this.price = price;
		if (topPics != null && topPics.size() > 0) {
			Pic pic = topPics.get(0);
			if (pic != null) {
				topImageUrl = pic.picUrl;
			}
		}
		this.video = video;
	}

	@Override
	public int getCount() {
		// With a video the count is fixed at 2, whatever the size of pics. For example, 5 pictures
		// plus a video give 2 rows: pics.get(0), then the video cover. pics must still hold at
		// least one entry for position 0.
		if ( video != null ) {
			return 2;
		}
		// Without a video there is one row per picture, and pics must be non-null.
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		//第一个是商品
		if (position == 0) {
			// Position 0 is always the first picture, whether or not there is a video.
			return pics.get(position);
		}
		//有视频的情况
		if ( video != null ) {
			// With a video, every position after 0 returns the Video object, so callers have to
			// check the item's type.
			return video;
		}
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_item_recommend_listview, null);
			holder = new RecommendViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.bbt_item_recommend_list_item);
			holder.priceView = (TextView) convertView.findViewById(R.id.bbt_item_recommend_item_sell_price);
			holder.sellView = (ImageView) convertView.findViewById(R.id.bbt_item_recommend_item_sell);
			holder.activityView = (ImageView) convertView.findViewById(R.id.bbt_item_recommend_list_item_activity_pic);
			holder.videoSignView = (ImageView) convertView.findViewById(R.id.bbt_item_recommend_video_sign);
			convertView.setTag(holder);
		}
		else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		// The video sign is hidden first, so a reused row that last showed the video cover does
		// not keep it.
		holder.videoSignView.setVisibility(View.GONE);
		if (position == 0) {
			Pic pic = pics.get(position);
			if (pic != null) {
				if (pic.picUrl != null) {
					ImageHelper.displayImageWithOptions(pic.picUrl, holder.imageView, BBTUtil.getMemoryAndDiskOptions());
				}
			}
			holder.imageView.setScaleType(ScaleType.FIT_CENTER);
			// A price of exactly 0 hides the price text. Any other value is shown as formatted by
			// BBTUtil.formatPrice.
			if (price != 0) {
				holder.priceView.setText(BBTUtil.formatPrice(price));
				holder.priceView.setVisibility(View.VISIBLE);
			}
			else {
				holder.priceView.setVisibility(View.GONE);
			}
			// fitMode 0 hides the sell marker and crops the activity image. fitMode 1 shows the
			// marker and fits the image inside its bounds. Any other value leaves both as the
			// reused row had them.
			if (fitMode == 0) {
				holder.sellView.setVisibility(View.GONE);
				holder.activityView.setScaleType(ScaleType.CENTER_CROP);
			}
			else if (fitMode == 1) {
				holder.sellView.setVisibility(View.VISIBLE);
				holder.activityView.setScaleType(ScaleType.CENTER_INSIDE);
			}
			// The activity image is loaded and shown only when a top picture URL was found in the
			// constructor.
			if (topImageUrl != null) {
				ImageHelper.displayImage(topImageUrl, holder.activityView);
				holder.activityView.setVisibility(View.VISIBLE);
			}
			else {
				holder.activityView.setVisibility(View.GONE);
			}
		}
		else {
			if ( video != null ) { //有视频的情况
				holder.videoSignView.setVisibility(View.VISIBLE);
				ImageHelper.displayImageWithOptions(video.picUrl, holder.imageView, BBTUtil.getMemoryAndDiskOptions());
			}
			else { //没视频的情况
				Pic pic = pics.get(position);
				if (pic != null) {
					if (pic.picUrl != null) {
						ImageHelper.displayImageWithOptions(pic.picUrl, holder.imageView, BBTUtil.getMemoryAndDiskOptions());
					}
				}
			}
			// Rows after the first crop to fill, unlike the FIT_CENTER used for the product shot.
			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			//非首项 不需要price sell等视图
			{
				// The extras are hidden explicitly because a recycled first row would otherwise
				// still show its price, sell marker and activity image.
				holder.priceView.setVisibility(View.GONE);
				holder.sellView.setVisibility(View.GONE);
				holder.activityView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	class RecommendViewHolder {
        ImageView imageView;
        TextView priceView;
        ImageView sellView;
        ImageView activityView;
        
        ImageView videoSignView;
	}
	
	/**
	 * Result callback that carries a success flag, a bitmap list and the top image URL. It is
	 * stored by setCallback.
	 */
	public static abstract class RecommendCallback {
		public abstract void onResult(boolean success, List<Bitmap> bitmaps, String topImageUrl);
	}
	
	public void setCallback(RecommendCallback listener) {
		this.listener = listener;
	}


}
