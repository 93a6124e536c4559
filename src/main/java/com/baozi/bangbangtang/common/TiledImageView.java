/*
 * An ImageView that sizes itself to the screen width at the bitmap's aspect ratio and paints the
 * bitmap as a stack of horizontal strips. setImageBitmap resizes the view and starts a background
 * thread. That thread re-encodes the bitmap, cuts it into strips with a BitmapRegionDecoder, and
 * posts the finished list to the UI thread. onDraw then stretches each strip in that list into an
 * equal band of the view's height.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TiledImageView extends ImageView {

    /**
     * The posted runnable replaces this list as a whole and never edits it in place, so onDraw
     * sees either the old strips or the new ones.
     */
    private ArrayList<Bitmap> tiles;
    private Rect srcRect;
    private Rect dstRect;
    private Rect regionRect;
    private Paint paint;
    private int screenWidth;
    private BitmapRegionDecoder decoder;

    public TiledImageView(Context context) {
        super(context);
        initDrawing();
    }

    public TiledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public TiledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawing();
    }

    private void initDrawing() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        tiles = new ArrayList<Bitmap>();
        srcRect = new Rect();
        dstRect = new Rect();
        regionRect = new Rect();
        paint = new Paint();
        // Bitmap filtering smooths the strips when drawBitmap scales them into the view.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the ImageView's own drawable is never painted; until
        // strips arrive, the view draws nothing.
        int count = tiles.size();
        for (int i = 0; i < count; i++) {
            Bitmap tile = tiles.get(i);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = tile.getWidth();
            srcRect.bottom = tile.getHeight();

            dstRect.left = 0;
            // Band i runs from height * i / count to that value plus height / count. For example,
            // a 4096-pixel-high view with 2 strips gets bands 0–2048 and 2048–4096.
            dstRect.top = getHeight() * i / count;
            dstRect.right = getWidth();
            dstRect.bottom = dstRect.top + getHeight() / count;
            canvas.drawBitmap(tile, srcRect, dstRect, paint);
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        if (bitmap == null) return;

        float hwRatio = 1.0f * bitmap.getHeight() / bitmap.getWidth();
        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params must already be set, as they are when the view sits in a parent. A
        // 1000×2000 bitmap on a 1080-pixel-wide screen gives a ratio of 2.0 and a height of 2160.
        params.width = screenWidth;
        params.height = (int) (hwRatio * screenWidth);
        setLayoutParams(params);

        // Split the bitmap into horizontal strips no taller than the texture limit
        new Thread() {
            @Override
            public void run() {
                try {
                    int h = bitmap.getHeight();
                    int textureLimit = GlTextureLimit.getMaxTextureSize();
                    // This is ceiling division: a 5000-pixel-high bitmap with a 2048 limit needs 2
                    // + 1 = 3 strips.
                    int count = (h / textureLimit) + (h % textureLimit > 0 ? 1 : 0);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // BitmapRegionDecoder reads encoded image data, so the in-memory bitmap is
                    // first written out losslessly as PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
                    decoder = BitmapRegionDecoder.newInstance(in, true);

                    // The strips are gathered apart and handed to onDraw on the UI thread, where
                    // they replace those of an earlier bitmap.
                    final ArrayList<Bitmap> strips = new ArrayList<Bitmap>();
                    for (int i = 0; i < count; i++) {
                        regionRect.left = 0;
                        regionRect.top = bitmap.getHeight() * i / count;
                        regionRect.right = bitmap.getWidth();
                        regionRect.bottom = regionRect.top + bitmap.getHeight() / count;
                        Bitmap tile = decoder.decodeRegion(regionRect, null);
                        strips.add(tile);
                    }
                    // post hands the list to the UI thread, the thread on which onDraw reads
                    // tiles; invalidate then triggers a redraw with the new strips.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            tiles = strips;
                            invalidate();
                        }
                    });
                } catch (Exception e) {
                    // On failure the exception is only printed, and the previous strips stay on
                    // screen.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
