/*
 * A compose area for a post. It shows a character count against a limit, a row of #tag# labels
 * that insert their text into the content editor when tapped, and a helper that inserts a pair of
 * topic marks with the cursor between them. Tag text and its clickable ranges build up across
 * setTags calls and are turned into spans all together. Tapping a span and adding topic marks both
 * edit the content at its current selection.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义发布界面的输入View
 */
public class PostInputView extends LinearLayout {
    /**
     * Number shown after the slash in the counter. Lengths above it turn the counter red; a length
     * equal to it stays grey.
     */
    public static final int MAX_TEXT_LENGTH = 200;
    private ViewClickListener listener;
    private ImageView topicButton;
    private ImageView emojiButton;
    private TextView countView;
    private GridView imageGrid;
    private Context context;
    private EditText contentEditText;
    private BBTTextView tagsView;
    /**
     * Text of all tags added so far, each written as "#tag# ". The ranges in spanList index into
     * this string.
     */
    private String tagText = "";
    private RelativeLayout containerLayout;
    private ArrayList<BBTUtil.TextRange2> spanList = new ArrayList<>();
    private List<String> tagList = new ArrayList<>();;

    // 构造函数
    public PostInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews(context);
    }

    /**
     * Programmatic constructor. It keeps the given click listener before the views are set up.
     */
    public PostInputView(Context context, ViewClickListener viewClickListener) {
        super(context);
        this.listener = viewClickListener;
        setupViews(context);
    }

    private void setupViews(Context context) {
    }

    /**
     * Shows the count as, for example, "137/200". Counts of 201 and above are red, and 200 and
     * below are grey.
     */
    private void updateCount(int length) {
        countView.setText(length + "/" + MAX_TEXT_LENGTH);
        if (length > MAX_TEXT_LENGTH) {
            countView.setTextColor(getResources().getColor(
                    R.color.bbt_color_font_red));
        } else {
            countView.setTextColor(getResources().getColor(
                    R.color.bbt_color_font_999999));
        }
    }

    private void setTags(List<String> tagList) {
        // Ranges start where the existing tagText ends, so a second call appends after the tags
        // from the first call.
        int index = tagText.length();
        for (String text : tagList) {
            if(text != null && text.length() > 0){
                text = "#" + text + "#";
                tagText += text;
                tagText += " ";
                // Each range covers the wrapped tag but not its trailing space. For tags a and bc
                // added to empty text, tagText becomes "#a# #bc# " with ranges (0, 3) and (4, 4);
                // empty or null tags are skipped.
                BBTUtil.TextRange2 range2 = new BBTUtil.TextRange2(index, text.length());
                index = index + text.length() + 1;
                spanList.add(range2);
            }
        }
        // Every range from every call is applied again to the whole string. LinkMovementMethod is
        // needed for the ClickableSpans to receive taps, and the transparent highlight hides the
        // tap background.
        tagsView.setText(buildTagSpans(tagText, spanList));
        tagsView.setMovementMethod(LinkMovementMethod.getInstance());
        tagsView.setCursorVisible(true);
        tagsView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private SpannableStringBuilder buildTagSpans(String text, List<BBTUtil.TextRange2> ranges) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        if (ranges != null && ranges.size() != 0 && text != null){
            for(int i = 0, len = ranges.size(); i < len; i++){
                BBTUtil.TextRange2 range2 = ranges.get(i);
                int startIndex = range2.start;
                final int endIndex = startIndex + range2.count;
                //防止越界
                if(endIndex - 1 < ssb.length() && startIndex >= 0){
                    final String tag = text.substring(startIndex, endIndex);
                    ssb.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // Tapping a tag inserts its text, including the # marks, into the
                            // content at the cursor.
                            insertText(tag);
                            if (widget instanceof TextView) {
                                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                            }
                        }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws tags in the dark grey font colour with no underline and no shadow,
                        // so they look like plain text rather than links.
                        ds.setColor(getResources().getColor(R.color.bbt_color_font_333333));
                        ds.setUnderlineText(false);//设置无下划线
                        ds.clearShadowLayer();//清除阴影
                    }
                }, startIndex, endIndex, 0);

                }
            }
        }
     return ssb;

    }


    private void insertText(String text) {
        // A selection outside 0..length, such as -1 when the editor has none, puts the text at the
        // end. Otherwise the text replaces the selected range, or goes in at the cursor when
        // nothing is selected.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        int length = contentEditText.getEditableText().toString().length();
        if(start>length||start<0||end>length||end<0)
            contentEditText.getEditableText().insert(length, text);
        else
            contentEditText.getEditableText().replace(start, end, text);
        contentEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // After inserting, the soft keyboard is toggled, using HIDE_NOT_ALWAYS as the hide
            // flag.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void insertTopicMark() {
        String text = "##";
        insertText(text);
        // Stepping back one from the selection start puts the cursor between the two marks. For
        // example, with "hi" and the cursor at 2, the text becomes "hi##", the cursor sits at 4,
        // and it then moves to 3.
        int position = contentEditText.getSelectionStart() - 1;
        // If the target position would be 0 or past the end of the text, the cursor is left where
        // it is.
        if (position > 0
                && position < contentEditText.getEditableText().length()) {
            contentEditText.setSelection(position);
        }
    }

    // 兼听接口

    public abstract static class ViewClickListener {

        /**
         * Receives the child view that was clicked.
         */
        public abstract void onClick(View child);

    }

}
