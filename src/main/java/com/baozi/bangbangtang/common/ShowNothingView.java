/*
 * Compound RelativeLayout that inflates a layout holding an image, a text and a button into itself
 * and exposes a setter for each. Every constructor runs initViews right after super, so the three
 * child fields are bound before any setter can be called.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class ShowNothingView extends RelativeLayout
{
    private ImageView imageView;
    private TextView textView;
    private Button button;

    public ShowNothingView(Context context)
    {
        super(context);
        initViews(context);
    }

    public ShowNothingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ShowNothingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Passing this as the root attaches the inflated children directly to this view, which is
        // what lets the findViewById calls below find them.
        View.inflate(context, R.layout.view_show_nothing_item,this);
        imageView = (ImageView)findViewById(R.id.bbt_show_nothing_imageview);
        textView = (TextView)findViewById(R.id.bbt_show_nothing_text);
        button = (Button)findViewById(R.id.bbt_show_nothing_button_view);
    }

    public void setText(String content)
    {
        textView.setText(content);
    }

    public void setImage(int resId)
    {
        imageView.setImageResource(resId);
    }

    public void setButtonText(String content)
    {
        button.setText(content);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setButtonVisible(int visible)
    {
        button.setVisibility(visible);
    }

    public void setButtonListener(View.OnClickListener listener)
    {
        button.setOnClickListener(listener);
    }
}
