/*
 * Renders one comment as a single line of styled, tappable text and reports taps to a listener set
 * by the caller. initView inflates the layout and turns on link handling for the inner TextView.
 * setData picks either the plain form or the reply form and hands the parts to buildCommentText,
 * which assembles one clickable span per name plus one for the body. The listener is read only
 * when a span is tapped, and long presses go straight to the inner TextView through
 * setLongClickListener.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.User;

public class CommentTextView extends LinearLayout{
	
	public static interface CommentClickListener {
		public void onUserClicked(String userId);
		public void onCommentClicked(Comment comment);
	}
	private Context context;
	private TextView commentText;
	private CommentClickListener listener;
	public CommentTextView(Context context) {
		super(context);
		initView(context);
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	/**
	 * Shared by the three constructors. LinkMovementMethod is what routes taps on the text to the
	 * ClickableSpans built below.
	 */
	private void initView(Context context){
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.view_look_detail_commend_text, this);
		commentText=(TextView)findViewById(R.id.bbt_look_detail_comment_text);
		commentText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/**
	 * Passes a reply name and user only when replyUser is set, which makes buildCommentText insert
	 * the reply segment; comment.user is read in both branches.
	 */
	public void setData(Comment comment){
		if(comment.replyUser!=null){
			commentText.setText(buildCommentText(comment.user.nick, comment.content,comment. replyUser.nick, comment.replyUser, comment.user, comment));
		}else{
			commentText.setText(buildCommentText(comment.user.nick, comment.content, null, null, comment.user, comment));
		}
	}
	/**
	 * index tracks where the next appended segment starts, so each span covers exactly its own
	 * text. Example: with name "Ann" and reply "Bo", the name span is 0–3 and index becomes 3+4=7
	 * after the four-character strReply. The reply span is then 7–9, index becomes 9, and the
	 * colon adds 2 to give 11, where the body span starts. Names are drawn in the 999999 colour
	 * and the body in 333333, without underline.
	 */
	private SpannableStringBuilder buildCommentText(String userName, String commentText,String replyText,final User replyUser,final User user,final Comment comment) {
		SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
		java.lang.String strReply = " 回复 ";
		java.lang.String strColon = ": ";
		spanableInfo.append(userName);
		spanableInfo.setSpan(new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
		        // listener is read at tap time, so a later setListener still takes effect; taps
		        // before then are dropped.
		        if(listener != null && user != null) {
		        	listener.onUserClicked(user.userId);
		        }
		    }
		    @Override
		    public void updateDrawState(TextPaint ds) {
		        super.updateDrawState(ds);
		        ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
		        ds.setUnderlineText(false);
		    }
		}, 0, userName.length(), 0);
		int index = 0 + userName.length();
		if(replyText != null) {
			spanableInfo.append(strReply);
			index += strReply.length();
			spanableInfo.append(replyText);
			spanableInfo.setSpan(new ClickableSpan() {
			    @Override
			    public void onClick(View widget) {
			        if(listener != null && replyUser != null) {
			        	listener.onUserClicked(replyUser.userId);
			        }
			    }
			    @Override
			    public void updateDrawState(TextPaint ds) {
			        super.updateDrawState(ds);
			        ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
			        ds.setUnderlineText(false);
			    }
			}, index, index + replyText.length(), 0);
			index += replyText.length();
		}
		spanableInfo.append(strColon);
		index += strColon.length();
		spanableInfo.append(commentText);
		spanableInfo.setSpan(new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
		        if(listener != null && comment != null) {
		        	listener.onCommentClicked(comment);
		        }
		    }
		    @Override
		    public void updateDrawState(TextPaint ds) {
		        super.updateDrawState(ds);
		        ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
		        ds.setUnderlineText(false);
		    }
		}, index, index + commentText.length(), 0);
		return spanableInfo;
	}

	public void setListener(CommentClickListener listener) {
		this.listener = listener;
	}
	public void setLongClickListener(OnLongClickListener listener) {
		 commentText.setOnLongClickListener(listener);
	}
}
