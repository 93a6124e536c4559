/*
 * Feed item for a video look: the sender row, a video behind a snapshot cover and play icon, like
 * and comment counts, a flag toggle with a count, an activity tag and comment tags. setData fills
 * each part from a VideoLookDetail, builds the ShareData passed to callbacks, sizes the video to
 * the screen width and points the player at a proxy URL. Playback is driven from outside through
 * onItemSelected and onItemDeselected, which set the active flag and call updatePlayback. An
 * active item starts on its own only when NetworkUtil reports type 4, and an inactive one stops
 * and shows the cover. Child view events become VideoItemListener calls, each skipped while no
 * listener is set.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.VideoLookDetail;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.util.NetworkUtil;
import com.waynell.videolist.widget.TextureVideoView;

public class BBTVideoItem extends LinearLayout {

    private LinearLayout mainLayout;
    public ImageView muteView;

    private Context context;
    private BBTNewUserView userView;
    private TextureVideoView videoView;
    private ImageView snapshotView;
    private ImageView playIcon;
    private BBTLikeAndCommentView likeCommentView;
    private ImageView flagView;
    private TextView activityText;
    private BBTNewCommentView commentView;
    private RelativeLayout snapshotLayout;
    private TextView flagCountView;
    private VideoItemListener listener;

    /**
     * Sender, look and share values are taken from the last setData call and are what the menu,
     * flag and detail callbacks report; they are null before setData.
     */
    private String senderId;
    private int senderRelation;
    /**
     * Kept across player restarts so that onPrepared re-applies the current mute choice.
     */
    private boolean muted = false;
    private VideoLookDetail lookDetail;
    private ShareData shareData;
    private String lookId;
    private int screenWidth;
    /**
     * Set only by onItemSelected and onItemDeselected; updatePlayback reads it to decide whether
     * to start or stop.
     */
    private boolean active;
    private Video video;


    public BBTVideoItem(Context context) {
        super(context);
        initView(context);
    }

    public BBTVideoItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTVideoItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_video, this);

        mainLayout = (LinearLayout)findViewById(R.id.bbt_new_home_page_video_main_layout);
        mainLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
                    listener.onDetailClick(shareData);
                }
            }
        });

        // The video is sized to the full screen width in setData.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        userView = (BBTNewUserView)findViewById(R.id.bbt_new_home_page_video_user_view);
        userView.setListener(new BBTNewUserView.UserViewListener() {
            @Override
            public void onUserClick(User u) {
                if (listener != null){
                    listener.onUserClick(u);
                }
            }

            @Override
            public void onMenuClick() {
                if (listener != null){
                // The menu callback always passes 1 as the from argument.
                listener.onUserMenuClick(senderId, senderRelation, shareData, lookId, 1);
            }
            }
        });

        videoView = (TextureVideoView) findViewById(R.id.bbt_new_home_page_video_video_view);
        snapshotView = (ImageView) findViewById(R.id.bbt_new_home_page_video_snapshot_view);
        snapshotView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A cover tap starts playback only if the player is not already started, so
                // repeated taps do not restart it.
                if (!isLoading()) {
                    showLoading();
                }
            }
        });
        playIcon = (ImageView)findViewById(R.id.bbt_new_home_page_video_play_icon);
        // Unless the network type is 4, the start icon is shown; on type 4 the icon keeps its
        // visibility from the layout.
        if (NetworkUtil.getNetworkType(AppContext.getInstance()) != 4){
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_video_start);
        }

        muteView = (ImageView)findViewById(R.id.bbt_new_home_page_video_mute);
        // The selected state of muteView means sound is on: setMute and onPrepared select it when
        // unmuting and clear it when muting.
        muteView.setImageDrawable(DrawableFactory.createStateSelector(
                getResources().getDrawable(R.drawable.ic_video_mute),
                getResources().getDrawable(R.drawable.ic_video_unmute),
                null,
                null,
                null));

        likeCommentView = (BBTLikeAndCommentView)findViewById(R.id.bbt_new_home_page_video_lc_layout);
        likeCommentView.setListener(new BBTLikeAndCommentView.LikeAndCommentListener() {

            @Override
            public void onLikeChanged(boolean isLiked) {
                if (listener != null){
                    listener.onLikeChanged(isLiked);
                }
            }

            @Override
            public void onCommentClicked() {
                if (listener != null) {
                    listener.onCommentClick(shareData);
                }
            }
        });

        flagView = (ImageView)findViewById(R.id.bbt_new_home_page_video_flag_view);
        flagView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reports unflag when selected and flag otherwise. The selected state is not
                // changed here; only setData sets it.
                if (flagView.isSelected()){
                    if (listener != null){
                        listener.onUnflag("videoLook", lookId);
                    }
                }else {
                    if (listener != null){
                        listener.onFlag("videoLook", lookId);
                    }
                }
            }
        });

        activityText = (TextView)findViewById(R.id.bbt_new_home_page_video_activity_text);
        activityText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
                    // Reports the activity tag text currently shown.
                    listener.onActivityClick(activityText.getText().toString());
                }
            }
        });

        commentView = (BBTNewCommentView)findViewById(R.id.bbt_new_home_page_video_comment_view);
        commentView.setListener(new BBTNewCommentView.BBTNewCommentViewListener() {
            @Override
            public void onTagClick(String text) {
                if (listener != null){
                    // A tag tap in the comment view is reported as onCommentSent with that tag's
                    // text.
                    listener.onCommentSent(text);
                }
            }

            @Override
            public void onExpandClick() {
               if (listener != null){
                   listener.onDetailClick(shareData);
               }
            }
        });

        snapshotLayout = (RelativeLayout)findViewById(R.id.bbt_new_home_page_video_snapshot_layout);
        flagCountView = (TextView)findViewById(R.id.bbt_new_home_page_flag_shoucang);
    }

    /**
     * A null detail is ignored. Otherwise a new ShareData is built on each call, replacing the one
     * earlier callbacks used.
     */
    public void setData(VideoLookDetail d){
        if (d != null){
            shareData = new ShareData();
            shareData.setWap_url(d.shareUrl);
            shareData.setShare_text(d.videoLookDesc);

            lookDetail = d;
            // A null sender keeps the previous senderId and relation and leaves share_title unset;
            // userView also ignores null.
            if (d.sender != null){
                senderId = d.sender.userId;
                shareData.share_title = d.sender.nick + "的这个视频好棒，快来围观";
                senderRelation = d.sender.relation;
            }
            lookId = d.videoLookId;
            flagCountView.setText(String.valueOf(d.flagNum));
            userView.setData(d.sender);

            if (d.video != null){
                video = d.video;

                shareData.image_url = video.picUrl;

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params.width = screenWidth;
                // Height follows the video's width-to-height ratio, for example 1080 / 1.5 = 720.
                // The same params object goes to the snapshot so the cover matches the video's
                // size.
                params.height = (int)(screenWidth / d.video.w2hRatio);
                videoView.setLayoutParams(params);
                snapshotView.setLayoutParams(params);


                // The player loads the proxy's URL for the video instead of the raw video URL.
                String proxyUrl = AppContext.getProxy()
                        .getProxyUrl(d.video.videoUrl);
                videoView.setVideoPath(proxyUrl);
                videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // The mute choice is applied again on each prepare, because setMute may
                        // run before the player is ready.
                        if (muted) {
                            videoView.mute();
                            muteView.setSelected(false);
                        } else {
                            videoView.unMute();
                            muteView.setSelected(true);
                        }

                    }

                    @Override
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        // Any info event hides the cover and reports the start, whatever its what
                        // code is; returning false leaves the event unhandled.
                        snapshotLayout.setVisibility(View.GONE);
                        if (null != listener) {
                            listener.onVideoStart(video);
                        }
                        return false;
                    }

                    @Override
                    public void onBufferingUpdate(MediaPlayer player, int percent) {

                    }

                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        return false;
                    }

                    @Override
                    public void onCompletion(MediaPlayer player) {

                    }

                    @Override
                    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {

                    }
                });
                ImageHelper.displayImage(d.video.picUrl, snapshotView);
                // The click passes this item along so the listener can control its playback.
                videoView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (null != listener) {
                            listener.onVideoClick(video, BBTVideoItem.this);
                        }
                    }
                });
            }

            likeCommentView.updateCounts(d.likedRelation, d.likedNum, d.commentNum);

            // The flag toggle's selected state comes from the data, and the tap handler above
            // reads it.
            flagView.setSelected(d.isFlaged);

            if (!TextUtils.isEmpty(d.activityTag)){
                activityText.setText(d.activityTag);
                activityText.setVisibility(View.VISIBLE);
            }else {
                activityText.setVisibility(View.GONE);
            }

            commentView.setTags(d.talkTagList, d.videoLookDesc);
        }
    }

    /**
     * A linear interpolator makes the rotation turn at a constant speed while loading.
     */
    private void startRotate(ImageView imageView) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.anim_rotate_0_360);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    private void stopRotate(ImageView imageView) {
        imageView.clearAnimation();
    }

    /**
     * Swaps in the streaming icon, spins it and starts the player; the info callback hides the
     * cover once playback reports.
     */
    private void showLoading() {
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_video_streaming);
        startRotate(playIcon);
        videoView.start();
    }

    /**
     * Restores the icon (hidden on network type 4, start icon otherwise), stops the spin, shows
     * the cover again, stops the player and notifies the listener.
     */
    private void showPaused() {
        if (NetworkUtil.getNetworkType(AppContext.getInstance()) == 4){
            playIcon.setVisibility(View.INVISIBLE);
        }else{
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_video_start);
        }

        stopRotate(playIcon);
        snapshotLayout.setVisibility(View.VISIBLE);
        videoView.stop();
        if (null != listener) {
            listener.onVideoPaused(video);
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (muted) {
            videoView.mute();
            muteView.setSelected(false);
        } else {
            videoView.unMute();
            muteView.setSelected(true);
        }
    }

    /**
     * The cover tap uses this check to avoid starting a player that is already started.
     */
    public boolean isLoading() {
        return videoView.isStarted();
    }

    private void setActiveState(boolean isActive) {
        active = isActive;
    }

    public boolean getActiveState() {
        return active;
    }

    public void onItemSelected(View itemView, int position) {
        setActiveState(true);
        updatePlayback();
    }

    public void onItemDeselected(View itemView, int position) {
        setActiveState(false);
        updatePlayback();
    }

    /**
     * An active item starts by itself only on network type 4; on any other type it waits for a
     * cover tap. An inactive item always goes through showPaused, so the listener receives
     * onVideoPaused even if the video never played.
     */
    public void updatePlayback() {

        if (active) {
            if (NetworkUtil.getNetworkType(AppContext.getInstance()) ==
                    4) {
                showLoading();
            }
        } else {
            showPaused();
        }
    }

    public void setListener(VideoItemListener l){
        this.listener = l;
    }

    public interface VideoItemListener{
        void onDetailClick(ShareData shareData);
        void onCommentClick(ShareData shareData);
        void onUserMenuClick(String senderId, int relation,ShareData data, String lookId, int from);
        void onLikeChanged(boolean isLiked);
        void onFlag(String msgType, String msgId);
        void onUnflag(String msgType, String msgId);
        void onActivityClick(String tag);
        void onVideoClick(Video video, BBTVideoItem videoItem);
        void onVideoStart(Video video);
        void onCommentSent(String text);
        void onVideoPaused(Video video);
        void onUserClick(User user);
    }
}
