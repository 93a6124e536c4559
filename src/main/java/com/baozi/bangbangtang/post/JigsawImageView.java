/*
 * A LinearLayout whose content comes entirely from the view_jigsaw_imageview layout, inflated into
 * itself from either constructor.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;

public class JigsawImageView extends LinearLayout {
    private Context context;
    public JigsawImageView(Context context) {
        super(context);
        init(context);
    }

    public JigsawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated views as children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_jigsaw_imageview, this);
    }

}
