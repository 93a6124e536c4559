/*
 * An ImageView that draws its image clipped to a circle, with an optional ring border. Each image
 * setter keeps a Bitmap copy of the new image and calls updateShader. updateShader builds a
 * BitmapShader, sets the border paint, and derives both radii from the view size and border width.
 * updateShaderMatrix then scales and centres the bitmap, center-crop style, inside the inner
 * bounds. onDraw skips ImageView's own drawing and paints two circles. Shader work is deferred
 * until the constructor has finished, because the superclass constructor can call the overridden
 * setters before this class's fields are initialised.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;

public class BBTUserLogoView extends ImageView {

    /**
     * The only scale type allowed; setScaleType rejects any other.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config      BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int                DEFAULT_BORDER_WIDTH = 0;
    private static final int                DEFAULT_BORDER_COLOR = Color.BLACK;

    private final RectF                     imageBounds = new RectF();
    private final RectF                     viewBounds = new RectF();
    private final Matrix                    shaderMatrix = new Matrix();
    private final Paint                     imagePaint = new Paint();
    private final Paint                     borderPaint = new Paint();

    private int                             borderColor = DEFAULT_BORDER_COLOR;
    /**
     * Border thickness in pixels. It is both the stroke width and the inset of the image from the
     * view edges.
     */
    private int                             borderWidth = DEFAULT_BORDER_WIDTH;

    private BitmapShader                    shader;
    private Bitmap                          image;

    private int                             bitmapHeight;
    private int                             bitmapWidth;
    private float                           imageRadius;
    private float                           borderRadius;

    /**
     * isReady and pendingSetup have no initialisers, so a pendingSetup set to true during the
     * superclass constructor is not reset afterwards.
     */
    private boolean                         isReady;
    private boolean                         pendingSetup;

    private static final int DEFAULT_SIZE = 1;

    public BBTUserLogoView(Context context) {
        this(context, null);
    }

    public BBTUserLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBTUserLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Calls the superclass directly, because this class's own setScaleType never applies a
        // value.
        super.setScaleType(SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);

        // Attributes are read by index: 0 as the border width and 1 as the border colour. These
        // positions must match the order of attributes in the styleable.
        borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);

        a.recycle();

        isReady = true;

        // Runs the shader setup that a setter asked for while the superclass constructor was still
        // running.
        if (pendingSetup) {
            updateShader();

            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but does nothing, since it is already in force; any other scale
        // type throws.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }

        // Centre coordinates use integer division, so a width of 101 puts the centre at 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Radii and bounds depend on the view size, so they are rebuilt here. Before the first
        // layout the size is 0.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the colour changes, so the paint is updated and redrawn without rebuilding the
        // shader.
        borderPaint.setColor(this.borderColor);

        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // Width changes both radii and the image inset, so a full rebuild is needed.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads back the drawable the superclass just resolved from the resource.
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * A ColorDrawable has no intrinsic size, so it is rendered into a 1x1 bitmap. Other non-bitmap
     * drawables are rendered at their intrinsic size, with a missing dimension taken as 1. Running out of memory yields null, and the
     * previous shader is kept.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap rendered;
                    if (drawable instanceof ColorDrawable) {
                        rendered = Bitmap.createBitmap(DEFAULT_SIZE, DEFAULT_SIZE, BITMAP_CONFIG);
                    } else {
                        rendered = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), DEFAULT_SIZE), Math.max(drawable.getIntrinsicHeight(), DEFAULT_SIZE), BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(rendered);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = rendered;
                } catch (OutOfMemoryError e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns without changing anything when there is no bitmap, so the previous shader and radii
     * remain.
     */
    private void updateShader() {
        if (!isReady) {
            pendingSetup = true;
            return;
        }

        if (image == null) {
            return;
        }

        // CLAMP stretches the edge pixels if the scaled bitmap falls short of the circle.
        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = image.getHeight();
        bitmapWidth = image.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        // The border is stroked centred on this radius. For a 100x80 view with border 4, the
        // radius is min(38, 48) = 38.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);

        // Same view with border 4: the bounds are (4, 4, 96, 76), 92x72, so imageRadius is 36.
        imageBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        imageRadius = Math.min(imageBounds.height() / 2, imageBounds.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Requires shader to be non-null; it is only called from updateShader right after the shader
     * is created.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // The matrix is reset first so an earlier scale or translation does not build up.
        shaderMatrix.set(null);

        // The aspect ratios are compared by cross-multiplying. A wider bitmap is scaled to the
        // bounds' height and centred horizontally; otherwise it is scaled to the width and centred
        // vertically.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            scale = imageBounds.height() / (float) bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / (float) bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // For a 200x100 bitmap in 92x72 bounds, the scale is 0.72 and dx is (92 - 144) / 2 = -26.
        // Adding 0.5 and truncating gives -25, and adding the border of 4 gives -21.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
