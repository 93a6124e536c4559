/*
 * Builds one labelled row of the post form that works in one of two modes chosen by
 * setShowDotOrDollar. In true mode it shows a read-only text with a dot marker, for values picked
 * elsewhere. In false mode it shows a digit-only edit field with a dollar label. setContent and
 * getContent go to whichever widget the current mode uses, so set the mode before content is
 * written or read. The field defaults to false, the edit-field mode, until setShowDotOrDollar is
 * called.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTGoodItemPostEditView extends LinearLayout {

    private Context context;

    private TextView titleView;
    private EditText contentEdit;
    private TextView contentText;

    private View dotLayout;
    private ImageView dotIcon;
    private TextView dollarText;

    private boolean showDotOrDollar = false;   // false: dollar & editText, true: dot & text

    private EditListener listener;

    public BBTGoodItemPostEditView(Context context) {
        super(context);
        initViews(context);
    }

    public BBTGoodItemPostEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_post_edit, this);

        titleView = (TextView) findViewById(R.id.bbt_gooditem_post_edit_title);

        dotLayout = findViewById(R.id.bbt_gooditem_post_edit_content_dot_layout);

        contentEdit = (EditText) findViewById(R.id.bbt_gooditem_post_edit_content);

        contentText = (TextView) findViewById(R.id.bbt_gooditem_post_text_content);

        dotIcon = (ImageView) findViewById(R.id.bbt_gooditem_post_edit_content_dot);
        dollarText = (TextView) findViewById(R.id.bbt_gooditem_post_edit_content_dollar);
    }

    /**
     * Switches which widgets show. In dot mode the edit field is hidden and made non-editable with
     * TYPE_NULL; in dollar mode it is shown and accepts digits only.
     */
    public void setShowDotOrDollar(boolean value) {
        this.showDotOrDollar = value;
        if (showDotOrDollar) {
            dotIcon.setVisibility(View.VISIBLE);
            dollarText.setVisibility(View.INVISIBLE);
            contentText.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);
            contentEdit.setInputType(InputType.TYPE_NULL);
        } else {
            dotIcon.setVisibility(View.INVISIBLE);
            dollarText.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * In dot mode the dot layout shows only while there is no content: an empty brand shows the
     * dot and a set brand hides it. In edit mode the dot layout always stays visible.
     */
    public void setContent(String content) {
        if (this.showDotOrDollar) {
            if (TextUtils.isEmpty(content)) {
                dotLayout.setVisibility(View.VISIBLE);
            } else {
                dotLayout.setVisibility(View.GONE);
            }
            contentText.setText(content);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
            contentEdit.setText(content);
        }
    }

    /**
     * Returns the text of the current mode's widget. An unset row yields an empty string, which
     * callers test with TextUtils.isEmpty.
     */
    public String getContent() {
        if (this.showDotOrDollar) {
            return contentText.getText().toString();
        } else {
            return contentEdit.getText().toString();
        }
    }

    public void setOnClickGoodItemEditListener(EditListener listener) {
        this.listener = listener;
    }

    public interface EditListener {
        void onClick();
        void onContentChange(String text);
    }
}
