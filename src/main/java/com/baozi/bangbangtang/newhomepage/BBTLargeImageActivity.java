/*
 * Shows a full-screen, swipeable gallery of LookItem images passed in the launching Intent, and
 * reports back which page the user tapped. onCreate reads the list, start index, share data and
 * two look ids from the extras, then builds a LargeImageAdapter. It wires three paths: a tap on a
 * page returns RESULT_OK with that page's index and closes; a tap on a tag either opens
 * BBTUserItemActivity over a blurred snapshot or routes to an item page; a tap on the detail text
 * opens a feed detail page. The adapter creates one LargeImageItemView per page and forwards its
 * events to the activity through OnImageActionListener.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.common.view.ZoomViewPager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

import java.io.Serializable;
import java.util.List;

public class BBTLargeImageActivity extends BaseActivity
{
    /**
     * Extra keys. MEDIA_LIST_KEY must hold a Serializable List of LookItem. CURRENT_INDEX_KEY is
     * read on launch as the start page and written into the result Intent as the tapped page.
     */
    public static final String MEDIA_LIST_KEY = "MEDIA_LIST";
    public static final String CURRENT_INDEX_KEY = "CURRENT_INDEX";
    public static final String SHARE_DATA_KEY = "SHARE_DATA";
    public static final String MULTI_LOOK_ID_KEY = "MULTI_LOOK_ID";
    public static final String REVIEW_LOOK_ID_KEY = "REVIEW_LOOK_ID";

    private ZoomViewPager viewPager;
    private TextView indexText;
    private TextView detailText;
    private LargeImageAdapter adapter;

    /**
     * Set only when the media-list extra is a List. Both the page count and the total in the index
     * text come from it.
     */
    private List<LookItem> items;
    private ShareData shareData;
    /**
     * When non-empty, the detail text opens the multi-look page; reviewLookId is tried only when
     * this is empty.
     */
    private String multiLookId;
    private String reviewLookId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_large_image);

        viewPager = (ZoomViewPager) findViewById(R.id.bbt_large_image_zoom_viewpager);
        indexText = (TextView) findViewById(R.id.bbt_large_image_zoom_index_text);
        detailText = (TextView) findViewById(R.id.bbt_large_image_zoom_detail_text);

        // With no extras, or a media extra that is not a List, no adapter is attached. The pager
        // then stays empty and none of the click handlers below are set.
        Bundle args = getIntent().getExtras();
        if (args != null)
        {
            Serializable seria = args.getSerializable(MEDIA_LIST_KEY);
            shareData = (ShareData) args.getSerializable(SHARE_DATA_KEY);
            multiLookId = args.getString(MULTI_LOOK_ID_KEY);
            reviewLookId = args.getString(REVIEW_LOOK_ID_KEY);
            // instanceof is also false for null, so items is non-null inside this block.
            if (seria instanceof List)
            {
                // Raw cast: the elements are not checked here, so a wrong element type surfaces
                // only when a page reads its item.
                items = (List) seria;
                adapter = new LargeImageAdapter();
                adapter.setListener(new LargeImageAdapter.OnImageActionListener()
                {
                    @Override
                    public void onIndexChosen(int index)
                    {
                        // Hands the tapped page's index back to the caller under
                        // CURRENT_INDEX_KEY, then closes this screen; for example, tapping the
                        // third image returns 2.
                        Intent intent = new Intent();
                        intent.putExtra(CURRENT_INDEX_KEY, index);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onTagClicked(BBTTagView tagView)
                    {
                        // A missing tag view and a tag without a MsgPoint are both ignored.
                        if(tagView == null)
                        {
                            return;
                        }
                        final MsgPoint msgPoint = tagView.getMsgPoint();
                        if(msgPoint == null)
                        {
                            return;
                        }

                        // 打开用户单品页
                        if(msgPoint.msgType == 2)
                        {
                            // The next activity starts only after BlurBehind finishes blurring
                            // this activity. The MsgPoint is passed on under DATA_MSG_POINT, with
                            // the popup enter and exit animations.
                            BlurBehind.getInstance().execute(BBTLargeImageActivity.this, new OnBlurCompleteListener()
                            {
                                @Override
                                public void onBlurComplete()
                                {
                                    Intent intent = new Intent(BBTLargeImageActivity.this, BBTUserItemActivity.class);
                                    Bundle args = new Bundle();
                                    args.putSerializable("DATA_MSG_POINT", msgPoint);
                                    intent.putExtras(args);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                                }
                            });
                        }
                        // 点到某个单品
                        else
                        {
                            // Every msgType other than 2 lands here. The item id is appended as-is
                            // to an openvc route, which VcRouter resolves.
                            String sellItemUrl = "openvc://?vc=sellitemvc&itemid=" + msgPoint.itemId;
                            VcRouter.routeUrl(sellItemUrl, BBTLargeImageActivity.this);
                        }
                    }
                });
                // Defaults to 0 when the extra is absent; out-of-range values are clamped below.
                final int currentIndex = args.getInt(CURRENT_INDEX_KEY, 0);

                if (items != null && items.size() > 0)
                {
                    // Uses the same clamp as showIndex, shown 1-based. With 3 items, index 1 shows
                    // 2/3 and index 5 falls back to 1/3. An empty list leaves the text untouched.
                    indexText.setText(String.valueOf((currentIndex < 0 || currentIndex >= items.size() ? 0 : currentIndex) + 1) + "/" + String.valueOf(items.size()));
                }

                // Clamped copy used by both the adapter and the pager. With an empty list, 0 is
                // itself out of range, so showIndex simply stays 0.
                int showIndex = currentIndex;
                if (showIndex < 0 || showIndex >= items.size())
                {
                    showIndex = 0;
                }

                adapter.setData(items, showIndex);
                viewPager.setAdapter(adapter);
                // Keeps the 1-based position/total text in step as the user swipes.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        indexText.setText(String.valueOf(position + 1) + "/" + String.valueOf(items.size()));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                });
                // false skips the scroll animation, so the gallery opens directly on the chosen
                // page.
                viewPager.setCurrentItem(showIndex, false);

                detailText.setOnClickListener(new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View view)
                    {
                        // multiLookId wins when both ids are set; with neither set, the click does
                        // nothing.
                        if(!TextUtils.isEmpty(multiLookId))
                        {
                            BBTFeedDetailActivity.launch(BBTLargeImageActivity.this, ApiUrls.getMultiLookUrl() + multiLookId);
                        }
                        else if(!TextUtils.isEmpty(reviewLookId))
                        {
                            BBTFeedDetailActivity.launch(BBTLargeImageActivity.this, ApiUrls.getReviewLookUrl() + reviewLookId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a fresh LargeImageItemView for each page on demand and removes it when the pager
     * drops the page. The view itself is the page key, which is why isViewFromObject compares by
     * identity and destroyItem casts the object back to View.
     */
    private static class LargeImageAdapter extends PagerAdapter
    {
        private int currentIndex = 0;
        private List<LookItem> items;
        private OnImageActionListener listener;

        public void setListener(OnImageActionListener listener)
        {
            this.listener = listener;
        }

        /**
         * Keeps a reference to the caller's list rather than a copy. It does not notify the pager,
         * so it must be called before setAdapter for getCount to see the list.
         */
        public void setData(List<LookItem> items, int currentIndex)
        {
            this.items = items;
            this.currentIndex = currentIndex;
        }

        @Override
        public int getCount()
        {
            // A null list yields zero pages rather than an exception.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        public View createPage(final ViewGroup parentView, final int position)
        {
            LargeImageItemView largeImageView = new LargeImageItemView(parentView.getContext());
            if(items != null)
            {
                largeImageView.setData(items.get(position));
            }
            // Each page fills the container in both directions.
            parentView.addView(largeImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // position is captured per page, so a tap reports the index this view was built for.
            largeImageView.setListener(new LargeImageItemView.LargeImageListener()
            {
                @Override
                public void onPointClick(BBTTagView tagView)
                {
                    if(listener != null)
                    {
                        listener.onTagClicked(tagView);
                    }
                }

                @Override
                public void onTap()
                {
                    if (listener != null)
                    {
                        if (listener != null)
                        {
                            listener.onIndexChosen(position);
                        }
                    }
                }
            });
            return largeImageView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        /**
         * Implemented by the activity. onIndexChosen receives the tapped page's position;
         * onTagClicked receives the tag view, which may be null.
         */
        public interface OnImageActionListener
        {
            public void onIndexChosen(int index);
            public void onTagClicked(BBTTagView tagView);
        }
    }
}
