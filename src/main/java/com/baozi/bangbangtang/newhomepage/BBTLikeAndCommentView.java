/*
 * A like/comment bar that inflates its own layout and keeps a local like count in step with the
 * like button's selected state. updateCounts sets the initial liked state and both counts from
 * outside. After that, each click on the like area flips the selected state, moves the count by
 * one and tells the listener. Clicks on the comment area are only forwarded to the listener, and
 * the comment count changes only through updateCounts.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

public class BBTLikeAndCommentView extends LinearLayout
{
    private Context context;

    private LinearLayout likeLayout;
    private ImageView likeButton;
    private TextView likeNum;

    private LinearLayout commentLayout;
    private TextView commentNum;

    /**
     * Mirrors the displayed like number so that clicks can step it by one. Only updateCounts and
     * the like click handler set it.
     */
    private int likeCount;

    private LikeAndCommentListener listener;

    public BBTLikeAndCommentView(Context context)
    {
        super(context);
        init(context);
    }

    public BBTLikeAndCommentView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BBTLikeAndCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates into this view itself, so the lookups below
     * search the inflated layout.
     */
    private void init(Context context)
    {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_like_and_comment, this);

        likeLayout = (LinearLayout) findViewById(R.id.bbt_like_and_comment_like_layout);
        // The handler reads likeButton and likeNum, which are assigned a few lines later. This
        // works because it runs only on a click, after init has returned.
        likeLayout.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                // Without a listener the click is dropped entirely, so the count and the selected
                // state stay unchanged.
                if(listener == null)
                {
                    return;
                }

                if(likeButton.isSelected())
                {
                    // The listener gets the state from before the toggle: true here means the
                    // button was selected and is about to be cleared.
                    listener.onLikeChanged(true);
                    --likeCount;
                    // A count that drops below zero hides the number. For example, 0 becomes -1
                    // and the label is hidden; the next click brings it back to 0 and shows it.
                    if(likeCount >= 0)
                    {
                        likeNum.setText(String.valueOf(likeCount));
                        likeNum.setVisibility(VISIBLE);
                    }
                    else
                    {
                        likeNum.setVisibility(GONE);
                    }
                }
                else
                {
                    listener.onLikeChanged(false);
                    ++likeCount;
                    likeNum.setText(String.valueOf(likeCount));
                    likeNum.setVisibility(VISIBLE);
                }
                // Flipped last, because the branch above must read the old state.
                likeButton.setSelected(!likeButton.isSelected());
            }
        });
        likeButton = (ImageView) findViewById(R.id.bbt_like_and_comment_like_btn);
        likeNum = (TextView) findViewById(R.id.bbt_like_and_comment_like_num);

        commentLayout = (LinearLayout) findViewById(R.id.bbt_like_and_comment_comment_layout);
        commentLayout.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                if(listener != null)
                {
                    listener.onCommentClicked();
                }
            }
        });
        commentNum = (TextView) findViewById(R.id.bbt_like_and_comment_comment_num);
    }

    /**
     * Only isLike == 1 counts as liked; any other value clears the selection. Both numbers are
     * shown as given, and likeCount is reset so the next click steps from the new value.
     */
    public void updateCounts(int isLike, int likeNum, int commentNum)
    {
        if(isLike == 1)
        {
            likeButton.setSelected(true);
        }
        else
        {
            likeButton.setSelected(false);
        }

        likeCount = likeNum;
        this.likeNum.setText(String.valueOf(likeNum));
        this.likeNum.setVisibility(VISIBLE);
        this.commentNum.setText(String.valueOf(commentNum));
        this.commentNum.setVisibility(VISIBLE);
    }

    public void setListener(LikeAndCommentListener listener)
    {
        this.listener = listener;
    }

    public interface LikeAndCommentListener
    {
        public void onLikeChanged(boolean isLiked);
        public void onCommentClicked();
    }
}
