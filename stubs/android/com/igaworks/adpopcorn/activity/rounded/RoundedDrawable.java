/*
 * Stand-in for the Adpopcorn SDK (com.igaworks.adpopcorn.activity.rounded.RoundedDrawable), which
 * no registry serves; the in-tree RoundedImageView draws through it. A plain bitmap drawable with
 * rounded corners (or an oval), an optional border, and the image view's scale type.
 */
package com.igaworks.adpopcorn.activity.rounded;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap through a BitmapShader, clipped to a rounded rectangle or an oval, with an
 * optional stroked border. Whenever the bounds, border width or scale type change, the shader
 * matrix is rebuilt so the bitmap fills the area inside the border the way the ImageView scale
 * type asks. The border rectangle sits half a border width inside the bounds, so the stroke stays
 * within them. fromDrawable turns other drawables into bitmaps first, drawing each non-bitmap one
 * at its intrinsic size but at least 2 pixels a side. The border colour follows the drawable state
 * when its ColorStateList is stateful.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final RectF bitmapRect;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float cornerRadius = 0f;
    private float borderWidth = 0f;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;
    private TileMode tileModeX = TileMode.CLAMP;
    private TileMode tileModeY = TileMode.CLAMP;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor.getDefaultColor());
        updateShader();
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * Wraps a drawable; rounded drawables come back as they are, layers are wrapped one by one,
     * and a drawable that cannot be drawn into a bitmap is kept unchanged.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                Drawable layer = ld.getDrawable(i);
                Drawable wrapped = fromDrawable(layer);
                if (wrapped != null && wrapped != layer) {
                    ld.setDrawable(i, wrapped);
                }
            }
            return ld;
        }
        Bitmap bm = toBitmap(drawable);
        return bm == null ? drawable : new RoundedDrawable(bm);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 2);
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        try {
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bm;
        } catch (Throwable t) {
            return null;
        }
    }

    public RoundedDrawable setScaleType(ScaleType scaleType) {
        if (scaleType != null && this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
        }
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        updateShaderMatrix();
        return this;
    }

    public RoundedDrawable setBorderColor(ColorStateList colors) {
        borderColor = colors != null ? colors : ColorStateList.valueOf(0);
        borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setTileModeX(TileMode tileModeX) {
        if (tileModeX != null && this.tileModeX != tileModeX) {
            this.tileModeX = tileModeX;
            updateShader();
        }
        return this;
    }

    public RoundedDrawable setTileModeY(TileMode tileModeY) {
        if (tileModeY != null && this.tileModeY != tileModeY) {
            this.tileModeY = tileModeY;
            updateShader();
        }
        return this;
    }

    private void updateShader() {
        BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        invalidateSelf();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        float half = borderWidth / 2f;
        borderRect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        drawRect.set(bounds.left + borderWidth, bounds.top + borderWidth, bounds.right - borderWidth, bounds.bottom - borderWidth);

        shaderMatrix.reset();
        float bw = bitmapRect.width();
        float bh = bitmapRect.height();
        float dw = drawRect.width();
        float dh = drawRect.height();
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE: {
                float scale = 1f;
                if (bw > 0 && bh > 0) {
                    if (scaleType == ScaleType.CENTER_CROP) {
                        scale = Math.max(dw / bw, dh / bh);
                    } else if (scaleType == ScaleType.CENTER_INSIDE) {
                        scale = Math.min(1f, Math.min(dw / bw, dh / bh));
                    }
                }
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(drawRect.left + (dw - bw * scale) / 2f, drawRect.top + (dh - bh * scale) / 2f);
                break;
            }
            case FIT_XY:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.END);
                break;
            case FIT_CENTER:
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.CENTER);
                break;
            default:
                shaderMatrix.setTranslate(drawRect.left, drawRect.top);
                break;
        }
        if (bitmapPaint.getShader() != null) {
            bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        }
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    @Override
    public boolean isStateful() {
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColor.getColorForState(state, borderColor.getDefaultColor());
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            float inner = Math.max(cornerRadius - borderWidth, 0f);
            canvas.drawRoundRect(drawRect, inner, inner, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
