/*
 * A full-size preview cell built from the item_preview layout, with an image, a number badge that
 * toggles selection, and a gray overlay. Clicks on the badge and the overlay are forwarded to the
 * PreviewActionListener set with setListener. The selected state is kept on the badge TextView
 * itself, and getTextSelected reads it back from there.
 */
package com.baozi.bangbangtang.post.mostphoto;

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

/**
 * 大图预览
 */
public class PreviewItemView extends LinearLayout {
    private ImageView imageView;
    private TextView numText;
    private ImageView grayView;
    private Context context;
    private PreviewActionListener listener;

    public PreviewItemView(Context context) {
        super(context);
        init(context);
    }

    public PreviewItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreviewItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_preview, this);
        imageView = (ImageView) findViewById(R.id.bbt_item_preview_image);
        numText = (TextView) findViewById(R.id.bbt_item_preview_num_text);
        // Badge clicks are not debounced, unlike overlay clicks; with no listener set, both kinds
        // of click do nothing.
        numText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSelectClick();
                }
            }
        });
        grayView = (ImageView) findViewById(R.id.bbt_item_preview_gray_view);
        grayView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onGrayClick();
                }
            }
        });
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    /**
     * Sets both the selected flag and the matching background, so getTextSelected and the badge's
     * look stay in step; the number is set separately with setTextData.
     */
    public void setTextSelect(boolean selected) {
        numText.setSelected(selected);
        if(selected) {
            numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
        } else {
            numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
        }
    }

    /**
     * Callers pass an empty string to clear the badge number when a photo is deselected.
     */
    public void setTextData(String data) {
        numText.setText(data);
    }

    public void setListener(PreviewActionListener listener) {
        this.listener = listener;
    }

    public boolean getTextSelected() {
        return numText.isSelected();
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setGrayVisibility(int visibility) {
        grayView.setVisibility(visibility);
    }

    public interface PreviewActionListener {
        void onSelectClick();
        void onGrayClick();
    }
}
