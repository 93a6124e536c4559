/*
 * Shows one user's header: avatar, nickname, two verification icons, a second right-side button
 * and up to three badge icons, and reports when the images finish loading. bindUser fills the
 * views and starts the avatar and badge image loads. The image callbacks set the shared
 * avatarLoaded and badgesLoaded flags, and notifyIfReady reports success once both are true.
 * Success goes to the listener passed to bindUser, while each failed image is reported to the
 * listener stored by setListener. setShowFollowBtn must be called before bindUser, because the
 * flag is only read there.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBTNewUserHeaderView extends RelativeLayout {

	private LinearLayout mainLayout ;
	private TextView nameView;
	private ImageView avatarView;
	private ImageView tangzhuView;
	private ImageView buyerView;
	
	private ImageButton rightButton;
	
	private ImageButton rightButton1;


	private View badgeLayout ;
	private ImageView badgeView1 ;
	private ImageView badgeView2 ;
	private ImageView badgeView3 ;
	/**
	 * The three badge slots in display order. bindUser puts the i-th badge in slot i, so at most
	 * three badges ever show.
	 */
	private List<ImageView> badgeViews = new ArrayList<ImageView>();

	private User user;

	/**
	 * Gets a false from every image-failure callback. Success is sent to the listener passed to
	 * bindUser instead, so both may need setting.
	 */
	private LoadStateListener listener;

	/**
	 * Reset to false by each bindUser call and set by the image callbacks. Success is reported
	 * only when both are true.
	 */
	private boolean avatarLoaded = false;
	private boolean badgesLoaded = false;
	/**
	 * Read only inside bindUser, so a change takes effect on the next bind.
	 */
	private boolean showFollowButton = true;

	public BBTNewUserHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BBTNewUserHeaderView(Context context) {
		super(context);
		initViews(context);
	}

	public BBTNewUserHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
    private void initViews(Context context) {
    	LayoutInflater.from(context).inflate(R.layout.view_new_user_header, this);
    	mainLayout = (LinearLayout) findViewById(R.id.bbt_new_user_header_main_layout);
    	avatarView = (ImageView) findViewById(R.id.bbt_new_user_header_imageview);
    	nameView = (TextView) findViewById(R.id.bbt_new_user_header_name);
    	tangzhuView = (ImageView) findViewById(R.id.bbt_new_user_header_tangzhu);
    	buyerView = (ImageView) findViewById(R.id.bbt_new_user_header_buyer_view);
    	badgeLayout = findViewById(R.id.bbt_new_user_header_bage_layout);
    	badgeView1 = (ImageView) findViewById(R.id.bbt_new_user_header_badge1);
    	badgeView2 = (ImageView) findViewById(R.id.bbt_new_user_header_badge2);
    	badgeView3 = (ImageView) findViewById(R.id.bbt_new_user_header_badge3);
    	badgeViews.add(badgeView1);
    	badgeViews.add(badgeView2);
    	badgeViews.add(badgeView3);
    	
    	rightButton = (ImageButton) findViewById(R.id.bbt_new_user_header_right_button);
    	rightButton1 = (ImageButton) findViewById(R.id.bbt_new_user_header_right_button1);

    }

	public void setShowBadge(boolean show) {
		if (show) {
			badgeLayout.setVisibility(View.VISIBLE);
		} else {
			// GONE takes the badge row out of layout, so the header shrinks instead of leaving
			// blank space.
			badgeLayout.setVisibility(View.GONE);
		}
	}


	public void setShowFollowBtn(boolean show){
		this.showFollowButton = show;
	}

    /**
     * A null user is ignored and the previous binding stays. Image loads finish asynchronously, so
     * the completion call can come after this method returns, from either the avatar callback or
     * the last badge callback.
     */
    public void bindUser(User user, final LoadStateListener listener) {
        if(user != null) {
            this.user = user;
            avatarLoaded = false;
            badgesLoaded = false;
            
            // A null or empty faceUrl clears the avatar and counts it as loaded at once. Nothing
            // is reported here; the badge step below checks both flags.
            if (this.user.faceUrl != null && this.user.faceUrl.length() > 0) {
                ImageHelper.displayImageWithOptionsAndListener(this.user.faceUrl, avatarView, 
                		BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener(){
							@Override
							public void onLoadingStarted(String uri, View view) {
							}

							@Override
							public void onLoadingFailed(String uri, View view,
									FailReason failReason) {
								// Uses the field listener, not the bindUser parameter, and fires
								// once for each image that fails.
								if (BBTNewUserHeaderView.this.listener != null) {
									BBTNewUserHeaderView.this.listener.onComplete(false);
								}
							}

							@Override
							public void onLoadingComplete(String uri, View view,
									Bitmap loadedImage) {
								avatarLoaded = true;
								// If the badges finished first, this call is the one that sends
								// success.
								notifyIfReady(avatarLoaded, badgesLoaded,listener);
							}

							@Override
							public void onLoadingCancelled(String uri,
									View view) {
							}
            	       });
            } else {
                avatarView.setImageBitmap(null);
                avatarLoaded = true;
            }
            
            if (this.user.nick != null && this.user.nick.length() > 0) {
                nameView.setText(this.user.nick);
            } else {
                nameView.setText(null);
            }
            

			// verify is read with no null check, so it must be non-null. INVISIBLE keeps the
			// tangzhu icon's space, while the buyer icon below uses GONE and frees it.
			if (this.user.verify.contains("B")) {
				tangzhuView.setVisibility(View.VISIBLE);
			} else {
				tangzhuView.setVisibility(View.INVISIBLE);
			}
            if (this.user.verify.contains("M")) {
            	buyerView.setVisibility(View.VISIBLE);
            } else {
            	buyerView.setVisibility(View.GONE);
            }
			if(showFollowButton) {
				// A relation of 1 or 4 hides the second right button; any other value shows it,
				// but only while showFollowButton is true.
				if (this.user.relation == 1 || this.user.relation == 4) {
					rightButton1.setVisibility(View.GONE);
				} else {
					rightButton1.setVisibility(View.VISIBLE);
				}
			} else {
				rightButton1.setVisibility(View.GONE);
			}
			
			
			//隐藏所有的badge，再去加载有的
			for (ImageView badge : badgeViews) {
				badge.setVisibility(View.GONE);
			}
			// With no badges, badgesLoaded is true right away. Success fires here only if the
			// avatar already counts as loaded, e.g. when faceUrl was empty.
			if(this.user.badgeList == null || this.user.badgeList.size() <= 0){
				badgesLoaded = true;
				notifyIfReady(avatarLoaded, badgesLoaded,listener);
			} else {
				
				// Fewer than three badges: each badge gets the slot with its own index, so the
				// index stays inside the three slots.
				if (this.user.badgeList.size() < 3) {
					// Completion state per badge index, shared by all the callbacks of this bind.
					final Map<Integer, Boolean> loadDic = new HashMap<Integer,Boolean>();
					for (int i=0; i< this.user.badgeList.size(); i++) {
						loadDic.put(i, false);
					}
					for (int i=0; i<this.user.badgeList.size(); i++) {
						final int index = i;
						Badge badge = this.user.badgeList.get(i);
						ImageView view = badgeViews.get(i);
						view.setVisibility(View.VISIBLE);
						ImageHelper.displayImageWithOptionsAndListener(badge.iconUrl, 
								view, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener(){

									@Override
									public void onLoadingStarted(String uri,
											View view) {		
									}

									@Override
									public void onLoadingFailed(String uri,
											View view, FailReason failReason) {
										if (BBTNewUserHeaderView.this.listener != null) {
											BBTNewUserHeaderView.this.listener.onComplete(false);
										}
										
									}

									@Override
									public void onLoadingComplete(String uri,
											View view, Bitmap loadedImage) {

										// Example with two badges: badge 0 completes, giving
										// {0:true, 1:false}, so the scan stops at j=1 and
										// badgesLoaded stays false. When badge 1 completes, every
										// entry is true and badgesLoaded becomes true.
										loadDic.put(index, true);
										for (int j=0; j<loadDic.size();j++) {
											if (loadDic.get(j) == false) {
												badgesLoaded = false;
												break;
											} else {
												badgesLoaded = true;
											}
										}
										
										notifyIfReady(avatarLoaded, badgesLoaded,listener);
									}

									@Override
									public void onLoadingCancelled(String uri,
											View view) {
										
									}
							
						});	
					}
				}
				else {
					// Three or more badges: only the first three are shown and tracked. The map
					// has exactly three keys, so all three must load.
					final Map<Integer, Boolean> loadDic = new HashMap<Integer,Boolean>();

					for (int i=0; i< 3; i++) {
						loadDic.put(i, false);
					}

					// The extra bounds keep i valid for both the badge list and the slot list.
					for (int i=0; i<3 && i < this.user.badgeList.size() && i < badgeViews.size(); i++) {
						final int index = i;
						Badge badge = this.user.badgeList.get(i);
						ImageView view = badgeViews.get(i);
						view.setVisibility(View.VISIBLE);
						ImageHelper.displayImageWithOptionsAndListener(badge.iconUrl, 
								view, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener(){

									@Override
									public void onLoadingStarted(String uri,
											View view) {		
									}

									@Override
									public void onLoadingFailed(String uri,
											View view, FailReason failReason) {
										if (BBTNewUserHeaderView.this.listener != null) {
											BBTNewUserHeaderView.this.listener.onComplete(false);
										}
										
									}

									@Override
									public void onLoadingComplete(String uri,
											View view, Bitmap loadedImage) {

										loadDic.put(index, true);
										for (int j=0; j<loadDic.size();j++) {
											if (loadDic.get(j) == false) {
												badgesLoaded = false;
												break;
											} else {
												badgesLoaded = true;
											}
										}
										
										notifyIfReady(avatarLoaded, badgesLoaded,listener);
									}

									@Override
									public void onLoadingCancelled(String uri,
											View view) {
									}	
						});	
					}
				}
			}

        }
    }

	/**
	 * The callers pass the current fields, so success is sent only when the avatar and badges have
	 * both finished and a listener was given.
	 */
	private void notifyIfReady(boolean avatarLoaded, boolean badgesLoaded,LoadStateListener listener){
		if(avatarLoaded && badgesLoaded && listener != null) {
			listener.onComplete(true);
		}
	}
    
    /**
     * Returns the last non-null user given to bindUser, or null before any bind.
     */
    public User getData() {
    	return this.user;
    }

	public void setRightButtonImage(int id) {
		rightButton.setImageResource(id);
		// Color 0 is fully transparent, so only the image shows.
		rightButton.setBackgroundColor(0);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves visibility alone, because bindUser sets it from showFollowButton and relation.
	 */
	public void setRightButton2Image(int id) {
		rightButton1.setImageResource(id);
		rightButton1.setBackgroundColor(0);
	}

	public void setRightButtonVisible(int visible) {
		rightButton.setVisibility(visible);
	}

	public void setRightButton1Visible(int visible) {
		rightButton1.setVisibility(visible);
	}


	public void setRightButtonListener(OnClickListener onClick) {
		rightButton.setOnClickListener(onClick);
	}

	public void setRightButton1Listener(OnClickListener onClick) {
		rightButton1.setOnClickListener(onClick);
	}

	public void setUserMainLayoutListener (OnClickListener onClick) {
		mainLayout.setOnClickListener(onClick);
	}

	public void setBuyerListener(OnClickListener onClick){
		buyerView.setOnClickListener(onClick);
	}

	public void setListener(LoadStateListener listener) {
		this.listener = listener;
	}


	/**
	 * onComplete gets true once the avatar and all tracked badges have loaded, and false for each
	 * image that fails.
	 */
	public static abstract class  LoadStateListener{
		/**
		 * @param isSuccess  true 表示加载成功 false表示加载失败
		 */
		public abstract void onComplete(boolean isSuccess);
	}
}
