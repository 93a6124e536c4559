/*
 * Plays a video inside a horizontal scroll view that swallows its touches, so a video wider than
 * this view shows the slice chosen by setVideoWidth. setData shows a snapshot image, points the
 * TextureVideoView at a URL from the app's proxy, and wires the player and click callbacks. An
 * active flag set by onActivate and onDeactivate drives refreshPlayback: it starts the video when
 * active on network type 4 and pauses it when inactive. A tap on the snapshot also starts an idle
 * video. The snapshot hides on player info events and reappears on pause, and a VideoClickListener
 * hears about starts, pauses and taps.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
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

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.NetworkUtil;
import com.waynell.videolist.widget.TextureVideoView;

/**
 * 横拉视频播放控件
 */

public class BBTCropHorizonVideoView extends LinearLayout {

    private Context context;

    private HorizontalScrollView scrollView;
    private TextureVideoView videoView;

    private RelativeLayout snapshotLayout;
    private ImageView snapshotImage;
    private ImageView playImage;

    private Video video;

    private int videoWidth;

    public BBTCropHorizonVideoView(Context context) {
        super(context);

        init(context);
    }

    public BBTCropHorizonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_crop_horizon_video, this);

        scrollView = (HorizontalScrollView)findViewById(R.id.bbt_crop_horizon_video_scrollview);
        scrollView.setOnTouchListener(new OnTouchListener() {
            // Returning true blocks the scroll view's own touch scrolling, so its position changes
            // only through setScrollX in setVideoWidth.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //侦听横向滑动事件，禁止滑动
                return true;
            }
        });

        videoView = (TextureVideoView)findViewById(R.id.bbt_crop_horizon_video_view);

        snapshotLayout = (RelativeLayout)findViewById(R.id.bbt_crop_horizon_video_snapshot_layout);
        snapshotImage = (ImageView)findViewById(R.id.bbt_crop_horizon_video_snapshot);
        playImage = (ImageView)findViewById(R.id.bbt_crop_horizon_video_snapshot_play);

    }


    public void setData(Video video) {
        this.video = video;

        if(this.video != null) {
            ImageHelper.displayImage(this.video.picUrl, snapshotImage);

            // The player reads through the proxy URL rather than the raw videoUrl.
            String proxyUrl = AppContext.getProxy().getProxyUrl(this.video.videoUrl);
            videoView.setVideoPath(proxyUrl);
            // Runs right after the path is set, so an already active view starts at once. An
            // inactive one goes through pauseVideo, which shows the snapshot and reports a pause
            // to the listener.
            refreshPlayback();

            videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Muting happens only if preparation finishes before playback has begun.
                    if (!videoView.isPlaying()) {
                        videoView.mute();
                    }
                }

                @Override
                public void onCompletion(MediaPlayer mp) {

                }

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Any info event hides the snapshot and reports a start, so onVideoStart can
                    // fire several times per playback. Returning false leaves the info unhandled
                    // for the player.
                    snapshotLayout.setVisibility(INVISIBLE);
                    if (listener != null)
                        listener.onVideoStart(BBTCropHorizonVideoView.this.video);
                    return false;
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            // This manual start skips the network check that refreshPlayback applies.
            snapshotImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (!isVideoPlaying()) {
                        startVideo();
                    }
                }
            });

            videoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null)
                        listener.onVideoClick(BBTCropHorizonVideoView.this.video);
                }
            });
        }
    }

    /**
     * Example: a 1200-pixel video in a view whose layout width is 600 scrolls to (1200 - 600) / 2
     * = 300, which centers it. This view's LayoutParams width must therefore be an explicit pixel
     * size, not a negative MATCH_PARENT or WRAP_CONTENT constant. The scroll is posted 50 ms later
     * on a Handler for the calling thread.
     */
    public void setVideoWidth(int width) {
        videoWidth = width;
        final ViewGroup.LayoutParams params = getLayoutParams();
        ViewGroup.LayoutParams params2 = videoView.getLayoutParams();
        params2.width = width;
        videoView.setLayoutParams(params2);
        final int scrollX = (int) ((videoWidth - params.width) / 2.0f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setScrollX(scrollX);
            }
        }, 50);
    }

    private void startRotation(ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.anim_rotate_0_360);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        view.startAnimation(animation);
    }

    private void stopRotation(ImageView view) {
        view.clearAnimation();
    }

    /**
     * The play icon becomes the spinning streaming icon until pauseVideo stops the animation and
     * restores the play icon.
     */
    private void startVideo() {
        playImage.setImageResource(R.drawable.ic_video_streaming);
        startRotation(playImage);
        videoView.start();
    }
    
    private void pauseVideo() {
        stopRotation(playImage);
        playImage.setImageResource(R.drawable.ic_video_play);
        snapshotLayout.setVisibility(VISIBLE);
        videoView.stop();
        if (listener != null)
            listener.onVideoPaused(video);
    }

    private boolean isVideoPlaying() {
        return videoView.isStarted();
    }

    /**
     * Starts false, so calling setData before onActivate pauses the video rather than playing it.
     */
    private Boolean active = false;
    private void setActiveState(boolean isActive) {
        active = isActive;
    }

    /**
     * Marks the view as active and refreshes playback.
     */
    public void onActivate(final View view, final int position) {
        setActiveState(true);
        refreshPlayback();
    }

    /**
     * Marks the view as inactive and refreshes playback.
     */
    public void onDeactivate(final View view, final int position) {
        setActiveState(false);
        refreshPlayback();
    }

    /**
     * When active, starts playback only if the network type is 4;
     * when inactive, pauses playback.
     */
    private void refreshPlayback() {
        if(active) {
            int networkType = NetworkUtil.getNetworkType(AppContext.getInstance());
            // Any other network type leaves playback as it is while the view is active.
            if(networkType == 4)
                startVideo();
        } else {
            pauseVideo();
        }
    }

    /**
     * Read at event time by the callbacks and by pauseVideo; while null, those events go
     * unreported.
     */
    private VideoClickListener listener;
    public void setOnClickVideoListener(VideoClickListener listener) {
        this.listener = listener;
    }

    public interface VideoClickListener {
        void onVideoClick(Video video);
        void onVideoStart(Video video);
        void onVideoPaused(Video video);
    }

}
