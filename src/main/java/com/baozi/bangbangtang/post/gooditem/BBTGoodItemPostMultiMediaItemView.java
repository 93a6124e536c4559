/*
 * Drives the media part of a post form: a large cover slot that shows a video thumbnail, an image
 * or a placeholder, and a horizontal strip of picked media backed by SelectedStripAdapter. Cover
 * state lives in coverVideoPath and coverImagePath. setCoverVideo and setCoverImage each set one
 * of them and clear the other. A cover tap picks its callback from whichever path is set. Taps on
 * the strip report either an item index or the add action. Every event goes to the single
 * OnMediaClickListener set through setOnClickPhotoListener, and each event is dropped while none
 * is set. The video thumbnail loads asynchronously through BBTVideoUtil, and its callback is
 * ignored once the cover has changed.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTHorizontalListView;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.BBTVideoUtil.MediaItem;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

public class BBTGoodItemPostMultiMediaItemView extends LinearLayout {

    private View firstLayout;
    private RoundedImageView firstImageView;
    private View firstImageIcon;
    private View firstPlayIcon;

    private BBTHorizontalListView mediaListView;
    private SelectedStripAdapter mediaAdapter;

    private Context context;

    /**
     * Given to the adapter only when it is constructed in initView, so changing this field later
     * does not reach the adapter.
     */
    private int maxCount = 9;

    /**
     * Side length used for the cover's height, computed once from the screen width in initView.
     */
    private int imageSize;
    private float coverRatio = 0.0f;

    private OnMediaClickListener clickListener;

    /**
     * After either setter runs, at most one of these two paths is non-null.
     */
    private String coverVideoPath;
    private String coverImagePath;

    public BBTGoodItemPostMultiMediaItemView(Context context) {
        super(context);
        initView(context);
    }

    public BBTGoodItemPostMultiMediaItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_multimedia_item, this);

        firstLayout = findViewById(R.id.bbt_gooditem_multimedia_first_layout);
        firstLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (clickListener != null) {
                    // Checked in order: neither path set gives onEmptyCoverClick, then the video
                    // path is tried before the image path.
                    if (TextUtils.isEmpty(coverVideoPath) && TextUtils.isEmpty(coverImagePath)) {
                        clickListener.onEmptyCoverClick();
                    } else if (!TextUtils.isEmpty(coverVideoPath)) {
                        clickListener.onCoverClick(coverVideoPath, true);
                    } else if (!TextUtils.isEmpty(coverImagePath)) {
                        clickListener.onCoverClick(coverImagePath, false);
                    }
                }
            }
        });
        LinearLayout.LayoutParams params = (LayoutParams) firstLayout.getLayoutParams();
        // Twice the right margin is subtracted, treating both sides as equal; a 1080 px screen
        // with a 30 px margin gives 1020.
        imageSize = BBTUtil.getScreenWidth() - params.rightMargin * 2;

        firstImageView = (RoundedImageView) findViewById(R.id.bbt_gooditem_multimedia_first_imageview);
        firstImageIcon = findViewById(R.id.bbt_gooditem_multimedia_first_imageview_icon);
        firstPlayIcon = findViewById(R.id.bbt_gooditem_multimedia_first_play_icon);

        ViewGroup.LayoutParams layoutParams = firstImageView.getLayoutParams();
        // Only the height is forced here; the width comes from the layout.
        layoutParams.height = imageSize;
        firstImageView.setLayoutParams(layoutParams);

        mediaListView = (BBTHorizontalListView) findViewById(R.id.bbt_gooditem_multimedia_list_view);
        mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Read at click time, so it does not matter that mediaAdapter is created after
                // this listener is registered.
                List<MediaItem> mediaItems = mediaAdapter.getItems();

                // Positions 0 to size-1 are media items and position size is treated as the
                // trailing add cell; with 3 items, position 3 calls onAddClick.
                if (mediaItems!= null && position >= 0 && position <= mediaItems.size()) {
                    if (position < mediaItems.size()) {
                        if (clickListener != null) {
                            clickListener.onMediaItemClick(position);
                        }
                    } else if (position == mediaItems.size()) {
                        if (clickListener != null) {
                            clickListener.onAddClick();
                        }
                    }
                }
            }
        });

        mediaAdapter = new SelectedStripAdapter(context, maxCount);
        // The adapter's own action callbacks forward to the same two listener methods as the
        // list's item clicks.
        mediaAdapter.setActionListener(new SelectedStripAdapter.OnStripActionListener() {
            @Override
            public void onItemClick(int position) {
                if (clickListener != null) {
                    clickListener.onMediaItemClick(position);
                }
            }

            @Override
            public void onAddClick() {
                if (clickListener != null) {
                    clickListener.onAddClick();
                }
            }
        });
        mediaListView.setAdapter(mediaAdapter);
    }

    public void setCoverVideo(final String videoPath) {
        // Both fields are set before the asynchronous load starts, so the thumbnail callback can
        // compare against the current cover.
        this.coverVideoPath = videoPath;
        this.coverImagePath = null;
        // An empty or null path shows the placeholder with the play icon hidden.
        if (TextUtils.isEmpty(videoPath)) {
            updateFirstImage(null,  true);
        } else {
            try {
                // Any file already at this video's snapshot path is removed before the thumbnail
                // is requested. A failure here is swallowed so the request still runs.
                File file = new File(BBTVideoUtil.getInstance().getSnapshotPath(videoPath));
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }

            // Requests the frame at time 0.
            BBTVideoUtil.getInstance().loadThumbnailAt(videoPath, 0, new BBTVideoUtil.ThumbnailListener() {
                @Override
                public void onNoSource(String operateId, String requestId) {

                }

                @Override
                public void onThumbnailReady(String operateId, String requestId, String thumbnailPath, Drawable thumbnailDrawable, boolean shouldPlay) {
                    // Drops stale results: if setCoverVideo(A) is followed by setCoverVideo(B),
                    // A's thumbnail arrives while coverVideoPath is B and is ignored.
                    // setCoverImage nulls coverVideoPath, so a late video thumbnail is also
                    // ignored.
                    if (TextUtils.equals(videoPath, coverVideoPath)) {
                        updateFirstImage(thumbnailPath, true);
                    }
                }

                @Override
                public void onDurationReady(String operateId, String requestId, String rawPath, String videoDuration, long width, boolean shouldExport) {

                }

                @Override
                public void onSnapshotDone(String operateId, String requestId) {

                }

                @Override
                public void onCommandDone(String operateId, String requestId, String commandType) {

                }

                @Override
                public void onFailed(String operateId, String requestId, String errorReason) {

                }
            });
        }
    }

    public void setCoverImage(String imagePath) {
        this.coverVideoPath = null;
        this.coverImagePath = imagePath;
        updateFirstImage(this.coverImagePath, false);
    }

    /**
     * Three outcomes: no path gives the placeholder, a decodable file gives the bitmap with the
     * play icon shown only for video, and an undecodable file falls back to the placeholder.
     */
    private void updateFirstImage(String path, boolean isVideo) {
        if (TextUtils.isEmpty(path)) {
            firstImageIcon.setVisibility(VISIBLE);
            firstImageView.setImageResource(R.drawable.img_gooditem_select_bg);
            firstPlayIcon.setVisibility(GONE);
        } else {
            // Passes 840 by 840 as the target size; a null result takes the placeholder branch
            // below.
            Bitmap bitmap = ImageHelper.decodeSampledBitmap(path, 840, 840);
            if (bitmap != null) {
                firstImageView.setImageBitmap(bitmap);
                // INVISIBLE hides the add icon but keeps its space in the layout, unlike GONE.
                firstImageIcon.setVisibility(INVISIBLE);
                if (isVideo) {
                    firstPlayIcon.setVisibility(VISIBLE);
                } else {
                    firstPlayIcon.setVisibility(GONE);
                }
            } else {
                firstPlayIcon.setVisibility(GONE);
                firstImageIcon.setVisibility(VISIBLE);
                firstImageView.setImageResource(R.drawable.img_gooditem_select_bg);
            }
        }
    }

    public void refreshMediaList() {
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls back only when the strip is empty; a null or non-empty list keeps the current scroll
     * position.
     */
    public void scrollToStart() {

        List<MediaItem> mediaItems = mediaAdapter.getItems();
        if (mediaItems != null && mediaItems.size() == 0) {
            mediaListView.scrollTo(0, 0);
        }
    }

    public interface OnMediaClickListener {
        void onEmptyCoverClick();
        void onCoverClick(String path, boolean isVideo);

        void onAddClick();
        void onMediaItemClick(int position);
        void onPlayStateChanged(boolean isPlaying);
    }

    public String getCoverVideoPath() {
        return coverVideoPath;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    /**
     * addItems appends while setMediaList replaces; each one calls notifyDataSetChanged so the
     * strip redraws.
     */
    public void addMediaItems(List<MediaItem> mediaItems) {
        mediaAdapter.addItems(mediaItems);
        mediaAdapter.notifyDataSetChanged();
    }

    public void setMediaList(List<MediaItem> mediaList) {
        mediaAdapter.setItems(mediaList);
        mediaAdapter.notifyDataSetChanged();
    }

    public List<MediaItem> getMediaList() {
        return mediaAdapter.getItems();
    }

    public void setOnClickPhotoListener(OnMediaClickListener listener) {
        this.clickListener = listener;
    }
}
