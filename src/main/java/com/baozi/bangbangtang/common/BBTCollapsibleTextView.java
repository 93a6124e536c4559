/*
 * setFullString puts the view back in its cut form every time it is called. performClick expands
 * the text only when the last visible line was ellipsized, as measured by the text layout, and
 * then lifts the line limit and drops the ellipsis. Once expanded, the text stays that way until
 * the next setFullString.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows its text cut to COLLAPSED_LINES lines with an ellipsis. A tap on a cut text shows all of
 * it and tells the listener.
 */
public class BBTCollapsibleTextView extends TextView {
    private static final int COLLAPSED_LINES = 3;

    private ExpandListener listener;
    private boolean collapsed = true;

    public BBTCollapsibleTextView(Context context) {
        super(context);
    }

    public BBTCollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullString(String text) {
        collapsed = true;
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setText(text);
    }

    public int getCollapsedLines() {
        return COLLAPSED_LINES;
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // When there is no layout yet (the view is unmeasured), or when no line is ellipsized, the
        // tap only does the normal click handling. The listener hears once per expansion.
        if (collapsed && getLayout() != null && getLineCount() > 0
                && getLayout().getEllipsisCount(getLineCount() - 1) > 0) {
            collapsed = false;
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
            if (listener != null) {
                listener.onExpand();
            }
        }
        return super.performClick();
    }

    public interface ExpandListener {
        void onExpand();
    }
}
