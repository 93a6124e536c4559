/*
 * Shows another user's profile header: avatar, fan and following counts, signature, verification
 * badges, a follow or cancel-follow control, and a row of server-supplied badges. initView
 * inflates the layout into this view once and wires the fixed taps, each of which forwards to the
 * OtherCenterInfoListener set through setListener. setData fills the views from an OtherCenterData
 * and re-attaches the data-dependent taps, so it can be called again to show new data. Every tap
 * handler checks the listener for null, so taps before setListener do nothing.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.AnimTagView;
import com.baozi.bangbangtang.common.BBTButton;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.OtherCenterData;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OtherCenterInfoView extends LinearLayout{
	private Context context;
	
	private RelativeLayout headerLayout;
	
	private OtherCenterInfoListener listener;
	private ImageView avatarView;
	private ImageView vipView;
	private ImageView buyerView;
	private ImageView superMamaView;
	private ImageView tangzhuView;
	private LinearLayout fansLayout;
	private TextView fansCountView;
	private LinearLayout followedLayout;
	private TextView followedCountView;
	private BBTWrapLinearLayout badgeLayout;
	private BBTButton followButton;
	private RelativeLayout followLayout;
	private TextView descView;
	private LinearLayout cancelFollowLayout;
	
	public OtherCenterInfoView(Context context){
		super(context);
		initView(context);
	}
	
	public OtherCenterInfoView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public OtherCenterInfoView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;

		// Inflates into this LinearLayout, so the findViewById calls below search this view's own
		// children.
		LayoutInflater.from(context).inflate(R.layout.view_new_usercenter_info, this);
		
		headerLayout = (RelativeLayout)findViewById(R.id.bbt_new_othercenter_header_layout);

		avatarView = (ImageView)this.findViewById(R.id.bbt_new_othercenter_imageview_avatar);
		tangzhuView = (ImageView)this.findViewById(R.id.bbt_new_othercenter_imageview_tangzhu);	
		
		fansLayout = (LinearLayout) findViewById(R.id.bbt_new_othercenter_layout_fans);
		fansLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
    				listener.onFansClick();
    			}
            }
        });
		fansCountView = (TextView) findViewById(R.id.bbt_new_othercenter_textview_fans);
		followedLayout = (LinearLayout) findViewById(R.id.bbt_new_othercenter_layout_followed);
		followedLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
    				listener.onFollowedClick();
    			}
            }
        });
		followedCountView = (TextView) findViewById(R.id.bbt_new_othercenter_textview_followed);
		
		vipView = (ImageView)findViewById(R.id.bbt_new_othercenter_info_vip);
		buyerView = (ImageView)findViewById(R.id.bbt_new_othercenter_info_buyer);
		superMamaView = (ImageView)findViewById(R.id.bbt_new_othercenter_info_super_mama);
		
		badgeLayout = (BBTWrapLinearLayout)this.findViewById(R.id.bbt_new_othercenter_badge_layout);
		
		followButton = (BBTButton) findViewById(R.id.bbt_new_othercenter_btn_follow);
		followButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
    				listener.onFollowClick();
    			}
            }
        });
		
		cancelFollowLayout  = (LinearLayout) findViewById(R.id.bbt_new_othercenter_layout_cancel_follow);
		cancelFollowLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
                	listener.onCancelFollowClick();
    			}
            }
        });
		followLayout = (RelativeLayout) findViewById(R.id.bbt_new_othercenter_follow_layout);
		
		descView = (TextView) findViewById(R.id.bbt_new_othercenter_info_desc);
	}
	/**
	 * Null data changes nothing. When visitUser is null, only the three verification-badge taps at
	 * the end are wired, and the counts, relation controls and badge row keep their previous
	 * state.
	 */
	public void setData(final OtherCenterData data){
		if(data != null){
			if(data.visitUser != null){
				ImageLoader.getInstance().displayImage(data.visitUser.faceUrlOrigin,
						avatarView, BBTUtil.getMemoryAndDiskOptions());
				fansCountView.setText(String.valueOf(data.visitUser.followerNum));
				followedCountView.setText(String.valueOf(data.visitUser.followingNum));
				descView.setText(data.visitUser.signature);
				// verify is checked by the letters it contains. B shows the tangzhu icon and the
				// filled VIP badge, M shows the filled buyer badge, and R shows the selected
				// super-mama icon; a missing letter shows the empty version. A null verify leaves
				// all four views as they were.
				if(data.visitUser.verify != null){
					if(data.visitUser.verify.contains("B")){
						tangzhuView.setVisibility(View.VISIBLE);
						vipView.setImageResource(R.drawable.badge_vip);
					}else{
						tangzhuView.setVisibility(View.INVISIBLE);
						vipView.setImageResource(R.drawable.badge_vip_null);
					}
					if(data.visitUser.verify.contains("M")){
						buyerView.setImageResource(R.drawable.badge_buyer);
					}else{
						buyerView.setImageResource(R.drawable.badge_buyer_null);
					}
					if(data.visitUser.verify.contains("R")){
						superMamaView.setImageResource(R.drawable.ic_super_mama_select);
					}else{
						superMamaView.setImageResource(R.drawable.ic_super_mama);
					}
				}
				
				avatarView.setOnClickListener(null);
				// relation picks the follow controls. 1 or 3 shows the cancel-follow area and
				// hides the follow button. 4 hides the whole follow area and turns the avatar into
				// a message shortcut. Any other value shows the follow button and hides
				// cancel-follow.
				if (data.relation == 1 || data.relation == 3){
					followLayout.setVisibility(View.VISIBLE);
					followButton.setVisibility(View.GONE);
					followButton.setEnabled(true);
					cancelFollowLayout.setVisibility(View.VISIBLE);
				} else if (data.relation == 4) {

					followLayout.setVisibility(View.GONE);
					// The avatar listener is set only in this branch and is cleared before the
					// relation check, so a later call with another relation drops it.
					avatarView.setOnClickListener(new DebouncedClickListener() {
						@Override
						public void onDebouncedClick(View view) {
							if (listener != null) {
								listener.onSendMessage();
							}
						}
					});

				} else {
					followLayout.setVisibility(View.VISIBLE);
					followButton.setVisibility(View.VISIBLE);
					followButton.setEnabled(true);
					cancelFollowLayout.setVisibility(View.GONE);
				}
				
				// Reads data.relation at tap time from the captured data: 4 sends a message, and
				// any other value passes the signature to onDescClick. Unlike the other taps, this
				// one is not debounced.
				descView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						if(data.relation == 4){
							if(listener != null){
								listener.onSendMessage();
							}
						}else{
							if(listener != null){
								listener.onDescClick(data.visitUser.signature);
							}
						}
						
					}
					
				});
				
				// Old badge views are gathered first and removed afterwards, because removing
				// inside the index loop would shift later children down and skip some. Only
				// ImageView and AnimTagView children are removed; other children of the layout
				// stay.
				List<View> delList = new ArrayList<View>();
				for(int i=0;i<badgeLayout.getChildCount();i++){
					View v = badgeLayout.getChildAt(i);
					if(v instanceof ImageView){
						delList.add(v);
					}else if(v instanceof AnimTagView){
						delList.add(v);
					}
				}
				for(View delV : delList){
					badgeLayout.removeView(delV);
				}
				if(data.badgeList != null && data.badgeList.size() > 0){
					for(Badge badge : data.badgeList){
						// Each badge gets a 20 by 20 dp icon with a 10 dp right gap, converted to
						// pixels by BBTUtil.dpToPx.
						ImageView imageView = new ImageView(this.context);
						LayoutParams param = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.width = BBTUtil.dpToPx(20.0F);
						param.height = BBTUtil.dpToPx(20.0F);
						param.rightMargin = BBTUtil.dpToPx(10.0F);
						imageView.setLayoutParams(param);
						// A null or empty iconUrl leaves the icon blank, but a clickable view is
						// still added.
						if(badge.iconUrl != null && badge.iconUrl.length() > 0){
							ImageLoader.getInstance().displayImage(badge.iconUrl, imageView, BBTUtil.getMemoryAndDiskOptions());
						}
						// Copied into a final local so that each badge's click reports its own
						// uri.
						final String uri = badge.uri;
						imageView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(
                                    View v) {
                                if(listener != null){
	                                listener.onBadgeClick(uri);
                                }
                            }
                        });
						badgeLayout.addView(imageView);
					}
				}
			}
			
			// These three taps pass URL fields of the captured data, read at tap time. They are
			// wired even when visitUser is null.
			vipView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(listener != null){
                        listener.onBonbonTownClick(data.bonbonTownUrl);
                    }
                }
            });
			
			buyerView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(listener != null){
		                listener.onMasterRecommendClick(data.masterRecommendUrl);
                    }
                }
            });
			
			superMamaView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(listener != null){
		                listener.onMasterReviewClick(data.masterReviewLookUrl);
                    }
                }
            });
		}
	}
	
	public void setListener(OtherCenterInfoListener listener){
		this.listener = listener;
	}
	public interface OtherCenterInfoListener{
		public void onBadgeClick(String uri);
		public void onFollowedClick();
		public void onFansClick();
		public void onFollowClick();
		public void onCancelFollowClick();
		public void onDescClick(String message);
		public void onSendMessage();
		public void onBonbonTownClick(String url);
		public void onMasterRecommendClick(String url);
		public void onMasterReviewClick(String url);
	}
}
