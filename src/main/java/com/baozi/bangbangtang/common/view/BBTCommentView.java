/*
 * Shows up to three comments as styled, partly clickable lines, plus a view-all button and an
 * add-comment button, and forwards every interaction to a CommentListener. setComments hides all
 * three text views and decides from the comment count and maxViewCount whether view-all shows. It
 * then fills lines for the first comments through buildCommentText. That method builds a
 * SpannableStringBuilder in which the author nick, and for replies the replied-to nick, are
 * ClickableSpans that report a User, while the body gets its own color. LinkMovementMethod lets
 * the spans receive taps, and whole-line clicks and long clicks report the comment itself.
 */
package com.baozi.bangbangtang.common.view;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 评论区
 */

public class BBTCommentView extends LinearLayout {

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView allButton;
    private TextView addCommentButton;

    /**
     * Filled in init in the order text3, text2, text1, so the first comment goes into text3.
     */
    private List<TextView> textViews = new ArrayList<>();

    private Context context;

    /**
     * Every callback checks this for null, so interactions before setListener are ignored.
     */
    private CommentListener listener;

    public BBTCommentView(Context context) {
        super(context);

        init(context);
    }

    public BBTCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BBTCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_bbt_comment, this);

        allButton = (TextView)findViewById(R.id.bbt_comment_all);
        allButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onViewAll();
            }
        });

        text3 = (TextView)findViewById(R.id.bbt_comment_text3);
        text2 = (TextView)findViewById(R.id.bbt_comment_text2);
        text1 = (TextView)findViewById(R.id.bbt_comment_text1);

        addCommentButton = (TextView)findViewById(R.id.bbt_add_comment);
        addCommentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onAddComment();
            }
        });

        // This order maps comment index 0 to text3 and index 2 to text1.
        textViews.add(text3); textViews.add(text2); textViews.add(text1);

    }

    /**
     * View-all rule by example: 5 comments with maxViewCount 5 hide it, and 2 comments with
     * maxViewCount 5 show it. An empty or null list shows it only when maxViewCount is above 1.
     */
    public void setComments(final List<Comment> comments, int maxViewCount) {
        for (int i = 0; i < textViews.size(); ++i)
            textViews.get(i).setVisibility(View.GONE);

        if(comments != null && comments.size() > 0) {
            if(comments.size() >= maxViewCount) {
                allButton.setVisibility(View.GONE);
            }else {
                allButton.setVisibility(View.VISIBLE);
            }
        }else {
            if(maxViewCount > 1) {
                allButton.setVisibility(View.VISIBLE);
            }else {
                allButton.setVisibility(View.GONE);
            }
        }

        if(comments != null && comments.size() > 0) {
            int size = comments.size();

            // Only three line views exist, so a list of 7 comments still fills just three.
            if(size > 3)
                size = 3;
            for (int i = 0; i < size; i++) {
                // Each shown comment needs a non-null user, whose nick starts the line; replyUser
                // only adds the reply part.
                if(comments.get(i).replyUser != null)
                    textViews.get(i).setText(
                            buildCommentText(comments.get(i).user.nick, comments.get(i).content, comments.get(i).replyUser.nick, comments.get(i).replyUser, comments.get(i).user, comments.get(i).commentId));
                else
                    textViews.get(i).setText(
                            buildCommentText(comments.get(i).user.nick, comments.get(i).content, null, null, comments.get(i).user, comments.get(i).commentId));

                textViews.get(i).setVisibility(View.VISIBLE);
                textViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                // Copied into a final local so the anonymous listeners can capture the index. They
                // read the passed-in list when clicked.
                final int position = i;
                textViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onCommentClick(comments.get(position).user, comments.get(position));
                    }
                });
                textViews.get(i).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(listener != null)
                            listener.onCommentLongClick(comments.get(position).content);
                        // Returning true consumes the long press, so no regular click follows it.
                        return true;
                    }
                });
            }
        } else {
            for(int i = 0; i < textViews.size(); ++i)
                textViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * The parameters named commentUserId and replyUserId receive nick strings from setComments.
     * They are used only as displayed text and for span offsets.
     */
    private SpannableStringBuilder buildCommentText(final String commentUserId, String comment, final String replyUserId, final User replyUser, final User commentUser, String commentId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(commentUserId);
        // updateDrawState sets the font color resource and removes the underline, so the nick is
        // drawn as colored plain text while staying tappable.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(commentUser != null && listener != null)
                    listener.onUserClick(commentUser);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                ds.setUnderlineText(false);
            }
        };
        // The author span runs from index 0 to the nick length. Its onClick reports the
        // commentUser object, not the nick string.
        builder.setSpan(span, 0, 0 + commentUserId.length(), 0);
        if(replyUserId != null) {
            builder.append(" 回复 ");
            builder.append(replyUserId);
            ClickableSpan replySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    if(replyUser != null && listener != null)
                        listener.onUserClick(replyUser);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.bbt_color_font_999999));
                    ds.setUnderlineText(false);
                }
            };
            // Offsets track the appended text. For nick "Ann" replying to "Bo", the reply span
            // starts at 3 + 4 = 7, because " 回复 " is four characters, and ends at 9. The body then
            // starts at 9 + 2 = 11.
            int start = 0 + commentUserId.length() + " 回复 ".length();
            builder.setSpan(replySpan, start, start + replyUserId.length(), 0);

            builder.append(": ");
            start = start + replyUserId.length() + ": ".length();
            builder.append(comment);
            // This body span has an empty onClick; it applies a different font color resource
            // without an underline.
            ClickableSpan commentSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(commentSpan, start, start + comment.length(), 0);

        }else {
            builder.append(": ");
            // Without a reply, the body starts right after the nick and ": ". For example, nick
            // "Ann" puts it at 5.
            int start = 0 + commentUserId.length() + ": ".length();
            builder.append(comment);
            ClickableSpan commentSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(commentSpan, start, start + comment.length(), 0);

        }

        return builder;
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * All five callbacks are abstract, so a listener subclass has to implement each one.
     */
    public abstract static class CommentListener {
        public abstract void onViewAll();
        public abstract void onUserClick(User user);
        public abstract void onCommentClick(User user, Comment comment);
        public abstract void onCommentLongClick(String commentString);
        public abstract void onAddComment();
    }

}
