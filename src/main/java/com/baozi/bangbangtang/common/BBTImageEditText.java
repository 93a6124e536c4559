/*
 * A compound view that inflates a layout with a TextView used as the top icon and a single edit
 * field, then passes the field's events to one ImageEditListener. Clicks on either child, focus
 * changes of the field and every text change are passed on only when a listener has been set. The
 * text watcher also records whether the field is non-empty in hasText, which getEditTextChange
 * reads. The top view switches between a background image and a currency sign through setTopImage
 * and clearTopImage.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

/**
 * 内容很少 顶部一图标 一单行编辑框
 */
public class BBTImageEditText extends LinearLayout {

    private Context context;

    private LinearLayout container;

    private TextView topImageView;
    private EditText editView;

    private ImageEditListener listener;

    /**
     * Only the text watcher updates this flag, so text that was in the field before the watcher
     * was added does not set it.
     */
    private boolean hasText = false;

    public BBTImageEditText(Context context) {
        super(context);
        initView(context);
    }

    public BBTImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        // The layout is inflated with this view as root, so its views become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_image_edit_text, this);

        topImageView = (TextView) findViewById(R.id.bbt_release_edittext_image_view);
        // Clicks on the icon and on the edit field both report as onClick, so the listener cannot
        // tell the two apart.
        topImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick();
                }
            }
        });

        editView = (EditText) findViewById(R.id.bbt_release_edittext_edit_view);

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick();
                }
            }
        });

        editView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(listener != null){
                    listener.onFocusChange(hasFocus);
                }
            }
        });

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field gives false, so the listener can react to the empty or
                // non-empty state. The listener is still called on every edit, not only when the
                // state changes.
                if(s.length() > 0){
                    hasText = true;
                }else {
                    hasText = false;
                }

                if(listener != null){
                    listener.onTextChanged(hasText);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void setTopImage(int resid){
        // The icon is drawn as the view's background. Clearing the text stops the currency sign
        // set by clearTopImage from drawing over it.
        topImageView.setBackgroundResource(resid);
        topImageView.setText(null);
    }

    public void setImageViewVisibity(int visibity){
        topImageView.setVisibility(visibity);
    }

    public void clearTopImage(){
        // Undoes setTopImage: the same TextView now shows a currency sign as text, with no
        // background image.
        topImageView.setText("￥");
        topImageView.setBackground(null);
    }

    public void setEditFocus(boolean isFocus){
        // Only focusability changes here. Focus is not requested or cleared; clearEditFocus and
        // showKeyboard do that.
        editView.setFocusable(isFocus);
    }

    public void setEditCursorVisibity(boolean isVisibity){
        editView.setCursorVisible(isVisibity);
    }

    public void setText(String text){
        editView.setText(text);
    }

    public void showKeyboard(){
        // Focus is requested first so the soft keyboard attaches to this field. toggleSoftInput
        // hides the keyboard instead if it is already showing.
        editView.requestFocus();
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示或者隐藏输入法
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getStringText(){
        return editView.getText().toString();
    }

    public Float getFloatText(){
        // Empty text gives null rather than zero. Text that Float.valueOf cannot parse, such as
        // "abc", throws NumberFormatException, and this method does not catch it.
        if(!TextUtils.isEmpty(editView.getText().toString())){
            return Float.valueOf(editView.getText().toString());
        }
        return null;
    }

    public boolean getEditTextChange(){
        return hasText;
    }

    public void setEditTextInputType(int type){
        editView.setInputType(type);
    }

    public void clearEditFocus(){
        editView.clearFocus();
    }

    public void setListener(ImageEditListener listener) {
        this.listener = listener;
    }

    /**
     * Callers subclass this and implement all three callbacks. The view keeps one instance, set
     * through setListener, and skips the calls while it is null.
     */
    public static abstract class ImageEditListener{

        public abstract void onTextChanged(boolean hasText);

        public abstract void onFocusChange(boolean hasFocus);

        public abstract void onClick();

    }
}
