/*
 * Binds one multi-picture post (a MultiLookDetail) into a feed row: the sender header, a picture
 * grid whose layout class is picked by picture count, like and comment counts, a flag icon with
 * its count, an optional activity tag, and the description with talk tags. setData fills the child
 * views and builds a ShareData from the detail. The child views' callbacks are wired once in init;
 * they read senderId, relation, multiLookId and shareData as left by the latest setData and
 * forward each event to a single BBTMultiLookItemListener. setListener may come before or after
 * setData, because every callback looks up the listener field only when it fires.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.MultiLookDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.User;

import java.util.ArrayList;
import java.util.List;

public class BBTMultiLookItem extends LinearLayout {

    private Context context;

    /**
     * Holds the one picture-grid view for the current detail; setData empties it first, so a
     * reused row never stacks two grids.
     */
    private RelativeLayout pictureLayout;
    private LinearLayout mainLayout;
    //user item
    private BBTNewUserView userView;

    private BBTLikeAndCommentView likeCommentView;
    private BBTNewCommentView commentView;

    //flag operations
    private ImageView flagView;
    private TextView flagCountText;

    //activity text
    private TextView activityText;

    public ArrayList<ImageView> imageViews = new ArrayList<>();

    //data
    private String senderId;
    /**
     * Sender's follow relation from the last setData with a sender, passed unchanged to
     * onFollowClick when the user header's menu is tapped.
     */
    private int relation;
    /**
     * Rebuilt on every non-null setData and handed to the picture, comment, share and follow
     * callbacks; it is null until the first setData.
     */
    private ShareData shareData;
    private String multiLookId;
    private BBTMultiLookItemListener listener;
    //layout params
    private int screenWidth;

    private int selectedIndex = 0;
    /**
     * Given the picture-area height in setData; tapping it hides it and removes its children, as
     * wired in init.
     */
    private LinearLayout pointDetailLayout;

    /**
     * A null detail is ignored and the row keeps showing its previous content; otherwise the views
     * are rebound in place, so one row instance can be reused for different details.
     */
    public void setData(final MultiLookDetail detail) {
        if (detail != null) {
            if (detail.sender != null) {
                senderId = detail.sender.userId;
            }
            // Cleared before the picture count is checked, so a detail with no pictures, or with
            // more than nine, leaves the grid area empty.
            pictureLayout.removeAllViews();
            flagCountText.setText(String.valueOf(detail.flagNum));
            shareData = new ShareData();
            if (detail.sender != null) {
                // The share title is built from the sender's nick only when there is a sender;
                // otherwise share_title stays at the new ShareData's default.
                shareData.share_title = "这个太萌啦，我是" + detail.sender.nick + "，我的萌照都在棒棒糖";
            }
            shareData.share_text = detail.multiLookDesc;
            shareData.wap_url = detail.shareUrl;
            // The first picture's url becomes the share image only when the list is non-empty and
            // its first item is not null.
            if (detail.multiLookPicList != null && detail.multiLookPicList.size() > 0
                    && detail.multiLookPicList.get(0) != null) {
                shareData.image_url = detail.multiLookPicList.get(0).picUrl;
            }
            multiLookId = detail.multiLookId;

            userView.setData(detail.sender);
            if (detail.sender != null) {
                relation = detail.sender.relation;
            }
            // The flag icon's selected state is set only here; the click handler in init reports a
            // change but never flips the icon, so it changes on the next setData.
            flagView.setSelected(detail.isFlaged);

            likeCommentView.updateCounts(detail.likedRelation, detail.likedNum, detail.commentNum);
            if (!TextUtils.isEmpty(detail.activityTag)) {
                activityText.setText(detail.activityTag);
                activityText.setVisibility(View.VISIBLE);
            } else {
                activityText.setVisibility(View.GONE);
            }
            commentView.setTags(detail.talkTagList, detail.multiLookDesc);
            if (detail.multiLookPicList != null && detail.multiLookPicList.size() > 0) {
                LookItem look = detail.multiLookPicList.get(0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The height follows the first picture's width-to-height ratio, with the ratio
                // floored at 0.75 so tall pictures are capped: on a 1080 px screen a ratio of 1.5
                // gives 720 px, while 0.5, exactly 0.75 or a null first item gives 1080 / 0.75 =
                // 1440 px.
                if (look != null && look.w2hRatio > 0.75) {
                    layoutParams.height = (int) (screenWidth / look.w2hRatio);
                } else {
                    layoutParams.height = (int) (screenWidth / 0.75f);
                }
                pointDetailLayout.setLayoutParams(layoutParams);
                    // There is one grid class per picture count from one to nine, and each gets
                    // the whole list; a tap reports this post's multiLookId with the tapped index
                    // and the current shareData.
                    switch (detail.multiLookPicList.size()) {
                        case 1:
                            OneLookLayout oneLookLayout = new OneLookLayout(context);
                            oneLookLayout.setData(detail.multiLookPicList);
                            oneLookLayout.setListener(new OneLookLayout.PointActionListener() {
                                @Override
                                public void onItemClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }

                                // Picture-tag taps carry a url that goes straight to
                                // onPictureTagClick; only the single-picture layout reports them.
                                @Override
                                public void onOpenUrl(String url) {
                                    if (listener != null) {
                                        listener.onPictureTagClick(url);
                                    }
                                }
                            });
                            pictureLayout.addView(oneLookLayout);
                            break;
                        case 2:
                            MultiTwoLookView multiTwoLookView = new MultiTwoLookView(context);
                            multiTwoLookView.setData(detail.multiLookPicList);
                            multiTwoLookView.setListener(new MultiTwoLookView.OnLookClickListener() {
                                @Override
                                public void onLookClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(multiTwoLookView);
                            break;
                        case 3:
                            ThreeLookLayout threeLookLayout = new ThreeLookLayout(context);
                            threeLookLayout.setData(detail.multiLookPicList);
                            threeLookLayout.setListener(new ThreeLookLayout.ItemClickListener() {
                                @Override
                                public void onItemClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(threeLookLayout);
                            break;
                        case 4:
                            MultiFourLookView multiFourLookView = new MultiFourLookView(context);
                            multiFourLookView.setData(detail.multiLookPicList);
                            multiFourLookView.setListener(new MultiFourLookView.FourLookListener() {
                                @Override
                                public void onImageClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(multiFourLookView);

                            break;
                        case 5:
                            MultiFiveLookView fiveLookView = new MultiFiveLookView(context);
                            fiveLookView.setData(detail.multiLookPicList);
                            fiveLookView.setListener(new MultiFiveLookView.FiveLookListener() {
                                @Override
                                public void onImageClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(fiveLookView);
                            break;
                        case 6:
                            SixLookLayout sixLookLayout = new SixLookLayout(context);
                            sixLookLayout.setData(detail.multiLookPicList);
                            sixLookLayout.setListener(new SixLookLayout.ItemClickListener() {
                                @Override
                                public void onItemClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(sixLookLayout);
                            break;
                        case 7:
                            SevenLookLayout multiSevenLookView = new SevenLookLayout(context);
                            multiSevenLookView.setData(detail.multiLookPicList);
                            multiSevenLookView.setListener(new SevenLookLayout.SevenLookListener() {
                                @Override
                                public void onItemClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }

                                // Only the seven and eight picture layouts have a more callback,
                                // and it is routed to onCommentClick, the same as tapping the row
                                // body.
                                @Override
                                public void onMoreClick() {
                                    if (listener != null) {
                                        listener.onCommentClick(shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(multiSevenLookView);
                            break;
                        case 8:
                            MultiEightLookView eightLookView = new MultiEightLookView(context);
                            eightLookView.setData(detail.multiLookPicList);
                            eightLookView.setListener(new MultiEightLookView.EightLookListener() {
                                @Override
                                public void onImageClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }

                                @Override
                                public void onMoreClick() {
                                    if (listener != null) {
                                        listener.onCommentClick(shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(eightLookView);
                            break;
                        case 9:
                            NineLookLayout multiNineLookView = new NineLookLayout(context);
                            multiNineLookView.setData(detail.multiLookPicList);
                            multiNineLookView.setListener(new NineLookLayout.ItemClickListener() {
                                @Override
                                public void onLookClick(List<LookItem> lookItems, int index) {
                                    if (listener != null) {
                                        listener.onPictureClick(detail.multiLookId, lookItems, index, shareData);
                                    }
                                }
                            });
                            pictureLayout.addView(multiNineLookView);
                            break;
                    }
            }
        }
    }

    public void setListener(BBTMultiLookItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every user action from the row. Each call site checks for null first, so while no
     * listener is set the events are dropped.
     */
    public interface BBTMultiLookItemListener {
        void onUserClick(User user);

        /**
         * From the only call here, type receives the multiLookId and index is 0.
         */
        void onFollowClick(String userId, int relation, ShareData shareData, String type, int index);

        /**
         * Every call in this class passes the post's multiLookId as the first argument.
         */
        void onPictureClick(String userId, List<LookItem> lookItems, int index, ShareData shareData);

        void onCommentClick(ShareData shareData);

        void onShareClick(ShareData shareData);

        void onLikeChanged(boolean selected);

        /**
         * Both flag calls in this class pass the literal "multiLook" as type.
         */
        void onFlagSelected(String type, String multiLookId);

        void onFlagCancelled(String type, String multiLookId);

        void onCommentTagClick(String tag);

        void onActivityClick(String title);

        void onPictureTagClick(String url);
    }

    public BBTMultiLookItem(Context context) {
        super(context);
        init(context);
    }

    public BBTMultiLookItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BBTMultiLookItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates item_multi_look into this view, stores the screen width in pixels for picture
     * sizing, and connects each child's callback to the outer listener. It must run before
     * setData, because setData dereferences the views found here.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_multi_look, this);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        mainLayout = (LinearLayout) findViewById(R.id.bbt_new_home_page_multi_look_main_layout);
        mainLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(shareData);
                }
            }
        });

        pointDetailLayout = (LinearLayout) findViewById(R.id.bbt_new_home_page_mulit_look_point_detail_layout);
        // Tapping the detail layer hides it and also drops its children, so anything placed in it
        // is discarded rather than kept hidden.
        pointDetailLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                pointDetailLayout.setVisibility(GONE);
                pointDetailLayout.removeAllViews();
            }
        });

        userView = (BBTNewUserView) findViewById(R.id.bbt_new_home_page_mulit_look_user_view);
        userView.setListener(new BBTNewUserView.UserViewListener() {
            @Override
            public void onUserClick(User user) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }

            @Override
            public void onMenuClick() {
                if (listener != null) {
                    // The menu on the user header is reported as a follow action, using the sender
                    // id, relation, shareData and multiLookId stored by the last setData.
                    listener.onFollowClick(senderId, relation, shareData, multiLookId, 0);
                }
            }
        });

        pictureLayout = (RelativeLayout) findViewById(R.id.bbt_new_home_page_mulit_look_view_layout);
        likeCommentView = (BBTLikeAndCommentView) findViewById(R.id.bbt_new_home_page_mulit_look_lc_view);
        likeCommentView.setListener(new BBTLikeAndCommentView.LikeAndCommentListener() {
            @Override
            public void onLikeChanged(boolean selected) {
                if (listener != null) {
                    listener.onLikeChanged(selected);
                }
            }

            @Override
            public void onCommentClicked() {
                if (listener != null) {
                    listener.onShareClick(shareData);
                }
            }
        });

        flagView = (ImageView) findViewById(R.id.bbt_new_home_page_mulit_look_flag_view);
        flagView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reports a cancel when the icon is currently selected and a select otherwise,
                // reading the state that setData put on the icon.
                if (flagView.isSelected()) {
                    if (listener != null) {
                        listener.onFlagCancelled("multiLook", multiLookId);
                    }
                } else {
                    if (listener != null) {
                        listener.onFlagSelected("multiLook", multiLookId);
                    }
                }
            }
        });
        activityText = (TextView) findViewById(R.id.bbt_new_home_page_mulit_look_activity_text);
        activityText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // Sends the tag text currently shown, which is the activityTag from the last
                    // setData that had one; the view is hidden otherwise.
                    listener.onActivityClick(activityText.getText().toString());
                }
            }
        });
        commentView = (BBTNewCommentView) findViewById(R.id.bbt_new_home_page_mulit_look_comment_layout);
        commentView.setListener(new BBTNewCommentView.BBTNewCommentViewListener() {
            @Override
            public void onTagClick(String tag) {
                if (listener != null) {
                    listener.onCommentTagClick(tag);
                }
            }

            @Override
            public void onExpandClick() {
                if (listener != null) {
                    listener.onCommentClick(shareData);
                }
            }
        });

        // setData writes flagNum into this view, so it must be looked up before any setData call.
        flagCountText = (TextView) findViewById(R.id.bbt_new_home_page_flag_shoucang);
    }
}
