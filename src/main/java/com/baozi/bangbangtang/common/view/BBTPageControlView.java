/*
 * Image carousel: a BBTCarouselViewPager with a row of indicator dots, plus optional automatic
 * paging. setPics gives the pics to the pager, sizes the pager and builds one dot for each pic
 * with a non-null URL. startAutoScroll adds a page listener that feeds AutoScrollHandler. The
 * handler moves forward one page every 3000 ms through a chain of delayed MSG_NEXT messages, and
 * the chain pauses while the user drags. Each selected pager position maps to a dot by modulo, so
 * setPics should come before startAutoScroll for the dots to follow the pages.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播器控件
 *
 */
public class BBTPageControlView extends LinearLayout {
    /**
     * Kept for building the dot views and reading screen metrics.
     */
    private Context context;
    // 图片轮播视图
    public BBTCarouselViewPager viewPager;
    public LinearLayout rootLayout;
    private PageClickListener clickListener;

    // 滚动图片右下指示器原点 下
    private LinearLayout indicatorLayout;
    private List<Pic> picList;
    /**
     * One dot per pic with a non-null picUrl, in list order; rebuilt by each setPics call.
     */
    public ArrayList<ImageView> indicators = new ArrayList<ImageView>();

    /**
     * The handler reaches this view only through a WeakReference, so queued delayed messages do
     * not keep the view reachable.
     */
    private AutoScrollHandler handler = new AutoScrollHandler(new WeakReference<BBTPageControlView>(this));
    // 当前轮换显示的图片页面的索引
    private int currentIndex = 0;
    /**
     * Pager height computed by setPics; 0 until a height has been computed.
     */
    private int fixedHeight = 0;

    public BBTPageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTPageControlView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 自动轮播的handler，通过弱引用持有控件
     */
    public static class AutoScrollHandler extends Handler {
        // 命令 滚动到下一页
        protected static final int MSG_NEXT = 1;
        // 命令 停止滚动 ViewPager 拖拽滚动页面时通知 handler 停止自动滚动
        protected static final int MSG_STOP = 2;
        // 命令 继续滚动
        protected static final int MSG_RESUME = 3;
        // 命令 记录选中的页面
        protected static final int MSG_SELECT = 4;
        // 切换时间 毫秒
        protected static final long DELAY_MS = 3000;

        /**
         * The pager position the next advance starts from, kept in step by MSG_SELECT from
         * onPageSelected.
         */
        private int currentPage = 0;
        private WeakReference<BBTPageControlView> viewRef;

        protected AutoScrollHandler(WeakReference<BBTPageControlView> view) {
            viewRef = view;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("ImageHandler", "receive message " + msg.what);
            // Once the view is gone, the message is dropped and no further advance is scheduled,
            // which ends the chain.
            BBTPageControlView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Every message first cancels a pending MSG_NEXT, so at most one advance is queued.
            // MSG_STOP needs no case because this cancel is its whole effect, and MSG_SELECT also
            // leaves nothing queued until a new MSG_NEXT arrives.
            if (view.handler.hasMessages(MSG_NEXT)) {
                view.handler.removeMessages(MSG_NEXT);
            }
            switch (msg.what) {
                case MSG_RESUME:
                    view.handler.sendEmptyMessageDelayed(MSG_NEXT, DELAY_MS);
                    break;
                case MSG_NEXT:
                    // Example: after MSG_SELECT with arg1 1073741823, MSG_NEXT moves to 1073741824
                    // and queues the next advance 3000 ms later.
                    currentPage++;
                    view.setCurrentItem(currentPage);
                    view.handler.sendEmptyMessageDelayed(MSG_NEXT, DELAY_MS);
                    break;
                case MSG_SELECT:
                    currentPage = msg.arg1;
                    break;
            }
        }
    }

    public static class LoopPagerAdapter extends PagerAdapter {

        private ArrayList<RelativeLayout> pages;
        private boolean infinite = false;

        public LoopPagerAdapter(ArrayList<RelativeLayout> pages,
                                boolean infiniteScroll) {
            this.pages = pages;
            this.infinite = infiniteScroll;
        }

        @Override
        public int getCount() {
            // Infinite mode reports Integer.MAX_VALUE positions, except when the list is non-null
            // with 0 or 1 page, where the real size is returned so a lone page does not loop.
            // Finite mode returns the size, or 0 for a null list.
            return infinite ? (pages != null && pages.size() < 2) ? pages
                    .size() : Integer.MAX_VALUE : pages != null ? pages.size()
                    : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a virtual position to a real page: position 7 with 3 pages gives 1. The
            // negative check corrects Java's remainder sign if a position were ever negative.
            position = position % pages.size();
            if (position < 0) {
                position = position + pages.size();
            }
            RelativeLayout page = pages.get(position);
            // One page view serves many positions and a view can have only one parent, so it is
            // removed from its current parent before being added.
            ViewParent vp = page.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(page);
            }
            container.addView(page);
            return page;
        }
    }

    /**
     * 点击事件回调接口
     *
     */
    public static abstract class PageClickListener {
        public abstract void onPageClick(Pic model);
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        rootLayout = (LinearLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.view_bbtpage_control, this);
        // 图片封面 viewPager
        viewPager = (BBTCarouselViewPager) findViewById(R.id.bbt_pagecontrol_viewpager);
        // 页面过度效果
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                // position is the page's offset from the current page: below -1 or above 1 it is
                // off screen, from -1 to 0 it is left of center, from 0 to 1 right of it. All
                // three handlers are empty, so pages keep the pager's default slide.
                if (position < -1) {
                    transformOutside(page, position);
                } else if (position <= 0) {
                    transformLeft(page, position);
                } else if (position <= 1) {
                    transformRight(page, position);
                } else {
                    transformOutside(page, position);
                }
            }

            /**
             * 超出页面的范围
             *
             * @param page
             * @param position
             */
            public void transformOutside(View page, float position) {
            }

            /**
             * 左侧溢出
             *
             * @param page
             * @param position
             */
            public void transformLeft(View page, float position) {
            }

            /**
             * 右侧溢出
             *
             * @param page
             * @param position
             */
            public void transformRight(View page, float position) {
            }

        });
        // 监听页面点击
        viewPager.setOnClickPageListener(new BBTCarouselViewPager.PicClickListener() {

            @Override
            public void onPicClick(Pic model) {
                // There is no null check, so a listener must be set with
                // setOnClickPageControlListener before any page can be clicked.
                clickListener.onPageClick(model);
            }
        });

        // 滚动图片右下指示器原点 下

        indicatorLayout = (LinearLayout) findViewById(R.id.bbt_pagecontrol_layout_indicator);
    }

    public void setViewPagerBackground(int id) {
        if (viewPager != null) {
            viewPager.setBackgroundColor(id);
        }
    }

    public void setPics(List<Pic> picList, boolean hasFixedHeight,
                        boolean isFirstPageMargin) {
        this.picList = picList;
        viewPager.setPics(picList, isFirstPageMargin, true);
        ViewGroup.LayoutParams rootLayoutParams = this.getLayoutParams();
        // The cast requires the pager to sit in a RelativeLayout in the inflated layout. This view
        // must already have layout params, e.g. from being added to a parent, since their width is
        // copied.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager
                .getLayoutParams();
        lp.width = rootLayoutParams.width;
        // In fixed mode the height is the screen width divided by ImageHelper's default scale.
        // Otherwise the first pic's width-to-height ratio sets it, e.g. width 1080 and w2hRatio
        // 2.0 give 540. With an empty list the pager keeps its earlier height and fixedHeight does
        // not change.
        if (hasFixedHeight) {
            lp.height = (int) (context.getResources().getDisplayMetrics().widthPixels / ImageHelper
                    .getDefaultScale());
            fixedHeight = lp.height;
        } else if (picList != null && picList.size() > 0) {
            // A width of 0 or less is a MATCH_PARENT or WRAP_CONTENT constant, not pixels, so the
            // screen width is used instead.
            int width = rootLayoutParams.width > 0 ? rootLayoutParams.width : context
                    .getResources().getDisplayMetrics().widthPixels;
            lp.height = (int) (width / picList.get(0).w2hRatio);
            fixedHeight = lp.height;
        }
        viewPager.setLayoutParams(lp);
        // 清空指示器
        if (indicators != null && indicators.size() > 0) {
            for (ImageView indicator : indicators) {
                indicatorLayout.removeView(indicator);
            }
            indicators.clear();
        }

        // 判断只有一条消息的时候指示器是否需要显示
        if (picList != null && picList.size() > 1) {
            // 添加滚动图片右下指示器原点 上
            int top = BBTUtil.dpToPx(10.0F);// 指示器上边距
            int left_right = BBTUtil.dpToPx(3.0F);// 指示器左右边距
            // Pics with a null picUrl get no dot, so there can be fewer dots than pics.
            // setCurrentIndicator then takes the modulo over the dot count.
            for (int i = 0; i < picList.size(); i++) {
                if (picList.get(i).picUrl == null) {
                    continue;// 图片会出现null
                }
                ImageView indicator = new ImageView(context);
                LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
                        BBTUtil.dpToPx(7.0F), BBTUtil.dpToPx(7.0F));
                indicatorLp.setMargins(left_right, top, left_right, 0);
                indicator.setLayoutParams(indicatorLp);
                // currentIndex still holds the previous value here. setCurrentIndicator below
                // resets every dot, so only the first ends up selected.
                if (currentIndex == 0) {
                    indicator
                            .setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
                } else {
                    indicator
                            .setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
                }
                indicatorLayout.addView(indicator);
                indicators.add(indicator);
            }

            currentIndex = 0;
            setCurrentIndicator(currentIndex);
        }
    }

    public void setIndicatorOffset(int offset) {
        // The margins are replaced, leaving only a bottom margin of offset pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorLayout
                .getLayoutParams();
        lp.setMargins(0, 0, 0, offset);
        indicatorLayout.setLayoutParams(lp);
    }

    public void setIndicatorBelow(boolean isBelow) {
        if (isBelow) {
            // New params replace any offset from setIndicatorOffset, so call this first.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.bbt_pagecontrol_viewpager);
            indicatorLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM,
                    R.id.bbt_pagecontrol_viewpager);
            indicatorLayout.setLayoutParams(lp);
        }
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    /**
     * 设置指示器的可见性
     *
     * @param visibility 可视的属性
     */
    public void setPointVisibilty(int visibility) {
        indicatorLayout.setVisibility(visibility);
    }

    // 开始自动滚动
    public void startAutoScroll() {
        // Each call adds another listener through addOnPageChangeListener, so call this once per
        // view.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sends the selected position to the handler so the next automatic advance starts
                // from the page the user is on.
                handler.sendMessage(Message.obtain(handler,
                        AutoScrollHandler.MSG_SELECT, position, 0));
                setCurrentIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, and the handler's cancel stops auto
                // paging. State 0 is SCROLL_STATE_IDLE, which queues the next advance 3000 ms out.
                // Settling (2) does nothing.
                switch (state) {
                    case 1:
                        handler.sendEmptyMessage(AutoScrollHandler.MSG_STOP);
                        break;
                    case 0:
                        handler.sendEmptyMessageDelayed(
                                AutoScrollHandler.MSG_NEXT,
                                AutoScrollHandler.DELAY_MS);
                        break;
                    default:
                        break;
                }
            }
        });
        // 1073741823 is Integer.MAX_VALUE / 2, the middle of the infinite adapter's count, leaving
        // room to swipe either way.
        setCurrentItem(1073741823);
        // Adds a 1000 ms wait before the first advance is queued, so the first automatic move
        // comes about 4 s after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_NEXT,
                        AutoScrollHandler.DELAY_MS);

            }
        }, 1000L);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, true);
    }

    /**
     * Example: position 7 with 3 dots selects dot 1. With no dots, currentIndex is left as it is,
     * and the loop and the bound check both skip, so nothing is drawn.
     */
    public void setCurrentIndicator(int position) {
        if (indicators.size() > 0) {
            currentIndex = position % indicators.size();
        }

        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setBackgroundResource(
                    R.drawable.bbt_carousel_image_indicator_bg);
        }
        if (currentIndex < indicators.size())
            indicators.get(currentIndex).setBackgroundResource(
                    R.drawable.bbt_carousel_image_indicator_selected_bg);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Adds rather than replaces, so listeners added earlier keep getting events.
        viewPager.addOnPageChangeListener(listener);
    }

    public void setOnClickPageControlListener(PageClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
