/*
 * Renders one related recommendation row: the sender's header, the description text, like and
 * comment counts, and either a video, a picture preview or no media. setData checks for media in a
 * fixed order: a video with a non-empty URL comes first, then a picture list with more than one
 * entry, otherwise both media areas are hidden. Taps on the header, text, picture area and video
 * are passed to one OnRecommendItemClickListener that the parent sets. The parent drives playback
 * through onItemShown and onItemHidden, which forward to the video view, and videoPlaying follows
 * that view's start and pause callbacks.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTCropHorizonVideoView;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.model.ItemRecommend;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class SellItemRecommendItemView extends LinearLayout{

	private Context context;
	
	private BBTNewUserHeaderView userHeaderView;
	private TextView contentTextView;
	private RelativeLayout imageLayout;
	private RoundedImageView imageView;
	private LinearLayout picCountLayout;
	private TextView picCountTextView;
	
	private BBTCropHorizonVideoView videoView;
	private TextView likeNumberTextView;
	private TextView commentNumberTextView;
	
	private View separator;
	
	private OnRecommendItemClickListener listener;
	
	private Video video;
	private Boolean videoPlaying = false;

	public SellItemRecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SellItemRecommendItemView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_recommend_item_sub, this);
		
		userHeaderView = (BBTNewUserHeaderView)findViewById(R.id.bbt_sellitem_recommend_relate_user_headerview);
		// The header inside a row never shows a follow button.
		userHeaderView.setShowFollowBtn(false);
		
		contentTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_relate_content_textview);
		imageLayout = (RelativeLayout)findViewById(R.id.bbt_sellitem_recommend_relate_image_layout);
		imageView = (RoundedImageView)findViewById(R.id.bbt_sellitem_recommend_relate_imageview);
		picCountLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_recommend_relate_pic_count_layout);
		picCountTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_relate_pic_count_textview);
		separator = findViewById(R.id.bbt_sellitem_recommend_relate_separator);
		
		videoView = (BBTCropHorizonVideoView)findViewById(R.id.bbt_sellitem_recommend_relate_video_layout);
		// The height is read from the params set by the inflated layout, which is the declared
		// value and not a measured one, because no layout pass has run yet.
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		videoView.setVideoWidth(params.height);
		
		likeNumberTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_like_number);
		commentNumberTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_comment_number);
	}
	
	public void setData(final ItemRecommendDetail detail) {
		// A null detail returns early and leaves whatever the views showed before unchanged.
		if (detail == null) {
			return;
		}
		
		userHeaderView.bindUser(detail.sender, new BBTNewUserHeaderView.LoadStateListener() { //绑定用户信息
			
			@Override
			public void onComplete(boolean success) {	
				
			}
		});
		
		// The listener field is read when the click happens, so a listener set after setData still
		// receives the click.
		userHeaderView.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onUserClick(detail.sender);
                }
			}
		});
		
		likeNumberTextView.setText(String.valueOf(detail.likedNum));
		
		commentNumberTextView.setText(String.valueOf(detail.commentNum));
		
		// With no describe, the text and its click handler are not reset here.
		if (detail.describe != null) {
			contentTextView.setText(detail.describe.content);
			contentTextView.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					if (listener != null) {
						listener.onRecommendClick(detail);
					}
				}
			});
		}
		
		video = detail.video;
		// A video with a non-empty URL always takes priority over pictures, even when a picture
		// list is present.
		if (video != null && video.videoUrl != null && video.videoUrl.length() > 0) { //有视频
			videoView.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
			videoView.setData(video);
			videoView.setOnClickVideoListener(new BBTCropHorizonVideoView.VideoClickListener() {

				@Override
				public void onVideoClick(Video video) {
					if (listener != null) {
						listener.onVideoClick(video);
					}
				}

				@Override
				public void onVideoPaused(Video video) {
					videoPlaying = false;
				}

				@Override
				public void onVideoStart(Video video) {
					videoPlaying = true;
				}
			});
		} else if (detail.picList != null && detail.picList.size() > 1) { //有图片
			videoView.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
		    imageLayout.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					if (listener != null) {
						listener.onRecommendPicClick(detail);
					}
				}
			});
			
			Pic pic = null;
		    // The preview uses the picture at index 1, and the badge counts every picture except
		    // the first. For example, a list of 4 pictures shows the picture at index 1 and the
		    // count "3" followed by the suffix string.
		    if (detail.picList.size() > 1) { 
		    	pic = detail.picList.get(1);
		    	picCountLayout.setVisibility(View.VISIBLE);
		    	picCountTextView.setText(String.format("%d", detail.picList.size() - 1) + context.getResources().getString(R.string.text_sellitem_recommend_pic_count_tail));
		    } else {
		    	picCountLayout.setVisibility(View.INVISIBLE);
		    }
		    
		    if (pic != null) {
			    ImageHelper.displayImage(pic.picUrl, imageView);
		    }
		} else {
			// With no video and fewer than two pictures, both media areas are removed from layout.
			videoView.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Forwards activation to the video view. The parent calls this for the row it picks while
	 * scrolling.
	 */
	public void onItemShown(View view, int position) {
		videoView.onActivate(view, position);
	}
	
	public void onItemHidden(View view, int position) {
		videoView.onDeactivate(view, position);
	}
	
	/**
	 * INVISIBLE keeps the separator's space, so all rows have the same height whether or not the
	 * line is drawn.
	 */
	public void setHideSeparator(boolean hide) {
		if (hide) {
			separator.setVisibility(View.INVISIBLE);
		} else {
			separator.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnClickRecommendItemListener(OnRecommendItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * onRecommendClick and onRecommendPicClick receive the ItemRecommendDetail from setData, so
	 * that type must be usable as an ItemRecommend.
	 */
	public interface OnRecommendItemClickListener {
		public void onUserClick(User user);
		public void onRecommendClick(ItemRecommend recommend);
		public void onRecommendPicClick(ItemRecommend recommend);
		public void onVideoClick(Video video);
	}
	
}
