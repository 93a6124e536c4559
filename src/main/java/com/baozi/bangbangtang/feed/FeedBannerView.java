/*
 * Fills and sizes the sections of a feed header that is inflated from one layout: a picture
 * carousel, stacks of rounded banner images, a countdown strip, a horizontal discount strip with a
 * scroll indicator, four vertical lists that scroll by themselves, double banners, a discount
 * picture block, a brand strip and a share picture. Each public setter fills one section and hides
 * it with GONE when it gets null or empty data. Every click and drag is forwarded to a
 * BannerListener, with a null check, since two of the constructors leave it unset. Images are
 * sized from bannerWidth, which initView computes before any setter can run. Each auto-scrolling
 * list is driven by a Timer that posts messages to its own AutoScrollHandler, which calls
 * scrollTypeToNext on the UI side.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.DebouncedItemClickListener;
import com.baozi.bangbangtang.common.DoubleBannerView;
import com.baozi.bangbangtang.common.view.BBTPageControlView;
import com.baozi.bangbangtang.homepage.GroupItemAdapter;
import com.baozi.bangbangtang.homepage.GroupItemView;
import com.baozi.bangbangtang.homepage.ItemAdapter;
import com.baozi.bangbangtang.homepage.ItemView;
import com.baozi.bangbangtang.model.Countdown;
import com.baozi.bangbangtang.model.SharePic;
import com.baozi.bangbangtang.model.Tp1c;
import com.baozi.bangbangtang.model.Tp2;
import com.baozi.bangbangtang.model.Tp312c;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.model.basic.GroupItemDetail;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页头部新专场、折扣、看啥比啥 View
 */
public class FeedBannerView extends LinearLayout {

    /**
     * Ids for the four auto-scrolling lists; startAutoScroll, stopAutoScroll and scrollTypeToNext
     * branch on them to pick a list's timer, handler, items and view. They are private, so callers
     * of the public stopAutoScroll from outside pass the raw values 1 to 4.
     */
    private static final int LIST_TYPE_LIVE1 = 1;
    private static final int LIST_TYPE_LIVE2 = 2;
    private static final int LIST_TYPE_GROUP1 = 3;
    private static final int LIST_TYPE_GROUP2 = 4;
    /**
     * Kept for the adapters, DoubleBannerView and DiscountListAdapter created later, and for
     * reading display metrics.
     */
    private Context context;
    /**
     * Receives every click and drag callback. Only the BannerListener constructor assigns it;
     * views built from XML keep it null, which is why every callback is guarded by a null check.
     */
    BannerListener listener;

    private LinearLayout mainLayout;
    private LinearLayout skyVerBannerLayout;
    private BBTPageControlView pageControlView;
    private LinearLayout downBannerLayout;

    private LinearLayout newCountdownLayout;
    private CountdownView newCountdownView;
    private TextView countdownSuggestion;
    private View countdownLeftLine;
    private View countdownRightLine;

    private LinearLayout discountMainLayout;
    private RelativeLayout discountAllViewLayout;
    private ImageView discountAllView;
    private HorizontalListView discountListView;
    private LinearLayout discountIndicatorLayout;
    private View discountIndicatorView;
    /**
     * Width in pixels of the indicator track, read once from its layout params in initView; it
     * scales both the thumb width and the thumb's left margin.
     */
    private int discountIndicatorWidth = 0;
    /**
     * Total content extent of the discount strip, read from discountAdapter.getTotalHeight() once
     * the strip has been laid out.
     */
    private int discountTotalWidth = 0;
    /**
     * Screen width in pixels, treated as the visible part of the discount strip when sizing the
     * thumb.
     */
    private int screenWidth = 0;
    /**
     * Holds the computed thumb width, not a margin; it is written to the indicator view's width in
     * setDiscountListData.
     */
    private int discountIndicatorOffset = 0;
    /**
     * X of the last ACTION_DOWN on the discount strip, the origin for the drag threshold in the
     * touch listener.
     */
    private float touchStartX = 0;
    /**
     * Replaced by every call to setDiscountListData; the horizontal scroll listener reads it, so
     * it must be set before the strip can scroll.
     */
    private DiscountListAdapter discountAdapter;

    private View liveList2Layout;
    private ItemAdapter liveList2Adapter;
    private ListView liveList2ListView;
    private List<Item> liveList2Items;
    /**
     * Replaced by itemNumber in setLiveList2Data; scrollTypeToNext scrolls only while the list
     * holds more items than this.
     */
    private int liveList2Count = 4; //列表默认展示数量
    /**
     * Recreated by each startAutoScroll call for this list, because a cancelled Timer cannot take
     * new tasks.
     */
    private Timer liveList2Timer;
    /**
     * Receives the timer's messages on the thread that built this view and keeps this list's
     * scroll position.
     */
    private AutoScrollHandler liveList2ScrollHandler;
    private ImageView liveList2TitleImage;

    private View liveList1Layout;
    private ItemAdapter liveList1Adapter;
    private ListView liveList1ListView;
    private List<Item> liveList1Items;
    private int liveList1Count = 4; //列表默认展示数量
    private Timer liveList1Timer;
    private AutoScrollHandler liveList1ScrollHandler;
    private ImageView liveList1TitleImage;


    private View groupList2Layout;
    private GroupItemAdapter groupList2Adapter;
    private ListView groupList2ListView;
    private List<GroupItemDetail> groupList2Items;
    private int groupList2Count = 4; //列表默认展示数量
    private Timer groupList2Timer;
    private AutoScrollHandler groupList2ScrollHandler;
    private ImageView groupList2TitleImage;

    private View groupList1Layout;
    private GroupItemAdapter groupList1Adapter;
    private ListView groupList1ListView;
    private List<GroupItemDetail> groupList1Items;
    private int groupList1Count = 4; //列表默认展示数量
    private Timer groupList1Timer;
    private AutoScrollHandler groupList1ScrollHandler;
    private ImageView groupList1TitleImage;

    private LinearLayout sharePicLayout;
    private LinearLayout doubleBannerLayout;
    private LinearLayout tileBannerLayout;
    private LinearLayout feedDownBannerLayout;

    private LinearLayout discountBannerLayout;
    private ImageView discountPicLeft;
    private ImageView discountPicRight1;
    private ImageView discountPicRight2;


    private LinearLayout countdownLayout;
    private CountdownView discountCountdownView;
    private TextView countdownText;

    private LinearLayout followBrandLayout;
    private BBTFollowBrandBanner followBrandBanner;

    private LinearLayout midVerBannerLayout;

    /**
     * Set once in initView and used to size every banner image, title image and discount picture.
     */
    private int bannerWidth; // banner图的宽度

    /**
     * Used when the view is inflated from XML; listener stays null until code in this package
     * assigns it.
     */
    public FeedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the view in code with its callback; listener is assigned before initView, though
     * initView itself never calls it.
     */
    public FeedBannerView(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    /**
     * 初始化多个view
     *
     * @param context
     */
    private void initView(Context context) {
        // The context is stored first because later steps read resources through this.context.
        this.context = context;
        // Inflating with this as the root adds the layout's views as children, so the findViewById
        // calls below search them.
        View.inflate(context, R.layout.listitemview_bbtfeed_list_banner, this);
        mainLayout = (LinearLayout) findViewById(R.id.bbt_header_main_layout);
        skyVerBannerLayout = (LinearLayout) findViewById(R.id.bbt_banner_sky_ver_banner);
        pageControlView = (BBTPageControlView) this.findViewById(R.id.bbt_feedlist_viewpager_banner);

        newCountdownLayout = (LinearLayout) findViewById(R.id.bbt_banner_new_countdown_layout);
        newCountdownView = (CountdownView) findViewById(R.id.bbt_banner_countdown_view);
        countdownSuggestion = (TextView) findViewById(R.id.bbt_banner_countdown_suggestion);
        countdownLeftLine = findViewById(R.id.bbt_banner_countdown_left_line);
        countdownRightLine = findViewById(R.id.bbt_banner_countdown_right_line);

        discountMainLayout = (LinearLayout) findViewById(R.id.bbt_header_discount_main_layout);
        discountAllViewLayout = (RelativeLayout) findViewById(R.id.bbt_header_discount_all_view_layout);
        discountAllView = (ImageView) findViewById(R.id.bbt_header_discount_all_view);
        discountListView = (HorizontalListView) findViewById(R.id.bbt_header_discount_listview);
        // Moves the indicator thumb as the strip scrolls, mapping the strip's scrolled distance
        // onto the track width.
        discountListView.setOnScrollHorizontalListViewListener(new HorizontalListView.OnScrollHorizontalListViewListener() {
            @Override
            public void onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY, float totalDx) {
                // Fraction scrolled times track width: totalDx 1080 of a total 2160 on a 60 px
                // track gives a 30 px left margin. discountAdapter must already exist, which
                // setDiscountListData ensures.
                int offset = (int) ((totalDx / discountAdapter.getTotalHeight()) * discountIndicatorWidth);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) discountIndicatorView.getLayoutParams();
                params.leftMargin = offset;
                discountIndicatorView.setLayoutParams(params);
            }
        });
        // Reports drags on the discount strip to the listener, for example so a parent can react
        // while the strip is dragged sideways.
        discountListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Each new gesture resets the origin that the move threshold below is measured
                    // from.
                    touchStartX = event.getX();
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    float currentX = event.getX();
                    // The threshold is 60 px from the down point. onScrollTouch(true) is sent on
                    // every move event beyond it, not just once. ACTION_UP and ACTION_CANCEL send
                    // false.
                    if (Math.abs(currentX - touchStartX) > 60) {
                        if (listener != null) {
                            listener.onScrollTouch(true);
                        }
                    }
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (listener != null) {
                        listener.onScrollTouch(false);
                    }
                }
                // Returning false leaves the event unconsumed, so the HorizontalListView still
                // receives it and scrolls.
                return false;
            }
        });
        discountIndicatorLayout = (LinearLayout) findViewById(R.id.bbt_header_discount_indicator_layout);
        // Taken from the params as declared in the layout, before any measuring, so it is the
        // width given in the XML.
        discountIndicatorWidth = discountIndicatorLayout.getLayoutParams().width;
        discountIndicatorView = findViewById(R.id.bbt_header_discount_indicator_view);
        // Full display width in pixels, used as the visible width when computing the thumb size.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        liveList2Layout = findViewById(R.id.bbt_feedbanner_live_list2_layout);
        liveList2TitleImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_list2_title_imageview);
        // Each list gets its own adapter, and the item click listener is attached later in the
        // matching setter.
        liveList2Adapter = new ItemAdapter(context);
        liveList2ListView = (ListView) findViewById(R.id.bbt_feedbanner_live2_listview);
        liveList2ListView.setAdapter(liveList2Adapter);

        liveList1Layout = findViewById(R.id.bbt_feedbanner_live_list_layout);
        liveList1TitleImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_list_title_imageview);
        liveList1Adapter = new ItemAdapter(context);
        liveList1ListView = (ListView) findViewById(R.id.bbt_feedbanner_live_listview);
        liveList1ListView.setAdapter(liveList1Adapter);

        groupList1Layout = findViewById(R.id.bbt_feedbanner_live_list_g_layout);
        groupList1TitleImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_list_title_g_imageview);
        groupList1Adapter = new GroupItemAdapter(context);
        groupList1ListView = (ListView) findViewById(R.id.bbt_feedbanner_live_g_listview);
        groupList1ListView.setAdapter(groupList1Adapter);

        groupList2Layout = findViewById(R.id.bbt_feedbanner_live_list_g2_layout);
        groupList2TitleImage = (ImageView) findViewById(R.id.bbt_feedbanner_live_list_title_g2_imageview);
        groupList2Adapter = new GroupItemAdapter(context);
        groupList2ListView = (ListView) findViewById(R.id.bbt_feedbanner_live_g2_listview);
        groupList2ListView.setAdapter(groupList2Adapter);

        sharePicLayout = (LinearLayout) findViewById(R.id.bbt_banner_share_pic_layout);
        doubleBannerLayout = (LinearLayout) findViewById(R.id.bbt_header_doublebanner_layout);
        tileBannerLayout = (LinearLayout) findViewById(R.id.bbt_feedlist_tile_banner);
        feedDownBannerLayout = (LinearLayout) findViewById(R.id.bbt_feedlist_down_banner);

        discountBannerLayout = (LinearLayout) findViewById(R.id.bbt_feedlist_discount_banner);
        discountPicLeft = (ImageView) findViewById(R.id.bbt_feedlist_discount_banner_picL);
        discountPicRight1 = (ImageView) findViewById(R.id.bbt_feedlist_discount_banner_picR1);
        discountPicRight2 = (ImageView) findViewById(R.id.bbt_feedlist_discount_banner_picR2);

        countdownLayout = (LinearLayout) findViewById(R.id.bbt_countdownView_layout);
        countdownText = (TextView) findViewById(R.id.bbt_countdownTextView);
        discountCountdownView = ((CountdownView) findViewById(R.id.cv_countdownViewTest2));

        // Display width minus 20 dp of side margins; on a 1080 px screen where dpToPx(20) is 60
        // this gives 1020 px.
        bannerWidth = context.getResources().getDisplayMetrics().widthPixels - BBTUtil.dpToPx(20);

        // Carousel taps go straight to the listener's onPageClick with the tapped picture.
        pageControlView.setOnClickPageControlListener(new BBTPageControlView.PageClickListener() {
            @Override
            public void onPageClick(Pic pic) {
                if (listener != null) {
                    listener.onPageClick(pic);
                }
            }
        });
        // The carousel takes the same width as the other banners so they line up.
        LinearLayout.LayoutParams pageControlLayoutParams = (LinearLayout.LayoutParams) pageControlView.getLayoutParams();
        pageControlLayoutParams.width = bannerWidth;
        pageControlView.setLayoutParams(pageControlLayoutParams);

        // 开启定时器，轮播图片
        pageControlView.startAutoScroll();

        // Each list has its own handler so scroll positions stay separate. The weak reference lets
        // this view be collected while timer messages are still queued; handleMessage checks for
        // that.
        liveList1ScrollHandler = new AutoScrollHandler(new WeakReference<>(FeedBannerView.this));
        liveList2ScrollHandler = new AutoScrollHandler(new WeakReference<>(FeedBannerView.this));
        groupList1ScrollHandler = new AutoScrollHandler(new WeakReference<>(FeedBannerView.this));
        groupList2ScrollHandler = new AutoScrollHandler(new WeakReference<>(FeedBannerView.this));

        followBrandLayout = (LinearLayout) findViewById(R.id.bbt_feed_follow_brand_layout);
        followBrandBanner = (BBTFollowBrandBanner) findViewById(R.id.bbt_follow_brand_banner);

        downBannerLayout = (LinearLayout) findViewById(R.id.bbt_banner_down_layout);

        midVerBannerLayout = (LinearLayout) findViewById(R.id.bbt_mid_ver_banner_layout);
    }

    // 设置主背景色
    public void setMainLayoutBackground(int colorId) {
        // The argument goes straight to setBackgroundColor, so it must be a color value (for
        // example 0xFFFFFFFF), not a resource id.
        mainLayout.setBackgroundColor(colorId);
    }

    // 设置下方banner layout 是否可见
    public void setDownBannerLayoutVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and applies it to the lower banner area only.
        downBannerLayout.setVisibility(visibility);
    }

    /**
     * 设置skyVerBannerLayout数据
     *
     * @param pics
     */
    public void setSkyVerBannerLayoutData(List<Pic> pics) {

        // Images from an earlier call are collected first and removed afterwards; removing inside
        // the index loop would shift later children down and skip some of them.
        final List<View> removeViews = new ArrayList<>();
        // 清除掉已有的图片
        for (int i = 0; i < skyVerBannerLayout.getChildCount(); i++) {
            View childView = skyVerBannerLayout.getChildAt(i);
            // Only RoundedImageView children are removed, so children of other types declared in
            // the layout stay in place.
            if (childView instanceof RoundedImageView) {
                removeViews.add(childView);
            }
        }
        for (View removeView : removeViews) {
            skyVerBannerLayout.removeView(removeView);
        }


        // 填充信息列表
        if (pics != null && pics.size() > 0) {
            for (final Pic pic : pics) {

                // Images are built with the application context from AppContext, not with this
                // view's context.
                RoundedImageView imageView = new RoundedImageView(AppContext.getInstance());
                imageView.setCornerRadius(BBTUtil.dpToPx(4));
                ImageHelper.displayImage(pic.picUrl, imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = bannerWidth;
                // Height keeps the picture's aspect: with bannerWidth 1020 and a w2hRatio of 2.0
                // the image is 510 px tall, truncated to an int.
                layoutParams.height = (int) (bannerWidth / pic.w2hRatio);
                imageView.setLayoutParams(layoutParams);
                skyVerBannerLayout.addView(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The log call runs only when a listener is set.
                        if (listener != null) {
                            listener.onBannerPicClick(pic);
                            Log.d("URL", pic.uri);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置轮播图的数据
     *
     * @param pics
     */
    public void setPageControlViewData(List<Pic> pics) {

        // A null or empty list changes nothing, so the carousel keeps whatever pictures it showed
        // before.
        if (pics != null && pics.size() > 0) {
            pageControlView.setPics(pics, false, true);
        }
    }

    /**
     * 设置轮播图指示点是否可见
     *
     * @param pics
     */
    public void settPageControlViewVisibilty(List<Pic> pics) {

        // The page dots are shown only with two or more pictures; with one picture or none there
        // is nothing to page through.
        if (pics != null && pics.size() > 1) {
            pageControlView.setPointVisibilty(View.VISIBLE);
        } else {
            pageControlView.setPointVisibilty(View.GONE);
        }
    }

    /**
     * 设置倒计时动画
     */
    public void setNewCountDownLayout(final Countdown countdown) {
        // A missing countdown or a startTime of 0 hides the strip; returning early also keeps the
        // color code below from reading a null countdown.
        if (countdown == null || countdown.startTime == 0) {
            newCountdownLayout.setVisibility(View.GONE);
            return;
        }
        // Times are seconds. Before the start it counts down to startTime: startTime 1000 and
        // nowTime 400 start a 600 s, or 600000 ms, countdown.
        if (countdown.nowTime < countdown.startTime) {
            countdownSuggestion.setText(countdown.waitSuggestion);
            newCountdownView.start((countdown.startTime - countdown.nowTime) * 1000L);
            newCountdownLayout.setVisibility(View.VISIBLE);
        } else if (countdown.nowTime > countdown.startTime && countdown.nowTime < countdown.endTime) {
            countdownSuggestion.setText(countdown.startSuggestion);
            newCountdownView.start((countdown.endTime - countdown.nowTime) * 1000L);
            newCountdownLayout.setVisibility(View.VISIBLE);
        } else if (countdown.nowTime > countdown.endTime) {
            countdownSuggestion.setText(countdown.endSuggestion);
            newCountdownLayout.setVisibility(View.VISIBLE);
        }

        // Replaces any earlier end listener on this view; it runs when a countdown started in this
        // method reaches zero.
        newCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Device clock in whole seconds, compared with the same fields as nowTime above.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000L;
                if (currentTime < countdown.startTime) {
                    countdownSuggestion.setText(countdown.startSuggestion);
                    newCountdownView.start((countdown.endTime - currentTime) * 1000L);
                    newCountdownLayout.setVisibility(View.VISIBLE);
                } else if (currentTime > countdown.startTime && currentTime < countdown.endTime) {
                    countdownSuggestion.setText(countdown.endSuggestion);
                    newCountdownView.start(0L);
                    newCountdownLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 设置 配置信息
        cn.iwgang.countdownview.DynamicConfig.BackgroundInfo cvConfig = new cn.iwgang.countdownview.DynamicConfig.BackgroundInfo();
        // Style settings are collected in this builder and applied together by dynamicShow at the
        // end; fields left empty keep the view's current style.
        cn.iwgang.countdownview.DynamicConfig.Builder countdownParams = new cn.iwgang.countdownview.DynamicConfig.Builder();

        // Color fields are hex strings without the leading '#', so "ff3300" becomes "#ff3300";
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        if (!TextUtils.isEmpty(countdown.lineColor)) {
            int color = Color.parseColor("#" + countdown.lineColor);
            countdownLeftLine.setBackgroundColor(color);
            countdownRightLine.setBackgroundColor(color);
        }
        if (!TextUtils.isEmpty(countdown.suggestionColor)) {
            int color = Color.parseColor("#" + countdown.suggestionColor);
            countdownSuggestion.setTextColor(color);
        }
        if (!TextUtils.isEmpty(countdown.numColor)) {
            countdownParams.setTimeTextColor(Color.parseColor("#" + countdown.numColor));
        }
        if (!TextUtils.isEmpty(countdown.dayHourColor)) {
            countdownParams.setSuffixTextColor(Color.parseColor("#" + countdown.dayHourColor));
        }
        if (!TextUtils.isEmpty(countdown.backColor)) {
            cvConfig.setColor(Integer.valueOf(Color.parseColor("#" + countdown.backColor)));
        }

        // The background info is attached even when backColor was empty, in which case cvConfig
        // carries no color.
        countdownParams.setBackgroundInfo(cvConfig);
        newCountdownView.dynamicShow(countdownParams.build());
    }

    /**
     * 业狮位1 数据设置
     *
     * @param items
     * @param ratio
     * @param pic
     */
    public void setLiveList1Data(List<Item> items, float ratio, final Pic pic, int itemNumber) {
        // Items and the visible count are kept so scrollTypeToNext can decide on each tick whether
        // the list still has rows to scroll to.
        liveList1Items = items;
        liveList1Count = itemNumber;
        // A null or empty list hides the section and starts no timer, but a timer started by an
        // earlier call keeps running until stopAutoScroll.
        if (items != null && items.size() > 0) {
            liveList1Layout.setVisibility(View.VISIBLE);
            // 设置 列表高度
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) liveList1ListView.getLayoutParams();
            int joinInHeight = 0;
            // The list is sized to show at most itemNumber rows: with a row height of 200,
            // itemNumber 4 and 6 items it is 800 px tall; with 3 items it is 600 px.
            if (items.size() >= itemNumber) {
                listParams.height = ItemView.getItemHeight() * itemNumber - joinInHeight;
            } else {
                listParams.height = ItemView.getItemHeight() * items.size() - joinInHeight;
            }
            liveList1ListView.setLayoutParams(listParams);
            // The click listener is set again on every call and forwards the tapped item to the
            // listener.
            liveList1Adapter.setListener(new ItemAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Item item) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            liveList1Adapter.setItems(items);
            liveList1Adapter.notifyDataSetChanged();
            // ratio is seconds between scroll steps: 2.5 gives 2500 ms. Anything up to 1.5 gives
            // 1500 ms, so the interval is never shorter than the 1000 ms scroll animation.
            if (ratio > 1.5) {
                startAutoScroll((int) (ratio * 1000), LIST_TYPE_LIVE1);
            } else {
                startAutoScroll(1500, LIST_TYPE_LIVE1);
            }
        } else {
            liveList1Layout.setVisibility(View.GONE);
        }

        // A null pic leaves the title image and its click handler as an earlier call set them.
        if (pic != null) {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) liveList1TitleImage.getLayoutParams();
            // Only the height is set; the title keeps its layout width and is scaled to
            // bannerWidth / w2hRatio, like the banners.
            titleLayoutParams.height = (int) (bannerWidth / pic.w2hRatio);
            liveList1TitleImage.setLayoutParams(titleLayoutParams);
            ImageHelper.displayImage(pic.picUrl, liveList1TitleImage);
            liveList1TitleImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(pic.uri);
                    }
                }
            });
        }
    }

    /**
     * 业狮位2 数据设置
     *
     * @param items
     * @param ratio
     * @param pic
     */
    public void setLiveList2Data(List<Item> items, float ratio, final Pic pic, int itemNumber) {
        // Same steps as setLiveList1Data, applied to the second item list, its own timer and its
        // own handler.
        liveList2Items = items;
        liveList2Count = itemNumber;
        if (items != null && items.size() > 0) {
            liveList2Layout.setVisibility(View.VISIBLE);
            // 设置 列表高度
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) liveList2ListView.getLayoutParams();
            int joinInHeight = 0;
            if (items.size() >= itemNumber) {
                // With itemNumber 4 and 10 items the list shows four rows, and scrollTypeToNext
                // keeps stepping because 10 > 4.
                listParams.height = ItemView.getItemHeight() * itemNumber - joinInHeight;
            } else {
                listParams.height = ItemView.getItemHeight() * items.size() - joinInHeight;
            }
            liveList2ListView.setLayoutParams(listParams);
            liveList2Adapter.setListener(new ItemAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Item item) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            liveList2Adapter.setItems(items);
            liveList2Adapter.notifyDataSetChanged();
            if (ratio > 1.5) {
                startAutoScroll((int) (ratio * 1000), LIST_TYPE_LIVE2);
            } else {
                startAutoScroll(1500, LIST_TYPE_LIVE2);
            }
        } else {
            liveList2Layout.setVisibility(View.GONE);
        }

        if (pic != null) {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) liveList2TitleImage.getLayoutParams();
            titleLayoutParams.height = (int) (bannerWidth / pic.w2hRatio);
            liveList2TitleImage.setLayoutParams(titleLayoutParams);
            ImageHelper.displayImage(pic.picUrl, liveList2TitleImage);
            liveList2TitleImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(pic.uri);
                    }
                }
            });
        }
    }

    /**
     * 轮圈位1 数据设置
     *
     * @param items
     * @param ratio
     * @param pic
     */
    public void setGroupList1Data(List<GroupItemDetail> items, float ratio, final Pic pic, int itemNumber) {
        // Same steps as setLiveList1Data, but rows come from GroupItemView heights and taps go to
        // onGroupItemClick.
        groupList1Items = items;
        groupList1Count = itemNumber;
        if (items != null && items.size() > 0) {
            groupList1Layout.setVisibility(View.VISIBLE);
            // 设置 列表高度
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) groupList1ListView.getLayoutParams();
            int joinInHeight = 0;
            if (items.size() >= itemNumber) {
                // Row height comes from GroupItemView here, not ItemView, since this list uses
                // GroupItemAdapter.
                listParams.height = GroupItemView.getItemHeight() * itemNumber - joinInHeight;
            } else {
                listParams.height = GroupItemView.getItemHeight() * items.size() - joinInHeight;
            }
            groupList1ListView.setLayoutParams(listParams);
            groupList1Adapter.setListener(new GroupItemAdapter.GroupItemClickListener() {
                @Override
                public void onItemClick(GroupItemDetail item) {
                    if (listener != null) {
                        listener.onGroupItemClick(item);
                    }
                }
            });
            groupList1Adapter.setItems(items);
            groupList1Adapter.notifyDataSetChanged();
            if (ratio > 1.5) {
                startAutoScroll((int) (ratio * 1000), LIST_TYPE_GROUP1);
            } else {
                startAutoScroll(1500, LIST_TYPE_GROUP1);
            }
        } else {
            groupList1Layout.setVisibility(View.GONE);
        }

        if (pic != null) {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) groupList1TitleImage.getLayoutParams();
            titleLayoutParams.height = (int) (bannerWidth / pic.w2hRatio);
            groupList1TitleImage.setLayoutParams(titleLayoutParams);
            ImageHelper.displayImage(pic.picUrl, groupList1TitleImage);
            groupList1TitleImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(pic.uri);
                    }
                }
            });
        }
    }

    /**
     * 轮圈位2 数据设置
     *
     * @param items
     * @param ratio
     * @param pic
     */
    public void setGroupList2Data(List<GroupItemDetail> items, float ratio, final Pic pic, int itemNumber) {
        // Same steps as setGroupList1Data, applied to the second group list, its timer and its
        // handler.
        groupList2Items = items;
        groupList2Count = itemNumber;
        if (items != null && items.size() > 0) {
            groupList2Layout.setVisibility(View.VISIBLE);
            // 设置 列表高度
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) groupList2ListView.getLayoutParams();
            int joinInHeight = 0;
            if (items.size() >= itemNumber) {
                listParams.height = GroupItemView.getItemHeight() * itemNumber - joinInHeight;
            } else {
                listParams.height = GroupItemView.getItemHeight() * items.size() - joinInHeight;
            }
            groupList2ListView.setLayoutParams(listParams);
            groupList2Adapter.setListener(new GroupItemAdapter.GroupItemClickListener() {
                @Override
                public void onItemClick(GroupItemDetail item) {
                    if (listener != null) {
                        listener.onGroupItemClick(item);
                    }
                }
            });
            groupList2Adapter.setItems(items);
            groupList2Adapter.notifyDataSetChanged();
            // The same rule as the other lists: ratio 3.0 steps every 3000 ms, and ratio 1.2 steps
            // every 1500 ms.
            if (ratio > 1.5) {
                startAutoScroll((int) (ratio * 1000), LIST_TYPE_GROUP2);
            } else {
                startAutoScroll(1500, LIST_TYPE_GROUP2);
            }
        } else {
            groupList2Layout.setVisibility(View.GONE);
        }

        if (pic != null) {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) groupList2TitleImage.getLayoutParams();
            titleLayoutParams.height = (int) (bannerWidth / pic.w2hRatio);
            groupList2TitleImage.setLayoutParams(titleLayoutParams);
            ImageHelper.displayImage(pic.picUrl, groupList2TitleImage);
            groupList2TitleImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(pic.uri);
                    }
                }
            });
        }
    }

    /**
     * 设置折扣 之列数据
     *
     * @param brandBanners
     */
    public void setDiscountListData(List<Tp1c> brandBanners, final Pic pic, int discountCount) {
        // The thumb goes back to the start of the track on every call, since the strip gets a new
        // adapter and starts unscrolled.
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) discountIndicatorView.getLayoutParams();
        indicatorParams.leftMargin = 0;
        discountIndicatorView.setLayoutParams(indicatorParams);

        if (brandBanners != null && brandBanners.size() > 0) {
            discountMainLayout.setVisibility(View.VISIBLE);

            // The header picture is shown only when it has a non-empty URL; otherwise its
            // container is hidden while the list itself can still show.
            if (pic != null && !TextUtils.isEmpty(pic.picUrl)) {
                discountAllViewLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) discountAllView.getLayoutParams();
                layoutParams.width = bannerWidth;
                // The header picture is sized like the banners: bannerWidth wide, with height
                // bannerWidth / w2hRatio.
                layoutParams.height = (int) (bannerWidth / pic.w2hRatio);
                discountAllView.setLayoutParams(layoutParams);
                ImageHelper.displayImage(pic.picUrl, discountAllView);
                discountAllView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onDiscountAllClick(pic.uri);
                        }
                    }
                });
            } else {
                discountAllViewLayout.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams listLayoutParams = (LinearLayout.LayoutParams) discountListView.getLayoutParams();
            int discountHeight;
            // The strip's height comes from the first entry: a brandHeight of 300 becomes
            // dpToPx(150). If it is 0 or the first entry is null, 100 dp is used.
            if (brandBanners.size() > 0 && brandBanners.get(0) != null && brandBanners.get(0).brandHeight != 0) {
                discountHeight = BBTUtil.dpToPx(brandBanners.get(0).brandHeight / 2);
            } else {
                discountHeight = BBTUtil.dpToPx(100);
            }
            listLayoutParams.height = discountHeight;
            discountListView.setLayoutParams(listLayoutParams);
            // A new adapter is built on each call from the banners, the count and the computed
            // height, and it replaces discountAdapter for the scroll listener.
            discountAdapter = new DiscountListAdapter(context, brandBanners, discountCount, discountHeight);
            discountListView.setAdapter(discountAdapter);
            // Taps resolve the Tp1c at the tapped position and report its picture's uri; entries
            // without a picture are ignored.
            discountListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Tp1c brandBanner = (Tp1c) parent.getItemAtPosition(position);
                    if (brandBanner != null && brandBanner.pic != null && listener != null) {
                        listener.onDiscountItemClick(brandBanner.pic.uri);
                    }
                }
            });
            // The thumb size needs the adapter's total extent, so it is computed after the strip
            // has been laid out with a non-zero size.
            discountListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int listViewWidth = discountListView.getWidth();
                    int listViewHeight = discountListView.getHeight();
                    if (listViewWidth > 0 && listViewHeight > 0) {
                        // The listener removes itself after its first useful pass, so each call to
                        // setDiscountListData sizes the thumb once.
                        discountListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        discountTotalWidth = discountAdapter.getTotalHeight();
                        // Total over screen width: 2160 / 1080 = 2.0, so a 60 px track gets a 30
                        // px thumb. Content narrower than the screen gives a rate below 1 and a
                        // thumb wider than the track.
                        float totalRate = (float) discountTotalWidth / (float) screenWidth;
                        discountIndicatorOffset = (int) (discountIndicatorWidth / totalRate);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) discountIndicatorView.getLayoutParams();
                        params.width = discountIndicatorOffset;
                        discountIndicatorView.setLayoutParams(params);
                    }
                }
            });
        } else {
            discountMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置看啥比啥背景
     */
    public void setSharePicData(final SharePic sharePic) {
        // 先清除所有图片
        List<View> removeViews = new ArrayList<>();
        // Old images are collected before removal so index-based iteration does not skip children;
        // non-RoundedImageView children stay.
        for (int i = 0; i < sharePicLayout.getChildCount(); i++) {
            View view = sharePicLayout.getChildAt(i);
            if (view instanceof RoundedImageView) {
                removeViews.add(view);
            }
        }
        for (View view : removeViews) {
            sharePicLayout.removeView(view);
        }
        // 添加当前图片
        if (sharePic != null && sharePic.pic != null) {
           // At most one share image is shown, with a 10 dp gap above it.
           sharePicLayout.setVisibility(View.VISIBLE);
            RoundedImageView imageView = new RoundedImageView(AppContext.getInstance());
            imageView.setCornerRadius(BBTUtil.dpToPx(4));
            ImageHelper.displayImage(sharePic.pic.picUrl, imageView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = bannerWidth;
            // Same sizing as the banners: bannerWidth 1020 with w2hRatio 3.0 gives a 340 px tall
            // image.
            layoutParams.height = (int) (bannerWidth / sharePic.pic.w2hRatio);
            layoutParams.topMargin = BBTUtil.dpToPx(10);
            imageView.setLayoutParams(layoutParams);
            // The whole SharePic is passed back, not just its picture or uri.
            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onSharePicClick(sharePic);
                    }
                }
            });
            sharePicLayout.addView(imageView);
        } else{
            sharePicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置2个bannerView数据
     *
     * @param dBanners
     */
    public void setDoubleBannerData(List<Tp2> dBanners) {
        // Only DoubleBannerView children are removed, so other views declared in this container
        // stay.
        final List<View> removeViews = new ArrayList<>();
        // 清除掉已有的bannerView
        for (int i = 0; i < doubleBannerLayout.getChildCount(); i++) {
            View childView = doubleBannerLayout.getChildAt(i);
            if (childView instanceof DoubleBannerView) {
                removeViews.add(childView);
            }
        }

        for (View removeView : removeViews) {
            doubleBannerLayout.removeView(removeView);
        }

        // 填充信息列表
        if (dBanners != null && dBanners.size() > 0) {
            doubleBannerLayout.setVisibility(View.VISIBLE);
            // One DoubleBannerView is added per Tp2, in list order, and each is filled by its own
            // setData.
            for (Tp2 d : dBanners) {
                DoubleBannerView dbannerView = new DoubleBannerView(context);
                dbannerView.setData(d);
                // Left taps report onDoubleBannerClick and right taps report
                // onDoubleBannerLinkClick, each with that side's uri.
                dbannerView.setListener(new DoubleBannerView.BannerClickListener() {
                    @Override
                    public void onLeftClick(String uri) {
                        if (listener != null) {
                            listener.onDoubleBannerClick(uri);
                        }
                    }

                    @Override
                    public void onRightClick(String uri) {
                        if (listener != null) {
                            listener.onDoubleBannerLinkClick(uri);
                        }
                    }
                });
                doubleBannerLayout.addView(dbannerView);
            }
        } else {
            doubleBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置tileBannerLayout数据
     *
     * @param pics
     */
    public void setBannerLayoutData(List<Pic> pics) {
        // Same collect-then-remove step as the other banner stacks, limited to RoundedImageView
        // children.
        final List<View> removeViews = new ArrayList<>();
        // 清除掉已有的图片
        for (int i = 0; i < tileBannerLayout.getChildCount(); i++) {
            View childView = tileBannerLayout.getChildAt(i);
            if (childView instanceof RoundedImageView) {
                removeViews.add(childView);
            }
        }
        for (View removeView : removeViews) {
            tileBannerLayout.removeView(removeView);
        }

        // 填充信息列表
        if (pics != null && pics.size() > 0) {
            tileBannerLayout.setVisibility(View.VISIBLE);
            for (final Pic pic : pics) {

                RoundedImageView imageView = new RoundedImageView(AppContext.getInstance());
                imageView.setCornerRadius(BBTUtil.dpToPx(4));
                ImageHelper.displayImage(pic.picUrl, imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = bannerWidth;
                layoutParams.height = (int) (bannerWidth / pic.w2hRatio);
                // Each tile gets a 10 dp top margin, so stacked tiles have even gaps between them.
                layoutParams.topMargin = BBTUtil.dpToPx(10);
                imageView.setLayoutParams(layoutParams);
                tileBannerLayout.addView(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBannerPicClick(pic);
                            Log.d("URL", pic.uri);
                        }
                    }
                });
            }
        } else {
            tileBannerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 设置双折扣 剁手
     *
     * @param discountBanner
     */
    public void setDiscountBannerData(Tp312c discountBanner) {
        // Shows the block whenever the object exists; each of the three pictures is bound only if
        // present.
        if (discountBanner != null) {
            discountBannerLayout.setVisibility(View.VISIBLE);
            final Pic left = discountBanner.picL;
            // A null picture skips binding, so its ImageView keeps any image and click handler
            // from an earlier call.
            if (left != null) {
                bindDiscountLeftPic(left, discountPicLeft);
            }
            final Pic discountRight1 = discountBanner.picR1;
            if (discountRight1 != null) {
                bindDiscountRightPic(discountRight1, discountPicRight1);
            }
            final Pic discountRight2 = discountBanner.picR2;
            if (discountRight2 != null) {
                bindDiscountRightPic(discountRight2, discountPicRight2);
            }
        } else {
            discountBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 下方banner数据
     *
     * @param pics
     */
    public void setDownBannerLayoutData(List<Pic> pics) {
        // Same collect-then-remove step as the other banner stacks.
        final List<View> removeViews = new ArrayList<>();
        // 清除掉已有的图片
        for (int i = 0; i < feedDownBannerLayout.getChildCount(); i++) {
            View childView = feedDownBannerLayout.getChildAt(i);
            if (childView instanceof RoundedImageView) {
                removeViews.add(childView);
            }
        }
        for (View removeView : removeViews) {
            feedDownBannerLayout.removeView(removeView);
        }

        // 填充信息列表
        if (pics != null && pics.size() > 0) {
            feedDownBannerLayout.setVisibility(View.VISIBLE);
            // Unlike the sky and tile stacks, taps here do not log the uri; they only call
            // onBannerPicClick.
            for (final Pic pic : pics) {

                RoundedImageView imageView = new RoundedImageView(AppContext.getInstance());
                imageView.setCornerRadius(BBTUtil.dpToPx(4));
                ImageHelper.displayImage(pic.picUrl, imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = bannerWidth;
                layoutParams.height = (int) (bannerWidth / pic.w2hRatio);
                layoutParams.topMargin = BBTUtil.dpToPx(10);
                imageView.setLayoutParams(layoutParams);
                feedDownBannerLayout.addView(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBannerPicClick(pic);
                        }
                    }
                });
            }
        } else {
            feedDownBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 右侧折扣图片绑定
     *
     * @param pic
     * @param imageView
     */
    private void bindDiscountRightPic(final Pic pic, ImageView imageView) {
        // Binds one of the two right-hand discount pictures with new layout params, a click
        // handler and its image.
        ImageHelper.displayImage(pic.picUrl, imageView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half the banner width less 5 dp, leaving a gap between the two columns: with bannerWidth
        // 1020 and dpToPx(5) at 15 this is 495 px.
        layoutParams.width = bannerWidth / 2 - BBTUtil.dpToPx(5);
        // Height keeps the picture's aspect at that half width: 495 px with w2hRatio 1.5 gives 330
        // px.
        layoutParams.height = (int) ((bannerWidth / 2 - BBTUtil.dpToPx(5)) / pic.w2hRatio);
        layoutParams.topMargin = BBTUtil.dpToPx(10);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerPicClick(pic);
                }
            }
        });
    }

    /**
     * 左侧折扣图片绑定
     *
     * @param pic
     * @param imageView
     */
    private void bindDiscountLeftPic(final Pic pic, ImageView imageView) {
        // Same sizing and click handling as bindDiscountRightPic, for the left-hand picture.
        ImageHelper.displayImage(pic.picUrl, imageView);
        // A parent layout reads its children's params as its own params class, so this class has
        // to match the left image's parent, which differs from the right images'.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = bannerWidth / 2 - BBTUtil.dpToPx(5);
        layoutParams.height = (int) ((bannerWidth / 2 - BBTUtil.dpToPx(5)) / pic.w2hRatio);
        layoutParams.topMargin = BBTUtil.dpToPx(10);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerPicClick(pic);
                }
            }
        });
    }

    /**
     * 设置折扣计时器
     *
     * @param promoStart
     * @param promoEnd
     * @param nowTime
     */
    public void setDiscountCountdown(int promoStart, int promoEnd, int nowTime) {
        // Seconds, as in setNewCountDownLayout: a promoStart of 0 hides the block, and equal
        // values for nowTime and promoStart or promoEnd match no branch and leave it unchanged.
        if (promoStart == 0) {
            countdownLayout.setVisibility(View.GONE);
        } else if (nowTime < promoStart) {
            countdownText.setText("离开始抢购");
            // The int difference is multiplied by 1000L to get milliseconds: 90 s before the start
            // gives 90000 ms.
            discountCountdownView.start((promoStart - nowTime) * 1000L);
            countdownLayout.setVisibility(View.VISIBLE);
        } else if (nowTime > promoStart && nowTime < promoEnd) {
            countdownText.setText("距离抢购结束");
            discountCountdownView.start((promoEnd - nowTime) * 1000L);
            countdownLayout.setVisibility(View.VISIBLE);
        } else if (nowTime > promoEnd) {
            countdownText.setText("已结束");
            // Past the end only the ended label is shown; no countdown is started.
            countdownLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置计时器 回调
     */
    public void setDiscountCountdownEndListener(final int promoStart, final int promoEnd) {
        // Replaces any earlier end listener on the discount countdown view; it runs when a
        // countdown from setDiscountCountdown reaches zero.
        discountCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Device clock in whole seconds, compared with the promo bounds captured when this
                // listener was set.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000L;
                if (currentTime < promoStart) {
                    countdownText.setText("距离抢购结束");
                    discountCountdownView.start((promoEnd - currentTime) * 1000L);
                    countdownLayout.setVisibility(View.VISIBLE);
                } else if (currentTime > promoStart && currentTime < promoEnd) {
                    countdownText.setText("已结束");
                    discountCountdownView.start(0L);
                    countdownLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置关注品牌
     *
     * @param brands
     */
    public void setFollowBrandData(List<Brand> brands, int iconWidth, int iconHeight, int lineSpace) {
        // A null or empty list hides the brand area; otherwise the icon size and line spacing are
        // passed on to the banner unchanged.
        if (brands != null && brands.size() > 0) {
            followBrandLayout.setVisibility(View.VISIBLE);
            followBrandBanner.bindBrands(brands, iconWidth, iconHeight, lineSpace);
            // The tap handler covers the whole brand area, not single brands.
            followBrandLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBrandClick();
                    }
                    // The dot is hidden after the callback runs, even when no listener is set.
                    followBrandBanner.setPointVisibility(View.GONE);
                }
            });
        } else {
            followBrandLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置mid数据
     *
     * @param pics
     */
    public void setMidVerBannerData(List<Pic> pics) {
        // Same collect-then-remove step as the other banner stacks.
        final List<View> removeViews = new ArrayList<>();
        // 清除掉已有的图片
        for (int i = 0; i < midVerBannerLayout.getChildCount(); i++) {
            View childView = midVerBannerLayout.getChildAt(i);
            if (childView instanceof RoundedImageView) {
                removeViews.add(childView);
            }
        }
        for (View removeView : removeViews) {
            midVerBannerLayout.removeView(removeView);
        }

        // 填充信息列表
        if (pics != null && pics.size() > 0) {
            midVerBannerLayout.setVisibility(View.VISIBLE);
            // Each picture gets a new rounded image sized like the other banners with a 10 dp top
            // margin, added in list order.
            for (final Pic pic : pics) {
                RoundedImageView imageView = new RoundedImageView(AppContext.getInstance());
                imageView.setCornerRadius(BBTUtil.dpToPx(4));
                ImageHelper.displayImage(pic.picUrl, imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = bannerWidth;
                layoutParams.height = (int) (bannerWidth / pic.w2hRatio);
                layoutParams.topMargin = BBTUtil.dpToPx(10);
                imageView.setLayoutParams(layoutParams);
                midVerBannerLayout.addView(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBannerPicClick(pic);
                        }
                    }
                });
            }
        } else {
            midVerBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新位置
     *
     * @param type
     */
    public void scrollTypeToNext(int type) {
        // A tick advances a list only if it has more items than rows shown: 6 items with a count
        // of 4 scroll, 4 items do not move.
        if (type == LIST_TYPE_LIVE1 && liveList1Items != null && liveList1Items.size() > liveList1Count) {
            liveList1ScrollHandler.scrollIndex++;
            // Animates over 1000 ms so the row at scrollIndex sits 5 px below the list's top; the
            // first tick moves to row 1, since scrollIndex starts at 0.
            liveList1ListView.smoothScrollToPositionFromTop(liveList1ScrollHandler.scrollIndex, 5, 1000);
        } else if (type == LIST_TYPE_LIVE2 && liveList2Items != null && liveList2Items.size() > liveList2Count) {
            liveList2ScrollHandler.scrollIndex++;
            liveList2ListView.smoothScrollToPositionFromTop(liveList2ScrollHandler.scrollIndex, 5, 1000);
        } else if (type == LIST_TYPE_GROUP1 && groupList1Items != null && groupList1Items.size() > groupList1Count) {
            groupList1ScrollHandler.scrollIndex++;
            groupList1ListView.smoothScrollToPositionFromTop(groupList1ScrollHandler.scrollIndex, 5, 1000);
        } else if (type == LIST_TYPE_GROUP2 && groupList2Items != null && groupList2Items.size() > groupList2Count) {
            groupList2ScrollHandler.scrollIndex++;
            groupList2ListView.smoothScrollToPositionFromTop(groupList2ScrollHandler.scrollIndex, 5, 1000);
        }
    }

    /**
     * 开启定时器，进行滚动更新
     *
     * @param interval 间隔
     */
    private void startAutoScroll(int interval, int type) {
        // Called from the list setters with an interval of at least 1500 ms; it (re)starts the
        // timer for the given list type.
        if (LIST_TYPE_LIVE1 == type) {
            if (liveList1Timer != null) {
                // The old timer is cancelled so two timers cannot drive the same list at once
                // after the setter is called again.
                liveList1Timer.cancel();
            }
            // A new Timer is needed because a cancelled one throws IllegalStateException when
            // asked to schedule again.
            liveList1Timer = new Timer();
            // The handler learns which list it drives, so handleMessage can pass the type back to
            // scrollTypeToNext.
            liveList1ScrollHandler.setScrollType(type);
            // First run after 0 ms, then repeated every interval, on the Timer's own background
            // thread.
            liveList1Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The message carries no data; its arrival alone triggers one scroll step on
                    // the handler's thread.
                    Message msg = new Message();
                    liveList1ScrollHandler.sendMessage(msg);
                }
            }, 0, interval);
        } else if (LIST_TYPE_LIVE2 == type) {
            if (liveList2Timer != null) {
                liveList2Timer.cancel();
            }
            liveList2Timer = new Timer();
            liveList2ScrollHandler.setScrollType(type);
            liveList2Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    liveList2ScrollHandler.sendMessage(msg);
                }
            }, 0, interval);
        } else if (LIST_TYPE_GROUP1 == type) {
            // Same timer restart for the first group list.
            if (groupList1Timer != null) {
                groupList1Timer.cancel();
            }
            groupList1Timer = new Timer();
            groupList1ScrollHandler.setScrollType(type);
            groupList1Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    groupList1ScrollHandler.sendMessage(msg);
                }
            }, 0, interval);
        } else if (LIST_TYPE_GROUP2 == type) {
            // Same timer restart for the second group list.
            if (groupList2Timer != null) {
                groupList2Timer.cancel();
            }
            groupList2Timer = new Timer();
            groupList2ScrollHandler.setScrollType(type);
            groupList2Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                     Message msg = new Message();
                     groupList2ScrollHandler.sendMessage(msg);
                }
            }, 0, interval);
        }
    }

    /**
     * 停止列表自动滚动
     */
    public void stopAutoScroll(int type) {
        // Cancelling stops future ticks for that list; a message already queued can still cause
        // one more scroll step.
        if (LIST_TYPE_LIVE1 == type) {
            if (liveList1Timer != null) {
                liveList1Timer.cancel();
            }
        } else if (LIST_TYPE_LIVE2 == type) {
            if (liveList2Timer != null) {
                liveList2Timer.cancel();
            }
        } else if (LIST_TYPE_GROUP1 == type) {
            if (groupList1Timer != null) {
                groupList1Timer.cancel();
            }
        } else if (LIST_TYPE_GROUP2 == type) {
            if (groupList2Timer != null) {
                groupList2Timer.cancel();
            }
        }

    }

    /**
     * Moves timer ticks onto the thread whose Looper was current when this view was built, so the
     * ListView calls in scrollTypeToNext run there.
     */
    private static class AutoScrollHandler extends Handler{
        /**
         * Weak so that queued messages do not keep a discarded view alive.
         */
        private WeakReference<FeedBannerView> viewRef;
        /**
         * Position of the next scroll target; scrollTypeToNext increments it and reads it
         * directly.
         */
        public int scrollIndex = 0;
        /**
         * One of the LIST_TYPE values, set by startAutoScroll before the first message is sent.
         */
        private int scrollType;

        public AutoScrollHandler(WeakReference<FeedBannerView> viewRef){
            this.viewRef = viewRef;
        }

        public void setScrollType(int scrollType){
            this.scrollType = scrollType;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A collected view turns the message into a no-op instead of a scroll.
            if (viewRef != null){
                FeedBannerView view = viewRef.get();
                if (view != null){
                    view.scrollTypeToNext(scrollType);
                }
            }
        }
    }

    /**
     * 首页头部的点击事件回调
     */
    public abstract static class BannerListener {
        // 子控件点击事件
        public abstract void onBannerPicClick(Pic pic);

        // 折扣区域点击 跳转
        public abstract void onDiscountAllClick(String discountHref);

        // 标题点击事件
        public abstract void onTitleClick(String titleHref);

        // 点击 折扣控件
        public abstract void onDiscountItemClick(String href);

        // 点击 列表按钮
        public abstract void onItemClick(Item item);

        // 点击 列表按钮
        public abstract void onGroupItemClick(GroupItemDetail item);

        // 视觉图片点击事件
        public abstract void onPageClick(Pic pic);

        // 视觉图片左侧点击事件
        public abstract void onDoubleBannerClick(String href);

        // 视觉图片右侧点击事件
        public abstract void onDoubleBannerLinkClick(String href);

        // 品牌关注点击事件
        public abstract void onBrandClick();

        // 折扣列表横向拖动开始/结束
        public abstract void onScrollTouch(boolean isShow);

        /**
         * Reports a tap on the share image with the SharePic given to setSharePicData.
         */
        public abstract void onSharePicClick(SharePic sharePic);
    }
}
