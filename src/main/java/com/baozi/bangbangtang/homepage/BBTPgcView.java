/*
 * Fills a feed card for one subject: a sender header, a title, an optional banner image and a
 * horizontal list of items. init inflates the layout, wires touch tracking on the list and
 * computes the banner width once. setData then rebinds these views from a FeedItem's subject and
 * can be called again on a reused view. User actions go to the PgcListener set through
 * setListener, which is read when a click happens.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.Subject;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class BBTPgcView extends LinearLayout{
    private Context context;
    private BBTNewUserHeaderView userHeader;
    private TextView titleView;
    private HorizontalListView itemListView;
	/**
	 * X position of the latest ACTION_DOWN on the item list, compared against each later move.
	 */
	private float touchStartX;
    private LinearLayout bannerLayout;
    /**
     * Banner width, computed once in init as the screen width in pixels less BBTUtil.dpToPx(20).
     * For example, if that call returns 60 on a 1080-pixel screen, banners are 1020 wide.
     */
    private int itemWidth;
    private PgcListener listener;

    public BBTPgcView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public BBTPgcView(Context context) {
		super(context);
		init(context);
	}

	public BBTPgcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_pgc_item, this);
		userHeader = (BBTNewUserHeaderView) findViewById(R.id.bbt_pgc_user_view);
		titleView = (TextView) findViewById(R.id.bbt_pgc_title);
		bannerLayout = (LinearLayout) findViewById(R.id.bbt_pgc_banner_layout);
		itemListView = (HorizontalListView) findViewById(R.id.bbt_pgc_listview);
		// Returns false so the list still scrolls. A horizontal drag beyond 4 * 15 = 60 px reports
		// onTouchScroll(true) on each move, and lifting the finger or a cancelled gesture reports
		// false.
		itemListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					touchStartX = event.getX();
				}
				if (action == MotionEvent.ACTION_MOVE ){
					if (Math.abs(event.getX() - touchStartX) > 4 * 15) {
						if (listener != null) {
							listener.onTouchScroll(true);
						}
						
					}
				}
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					if (listener != null) {
						listener.onTouchScroll(false);
					}
				}
				return false;
			}
		});
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        itemWidth = dm.widthPixels - BBTUtil.dpToPx(20);
    }

    public void setData(final FeedItem feedItem) {
        // With no subject, the method returns without touching any view, so the card keeps the
        // previous subject's content.
        if (feedItem == null || feedItem.subject == null) {
            return;
        }
        final Subject subject = feedItem.subject;
        if (subject.sender != null) {
            userHeader.setVisibility(View.VISIBLE);
            userHeader.bindUser(subject.sender, new BBTNewUserHeaderView.LoadStateListener() {

                @Override
                public void onComplete(boolean isSuccess) {
                    
                }
            });
        } else {
            userHeader.setVisibility(View.GONE);
        }
		userHeader.setUserMainLayoutListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPgcUserClick(feedItem.subject.sender);
				}
			}
		});
		// Both right-side header buttons are hidden on this card.
		userHeader.setRightButtonVisible(View.GONE);
		userHeader.setRightButton1Visible(View.GONE);
        if (subject.name != null) {
            titleView.setText(subject.name);
        } else {
            titleView.setText("");
        }
            // Removes banner images added by a previous bind. They are collected first and removed
            // afterwards, because removing while indexing would shift later children and skip some
            // of them. Only RoundedImageView children are removed; other children of the layout
            // stay.
            ArrayList<View> itemList = new ArrayList<View>();
            for (int i = 0; i < bannerLayout.getChildCount(); i ++) {
                View item = bannerLayout.getChildAt(i);
                if (item instanceof RoundedImageView) {
                    itemList.add(item);
                }
            }
            for (View item : itemList) {
                bannerLayout.removeView(item);
            }
        // A banner is added only when the subject has a picture URL, so at most one banner is
        // present after each bind.
        if (subject.picUrl != null) {
            RoundedImageView bannerView = new RoundedImageView(AppContext.getInstance());
            bannerView.setCornerRadius(BBTUtil.dpToPx(8));
            ImageHelper.displayImage(subject.picUrl, bannerView);

            LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = itemWidth;
            // The height follows the subject's width-to-height ratio. For example, width 1020 with
            // w2hRatio 2.0 gives 510; any fraction is dropped by the int cast.
            layoutParams.height = (int) (itemWidth / subject.w2hRatio);
            layoutParams.topMargin = BBTUtil.dpToPx(5);
            layoutParams.bottomMargin = BBTUtil.dpToPx(10);
            bannerView.setLayoutParams(layoutParams);

            bannerLayout.addView(bannerView);
			bannerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Tapping the banner reports the subject's uri, read when the tap happens.
						listener.onBannerUriClick(subject.uri);
					}
				}
			});
        }
        if (subject.itemList != null && subject.itemList.size() > 0) {
            PgcItemAdapter adapter = new PgcItemAdapter(context, subject.itemList);
            itemListView.setAdapter(adapter);
            itemListView.setVisibility(View.VISIBLE);
        } else {
            // An adapter with a null list still replaces the old one, so no items from the
            // previous subject remain, and the list is hidden.
            PgcItemAdapter adapter = new PgcItemAdapter(context, null);
            itemListView.setAdapter(adapter);
            itemListView.setVisibility(View.GONE);
        }
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item is fetched from the adapter by its position. A null item, or a missing
				// listener, makes the click do nothing.
				Item item = (Item) adapterView.getItemAtPosition(position);
				if (listener != null && item != null) {
					listener.onItemIdClick(item.itemId);
				}
			}
		});
    }

	/**
	 * Callbacks for actions on the subject card. Because it is an abstract class, an
	 * implementation must override each method.
	 */
	public abstract static class PgcListener {

		public abstract void onPgcPicClick(Pic pic);

		public abstract void onPgcUserClick(User sender);

		public abstract void onBannerClick(String bannerUri);

		public abstract void onTouchScroll(boolean b);

		public abstract void onPgcPicLongClick(Pic pic);

		public abstract void onTextLongPress(String content);
		
		public abstract void onBannerUriClick(String uri);

		public abstract void onItemIdClick(String itemId);
	}

	/**
	 * Replaces the receiver for all later clicks and touches, including those from listeners bound
	 * earlier.
	 */
	public void setListener(PgcListener listener) {
		this.listener = listener;
	}

}
