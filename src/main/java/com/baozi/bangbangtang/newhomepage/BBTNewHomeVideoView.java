/*
 * Plays one feed video inside a fixed frame, cropping it to fill the frame and managing a cover
 * image, a play or loading icon and a mute button around a TextureVideoView. setVideoSource points
 * the player at a proxied url, mutes it on prepare and hides the cover when the player reports
 * info. adjustVideoSize sizes the video and scrolls two touch-blocking scroll views to centre the
 * crop. Focus changes drive playback through activeState and refreshState: a focused row plays
 * automatically only when the network type is 4, otherwise it waits for a tap on the cover, and an
 * unfocused row is stopped with its cover restored. Events go to one BBTNewHomeVideoViewListener.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.NetworkUtil;
import com.waynell.videolist.widget.TextureVideoView;

public class BBTNewHomeVideoView extends LinearLayout {

    private Context context;

    private ImageView playIcon;
    private ImageView snapshotView;
    private RelativeLayout videoLayout;
    private TextureVideoView videoView;
    private ScrollView verticalScroll;
    public ImageView muteButton;
    private HorizontalScrollView horizontalScroll;
    private RelativeLayout snapshotLayout;

    /**
     * True while the row holds focus; it is written only through onVideoFocused and
     * onVideoUnfocused.
     */
    private boolean activeState;

    //record data
    private String videoUrl;
    private BBTNewHomeVideoViewListener clickListener;

    public interface BBTNewHomeVideoViewListener{
        void onVideoClick(String url);

        void onVideoStart(String url);

        void onVideoPrepared(String videoUrl);
    }

    public BBTNewHomeVideoView(Context context) {
        super(context);
        init(context);
    }

    public BBTNewHomeVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_newhome_video, this);
        videoLayout = (RelativeLayout) findViewById(R.id.bbt_new_home_video_layout);
        videoView = (TextureVideoView) findViewById(R.id.bbt_new_home_video_view);

        snapshotLayout = (RelativeLayout) findViewById(R.id.bbt_new_home_video_snapshot_layout);
        snapshotView = (ImageView) findViewById(R.id.bbt_new_home_video_snapshot_view);
        snapshotView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isVideoLoading()) {
                    showStreamingState();
                }
            }
        });
        playIcon = (ImageView) findViewById(R.id.bbt_new_home_video_play_icon);
        // When the network type is 4 the start icon is not set here, so the icon keeps the state
        // declared in the layout.
        if (NetworkUtil.getNetworkType(AppContext.getInstance()) != 4) {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_video_start);
        }

        verticalScroll = (ScrollView) findViewById(R.id.bbt_new_home_video_scrollview);
        // Both scroll views consume every touch, so the user cannot pan the crop; only
        // adjustVideoSize moves them.
        verticalScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        horizontalScroll = (HorizontalScrollView) findViewById(R.id.bbt_new_home_video_horizon_scrollview);
        horizontalScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        muteButton = (ImageView) findViewById(R.id.bbt_new_home_video_mute);
        muteButton.setImageDrawable(DrawableFactory.createStateSelector(getResources()
                .getDrawable(R.drawable.ic_video_mute), getResources()
                .getDrawable(R.drawable.ic_video_unmute), null, null, null));
    }

    /**
     * fit VideoView size into margin of parent view
     *
     * @param originProportion proportion of video display size
     */
    public void adjustVideoSize(final int width, final int height, final float originProportion) {
        final int videoWidth, videoHeight, scrollX, scrollY;
        int fixedWidth, fixedHeight, tempX = 0, tempY = 0;

        float videoProportion = (float) width / height;

        // Ratios within 0.001 count as equal, so the video takes the frame size and both scroll
        // offsets stay 0.
        if (Math.abs(videoProportion - originProportion) < 0.001) {

            fixedHeight = height;
            fixedWidth = width;

            videoWidth = fixedWidth;
            videoHeight = fixedHeight;
            scrollX = tempX;
            scrollY = tempY;

        } else if (videoProportion > originProportion) {

            // The frame is wider than the video, so the width is matched and the height overflows.
            // Example: a 1080x608 frame and a 1.0 video give a height of 1080 and scrollY (1080 -
            // 608) / 2 = 236.
            fixedWidth = width;

            //fix height according to width
            fixedHeight = (int) ((float) fixedWidth / originProportion);
            tempY = (int) (((float) fixedHeight - (float) height) / 2);

            videoWidth = fixedWidth;
            videoHeight = fixedHeight;
            scrollX = tempX;
            scrollY = tempY;

        } else {

            // The frame is narrower than the video, so the height is matched and the width
            // overflows. Example: a 1080x1080 frame and a 1.5 video give a width of 1620 and
            // scrollX (1620 - 1080) / 2 = 270.
            fixedHeight = height;

            fixedWidth = (int) (fixedHeight * originProportion);
            tempX = (int) (((float) fixedWidth - (float) width) / 2);

            videoWidth = fixedWidth;
            videoHeight = fixedHeight;
            scrollX = tempX;
            scrollY = tempY;
        }

        //set video view size
        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();
        videoViewParams.width = videoWidth;
        videoViewParams.height = videoHeight;
        videoView.setLayoutParams(videoViewParams);

        //set scrollview size
        ViewGroup.LayoutParams horizonScrollParams = horizontalScroll.getLayoutParams();
        // The horizontal scroll view keeps the frame width, so any wider video is clipped to the
        // frame and offset by scrollX.
        horizonScrollParams.width = width;
        horizonScrollParams.height = videoHeight;
        horizontalScroll.setLayoutParams(horizonScrollParams);

        // The scroll is posted 50 ms later so the new layout params get a layout pass first;
        // scroll views clamp offsets to their current content size, so an older, smaller size
        // would cut the offset. new Handler() binds to the calling thread's looper, so this method
        // must run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScroll.setScrollX(scrollX);
                verticalScroll.setScrollY(scrollY);
            }
        }, 50);
    }

    public void setMuteBtnVisibility(int visibility) {
        muteButton.setVisibility(visibility);
    }

    /**
     * A null url leaves the view unchanged. The player gets the proxied url, while the callbacks
     * report the original videoUrl.
     */
    public void setVideoSource(String video_url, String cover_pic) {
        if (video_url != null) {
            this.videoUrl = video_url;
            String url = AppContext.getProxy().getProxyUrl(videoUrl);
            videoView.setVideoPath(url);
            videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                }

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Each source starts muted once prepared; setMute can turn sound on
                    // afterwards.
                    videoView.mute();
                }

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }

                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                }

                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // On the player's info (its start of rendering among them) the cover layer is
                    // hidden and the listener gets the original url.
                    snapshotLayout.setVisibility(View.GONE);
                    if (clickListener != null) {
                        clickListener.onVideoStart(videoUrl);
                    }
                    return false;
                }

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });

            ImageHelper.displayImage(cover_pic, snapshotView);

            videoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onVideoClick(videoUrl);
                    }
                }
            });
        }
    }

    private void startRotateAnimation(ImageView imageView) {
        Animation rotateLoop = AnimationUtils.loadAnimation(AppContext
                .getInstance(), R.anim.anim_rotate_0_360);
        rotateLoop.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateLoop);
    }

    private void stopRotateAnimation(ImageView imageView) {
        imageView.clearAnimation();
    }

    /**
     * Shows the spinning streaming icon and starts playback. The icon keeps spinning until
     * pauseVideo clears it, and the cover stays up until onInfo hides it.
     */
    private void showStreamingState() {
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_video_streaming);
        startRotateAnimation(playIcon);
        videoView.start();
    }

    /**
     * Stops playback and restores the idle look: the cover is shown, the spinner is stopped, and
     * the start icon is shown except on network type 4, where the icon is hidden. It then reports
     * onVideoPrepared with the original url.
     */
    public void pauseVideo() {
        if (NetworkUtil.getNetworkType(AppContext.getInstance()) == 4) {
            playIcon.setVisibility(View.INVISIBLE);
        } else {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_video_start);
        }
        stopRotateAnimation(playIcon);
        snapshotLayout.setVisibility(View.VISIBLE);
        videoView.stop();
        if (clickListener != null) {
            clickListener.onVideoPrepared(videoUrl);
        }
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    /**
     * The button's selected state means sound on: muting clears the selection and unmuting sets
     * it.
     */
    public void setMute(boolean isMute) {
        if (isMute) {
            videoView.mute();
            muteButton.setSelected(false);
        } else {
            videoView.unMute();
            muteButton.setSelected(true);
        }
    }

    /**
     * Uses the player's started state; the cover tap checks it so that a second tap does not call
     * start again.
     */
    public boolean isVideoLoading() {
        return videoView.isStarted();
    }

    private void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public boolean getActiveState() {
        return activeState;
    }

    public void onVideoFocused(View view, int position) {
        setActiveState(true);
        refreshState();
    }

    public void onVideoUnfocused(View view, int position) {
        setActiveState(false);
        refreshState();
    }

    /**
     * A focused row autoplays only on network type 4; on any other network, focus alone changes
     * nothing until the cover is tapped. An unfocused row always goes through pauseVideo, even if
     * it never started.
     */
    public void refreshState() {
        if (activeState) {
            if (NetworkUtil.getNetworkType(AppContext.getInstance()) == 4) {
                showStreamingState();
            }
        } else {
            pauseVideo();
        }
    }

    public void setClickVideoListener(BBTNewHomeVideoViewListener listener) {
        this.clickListener = listener;
    }

}
