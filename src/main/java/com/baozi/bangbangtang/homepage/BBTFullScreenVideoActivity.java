/*
 * Plays one video full screen in a loop. The URL and a local-file flag come from intent extras.
 * Local files are played from their URI; other addresses go through the app's proxy URL. A loading
 * indicator and an overlay image stay up until the player reports it is prepared. A debounced tap
 * on the click layer closes the screen.
 */
package com.baozi.bangbangtang.homepage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;

/**
 * Description：BBTFullScreenVideoActivity 类表示全屏播放视频
 */

public class BBTFullScreenVideoActivity extends BaseActivity {
    /**
     * Intent extra keys. Callers must supply the URL; the local-file flag defaults to false when
     * it is absent.
     */
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_IS_LOCAL_FILE = "IS_LOCAL_FILE";
    private VideoView videoView;
    private RelativeLayout clickLayout;
    private ImageView clickView;
    private String videoUrl;
    private boolean isLocalFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置窗口全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fullscreen window flag is set before the layout is inflated.
        setContentView(R.layout.activity_full_screen_video);
        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        isLocalFile = getIntent().getBooleanExtra(EXTRA_IS_LOCAL_FILE, false);

        // The progress shown here is dismissed only in the prepared callback below.
        showLoading(true);
        // 接收点击事件的View
        clickLayout = (RelativeLayout) findViewById(R.id.bbt_full_screen_video_click_layout);
        clickLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        clickView = (ImageView) findViewById(R.id.bbt_full_screen_video_click_view);

        videoView = (VideoView) findViewById(R.id.bbt_full_screen_video_view);

        if (isLocalFile) {
            // 播放本地视频
            videoView.setVideoURI(Uri.parse(videoUrl));
        } else {
            // Remote videos play from the URL the app proxy returns for the original address, not
            // from the address itself.
            String videoProxyUrl = AppContext.getProxy().getProxyUrl(videoUrl);
            videoView.setVideoURI(Uri.parse(videoProxyUrl));
        }

        // 实现重复播放功能
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting the same view on completion makes playback loop until the screen is
                // closed.
                videoView.start();
            }
        });

        videoView.start();

        // When the player is prepared, this hides the progress shown by showLoading(true) and the
        // overlay image, leaving the video visible.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissProgress();
                clickView.setVisibility(View.GONE);
            }
        });
    }
}
