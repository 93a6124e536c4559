/*
 * Renders views into Bitmaps in three ways: from the view's drawing cache, by drawing the view
 * onto a canvas of its own size, or by drawing a ScrollView onto a canvas as tall as all its
 * children combined. Each method also JPEG-encodes the bitmap into an in-memory stream.
 */
package com.baozi.bangbangtang.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;

public class ScreenshotUtil {
    public static Bitmap captureViewCompressed(View v, int q) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        // The returned bitmap is the view's own drawing cache, so it stays tied to the view. q is
        // the JPEG quality used for the encode.
        Bitmap drawingCache = v.getDrawingCache();
        drawingCache.compress(Bitmap.CompressFormat.JPEG, q, bao);
        return  drawingCache;
    }

    public static Bitmap captureViewToBitmap(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), BBTUtil.getBitmapConfig());
        Canvas c = new Canvas(b);
        v.draw(c);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return b;
    }
    public static Bitmap captureScrollViewToBitmap(ScrollView v) {
        int h = 0;
        for (int i = 0; i < v.getChildCount(); i++) {
            // Summing the child heights gives the full scrolled content height: children of 800
            // and 1200 give a 2000-pixel bitmap. Each child is also given a transparent
            // background, which stays set after the call.
            h += v.getChildAt(i).getHeight();
            v.getChildAt(i).setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        // A zero width, or a zero total height when there are no children, makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), h, BBTUtil.getBitmapConfig());
        Canvas c = new Canvas(b);
        v.draw(c);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return b;
    }

}
