package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

/**
 * The Class CoverLookView.
 */
public class CoverLookView extends RelativeLayout {

    /** The cover image. */
    private ImageView coverImage;

    /** The top cover image. */
    private ImageView topCoverImage;

    /** The look comment. */
    private TextView lookComment;

    /** The footer image. */
    private ImageView footerImage;

    /**
     * Instantiates a new cover look view.
     *
     * @param context the context
     */
    public CoverLookView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Instantiates a new cover look view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CoverLookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CoverLookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context){
        // The four views looked up below must exist in view_cover_look. Otherwise the setters
        // throw NullPointerException.
        View.inflate(context, R.layout.view_cover_look, this);
        coverImage = (ImageView)findViewById(R.id.bbt_cover_look_image);
        topCoverImage = (ImageView)findViewById(R.id.bbt_cover_look_image_top);
        lookComment = (TextView)findViewById(R.id.bbt_cover_look_comment);
        footerImage = (ImageView)findViewById(R.id.bbt_cover_footer_image);
    }

    /**
     * Sets the cover look image.
     *
     * @param resId the res id
     */
    public void setCoverLookImage(int resId){
        coverImage.setImageResource(resId);
    }

    public void setTopCoverLookImage(Bitmap bitmap){
        // A null bitmap clears the top image.
        topCoverImage.setImageBitmap(bitmap);
    }

    /**
     * Set look comment
     * @param comment
     */
    public void setLookComment(SpannableStringBuilder comment){
        // Spannable text keeps any styling spans the caller applied.
        lookComment.setText(comment);
    }

    /**
     * set footimage visibility
     * @param visibility
     */
    public void setFooterImageVisibility(int visibility){
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        footerImage.setVisibility(visibility);
    }

}
