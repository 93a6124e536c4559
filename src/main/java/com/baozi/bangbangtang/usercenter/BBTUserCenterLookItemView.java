/*
 * Renders one look as a timeline row: a day and month column with a dot, the look image with its
 * product points, a description with tappable tags, and comment and like counts. initViews
 * inflates the layout once and computes the image width from the screen. bindData fills the views
 * for one look and compares its date with the previous look's, so that several looks on the same
 * day share one date marker. Taps on tags in the description go to the listener's onTagClick, and
 * taps on points or tags in the image go to onItemClick.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 我的晒单listview item
 */

public class BBTUserCenterLookItemView extends LinearLayout implements BBTPointContainerLayout.OnPointLayoutListener {
    /**
     * Inflation and resource lookups use the application context, not the one passed to the
     * constructor.
     */
    Context context = AppContext.getInstance();
    private BBTTextView dayText;
    private BBTTextView monthText;
    private ImageView timeDot;
    private RelativeLayout ageLayout;
    private BBTTextView ageText;
    private BBTTextView descText;

    private BBTTextView commentText;
    private BBTTextView likeText;
    private BBTTextView linkText;
    private BBTPointContainerLayout pointContainer;
    /**
     * Read once from resources: the suffix shown after the month number, and the label shown after
     * the product count.
     */
    private String monthSuffix;
    private String linkProductText;
    /**
     * Image size in pixels. The width is fixed per view; the height is recomputed for each look.
     */
    private int imageWidth;
    private int imageHeight;
    OnLookItemListener listener;
    /**
     * The look last bound. getData returns it for click handlers; it is null until bindData runs,
     * or after null is bound.
     */
    private LookDetail lookData;

    public LookDetail getData() {
        return lookData;
    }

    public BBTUserCenterLookItemView(Context context) {
        super(context);
        initViews();
    }


    public BBTUserCenterLookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {

        LayoutInflater.from(context).inflate(
                R.layout.listitemview_usercenter_look,
                this);

        dayText = (BBTTextView) findViewById(R.id.bbt_usercenter_mylook_textview_day);
        monthText = (BBTTextView) findViewById(R.id.bbt_usercenter_mylook_textview_month);
        timeDot = (ImageView) findViewById(R.id.bbt_usercenter_mylook_imageview_timedot);
        ageLayout = (RelativeLayout) findViewById(R.id.bbt_usercenter_look_layout_age);
        ageText = (BBTTextView) findViewById(R.id.bbt_usercenter_look_textview_age);
        pointContainer = (BBTPointContainerLayout) findViewById(R.id.bbt_usercenter_mylook_imageview_core);
        // Rounds only the top two corners of the image.
        pointContainer.applyCornerRadius(10.0F, 10.0F, 0.0F, 0.0F);
        descText = (BBTTextView) findViewById(R.id.bbt_usercenter_mylook_textview_lookdesc);
        linkText = (BBTTextView) findViewById(R.id.bbt_usercenter_mylook_textview_link);
        commentText = (BBTTextView) findViewById(R.id.bbt_usercenter_mylook_textview_comment);
        likeText = (BBTTextView) findViewById(R.id.bbt_usercenter_mylook_textview_like);

        ageText.bringToFront();

        monthSuffix = context.getResources().getString(R.string.text_usercenter_time_month);
        linkProductText = context.getResources().getString(R.string.text_usercenter_link_product);

        LinearLayout.LayoutParams dateLayoutParams = (LinearLayout.LayoutParams) (findViewById(
                R.id.bbt_usercenter_mylook_layout_time).getLayoutParams());
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) (findViewById(
                R.id.bbt_usercenter_mylook_layout_main_content).getLayoutParams());
        // Width left for the image after the date column, the dot and the content margins, for
        // example 1080 - 150 - 30 - 20 - 20 = 860. This relies on the date column and the dot
        // having fixed pixel widths, since MATCH_PARENT and WRAP_CONTENT are negative constants.
        imageWidth = context.getResources()
                .getDisplayMetrics().widthPixels
                - dateLayoutParams.width
                - timeDot.getLayoutParams().width
                - contentLayoutParams.leftMargin
                - contentLayoutParams.rightMargin;
    }

    /**
     * Binds one look; prev is the look shown just above it, or null for the first row. Binding
     * null leaves every view as it was. fitPointList2 is not read here.
     */
    public void bindData(LookDetail data, LookDetail prev, HashMap<MsgPoint, BBTLookListAdapter.FitPoint> fitPointList2) {
        this.lookData = data;
        if (this.lookData != null) {

            if (this.lookData.sender != null && this.lookData.sender.age != null) {
                // The age text is cleared when absent, because the view may be reused for another
                // look.
                ageText.setText(this.lookData.sender.age);
            } else {
                ageText.setText(null);
            }

            ImageLoader.getInstance().displayImage(this.lookData.picUrl, pointContainer.getMainImageView(), BBTUtil.getMemoryAndDiskOptions());

            // The height follows the look's width-to-height ratio, for example 860 / 0.8 = 1075.
            imageHeight = (int) (imageWidth / this.lookData.w2hRatio);

            if (this.lookData.pointList != null && this.lookData.pointList.size() > 0) {
                // The count of tagged points is placed in front of the product label.
                linkText.setText(this.lookData.pointList.size() + linkProductText);
            } else {
                linkText.setText(null);
            }

            pointContainer.fitImageToRatio(imageWidth,
                    imageHeight, this.lookData.w2hRatio);

            pointContainer.setCanMoveTag(false);
            pointContainer.setPointList(this.lookData.pointList);
            pointContainer.setOnPointLayoutListener(this);

            if (data.lookDesc != null) {
                descText.setText(buildDescription(this.lookData.lookDesc.content, this.lookData.lookDesc));
                // LinkMovementMethod is needed for the clickable tag spans to receive taps.
                descText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                descText.setText(null);
            }

            commentText.setText(String.valueOf(this.lookData.commentNum));
            likeText.setText(String.valueOf(this.lookData.likedNum));
            if (data.createTime > 0) {
                Calendar cal = Calendar.getInstance();
                // The cast to long happens before the multiplication, so seconds become
                // milliseconds without int overflow.
                cal.setTimeInMillis((long) data.createTime * 1000);
                int year = cal.get(Calendar.YEAR);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                // Single-digit days are zero-padded: 7 shows as 07.
                if (dayOfMonth < 10) {
                    dayText.setText("0" + String.valueOf(dayOfMonth));
                } else {
                    dayText.setText(String.valueOf(dayOfMonth));
                }
                // Calendar.MONTH is zero-based
                monthText.setText(String.valueOf(month + 1) + monthSuffix);
                // A look from the same calendar day as the one above hides its date, dot and age
                // badge. The age layout becomes GONE and takes no space, while the date views
                // become INVISIBLE and keep their space.
                if (prev != null) {
                    cal.setTimeInMillis((long) prev.createTime * 1000);
                    int prevYear = cal.get(Calendar.YEAR);
                    int prevDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                    int prevMonth = cal.get(Calendar.MONTH);
                    if (prevYear == year && prevMonth == month && prevDayOfMonth == dayOfMonth) {
                        dayText.setVisibility(View.INVISIBLE);
                        monthText.setVisibility(View.INVISIBLE);
                        timeDot.setVisibility(View.INVISIBLE);
                        ageLayout.setVisibility(View.GONE);
                    } else {
                        dayText.setVisibility(View.VISIBLE);
                        monthText.setVisibility(View.VISIBLE);
                        timeDot.setVisibility(View.VISIBLE);
                        ageLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    dayText.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.VISIBLE);
                    timeDot.setVisibility(View.VISIBLE);
                    ageLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a positive timestamp only the age layout is hidden; the date views keep
                // whatever visibility they already had.
                ageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the description with a ClickableSpan over each tag entry, after passing its offset
     * through BBTUtil.adjustOffset against the text. A span is set only when its end does not pass
     * the text length. For a length of 20, offset 15 with len 5 gives end 20 and is kept, while
     * offset 18 with len 5 gives 23 and is skipped.
     */
    private SpannableStringBuilder buildDescription(String content,
                                                    Comment desc) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content);
        if (desc.textStruct != null && desc.textStruct.size() != 0) {
            for (int i = 0; i < desc.textStruct.size(); i++) {
                if (desc.textStruct.get(i).element.equals("tag")) {
                    final TextStruct struct = desc.textStruct.get(i);
                    int ref = desc.textStruct.get(i).offset;
                    Log.d("ssb length", "=" + ssb.length());
                    BBTUtil.OffsetInfo labelTextOffsetInfo = BBTUtil.adjustOffset(ssb.toString(),
                            new BBTUtil.OffsetInfo(ref, desc.textStruct.get(i).len));
                    int start = labelTextOffsetInfo.offset;
                    int end = labelTextOffsetInfo.offset + labelTextOffsetInfo.length;
                    if (end - 1 < ssb.length()) {
                        ClickableSpan clickSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                if (listener != null) {
                                    // struct is captured per span, so each tag reports its own
                                    // entry.
                                    listener.onTagClick(struct);
                                }
                            }
                        };
                        ssb.setSpan(clickSpan, start, end, 0);
                    }
                }
            }
        }
        return ssb;
    }

    /**
     * Taps on tags and on points in the image both count as a tap on the whole item.
     */
    @Override
    public void onTagTapped(BBTTagView tagView) {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    @Override
    public void onPointTapped(int x2, int y2) {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    public interface OnLookItemListener {
        public void onTagClick(TextStruct info);

        public void onItemClick(BBTUserCenterLookItemView item);
    }

    /**
     * Without a listener, tag and item taps are ignored.
     */
    public void setOtherLookListener(OnLookItemListener listener) {
        this.listener = listener;
    }
}
