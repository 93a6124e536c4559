/*
 * Renders one course card from a `CourseDetail` and forwards every tap on its parts to a single
 * `CourseListener`. The constructors inflate the layout and wire each child view's callbacks once.
 * `setData` then fills the views and caches `userId`, `relation`, `courseId` and a freshly built
 * `ShareData`, which the click handlers read later. Clicks before the first `setData` therefore
 * report null ids and share data. With no listener set, every tap is ignored.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.CourseDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.User;

public class BBTCourseItem extends LinearLayout {

    private Context context;

    private LinearLayout mainLayout;
    private BBTNewUserView userView;
    private ImageView picView;

    private ImageView markView;
    private BBTLikeAndCommentView likeCommentView;
    private ImageView flagView;
    private TextView activityText;

    private TextView nameText;
    private TextView stepNumText;
    private BBTNewCommentView commentView;
    private TextView collectText;
    private LinearLayout container;



    /**
     * Cached by `setData` for use in the click callbacks; when the sender is null, `userId` and
     * `relation` keep the values from an earlier `setData` call.
     */
    private String userId;
    private int relation;
    private String courseId;
    private ShareData shareData;

    /**
     * Display width in pixels, read once at construction and used as the picture width and the
     * basis of its height.
     */
    private int screenWidth;

    public BBTCourseItem(Context context) {
        super(context);
        initView(context);
    }

    public BBTCourseItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTCourseItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with `this` as root attaches the layout's views under this `LinearLayout`, so the
     * `findViewById` lookups below find them; each lookup must run after the inflate.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_course,this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        mainLayout = (LinearLayout) findViewById(R.id.bbt_new_home_page_course_main_layout);
        // Taps on the card body report the current `shareData`, which is null until `setData` has
        // run.
        mainLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null)
                    listener.onCardClick(shareData);
            }
        });
        userView = (BBTNewUserView) findViewById(R.id.bbt_new_home_page_course_user_view);
        userView.setListener(new BBTNewUserView.UserViewListener() {
            @Override
            public void onUserClick(User user) {
                if (listener != null)
                    listener.onUserClick(user);
            }

            @Override
            public void onMenuClick() {
                // The menu tap is reported as a follow action, passing the cached sender id,
                // relation, share data and course id plus the fixed type value 2.
                if (listener != null)
                    listener.onFollowClick(userId,relation,shareData,courseId,2);
            }
        });
        picView = (ImageView) findViewById(R.id.bbt_new_home_page_course_pic);

        markView = (ImageView) findViewById(R.id.bbt_new_home_page_course_mark);
        markView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null)
                    listener.onCardClick(shareData);
            }
        });

        likeCommentView = (BBTLikeAndCommentView) findViewById(R.id.bbt_new_home_page_course_lc_layout);
        likeCommentView.setListener(new BBTLikeAndCommentView.LikeAndCommentListener() {
            @Override
            public void onLikeChanged(boolean selected) {
                if (listener != null)
                    listener.onLikeChanged(selected);
            }

            @Override
            public void onCommentClicked() {
                // A comment-button tap is forwarded as a share request with the cached share data.
                if (listener != null) {
                    listener.onShare(shareData);
                }
            }
        });
        flagView = (ImageView) findViewById(R.id.bbt_new_home_page_course_flag_view);
        flagView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The flag view's selected state decides between unflag and flag; this handler
                // does not toggle that state, so it changes only on the next `setData`.
                if (flagView.isSelected()) {
                    if (listener != null)
                        listener.onUnflag("course",courseId);
                } else {
                    if (listener != null) {
                        listener.onFlag("course", courseId);
                    }
                }
            }
        });
        activityText = (TextView) findViewById(R.id.bbt_new_home_page_course_activity_text);
        activityText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Sends the text currently shown, which `setData` takes from `activityTag`.
                if (listener != null)
                    listener.onActivityClick(activityText.getText().toString());
            }
        });

        nameText = (TextView) findViewById(R.id.bbt_new_home_page_course_name_text);
        stepNumText = (TextView) findViewById(R.id.bbt_new_home_page_course_step_num);
        commentView = (BBTNewCommentView) findViewById(R.id.bbt_new_home_page_course_comment_layout);
        commentView.setListener(new BBTNewCommentView.BBTNewCommentViewListener() {
            @Override
            public void onTagClick(String userId) {
                // Forwards the id given by the comment view's tag callback to `onCommentReply`.
                if (listener != null) {
                    listener.onCommentReply(userId);
                }
            }

            @Override
            public void onExpandClick() {
                if (listener != null) {
                    listener.onCardClick(shareData);
                }
            }
        });
        collectText = (TextView) findViewById(R.id.bbt_new_home_page_flag_shoucang);
    }

    /**
     * Does nothing when `courseDetail` is null, leaving the previous content and cached ids in
     * place.
     */
    public void setData(CourseDetail courseDetail) {
        if (courseDetail != null) {
            if (courseDetail.sender != null)
                userId = courseDetail.sender.userId;

            // A new `ShareData` per call, so a listener that kept the previous object does not see
            // it change.
            shareData = new ShareData();
            shareData.share_title = courseDetail.title;
            shareData.share_text = courseDetail.courseDesc;
            shareData.image_url = courseDetail.coverPicUrl;
            shareData.wap_url = courseDetail.shareUrl;

            userView.setData(courseDetail.sender);
            collectText.setText(String.valueOf(courseDetail.flagNum));
            if (courseDetail.sender != null)
                relation = courseDetail.sender.relation;

            // The ratio is width over height; for example, 1080 px wide with a ratio of 1.5 gives
            // a height of 720. A zero ratio skips resizing, and the picture keeps its current
            // layout params. The cast requires the picture's parent to be a `RelativeLayout`.
            if (courseDetail.w2hRatio != 0f) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picView.getLayoutParams();
                params.width = screenWidth;
                params.height = (int) (screenWidth/courseDetail.w2hRatio);
                picView.setLayoutParams(params);
            }

            courseId = courseDetail.courseId;

            com.baozi.bangbangtang.util.ImageHelper.displayImage(courseDetail.coverPicUrl,picView);

            likeCommentView.updateCounts(courseDetail.likedRelation, courseDetail.likedNum, courseDetail.commentNum);
            // The selected state mirrors `isFlaged` and also drives the flag/unflag choice in the
            // click handler.
            if (courseDetail.isFlaged) {
                flagView.setSelected(true);
            } else {
                flagView.setSelected(false);
            }

            // The activity label shows only for a non-empty tag and is removed from layout
            // otherwise.
            if(!TextUtils.isEmpty(courseDetail.activityTag)) {
                activityText.setVisibility(View.VISIBLE);
                activityText.setText(courseDetail.activityTag);
            } else {
                activityText.setVisibility(GONE);
            }

            nameText.setText(courseDetail.title);

            stepNumText.setText(String.valueOf(courseDetail.stepNum));

            // Passes the talk tags together with the course description to the comment view.
            commentView.setTags(courseDetail.talkTagList,courseDetail.courseDesc);
        }
    }

    /**
     * Single receiver for all card events; it may be replaced or cleared at any time, since every
     * callback checks it for null.
     */
    private CourseListener listener;

    public void setListener(CourseListener listener) {
        this.listener = listener;
    }

    public interface CourseListener {
        void onCardClick(ShareData shareData);

        void onUserClick(User user);

        /**
         * `sendId` is the sender's user id, `refId` the course id, and `type` the constant that
         * this card sends for its menu tap.
         */
        void onFollowClick(String sendId,int relation,ShareData shareData,String refId,int type);

        void onLikeChanged(boolean liked);

        void onShare(ShareData shareData);

        void onFlag(String type, String courseId);

        void onUnflag(String type, String courseId);

        void onActivityClick(String title);

        /**
         * Receives the value passed by the comment view's `onTagClick`.
         */
        void onCommentReply(String userName);
    }
}
