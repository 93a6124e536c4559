package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

/**
 * 动画显示标签
 */
public class AnimTagView extends RelativeLayout {

    /** The relativeLayout. */
    private RelativeLayout animLayout;

    /**
     * Instantiates a new anim tag view.
     *
     * @param context the context
     */
    public AnimTagView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Instantiates a new anim tag view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AnimTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AnimTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context){
        // Inflates into this view itself, so the layout's views become children of AnimTagView.
        View.inflate(context, R.layout.view_anim, this);
        animLayout = (RelativeLayout)findViewById(R.id.bbt_tag_anim_view_layout);
        TextView textView = (TextView)findViewById(R.id.bbt_anim_view);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.view_tag);
        // Attaches the tag animation to the text view; it plays as the view is drawn.
        textView.setAnimation(animation);
    }

    /**
     * Get calc Rect
     * @return the rect of the layout params' size
     */
    public Rect getCalcRect(){
        Rect rect = new Rect(0, 0, 0, 0);
        ViewGroup.LayoutParams params = animLayout.getLayoutParams();
        // Size comes from the layout params, not from measurement, so it is available before
        // layout. WRAP_CONTENT or MATCH_PARENT yield -2 or -1 here instead of pixels.
        rect.set(0, 0, params.width, params.height);
        return rect;
    }
}
