/*
 * Builds the home page header from one page-data object: a banner carousel with dot indicators, a
 * three-picture block, a stack of full-width activity banners and a horizontal category list,
 * hiding each part whose data is missing. bindData sizes and fills the parts. startAutoScroll then
 * drives the carousel through ImageHandler, which advances the page every SCROLL_DELAY ms and is
 * paused and re-synced by the pager's page-change callbacks. currentIndex and the indicators list
 * are shared by bindData and setCurrentIndicator, while the handler keeps its own page counter.
 * Taps on any picture reach the listener set through setOnClickPageControlListener as a Pic.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTCarouselViewPager;
import com.baozi.bangbangtang.model.GetNewHomePageData;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewHomeBannerView extends LinearLayout {
    private Context context;

    public LinearLayout rootLayout;

    //top part
    public RelativeLayout topLayout;
    public BBTCarouselViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * The handler reaches this view only through a weak reference, so queued messages do not keep
     * the view reachable.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this)); //主页轮播
    /**
     * Holds one dot per carousel picture that has a non-null URL; its size, not the picture count,
     * is the modulus used by setCurrentIndicator.
     */
    public ArrayList<ImageView> indicators = new ArrayList<>();//圆点指示器
    /**
     * Index of the highlighted dot; setCurrentIndicator folds it into range modulo the dot count.
     */
    private int currentIndex = 0;
    private int bannerHeight = 0;

    //3n1
    private LinearLayout threeInOneLayout;
    private ImageView threeInOneImage1;
    private ImageView threeInOneImage2;
    private ImageView threeInOneImage3;

    //活动横幅
    private LinearLayout belowLayout;

    //横排分类
    private HorizontalListView horizonListView;
    private PicAdapter adapter;

    private OnBannerClickListener clickListener;

    public NewHomeBannerView(Context context) {
        super(context);
        initView(context);
    }

    public NewHomeBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewHomeBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.view_new_home_page_banner, this);

        viewPager = (BBTCarouselViewPager) findViewById(R.id.bbt_new_banner_pagecontrol_viewpager);
        // Routes each page to a helper by its offset from the centre: below -1 or above 1 is off
        // screen, -1 through 0 covers the centred page and the one to its left, and above 0
        // through 1 covers the page to its right.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {

                if (position < -1) {
                    transformOutOfRange(view, position);
                } else if (position <= 0) {
                    transformLeft(view, position);
                } else if (position <= 1) {
                    transformRight(view, position);
                } else {
                    transformOutOfRange(view, position);
                }
            }

            public void transformOutOfRange(View view, float position) {

            }

            public void transformLeft(View view, float positionOffset) {

            }

            public void transformRight(View view, float positionOffset) {

            }
        });
        // This path calls clickListener without a null check, so a listener must be set before the
        // carousel can be tapped.
        viewPager.setOnClickPageListener(new BBTCarouselViewPager.PicClickListener() {
            @Override
            public void onPicClick(Pic pic) {
                clickListener.onPicClick(pic);
            }
        });

        indicatorLayout = (LinearLayout) findViewById(R.id.bbt_new_banner_pagecontrol_layout_indicator);

        topLayout = (RelativeLayout) findViewById(R.id.bbt_new_home_banner_top_layout);

        threeInOneLayout = (LinearLayout) findViewById(R.id.bbt_new_home_3n1_layout);
        threeInOneImage1 = (ImageView) findViewById(R.id.bbt_new_home_3n1_imageview1);
        threeInOneImage2 = (ImageView) findViewById(R.id.bbt_new_home_3n1_imageview2);
        threeInOneImage3 = (ImageView) findViewById(R.id.bbt_new_home_3n1_imageview3);

        belowLayout = (LinearLayout) findViewById(R.id.bbt_new_home_banner_below3n1_layout);

        horizonListView = (HorizontalListView) findViewById(R.id.bbt_new_home_banner_horizon_listview);
        adapter = new PicAdapter(context);
    }

    public void bindData(final GetNewHomePageData data,
                         boolean isAutoScroll,
                         boolean isLooping) {
        // A null data object changes nothing; every section keeps its previous state.
        if (data == null) {
            return;
        }

        if (data.bannerList != null && data.bannerList.size() > 0) {
            topLayout.setVisibility(VISIBLE);
            final List<Pic> pics = data.bannerList;

            // The caller's looping flag is passed through; the third argument is fixed to false.
            viewPager.setPics(pics, isLooping, false);

            // The pager takes the width from this view's own layout params. With auto-scroll, its
            // height is the screen width divided by ImageHelper's default scale. Otherwise the
            // height follows the first picture's ratio: for example, width 1080 and w2hRatio 2.0
            // give 540.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            RelativeLayout.LayoutParams viewPagerParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            viewPagerParams.width = layoutParams.width;
            if (isAutoScroll) {
                viewPagerParams.height = (int) (context.getResources().getDisplayMetrics().widthPixels / ImageHelper.getDefaultScale());
                bannerHeight = viewPagerParams.height;
            } else {
                if (pics.size() > 0) {
                    viewPagerParams.height = (int) (layoutParams.width / pics.get(0).w2hRatio);
                    bannerHeight = viewPagerParams.height;
                }
            }
            viewPager.setLayoutParams(viewPagerParams);



            // Dots from an earlier bind are removed from the layout and forgotten before new ones
            // are built, so rebinding never stacks dots.
            if (indicators != null && indicators.size() > 0) {
                for (ImageView imageView : indicators) {
                    indicatorLayout.removeView(imageView);
                }
                indicators.clear();
            }
            // Dots appear only for two or more pictures, and a picture with a null URL gets no
            // dot, so three pictures with one null URL give two dots.
            if (pics.size() > 1) {
                final int topPadding = BBTUtil.dpToPx(10f);
                final int sidePadding = BBTUtil.dpToPx(3f);
                for (int i = 0; i < pics.size(); i++) {
                    if (pics.get(i).picUrl != null) {
                        final ImageView indicator = new ImageView(context);
                        LinearLayout.LayoutParams indicatorParams = new LayoutParams(BBTUtil.dpToPx(7f), BBTUtil.dpToPx(7f));
                        indicatorParams.setMargins(sidePadding, topPadding, sidePadding, 0);
                        indicator.setLayoutParams(indicatorParams);

                        // Each dot starts active or normal from the old currentIndex, but
                        // setCurrentIndicator(0) below repaints them all and leaves only the first
                        // dot active.
                        if (currentIndex == 0) {
                            indicator.setBackgroundResource(R.drawable.dot_action);
                        } else {
                            indicator.setBackgroundResource(R.drawable.dot_normal);
                        }
                        indicatorLayout.addView(indicator);
                        indicators.add(indicator);
                    }
                }
                currentIndex = 0;
                setCurrentIndicator(currentIndex);
            }

        } else {
            topLayout.setVisibility(GONE);
        }

        if (data.userTopBanner != null) {
            threeInOneLayout.setVisibility(VISIBLE);
            // The left picture is half the screen wide and sized by its own ratio. Each right
            // picture gets half that height, so the two right pictures together match the left
            // one: a 1080 px screen with ratio 0.75 gives 540 wide, 720 tall, and 360 for each
            // right picture.
            int screenWidth = (int) (BBTUtil.getScreenWidth() / 2f);
            int height = (int)(screenWidth / data.userTopBanner.picL.w2hRatio );
            LinearLayout.LayoutParams imageLayoutParams1 = (LinearLayout.LayoutParams) threeInOneImage1.getLayoutParams();
            imageLayoutParams1.height = height;
            threeInOneImage1.setLayoutParams(imageLayoutParams1);

            LinearLayout.LayoutParams imageLayoutParams2 = (LinearLayout.LayoutParams) threeInOneImage2.getLayoutParams();
            imageLayoutParams2.height = (int) (height / 2f);
            threeInOneImage2.setLayoutParams(imageLayoutParams2);

            LinearLayout.LayoutParams imageLayoutParams3 = (LinearLayout.LayoutParams) threeInOneImage3.getLayoutParams();
            imageLayoutParams3.height = (int) (height / 2f);
            threeInOneImage3.setLayoutParams(imageLayoutParams3);
            // Each of the three slots is filled and made clickable only when its Pic is present; a
            // missing slot keeps its new size but also keeps whatever image and listener it had
            // before.
            if (data.userTopBanner.picL != null) {
                ImageHelper.displayImage(data.userTopBanner.picL.picUrl, threeInOneImage1);
                threeInOneImage1.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPicClick(data.userTopBanner.picL);
                        }
                    }
                });
            }

            if (data.userTopBanner.picR1 != null) {
                ImageHelper.displayImage(data.userTopBanner.picR1.picUrl, threeInOneImage2);
                threeInOneImage2.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPicClick(data.userTopBanner.picR1);
                        }
                    }
                });
            }
            if (data.userTopBanner.picR2 != null) {
                ImageHelper.displayImage(data.userTopBanner.picR2.picUrl, threeInOneImage3);
                threeInOneImage3.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPicClick(data.userTopBanner.picR2);
                        }
                    }
                });
            }

        } else {
            threeInOneLayout.setVisibility(GONE);
        }

        if (data.activityBannerList != null && data.activityBannerList.size() > 0) {
            belowLayout.setVisibility(VISIBLE);
            // Old activity banners are cleared first, so each bind rebuilds the stack from the
            // current list.
            belowLayout.removeAllViews();
            int screenWidth = BBTUtil.getScreenWidth();

            for (final Pic pic : data.activityBannerList) {
                // Entries that are null or lack a URL are skipped. Each kept banner spans the
                // screen width, with its height taken from its ratio: for example, 1080 / 3.0 =
                // 360 px.
                if (pic != null && pic.picUrl != null) {
                    LinearLayout.LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.width = screenWidth;
                    params.height = (int) (screenWidth / pic.w2hRatio);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageHelper.displayImage(pic.picUrl, imageView);
                    belowLayout.addView(imageView);
                    imageView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (clickListener != null) {
                                clickListener.onPicClick(pic);
                            }
                        }
                    });
                }
            }
        } else {
            belowLayout.setVisibility(GONE);
        }

        // The category list is only hidden here; nothing in bindData makes it visible again after
        // an empty bind.
        if (data.categoryBannerList == null || data.categoryBannerList.size() <= 0) {
            horizonListView.setVisibility(GONE);
        }
    }

    /**
     * Starts the carousel loop. It registers a page-change listener that syncs the handler and the
     * dots, moves the pager to page 1073741823 so that page is reported as selected, and queues
     * the first advance. With four dots, that page lights dot 1073741823 % 4 = 3. Each call adds
     * another page-change listener.
     */
    public void startAutoScroll() {
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page, whether reached by a swipe or by the handler, becomes the
                // handler's counter, so the next automatic step continues from it.
                handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_SET_PAGE, position, 0));
                setCurrentIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging sends a pause, which works only by cancelling the pending advance.
                // Returning to idle queues a fresh advance after SCROLL_DELAY, so auto-scroll
                // resumes 3 s after any swipe settles.
                switch (state) {
                    case 1:// 手势拖动中
                        handler.sendEmptyMessage(ImageHandler.MSG_PAUSE_SCROLL);
                        break;
                    case 2:// 自动滑向目标页中
                        break;
                    case 0:// 空闲
                        handler.sendEmptyMessageDelayed(ImageHandler.MSG_NEXT_PAGE, handler.SCROLL_DELAY);
                        break;
                }
            }
        });
        // 设置当前页
        setCurrentItem(1073741823);
        //开始滚动
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first advance arrives no sooner than 1000 + 3000 = 4000 ms after
                // startAutoScroll.
                handler.sendEmptyMessageDelayed(ImageHandler.MSG_NEXT_PAGE, handler.SCROLL_DELAY);
            }
        }, 1000);
    }


    /**
     * Drives the carousel from the main-thread message queue, holding the view weakly and keeping
     * its own page counter in currentPage.
     */
    public static class ImageHandler extends Handler {

        protected static final int MSG_NEXT_PAGE = 1;
        protected static final int MSG_RESUME_SCROLL = 3;
        protected static final int MSG_SET_PAGE = 4;
        protected static final int MSG_PAUSE_SCROLL = 2;
        protected static final long SCROLL_DELAY = 3000;// 滚动延时
        private WeakReference<NewHomeBannerView> viewRef;
        /**
         * Page the handler advances from: MSG_SET_PAGE overwrites it with the pager's selected
         * page, and MSG_NEXT_PAGE increments it.
         */
        private int currentPage = 0;

        protected ImageHandler(WeakReference<NewHomeBannerView> viewRef) {
            this.viewRef = viewRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("ImageHandler", "receive message " + msg.what);
            NewHomeBannerView viewPager = viewRef.get();
            // Once the view has been collected, the message is dropped.
            if (viewPager != null) {
                // Every message first cancels any queued MSG_NEXT_PAGE, so handling one leaves at
                // most one advance pending. That cancellation is all MSG_PAUSE_SCROLL does.
                // MSG_SET_PAGE cancels the queued advance too, which leaves the next advance to
                // the idle scroll state or to a later MSG_NEXT_PAGE.
                if (viewPager.handler.hasMessages(MSG_NEXT_PAGE)) {
                    viewPager.handler.removeMessages(MSG_NEXT_PAGE);
                }
                switch (msg.what) {
                    case MSG_NEXT_PAGE:
                        // Advances one page and re-queues itself, so the loop runs until a later
                        // message cancels it: from page 1073741823 it moves to 1073741824.
                        currentPage++;
                        viewPager.setCurrentItem(currentPage);
                        viewPager.handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, SCROLL_DELAY);
                        break;
                    case MSG_PAUSE_SCROLL:
                        break;
                    case MSG_RESUME_SCROLL:
                        viewPager.handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, SCROLL_DELAY);
                        break;
                    case MSG_SET_PAGE:
                        currentPage = msg.arg1;
                        break;
                    default:
                        break;
                }
            }
        }
    }



    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, true);
    }

    /**
     * 设置当前指示器
     */
    public void setCurrentIndicator(int position) {

        // With no dots, currentIndex keeps its value and the bounds check below skips painting.
        // Otherwise any page number is folded into range: page 7 with 3 dots gives 1.
        if (indicators.size() > 0) {
            currentIndex = position % indicators.size();
        }

        // All dots are reset to normal before the chosen one is lit, so at most one dot is active.
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setBackgroundResource(R.drawable.dot_normal);
        }

        if (currentIndex < indicators.size()) {
            indicators.get(currentIndex).setBackgroundResource(R.drawable.dot_action);
        }
    }

    /**
     * 为轮播ViewPager添加页面切换监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Adds rather than replaces, so earlier listeners keep firing.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setOnClickPageControlListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callers implement its one method to receive the Pic behind any tapped picture.
     */
    public static abstract class OnBannerClickListener {
        public abstract void onPicClick(Pic pic);
    }
}
