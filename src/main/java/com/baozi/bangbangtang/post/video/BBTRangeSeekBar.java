/*
 * Stores each thumb as a 0..1 fraction and converts it to milliseconds only when a value is read
 * or set, and to pixels only when drawing or hit-testing. A touch-down picks a thumb, and moves
 * then drag it while keeping the minimum cut gap. The listener hears the down and the up, and also
 * each move when notifyWhileDragging is on. Setters and drags both call invalidate, so onDraw
 * repaints from the fractions.
 */
package com.baozi.bangbangtang.post.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb bar over the video's thumbnail strip: the thumbs pick the start and end (ms) of the
 * part to keep, at least min_cut_time apart. The parts outside the thumbs are shaded.
 */
public class BBTRangeSeekBar extends View {
    public enum Thumb {
        MIN, MAX
    }

    /**
     * Video range in ms that fractions 0 and 1 map to. Equal bounds map every value to fraction 0.
     */
    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    // Normalized (0..1) thumb positions.
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Minimum kept length in ms. Only trackTouchEvent enforces it; the programmatic setters below
     * do not.
     */
    private long minCutTime = 0;
    private boolean notifyWhileDragging = false;
    /**
     * The thumb held by the current gesture. It is null between gestures and when a touch misses
     * both thumbs.
     */
    private Thumb pressedThumb = null;
    private RangeSeekBarChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb width in pixels (12 dp). It is also the inset at both ends and the hit radius around
     * each thumb.
     */
    private final float thumbWidth;

    public BBTRangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public long getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public long getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(long value) {
        // Clamps into [0, current max fraction], so the min never passes the max.
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height defaults to 48 dp and only an EXACTLY spec overrides it. The width is whatever
        // the parent offers.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setColor(Color.argb(150, 0, 0, 0));
        // The shading stops at the thumbs' outer edges, so the thumbs themselves stay unshaded.
        canvas.drawRect(0, 0, minX - thumbWidth / 2, getHeight(), paint);
        canvas.drawRect(maxX + thumbWidth / 2, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // Top and bottom white bars join the two thumbs into a frame. Each bar is a quarter of the
        // thumb width thick.
        canvas.drawRect(minX, 0, maxX, thumbWidth / 4, paint);
        canvas.drawRect(minX, getHeight() - thumbWidth / 4, maxX, getHeight(), paint);
        canvas.drawRect(minX - thumbWidth / 2, 0, minX + thumbWidth / 2, getHeight(), paint);
        canvas.drawRect(maxX - thumbWidth / 2, 0, maxX + thumbWidth / 2, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A miss falls back to the default handling and leaves pressedThumb null, so
                    // the move and up cases below do nothing.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouchEvent(event);
                notifyListener(MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener(MotionEvent.ACTION_MOVE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    setPressed(false);
                    // Called before pressedThumb is cleared, so the listener still learns which
                    // thumb was released.
                    notifyListener(MotionEvent.ACTION_UP);
                    pressedThumb = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    private Thumb evalPressedThumb(float touchX) {
        boolean minPressed = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbWidth;
        boolean maxPressed = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbWidth;
        if (minPressed && maxPressed) {
            // Both under the finger: the one towards the side touched.
            return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        }
        return minPressed ? Thumb.MIN : maxPressed ? Thumb.MAX : null;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        double minGap = absoluteMaxValue > absoluteMinValue
                ? (double) minCutTime / (absoluteMaxValue - absoluteMinValue) : 0d;
        if (pressedThumb == Thumb.MIN) {
            normalizedMinValue = Math.max(0d, Math.min(value, normalizedMaxValue - minGap));
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.min(1d, Math.max(value, normalizedMinValue + minGap));
        }
        invalidate();
    }

    private long normalizedToValue(double normalized) {
        // The cast truncates toward zero, so fraction 0.5 of 0..999 reads as 499.
        return (long) (absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue));
    }

    private double valueToNormalized(long value) {
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        return (double) (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    private float normalizedToScreen(double normalized) {
        // Maps 0..1 onto the width minus one thumb, offset by half a thumb, so a thumb at either
        // end stays fully visible. Example: width 400 and thumb 24 px map 0.5 to 12 + 0.5 * 376 =
        // 200.
        return (float) (thumbWidth / 2 + normalized * (getWidth() - thumbWidth));
    }

    private double screenToNormalized(float screenX) {
        float width = getWidth() - thumbWidth;
        // Guards against a view that is not laid out yet or is narrower than a thumb. The result
        // is clamped to 0..1.
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (screenX - thumbWidth / 2) / width));
    }

    public interface RangeSeekBarChangeListener {
        void onRangeSeekBarChanged(BBTRangeSeekBar bar, long minValue, long maxValue, int action,
                                   boolean isMin, Thumb pressedThumb);
    }
}
