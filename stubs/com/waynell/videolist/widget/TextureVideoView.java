// Stand-in for VideoListPlayer's TextureVideoView (com.github.waynell:VideoListPlayer), which can't
// be had: no registry serves it. A TextureView playing one video with android.media.MediaPlayer.
package com.waynell.videolist.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

    /** What the player reports. */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        /** The player's start of rendering comes as MEDIA_INFO_VIDEO_RENDERING_START. */
        boolean onInfo(MediaPlayer mp, int what, int extra);

        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private Uri uri;
    private Surface surface;
    private MediaPlayer player;
    private boolean prepared;
    private boolean started;
    private boolean muted;
    private MediaPlayerCallback callback;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** In a horizontal scroller, whose width is left open, the view is as wide as it is laid out. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && getLayoutParams().width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        release();
        this.uri = uri;
        if (started) {
            openVideo();
        }
    }

    /** Plays once the video is prepared and the surface is there. */
    public void start() {
        started = true;
        if (player == null) {
            openVideo();
        } else if (prepared) {
            player.start();
        }
    }

    /** Ends playback and frees the player. */
    public void stop() {
        started = false;
        release();
    }

    /** Whether playback was started (loading or playing) and not stopped since. */
    public boolean isStarted() {
        return started;
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unMute() {
        muted = false;
        applyVolume();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    private void openVideo() {
        if (uri == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        } else if (started) {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        applyVolume();
        if (callback != null) {
            callback.onPrepared(mp);
        }
        if (started && player == mp) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (callback != null) {
            callback.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return callback != null && callback.onInfo(mp, what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        started = false;
        release();
        if (callback != null) {
            callback.onError(mp, what, extra);
        }
        return true;
    }
}
