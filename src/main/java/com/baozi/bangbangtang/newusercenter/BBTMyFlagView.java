/*
 * A LinearLayout card that inflates one fixed layout, shows a single FlagDetail in it, and
 * forwards user taps to a FlagActionListener. Every constructor runs initView, which looks up the
 * child views and attaches the source-card tap handler once. setData does the per-item binding: it
 * picks one of four layouts from the flag's state string and rebuilds tap handlers around the
 * given detail, then fills the source card and the description. The source and release type/id
 * live in fields, so handlers read whatever the latest setData stored. setListener may be called
 * before or after setData, because every handler checks the listener field when tapped.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.model.Course;
import com.baozi.bangbangtang.model.FlagDetail;
import com.baozi.bangbangtang.model.MultiLook;
import com.baozi.bangbangtang.model.VideoLook;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.model.basic.ReviewLook;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class BBTMyFlagView extends LinearLayout {

    private static final String TEXT_SUFFIX = "的发布";

    private ImageView dateImageView;
    private TextView dateTitleView;
    private View menuButton;
    private TextView dateView;
    private View stateLayout;
    private ImageView stateIcon;
    private TextView stateText;
    private LinearLayout fromObjectLayout;
    private ImageView fromObjectPicView;
    private ImageView fromObjectVideoView;
    private ImageView userPic;
    private TextView userName;
    private TextView fromObjectDescView;
    private TextView descView;
    private RelativeLayout sendButton;
    private TextView sendButtonTitle;
    private ImageView releaseImageView;
    private ImageView sendButtonImage;

    /**
     * Read when the source card is tapped, not captured at bind time. They hold what the latest
     * setData assigned. setData assigns them whenever fromObject is present, and the id stays null
     * unless fromObject has a payload matching its type.
     */
    private int fromObjectType;
    private String fromObjectId;
    /**
     * Read when the send button is tapped in the RELEASE state. Like the source fields, they are
     * assigned whenever releaseObject is present, with the id left null unless it carries a
     * matching payload. Without a releaseObject they keep earlier values.
     */
    private int releaseType;
    private String releaseId;

    /**
     * Compared with equals against detail.flagState. A state string that matches none of the four
     * leaves the state row, date and send button as an earlier setData left them, while the source
     * card and description are still bound.
     */
    private static final String STATE_OPEN = "OPEN";
    private static final String STATE_FINISH = "FINISH";
    private static final String STATE_RELEASE = "RELEASE";
    private static final String STATE_OVERDUE = "OVERDUE";
    /**
     * Kept from construction so that setData and the span draw callbacks can resolve colors
     * through its resources.
     */
    private Context context;

    public BBTMyFlagView(Context context) {
        super(context);
        initView(context);
    }

    public BBTMyFlagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTMyFlagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates view_my_flag with this view as parent, so the children attach directly under the
     * card. It must finish before setData runs, because every view field setData touches is
     * assigned here.
     */
    private void initView(final Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_my_flag, this);
        dateImageView = (ImageView) findViewById(R.id.bbt_my_flag_date_image_view);
        dateTitleView = (TextView) findViewById(R.id.bbt_my_flag_date_title_view);
        menuButton = findViewById(R.id.bbt_my_flag_menu_btn);
        dateView = (TextView) findViewById(R.id.bbt_my_flag_date_view);
        // Fake bold is set on the TextView's paint rather than on the text, so it still applies
        // after setData replaces the date string.
        dateView.getPaint().setFakeBoldText(true);

        stateLayout = findViewById(R.id.bbt_my_flag_state_layout);
        stateIcon = (ImageView) findViewById(R.id.bbt_my_flag_state_icon);
        // A selector with a normal and a selected tick. setData toggles stateIcon.setSelected, and
        // that call swaps between the two drawables.
        stateIcon.setImageDrawable(DrawableFactory.createStateSelector(getResources()
                .getDrawable(R.drawable.ic_flag_tick_normal), getResources().getDrawable(R.drawable.ic_flag_tick_selected), null, null, null));
        stateText = (TextView) findViewById(R.id.bbt_my_flag_state_text);

        fromObjectLayout = (LinearLayout) findViewById(R.id.bbt_my_flag_from_obj_layout);
        // Registered once instead of in setData because it reads fromObjectType and fromObjectId
        // at tap time. A tap therefore reports whatever the latest setData stored: type 0 and a
        // null id if no fromObject was ever bound.
        fromObjectLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.openSource(fromObjectType, fromObjectId);
                }
            }
        });

        fromObjectPicView = (ImageView) findViewById(R.id.bbt_my_flag_from_obj_pic_view);
        fromObjectVideoView = (ImageView) findViewById(R.id.bbt_my_flag_from_obj_video_view);
        userPic = (ImageView) findViewById(R.id.bbt_my_flag_user_pic);
        userName = (TextView) findViewById(R.id.bbt_my_flag_user_name);
        fromObjectDescView = (TextView) findViewById(R.id.bbt_my_flag_from_obj_desc_text);

        descView = (TextView) findViewById(R.id.bbt_my_flag_desc_text);

        sendButton = (RelativeLayout) findViewById(R.id.bbt_my_flag_send_btn);
        sendButtonTitle = (TextView) findViewById(R.id.bbt_my_flag_send_btn_title);
        sendButtonImage = (ImageView) findViewById(R.id.bbt_my_flag_send_btn_img);
        releaseImageView = (ImageView) findViewById(R.id.bbt_my_flag_release_image_view);
    }

    /**
     * Rebinds the card for one flag and can be called again on the same view. A null detail or
     * empty flagState returns before any view changes, so the card keeps its previous content.
     * Otherwise the state branch runs first, then the source card, then the description.
     */
    public void setData(final FlagDetail detail) {
        if (detail == null || TextUtils.isEmpty(detail.flagState)) {
            return;
        }
        // Replaced on every call, so the menu always reports the flagId of the detail bound most
        // recently.
        menuButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.showMenu(detail.flagId);
                }
            }
        });
        // Open flags keep the state row tappable for toggling and hide the send button; the date
        // row offers scheduling.
        if (detail.flagState.equals(STATE_OPEN)) {
            //未完成
            stateLayout.setSelected(false);
            stateIcon.setSelected(false);
            stateText.setText(R.string.text_flag_goto_complete);
            stateText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
            stateLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.toggleState(detail.flagId);
                    }
                }
            });
            // A targetTime of 0 counts as unscheduled. In that case the title is hidden, a prompt
            // string in a different color is shown, and the tap handler passes 0 instead of a
            // stored time.
            if (detail.targetTime != 0) {
                dateTitleView.setVisibility(View.VISIBLE);
                dateTitleView.setText(R.string.text_flag_schedule_date);
                dateView.setText(BBTUtil.formatTimestamp(detail.targetTime, "M月d日"));
                dateView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                dateView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.setSchedule(detail.flagId, detail.targetTime);
                        }
                    }
                });

            } else {
                dateTitleView.setVisibility(View.GONE);
                dateView.setText(R.string.text_flag_set_schedule_date);
                dateView.setTextColor(context.getResources().getColor(R.color.text_shouqing));
                dateView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            // A literal 0, which equals detail.targetTime because this branch runs
                            // only when targetTime is 0.
                            listener.setSchedule(detail.flagId, 0);
                        }
                    }
                });
            }
            sendButton.setVisibility(View.GONE);
        } else if (detail.flagState.equals(STATE_FINISH)) {
            //已完成
            stateLayout.setSelected(true);
            stateIcon.setSelected(true);
            stateText.setText(R.string.text_flag_already_complete);
            stateText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_ffffff));
            // A finished flag gets no toggle handler here, unlike the RELEASE and OVERDUE
            // branches.
            stateLayout.setOnClickListener(null);
            // A nonzero finishTime is shown grey with no tap handler. A finishTime of 0 falls back
            // to the scheduling prompt.
            if (detail.finishTime != 0) {
                dateTitleView.setVisibility(View.VISIBLE);
                dateTitleView.setText(R.string.text_flag_completion_date);
                dateView.setText(BBTUtil.formatTimestamp(detail.finishTime, "M月d日"));
                dateView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
                dateView.setOnClickListener(null);
            } else {
                dateTitleView.setVisibility(View.GONE);
                dateView.setText(R.string.text_flag_set_schedule_date);
                dateView.setTextColor(context.getResources().getColor(R.color.text_shouqing));
                dateView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            // Passes detail.targetTime, which may be nonzero here, since only
                            // finishTime was tested in this branch.
                            listener.setSchedule(detail.flagId, detail.targetTime);
                        }
                    }
                });
            }
            // The finished state is the only one whose send button shows the add icon and calls
            // completeFlag; the release preview is hidden.
            sendButton.setVisibility(View.VISIBLE);
            sendButtonImage.setImageResource(R.drawable.icon_my_flag_add);
            sendButtonImage.setVisibility(View.VISIBLE);
            releaseImageView.setVisibility(View.GONE);
            sendButtonTitle.setText(R.string.text_flag_goto_complete_flag);
            sendButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.completeFlag(detail.flagId);
                    }
                }
            });
        } else if (detail.flagState.equals(STATE_RELEASE)) {
            //已发布
            stateLayout.setSelected(true);
            stateIcon.setSelected(true);
            stateText.setText(R.string.text_flag_already_complete);
            stateText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_ffffff));
            stateLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.toggleState(detail.flagId);
                    }
                }
            });
            if (detail.finishTime != 0) {
                dateTitleView.setVisibility(View.VISIBLE);
                dateTitleView.setText(R.string.text_flag_completion_date);
                dateView.setText(BBTUtil.formatTimestamp(detail.finishTime, "M月d日"));
                dateView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
                dateView.setOnClickListener(null);
            } else {
                dateTitleView.setVisibility(View.GONE);
                dateView.setText(R.string.text_flag_set_schedule_date);
                dateView.setTextColor(context.getResources().getColor(R.color.text_shouqing));
                dateView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.setSchedule(detail.flagId, detail.targetTime);
                        }
                    }
                });
            }

            // The release preview takes the place of the add icon inside the send button.
            sendButtonImage.setVisibility(View.GONE);
            releaseImageView.setVisibility(View.VISIBLE);
            // When releaseObject is null, the preview view also keeps whatever image an earlier
            // binding loaded.
            if (detail.releaseObject != null) {
                releaseType = detail.releaseObject.releaseType;
                // Cleared before the switch so that a payload failing its checks reports null
                // instead of the id from an earlier flag.
                releaseId = null;
                // Types other than 9, 10, 11 and 12 load no image and leave releaseId null.
                switch (detail.releaseObject.releaseType) {
                    case 9:
                        MultiLook look = detail.releaseObject.multiLook;
                        if (look != null) {
                            // Type 9 needs a non-empty picture list with a non-null first entry;
                            // if any check fails, releaseId stays null and the preview image is
                            // not replaced.
                            if (look.multiLookPicList != null && look.multiLookPicList.size() > 0) {
                                if (look.multiLookPicList.get(0) != null) {
                                    releaseId = look.multiLookId;
                                    ImageHelper.displayImage(look.multiLookPicList.get(0).picUrl, releaseImageView);
                                }
                            }
                        }
                        break;
                    case 12:
                        ReviewLook reviewLook = detail.releaseObject.reviewLook;
                        // Type 12 is the only case that blanks the preview when its payload is
                        // missing. The other types leave the previous bitmap in place.
                        if (reviewLook != null && reviewLook.mediaList != null && reviewLook.mediaList.size() > 0) {
                            MediaItem mediaItem = reviewLook.mediaList.get(0);
                            releaseId = reviewLook.reviewLookId;
                            ImageHelper.displayImage(mediaItem.picUrl, releaseImageView);
                        } else {
                            releaseImageView.setImageBitmap(null);
                        }
                        break;
                    case 10:
                        Course course = detail.releaseObject.course;
                        if (course != null) {
                            // A non-null course is enough for this case: the id is set and the
                            // cover is loaded without checking the URL.
                            releaseId = course.courseId;
                            ImageHelper.displayImage(course.coverPicUrl, releaseImageView);
                        }
                        break;
                    case 11:
                        VideoLook videoLook = detail.releaseObject.videoLook;
                        if (videoLook != null) {
                            // Type 11 also needs the video object, because the preview image comes
                            // from video.picUrl.
                            if (videoLook.video != null) {
                                releaseId = videoLook.videoLookId;
                                ImageHelper.displayImage(videoLook.video.picUrl, releaseImageView);
                            }
                        }
                        break;
                }
            }
            sendButton.setVisibility(View.VISIBLE);
            sendButtonTitle.setText(R.string.text_flag_see_my_flag);
            // The handler reads the releaseType and releaseId fields when tapped instead of
            // capturing them, matching the source-card handler.
            sendButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.viewRelease(releaseType, releaseId);
                    }
                }
            });
        } else if (detail.flagState.equals(STATE_OVERDUE)) {
            //已过期
            stateLayout.setSelected(false);
            stateIcon.setSelected(false);
            stateText.setText(R.string.text_flag_goto_complete);
            stateText.setTextColor(context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
            stateLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.toggleState(detail.flagId);
                    }
                }
            });
            if (detail.targetTime != 0) {
                dateTitleView.setVisibility(View.VISIBLE);
                dateTitleView.setText(R.string.text_flag_schedule_date);
                dateView.setText(BBTUtil.formatTimestamp(detail.targetTime, "M月d日"));
                dateView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                dateView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.setSchedule(detail.flagId, detail.targetTime);
                        }
                    }
                });
            } else {
                dateTitleView.setVisibility(View.GONE);
                dateView.setText(R.string.text_flag_set_schedule_date);
                dateView.setTextColor(context.getResources().getColor(R.color.text_shouqing));
                dateView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            // Again a literal 0, equal to detail.targetTime because targetTime was
                            // 0 to reach this branch.
                            listener.setSchedule(detail.flagId, 0);
                        }
                    }
                });
            }
            sendButton.setVisibility(View.GONE);
        }

        // When fromObject is null, nothing below changes the source card, so its pictures, texts,
        // type and id remain from the previous binding.
        if (detail.fromObject != null) {
            fromObjectType = detail.fromObject.releaseType;
            // Reset so that a payload failing its checks leaves openSource with a null id instead
            // of a stale one.
            fromObjectId = null;
            switch (detail.fromObject.releaseType) {
                case 9:
                    MultiLook look = detail.fromObject.multiLook;
                    if (look != null) {
                        if (look.multiLookPicList != null && look.multiLookPicList.size() > 0) {
                            if (look.multiLookPicList.get(0) != null) {
                                fromObjectId = look.multiLookId;
                                ImageHelper.displayImage(look.multiLookPicList.get(0).picUrl, fromObjectPicView);
                                // The video badge is hidden for the picture types 9, 10 and 12 and
                                // shown only for type 11.
                                fromObjectVideoView.setVisibility(View.GONE);
                                // The sender is optional. When it is null, the avatar and name
                                // keep their earlier values while the picture and description
                                // still update.
                                if (look.sender != null) {
                                    ImageHelper.displayImage(look
                                            .sender.faceUrl, userPic);
                                    userName.setText(look.sender.nick);
                                }
                                // These views are written only inside the passing branch, so an
                                // unusable payload or an unmatched type leaves the old picture,
                                // badge and texts visible.
                                fromObjectDescView.setText(look.multiLookDesc);
                            }
                        }
                    }
                    break;
                case 12:
                    ReviewLook reviewLook = detail.fromObject.reviewLook;
                    if (reviewLook != null) {
                        if (reviewLook.mediaList != null && reviewLook.mediaList.size() > 0) {
                            MediaItem mediaItem = reviewLook.mediaList.get(0);
                            fromObjectId = reviewLook.reviewLookId;
                            // The first media item supplies the picture. Only the list is checked
                            // for null and emptiness, not the item itself.
                            ImageHelper.displayImage(mediaItem.picUrl, fromObjectPicView);
                            fromObjectVideoView.setVisibility(View.GONE);

                            if (reviewLook.sender != null) {
                                ImageHelper.displayImage(reviewLook.sender.faceUrl, userPic);
                                userName.setText(reviewLook.sender.nick);
                            }
                            fromObjectDescView.setText(reviewLook.reviewLookDesc);
                        }
                    }
                    break;
                case 10:
                    Course course = detail.fromObject.course;
                    if (course != null) {
                        fromObjectId = course.courseId;
                        ImageHelper.displayImage(course.coverPicUrl, fromObjectPicView);
                        fromObjectVideoView.setVisibility(View.GONE);

                        if (course.sender != null) {
                            ImageHelper.displayImage(course.sender.faceUrl, userPic);
                            userName.setText(course.sender.nick);
                        }
                        // Courses skip any picture-list check: a non-null course sets the id,
                        // cover, badge and description straight away.
                        fromObjectDescView.setText(course.courseDesc);
                    }
                    break;
                case 11:
                    VideoLook videoLook = detail.fromObject.videoLook;
                    if (videoLook != null) {
                        if (videoLook.video != null) {
                            fromObjectId = videoLook.videoLookId;
                            ImageHelper.displayImage(videoLook.video.picUrl, fromObjectPicView);
                            fromObjectVideoView.setVisibility(View.VISIBLE);

                            if (videoLook.sender != null) {
                                ImageHelper.displayImage(videoLook
                                        .sender.faceUrl, userPic);
                                userName.setText(videoLook.sender.nick);
                            }
                            fromObjectDescView.setText(videoLook.videoLookDesc);
                        }
                    }
                    break;
            }
        }
        // An empty or null flagDesc hides the view and also clears its text, so no previous
        // description lingers.
        if (!TextUtils.isEmpty(detail.flagDesc)) {
            descView.setText(detail.flagDesc);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setText("");
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins two strings into one spannable and colors each part through a ClickableSpan whose
     * updateDrawState sets a color and removes the underline. The first part is dark and the
     * second is grey; the onClick bodies do nothing. For text1 "ab" and text2 "cde", the spans
     * cover [0,2) and [2,5) of "abcde".
     */
    private SpannableStringBuilder buildDualSpan(String text1, String text2) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text1);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                ds.setUnderlineText(false);
            }

        }, 0, text1.length() + 0, 0);
        builder.append(text2);
        // The second span starts where text1 ends, since text2 was appended right after it.
        int start2 = 0 + text1.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_aaaaaa));
                ds.setUnderlineText(false);
            }
        }, start2, start2 + text2.length(), 0);
        return builder;
    }

    /**
     * May stay null: every handler in this class checks it before calling, so taps without a
     * listener are simply ignored.
     */
    private FlagActionListener listener;

    public void setListener(FlagActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired from the card's tap handlers, always with the flagId or source/release id
     * from the latest binding. toggleState is fired from the state row in the OPEN, RELEASE and
     * OVERDUE states, and setSchedule from the date row whenever it is tappable.
     */
    public interface FlagActionListener {
        /**
         * 查看来源
         */
        void openSource(int type, String id);

        /**
         * 显示选项菜单
         */
        void showMenu(String flagId);

        /**
         * 设置日期
         */
        void setSchedule(String flagId, int targetTime);

        /**
         * 查看发布
         */
        void viewRelease(int type, String id);

        /**
         * 切换Flag完成状态
         */
        void toggleState(String flagid);

        /**
         * Fired only by the send button in the FINISH state, with the bound flag's id.
         */
        void completeFlag(String flagId);

    }
}
