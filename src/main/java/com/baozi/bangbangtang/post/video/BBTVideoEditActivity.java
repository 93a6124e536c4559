/*
 * Lets the user choose a time window of a local video, loop-plays that window and crops it. A
 * horizontal thumbnail RecyclerView scrolls the timeline, and a range seek bar on top picks a
 * window within the visible part, at most MAX_DURATION long. Both turn their positions into
 * absolute milliseconds in leftProgress and rightProgress by adding scrollOffset, then seek the
 * VideoView. Playback loops through a one-second ticker that jumps back to leftProgress, while a
 * ValueAnimator slides the red position bar across the window. The isSeeking flag, shared by the
 * listeners, decides whether a finished seek resumes playback.
 */
package com.baozi.bangbangtang.post.video;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Description:视频裁剪.
 */
public class BBTVideoEditActivity extends BaseActivity {

    /**
     * 最小裁剪时长
     */
    public static final long MIN_CUT_DURATION = 3 * 1000L;

    /**
     * 最大裁剪时长
     */
    public static final long MAX_DURATION = 10 * 1000L;

    /**
     * 截图总数
     */
    public static final int SEGMENT_COUNT = 10;

    /**
     * Boolean extra: when true, the crop result goes back to the caller through setResult instead
     * of opening BBTPostVideoActivity.
     */
    public static final String EXTRA_IS_VIDEO_FINISH_RESULT = "IS_VIDEO_FINISH_RESULT";

    /**
     * Result extra that holds the cropped file path, set only in setResult mode.
     */
    public static final String EXTRA_TARGET_VIDEO_PATH = "TARGET_VIDEO_PATH";

    public static final String EXTRA_VIDEO_PATH = "VIDEO_PATH";

    public static final String EXTRA_FLAG_ID = "FLAG_ID";

    public static final String EXTRA_VIDEO_WIDTH = "VIDEO_WIDTH";

    public static final String EXTRA_VIDEO_HEIGHT = "VIDEO_HEIGHT";

    /**
     * Long extra read as the video length in ms; the activity uses it instead of reading the
     * length from the file.
     */
    public static final String EXTRA_VIDEO_DURATION = "VIDEO_DURATION";

    private static final String TAG = BBTVideoEditActivity.class.getSimpleName();

    private LinearLayout seekBarLayout;

    private BBTRangeSeekBar rangeSeekBar;

    //视频时长
    private long duration;

    //区域宽
    private int timelineWidth;

    //边框宽
    private int sideWidth;

    //左界限
    private long leftProgress;

    //右界限的
    private long rightProgress;

    //移动的指示条
    private ImageView posBar;

    //移动指示动画
    private ValueAnimator anim;

    //显示截图
    private RecyclerView thumbnailRecyclerView;

    //缩略图的适配器
    private SnapshotAdapter thumbnailAdapter;

    //视频路径
    private String videoPath;

    //裁剪区域高度
    private int rangeLayoutHeight;

    //时间轴显示的时间长度
    private TextView durationText;

    //时间轴每毫秒对应的像素距离
    private float pxPerMs;

    //当前时间轴开始显示视频的毫秒数
    private long scrollOffset = 0L;

    //时间轴每像素对应的毫秒数
    private float msPerPx;

    private TextView cancelView;

    private TextView nextView;

    private String flagId;

    private VideoView videoView;

    private View videoContainer;

    private String outputPath;

    private int videoWidth;

    private int videoHeight;

    private String cacheDir;

    /**
     * 是否以setResult返回裁剪结果
     */
    private boolean isFinishResult = false;

    private FrameCaptureThread thumbnailExtractor;

    private final ActivityHandler thumbnailHandler = new ActivityHandler(this);

    /**
     * Receives thumbnails sent from the capture thread and hands them to the adapter on the main
     * thread; the WeakReference lets a finished activity be collected while messages are still
     * queued.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BBTVideoEditActivity> activityRef;

        ActivityHandler(BBTVideoEditActivity activity) {
            this.activityRef = new WeakReference<BBTVideoEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BBTVideoEditActivity activity = activityRef.get();
            if (activity != null) {
                // Only what == 0 is handled, and its obj must be a BBTVideoEditInfoData; messages
                // that arrive before the adapter exists are dropped.
                if (msg.what == 0) {
                    if (activity.thumbnailAdapter != null) {
                        BBTVideoEditInfoData info = (BBTVideoEditInfoData) msg.obj;
                        activity.thumbnailAdapter.addSnapshot(info);
                    }
                }
            }
        }
    }

    //滑动监听
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG, "-------newState:>>>>>" + newState);
            // isSeeking stays true while the list is dragged or settling, so a seek that completes
            // meanwhile does not restart playback; it clears once the list is idle.
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                isSeeking = false;
            } else {
                isSeeking = true;
                // Playback pauses only after onScrolled has seen a move larger than touchSlop, so
                // a tap on the strip does not stop the video.
                if(isScrolling && videoView != null && videoView.isPlaying()) {
                    pausePlayback();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            isSeeking = recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
            int scrollX = getThumbnailScrollX();
            // lastScrollX is not updated on this path, so small moves add up until together they
            // pass the slop.
            if (Math.abs(lastScrollX - scrollX) < touchSlop) {
                isScrolling = false;
                return;
            }
            isScrolling = true;
            Log.d(TAG, "-------scrollX:>>>>>" + scrollX);
            // At this position the formula below would also give 0, so this branch only skips the
            // pause and the seek.
            if (scrollX == -sideWidth) {
                scrollOffset = 0;
            } else {
                if (videoView != null && videoView.isPlaying()) {
                    // pausePlayback clears isSeeking, so it has to be set again on the next line,
                    // after the pause.
                    pausePlayback();
                }
                isSeeking = true;
                // Converts scrolled pixels into ms. Example: 30000 ms over a 3000 px strip gives
                // msPerPx 10, so scrollX + sideWidth = 500 gives an offset of 5000 ms.
                scrollOffset = (long) (msPerPx * (sideWidth + scrollX));
                Log.d(TAG, "-------scrollPos:>>>>>" + scrollOffset);
                // The seek bar values are relative to the visible part of the timeline, so the
                // offset is added to get absolute times in the source video.
                leftProgress = rangeSeekBar.getSelectedMinValue() + scrollOffset;
                rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollOffset;
                Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
                videoView.seekTo((int) leftProgress);
            }
            lastScrollX = scrollX;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);

        BBTVideoUtil.getInstance().stopRecordTimer();

        // Every crop is written to this one fixed path on external storage.
        outputPath = Environment.getExternalStorageDirectory() + "/data/com.baozi.bangbangtang/snapshot/temp_output.mp4";

        cancelView = (TextView) findViewById(R.id.bbt_video_edit_cancel);
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // RESULT_CANCELED is set only in setResult mode; otherwise the activity just
                // closes.
                if (isFinishResult) {
                    setResult(RESULT_CANCELED);
                }
                BBTVideoEditActivity.this.finish();
                BBTVideoEditActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        nextView = (TextView) findViewById(R.id.bbt_video_edit_title_next);
        nextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pausePlayback();
                showLoading(false);
                // The window is passed as absolute ms in the source video. The listener methods
                // dismiss the progress and then either return the path or start the post screen,
                // in which case this activity stays open.
                BBTVideoUtil.getInstance().cropVideo(videoPath, outputPath, leftProgress, rightProgress, new BBTVideoUtil.VideoEditListener() {
                    @Override
                    public void onProgress(String srcPath, String targetPath, String thumbPath, String progress) {

                    }

                    @Override
                    public void onFailed(String srcPath, String targetPath, String thumbPath, String err) {
                        dismissProgress();
                        Toast.makeText(BBTVideoEditActivity.this, R.string.text_video_crop_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String srcPath, String targetPath, String thumbPath, String message) {
                        dismissProgress();
                        if (isFinishResult) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_TARGET_VIDEO_PATH, targetPath);
                            setResult(RESULT_OK, intent);
                            BBTVideoEditActivity.this.finish();
                        } else {
                            Intent intent = new Intent(BBTVideoEditActivity.this, BBTPostVideoActivity.class);
                            if (flagId != null && flagId.length() > 0) {
                                intent.putExtra(EXTRA_FLAG_ID, flagId);
                            }
                            intent.putExtra(EXTRA_VIDEO_PATH, targetPath);
                            startActivity(intent);
                        }
                    }
                });


            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoPath = bundle.getString(EXTRA_VIDEO_PATH);
            flagId = bundle.getString(EXTRA_FLAG_ID);
            // getLong returns 0 when the extra is missing, and the duration check further down
            // then rejects the video.
            duration = bundle.getLong(EXTRA_VIDEO_DURATION);
            isFinishResult = bundle.getBoolean(EXTRA_IS_VIDEO_FINISH_RESULT);

            if (videoPath != null) {
                // 如果源文件不存在
                boolean fileExits = true;
                if (!new File(videoPath).exists()) {
                    fileExits = false;
                }
                if (!fileExits) {
                    new android.support.v7.app.AlertDialog.Builder(BBTVideoEditActivity.this).setTitle("").setMessage(R.string.text_video_edit_video_not_found).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BBTVideoEditActivity.this.finish();
                            BBTVideoEditActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
                        }
                    }).setCancelable(false).create().show();
                    // Returning here leaves every view unbound and nothing set up; the dialog can
                    // only close the activity.
                    return;
                }
            }
        }

        BBTVideoUtil.VideoSize videoSize = BBTVideoUtil.getInstance().getVideoSize(videoPath);
        if (videoSize != null) {
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;
        }

        videoContainer = findViewById(R.id.bbt_video_edit_video_container);
        videoView = (VideoView) findViewById(R.id.bbt_video_edit_surfaceview);
        durationText = (TextView) findViewById(R.id.bbt_video_edit_duration_textview);

        touchSlop = ViewConfiguration.get(BBTVideoEditActivity.this).getScaledTouchSlop();
        // The thumbnail height comes from the same dimension, so thumbnails fill the range area.
        rangeLayoutHeight = getRangeLayoutHeight();
        View rangeLayout = findViewById(R.id.bbt_video_edit_range_layout);
        LinearLayout.LayoutParams rangeLayoutLp = (LinearLayout.LayoutParams) rangeLayout.getLayoutParams();
        rangeLayoutLp.height = rangeLayoutHeight;
        rangeLayout.setLayoutParams(rangeLayoutLp);

        //获取截图列表RecyclerView
        thumbnailRecyclerView = (RecyclerView) findViewById(R.id.bbt_video_edit_snapshot_recyclerview);
        posBar = (ImageView) findViewById(R.id.bbt_video_edit_pos_bar);
        Drawable drawable = DrawableFactory.createRectWithOptionalRadius(
                getResources().getDimensionPixelSize(R.dimen.ds2), getResources().getColor(R.color.bbt_color_font_red));
        posBar.setImageDrawable(drawable);

        seekBarLayout = (LinearLayout) findViewById(R.id.bbt_video_edit_seekbar_layout);

        //初始化截图列表RecyclerView的LayoutManager
        thumbnailRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // sideWidth pads both ends of the strip so the first and last thumbnails can line up with
        // the edges of the range area; timelineWidth is the space between the two pads.
        sideWidth = getSideWidth();
        timelineWidth = getTimelineWidth();
        // 初始化 视频截图两边的View视图
        View leftView = findViewById(R.id.bbt_video_edit_left_view);
        LinearLayout.LayoutParams leftViewLp = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        leftViewLp.width = sideWidth;
        leftView.setLayoutParams(leftViewLp);

        View rightView = findViewById(R.id.bbt_video_edit_right_view);
        LinearLayout.LayoutParams rightViewLp = (LinearLayout.LayoutParams) rightView.getLayoutParams();
        rightViewLp.width = sideWidth;
        rightView.setLayoutParams(rightViewLp);

        //初始化截图列表RecyclerView的Adapter
        thumbnailAdapter = new SnapshotAdapter(this, getThumbnailItemWidth());
        thumbnailRecyclerView.setAdapter(thumbnailAdapter);
        thumbnailRecyclerView.addOnScrollListener(scrollListener);
        // Lengths of 10 ms or less, or an unknown frame size, are treated as unsupported.
        // Returning skips setupRangeSeekBar and setupVideoPlayer, so rangeSeekBar and the player
        // stay unset.
        if (duration <= 10L || videoWidth <= 0 || videoHeight <= 0) {
            new android.support.v7.app.AlertDialog.Builder(BBTVideoEditActivity.this).setTitle("").setMessage(R.string.text_video_edit_format_not_support).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BBTVideoEditActivity.this.finish();
                    BBTVideoEditActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
                }
            }).setCancelable(false).create().show();
            return;
        }
        //初始化rang指示条
        setupRangeSeekBar();

        //初始化视频播放器
        setupVideoPlayer();

    }

    /**
     * Gets the total scrolled distance by treating every earlier item as the same width as the
     * first visible one, then adding how far that item is pushed past the left edge.
     */
    private int getThumbnailScrollX() {
        LinearLayoutManager manager = (LinearLayoutManager) thumbnailRecyclerView.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        View view = manager.findViewByPosition(position);
        return position * view.getWidth() - view.getLeft();
    }

    public static int getRangeLayoutHeight() {
        return AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.ds120);
    }

    public static int getSideWidth() {
        return AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.ds80);
    }

    public static int getTimelineWidth() {
        // Screen width minus a side pad at each end.
        return BBTUtil.getScreenWidth() - getSideWidth() * 2;
    }

    /**
     * Short videos always get SEGMENT_COUNT thumbnails; longer ones get SEGMENT_COUNT per
     * MAX_DURATION, truncated. Example: 25000 ms gives 25000 / 10000 * 10 = 25.
     */
    public static int getThumbnailCount(long duration) {
        return duration <= MAX_DURATION ? SEGMENT_COUNT : (int) (duration * 1F / MAX_DURATION * SEGMENT_COUNT);
    }

    /**
     * Total strip width: one item width per thumbnail for long videos, else the timeline width.
     * Example: a timeline of 1000 px and 25000 ms gives (1000 / 10) * 25 = 2500 px.
     */
    public static int getThumbnailWidth(long duration) {
        int width = getTimelineWidth();
        return duration > MAX_DURATION ? (width / SEGMENT_COUNT) * (int) (duration * 1F / MAX_DURATION * SEGMENT_COUNT) : width;
    }

    /**
     * Integer division, so a few pixels of the timeline can be left over.
     */
    public static int getThumbnailItemWidth() {
        return getTimelineWidth() / SEGMENT_COUNT;
    }

    /**
     * Set on each scroll event; drag moves smaller than this are ignored.
     */
    private int touchSlop;
    private boolean isScrolling;
    private int lastScrollX;
    /**
     * Shared by the scroll, seek bar and seek-complete listeners: while true, a completed seek
     * leaves the video paused.
     */
    private boolean isSeeking;

    /**
     * 初始化rangeSeekBar
     */
    private void setupRangeSeekBar() {
        //总时长
        final long allScrollDuration = duration;
        int count = getThumbnailCount(duration);
        int width = getThumbnailWidth(duration);
        //是否长视频
        final boolean isLongDuration = allScrollDuration > MAX_DURATION;
        // Decorates the strip with the side pads, passing the thumbnail count.
        thumbnailRecyclerView.addItemDecoration(new SpacingItemDecoration(sideWidth, count));
        // For a long video the seek bar spans only MAX_DURATION and the strip scrolls to reach
        // later parts; for a short video the bar spans the whole video.
        if (isLongDuration) {
            rangeSeekBar = new BBTRangeSeekBar(this, 0L, MAX_DURATION);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(MAX_DURATION);
        } else {
            rangeSeekBar = new BBTRangeSeekBar(this, 0L, allScrollDuration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(allScrollDuration);
        }
        rangeSeekBar.setMin_cut_time(MIN_CUT_DURATION);
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new BBTRangeSeekBar.RangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarChanged(BBTRangeSeekBar rangeSeekBar, long minValue, long maxValue, int action, boolean isMin, BBTRangeSeekBar.Thumb pressedThumb) {

                Log.d(TAG, "-----minValue----->>>>>>" + minValue);
                Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
                // minValue and maxValue are relative to the visible timeline, so scrollOffset
                // turns them into absolute times.
                leftProgress = scrollOffset + minValue;
                rightProgress = scrollOffset + maxValue;
                Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
                Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                        // Cleared here because pausePlayback clears it too; the drag starts from a
                        // paused state.
                        isSeeking = false;
                        pausePlayback();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                        isSeeking = false;
                        // isSeeking is false, so when this seek completes onSeekComplete restarts
                        // playback from the start of the window.
                        videoView.seekTo((int) leftProgress);
                        updateDurationText();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                        isSeeking = true;
                        // Shows the frame under the thumb being dragged; isSeeking keeps the video
                        // paused after each seek.
                        videoView.seekTo((int) (pressedThumb == BBTRangeSeekBar.Thumb.MIN ? leftProgress : rightProgress));
                        break;
                    default:
                        break;
                }
            }
        });
        seekBarLayout.addView(rangeSeekBar);

        LogUtil.logWithTag("-------thumbnailsCount--->>>>" + count, TAG);
        // ms per pixel of the whole strip. Example: a 6000 ms video on a 1000 px timeline gives
        // 6.0.
        msPerPx = duration * 1.0F / width * 1.0F;
        LogUtil.logWithTag("-------rangeWidth--->>>>" + width, TAG);
        LogUtil.logWithTag("-------localMedia.getDuration()--->>>>" + duration, TAG);
        LogUtil.logWithTag("-------averageMsPx--->>>>" + msPerPx, TAG);
        cacheDir = SnapshotUtil.getSnapshotDir(this);
        int thumbnailItemWidth = getThumbnailItemWidth();
        final int thumbnailHeight = rangeLayoutHeight;
        // Captures count frames of the item size from 0 to the full length in the background and
        // sends each one to thumbnailHandler; it is cancelled in onDestroy.
        thumbnailExtractor = new FrameCaptureThread(thumbnailItemWidth, thumbnailHeight, thumbnailHandler, videoPath, cacheDir, 0L, allScrollDuration, count);
        thumbnailExtractor.start();

        leftProgress = 0;
        if (isLongDuration) {
            rightProgress = MAX_DURATION;
        } else {
            rightProgress = allScrollDuration;
        }

        // Pixels per ms of the first window, and it is not recalculated afterwards. Example: 1000
        // px over 10000 ms gives 0.1.
        pxPerMs = 1.0F * timelineWidth / (rightProgress - leftProgress);
        //设置显示时长
        updateDurationText();
    }

    /**
     * 更新显示的时间
     */
    private void updateDurationText() {
        long duration = rightProgress - leftProgress;
        // The window length is passed in whole seconds, so any remaining part of a second is
        // dropped.
        durationText.setText(BBTVideoUtil.formatDuration(duration / 1000));
    }

    /**
     * 开始指示条动画
     */
    private void startPosAnimation() {
        if (posBar.getVisibility() == View.GONE) {
            posBar.setVisibility(View.VISIBLE);
        }
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) posBar.getLayoutParams();
        // Moves the bar's left margin from the window start to the window end, over the window
        // length in ms. Example: a window of 2000 to 7000 ms with no offset, pxPerMs 0.1 and
        // sideWidth 80 animates from 280 to 780 over 5000 ms.
        anim = ValueAnimator.ofInt((int) (sideWidth + (leftProgress - scrollOffset) * pxPerMs), (int) (sideWidth + (rightProgress - scrollOffset) * pxPerMs)).setDuration((rightProgress - scrollOffset) - (leftProgress - scrollOffset));
        // With a linear interpolator the bar moves at a steady speed, in step with playback.
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int leftMargin = (int) animation.getAnimatedValue();
                lp.leftMargin = leftMargin;
                posBar.setLayoutParams(lp);
            }
        });

        anim.start();
    }

    private Handler uiHandler = new Handler();

    /**
     * Re-posts itself every 1000 ms until removed. This makes it the only check for the window
     * end, so playback can run up to a second past rightProgress before it loops.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            onProgressTick();
            uiHandler.postDelayed(this, 1000);
        }
    };

    private void onProgressTick() {
        if (videoView == null) {
            return;
        }
        long now = videoView.getCurrentPosition();
        // When the window end is reached, playback jumps back to leftProgress and the bar
        // animation restarts from the window start.
        if (now >= rightProgress) {
            videoView.seekTo((int) leftProgress);
            posBar.clearAnimation();
            if (anim != null && anim.isRunning()) {
                anim.cancel();
            }
            startPosAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Only the video is paused here; the ticker and the bar animation are stopped by
            // pausePlayback.
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-posting ticker, so it no longer runs after the activity is destroyed.
        uiHandler.removeCallbacks(progressTicker);
        if (thumbnailExtractor != null) {
            thumbnailExtractor.cancel();
        }
    }

    /**
     * 设置视频播放器
     */
    private void setupVideoPlayer() {
        videoContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
        });

        try {
            videoView.setVideoURI(Uri.parse(videoPath));
        } catch (Exception e) {
            // A failure to set the URI shows the unsupported-format dialog and returns, so no
            // prepared listener is attached.
            new AlertDialog.Builder(BBTVideoEditActivity.this).setTitle("").setMessage(R.string.text_video_edit_format_not_support).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BBTVideoEditActivity.this.finish();
                    BBTVideoEditActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
                }
            }).setCancelable(false).create().show();
            return;
        }
        showLoading(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                BBTVideoEditActivity.this.dismissProgress();
                startPlayback();
                // Added only after preparation. Every seek that completes while isSeeking is false
                // restarts playback and the position animation.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Log.d(TAG, "------ok----real---start-----");
                        Log.d(TAG, "------isSeeking-----" + isSeeking);
                        if(!isSeeking) {
                            startPlayback();
                        }
                    }
                });

            }
        });
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Cleared so that no seek started before the pause counts as a user seek; callers that are
        // still seeking set it again afterwards.
        isSeeking = false;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            uiHandler.removeCallbacks(progressTicker);
        }
        // The bar stays hidden until the next startPosAnimation makes it visible.
        if (posBar.getVisibility() == View.VISIBLE) {
            posBar.setVisibility(View.GONE);
        }
        posBar.clearAnimation();
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        videoView.start();
        posBar.clearAnimation();
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
        startPosAnimation();
        // Removing before posting keeps a single ticker chain running; the post makes the first
        // check run at once.
        uiHandler.removeCallbacks(progressTicker);
        uiHandler.post(progressTicker);
    }
}
