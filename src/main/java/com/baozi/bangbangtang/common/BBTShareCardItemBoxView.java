/*
 * A share card for an item box that fills a prebuilt layout: sender header, box name, description,
 * up to three comments, a QR code of the share link and a grid of items. There are two entry
 * points. bindDetail fills the grid from a map of ready bitmaps through ShareGridAdapter, while
 * setData fills it from the box's item list through ItemBoxGridAdapter; both fill the other
 * sections the same way. The header's load result is passed to an optional ItemBoxListener, and
 * buildCommentText lays out each comment with coloured spans.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.ShareGridAdapter;
import com.baozi.bangbangtang.common.view.BBTNewUserHeaderView;
import com.baozi.bangbangtang.homepage.ItemBoxGridAdapter;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

/**
 * 自定义套装分享卡片 view
 */
public class BBTShareCardItemBoxView extends LinearLayout {

    private Context context;

    private BBTNewUserHeaderView headerView;

    private TextView nameView;

    private GridView gridView;

    /**
     * Set only by bindDetail. setData uses a local ItemBoxGridAdapter instead.
     */
    private ShareGridAdapter adapter;

    private ImageView qrView;

    private TextView contentView;

    private TextView comment3View;
    private TextView comment2View;
    private TextView comment1View;

    /**
     * Holds the three comment rows in fill order with comment3View first, so the first comment in
     * the list goes to comment3View and the third to comment1View.
     */
    private List<TextView> commentViews;

    private ItemBoxListener listener;

    public BBTShareCardItemBoxView(Context context) {
        super(context);
        initView(context);
    }

    public BBTShareCardItemBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTShareCardItemBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_share_card_itembox, this);

        headerView = (BBTNewUserHeaderView) findViewById(R.id.bbt_share_card_itembox_header);
        // The header's two right buttons are hidden here and hidden again after every bindUser
        // call below.
        headerView.setRightButton1Visible(View.GONE);
        headerView.setRightButtonVisible(View.GONE);

        nameView = (TextView) findViewById(R.id.bbt_share_card_itembox_name);

        gridView = (GridView) findViewById(R.id.bbt_share_card_itembox_grid);

        contentView = (TextView) findViewById(R.id.bbt_share_card_itembox_content);

        comment3View = (TextView) findViewById(R.id.bbt_share_card_itembox_comment3);
        comment2View = (TextView) findViewById(R.id.bbt_share_card_itembox_comment2);
        comment1View = (TextView) findViewById(R.id.bbt_share_card_itembox_comment1);

        commentViews = new ArrayList<>();
        commentViews.add(comment3View);
        commentViews.add(comment2View);
        commentViews.add(comment1View);

        qrView = (ImageView) findViewById(R.id.bbt_share_card_itembox_qrcode);

    }

    public void bindDetail(ItemBoxDetail dataDetail, Map<Integer, Bitmap> itemPics){

        if(dataDetail != null){
            if(dataDetail.sender != null){

                // The header reports through onComplete whether loading the user succeeded. That
                // status is passed to the listener if one is set, and nothing happens otherwise.
                headerView.bindUser(dataDetail.sender, new BBTNewUserHeaderView.LoadStateListener() {
                    @Override
                    public void onComplete(boolean status) {

                        if(listener != null)
                            listener.onResult(status);

                    }
                });
                headerView.setRightButton1Visible(View.GONE);
                headerView.setRightButtonVisible(View.GONE);
            }

            if(dataDetail.boxName != null){
                nameView.setText(dataDetail.boxName);
            }

            // With no description text the row is set to GONE, so it takes no layout space.
            if(dataDetail.describe != null && dataDetail.describe.content != null){
                contentView.setText(dataDetail.describe.content);
                contentView.setVisibility(View.VISIBLE);
            }else {
                contentView.setVisibility(View.GONE);
            }

            if(dataDetail.commentList != null && dataDetail.commentList.size() > 0){
                // 最多只有 commentViews.size() 个评论视图
                for (int i = 0 ; i < dataDetail.commentList.size() && i < commentViews.size() ; i++){
                    TextView textView = commentViews.get(i);
                    Comment comment = dataDetail.commentList.get(i);
                    // A reply puts the replied-to nick between the author and the content. Both
                    // branches expect comment.user to be set.
                    if(comment.replyUser != null){
                        SpannableStringBuilder ssb = buildCommentText(comment.user.nick, comment.content,
                                comment.replyUser.nick, comment.replyUser, comment.user, comment.commentId);
                        textView.setText(ssb);
                    }else {
                        SpannableStringBuilder ssb = buildCommentText(comment.user.nick, comment.content,
                                null, null, comment.user, comment.commentId);
                        textView.setText(ssb);
                    }
                    // Rows are only ever made visible here. Rows beyond the number of comments
                    // keep whatever visibility they had before.
                    textView.setVisibility(View.VISIBLE);
                }
            }

            if(dataDetail.shareUrl != null){
                // QRGen encodes the share link into a 200 by 200 pixel bitmap.
                Bitmap bitmap = QRCode.from(dataDetail.shareUrl).withSize(200, 200).bitmap() ;
                qrView.setImageBitmap(bitmap);
            }

            if(itemPics != null){
                // A new adapter is made on each call from the given bitmap map. A null map leaves
                // any earlier grid adapter in place.
                adapter = new ShareGridAdapter(context, itemPics);
                gridView.setAdapter(adapter);
            }
        }

    }

    public void setData(ItemBoxDetail dataDetail){
        if(dataDetail != null){
            if(dataDetail.sender != null){

                headerView.bindUser(dataDetail.sender, new BBTNewUserHeaderView.LoadStateListener() {
                    @Override
                    public void onComplete(boolean status) {

                        if(listener != null)
                            listener.onResult(status);

                    }
                });
                headerView.setRightButton1Visible(View.GONE);
                headerView.setRightButtonVisible(View.GONE);
            }

            if(dataDetail.boxName != null){
                nameView.setText(dataDetail.boxName);
            }

            if(dataDetail.describe != null && dataDetail.describe.content != null){
                contentView.setText(dataDetail.describe.content);
                contentView.setVisibility(View.VISIBLE);
            }else {
                contentView.setVisibility(View.GONE);
            }

            if(dataDetail.commentList != null && dataDetail.commentList.size() > 0){
                // With more than three comments only indices 0 to 2 are shown. Otherwise every
                // comment is shown, so with two comments only comment3View and comment2View are
                // filled.
                if(dataDetail.commentList.size() > 3){
                    for (int i = 0 ; i < 3 ; i++){
                        TextView textView = commentViews.get(i);
                        Comment comment = dataDetail.commentList.get(i);
                        if(comment.replyUser != null){
                            SpannableStringBuilder ssb = buildCommentText(comment.user.nick, comment.content,
                                    comment.replyUser.nick, comment.replyUser, comment.user, comment.commentId);
                            textView.setText(ssb);
                        }else {
                            SpannableStringBuilder ssb = buildCommentText(comment.user.nick, comment.content,
                                    null, null, comment.user, comment.commentId);
                            textView.setText(ssb);
                        }
                        textView.setVisibility(View.VISIBLE);
                    }
                }else {
                    for (int i = 0 ; i < dataDetail.commentList.size() ; i++){
                        TextView textView = commentViews.get(i);
                        Comment comment = dataDetail.commentList.get(i);
                        if(comment.replyUser != null){
                            SpannableStringBuilder ssb = buildCommentText(comment.user.nick, comment.content,
                                    comment.replyUser.nick, comment.replyUser, comment.user, comment.commentId);
                            textView.setText(ssb);
                        }else {
                            SpannableStringBuilder ssb = buildCommentText(comment.user.nick, comment.content,
                                    null, null, comment.user, comment.commentId);
                            textView.setText(ssb);
                        }
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if(dataDetail.shareUrl != null){
                Bitmap bitmap = QRCode.from(dataDetail.shareUrl).withSize(200, 200).bitmap() ;
                qrView.setImageBitmap(bitmap);
            }

            if(dataDetail.itemList != null){
                // The grid is built from the box's own item list instead of prepared bitmaps. A
                // null list leaves the grid's current adapter unchanged.
                ItemBoxGridAdapter itemAdapter = new ItemBoxGridAdapter(context, dataDetail.itemList);
                gridView.setAdapter(itemAdapter);
            }

        }
    }

    /**
     * 为评论的各部分设置不同颜色
     * @param nick
     *      评论的发表者昵称
     * @param content
     *      要装饰的内容字符串
     * @param replyNick
     *      要回复的用户昵称
     * @param replyUser
     *      回复的用户
     * @param commentUser
     *      评论的发表者
     * @param commentId
     *      评论ID
     * @return
     */
    private SpannableStringBuilder buildCommentText(String nick, String content, final String replyNick,
                                                    final User replyUser, final User commentUser, String commentId){
        // The pieces are appended in order: nick, then optionally " 回复 " and the reply nick, then
        // ": " and the content.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(nick);

        // tagStartIndex follows the end of the text appended so far, so each span starts where its
        // piece begins. It must grow by exactly the length of each appended piece.
        int tagStartIndex = 0;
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
        }, tagStartIndex, tagStartIndex + nick.length(), 0);

        tagStartIndex = tagStartIndex + nick.length();

        if(replyNick != null){
            // Take a 3-character nick and a 2-character reply nick. The nick span is 0 to 3. " 回复
            // " is 4 characters, so the reply span is 7 to 9. ": " moves the start to 11, and the
            // content span runs from 11 to 11 plus the content length.
            ssb.append(" 回复 ");
            tagStartIndex = tagStartIndex + " 回复 ".length();

            ssb.append(replyNick);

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
            }, tagStartIndex, tagStartIndex + replyNick.length(), 0);
            tagStartIndex = tagStartIndex + replyNick.length();
        }

        // Without a reply, the same 3-character nick puts the content span at 5.
        ssb.append(": ");

        tagStartIndex = tagStartIndex  + ": ".length();
        ssb.append(content);

        // Content uses the bbt_color_font_333333 colour resource rather than the nicks' colour. As
        // with the other spans, onClick is empty, so the spans only set colour and remove the
        // underline.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                ds.setUnderlineText(false);
            }
        }, tagStartIndex, tagStartIndex + content.length(), 0);

        return ssb;
    }

    public void setListener(ItemBoxListener listener) {
        this.listener = listener;
    }

    /**
     * Callers subclass this to learn the header's load status. It is called whenever the header's
     * onComplete fires after bindDetail or setData.
     */
    public static abstract class ItemBoxListener{

        public abstract void onResult(boolean status);

    }
}
