/*
 * A share card view that fills a prebuilt layout from one LookDetail: the sender's avatar, nick,
 * age and badge, the main picture sized to the screen width, the description with coloured tags,
 * up to three comments and a QR code of the share link. initView caches the child views and the
 * screen width once, and bind reads that width and adds comment rows. Each part of bind is skipped
 * when its source field is null or empty. buildDescription turns the description's text structures
 * into coloured spans.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.feed.CommentTextView;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.post.BBTPointContainerLayout;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

/**
 * 自定义穿搭分享卡片 view
 */
public class BBTNewLookCardView extends LinearLayout {

    private ImageView avatarView;
    private TextView nickView;
    private TextView ageView;
    private ImageView verifyIcon;

    private BBTPointContainerLayout picContainer;

    private TextView descView;

    private LinearLayout commentLayout;

    private ImageView qrView;

    /**
     * Display width in pixels, read once at construction and used to derive the picture height
     * from its width-to-height ratio.
     */
    private int screenWidth;

    private Context context;

    public BBTNewLookCardView(Context context) {
        super(context);
        initView(context);
    }

    public BBTNewLookCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTNewLookCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_new_look_card, this);

        avatarView = (ImageView) findViewById(R.id.bbt_share_new_look_user_pic);
        nickView = (TextView) findViewById(R.id.bbt_share_new_look_user_nick);
        ageView = (TextView) findViewById(R.id.bbt_share_new_look_user_age);
        verifyIcon = (ImageView) findViewById(R.id.bbt_share_new_look_user_tangzhu);

        picContainer = (BBTPointContainerLayout) findViewById(R.id.bbt_share_new_look_pic);

        descView = (TextView) findViewById(R.id.bbt_share_new_look_desc);

        commentLayout = (LinearLayout) findViewById(R.id.bbt_share_new_look_comment_layout);

        qrView = (ImageView) findViewById(R.id.bbt_share_look_qr_pic);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

    }

    public void bind(Bitmap qrPic, LookDetail dataDetail){

        if(dataDetail != null){
            if(dataDetail.sender != null){
                ImageHelper.displayImage(dataDetail.sender.faceUrl, avatarView);
                nickView.setText(dataDetail.sender.nick);
                ageView.setText(dataDetail.sender.age);
                // The badge is shown when the sender's verify string contains the letter B
                // anywhere, and is hidden otherwise.
                if(dataDetail.sender.verify.contains("B")){
                    verifyIcon.setVisibility(View.VISIBLE);
                }else {
                    verifyIcon.setVisibility(View.GONE);
                }
            }

            if(!TextUtils.isEmpty(dataDetail.picUrl)){
                // The picture fills the screen width, so its height is the width divided by the
                // ratio. For example, 1080 px with a ratio of 0.75 gives 1440 px.
                int height = (int) (screenWidth /dataDetail.w2hRatio);
                LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) picContainer.getLayoutParams();
                mParams.height = height;
                picContainer.setLayoutParams(mParams);
                ImageHelper.displayImage(dataDetail.picUrl, picContainer.getMainImageView());
                picContainer.getMainImageView().setImageBitmap(qrPic);
            }

            if(dataDetail.lookDesc != null){
                // An empty nick is passed, so the nick span covers no characters and tag offsets
                // count from the first character of the description content.
                SpannableStringBuilder ssb = this.buildDescription("", dataDetail.lookDesc.content, dataDetail.lookDesc, null);
                descView.setText(ssb);
            }

            if(dataDetail.commentList != null && dataDetail.commentList.size() > 0){
                // Rows are added from the end of the list backwards. With five comments, indices
                // 4, 3 and 2 are shown in that order; with two comments, 1 and then 0.
                if(dataDetail.commentList.size() > 3){
                    for (int i = dataDetail.commentList.size() - 1; i >= dataDetail.commentList.size() - 3 ; i--){
                        Comment comment = dataDetail.commentList.get(i);
                        // Each comment gets a new CommentTextView, which is appended after any
                        // rows commentLayout already holds.
                        CommentTextView textView = new CommentTextView(context);
                        textView.setData(comment);
                        commentLayout.addView(textView);
                    }
                }else {
                    for (int i = dataDetail.commentList.size() - 1; i >= 0 ; i--){
                        Comment comment = dataDetail.commentList.get(i);
                        CommentTextView textView = new CommentTextView(context);
                        textView.setData(comment);
                        commentLayout.addView(textView);
                    }
                }
            }

            if(!TextUtils.isEmpty(dataDetail.shareUrl)){
                // BBTUtil.createQrCode turns the share URL into the bitmap shown in qrView.
                Bitmap bitmap = BBTUtil.createQrCode(dataDetail.shareUrl);
                qrView.setImageBitmap(bitmap);
            }

        }

    }

    /**
     * 为描述中的标签设置颜色
     * @param nick
     *          描述前的昵称
     * @param content
     *          描述内容
     * @param comment
     *          提供标签位置的描述
     * @param replyUser
     *          未使用
     * @return
     */
    private SpannableStringBuilder buildDescription(String nick, String content, Comment comment, User replyUser){
        // The nick and the content are built in one builder, so every position inside the content
        // is shifted by the nick length.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(nick);

        // index marks where the content starts, so it is the base added to each tag offset. With
        // nick "ab" and a tag at offset 5, the tag starts at 7.
        int index = 0;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                ds.setUnderlineText(false);
            }
        }, index, index + nick.length(), 0);

        ssb.append(content);
        index += nick.length();

        // Only entries whose element equals "tag" get a span. Other entries are skipped, and a
        // null or empty textStruct leaves plain text.
        if(comment.textStruct != null && comment.textStruct.size() != 0){

            for(int i = 0 ; i < comment.textStruct.size() ; i ++){
                if(comment.textStruct.get(i).element.equals("tag")){
                    final TextStruct detailStruct = comment.textStruct.get(i);
                    // 定位标签所在的开始位置
                    int start = index + comment.textStruct.get(i).offset;

                    Log.d("ssb length" , "=" + ssb.length());
                    // The raw start and len go to BBTUtil.adjustTextRange together with the whole
                    // built text. The span uses the start and count it returns, not the raw
                    // values.
                    BBTUtil.TextRange2 applyTagRange = BBTUtil.adjustTextRange(ssb.toString(), new BBTUtil.TextRange2(start
                            , comment.textStruct.get(i).len));

                    int applyTagStartIndex = applyTagRange.start;
                    int applyTagEndIndex = applyTagRange.start + applyTagRange.count;

                    // The span is set only when its end is within the text (end <= length). For 10
                    // characters, a range at 6 with count 4 ends at 10 and is kept; count 5 would
                    // end at 11 and be dropped.
                    if(applyTagEndIndex -1 < ssb.length()){
                        // ClickableSpan is used only for its draw state. onClick is empty, so tags
                        // are coloured with no underline but tapping them does nothing.
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(context.getResources().getColor(R.color.bbt_color_tag_color));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {

                            }
                        }, applyTagStartIndex, applyTagEndIndex, 0);
                    }
                }
            }

        }

        return ssb;
    }

}
