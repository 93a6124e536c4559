/*
 * Builds one feed card for a review. initView inflates the card once and routes every child view's
 * callback to a single OnClickGooditemListener. setData then fills the children from a
 * ReviewLookDetail. The detail and a ShareData built from it are kept in fields, so handlers
 * created in initView report whatever item was set last. The video methods at the end forward to
 * the media sub-view. Each forward checks the listener for null when it fires, so the listener can
 * be set before or after setData.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.model.basic.ReviewLookDetail;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;

public class BBTGooditemItem extends LinearLayout {

    private Context context;

    private LinearLayout mainLayout;
    private BBTNewUserView userView;
    private BBTGooditemOneItemView oneItemView;
    private BBTLikeAndCommentView likeAndCommentView;
    private ImageView flagView;
    private LinearLayout advantageLayout;
    private TextView advantageText;
    private LinearLayout disadvantageLayout;
    private TextView disadvantageText;
    private TextView activityText;
    private BBTWrapLinearLayout tagsLayout;
    private BBTNewCommentView commentView;
    private TextView favoriteCountText;
    private LinearLayout evaluateLayout;
    private BBTGooditemEvaluationStarView starView;
    private ImageView ganhuoView;


    /**
     * The item passed to the last setData call, or null if that call got null. Click handlers read
     * it when the click happens.
     */
    private ReviewLookDetail reviewLookDetail;
    /**
     * Rebuilt on each non-null setData and passed to the share and comment callbacks. It stays
     * null until the first such call.
     */
    private ShareData shareData;

    private OnClickGooditemListener listener;

    public interface OnClickGooditemListener {
        void onLikeChanged(boolean isLiked); // 是否喜欢改变
        void onUserClick(User user); // 点击用户
        void onUserShareRequest(String userName, int relationIdentity, ShareData shareData, String reviewLookId, int type);
        void onFlagReview(String targetType, String targetId); // 收藏
        void onUnflagReview(String targetType, String targetId); // 取消收藏
        void onActivityClick(String ActivityText);
        void onShareClick(ShareData shareData);
        void onTextSubmitted(String replyText);
        void onCommentClick(ShareData shareData);
        void onDetailClick(ReviewLookDetail reviewLookDetail);
        void onDetailImageClick(ReviewLookDetail reviewLookDetail, int index); // 点击图片
        void onDetailSecondaryClick(ReviewLookDetail reviewLookDetail);
        void onDetailPlayStateChanged(ReviewLookDetail reviewLookDetail, boolean isPlaying); // 点击视频
        void onMaskClick(ReviewLookDetail reviewLookDetail);
        void onEvaluateClick(ReviewLookDetail reviewLookDetail);
        void onGanhuoClick(ReviewLookDetail reviewLookDetail);
    }

    public BBTGooditemItem(Context context) {
        super(context);
        initView(context);
    }

    public BBTGooditemItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Looks up every child once and attaches forwarders to them. The forwarders read listener,
     * reviewLookDetail and shareData only when they fire, not when they are created.
     */
    public void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_item_gooditem, this);
        mainLayout = (LinearLayout)findViewById(R.id.bbt_new_home_page_gooditem_main_layout);
        userView = (BBTNewUserView)findViewById(R.id.bbt_new_home_page_gooditem_user_view);
        userView.setListener(new BBTNewUserView.UserViewListener() {
            @Override
            public void onUserClick(User user) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }

            @Override
            public void onMenuClick() {
                // The user id of the sender is passed as the name. Without a sender, null and 0
                // are sent.
                String userName = null;
                int relationIdentity = 0;
                if (reviewLookDetail.sender != null) {
                    userName = reviewLookDetail.sender.userId;
                    relationIdentity = reviewLookDetail.sender.relation;
                }
                if (listener != null) {
                    // The type argument is always 4 here. reviewLookId is read without a null
                    // check, so a menu tap needs setData to have run with non-null data.
                    listener.onUserShareRequest(userName, relationIdentity, shareData, reviewLookDetail.reviewLookId, 4);
                }
            }
        });
        oneItemView = (BBTGooditemOneItemView)findViewById(R.id.bbt_new_home_page_gooditem_view_layout);
        likeAndCommentView = (BBTLikeAndCommentView)findViewById(R.id.bbt_new_home_page_gooditem_lc_view);
        likeAndCommentView.setListener(new BBTLikeAndCommentView.LikeAndCommentListener() {
            @Override
            public void onLikeChanged(boolean isLiked) {
                if (listener != null) {
                    listener.onLikeChanged(isLiked);
                }
            }

            @Override
            public void onCommentClicked() {
                // The comment button of the like/comment row is reported through onShareClick with
                // the current shareData.
                if (listener != null) {
                    listener.onShareClick(shareData);
                }
            }
        });

        flagView = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_flag_view);
        flagView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The selected state comes from isFlaged in setData, and this handler does not
                // change it. The icon therefore keeps its look until setData runs again with
                // updated data.
                if (flagView.isSelected()) { // 已点击的状态
                    if (listener != null) {
                        listener.onUnflagReview("reviewLook", reviewLookDetail.reviewLookId);
                    }
                } else {
                    if (listener != null) {
                        listener.onFlagReview("reviewLook", reviewLookDetail.reviewLookId);
                    }
                }
            }
        });

        advantageLayout = (LinearLayout)findViewById(R.id.bbt_new_home_page_gooditem_advantage_layout);
        advantageText = (TextView)findViewById(R.id.bbt_new_home_page_gooditem_advantage_textview);
        disadvantageLayout = (LinearLayout)findViewById(R.id.bbt_new_home_page_gooditem_disadvantage_layout);
        disadvantageText = (TextView)findViewById(R.id.bbt_new_home_page_gooditem_disadvantage_textview);
        activityText = (TextView)findViewById(R.id.bbt_new_home_page_gooditem_activity_text);
        activityText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // The text sent is the activityTag that setData displayed.
                    listener.onActivityClick(activityText.getText().toString());
                }
            }
        });
        tagsLayout = (BBTWrapLinearLayout)findViewById(R.id.bbt_new_home_page_gooditem_tags_layout);
        commentView = (BBTNewCommentView)findViewById(R.id.bbt_new_home_page_gooditem_comment_layout);
        commentView.setListener(new BBTNewCommentView.BBTNewCommentViewListener() {
            @Override
            public void onTagClick(String commentText) {
                if (listener != null) {
                    // A tag tap in the comment view is reported the same way as a submitted reply
                    // text.
                    listener.onTextSubmitted(commentText);
                }
            }

            @Override
            public void onExpandClick() {
                if (listener != null) {
                    // Expanding the comment view reports onCommentClick with the current
                    // shareData.
                    listener.onCommentClick(shareData);
                }
            }
        });
        favoriteCountText = (TextView)findViewById(R.id.bbt_new_home_page_flag_shoucang);
        evaluateLayout = (LinearLayout)findViewById(R.id.bbt_new_home_page_gooditem_evaluate_layout);
        evaluateLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onEvaluateClick(reviewLookDetail);
                }
            }
        });
        ganhuoView = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_ganhuo);
        ganhuoView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onGanhuoClick(reviewLookDetail);
                }
            }
        });
        starView = (BBTGooditemEvaluationStarView)findViewById(R.id.bbt_new_home_page_gooditem_evaluate_view);
    }

    /**
     * Dynamic tag views are cleared before the null check, so a null item removes old tags. Every
     * other child keeps the values from the previous item.
     */
    public void setData(ReviewLookDetail data) {
        tagsLayout.removeAllViews();

        this.reviewLookDetail = data;
        if (this.reviewLookDetail == null) {
            return;
        }
        userView.setData(this.reviewLookDetail.sender);

        if (this.reviewLookDetail.isUseful) {
            ganhuoView.setVisibility(View.VISIBLE);
        } else {
            ganhuoView.setVisibility(View.GONE);
        }

        // A fresh ShareData is built on each call. image_url is set only from the first media
        // item's picUrl, so with no media or no picUrl it keeps ShareData's default.
        shareData = new ShareData();
        shareData.share_title = this.reviewLookDetail.title;
        shareData.share_text = this.reviewLookDetail.reviewLookDesc;
        shareData.wap_url = this.reviewLookDetail.shareUrl;
        if (this.reviewLookDetail.mediaList != null && this.reviewLookDetail.mediaList.size() > 0) {
            MediaItem mediaItem = this.reviewLookDetail.mediaList.get(0);
            if (mediaItem != null && mediaItem.picUrl != null) {
                shareData.image_url = mediaItem.picUrl;
            }
        }
        // The media sub-view gets data only when there is at least one media item; otherwise it is
        // hidden. It becomes visible again because its own setData sets it to VISIBLE. Its
        // listener is set again on every call.
        if (this.reviewLookDetail.mediaList != null && this.reviewLookDetail.mediaList.size() > 0) {
            oneItemView.setData(this.reviewLookDetail);
            oneItemView.setOnOneItemViewListener(new BBTGooditemOneItemView.OnOneItemViewListener() {

                @Override
                public void onVideoPlayStateChanged(ReviewLookDetail reviewLookDetail, boolean isPlaying) {
                    if (listener != null) {
                        listener.onDetailPlayStateChanged(reviewLookDetail, isPlaying);
                    }
                }

                @Override
                public void onVideoTapped(ReviewLookDetail reviewLookDetail) {
                    if (listener != null) {
                        listener.onDetailClick(reviewLookDetail);
                    }
                }

                @Override
                public void onVideoSecondaryClick(ReviewLookDetail reviewLookDetail) {
                    if (listener != null) {
                        listener.onDetailSecondaryClick(reviewLookDetail);
                    }
                }

                @Override
                public void onImageClick(ReviewLookDetail reviewLookDetail, int index) {
                    if (listener != null) {
                        listener.onDetailImageClick(reviewLookDetail, index);
                    }
                }

                @Override
                public void onMaskClick(ReviewLookDetail reviewLookDetail) {
                    if (listener != null) {
                        listener.onMaskClick(reviewLookDetail);
                    }
                }
            });
        } else { // 不须显示图片部分
            oneItemView.setVisibility(View.GONE);
        }


        // Pros and cons sections are shown only for non-null, non-empty text; otherwise the whole
        // section is hidden.
        if (TextUtils.isEmpty(this.reviewLookDetail.pros)) {
            advantageLayout.setVisibility(View.GONE);
        } else {
            advantageLayout.setVisibility(View.VISIBLE);
            advantageText.setText(this.reviewLookDetail.pros);
        }
        if (TextUtils.isEmpty(this.reviewLookDetail.cons)) {
            disadvantageLayout.setVisibility(View.GONE);
        } else {
            disadvantageLayout.setVisibility(View.VISIBLE);
            disadvantageText.setText(this.reviewLookDetail.cons);
        }

        likeAndCommentView.updateCounts(reviewLookDetail.likedRelation, reviewLookDetail.likedNum, reviewLookDetail.commentNum);

        // 显示收藏数
        favoriteCountText.setText("" + this.reviewLookDetail.flagNum);
        // 是否已经收藏
        if (this.reviewLookDetail.isFlaged) {
            flagView.setSelected(true);
        } else {
            flagView.setSelected(false);
        }
        // 是否有话题
        if (!TextUtils.isEmpty(this.reviewLookDetail.activityTag)) {
            activityText.setVisibility(View.VISIBLE);
            activityText.setText(this.reviewLookDetail.activityTag);
        } else {
            activityText.setVisibility(View.GONE);
        }

        // 设置默认评论
        commentView.setTags(null, this.reviewLookDetail.reviewLookDesc);

        // 是否有标签
        if (this.reviewLookDetail.talkTagList != null && this.reviewLookDetail.talkTagList.size() > 0) {
            // Each tag gets a new TextView. Its size is read in pixels and applied with
            // COMPLEX_UNIT_PX so it is not scaled a second time. Each click handler captures its
            // own final tag.
            for (final String tag : this.reviewLookDetail.talkTagList){
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fontsize28));
                textView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_805040));
                textView.setText(tag);
                textView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onTextSubmitted(tag);
                        }
                    }
                });
                tagsLayout.addView(textView);
            }
        }

        // 五星评分
        starView.setStarValue(this.reviewLookDetail.star);

        // The same ds30 pixel size is used for width and height, so each star is square. It is
        // applied again on every setData.
        int starSize = context.getResources().getDimensionPixelSize(R.dimen.ds30);
        starView.setStarSize(starSize, starSize);
    }

    /**
     * Hands the shared player view to the media sub-view when the card becomes visible;
     * detachVideoView below does the reverse.
     */
    public void attachVideoView(View playerView, int position) {
        oneItemView.onItemVisible(playerView, position);
    }

    public void detachVideoView(View playerView, int position) {
        oneItemView.onItemHidden(playerView, position);
    }

    /**
     * Calls the media sub-view's stop, which calls refreshState on its video view.
     */
    public void pauseVideo() {
        oneItemView.stop();
    }

    /**
     * Returns oneItemView.isReady(), which reports the video view's loading state.
     */
    public boolean isVideoPlaying() {
        return oneItemView.isReady();
    }

    /**
     * Returns oneItemView.isPlaying(), which reports the video view's playing state.
     */
    public boolean isVideoPlayable() {
        return oneItemView.isPlaying();
    }

    public void setMute(boolean isMute) {
        oneItemView.setMute(isMute);
    }
    /**
     * 获取当前card的触发状态
     */
    public boolean getActiveState() {
        return oneItemView.getActiveState();
    }

    public void setOnClickGooditemListener(OnClickGooditemListener listener) {
        this.listener = listener;
    }
}
