/*
 * Extends SurfaceView only by adding two public float fields, ratioX and ratioY, which nothing in
 * this class reads; each constructor passes its arguments straight to the matching SurfaceView
 * constructor.
 */
package com.baozi.bangbangtang.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AspectSurfaceView extends SurfaceView
{
    public float ratioX;
    public float ratioY;

    public AspectSurfaceView(Context context) {
        super(context);
    }

    public AspectSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument constructor exists on the platform only from Lollipop on, hence the
     * TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
