// Stand-in for KProgressHUD (com.kaopiz:kprogresshud), which can't be had: no registry serves it.
// A small dialog over a dimmed window showing a spinning arc or a ring that fills with the progress.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private IndicatorView indicator;
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable;
    private boolean autoDismiss = true;
    private int animationSpeed = 1;
    private float dimAmount;
    private int maxProgress = 100;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** Whether the HUD closes itself when the progress reaches the maximum. */
    public KProgressHUD setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** How fast the spinner turns, 1 being one turn a second. */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    public void setProgress(int progress) {
        if (indicator != null) {
            indicator.progress = progress;
            indicator.invalidate();
        }
        if (autoDismiss && progress >= maxProgress) {
            dismiss();
        }
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            indicator = new IndicatorView(context);
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (100 * density);
            FrameLayout frame = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xb0, 0, 0, 0));
            background.setCornerRadius(10 * density);
            frame.setBackground(background);
            int padding = (int) (25 * density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(indicator, new FrameLayout.LayoutParams(size - 2 * padding, size - 2 * padding));
            dialog.setContentView(frame, new FrameLayout.LayoutParams(size, size));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancellable);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
        indicator.invalidate();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The spinning arc, or the ring filled to progress / maxProgress. */
    private class IndicatorView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        int progress;

        IndicatorView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            if (style == Style.ANNULAR_DETERMINATE) {
                paint.setColor(Color.GRAY);
                canvas.drawOval(bounds, paint);
                paint.setColor(Color.WHITE);
                canvas.drawArc(bounds, -90, 360f * progress / Math.max(1, maxProgress), false, paint);
            } else {
                paint.setColor(Color.WHITE);
                // The indeterminate style here draws a white 270-degree arc that turns smoothly
                // and redraws every frame while the dialog shows, making one turn a second at
                // speed 1 and faster at higher speeds. KProgressHUD instead turns a spinner image
                // in 30-degree steps.
                float start = (System.currentTimeMillis() % 1000) * 0.36f * animationSpeed;
                canvas.drawArc(bounds, start, 270, false, paint);
                if (dialog != null && dialog.isShowing()) {
                    postInvalidateOnAnimation();
                }
            }
        }
    }
}
