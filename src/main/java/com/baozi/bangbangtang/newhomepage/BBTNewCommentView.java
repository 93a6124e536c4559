/*
 * Shows a post's talk tags as clickable text views and its description in a collapsible text view.
 * A see-all label appears only when a width-based estimate says the description needs more than
 * its collapsed lines. setTags rebuilds both parts on each bind. A tap on a tag reports that tag;
 * expanding the description, tapping it, or tapping see-all each report onExpandClick to the one
 * listener.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTCollapsibleTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.List;

public class BBTNewCommentView extends LinearLayout {

    private Context context;

    private TextView seeAllText;
    private BBTCollapsibleTextView descText;
    private BBTWrapLinearLayout tagLayout;

    private BBTNewCommentViewListener listener;

    public interface BBTNewCommentViewListener {
        void onTagClick(String title);

        void onExpandClick();
    }

    /**
     * Old tag views are removed first, so calling setTags again replaces the tags instead of
     * appending to them; null or empty tags leave the tag row empty.
     */
    public void setTags(List<String> tags, String desc) {
        tagLayout.removeAllViews();
        if (tags != null && tags.size() > 0) {
            for (final String tag : tags) {
                View view = new TextView(context);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.fontsize28));
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.bbt_color_font_805040));
                ((TextView) view).setText(tag);
                view.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onTagClick(tag);
                        }
                    }
                });
                tagLayout.addView(view);
            }
        }

        descText.setFullString(desc);
        // The see-all label depends on an estimate from character counts, not on the measured text
        // layout.
        if (isTextOverflow(desc)) {
            seeAllText.setVisibility(View.VISIBLE);
        } else {
            seeAllText.setVisibility(View.GONE);
        }
    }

    public void setListener(BBTNewCommentViewListener listener) {
        this.listener = listener;
    }

    public BBTNewCommentView(Context context) {
        super(context);
        init(context);
    }

    public BBTNewCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BBTNewCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_new_comment, this);
        tagLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_new_commnet_tag_layout);

        descText = (BBTCollapsibleTextView) findViewById(R.id.bbt_new_comment_desc_text);
        descText.setListener(new BBTCollapsibleTextView.ExpandListener() {
            @Override
            public void onExpand() {
                if (listener != null) {
                    listener.onExpandClick();
                }
            }
        });
        descText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpandClick();
                }
            }
        });

        seeAllText = (TextView) findViewById(R.id.bbt_new_comment_desc_see_all_text);
        seeAllText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onExpandClick();
                }
            }
        });
    }

    /**
     * Estimates lines as (characters without newlines / characters per line) + number of newlines,
     * where characters per line is (screen width minus BBTUtil.dpToPx(30)) / text size. Example:
     * 990 px of usable width and 45 px text give 22 characters per line; 100 characters with two
     * newlines give 98 / 22 + 2 = 6 lines, which overflows a three-line collapse. Null text
     * returns false.
     */
    private boolean isTextOverflow(String text) {
        boolean flag = false;

        if (text != null) {
            int mTextSize = (int) descText.getTextSize();
            int Total = ((WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth()
                    - BBTUtil.dpToPx(30.0F);
            int end;
            int line = 0;
            if (text.contains("\n")) {
                end = text.replaceAll("\n", "").length();
                // Each newline counts as one extra line on top of the wrapped estimate, since it
                // is the difference between the full and newline-free lengths.
                line = text.length() - end;
            } else {
                end = text.length();
            }

            int lineD = (int) ((float) Total / mTextSize);
            if ((end / lineD + line) > descText.getCollapsedLines()) {
                flag = true;
            }
        }
        return flag;
    }
}
