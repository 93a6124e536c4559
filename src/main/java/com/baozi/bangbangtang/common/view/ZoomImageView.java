/*
 * Draws through three matrices. baseMatrix fits the drawable into the view and is rebuilt when the
 * size or drawable changes. suppMatrix holds the user's zoom and pan. drawMatrix is their product,
 * which is clamped and set as the image matrix. Every touch goes to a ScaleGestureDetector for
 * pinches and to a GestureDetector for taps, double taps and scrolls; each gesture edits
 * suppMatrix and then calls applyMatrix. The zoom read back is suppMatrix's X scale, so 1 means
 * the fitted size.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its picture in the centre and zooms it by pinch (1x to MAX_SCALE) or
 * double tap, and pans it while zoomed. Single taps and scale changes go to the listeners.
 */
public class ZoomImageView extends ImageView {
    /**
     * The limit is relative to the fitted size, not to the picture's pixel size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private ScaleChangeListener scaleListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only draws with the matrix when the scale type is MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the total zoom stays within 1 to MAX_SCALE. At scale 2.5, a
                // factor of 1.5 becomes 3 / 2.5 = 1.2.
                if (scale * factor > MAX_SCALE) factor = MAX_SCALE / scale;
                if (scale * factor < 1f) factor = 1f / scale;
                // Scaling about the fingers' focus point keeps that spot of the picture under
                // them.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(ZoomImageView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom. Any zoom above 1 goes back to fit; otherwise the picture zooms
                // to 2x around the tap. At scale 1.6 the factor is 1 / 1.6 = 0.625.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored at fit size. The distances are previous minus current
                // position, so they are negated to make the picture follow the finger.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setListener(ScaleChangeListener listener) {
        this.scaleListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets a src drawable before this class's fields exist.
        if (suppMatrix != null) {
            // A new picture drops any old zoom before the fit is worked out again.
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A new layout size refits the picture. The zoom already in suppMatrix is kept.
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While zoomed the picture takes the moves, so a pager around it does not turn.
        if (getParent() != null) {
            // Touches with more than one finger are also kept from the parent, so a pinch at fit
            // size is not read as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the view receiving the rest of every gesture.
        return true;
    }

    private float getScale() {
        // All scaling here uses equal X and Y factors, so the X scale alone gives the zoom.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // With no drawable, or before layout when the size is 0, nothing is fitted. setFrame calls
        // this again once the size is known.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio. A 1000x500 picture in a 500x800 view scales by 0.5 to
        // 500x250 and moves down by 275.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // Keeps the zoomed picture over the view: no empty edge while it is larger than the view,
        // centred while it is smaller.
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // Each axis is handled on its own. A picture no wider than the view is centred. A
            // wider one is pulled back only if a gap shows at an edge: with view width 500, a
            // picture mapped to left 40 and right 1040 gives dx = -40.
            if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            // The correction also goes into suppMatrix, so the next gesture starts from the
            // clamped position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
        if (scaleListener != null) {
            // Called after every change, including refits and pans, not only after zooms.
            scaleListener.onScaleChanged(getScale());
        }
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface ScaleChangeListener {
        void onScaleChanged(float scaleFactor);
    }
}
