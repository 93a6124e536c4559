/*
 * Shows an added album as a title plus an image, using a layout inflated into this LinearLayout.
 * Both constructors go through init, which inflates the layout and looks up the two child views,
 * so they exist before setTitleAndImage is called.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.ImageHelper;

public class AddAlbumView extends LinearLayout {
    private Context context;

    private ImageView imageView;

    private TextView titleView;

    public AddAlbumView(Context context) {
        super(context);
        init(context);
    }

    public AddAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_after_addalbum, this);
        titleView = (TextView) findViewById(R.id.bbt_sellitem_after_addalbum_texview);
        imageView = (ImageView) findViewById(R.id.bbt_sellitem_after_addalbum_imageview);
    }

    /**
     * Sets the title text directly and hands the image URL to ImageHelper.displayImage, which
     * fills the image view. Call this only after construction, because it relies on the views
     * found in init.
     */
    public void setTitleAndImage(String title, String imageUrl) {
        this.titleView.setText(title);
        ImageHelper.displayImage(imageUrl, this.imageView);
    }
}
