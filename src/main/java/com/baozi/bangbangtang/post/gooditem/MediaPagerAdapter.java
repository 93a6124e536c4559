/*
 * Supplies the pages of a ViewPager that shows media items one per page. A still image is loaded
 * with Glide into a zoomable view, and a video plays in a TextureVideoView whose height is scaled
 * to the screen width. Each page is inflated fresh in instantiateItem and removed in destroyItem,
 * so no page views are reused. The adapter-wide muted and autoPlay flags are read when a page is
 * built and when its video is prepared. Their setters call notifyDataSetChanged, and because
 * getItemPosition returns POSITION_NONE the pager then rebuilds every page, so new flag values
 * take effect at once.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.common.view.ZoomImageView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.bumptech.glide.Glide;
import com.waynell.videolist.widget.TextureVideoView;

import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private Context context;
    private List<BBTVideoUtil.MediaItem> items;
    private int screenWidth;
    /**
     * Shared by all pages: a page's mute button writes it, and each video reads it in onPrepared,
     * so a video prepared later takes on the last choice made on any page.
     */
    private boolean muted = false;
    /**
     * Read when a video page is built, to decide whether playback is started or stopped.
     */
    private boolean autoPlay = true;

    public MediaPagerAdapter(Context context, List<BBTVideoUtil.MediaItem> items) {
        this.context = context;
        this.items = items;
        // Read once, at construction; every video height below is derived from this width.
        this.screenWidth = BBTUtil.getScreenWidth();
    }

    public void setItems(List<BBTVideoUtil.MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as an empty pager.
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (items == null) {
            // Only reached if the pager asks for a page while items is null, because getCount
            // reports 0 in that case; no view is added to the container.
            return null;
        } else {
            final BBTVideoUtil.MediaItem item = items.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated without a parent, and attached to the container only after it is fully set
            // up.
            View view = inflater.inflate(R.layout.view_imagevideo_pager, null);

            final ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.bbt_imagevideo_preview_image);
            final LinearLayout videoLayout = (LinearLayout) view.findViewById(R.id.bbt_imagevideo_preview_video_layout);
            final TextureVideoView videoView = (TextureVideoView) view.findViewById(R.id.bbt_imagevideo_preview_video);

            final ImageView muteImage = (ImageView) view.findViewById(R.id.bbt_imagevideo_preview_video_mute_image);

            Resources resources = context.getResources();
            // The icon's selected state means sound is on: the click handler and onPrepared both
            // set selected exactly when the video is unmuted.
            muteImage.setImageDrawable(DrawableFactory.createStateSelector(resources.getDrawable(R.drawable.ic_video_mute), resources.getDrawable(R.drawable.ic_video_unmute), null, null, null));

            LinearLayout muteLayout = (LinearLayout) view.findViewById(R.id.bbt_imagevideo_preview_video_mute_layout);
            muteLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Toggles from the icon's current state and records the choice in the shared
                    // flag, so that pages prepared later follow it.
                    if (!muteImage.isSelected()) {
                        muted = false;
                        videoView.unMute();
                        muteImage.setSelected(true);
                    } else {
                        muted = true;
                        videoView.mute();
                        muteImage.setSelected(false);
                    }
                }
            });

            if (item != null) {
                if (item.isVideo) {
                    int rotation = BBTVideoUtil.getInstance().getVideoRotation(item.path);
                    // Height keeps the item's aspect ratio at full screen width: for width 1080
                    // and a 1920x1080 item, 1080 / 1.777 gives 607.
                    int videoHeight = (int) (screenWidth / (item.width / (float) item.height));

                    // Rotated videos have width and height swapped
                    if (rotation == 90 || rotation == 270) {
                        videoHeight = (int) (screenWidth / (item.height / (float) item.width));
                    }

                    LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                    videoParams.height = videoHeight;
                    videoView.setLayoutParams(videoParams);

                    imageView.setVisibility(View.INVISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);

                    videoView.setVideoURI(Uri.parse(item.path));

                    // The isStarted checks keep a second start or stop off a player that is
                    // already in that state.
                    if (autoPlay) {
                        if (!videoView.isStarted()) {
                            videoView.start();
                        }
                    }  else {
                        if (videoView.isStarted()) {
                            videoView.stop();
                        }
                    }

                    // Mute is applied in onPrepared, once the player is ready, so each rebuilt
                    // page follows the shared flag and its icon matches it. The other callbacks do
                    // nothing.
                    videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                        }

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (muted) {
                                videoView.mute();
                                muteImage.setSelected(false);
                            } else {
                                videoView.unMute();
                                muteImage.setSelected(true);
                            }
                        }

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            return false;
                        }

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }

                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {

                        }

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                        }
                    });
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(item.path).into(imageView);
                }
            }

            // The inflated view itself is the page key returned to the pager, and isViewFromObject
            // matches it by identity.
            container.addView(view);

            return view;
        }
    }

    /**
     * The rebuild started here re-runs instantiateItem for every page, so each video is started or
     * stopped again under the new flag.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        notifyDataSetChanged();
    }

    /**
     * Each rebuilt page reapplies this value when its video is prepared.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes every existing page count as gone on each notifyDataSetChanged, so pages are
        // always rebuilt rather than kept.
        return POSITION_NONE;
    }
}
