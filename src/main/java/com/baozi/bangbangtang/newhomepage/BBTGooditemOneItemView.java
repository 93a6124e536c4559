/*
 * Shows a review's media inside a card. The first item appears as an image or a video in a main
 * area sized from the screen width, with up to two side thumbnails and a count mask when there are
 * more than three items. Click handlers created in initView report the current reviewLookDetail
 * with an index of 0 to 2, or as a mask click. setData resets the main image and video to
 * INVISIBLE on each call, so a reused view does not keep the previous item's main media. The
 * MediaItemView overrides forward playback control to the video view.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.model.basic.ReviewLookDetail;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class BBTGooditemOneItemView extends MediaItemView {

    // 作为两个item时宽高比例
    private static final float TWO_ITEM_WIDTH_RATIO = 1.8846154f;
    /**
     * Used when there are two items: height = width / 1.0, so the main area is square.
     */
    private static final float TWO_ITEM_HEIGHT_RATIO = 1.0f;
    /**
     * Used when there are more than two items. The main width is screenWidth - screenWidth / 3.
     * For example, 1080 gives 1080 - 360 = 720.
     */
    private static final float DOUBLE_RATIO = 2.0f;

    // 作为多个item时高度比
    private static final float MULTI_ITEM_HEIGHT_RATIO = 0.89285713f;

    private Context context;

    private RelativeLayout mainLayout;
    private ImageView bgImage;
    private BBTNewHomeVideoView videoView;
    private BBTGooditemOneTitleView titleView;
    private LinearLayout otherLayout;
    private ImageView otherImage;
    private LinearLayout otherLayout2;
    private ImageView otherImage2;
    private LinearLayout otherImage2MaskLayout;
    private TextView moreCountText;

    /**
     * Read once in initView. Every size in setData is derived from it.
     */
    private int screenWidth;

    /**
     * Assigned only for non-null data, so a null setData leaves the previous item in place. It is
     * null before the first non-null call.
     */
    private ReviewLookDetail reviewLookDetail;

    private OnOneItemViewListener listener;

    public interface OnOneItemViewListener {
        void onVideoPlayStateChanged(ReviewLookDetail reviewLookDetail, boolean isPlaying); // 视频播放状态发生了改变
        void onVideoTapped(ReviewLookDetail reviewLookDetail);
        void onVideoSecondaryClick(ReviewLookDetail reviewLookDetail);
        void onImageClick(ReviewLookDetail reviewLookDetail, int index);
        void onMaskClick(ReviewLookDetail reviewLookDetail);
    }

    public BBTGooditemOneItemView(Context context) {
        super(context);
        initView(context);
    }

    public BBTGooditemOneItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_one, this);
        screenWidth = BBTUtil.getScreenWidth();

        mainLayout = (RelativeLayout)findViewById(R.id.bbt_gooditem_one_main_layout);
        bgImage = (ImageView)findViewById(R.id.bbt_gooditem_one_image_bg);
        bgImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onImageClick(reviewLookDetail, 0);
                }
            }
        });
        videoView = (BBTNewHomeVideoView)findViewById(R.id.bbt_gooditem_one_video_view);
        videoView.setMuteBtnVisibility(View.GONE);

        // On a tap while the video is still loading, the video is paused first. The listener then
        // gets the play state after that pause, followed by an image click at index 0.
        // onVideoStart is reported as onVideoTapped, and onVideoPrepared as onVideoSecondaryClick.
        videoView.setClickVideoListener(new BBTNewHomeVideoView.BBTNewHomeVideoViewListener() {
            @Override
            public void onVideoClick(String videoUrl) {
                if (videoView.isVideoLoading()) {
                    videoView.pauseVideo();
                }
                if (listener != null) {
                    listener.onVideoPlayStateChanged(reviewLookDetail, videoView.isVideoPlaying());
                }
                if (listener != null) {
                    listener.onImageClick(reviewLookDetail, 0);
                }
            }

            @Override
            public void onVideoStart(String videoUrl) {
                if (listener != null) {
                    listener.onVideoTapped(reviewLookDetail);
                }
            }

            @Override
            public void onVideoPrepared(String videoUrl) {
                if (listener != null) {
                    listener.onVideoSecondaryClick(reviewLookDetail);
                }
            }
        });
        titleView = (BBTGooditemOneTitleView)findViewById(R.id.bbt_gooditem_one_title);
        otherLayout = (LinearLayout)findViewById(R.id.bbt_gooditem_one_other_layout);
        otherImage = (ImageView)findViewById(R.id.bbt_gooditem_one_other_image);
        // Indexes 1 and 2 match the mediaList positions whose pictures setData loads into
        // otherImage and otherImage2.
        otherImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onImageClick(reviewLookDetail, 1);
                }
            }
        });
        otherLayout2 = (LinearLayout)findViewById(R.id.bbt_gooditem_one_other_layout2);
        otherImage2 = (ImageView)findViewById(R.id.bbt_gooditem_one_other_image2);
        otherImage2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onImageClick(reviewLookDetail, 2);
                }
            }
        });
        otherImage2MaskLayout = (LinearLayout)findViewById(R.id.bbt_gooditem_one_other_image2_mask_layout);
        otherImage2MaskLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onMaskClick(reviewLookDetail);
                }
            }
        });
        moreCountText = (TextView)findViewById(R.id.bbt_gooditem_one_other_image2_textview);
    }

    /**
     * INVISIBLE keeps the space these views take up. A mediaType other than 1 or 2 leaves both of
     * them hidden this way.
     */
    public void setData(ReviewLookDetail data) {
        // reset
        bgImage.setVisibility(INVISIBLE);
        videoView.setVisibility(INVISIBLE);

        if (data == null) {
            setVisibility(View.GONE);
            return;
        } else {
            reviewLookDetail = data;
            setVisibility(View.VISIBLE);
        }

        titleView.setTitle(data.title);

        if (data.mediaList != null && data.mediaList.size() > 0) {
            // The first item is read without a null check, so the list must not start with null.
            MediaItem item = data.mediaList.get(0);
            if (item.mediaType == 1) { // type为图片
                bgImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(GONE);
                ImageHelper.displayImage(item.picUrl, bgImage);
            } else if (item.mediaType == 2) { // type 为视频
                bgImage.setVisibility(View.GONE);
                videoView.setVisibility(VISIBLE);
                videoView.setVideoSource(item.videoUrl, item.picUrl);
            }
            if (data.mediaList.size() == 1) {
                // With one item, the main area spans the full width and is as tall as the screen
                // width, and the side column is hidden.
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));
                otherLayout.setVisibility(GONE);
                videoView.adjustVideoSize(screenWidth, screenWidth, item.w2hRatio);
            } else if (data.mediaList.size() == 2) {
                // For screenWidth 1080: 1080 / 2.8846154 = 374.4, truncated to 374, gives width
                // 706 and height 706.
                int width = screenWidth - (int) (screenWidth / (TWO_ITEM_WIDTH_RATIO + 1.0f));
                int height = (int) (width / TWO_ITEM_HEIGHT_RATIO);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                videoView.adjustVideoSize(width, height, item.w2hRatio);
                // 显示square
                otherLayout.setVisibility(View.VISIBLE);
                otherLayout2.setVisibility(View.GONE);
                MediaItem itemOther = data.mediaList.get(1);
                // When picUrl is null, the thumbnail keeps whatever image it showed before.
                if (itemOther != null && itemOther.picUrl != null) {
                    ImageHelper.displayImage(itemOther.picUrl, otherImage);
                }
            } else if (data.mediaList.size() > 2) {
                int width = screenWidth - (int) (screenWidth / (DOUBLE_RATIO + 1.0f));
                // For screenWidth 1080: width 720, and 720 / 0.89285713 = 806.4, truncated to 806.
                int height = (int) (width / MULTI_ITEM_HEIGHT_RATIO);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                videoView.adjustVideoSize(width, height, item.w2hRatio);
                // 显示square
                otherLayout.setVisibility(View.VISIBLE);
                otherLayout2.setVisibility(View.VISIBLE);
                if (data.mediaList.size() == 3) {
                    otherImage2MaskLayout.setVisibility(View.GONE);
                } else if (data.mediaList.size() > 3) {
                    otherImage2MaskLayout.setVisibility(View.VISIBLE);
                    // Shows the total number of items, not the number left over. Five items show
                    // "5+".
                    moreCountText.setText(data.mediaList.size() + "+");
                }

                MediaItem itemOther = data.mediaList.get(1);
                if (itemOther != null && itemOther.picUrl != null) {
                    ImageHelper.displayImage(itemOther.picUrl, otherImage);
                }

                MediaItem itemOther2 = data.mediaList.get(2);
                if (itemOther2 != null && itemOther2.picUrl != null) {
                    ImageHelper.displayImage(itemOther2.picUrl, otherImage2);
                }

            }
        }
    }

    @Override
    public void onItemVisible(View playerView, int position) {
        videoView.onVideoFocused(playerView, position);
    }

    @Override
    public void onItemHidden(View playerView, int position) {
        videoView.onVideoUnfocused(playerView, position);

    }

    @Override
    public void stop() {
        // stop maps to refreshState on the video view.
        videoView.refreshState();
    }

    @Override
    public boolean isReady() {
        // Readiness is reported as the video view's loading state.
        return videoView.isVideoLoading();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isVideoPlaying();
    }

    @Override
    public void setMute(boolean isMute) {
        videoView.setMute(isMute);
    }

    @Override
    public boolean getActiveState() {
        return videoView.getActiveState();
    }

    public void setOnOneItemViewListener(OnOneItemViewListener listener) {
        this.listener = listener;
    }
}
