/*
 * A topic chip built from the view_topic layout, with a text label and a select icon whose
 * visibility follows the view's selected state.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

/**
 * 话题
 */
public class TopicView extends LinearLayout {
    private TextView textView;
    private ImageView selectIcon;
    private Context context;

    public TopicView(Context context) {
        super(context);
        init(context);
    }

    public TopicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_topic, this);
        textView = (TextView) findViewById(R.id.bbt_topic_text);
        selectIcon = (ImageView) findViewById(R.id.bbt_topic_select_img);
    }

    /**
     * Applies the selected drawable to the label only; it changes neither the selected state nor
     * the icon.
     */
    public void setSelectedBackground() {
        textView.setBackground(context.getResources().getDrawable(R.drawable.bbt_look_like_btn_select));
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the context's
     * resources.
     */
    public void setTextColor(int color) {
        textView.setTextColor(context.getResources().getColor(color));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the chip does not change size when
     * toggled.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected) {
            selectIcon.setVisibility(VISIBLE);
        } else {
            selectIcon.setVisibility(INVISIBLE);
        }
    }
}
