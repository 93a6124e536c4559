/*
 * A full-screen pager that previews a list of MediaItem entries, showing type 1 as a zoomable
 * image and type 2 as a video sized to the screen width. The activity reads the list, start index
 * and a review look id from the extras. Tapping a page closes the screen, and the detail text
 * opens the review look feed page. Playback follows the adapter's autoPlay flag, which page
 * selection, onResume, onPause and the detail click all change. Each change rebuilds the pages
 * through POSITION_NONE, so every new page decides whether to start its video. A muted flag in the
 * adapter carries the mute choice across pages.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.common.view.ZoomImageView;
import com.baozi.bangbangtang.common.view.ZoomViewPager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.waynell.videolist.widget.TextureVideoView;

import java.util.List;

public class BBTMediaListPreviewActivity extends BaseActivity
{
    public static final String MEDIA_ITEM_LIST_KEY = "MEDIA_ITEM_LIST";
    public static final String CURRENT_INDEX_KEY = "CURRENT_INDEX";
    public static final String REVIEW_LOOK_ID_KEY = "REVIEW_LOOK_ID";

    private ZoomViewPager viewPager;
    private TextView indexText;
    private TextView detailText;

    private MediaPagerAdapter adapter;

    private List<MediaItem> mediaItems;
    private int currentIndex;
    private String reviewLookId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_media_list_preview);

        // Without extras, mediaItems stays null and the adapter reports no pages.
        Bundle args = getIntent().getExtras();
        if(args != null)
        {
            mediaItems = (List<MediaItem>) args.getSerializable(MEDIA_ITEM_LIST_KEY);
            // getInt defaults to 0 when the extra is missing.
            currentIndex = args.getInt(CURRENT_INDEX_KEY);
            reviewLookId = args.getString(REVIEW_LOOK_ID_KEY);
        }

        // The adapter holds this same list, so onPageSelected and the pages read the same items.
        adapter = new MediaPagerAdapter(this, mediaItems);
        adapter.setListener(new MediaPagerAdapter.OnMediaTapListener()
        {
            @Override
            public void onMediaTapped(MediaItem mediaItem)
            {
                // Any tap on an image or video page closes the preview; the tapped item is not
                // used.
                finish();
            }
        });

        indexText = (TextView) findViewById(R.id.bbt_medialist_preview_index_text);
        detailText = (TextView) findViewById(R.id.bbt_medialist_preview_detail_text);
        detailText.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                if(!TextUtils.isEmpty(reviewLookId))
                {
                    // Turned off before leaving, so the rebuilt pages do not start their video;
                    // onResume turns it back on when the user returns.
                    adapter.setAutoPlay(false);
                    BBTFeedDetailActivity.launch(BBTMediaListPreviewActivity.this, ApiUrls.getReviewLookUrl() + reviewLookId);
                }
            }
        });
        viewPager = (ZoomViewPager) findViewById(R.id.bbt_medialist_preview_viewpager);
        viewPager.setAdapter(adapter);
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only a video page turns autoplay on. Moving to an image page turns it off, so
                // rebuilt video pages stay stopped.
                MediaItem mediaItem = mediaItems.get(position);
                if (mediaItem != null && mediaItem.mediaType == 2)
                {
                    adapter.setAutoPlay(true);
                }
                else
                {
                    adapter.setAutoPlay(false);
                }
                // Rebuilds every page. Because of POSITION_NONE, each page's instantiateItem
                // re-checks autoPlay and which page is current.
                adapter.notifyDataSetChanged();

                // 1-based position over total; for example, the second of four items shows 2/4.
                indexText.setText(String.valueOf(position + 1) + "/" + String.valueOf(mediaItems.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // false skips the scroll animation. ViewPager clamps an out-of-range index into the page
        // range.
        viewPager.setCurrentItem(currentIndex, false);
        // When the pager ends up on page 0, the handler is called directly, so the first page's
        // autoplay and index text are set up just as after a swipe.
        if(viewPager.getCurrentItem() == 0 && adapter.getCount() > 0)
        {
            pageChangeListener.onPageSelected(0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-enables autoplay and rebuilds the pages so the visible video starts again; this also
        // runs right after onCreate. autoPlay affects only video pages, so it starts nothing while
        // an image page is shown.
        adapter.setAutoPlay(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // setAutoPlay rebuilds the pages with autoPlay false, so the new pages do not start their
        // videos while the screen is in the background.
        adapter.setAutoPlay(false);
    }

    /**
     * Pages are inflated from view_imagevideo_pager and torn down by removal, and the inflated
     * layout is the page key. screenWidth is read once, in the constructor, and used to size video
     * pages.
     */
    private static class MediaPagerAdapter extends PagerAdapter
    {
        private Context context;
        private List<MediaItem> mediaItems;
        private int screenWidth;

        /**
         * Shared across pages: a mute choice made on one video is applied when any later-built
         * video is prepared.
         */
        private boolean muted = false;
        /**
         * Checked only while a video page is built. The video starts only when this is true and
         * the page is the pager's current item.
         */
        private boolean autoPlay = true;

        public void setData(List<MediaItem> mediaItems)
        {
            this.mediaItems = mediaItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mediaItems != null ? mediaItems.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Returns no page when there is no list; getCount is 0 in that case.
            if(mediaItems == null)
            {
                return null;
            }

            final MediaItem item = mediaItems.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, then added to the container by hand at the end.
            final View layout = inflater.inflate(R.layout.view_imagevideo_pager, null);

            final ZoomImageView image = (ZoomImageView) layout.findViewById(R.id.bbt_imagevideo_preview_image);
            image.setOnViewTapListener(new ZoomImageView.OnViewTapListener()
            {
                @Override
                public void onViewTap(View view, float x, float y)
                {
                    if(listener != null)
                    {
                        listener.onMediaTapped(item);
                    }
                }
            });

            final LinearLayout videoLayout = (LinearLayout) layout.findViewById(R.id.bbt_imagevideo_preview_video_layout);
            final TextureVideoView videoView = (TextureVideoView) layout.findViewById(R.id.bbt_imagevideo_preview_video);
            videoView.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View view)
                {
                    if(listener != null)
                    {
                        listener.onMediaTapped(item);
                    }
                }
            });

            // The icon's selected state tracks sound: selected means unmuted, as both the mute
            // click and onPrepared set it.
            final ImageView muteImage = (ImageView) layout.findViewById(R.id.bbt_imagevideo_preview_video_mute_image);
            muteImage.setImageDrawable(DrawableFactory.createStateSelector(
                    context.getResources().getDrawable(R.drawable.ic_video_mute),
                    context.getResources().getDrawable(R.drawable.ic_video_unmute), null, null, null));
            final LinearLayout muteLayout = (LinearLayout) layout.findViewById(R.id.bbt_imagevideo_preview_video_mute_layout);
            muteLayout.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View view)
                {
                    // Toggles from the icon state, not from muted, then writes muted so that pages
                    // built later follow the same choice.
                    if(!muteImage.isSelected())
                    {
                        muted = false;
                        videoView.unMute();
                        muteImage.setSelected(true);
                    }
                    else
                    {
                        muted = true;
                        videoView.mute();
                        muteImage.setSelected(false);
                    }
                }
            });

            if (item != null)
            {
                if (item.mediaType == 2)
                {
                    image.setVisibility(View.INVISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);
                    muteLayout.setVisibility(View.VISIBLE);

                    // Keeps the item's width-to-height ratio at full screen width; for example,
                    // 1080 / 1.5 gives 720 pixels, truncated by the int cast.
                    int videoHeight = (int) (screenWidth / item.w2hRatio);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                    lp.height = videoHeight;
                    videoView.setLayoutParams(lp);

                    // Plays the URL returned by AppContext's proxy for item.videoUrl. The
                    // container below is the pager itself, so its current item tells whether this
                    // page is the one on screen.
                    videoView.setVideoPath(AppContext.getProxy().getProxyUrl(item.videoUrl));
                    // Which branch runs depends on the adapter's autoPlay and whether this page is
                    // the current item at the time this page is built.
                    if(autoPlay && ((ViewPager) container).getCurrentItem() == position)
                    {
                        if(!videoView.isStarted())
                        {
                            videoView.start();
                        }
                    }
                    else
                    {
                        if(videoView.isStarted())
                        {
                            videoView.stop();
                        }
                    }
                    // The onPrepared callback reapplies the adapter's muted flag to the player
                    // and sets the matching mute icon state.
                    videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer)
                        {
                            if(muted)
                            {
                                videoView.mute();
                                muteImage.setSelected(false);
                            }
                            else
                            {
                                videoView.unMute();
                                muteImage.setSelected(true);
                            }
                        }

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {

                        }

                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
                        {

                        }

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
                        {

                        }

                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
                        {
                            return false;
                        }

                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                        {
                            return false;
                        }
                    });
                }
                else if (item.mediaType == 1)
                {
                    // Type 1 shows the image and hides the video and mute areas. Any other type
                    // keeps the layout defaults with nothing loaded.
                    image.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.INVISIBLE);
                    muteLayout.setVisibility(View.INVISIBLE);

                    ImageHelper.displayImage(item.picUrl, image);
                }
            }

            // A null item still yields an added page, with no media loaded.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes every notifyDataSetChanged discard and re-create all pages. This
            // is how autoPlay and muted changes reach the video views.
            return POSITION_NONE;
        }

        /**
         * Takes effect only through the rebuild it triggers; pages already built are otherwise
         * untouched.
         */
        public void setAutoPlay(boolean autoPlay)
        {
            this.autoPlay = autoPlay;
            notifyDataSetChanged();
        }

        public void setMuted(boolean muted)
        {
            this.muted = muted;
            notifyDataSetChanged();
        }

        public void setListener(OnMediaTapListener listener)
        {
            this.listener = listener;
        }

        /**
         * screenWidth comes from BBTUtil at construction and is not refreshed afterwards.
         */
        public MediaPagerAdapter(Context context, List<MediaItem> mediaItems)
        {
            this.context = context;
            this.mediaItems = mediaItems;
            screenWidth = BBTUtil.getScreenWidth();
        }

        private OnMediaTapListener listener;
        public interface OnMediaTapListener
        {
            public void onMediaTapped(MediaItem mediaItem);
        }
    }
}
