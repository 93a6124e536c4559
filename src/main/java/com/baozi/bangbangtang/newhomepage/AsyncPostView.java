/*
 * Shows one post that is being uploaded in the background: a preview image, a progress bar and
 * three overlay layouts for the running, cancelled and finished states. bindPost reads the post's
 * dataType to pick the preview source and the progress maximum. It also wires the cancelled-state
 * refresh and delete buttons to the listener, passing the given id. The caller then drives the
 * view through setProgress, using values on the same scale as that maximum, and through
 * setItemState with one of the known state strings. setListener may come before or after bindPost,
 * because the click handlers read the listener field only when clicked.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.CourseStepParam;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.PostCourseData;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostMulitLookData;
import com.baozi.bangbangtang.model.PostReviewLook;
import com.baozi.bangbangtang.model.PostVideoData;
import com.baozi.bangbangtang.util.ImageHelper;
import com.bumptech.glide.Glide;

/**
 * 异步上传过程中的view
 */

public class AsyncPostView extends LinearLayout {

    private Context context;

    private ImageView imageView;

    private LinearLayout startLayout;
    private ProgressBar progressBar;
    private LinearLayout cancelLayout;
    private ImageView refreshButton;
    private ImageView deleteButton;
    private LinearLayout finishLayout;

    private String currentState;

    private AsyncPostListener listener;

    public AsyncPostView(Context context) {
        super(context);
        init(context);
    }

    public AsyncPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsyncPostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this; it inflates the layout into this view and caches the children
     * that later calls use.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_asynchronous_post, this);

        imageView = (ImageView) this.findViewById(R.id.bbt_asyn_post_img_view);

        // start的view
        startLayout = (LinearLayout) findViewById(R.id.bbt_asyn_post_start_layout);
        progressBar = (ProgressBar) findViewById(R.id.bbt_asyn_post_start_progress_bar);

        // canceld的view
        cancelLayout = (LinearLayout) findViewById(R.id.bbt_asyn_post_cancel_layout);
        refreshButton = (ImageView) findViewById(R.id.bbt_asyn_post_cancel_refresh_btn);
        deleteButton = (ImageView) findViewById(R.id.bbt_asyn_post_cancel_delete_btn);

        // finish的view
        finishLayout = (LinearLayout) findViewById(R.id.bbt_asyn_post_finish_layout);
    }

    /**
     * 绑定数据
     */
    public void bindPost(PostData postData, String postId) {
        // Without both a post and an id nothing is bound, so any earlier click handlers, image and
        // progress maximum stay as they were.
        if(postData == null || TextUtils.isEmpty(postId)) {
            return;
        }

        // The handlers capture this call's id and data; binding again replaces both handlers, so a
        // click reports the most recent binding.
        refreshButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                 if(listener != null) {
                     listener.onRefresh(postId, postData);
                 }
            }
        });

        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onDelete(postId);
                }
            }
        });

        // allCount only feeds the progress maximum; a dataType outside 1 to 4 leaves the image and
        // maximum untouched but still installs the button handlers.
        int allCount = 1;
        switch (postData.dataType) {
            case 1:
                // Multi-look post: previews the first look and counts one progress step per look,
                // so 5 looks give a maximum of 5.
                PostMulitLookData lookData = postData.mulitLookData;
                if (lookData != null && lookData.multiLookList != null && lookData.multiLookList.size() > 0) {
                    LookItem item = lookData.multiLookList.get(0);
                    if (item != null) {
                        // The file:/ prefix turns the local picture path into a URI string for
                        // ImageHelper.
                        ImageHelper.displayImage("file:/" + item.mPicPath, imageView);
                    }
                    allCount = lookData.multiLookList.size();
                    progressBar.setMax(allCount);
                }
                break;
            case 2:
                PostCourseData courseData = postData.courseData;
                if (courseData != null) {
                    ImageHelper.displayImage("file:/" + courseData.coverPicPath, imageView);
                    // Counts the pictures in the post: the cover plus every step with a picture
                    // path. A cover and three steps, two of them with pictures, give n = 3; with
                    // no paths at all the maximum becomes 0.
                    int n = 0;
                    if(!TextUtils.isEmpty(courseData.coverPicPath)) {
                        n++;
                    }
                    if(courseData.stepList != null) {
                        for (CourseStepParam param : courseData.stepList) {
                            if(param != null && !TextUtils.isEmpty(param.picPath)) {
                                n++;
                            }
                        }
                    }
                    allCount = n;
                    progressBar.setMax(allCount);
                }
                break;
            case 3:
                PostVideoData videoData = postData.videoData;
                if (videoData != null) {
                    ImageHelper.displayImage("file:/" + videoData.videoSnapshotPath, imageView);
                    // Video progress uses a 0 to 100 scale rather than a per-file count.
                    progressBar.setMax(100);
                }
                break;
            case 4:
                PostReviewLook reviewLook = postData.goodItemData;
                if(reviewLook != null && reviewLook.mainMedia != null) {
                    // mediaType 1 loads the file itself and 2 loads its video snapshot, both
                    // through Glide without the file:/ prefix; any other type keeps the old image
                    // but still sets the maximum to 100.
                    if(reviewLook.mainMedia.mediaType == 1) {
                        Glide.with(context).load(reviewLook.mainMedia.filePath).into(imageView);
                    } else if(reviewLook.mainMedia.mediaType == 2) {
                        Glide.with(context).load(reviewLook.mainMedia.videoSnapshotPath).into(imageView);
                    }
                    progressBar.setMax(100);
                }
                break;
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Expects a value on the scale set in bindPost: a file count for types 1 and 2, a
        // percentage for 3 and 4; ProgressBar clamps values outside 0 to max.
        progressBar.setProgress(progress);
    }

    /**
     * 设置状态
     */
    public void setItemState(String state) {
        // Null, empty or unrecognised states change nothing, so the previous overlay stays shown.
        if(TextUtils.isEmpty(state)) {
            return;
        }

        // Both the waiting and running states show the progress layout; hidden overlays use
        // INVISIBLE, so they keep their space in the layout.
        if(state.equals("post_stand") || state.equals("post_start")) {
            startLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.INVISIBLE);
            finishLayout.setVisibility(View.INVISIBLE);
        } else if(state.equals("post_cancel")) {
            startLayout.setVisibility(View.INVISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.INVISIBLE);
        } else if(state.equals("post_finish")) {
            startLayout.setVisibility(View.INVISIBLE);
            cancelLayout.setVisibility(View.INVISIBLE);
            finishLayout.setVisibility(View.VISIBLE);
        }
    }



    public void setListener(AsyncPostListener listener) {
        this.listener = listener;
    }

    /**
     * onRefresh receives the id and the bound post data, onDelete only the id; both fire from the
     * cancelled-state buttons.
     */
    public interface AsyncPostListener {
        void onRefresh(String uuid, PostData postData);
        void onDelete(String uuid);
    }
}
