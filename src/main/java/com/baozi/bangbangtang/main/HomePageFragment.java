/*
 * Drives the home screen: a pull-to-refresh XListView whose headers are a banner view and a tab
 * bar, and whose body shows one of three item lists chosen by tab index 0, 1 or 2, each list with
 * its own adapter. A refresh posts to the home-page endpoint, copies the banner fields and all
 * three lists into fields, re-adds the headers and pushes everything into the views. Load-more
 * pages only the active tab's list, using the last row's sortId. Likes, follows and comments
 * change local rows at once, then post to the server and copy back its counts. The static
 * selectedPosition ties the row a user acted on to later comment responses and EventBus events.
 */
package com.baozi.bangbangtang.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.feed.FeedBannerView;
import com.baozi.bangbangtang.homepage.BBTFollowBrandActivity;
import com.baozi.bangbangtang.homepage.BBTFullScreenVideoActivity;
import com.baozi.bangbangtang.homepage.FeedAdapter;
import com.baozi.bangbangtang.homepage.FeedItemAdapter;
import com.baozi.bangbangtang.homepage.HomeFeedAdapter;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTZoomImageActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.Countdown;
import com.baozi.bangbangtang.model.GetAddCommentData;
import com.baozi.bangbangtang.model.GetHomePageFeedData;
import com.baozi.bangbangtang.model.GetPrevItemBoxList;
import com.baozi.bangbangtang.model.GetPrevItemFeedList;
import com.baozi.bangbangtang.model.GetPrevItemRecommendList;
import com.baozi.bangbangtang.model.HomePageData;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.SharePic;
import com.baozi.bangbangtang.model.Tp1c;
import com.baozi.bangbangtang.model.Tp2;
import com.baozi.bangbangtang.model.Tp312c;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.FeedLike;
import com.baozi.bangbangtang.model.basic.GroupItemDetail;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.BBTCustomTabBar;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ShareHelper;
import com.baozi.bangbangtang.web.VcRouter;
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.waynell.videolist.visibility.scroll.ListViewItemPositionGetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout changes are watched to spot the soft keyboard closing. Scroll callbacks drive the pinned
 * tab bar and the video trackers. The XListView callbacks start a full reload on pull and a page
 * load at the list's end.
 */
public class HomePageFragment extends BaseFragment implements View.OnLayoutChangeListener, AbsListView.OnScrollListener, XListView.XListViewListener {
	public static final String BACK_DATA_KEY = "back_data";
	/**
	 * Index of the row the user last opened, commented on or routed from. postComment's response
	 * and the refreshItemBox event both index the active list with it, so every handler sets it
	 * before it opens the comment row or another screen. As a static field, its value is shared by
	 * all instances of the fragment.
	 */
	public static int selectedPosition;
	/**
	 * Set together with selectedPosition whenever an item box row is opened, before routing to the
	 * box screen.
	 */
	public static ItemBoxDetail currentItemBox;
	public static User currentUser;
	
	/**
	 * These tags tell likeItem, unlikeItem and followUser which list and which field to update.
	 * likeItem maps them to the server likeType by substring. For example, "pgcitemBox" contains
	 * "itemBox", and "pgcitemRecommend" contains "itemRecommend". "subjectItemRecommendGroup" has
	 * a capital I, so it matches neither substring and needs the explicit equals test.
	 */
	public static final String SUBJECT_ITEM_RECOMMEND_GROUP = "subjectItemRecommendGroup";
	public static final String ITEM_RECOMMEND_GROUP = "itemRecommendGroup";
	public static final String PGC_ITEM_RECOMMEND = "pgcitemRecommend";
	public static final String PGC_ITEM_BOX = "pgcitemBox";
	public static final String ITEM_RECOMMEND = "itemRecommend";
	public static final String ITEM_BOX = "itemBox";
	public static final String PGC = "pgc";
	private boolean disableUserItemRecommend = true;
	/**
	 * Handed to navigationListener.openSuggestion by the second right action-bar button. It stays
	 * null until the first home page load succeeds.
	 */
	private String userItemRecommendSuggestion;
	private String userItemDescUrl;
	/**
	 * Both values are 0 until onCreateView measures the display. onLayoutChange compares layout
	 * growth against keyboardHideThreshold; a 1920-pixel screen gives a threshold of 640.
	 */
	private int screenHeight = 0;
	private int keyboardHideThreshold = 0;
	/**
	 * Holds the last parsed home-page response; the banner and list fields below are copied out of
	 * it on each successful refresh.
	 */
	private HomePageData homePageData;
	private GetHomePageFeedData homePageFeedData;
	private View rootView;
	private BBTActionBar actionBar;
	private XListView listView;
	private FeedBannerView fbv;
	private LinearLayout editLayout;
	private RelativeLayout editNothingLayout;
	private EditText editInput;
	private Button sendButton;
	/**
	 * Comment target chosen by whichever row handler opened the edit row. The send button reads
	 * these three fields, and a null replyId posts a top-level comment instead of a reply.
	 */
	private String commentTopicType;
	private String commentTopicId;
	private String replyId;
	/**
	 * Mirrors whether editInput holds at least one character. The text watcher updates it, and the
	 * send button does nothing while it is false.
	 */
	private boolean canSendComment = false;
	
	/**
	 * One adapter per tab, each created lazily by its ensure method. recommendAdapter wraps
	 * itemRecommendItems for tab 1, feedAdapter wraps feedItems for tab 0, and boxAdapter wraps
	 * itemBoxItems for tab 2.
	 */
	private FeedAdapter recommendAdapter;
	private HomeFeedAdapter feedAdapter;
	private FeedItemAdapter boxAdapter;
	/**
	 * tabBar is pinned above the list in the layout. floatingTabBar scrolls with the list as a
	 * header. A click on either bar selects the same index on the other, and
	 * tabBar.getCurrentIndex() is what every loader and callback reads as the active tab.
	 */
	private BBTCustomTabBar tabBar;
	private BBTCustomTabBar floatingTabBar;
	private RelativeLayout topLayout;
	private RelativeLayout listLayout;
	
	/**
	 * Banner data copied from the home-page response; refreshViews hands these fields to the
	 * banner view.
	 */
	private String backColor;
	private Countdown countdown;
	private SharePic sharePic;
	private List<Pic> skyVerBannerList;
	private List<Pic> bannerList;
	private List<Tp1c> brandBanners;
	private Pic brandBannerTitle;
	private int currentTime;

	private List<Pic> midVerBannerList;
	private List<Pic> verBannerListTop;
	private List<Pic> verBannerList;
	private Tp312c discountBanner;
	private List<Tp2> doubleBanners;
	private List<Brand> followBrands;
	private int followBrandNewItemNum;
	private int followBrandDiscountNum;
	private int brandNewsNum;
	
	/**
	 * Each refresh or home-feed load replaces these lists by reference. Load-more and event
	 * handlers then edit them in place or swap in copies, so an adapter only sees a new list after
	 * setFeedItems is called on it.
	 */
	private List<FeedItem> feedItems = new ArrayList<FeedItem>();
	private List<FeedItem> itemRecommendItems = new ArrayList<FeedItem>();
	private List<FeedItem> itemBoxItems = new ArrayList<FeedItem>();
	/**
	 * Server flags saying a list has no more pages. updatePullLoadState turns load-more off for
	 * the active tab when its flag is set.
	 */
	private boolean isFeedEnd;
	private boolean isItemRecommendEnd;
	private boolean isItemBoxEnd;
	
	/**
	 * syncTab sets currentTab and savedTab. onTabChanged compares against lastTab, so a click on
	 * the tab that is already shown does nothing.
	 */
	private int currentTab = 0;
	private int savedTab = 0;
	private int lastTab = 0;
	private HomeNavigationListener navigationListener;
	/**
	 * Last state seen by onScrollStateChanged; onScroll forwards it to the active tab's video
	 * tracker.
	 */
	private int scrollState;
	
	/**
	 * Created with the feed and recommend adapters and bound to the list's position getter; null
	 * until those adapters exist, so every use checks for null.
	 */
	private SingleListViewItemActiveCalculator recommendVideoTracker;
	private SingleListViewItemActiveCalculator feedVideoTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The guard avoids a second registration when the view is rebuilt for the same instance.
		// Registration lasts until onDestroy, and EventBus rejects registering a subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		rootView = inflater.inflate(R.layout.fragment_bbthome_page, container,
				false);
		actionBar = (BBTActionBar) rootView.findViewById(R.id.bbt_actionbar_home_page);
		actionBar.setBackbuttonVisible(View.INVISIBLE);
		actionBar.setRightButton2Visible(View.VISIBLE);
		actionBar.setLeftBtnVisible(View.INVISIBLE);
		actionBar.setRightButton2Image(R.drawable.home_ico_rec);
		// Opening a suggestion needs a non-empty access token. Without one, the login screen opens
		// instead.
		actionBar.setRightButton2Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SettingsStore.getInstance().getAccessToken() != null && SettingsStore.getInstance().getAccessToken().length() > 0) {
					if (navigationListener != null) {
						navigationListener.openSuggestion(userItemRecommendSuggestion);
					}
				} else {
					BBTLoginActivity.start(getActivity());
				}
			}
		});
		actionBar.setRightButtonVisible(View.VISIBLE);
		actionBar.setTopImage(R.drawable.ic_feedlist_logo);
		actionBar.setRightButtonImage(R.drawable.ic_actionbar_cart_black);
		actionBar.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getActivity can be null while the fragment is detached, so the cart screen opens
				// only when an activity is present.
				Activity activity = getActivity();
				if (activity != null) {
					activity.startActivity(new Intent(activity, BBTCartActivity.class));
					activity.overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				}
			}
		});
		
		tabBar = (BBTCustomTabBar) rootView.findViewById(R.id.bbt_home_page_tabbar);
		// A click on the pinned bar first mirrors the index to floatingTabBar, so both bars agree
		// before onTabChanged swaps the adapter.
		tabBar.setOnClickTabListener(new BBTCustomTabBar.TabClickListener() {
			
			@Override
			public void onTabClick(int index) {
				floatingTabBar.setSelectTab(index);
				onTabChanged(index);
			}
		});
		tabBar.addTab("精选");
		tabBar.addTab("单品");
		tabBar.addTab("专辑");
		tabBar.setSelectTab(0);
		// The pinned bar starts hidden. onScroll shows it once the scrolling header bar has left
		// the top, and bringToFront keeps it drawn over the list in the shared layout.
		tabBar.setVisibility(View.INVISIBLE);
		tabBar.bringToFront();
		
		editLayout = (LinearLayout)rootView.findViewById(R.id.bbt_homepage_edit_layout);
		editNothingLayout = (RelativeLayout)rootView.findViewById(R.id.bbt_homepage_edit_nothing_layout);
		// A tap on the area outside the edit row closes the comment row and hides the keyboard,
		// leaving any typed text in editInput.
		editNothingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editLayout.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
			}
		});
		editInput = (EditText)rootView.findViewById(R.id.bbt_homepage_edit_input);
		
		sendButton = (Button)rootView.findViewById(R.id.bbt_homepage_edit_button_send);
		// Repeated taps are debounced. Sending needs canSendComment, and the content is checked
		// again because the click can arrive before the watcher runs. A whitespace-only text
		// counts as content in both checks.
		sendButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				if (canSendComment) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
					String content = editInput.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						postComment(commentTopicType, commentTopicId, replyId, content);
					} else {
						Toast.makeText(AppContext.getInstance(), "评论不能为空！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Only onTextChanged does work: a length above 0 enables the send button with the active
		// colours, and a length of 0 disables it with the inactive ones.
		editInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					canSendComment = true;
					sendButton.setEnabled(true);
					sendButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
					sendButton.setBackground(getResources().getDrawable(R.drawable.bbt_comment_button_send_bg));
				} else {
					canSendComment = false;
					sendButton.setEnabled(false);
					sendButton.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
					sendButton.setBackground(getResources().getDrawable(R.drawable.bbt_comment_button_unsend_bg));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		// Display height in pixels; this runs once per view creation, so the threshold follows the
		// display at that moment.
		screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        //阀值设置为屏幕高度的1/3
        keyboardHideThreshold = screenHeight / 3;
		
		listLayout = (RelativeLayout)rootView.findViewById(R.id.bbt_home_page_layout_listview);
		listView = (XListView) rootView.findViewById(R.id.bbt_home_page_listview);
		// Pull-to-refresh calls onRefresh, and reaching the end calls onLoadMore, including
		// automatically because auto-load is on. The fragment also receives every scroll event,
		// because the trackers and the pinned bar depend on them.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		
		// The banner view is built with the application context. Most of its callbacks route a URI
		// through VcRouter with the current activity, so a null uri or pic is guarded where the
		// callback receives an object.
		fbv = new FeedBannerView(AppContext.getInstance(),new FeedBannerView.BannerListener() {

			@Override
			public void onPageClick(Pic pic) {
				if (pic != null) {
					VcRouter.routeUrl(pic.uri, getActivity());
				}
			}

			@Override
			public void onTitleClick(String liveItemListTitleUrl) {
				VcRouter.routeUrl(liveItemListTitleUrl, getActivity());
			}

			

			@Override
			public void onItemClick(Item item) {
				openSellItem(item);
			}

			@Override
			public void onGroupItemClick(GroupItemDetail groupItemDetail) {
				if (groupItemDetail != null) {
					VcRouter.routeUrl(groupItemDetail.groupItemUrl, getActivity());
				}
			}

			@Override
			public void onSharePicClick(SharePic sharePic) {
				// Sharing needs a picture URL. The banner's onSuccess value is passed along with
				// the ShareData to ShareHelper.
				if (sharePic != null && sharePic.sharePicUrl != null) {
					ShareData data = new ShareData();
					data.image_url = sharePic.sharePicUrl;
					ShareHelper.getInstance().shareToWeixinCircleWithCallback(getActivity(), data, sharePic.onSuccess);
				}
			}

			@Override
			public void onBannerPicClick(Pic pic) {
				if (pic != null) {
					VcRouter.routeUrl(pic.uri, getActivity());
				}
			}

			@Override
			public void onDiscountItemClick(String uriString) {
				VcRouter.routeUrl(uriString, getActivity());
			}

			@Override
			public void onDiscountAllClick(String uriString) {
				VcRouter.routeUrl(uriString, getActivity());
			}

			// While the banner reports a touch it is handling itself, the list is told not to
			// intercept, so horizontal swipes inside the banner stay with it.
			@Override
			public void onScrollTouch(boolean isUnableIntercept) {
				listView.requestDisallowInterceptTouchEvent(isUnableIntercept);
			}

			@Override
			public void onDoubleBannerClick(String  uriString) {
				VcRouter.routeUrl(uriString, getActivity());
				
			}

			@Override
			public void onDoubleBannerLinkClick(String uriString) {
				VcRouter.routeUrl(uriString, getActivity());
			}

			@Override
			public void onBrandClick() {
				Intent intent = new Intent(getActivity(), BBTFollowBrandActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
			}
			
		});
		
		// The floating bar is created in code and sized with AbsListView.LayoutParams, because
		// loadHomePage adds it to the list as a header view and ListView headers take those
		// params.
		floatingTabBar = new BBTCustomTabBar(getActivity());
		floatingTabBar.setOnClickTabListener(new BBTCustomTabBar.TabClickListener() {
			
			@Override
			public void onTabClick(int index) {
				tabBar.setSelectTab(index);
				onTabChanged(index);
			}
		});
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		floatingTabBar.setLayoutParams(params);
		floatingTabBar.addTab("精选");
		floatingTabBar.addTab("单品");
		floatingTabBar.addTab("专辑");
		floatingTabBar.setSelectTab(0);//默认选中featured
		
		// Applies savedTab to both bars and the current-tab fields when the view is rebuilt. The
		// adapter is not changed here.
		syncTab(savedTab);
		
		// The list gets the feed adapter before the first load. autoRefresh then leads to
		// onRefresh, which loads the page.
		ensureFeedAdapter();
		listView.setAdapter(feedAdapter);
		listView.autoRefresh();
		return rootView;
	}

	/**
	 * Posts topicType, topicId, an optional replyId and the content. On success it closes the edit
	 * row, hides the keyboard, clears the input, then adds the returned comment to the adapter of
	 * the tab active when the response arrives, at selectedPosition. A failed request leaves the
	 * row and text as they were.
	 */
	private void postComment(final String topicType, String topicId, String replyId, String comment) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("topicType", topicType);
			postParams.put("topicId", topicId);
			if (replyId != null) {
				postParams.put("replyId", replyId);
			}
			postParams.put("content", comment);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getAddCommentUrl(),
				postParams,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						// The server signals success with errno equal to the string "0" and a
						// non-null data payload; any other reply changes nothing.
						if (response.errno.equals("0") && response.data != null) {
							editLayout.setVisibility(View.GONE);
							InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
							editInput.clearFocus();
							editInput.setText("");
							GetAddCommentData data = GsonHelper.fromJson(response.data, GetAddCommentData.class);
							if (data != null && data.comment != null) {
								int currentIndex = tabBar.getCurrentIndex();
								if (currentIndex == 0) {
									// The feed adapter also takes topicType, because feed rows can
									// be either item boxes or recommends.
									feedAdapter.addComment(data.comment, selectedPosition, topicType);
									feedAdapter.notifyDataSetChanged();
								} else if (currentIndex == 1) {
									recommendAdapter.addComment(data.comment, selectedPosition);
									recommendAdapter.notifyDataSetChanged();
								} else if (currentIndex == 2) {
									boxAdapter.addComment(data.comment, selectedPosition);
									boxAdapter.notifyDataSetChanged();
								}
								
								// The toast joins the score message, a comma, a fixed label and
								// addScore; for example, addScore 5 appends "+5" after the label.
								if (!TextUtils.isEmpty(data.addScoreMsg) && data.addScoreMsg.length() > 0) {
									Toast.makeText(getActivity(), data.addScoreMsg + "," + "积分+" + String.valueOf(data.addScore), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	/**
	 * Registers the layout listener that detects the keyboard closing. It then re-notifies the tab
	 * 0 or tab 1 adapter so row data changed while another screen was open is redrawn; tab 2 is
	 * not re-notified here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		rootView.addOnLayoutChangeListener(this);
		
		if (tabBar.getCurrentIndex() == 0) {
			feedAdapter.notifyDataSetChanged();
		} else if (tabBar.getCurrentIndex() == 1) {
			recommendAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Besides reloading, posts a getMsgNum event on the default EventBus for subscribers
	 * elsewhere; this fragment's own onEvent ignores that type.
	 */
	@Override
	public void onRefresh() {
		loadHomePage();
		BBTEvent event = new BBTEvent();
		event.setEventType(BBTEvent.EventType.getMsgNum);
		EventBus.getDefault().post(event);
	}
	
	@Override
	public void onLoadMore() {
		loadMore();
		BBTEvent event = new BBTEvent();
		event.setEventType(BBTEvent.EventType.getMsgNum);
		EventBus.getDefault().post(event);
	}

	/**
	 * Sends the stored brand-news id as brandNewsBoundaryId only when it is non-empty, otherwise
	 * an empty JSON body. Every path stops the refresh spinner: success, non-zero errno, an
	 * exception while applying the data, and a network error.
	 */
	private void loadHomePage() {
		JSONObject postParams = new JSONObject();
		String brandNewsId = SettingsStore.getInstance().getBrandNewsId();
		if (!TextUtils.isEmpty(brandNewsId)) {
			try {
				postParams.put("brandNewsBoundaryId", brandNewsId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getHomePage252Url(),
				postParams,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							try {
								// Any exception while parsing or applying the response, including
								// one thrown from refreshViews, is caught below, logged and ends
								// the refresh.
								homePageData = GsonHelper.fromJson(response.data, HomePageData.class);
								if (homePageData != null) {
									skyVerBannerList = homePageData.skyVerBannerList;
									bannerList = homePageData.bannerList;
									countdown = homePageData.countDown;
									sharePic = homePageData.sharePic;
									brandBanners = homePageData.brandBannerList;
									brandBannerTitle = homePageData.brandBannerTitle;
									currentTime = homePageData.currentTime;
									backColor = homePageData.backColor;
									doubleBanners = homePageData.doubleBannerList;
									midVerBannerList = homePageData.midVerBannerList;
									verBannerListTop = homePageData.verBannerListTop;
									verBannerList = homePageData.verBannerList;
									discountBanner = homePageData.discountBanner;
									feedItems = homePageData.feedList;
									itemRecommendItems = homePageData.itemRecommendList;
									itemBoxItems = homePageData.itemBoxList;
									isFeedEnd = homePageData.isFeedEnd;
									isItemBoxEnd = homePageData.isItemBoxEnd;
									isItemRecommendEnd = homePageData.isItemRecommendEnd;
									disableUserItemRecommend = homePageData.disableUserItemRecommend;
									userItemRecommendSuggestion = homePageData.userItemRecommendSuggestion;
									userItemDescUrl = homePageData.userItemDescUrl;
									followBrands = homePageData.followBrandList;
									followBrandNewItemNum = homePageData.followBrandNewItemNum;
									followBrandDiscountNum = homePageData.followBrandDiscountNum;
									brandNewsNum = homePageData.brandNewsNum;
									// Each header is removed before it is added again, so repeated
									// refreshes keep exactly one banner header and one tab header.
									// Adding fbv first places the banner above the floating tab
									// bar.
									listView.removeHeaderView(fbv);
									listView.addHeaderView(fbv);
									listView.removeHeaderView(floatingTabBar);
									listView.addHeaderView(floatingTabBar);
									
									// Runs before refreshViews, using the end flag of whichever
									// tab is active.
									updatePullLoadState();

									// Each live and group strip gets its list, interval, title and
									// per-page count straight from the response.
									fbv.setLiveList2Data(homePageData.liveItemList2, homePageData.liveItemInterval2, 
											homePageData.liveItemTitle2, homePageData.liveItemPerNum2);
									fbv.setLiveList1Data(homePageData.liveItemList, homePageData.liveItemInterval, 
											homePageData.liveItemTitle,  homePageData.liveItemPerNum);
									fbv.setGroupList1Data(homePageData.liveGroupItemList, homePageData.liveGroupItemInterval, homePageData.liveGroupItemTitle, homePageData.liveGroupItemPerNum);
									fbv.setGroupList2Data(homePageData.liveGroupItemList2, homePageData.liveGroupItemInterval2, homePageData.liveGroupItemTitle2, homePageData.liveGroupItemPerNum2);
									
									// refreshViews hands the new lists to all three adapters;
									// without it the adapters would keep showing the lists from
									// the previous load.
									refreshViews();
									
									listView.stopRefresh();
								}
							} catch (Exception e) {
								Log.e("volley", "exception = " + e.toString());
								listView.stopRefresh();
							}
						}
						listView.stopRefresh();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopRefresh();
					}
				});
	}
	
	/**
	 * Pages the active tab only. If that tab's list has rows, the next page starts after its last
	 * row. If the list is null or empty, for example tab 1 before any recommend arrived,
	 * loadHomeFeed refetches all three lists instead.
	 */
	private void loadMore() {
		int currentIndex = tabBar.getCurrentIndex();
		if (currentIndex == 0) {
			if (feedItems != null && feedItems.size() > 0) {
				loadMoreFeedItems();
			} else {
				loadHomeFeed();
			}
		} else if (currentIndex == 1) {
			if (itemRecommendItems != null && itemRecommendItems.size() > 0) {
				loadMoreRecommends();
			} else {
				loadHomeFeed();
			}
		} else if (currentIndex == 2) {
			if (itemBoxItems != null && itemBoxItems.size() > 0) {
				loadMoreItemBoxes();
			} else {
				loadHomeFeed();
			}
		}
	}
	
	/**
	 * Posts with a null body. On success it replaces all three lists and end flags, but only the
	 * active tab's adapter receives its new list here. The others get theirs when onTabChanged or
	 * refreshViews calls their ensure method. The load-more footer is always stopped.
	 */
	private void loadHomeFeed() {
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getHomepageFeedUrl(),
				(JSONObject)null,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							homePageFeedData = GsonHelper.fromJson(response.data, GetHomePageFeedData.class);
							if (homePageFeedData != null) {
								feedItems = homePageFeedData.feedList;
								itemRecommendItems = homePageFeedData.itemRecommendList;
								itemBoxItems = homePageFeedData.itemBoxList;
								isFeedEnd = homePageFeedData.isFeedEnd;
								isItemBoxEnd = homePageFeedData.isItemBoxEnd;
								isItemRecommendEnd = homePageFeedData.isItemRecommendEnd;
								
								int currentIndex = tabBar.getCurrentIndex();
								if (currentIndex == 0) {
									feedAdapter.setFeedItems(feedItems);
									feedAdapter.notifyDataSetChanged();
								} else if (currentIndex == 1) {
									recommendAdapter.setFeedItems(itemRecommendItems);
									recommendAdapter.notifyDataSetChanged();
								} else if (currentIndex == 2) {
									boxAdapter.setFeedItems(itemBoxItems);
									boxAdapter.notifyDataSetChanged();
								}
								updatePullLoadState();
							}
						}
						
						listView.stopLoadMore();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopLoadMore();
					}
				});
	}
	
	/**
	 * The sortId of the last feed row is sent as boundaryId, with a page size of 10. When that row
	 * has no sortId, the request goes without a boundary.
	 */
	private void loadMoreFeedItems() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (feedItems != null) {
			FeedItem item = BBTUtil.getListItem(feedItems, feedItems.size() - 1);
			if (item != null && item.sortId != null) {
				params.put("boundaryId", item.sortId);
			}
		}
		params.put("num", 10);
		JSONObject jsonObject = new JSONObject(params);
		
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getPrevItemFeedListUrl(),
				jsonObject,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							GetPrevItemFeedList data = GsonHelper.fromJson(response.data, GetPrevItemFeedList.class);
							if (data != null) {
								// New rows are appended to feedItems in place, and the adapter is
								// only notified; no new list is handed to it here.
								feedItems.addAll(data.feedList);
								isFeedEnd = data.isFeedEnd;
								feedAdapter.notifyDataSetChanged();
							}
							
							// Runs whenever errno is "0", even if the payload did not parse, so
							// the footer state still follows the current flags.
							updatePullLoadState();
						}
						
						listView.stopLoadMore();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopLoadMore();
					}
				});
	}
	
	/**
	 * Same paging scheme as the feed: the boundary is the last recommend row's sortId, 10 rows per
	 * page, and the results are appended to itemRecommendItems.
	 */
	private void loadMoreRecommends() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (feedItems != null) {
			FeedItem item = BBTUtil.getListItem(itemRecommendItems, itemRecommendItems.size() - 1);
			if (item != null && item.sortId != null) {
				params.put("boundaryId", item.sortId);
			}
		}
		params.put("num", 10);
		JSONObject jsonObject = new JSONObject(params);
		
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getPrevItemRecommendListUrl(),
				jsonObject,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							GetPrevItemRecommendList data = GsonHelper.fromJson(response.data, GetPrevItemRecommendList.class);
							if (data != null) {
								// A list that is still null is created before appending, so the
								// first page of recommends can land here.
								if (itemRecommendItems == null) {
									itemRecommendItems = new ArrayList<FeedItem>();
								}
								itemRecommendItems.addAll(data.itemRecommendList);
								isItemRecommendEnd = data.isItemRecommendEnd;
								recommendAdapter.notifyDataSetChanged();
							}
							
							updatePullLoadState();
						}
						
						listView.stopLoadMore();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopLoadMore();
					}
				});
	}

	/**
	 * Same paging scheme for item boxes: the last box row's sortId is the boundary, 10 per page,
	 * appended in place and then notified.
	 */
	private void loadMoreItemBoxes() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (feedItems != null) {
			FeedItem item = BBTUtil.getListItem(itemBoxItems, itemBoxItems.size() - 1);
			if (item != null && item.sortId != null) {
				params.put("boundaryId", item.sortId);
			}
		}
		params.put("num", 10);
		JSONObject jsonObject = new JSONObject(params);
		
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getPrevItemBoxListUrl(),
				jsonObject,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							GetPrevItemBoxList data = GsonHelper.fromJson(response.data, GetPrevItemBoxList.class);
							if (data != null) {
								itemBoxItems.addAll(data.itemBoxList);
								isItemBoxEnd = data.isItemBoxEnd;
								boxAdapter.notifyDataSetChanged();
							}
							
							updatePullLoadState();
						}
						
						listView.stopLoadMore();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopLoadMore();
					}
				});
	}

	/**
	 * Makes sure all three adapters exist and hold the latest lists. It puts the active tab's
	 * adapter on the list, notifies all three, then pushes every banner section into the banner
	 * view. setAdapter is called again on each refresh, so the list's scroll position is reset
	 * there.
	 */
	private void refreshViews() {
		ensureFeedAdapter();
		ensureRecommendAdapter();
		ensureBoxAdapter();
		
		int currentIndex = tabBar.getCurrentIndex();
		if (currentIndex == 0) {
			listView.setAdapter(feedAdapter);
		} else if (currentIndex == 1) {
			listView.setAdapter(recommendAdapter);
		} else if (currentIndex == 2) {
			listView.setAdapter(boxAdapter);
		}
		
		feedAdapter.notifyDataSetChanged();
		recommendAdapter.notifyDataSetChanged();
		boxAdapter.notifyDataSetChanged();

		fbv.setPageControlViewData(bannerList);
		fbv.setNewCountDownLayout(countdown);
		fbv.setSharePicData(sharePic);
		// backColor is stored without a leading '#'. For example, "#FF8800" becomes "FF8800",
		// passes the hex check and is parsed as "#FF8800", which also shows the lower banner. A
		// non-empty value that fails the check leaves the background and lower-banner visibility
		// as the last refresh set them.
		if (!TextUtils.isEmpty(backColor)) {
			if (backColor.contains("#")) {
				backColor = backColor.replace("#", "");
			}
			boolean result = BBTUtil.isHexString(backColor);
			if (result) {
				int backColorInt = Color.parseColor("#" + backColor);
				fbv.setMainLayoutBackground(backColorInt);
				fbv.setDownBannerLayoutVisibility(View.VISIBLE);
			}
		}  else {
			// With no colour given, the banner gets a fully transparent background (alpha 0) and
			// its lower banner section is hidden.
			int backColorInt = Color.parseColor("#00000000");
			fbv.setMainLayoutBackground(backColorInt);
			fbv.setDownBannerLayoutVisibility(View.GONE);
		}
		
		fbv.setSkyVerBannerLayoutData(skyVerBannerList);
		fbv.setDiscountListData(brandBanners,brandBannerTitle,currentTime);
		fbv.setBannerLayoutData(verBannerListTop);
		fbv.setDownBannerLayoutData(verBannerList);
		fbv.setDiscountBannerData(discountBanner);
		fbv.setDoubleBannerData(doubleBanners);
		// The discount countdown and its end listener are set up only when the response carried a
		// discount banner, using its start, end and server "now" times.
		if(discountBanner!=null) {
			fbv.setDiscountCountdown(discountBanner.startTime,discountBanner.endTime,discountBanner.nowTime);
			fbv.setDiscountCountdownEndListener(discountBanner.startTime,discountBanner.endTime);
		}
		fbv.setFollowBrandData(followBrands, followBrandNewItemNum, followBrandDiscountNum, brandNewsNum);
		fbv.setMidVerBannerData(midVerBannerList);
		
		feedAdapter.setFeedItems(feedItems);
		feedAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the active tab's end flag matters. For example, on tab 1 with isItemRecommendEnd true,
	 * load-more is disabled even if isFeedEnd is false. Callers run this after every load and
	 * after each tab switch, so the footer always matches the list being shown.
	 */
	private void updatePullLoadState() {
		if (isFeedEnd) {
			if (tabBar.getCurrentIndex() == 0) {
				listView.setPullLoadEnable(false);
			}
		} else {
			if (tabBar.getCurrentIndex() == 0) {
				listView.setPullLoadEnable(true);
			}
		}
		
		if (isItemRecommendEnd) {
			if (tabBar.getCurrentIndex() == 1) {
				listView.setPullLoadEnable(false);
			}
		} else {
			if (tabBar.getCurrentIndex() == 1) {
				listView.setPullLoadEnable(true);
			}
		}
		
		if (isItemBoxEnd) {
			if (tabBar.getCurrentIndex() == 2) {
				listView.setPullLoadEnable(false);
			}
		} else {
			if (tabBar.getCurrentIndex() == 2) {
				listView.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * Either bar may be null here, so each is checked. Only the selection and the two tab fields
	 * change; the adapter, lastTab and pull-load state are left alone.
	 */
	private void syncTab(int index) {
		if (tabBar != null) {
			tabBar.setSelectTab(index);
		}
		if (floatingTabBar != null) {
			floatingTabBar.setSelectTab(index);
		}
		
		currentTab = index;
		savedTab = index;
	}
	
	/**
	 * The parameter hides the currentTab field, which this method never updates. The ensure call
	 * gives the adapter its newest list, and setAdapter resets the scroll. setSelection(2) then
	 * brings the list to the position where onScroll shows the pinned bar, and lastTab records the
	 * switch.
	 */
	private void onTabChanged(int currentTab) {
		if (lastTab == currentTab) {
			return;
		}
		
		listView.getFirstVisiblePosition();
		
		computeScrollY(listView);
		if (currentTab == 0) {
			ensureFeedAdapter();
			listView.setAdapter(feedAdapter);
			feedAdapter.notifyDataSetChanged();
		} else if (currentTab == 1) {
			ensureRecommendAdapter();
			listView.setAdapter(recommendAdapter);
			recommendAdapter.notifyDataSetChanged();
		} else if (2 == currentTab) {
			ensureBoxAdapter();
			listView.setAdapter(boxAdapter);
			boxAdapter.notifyDataSetChanged();
		}

		listView.setSelection(2);
		updatePullLoadState();
		lastTab = currentTab;
	}
	
	/**
	 * Estimates how far the list has scrolled, in pixels, assuming every row past the headers has
	 * the first visible child's height. For positions 0 and 1 it is just minus the child's top.
	 * For example, position 5 with top -30 and height 400 gives 30 + 3 * 400 = 1230. It returns 0
	 * when the list has no children.
	 */
	public int computeScrollY(AbsListView listView) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		int scrollY = -top;
		if (firstVisiblePosition == 0) {
			scrollY = -top;
		} else if (firstVisiblePosition == 1) {
			scrollY = -top;
		} else {
			scrollY = -top + (firstVisiblePosition -  2) * c.getHeight();
		}
		
		return scrollY;
	}

	/**
	 * Runs on the posting thread, the EventBus default for Subscribe. refreshItemBox swaps the box
	 * at selectedPosition in the feed or box tab. The delete events remove matching rows, and
	 * login or logout triggers a full refresh.
	 */
	@Subscribe
	public void onEvent(BBTEvent event){
		if (event.getEventType() == BBTEvent.EventType.refreshItemBox) {
			int currentIndex = tabBar.getCurrentIndex();
			if (currentIndex == 0 && feedItems != null && feedItems.size() > 0) {
				// selectedPosition must still point at the row that was opened, because the event
				// carries only the new box detail and no index.
				feedItems.get(selectedPosition).itemBox = event.getItemBoxDetail();
				feedAdapter.notifyDataSetChanged();
			} else if (currentIndex == 2 && itemBoxItems != null && itemBoxItems.size() > 0) {
				itemBoxItems.get(selectedPosition).itemBox = event.getItemBoxDetail();
				boxAdapter.notifyDataSetChanged();
			}
		} else if (event.getEventType() == BBTEvent.EventType.deleteItemBox) {
			int currentIndex = tabBar.getCurrentIndex();
			if (currentIndex == 0 && feedItems != null && feedItems.size() > 0) {
				if (feedItems != null && feedItems.size() > 0) {
					// The rows are removed from a copy while the original is iterated, which
					// avoids modifying the list under its own iterator. Every row whose boxId
					// equals the event's title is dropped, then the copy replaces the list and
					// goes to the adapter.
					List<FeedItem> listBox = new ArrayList<FeedItem>();
					listBox.addAll(feedItems);
					for(FeedItem item : feedItems) {
						if (item.itemBox != null) {
							if (item.itemBox.boxId.equals(event.getTitle())) {
								listBox.remove(item);
							}
						}
					}
					feedItems = listBox;
					feedAdapter.setFeedItems(feedItems);
					feedAdapter.notifyDataSetChanged();
				}
			} else if (currentIndex == 2 && itemBoxItems != null && itemBoxItems.size() > 0) {
				if (itemBoxItems != null && itemBoxItems.size() > 0) {
					List<FeedItem> listBox = new ArrayList<FeedItem>();
					listBox.addAll(itemBoxItems);
					for(FeedItem item : itemBoxItems) {
						if (item.itemBox != null) {
							if (item.itemBox.boxId.equals(event.getTitle())) {
								listBox.remove(item);
							}
						}
					}
					itemBoxItems = listBox;
					boxAdapter.setFeedItems(itemBoxItems);
					boxAdapter.notifyDataSetChanged();
				}
			}
		} else if (event.getEventType() == BBTEvent.EventType.deleteRecommend) {
			int currentIndex = tabBar.getCurrentIndex();
			if (currentIndex == 0 && feedItems != null && feedItems.size() > 0) {
				if (feedItems != null && feedItems.size() > 0) {
					List<FeedItem> listBox = new ArrayList<FeedItem>();
					listBox.addAll(feedItems);
					for(FeedItem item : feedItems) {
						if (item.itemRecommend != null) {
							// Recommend deletions match recommendId against the event's subtitle,
							// not its title, in both the feed and the recommend tab.
							if (item.itemRecommend.recommendId.equals(event.getSubtitle())) {
								listBox.remove(item);
							}
						}
					}
					feedItems = listBox;
					feedAdapter.setFeedItems(feedItems);
					feedAdapter.notifyDataSetChanged();
				}
			} else if (currentIndex == 1 && itemRecommendItems != null && itemRecommendItems.size() > 0) {
				if (itemRecommendItems != null && itemRecommendItems.size() > 0) {
					List<FeedItem> listBox = new ArrayList<FeedItem>();
					listBox.addAll(itemRecommendItems);
					for(FeedItem item : itemRecommendItems) {
						if (item.itemRecommend != null) {
							if (item.itemRecommend.recommendId.equals(event.getSubtitle())) {
								listBox.remove(item);
							}
						}
					}
					itemRecommendItems = listBox;
					recommendAdapter.setFeedItems(itemRecommendItems);
					recommendAdapter.notifyDataSetChanged();
				}
			}
		} else if (event.getEventType() == BBTEvent.EventType.login || event.getEventType() == BBTEvent.EventType.logout) {
			// A login or logout reloads the whole page through the pull-refresh path, so banners
			// and like states follow the new account.
			listView.autoRefresh();
		}
	}

	/**
	 * The state is saved for onScroll. On becoming idle, both trackers whose adapters have rows
	 * are told, whichever tab is shown.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
            if (feedAdapter != null && feedAdapter.getCount() > 0 && feedVideoTracker != null) {
                feedVideoTracker.onScrollStateIdle();
            }
            if (recommendAdapter != null && recommendAdapter.getCount() > 0 && recommendVideoTracker != null) {
                recommendVideoTracker.onScrollStateIdle();
            }
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only tabs 0 and 1 have video trackers; tab 2 rows are not tracked.
		int currentIndex = tabBar.getCurrentIndex();
		if (currentIndex == 0) {
            if (feedVideoTracker != null) {
                feedVideoTracker.onScrolled(scrollState);
            }
        } else if (currentIndex == 1) {
            if (recommendVideoTracker != null) {
                recommendVideoTracker.onScrolled(scrollState);
            }
        }
		// The pinned bar appears once position 2, the one onTabChanged scrolls to, reaches the
		// top, and hides again while earlier positions are visible.
		if (firstVisibleItem < 2) {
			tabBar.setVisibility(View.GONE);
		} else {
			tabBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * On first call this creates the feed adapter with its row callbacks, then its video tracker
	 * bound to the list. On later calls it only hands the adapter the current feedItems, which
	 * matters after loads that replaced the list.
	 */
	private void ensureFeedAdapter() {
		if (feedAdapter == null) {
			feedAdapter = new HomeFeedAdapter(getActivity(), feedItems, new HomeFeedAdapter.FeedEventListener() {
				
				@Override
				public void onUserClick(User user) {
					if (user != null && user.userId != null) {
						Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
						intent.putExtra("userid", user.userId);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
					}
				}
				
				@Override
				public void onUserLongClick(User user) {
					// Unlike onUserClick, nothing here checks user or its id before starting the
					// profile screen.
					Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
					intent.putExtra("userid", user.userId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				}
				
				@Override
				public void onItemLongClick(Item item) {
					if (item != null && item.itemId != null) {
						VcRouter.routeUrl("openvc://?vc=sellitemvc&itemId=" + item.itemId, getActivity());
					}
				}
				
				@Override
				public void onItemClick(Item item) {
					if (item != null && item.itemId != null) {
						VcRouter.routeUrl("openvc://?vc=sellitemvc&itemId=" + item.itemId, getActivity());
					}
				}
				
				@Override
				public void onCopyClick(String itemId) {
					if (itemId != null) {
						VcRouter.routeUrl("openvc://?vc=sellitemvc&itemId=" + itemId, getActivity());
					}
				}
				
				@Override
				public void onPicLongClick(Pic pic) {
				}
				
				@Override
				public void onPicClick(Pic pic) {
				}
				

				// Builds share text from the sender's nick, the share URL, the box name and the
				// first item's picture. The bitmaps go through a static field on the share
				// activity rather than the bundle, and flag 9 marks the box form of the share
				// screen.
				@Override
				public void onItemBoxBitmapsLoaded(
						ItemBoxDetail itemBox, Map<Integer, Bitmap> bitmapMap) {
					ShareData data = new ShareData();
					if (itemBox.sender != null && itemBox.sender.nick != null) {
						data.share_text = itemBox.sender.nick;
					}
					if (itemBox.shareUrl != null) {
						data.wap_url = itemBox.shareUrl;
					}
					if (itemBox.boxName != null) {
						data.share_title = itemBox.boxName;
					}
					if (itemBox.itemList != null && itemBox.itemList.size() > 0) {
						if (itemBox.itemList.get(0) != null && itemBox.itemList.get(0).picUrl != null) {
							data.image_url = itemBox.itemList.get(0).picUrl;
						}
					}
					data.share_onsuccess = itemBox.shareOnSuccess;
					Intent intent = new Intent(getActivity(), BBTShareViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putSerializable("itembox", itemBox);

					BBTShareViewActivity.bitmapMap = bitmapMap;
					intent.putExtras(bundle);
					intent.putExtra("flag", 9);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
				}
				
				@Override
				public void onItemRecommendBitmapsLoaded(ItemRecommendDetail itemRecommend, List<Bitmap> bitmaps, String originalImagePath) {
					ShareData data = new ShareData();
					if (itemRecommend.sender != null && itemRecommend.sender.nick != null) {
						data.share_text = itemRecommend.sender.nick;
					}
					if (itemRecommend.shareUrl != null) {
						data.wap_url = itemRecommend.shareUrl;
					}
					// itemType 0 takes the title from userItem, any other value from item; if the
					// chosen object or its name is null, no title is set.
					if (itemRecommend.itemType == 0) {
						if (itemRecommend.userItem != null && itemRecommend.userItem.name != null) {
							data.share_title = itemRecommend.userItem.name;
						}
					} else {
						if (itemRecommend.item != null && itemRecommend.item.name != null) {
							data.share_title = itemRecommend.item.name;
						}
					}
					if (itemRecommend.picList != null && itemRecommend.picList.size() > 0) {
						data.image_url = itemRecommend.picList.get(0).picUrl;
					}
					data.share_onsuccess = itemRecommend.shareOnSuccess;
					Intent intent = new Intent(getActivity(), BBTShareViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putSerializable("itemrecommend", itemRecommend);
					bundle.putSerializable("picUrl", originalImagePath);

					// The recommend bitmaps likewise pass through a static field, with flag 8
					// marking the recommend form and the original image path sent as picUrl.
					BBTShareViewActivity.bitmapList = bitmaps;
					intent.putExtras(bundle);
					intent.putExtra("flag", 8);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
				}
				
				// Toggles the like on a box row in the feed: type 0 likes with an immediate +1,
				// any other type unlikes and decrements only while the count is above 0. The
				// server's count then replaces the local one through likeItem or unlikeItem under
				// the PGC box tag.
				@Override
				public void onTagClick(String uid, int position, int type){
					if (SettingsStore.getInstance().getAccessToken() != null){
						if (type == 0){
							feedItems.get(position).itemBox.likedNum += 1;
							feedAdapter.notifyDataSetChanged();
							likeItem(PGC_ITEM_BOX,uid,position);
						}
						else{
							if (feedItems.get(position).itemBox.likedNum > 0){
								feedItems.get(position).itemBox.likedNum -= 1;
								feedAdapter.notifyDataSetChanged();
							}
							unlikeItem(PGC_ITEM_BOX,uid,position);
						}
					}else{
						BBTLoginActivity.start(getActivity());
					}
				}
				
				@Override
				public void onTagLongClick(String uid, int position, int type) {
					toggleGroupLike(uid, position, type);
				}
				
				
				// Likes or unlikes a recommend row in the feed. The image's selected state flips
				// at once, and the final count comes from the server response under the PGC
				// recommend tag.
				@Override
				public void onImageClick(ImageView imageView, String uid, int position, int type) {
					if (SettingsStore.getInstance().getAccessToken() != null){
						if (type == 0){
							feedItems.get(position).itemRecommend.likedNum += 1;
							imageView.setSelected(true);
							likeItem(PGC_ITEM_RECOMMEND,uid,position);
						}
						else{
							if (feedItems.get(position).itemRecommend.likedNum >= 0){
								feedItems.get(position).itemRecommend.likedNum -= 1;
								imageView.setSelected(false);
							}
							unlikeItem(PGC_ITEM_RECOMMEND,uid,position);
						}
					}else{
						BBTLoginActivity.start(getActivity());
					}
				}
				
				// Opens the comment row for a new comment on this box: no reply id and no hint.
				// The keyboard calls run 100 ms later on a Handler created on the main thread,
				// after the edit row is visible and focused.
				@Override
				public void onItemBoxAction(ItemBoxDetail itembox, int position) {
					selectedPosition = position;
					commentTopicType = "itemBox";
					commentTopicId = itembox.boxId;
					replyId = null;
					editLayout.setVisibility(View.VISIBLE);
					editInput.setFocusableInTouchMode(true);
					editInput.setHint(null);
					editInput.requestFocus();
					Handler handler = new Handler();     
			        handler.postDelayed(new Runnable() {     
			             public void run() {     
			            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
			                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
			             }     
			        }, 100);
				}
				
				// While a toggle in the row is being pressed, the list stops intercepting touches
				// so the row keeps the gesture.
				@Override
				public void onToggleLongClick(boolean isUnableIntercept) {
					listView.requestDisallowInterceptTouchEvent(isUnableIntercept);
				}

				@Override
				public void onToggleClick(boolean isUnableIntercept) {
					listView.requestDisallowInterceptTouchEvent(isUnableIntercept);
				}

				// The type string from the adapter is passed through unchanged; followUser only
				// changes feed rows when it equals ITEM_RECOMMEND or ITEM_BOX.
				@Override
				public void onFeedLinkClick(String type, String simpleUserId,
						int position) {
					if (simpleUserId != null) {
						followUser(type, simpleUserId, position);
					}
				}

				// A tap on another user's comment opens a reply: replyId is that comment's id and
				// the hint names the user. A tap on the signed-in user's own comment, matched by
				// stored user id, offers deletion instead. The delete action sits on the negative
				// button and cancel on the positive one.
				@Override
				public void onItemBoxCommentClick(User user, Comment comment, ItemBoxDetail itembox, int position) {
					if (user != null) {
						String sUserId = SettingsStore.getInstance().getUserId();
						if (!user.userId.equals(sUserId)) {
							selectedPosition = position;
							commentTopicType = "itemBox";
							commentTopicId = itembox.boxId;
							replyId = comment.commentId;
							editLayout.setVisibility(View.VISIBLE);
							editInput.setFocusableInTouchMode(true);
							editInput.requestFocus();
							editInput.setHint("回复 " + user.nick);
							Handler handler = new Handler();     
					        handler.postDelayed(new Runnable() {     
					             public void run() {     
					            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
					                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
					             }     
					        }, 100); 
						} else {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.text_dialog_title))
							.setMessage(getString(R.string.text_delete_comment_message))
							.setNegativeButton(getString(R.string.text_dialog_warning_btn), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteComment("itemBox", comment, position);
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.bbt_cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					}
				}

				// Records the row and the static currentItemBox before routing, so a
				// refreshItemBox or deleteItemBox event posted later can find the right row.
				@Override
				public void onItemBoxClick(ItemBoxDetail itembox, int position) {
					String boxId = itembox.boxId;
					selectedPosition = position;
					currentItemBox = itembox;
					VcRouter.routeUrl("openvc://?vc=boxvc&boxId=" + boxId, getActivity());
				}

				@Override
				public void onItemBoxLongClick(ItemBoxDetail itembox,
						int position) {
					String boxId = itembox.boxId;
					selectedPosition = position;
					currentItemBox = itembox;
					VcRouter.routeUrl("openvc://?vc=boxvc&boxId=" + boxId, getActivity());
				}

				@Override
				public void onItemRecommendLongClick(
						ItemRecommendDetail itemRecommend, int position) {
					selectedPosition = position;
					commentTopicType = "itemRecommend";
					commentTopicId = itemRecommend.recommendId;
					replyId = null;
					editLayout.setVisibility(View.VISIBLE);
					editInput.setFocusableInTouchMode(true);
					editInput.requestFocus();
					editInput.setHint(null);
					Handler handler = new Handler();     
			        handler.postDelayed(new Runnable() {     
			             public void run() {     
			            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
			                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
			             }     
			        }, 100); 
				}

				// Stores the row index before routing to the recommend screen, since later comment
				// or refresh handling indexes by selectedPosition.
				@Override
				public void onItemRecommendPositionClick(ItemRecommendDetail itemRecommend, int position) {
					String recommendId = itemRecommend.recommendId;
					selectedPosition = position;
					VcRouter.routeUrl("openvc://?vc=itemrecommendvc&recommendId=" + recommendId, getActivity());
				}

				@Override
				public void onEmptyClick() {
					
				}

				@Override
				public void onItemRecommendCommentClick(User user,
						Comment comment, ItemRecommendDetail itemRecommend, int position) {
					if (user != null) {
						String sUserId = SettingsStore.getInstance().getUserId();
						if (!user.userId.equals(sUserId)) {
							selectedPosition = position;
							commentTopicType = "itemRecommend";
							commentTopicId = itemRecommend.recommendId;
							replyId = comment.commentId;
							editLayout.setVisibility(View.VISIBLE);
							editInput.setFocusableInTouchMode(true);
							editInput.requestFocus();
							editInput.setHint("回复 " + user.nick);
							Handler handler = new Handler();     
					        handler.postDelayed(new Runnable() {     
					             public void run() {     
					            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
					                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
					             }     
					        }, 100); 
						} else {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.text_dialog_title))
							.setMessage(getString(R.string.text_delete_comment_message))
							.setNegativeButton(getString(R.string.text_dialog_warning_btn), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteComment("itemRecommend", comment, position);
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.bbt_cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					}
				}

				@Override
				public void onTextClick(TextStruct textStruct) {
				}

				@Override
				public void onImagesClick(List<String> images, int currentPosition) {
					if (images != null) {
						Intent intent = new Intent(getActivity(), BBTZoomImageActivity.class);
						intent.putExtra("CURRENT_INDEX", currentPosition);
						intent.putExtra("MEDIA_LIST", (Serializable)images);
						startActivity(intent);
					}
				}

				// A long-pressed text is handed to the host as a URL to open; nothing happens
				// while no navigation listener is set.
				@Override
				public void onTextLongClick(String content) {
					if (navigationListener != null) {
						navigationListener.openUrl(content);
					}
				}

				@Override
				public void onLinkClick(String url) {
					VcRouter.routeUrl(url, getActivity());
				}
				
				// Lets the adapter reach the list, for example to work out which rows are visible.
				@Override
				public ListView getListView() {
					return listView;
				}

                @Override
                public void onVideoClick(Video video) {
                    if (video != null && !TextUtils.isEmpty(video.videoUrl)) {
                        Intent intent = new Intent(getActivity(), BBTFullScreenVideoActivity.class);
                        intent.putExtra("video_url", video.videoUrl);
                        startActivity(intent);
                    }
                }

				@Override
				public void onItemRecommendClick(ItemRecommendDetail detail) {
					openRecommend(detail);
				}
			});
			
			// Built once per adapter instance; the tracker keeps the adapter and list it was
			// given.
			feedVideoTracker = new SingleListViewItemActiveCalculator(feedAdapter,
					new ListViewItemPositionGetter(listView));
		} else {
			feedAdapter.setFeedItems(feedItems);
		}
	}
	
	/**
	 * Same lazy pattern as the feed adapter, for tab 1: the first call creates the adapter,
	 * callbacks and video tracker, and later calls only pass in the current itemRecommendItems.
	 */
	private void ensureRecommendAdapter() {
		if (recommendAdapter == null) {
			recommendAdapter = new FeedAdapter(getActivity(), itemRecommendItems, new FeedAdapter.ActionListener() {
				
				@Override
				public void onUserClick(User user) {
					if (user != null && user.userId != null) {
						Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
						intent.putExtra("userid", user.userId);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
					}
				}

				@Override
				public void onPicClick(Pic pic) {
				}

				@Override
				public void onPicLongClick(Pic pic) {
				}
				
				@Override
				public void onUserLongClick(User user) {
					Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
					intent.putExtra("userid", user.userId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				}
				
				@Override
				public void onItemClick(Item item) {
					if (item != null && item.itemId != null) {
						VcRouter.routeUrl("openvc://?vc=sellitemvc&itemId=" + item.itemId, getActivity());
					}
				}
				
				// Opens the comment row for a new top-level comment on this recommend, with the
				// same delayed keyboard calls as the other comment entry points.
				@Override
				public void onDetailLongClick(ItemRecommendDetail itemRecommend,
						int position) {
					selectedPosition = position;
					commentTopicType = "itemRecommend";
					commentTopicId = itemRecommend.recommendId;
					replyId = null;
					editLayout.setVisibility(View.VISIBLE);
					editInput.setFocusableInTouchMode(true);
					editInput.requestFocus();
					editInput.setHint(null);
					Handler handler = new Handler();     
			        handler.postDelayed(new Runnable() {     
			             public void run() {     
			            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
			                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
			             }     
			        }, 100); 
				}
				
				
				@Override
				public void onDetailClick(ItemRecommendDetail detail) {
					openRecommend(detail);
				}
				
				@Override
				public void onDetailImagesClick(ItemRecommendDetail itemRecommend, List<Bitmap> bitmaps, String originalImagePath) {
					ShareData data = new ShareData();
					if (itemRecommend.sender != null && itemRecommend.sender.nick != null) {
						data.share_text = itemRecommend.sender.nick;
					}
					if (itemRecommend.shareUrl != null) {
						data.wap_url = itemRecommend.shareUrl;
					}
					if (itemRecommend.itemType == 0) {
						if (itemRecommend.userItem != null && itemRecommend.userItem.name != null) {
							data.share_title = itemRecommend.userItem.name;
						}
					} else {
						if (itemRecommend.item != null && itemRecommend.item.name != null) {
							data.share_title = itemRecommend.item.name;
						}
					}
					if (itemRecommend.picList != null && itemRecommend.picList.size() > 0) {
						data.image_url = itemRecommend.picList.get(0).picUrl;
					}
					data.share_onsuccess = itemRecommend.shareOnSuccess;
					Intent intent = new Intent(getActivity(), BBTShareViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putSerializable("itemrecommend", itemRecommend);
					bundle.putSerializable("picUrl", originalImagePath);

					BBTShareViewActivity.bitmapList = bitmaps;
					intent.putExtras(bundle);
					intent.putExtra("flag", 8);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
				}
				
				// Same optimistic like flow as in the feed, but against itemRecommendItems and
				// under the ITEM_RECOMMEND tag, so the server count lands in the recommend list.
				@Override
				public void onImageClick(ImageView imageView, String uid, int position, int type) {
					if (SettingsStore.getInstance().getAccessToken() != null){
						if (type == 0){
							itemRecommendItems.get(position).itemRecommend.likedNum += 1;
							imageView.setSelected(true);
							likeItem(ITEM_RECOMMEND,uid,position);
						}
						else{
							if (itemRecommendItems.get(position).itemRecommend.likedNum >= 0){
								itemRecommendItems.get(position).itemRecommend.likedNum -= 1;
								imageView.setSelected(false);
							}
							unlikeItem(ITEM_RECOMMEND,uid,position);
						}
					}else{
						BBTLoginActivity.start(getActivity());
					}
				}
				
				// Follows the row's sender. The response sets relation 1 on the row at this
				// position in whichever tab is active then.
				@Override
				public void onTagClick(String uid, int position){
					if (uid != null) {
						followUser(ITEM_RECOMMEND, uid, position);
					}
				}
				
				
				@Override
				public void onDetailClickAt(ItemRecommendDetail detail, int position) {
					String recommendId = detail.recommendId;
					selectedPosition = position;
					VcRouter.routeUrl("openvc://?vc=itemrecommendvc&recommendId=" + recommendId, getActivity());
				}

				@Override
				public void onCommentClick(User user,
						Comment comment, ItemRecommendDetail detail, int position) {
					if (user != null) {
						String sUserId = SettingsStore.getInstance().getUserId();
						if (!user.userId.equals(sUserId)) {
							selectedPosition = position;
							commentTopicType = "itemRecommend";
							commentTopicId = detail.recommendId;
							replyId = comment.commentId;
							editLayout.setVisibility(View.VISIBLE);
							editInput.setFocusableInTouchMode(true);
							editInput.requestFocus();
							editInput.setHint("回复 " + user.nick);
							Handler handler = new Handler();     
					        handler.postDelayed(new Runnable() {     
					             public void run() {     
					            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
					                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
					             }     
					        }, 100); 
						} else {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.text_dialog_title))
							.setMessage(getString(R.string.text_delete_comment_message))
							.setNegativeButton(getString(R.string.text_dialog_warning_btn), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The constant ITEM_RECOMMEND holds the same text as the
									// literal topic type used by the other recommend comment
									// paths.
									deleteComment(ITEM_RECOMMEND, comment, position);
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.bbt_cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					}
				}

				// While a detail view is expanded, the list does not intercept touches, so
				// scrolling inside the detail works.
				@Override
				public void onExpandChanged(boolean isDetailViewExpanded) {
					listView.requestDisallowInterceptTouchEvent(isDetailViewExpanded);
				}

				@Override
				public void onTextClick(TextStruct textStruct) {
				}

				@Override
				public void onRefresh() {
				}

				@Override
				public void onMoreClick() {
				}

				@Override
				public void onImagesClick(List<String> images, int currentPosition) {
					if (images != null) {
						Intent intent = new Intent(getActivity(), BBTZoomImageActivity.class);
						intent.putExtra("CURRENT_INDEX", currentPosition);
						intent.putExtra("MEDIA_LIST", (Serializable)images);
						startActivity(intent);
					}
				}

				@Override
				public void onLinkClick(String content) {
					if (navigationListener != null) {
						navigationListener.openUrl(content);
					}
				}
				
				@Override
				public ListView getListView() {
					return listView;
				}
                @Override
                public void onVideoPlay(Video video, boolean isPlay) {
                }
                @Override
                public void onVideoClick(Video video) {
                    if (video != null && !TextUtils.isEmpty(video.videoUrl)) {
                        Intent intent = new Intent(getActivity(), BBTFullScreenVideoActivity.class);
                        intent.putExtra("video_url", video.videoUrl);
                        startActivity(intent);
                    }
                }

				// Likes or unlikes one recommend inside a grouped row of tab 1. The recommend is
				// found by id within the row's group, its count and relation are changed at once,
				// and an unlike never drops the count below 0. The server's count is written back
				// under the group tag. A non-empty token is required.
				@Override
				public void onTagClickAt(String uid, int position, int type){
					if (SettingsStore.getInstance().getAccessToken() != null && SettingsStore.getInstance().getAccessToken().length() > 0){
						if (type == 0){
							FeedItem item = itemRecommendItems.get(position);
							if (item != null) {
								if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
									for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
										if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
											recommend.likedNum += 1;
											recommend.likedRelation = 1;
											break;
										}
									}
								}
							}
							recommendAdapter.notifyDataSetChanged();
							likeItem(ITEM_RECOMMEND_GROUP,uid,position);
						} else{
							FeedItem item = itemRecommendItems.get(position);
							if (item != null) {
								if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
									for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
										if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
											if (recommend.likedNum > 0) {
												recommend.likedNum -= 1;
											}
											recommend.likedRelation = 0;
											break;
										}
									}
								}
							}
							recommendAdapter.notifyDataSetChanged();
							unlikeItem(ITEM_RECOMMEND_GROUP,uid,position);
						}
					}else{
						BBTLoginActivity.start(getActivity());
					}
				}

			});
			
			recommendVideoTracker = new SingleListViewItemActiveCalculator(recommendAdapter, new ListViewItemPositionGetter(listView));
		} else {
			recommendAdapter.setFeedItems(itemRecommendItems);
		}
	}

	/**
	 * Lazy adapter for tab 2. No video tracker is created for boxes, which is why onScroll and
	 * onScrollStateChanged skip this tab.
	 */
	private void ensureBoxAdapter() {
		if (boxAdapter == null) {
			boxAdapter = new FeedItemAdapter(getActivity(), itemBoxItems, new FeedItemAdapter.FeedItemListener() {
				
				@Override
				public void onUserClick(User user) {
					if (user != null && user.userId != null) {
						Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
						intent.putExtra("userid", user.userId);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
					}
				}

				@Override
				public void onUserLongClick(User user) {
					Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
					intent.putExtra("userid", user.userId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				}

				// Same share flow as a box shared from the feed: the bitmaps go through the static
				// field, and flag 9 marks the box form.
				@Override
				public void onItemImagesClick(
						ItemBoxDetail itemBox, Map<Integer, Bitmap> bitmapMap) {
					ShareData data = new ShareData();
					if (itemBox.sender != null && itemBox.sender.nick != null) {
						data.share_text = itemBox.sender.nick;
					}
					if (itemBox.shareUrl != null) {
						data.wap_url = itemBox.shareUrl;
					}
					if (itemBox.boxName != null) {
						data.share_title = itemBox.boxName;
					}
					if (itemBox.itemList != null && itemBox.itemList.size() > 0) {
						if (itemBox.itemList.get(0) != null && itemBox.itemList.get(0).picUrl != null) {
							data.image_url = itemBox.itemList.get(0).picUrl;
						}
					}
					data.share_onsuccess = itemBox.shareOnSuccess;
					Intent intent = new Intent(getActivity(), BBTShareViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putSerializable("itembox", itemBox);

					BBTShareViewActivity.bitmapMap = bitmapMap;
					intent.putExtras(bundle);
					intent.putExtra("flag", 9);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
				}
				
				@Override
				public void onPicLongClick(Pic pic) {
				}
				
				@Override
				public void onPicClick(Pic pic) {
				}

				@Override
				public void onItemClick(Item item) {
					if (item != null && item.itemId != null) {
						VcRouter.routeUrl("openvc://?vc=sellitemvc&itemId=" + item.itemId, getActivity());
					}
				}
				
				// Like toggle for box rows in tab 2. It works like the feed's box toggle but uses
				// ITEM_BOX, so the server count is written into itemBoxItems.
				@Override
				public void onTagRangeClick(String uid, int position, int type){
					if (SettingsStore.getInstance().getAccessToken() != null){
						if (type == 0){
							itemBoxItems.get(position).itemBox.likedNum += 1;
							boxAdapter.notifyDataSetChanged();
							likeItem(ITEM_BOX,uid,position);
						}
						else{
							if (itemBoxItems.get(position).itemBox.likedNum > 0){
								itemBoxItems.get(position).itemBox.likedNum -= 1;
								boxAdapter.notifyDataSetChanged();
							}
							unlikeItem(ITEM_BOX,uid,position);
						}
					}else{
						BBTLoginActivity.start(getActivity());
					}
				}
				
				@Override
				public void onTagClick(String uid, int position){
					if (uid != null) {
						followUser(ITEM_BOX, uid, position);
					}
				}
				
				
				@Override
				public void onItemBoxClick(ItemBoxDetail itembox, int position) {
					String boxId = itembox.boxId;
					selectedPosition = position;
					currentItemBox = itembox;
					VcRouter.routeUrl("openvc://?vc=boxvc&boxId=" + boxId, getActivity());
				}

				@Override
				public void onItemBoxCommentClick(User user, Comment comment, ItemBoxDetail itembox, int position) {
					if (user != null) {
						String sUserId = SettingsStore.getInstance().getUserId();
						if (!user.userId.equals(sUserId)) {
							selectedPosition = position;
							commentTopicType = "itemBox";
							commentTopicId = itembox.boxId;
							replyId = comment.commentId;
							editLayout.setVisibility(View.VISIBLE);
							editInput.setFocusableInTouchMode(true);
							editInput.requestFocus();
							editInput.setHint("回复 " + user.nick);
							Handler handler = new Handler();     
					        handler.postDelayed(new Runnable() {     
					             public void run() {     
					            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
					                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
					             }     
					        }, 100); 
						} else {
							new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.text_dialog_title))
							.setMessage(getString(R.string.text_delete_comment_message))
							.setNegativeButton(getString(R.string.text_dialog_warning_btn), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteComment("itemBox", comment, position);
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.bbt_cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					}
				}

				@Override
				public void onItemBoxLongClick(ItemBoxDetail itembox,
						int position) {
					String boxId = itembox.boxId;
					selectedPosition = position;
					currentItemBox = itembox;
					VcRouter.routeUrl("openvc://?vc=boxvc&boxId=" + boxId, getActivity());
				}

				// Opens the comment row for a new top-level comment on this box; it shares nothing
				// itself.
				@Override
				public void onItemBoxShare(final ItemBoxDetail itembox,
						int position) {
					selectedPosition = position;
					commentTopicType = "itemBox";
					commentTopicId = itembox.boxId;
					replyId = null;
					editLayout.setVisibility(View.VISIBLE);
					editInput.setFocusableInTouchMode(true);
					editInput.requestFocus();
					editInput.setHint(null);
					Handler handler = new Handler();     
			        handler.postDelayed(new Runnable() {     
			             public void run() {     
			            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			                 imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);     
			                 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
			             }     
			        }, 100);
				}

					
				@Override
				public void onTextClick(TextStruct textStruct) {
				}

				@Override
				public void onLinkClick(String content) {
					if (navigationListener != null) {
						navigationListener.openUrl(content);
					}
				}
				
			});
		} else {
			boxAdapter.setFeedItems(itemBoxItems);
		}
	}
	
	/**
	 * Maps the tag to likeType: an "itemBox" substring gives itemBox, while "itemRecommend"
	 * substrings and the two group tags give itemRecommend. On success the server's likedNum and
	 * relation 1 are written to the row at position in the list the tag selects. Group tags search
	 * that row's group by recommend id, and a score toast follows. On failure only the matching
	 * adapter is re-notified.
	 */
	public void likeItem(final String type, final String uid, final int position) {
		JSONObject postParams = new JSONObject();
		try {
			if (type.contains("itemBox")){
				postParams.put("likeType", "itemBox");
			}
			else if (type.contains("itemRecommend") || type.equals(SUBJECT_ITEM_RECOMMEND_GROUP) || type.equals(ITEM_RECOMMEND_GROUP)){
				postParams.put("likeType", "itemRecommend");
			}
			postParams.put("likeId", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getLikeUrl(),
				postParams,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							FeedLike like = GsonHelper.fromJson(response.data, FeedLike.class);
							// For the two non-group recommend tags, the adapter receives the list
							// again but is not notified in this branch.
							if (type.equals(ITEM_RECOMMEND)){
								itemRecommendItems.get(position).itemRecommend.likedRelation = 1;
								itemRecommendItems.get(position).itemRecommend.likedNum = like.likedNum;
								recommendAdapter.setFeedItems(itemRecommendItems);
							} else if (type.equals(ITEM_BOX)) {
								itemBoxItems.get(position).itemBox.likedRelation = 1;
								itemBoxItems.get(position).itemBox.likedNum = like.likedNum;
								boxAdapter.setFeedItems(itemBoxItems);
								boxAdapter.notifyDataSetChanged();
							} else if (type.equals(PGC_ITEM_BOX)) {
								feedItems.get(position).itemBox.likedRelation = 1;
								feedItems.get(position).itemBox.likedNum = like.likedNum;
								feedAdapter.setFeedItems(feedItems);
								feedAdapter.notifyDataSetChanged();
							} else if (type.equals(PGC_ITEM_RECOMMEND)) {
								feedItems.get(position).itemRecommend.likedRelation = 1;
								feedItems.get(position).itemRecommend.likedNum = like.likedNum;
								feedAdapter.setFeedItems(feedItems);
							} else if (type.equals(SUBJECT_ITEM_RECOMMEND_GROUP)) {
								FeedItem item = feedItems.get(position);
								if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
									for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
										if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
											recommend.likedNum = like.likedNum;
											recommend.likedRelation = 1;
											break;
										}
									}
								}
								feedAdapter.setFeedItems(feedItems);
								feedAdapter.notifyDataSetChanged();
							} else if (type.equals(ITEM_RECOMMEND_GROUP)) {
								FeedItem item = itemRecommendItems.get(position);
								if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
									for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
										if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
											recommend.likedNum = like.likedNum;
											recommend.likedRelation = 1;
											break;
										}
									}
								}
								recommendAdapter.setFeedItems(itemRecommendItems);
								recommendAdapter.notifyDataSetChanged();
							}
							
							// A non-empty addScoreMsg is shown as it is. Otherwise a positive
							// addScore shows as a plus sign, the number and a fixed label, and a
							// score of 0 shows nothing.
							if (!TextUtils.isEmpty(like.addScoreMsg)) {
								Toast.makeText(AppContext.getInstance(), like.addScoreMsg, Toast.LENGTH_SHORT).show();
							} else {
								if (like.addScore > 0) {
									Toast.makeText(AppContext.getInstance(), "+" + String.valueOf(like.addScore) + "积分", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// Every tag other than the recommend and box ones falls to the feed
							// adapter, including the group tag used by tab 1.
							if (type.equals(ITEM_RECOMMEND)){
								recommendAdapter.notifyDataSetChanged();
							} else if (type.equals(ITEM_BOX)) {
								boxAdapter.notifyDataSetChanged();
							} else {
								feedAdapter.notifyDataSetChanged();
							}
						}
						
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (type.equals(ITEM_RECOMMEND)){
							recommendAdapter.notifyDataSetChanged();
						} else if (type.equals(ITEM_BOX)) {
							boxAdapter.notifyDataSetChanged();
						} else {
							feedAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	/**
	 * Mirror of likeItem against the unlike endpoint: the same likeType mapping, and on success
	 * the server's likedNum with relation 0. There is no score toast.
	 */
	public void unlikeItem(final String type, final String uid, final int position) {
		JSONObject postParams = new JSONObject();
		try {
			if (type.contains("itemBox")){
				postParams.put("likeType", "itemBox");
			}
			else if (type.contains("itemRecommend") || type.equals(SUBJECT_ITEM_RECOMMEND_GROUP) || type.equals(ITEM_RECOMMEND_GROUP)){
				postParams.put("likeType", "itemRecommend");
			}
			postParams.put("likeId", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getUnlikeUrl(),
				postParams,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							FeedLike like = GsonHelper.fromJson(response.data, FeedLike.class);
							if (type.equals(ITEM_RECOMMEND)){
								itemRecommendItems.get(position).itemRecommend.likedRelation = 0;
								itemRecommendItems.get(position).itemRecommend.likedNum = like.likedNum;
								recommendAdapter.setFeedItems(itemRecommendItems);
							} else if (type.equals(ITEM_BOX)) {
								itemBoxItems.get(position).itemBox.likedRelation = 0;
								itemBoxItems.get(position).itemBox.likedNum = like.likedNum;
								boxAdapter.setFeedItems(itemBoxItems);
								boxAdapter.notifyDataSetChanged();
							} else if (type.equals(PGC_ITEM_BOX)) {
								feedItems.get(position).itemBox.likedRelation = 0;
								feedItems.get(position).itemBox.likedNum = like.likedNum;
								feedAdapter.setFeedItems(feedItems);
								feedAdapter.notifyDataSetChanged();
							} else if (type.equals(PGC_ITEM_RECOMMEND)) {
								feedItems.get(position).itemRecommend.likedRelation = 0;
								feedItems.get(position).itemRecommend.likedNum = like.likedNum;
								feedAdapter.setFeedItems(feedItems);
							} else if (type.equals(SUBJECT_ITEM_RECOMMEND_GROUP)) {
								FeedItem item = feedItems.get(position);
								if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
									for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
										if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
											recommend.likedNum = like.likedNum;
											recommend.likedRelation = 0;
											break;
										}
									}
								}
								feedAdapter.setFeedItems(feedItems);
								feedAdapter.notifyDataSetChanged();
							} else if (type.equals(ITEM_RECOMMEND_GROUP)) {
								FeedItem item = itemRecommendItems.get(position);
								if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
									for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
										if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
											recommend.likedNum = like.likedNum;
											recommend.likedRelation = 0;
											break;
										}
									}
								}
								recommendAdapter.setFeedItems(itemRecommendItems);
								recommendAdapter.notifyDataSetChanged();
							}
						} else {
							if (type.equals(ITEM_RECOMMEND)){
								recommendAdapter.notifyDataSetChanged();
							} else if (type.equals(ITEM_BOX)) {
								boxAdapter.notifyDataSetChanged();
							} else {
								feedAdapter.notifyDataSetChanged();
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (type.equals(ITEM_RECOMMEND)){
							recommendAdapter.notifyDataSetChanged();
						} else if (type.equals(ITEM_BOX)) {
							boxAdapter.notifyDataSetChanged();
						} else {
							feedAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	/**
	 * Posts the user id to follow. On success, in tab 0 the tag picks whether the row's recommend
	 * sender or box sender becomes relation 1. Tabs 1 and 2 set their own row kind regardless of
	 * the tag. A centred toast confirms, and failures are ignored.
	 */
	public void followUser(final String type, String simpleUserId, final int position) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("userId", simpleUserId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getFollowUserUrl(),
				postParams,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							int currentIndex = tabBar.getCurrentIndex();
							if (currentIndex == 0 && feedItems != null) {
								if (type.equals(ITEM_RECOMMEND)) {
									feedItems.get(position).itemRecommend.sender.relation = 1;
									feedAdapter.notifyDataSetChanged();
								} else if (type.equals(ITEM_BOX)) {
									feedItems.get(position).itemBox.sender.relation = 1;
									feedAdapter.notifyDataSetChanged();
								}
								
							} else if (currentIndex == 1 && itemRecommendItems != null) {
								itemRecommendItems.get(position).itemRecommend.sender.relation = 1;
								recommendAdapter.notifyDataSetChanged();
							} else if (currentIndex == 2 && itemBoxItems != null) {
								itemBoxItems.get(position).itemBox.sender.relation = 1;
								boxAdapter.notifyDataSetChanged();
							}
							
							Toast toast = Toast.makeText(getActivity(), R.string.bbt_homepage_follow_user_success, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	/**
	 * A null item is ignored; otherwise the sell-item screen opens with the item's id and the same
	 * slide animation as other pushes.
	 */
	private void openSellItem(Item item) {
		if (item == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), BBTSellItemActivity.class);
		intent.putExtra("itemId", item.itemId);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_new,
				R.anim.activity_new_exit);
	}
	
	/**
	 * Group like toggle for feed rows: the same search, optimistic change and zero clamp as the
	 * tab 1 version, but on feedItems and under the subject group tag, so the server count goes
	 * back into the feed. Without a non-empty token it opens login.
	 */
	public void toggleGroupLike(final String uid, final int position, final int type){
		if (SettingsStore.getInstance().getAccessToken() != null && SettingsStore.getInstance().getAccessToken().length() > 0) {
			if (type == 0){
				FeedItem item = feedItems.get(position);
				if (item != null) {
					if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
						for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
							if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
								recommend.likedNum += 1;
								recommend.likedRelation = 1;
								break;
							}
						}
					}
				}
				feedAdapter.notifyDataSetChanged();
				likeItem(SUBJECT_ITEM_RECOMMEND_GROUP,uid,position);
			} else{
				FeedItem item = feedItems.get(position);
				if (item != null) {
					if (item.itemRecommendGroup != null && item.itemRecommendGroup.size() > 0) {
						for (ItemRecommendDetail recommend : item.itemRecommendGroup) {
							if (recommend != null && recommend.recommendId != null && recommend.recommendId.equals(uid)) {
								if (recommend.likedNum > 0) {
									recommend.likedNum -= 1;
								}
								recommend.likedRelation = 0;
								break;
							}
						}
					}
				}
				feedAdapter.notifyDataSetChanged();
				unlikeItem(SUBJECT_ITEM_RECOMMEND_GROUP,uid,position);
			}
		} else {
			BBTLoginActivity.start(getActivity());
		}
	}
	
	/**
	 * A null recommend is ignored; otherwise the recommend screen is opened by its id.
	 */
	private void openRecommend(ItemRecommendDetail recommend) {
		if(recommend != null) {
			VcRouter.routeUrl("openvc://?vc=itemrecommendvc&recommendId=" + recommend.recommendId, getActivity());
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreateView; it sits in onDestroy, so it lasts across
		// view rebuilds of the same instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		//old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值

		// the layout grew by more than a third of the screen: the soft keyboard was closed
        if (((oldBottom == 0 || bottom == 0) || oldBottom - bottom <= keyboardHideThreshold)
        		&& oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardHideThreshold) {
        	// Reached only when both bottoms are non-zero and bottom minus oldBottom exceeds
        	// keyboardHideThreshold. The first bracketed group is then always true, since growth
        	// makes oldBottom minus bottom negative. Example with a 640 threshold: a bottom going
        	// from 1000 to 1800 grows by 800 and closes the comment row, while a growth of 300
        	// does nothing.
        	editLayout.setVisibility(View.GONE);
        	InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
	}

	/**
	 * If the list is already at the top, this starts a pull refresh, which calls onRefresh.
	 * Otherwise it only scrolls back to the top, so a second call is needed to reload.
	 */
	@Override
	public void refresh() {
		if (listView != null) {
			if (listView.getFirstVisiblePosition() == 0) {
				listView.autoRefresh();
			} else {
				listView.setSelectionAfterHeaderView();
				listView.setSelection(0);
			}
		}
	}

	@Override
	public void deactivate() {
	}
	
	/**
	 * Posts the topic type and comment id. On success it shows a toast and removes the comment
	 * from the adapter of the tab active when the response arrives; the feed adapter also takes
	 * the type because its rows mix kinds. Failures are ignored.
	 */
	private void deleteComment(final String type ,Comment comment, final int position){
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("topicType", type);
			postParams.put("commentId", comment.commentId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getDeleteCommentUrl(),
				postParams,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						if (response.errno.equals("0") && response.data != null) {
							Toast.makeText(getActivity(), getString(R.string.text_delete_comment_toast), Toast.LENGTH_SHORT).show();
							
							switch (tabBar.getCurrentIndex()) {
							case 0:
								feedAdapter.removeComment(comment, position, type);
								break;
							case 1:
								recommendAdapter.removeComment(comment, position);
								break;
							case 2:
								boxAdapter.removeComment(comment, position);
								break;
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
	}

	/**
	 * The listener may stay null; every use checks for null first.
	 */
	public void setNavigationListener(HomeNavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}
	
	/**
	 * Host callbacks: openUrl receives link or long-pressed text from rows, and openSuggestion
	 * receives the suggestion text from the action-bar button.
	 */
	public interface HomeNavigationListener {
		public void openUrl(String url);
		public void openSuggestion(String suggestion);
	}
	
}
