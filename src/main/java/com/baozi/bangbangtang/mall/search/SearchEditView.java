/*
 * Wraps an edit field and a cancel button from one inflated layout, exposing only what the
 * suggestion screen needs: text-change and editor-action hooks, cancel taps, and reading or
 * setting the text.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class SearchEditView extends LinearLayout{

    private  TextView cancelButton;
    private  EditText editText;
    public SearchEditView(Context context) {
        super(context);
        init(context);
    }
    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SearchEditView(Context context,
        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {

        LayoutInflater inflater=LayoutInflater.from(context);
        inflater.inflate(R.layout.view_search, this);
        editText=(EditText) findViewById(R.id.bbt_search_view_clear_edittext);
        cancelButton=(TextView) findViewById(R.id.bbt_search_view_cancel);
    }
    
    public void setCancelClickListener(View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }
    /**
     * Adds rather than replaces: each call registers one more watcher on the field.
     */
    public void setEdittextTextChangedListener(TextWatcher  watcher){
        editText.addTextChangedListener(watcher);
    }
    
    public void setEditSearchListener (TextView.OnEditorActionListener  listener){
        editText.setOnEditorActionListener(listener);
    }
    
    public String getEdittext(){
       // Trimmed, so "  shoes " reads as "shoes" and blank input reads as an empty string.
       return editText.getText().toString().trim();
    }
    public void setEdittext(String text){
       editText.setText(text);
       // Moves the cursor to the end of the new text so typing continues after it.
       editText.setSelection(text.length());
    }
}
