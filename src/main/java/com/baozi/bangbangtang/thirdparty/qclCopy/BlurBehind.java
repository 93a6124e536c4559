/*
 * Captures the current activity's window at one-eighth size, box-blurs it and keeps the result in
 * a shared singleton. A later call to setBackground copies that bitmap, optionally tints it, and
 * sets it as another activity's window background. execute must run before setBackground, which
 * does nothing until a blurred bitmap exists. withAlpha and withFilterColor only store values that
 * setBackground reads, so they take effect on the next setBackground call.
 */
package com.baozi.bangbangtang.thirdparty.qclCopy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Blurs what the calling screen shows (execute) and puts the blurred picture behind the next
 * screen (setBackground), under the filter colour at the given alpha.
 */
public class BlurBehind {
    // The screen is shrunk by this before blurring; the background scales it back up.
    private static final int SCALE = 8;
    /**
     * Half-width of the blur box: each output pixel is the mean of a 5 by 5 block.
     */
    private static final int RADIUS = 2;

    /**
     * The single shared instance, so a bitmap made while one activity is shown is still held when
     * the next calls setBackground.
     */
    private static BlurBehind instance;

    private Bitmap blurredBitmap;
    /**
     * Alpha of the tint, 0 to 255, used with the red, green and blue of filterColor.
     */
    private int alpha = 100;
    /**
     * TRANSPARENT means no tint is drawn; for any other colour its own alpha is ignored in favour
     * of the alpha field.
     */
    private int filterColor = Color.TRANSPARENT;

    public static BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decorView = activity.getWindow().getDecorView();
        // Divided by SCALE and kept at 1 or more, since createBitmap rejects a zero size; a 1080
        // by 1920 window gives 135 by 240.
        int width = Math.max(1, decorView.getWidth() / SCALE);
        int height = Math.max(1, decorView.getHeight() / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shrinks the drawing so the full-size decor view fits the small bitmap.
        canvas.scale(1f / SCALE, 1f / SCALE);
        decorView.draw(canvas);
        // blur writes into the same bitmap it is given and returns it.
        blurredBitmap = blur(bitmap);
        if (listener != null) {
            listener.onBlurComplete();
        }
    }

    public void setBackground(Activity activity) {
        if (blurredBitmap == null) {
            return;
        }
        // The tint goes on a mutable copy, so the stored blur stays untinted for later calls.
        Bitmap background = blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (filterColor != Color.TRANSPARENT) {
            new Canvas(background).drawColor(Color.argb(alpha, Color.red(filterColor),
                    Color.green(filterColor), Color.blue(filterColor)));
        }
        activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
    }

    /**
     * Box blur: each pixel becomes the mean of the (2 * RADIUS + 1) square around it.
     */
    private static Bitmap blur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    // Edge rows and columns are repeated, so every pixel, corners included,
                    // averages exactly 25 samples.
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int c = in[yy * w + xx];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                // Integer mean per channel, with n always (2 * RADIUS + 1) squared.
                out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        // Results were written to a separate array, so every average used the unblurred pixels.
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
