/*
 * Builds the recommendation section of a sell-item page. setData picks one header mode: either a
 * row of recommending users' avatars, capped at how many fit the screen width, or a horizontal
 * list of related looks. It then rebuilds a vertical list of SellItemRecommendItemView rows.
 * Clicks from avatars, looks and rows are all forwarded to one OnSellItemRecommendClickListener.
 * The host reports scroll offsets through setRelativeScrollY and brackets each scroll with
 * onScrollStart and onScrollEnd; while a scroll is in progress, the row nearest the anchor
 * position is activated and every other row is deactivated.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ItemRecommend;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.MultiLook;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SellItemRecommendView extends LinearLayout{
	
	private Context context;
	
	private LinearLayout recommendLayout;
	private TextView titleTextView;
	private LinearLayout userHeadLayout;
	private TextView userHeadTextView;
	private View headSeparator;
	private LinearLayout relateLayout;
	
	private LinearLayout lookLayout;
	private ViewGroup lookSeeAllLayout;
	private TextView lookDetailTextView;
	private LinearLayout lookListLayout;
	private HorizontalListView lookListView;
	
	private View separator;
	
	// Look adapter 
	private RelateLookAdapter lookAdapter;
	
	// Listener
	private OnSellItemRecommendClickListener listener;
	
	// Item View size
	private int screenWidth = 0;
	/**
	 * Computed once in initViews from the screen width and margins, and never recomputed.
	 */
	private int availableWidth = 0;
	private int itemSize = 0;
	private int itemSpacing = 0;
	/**
	 * Number of avatar slots of itemSize plus itemSpacing that fit in availableWidth.
	 */
	private int maxVisibleCount = 0;
	
	// Scrolling
	private int relativeScrollY = Integer.MAX_VALUE;
	/**
	 * The scroll offset captured by onScrollStart, against which later offsets are measured.
	 */
	private int anchorScrollY = 0;
	private boolean scrolling = false;
	
	// Touch
	private float touchDownX = 0.0f;
	
	public SellItemRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SellItemRecommendView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.listitemview_sellitem_recommend, this);
		
		separator = findViewById(R.id.bbt_sellitem_recommend_separator);
		
		recommendLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_recommend_recom_layout);
		titleTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_title_textview);
		userHeadLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_recommend_user_head_layout);
		userHeadTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_user_head_textview);
		headSeparator = findViewById(R.id.bbt_sellitem_recommend_head_separator);
		relateLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_recommend_relate_layout);
		
		LinearLayout.LayoutParams firstLayoutParams = (LinearLayout.LayoutParams)recommendLayout.getLayoutParams();
		LinearLayout.LayoutParams lastLayoutParams = (LinearLayout.LayoutParams)userHeadTextView.getLayoutParams();
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The width left after subtracting the count text's width and margins and the recommend
		// layout's side margins. For example, a 1080 px screen with a 200 px text width, 20 px
		// text margins on each side and 30 px layout margins on each side leaves 1080 - 20 - 20 -
		// 200 - 30 - 30 = 780.
		availableWidth = screenWidth
					   - lastLayoutParams.leftMargin
					   - lastLayoutParams.rightMargin
					   - lastLayoutParams.width
					   - firstLayoutParams.leftMargin
					   - firstLayoutParams.rightMargin;
		itemSize = (int)context.getResources().getDimension(R.dimen.ds48);
		itemSpacing = (int)context.getResources().getDimension(R.dimen.ds20);
		// Integer division rounds down. With 780 px available, itemSize 96 and spacing 40, the
		// result is 780 / 136 = 5 slots. A result of 0 turns off user mode in setData.
		maxVisibleCount = availableWidth / (itemSpacing + itemSize);
			
		lookLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_recommend_look_layout);
		lookSeeAllLayout = (ViewGroup)findViewById(R.id.bbt_sellitem_recommend_look_see_all_layout);
		lookSeeAllLayout.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				if (listener != null) {
					listener.onLookClick(true, null);
				}
			}
		});
		
		lookDetailTextView = (TextView)findViewById(R.id.bbt_sellitem_recommend_look_detail_textview);
		lookListLayout = (LinearLayout)findViewById(R.id.bbt_sellitem_recommend_look_list_layout);
		lookListView = (HorizontalListView)findViewById(R.id.bbt_sellitem_recommend_look_listview);
		// Reports horizontal dragging of the look list. The down position is recorded, every move
		// more than 60 px away from it reports true, which can happen many times in one drag, and
		// the up event reports false. Returning false leaves the list free to handle the gesture
		// itself.
		lookListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
				}
				if (action == MotionEvent.ACTION_MOVE) {
					if (Math.abs(event.getX() - touchDownX) > 60) {
						if (listener != null) {
							listener.onLookScrolling(true);
						}
					}
				}
				if (action == MotionEvent.ACTION_UP) {
					if (listener != null) {
						listener.onLookScrolling(false);
					}
				}
				return false;
			}
		});
		
		lookAdapter = new RelateLookAdapter(this.context);
		lookListView.setAdapter(lookAdapter);
		// When the adapter holds a user, a tap only clears that user. Otherwise a MultiLook item
		// opens that look, and any other item type is treated as "see all".
		lookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (lookAdapter.getUser() == null) {
					Object obj = parent.getItemAtPosition(position);
					if (obj instanceof MultiLook) {
						MultiLook look = (MultiLook)obj;
						if (listener != null) {
							listener.onLookClick(false, look);
						}
					} else {
						if (listener != null) {
							listener.onLookClick(true, null);
						}
					}
				} else {
					lookAdapter.setUser(null);
				}
			}
		});
	}
	
	public void setData(final SellItem sellItem) {
		// Old avatars and rows are removed before anything else, so a null item or a repeated call
		// never leaves stale children behind.
		userHeadLayout.removeAllViews();
		relateLayout.removeAllViews();
		
		if (sellItem == null) {
			setVisibility(GONE);
			return;
		}
		
		// User mode takes priority over looks and needs both a non-empty user list and at least
		// one slot that fits.
		if (sellItem.recommendUser != null && this.maxVisibleCount > 0 &&
			sellItem.recommendUser.size() > 0) { //推荐给人 不显示关联的look
			setVisibility(VISIBLE);
			
			titleTextView.setText(context.getResources().getString(R.string.text_sellitem_user_recommend) + "(" + sellItem.recommendUserNum + ")");
			recommendLayout.setVisibility(VISIBLE);
			lookLayout.setVisibility(GONE);
			userHeadLayout.setVisibility(VISIBLE);
			List<User> userList = null;
			// For example, with 8 users and 5 slots, only the first 5 avatars are shown. subList
			// is a view of the item's own list.
			if (this.maxVisibleCount < sellItem.recommendUser.size()) {
				userList = sellItem.recommendUser.subList(0, this.maxVisibleCount);
			} else {
				userList = sellItem.recommendUser;
			}
			// Half the item size makes each avatar a circle. The division is done on ints, so an
			// odd size of 97 gives a radius of 48.
			float headRadius = this.itemSize / 2;
			for (int i=0; i<userList.size(); i++) {
				final User user = userList.get(i);
				if (user != null) {
					RoundedImageView headView = new RoundedImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemSize, this.itemSize);
					if (i > 0) {
						params.leftMargin = this.itemSpacing;
					}
					headView.setLayoutParams(params);
					headView.setCornerRadius(headRadius);
					headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					userHeadLayout.addView(headView);
					ImageHelper.displayImage(user.faceUrl, headView);
					
					headView.setOnClickListener(new DebouncedClickListener() {

						@Override
						public void onDebouncedClick(View v) {
							if (listener != null) {
								listener.onUserClick(user);
							}
						}
					});
				}
			}
			
			userHeadTextView.setVisibility(VISIBLE);
			// The count comes from recommendUserNum, not from the number of avatars drawn.
			userHeadTextView.setText(String.format("%d", sellItem.recommendUserNum) + context.getResources().getString(R.string.text_sellitem_recommend_user_counts));
		} else if (sellItem.relatedMultiLookList != null && sellItem.relatedMultiLookList.size() > 0) { //关联的look
			recommendLayout.setVisibility(GONE);
			lookLayout.setVisibility(VISIBLE);
			
			setVisibility(VISIBLE);
			
			lookDetailTextView.setText(context.getResources().getString(R.string.text_sellitem_relate_look) + "（" + sellItem.relatedMultiLookNum + "）");
			lookAdapter.setLooks(sellItem.relatedMultiLookList);
			lookAdapter.notifyDataSetChanged();
		} else {
			// With neither users nor looks, the whole view is hidden, but the related rows below
			// are still built.
			setVisibility(GONE);
		}
		
		if (sellItem.relatedItemRecommendList != null && sellItem.relatedItemRecommendList.size() > 0) {
			headSeparator.setVisibility(VISIBLE);
			relateLayout.setVisibility(VISIBLE);
			
			for (int i=0; i<sellItem.relatedItemRecommendList.size(); i++) {
				ItemRecommendDetail recommend = sellItem.relatedItemRecommendList.get(i);
				if (recommend != null) {
					SellItemRecommendItemView itemView = new SellItemRecommendItemView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					itemView.setLayoutParams(params);
					itemView.setOnClickRecommendItemListener(new SellItemRecommendItemView.OnRecommendItemClickListener() {
						
						@Override
						public void onVideoClick(Video video) {
							if (listener != null) {
								listener.onVideoClick(video);
							}
						}
						
						@Override
						public void onUserClick(User user) {
							if (listener != null) {
								listener.onUserClick(user);
							}
						}
						
						@Override
						public void onRecommendClick(ItemRecommend recommend) {
							if (listener != null) {
								listener.onRecommendClick(recommend);
							}
						}

						@Override
						public void onRecommendPicClick(ItemRecommend recommend) {
							if (listener != null) {
								listener.onRecommendPicClick(recommend);
							}
						}
					});
					relateLayout.addView(itemView);
					itemView.setData(recommend);
					
					// Only the last row hides its separator. With 3 rows, rows 0 and 1 show theirs
					// and row 2 does not.
					if (i < sellItem.relatedItemRecommendList.size() - 1) {
						itemView.setHideSeparator(false);
					} else {
						itemView.setHideSeparator(true);
					}
				}
			}
		} else {
			headSeparator.setVisibility(GONE);
			relateLayout.setVisibility(GONE);
		}
	}
	
	/**
	 * Stores the offset and, only while a scroll is in progress, picks the row whose top is
	 * closest to anchor minus current offset. Row tops are the running sum of measured heights.
	 * For example, with heights 400, 500 and 300, an anchor of 1000 and an offset of 550, the
	 * target is 450 and the tops 0, 400 and 900 give gaps of 450, 50 and 450, so row 1 is
	 * activated. On a tie the earlier row wins because the comparison is strict.
	 */
	public void setRelativeScrollY(int scrollY) {
		relativeScrollY = scrollY;
		
		if (scrolling) {
			int relativeTop = anchorScrollY - relativeScrollY;
			int currentIndex = 0;
			int minGapY = Integer.MAX_VALUE;
			int currentY = 0;
			for (int i=0; i<relateLayout.getChildCount(); i++) {
				View child = relateLayout.getChildAt(i);
				if (child instanceof SellItemRecommendItemView) {
					SellItemRecommendItemView itemView = (SellItemRecommendItemView)child;
					int gapY = Math.abs(currentY - relativeTop);
					if (gapY < minGapY) {
						minGapY = gapY;
						currentIndex = i;
					}
					currentY += itemView.getMeasuredHeight();
				}
			}
			
			// With no rows, currentIndex stays 0 and this check fails, so no row is notified.
			if (currentIndex < relateLayout.getChildCount()) {
				for (int i=0; i<relateLayout.getChildCount(); i++) {
					View child = relateLayout.getChildAt(i);
					if (child instanceof SellItemRecommendItemView) {
						SellItemRecommendItemView itemView = (SellItemRecommendItemView)child;
						if (currentIndex == i) {
							itemView.onItemShown(itemView, i);
						} else {
							itemView.onItemHidden(itemView, i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The anchor is whatever offset was last passed to setRelativeScrollY.
	 */
	public void onScrollStart(View view, int position) {
		scrolling = true;
		anchorScrollY = relativeScrollY;
	}
	
	public void onScrollEnd(View view, int position) {
		scrolling = false;
		anchorScrollY = 0;
	}
	
	/**
	 * GONE removes the separator's space entirely, unlike the rows' INVISIBLE separators.
	 */
	public void setShowSeparator(boolean show) {
		if (show) {
			separator .setVisibility(VISIBLE);
		} else {
			separator.setVisibility(GONE);
		}
	}
	
	public void setOnClickSellItemRecommendListener(OnSellItemRecommendClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * onLookClick receives true and null for "see all", and false with the tapped look otherwise.
	 */
	public interface OnSellItemRecommendClickListener {
		public void onUserClick(User user);
		public void onLookClick(boolean seeAllLook, MultiLook look);
		public void onRecommendClick(ItemRecommend recommend);
		public void onRecommendPicClick(ItemRecommend recommend);
		public void onVideoClick(Video video);
		public void onLookScrolling(boolean scrolling);
	}

}
