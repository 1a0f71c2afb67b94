/*
 * Displays images through RoundedDrawable, so the corner radius, border, oval shape and tile modes
 * are drawn by the drawable rather than by the view. Each image setter stores a wrapped drawable
 * in imageDrawable, copies the current settings into it with applyDrawable, and only then hands it
 * to ImageView. setScaleType records the requested type, stretches the view with FIT_XY for every
 * type except MATRIX, and copies the settings into the image and background again. The background
 * is wrapped only when mutateBackground is true.
 */
package com.igaworks.adpopcorn.activity.rounded;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * ImageView that draws its image (and optionally its background) through RoundedDrawable.
 */
public class RoundedImageView extends ImageView {
  private static final ScaleType[] scaleTypes = {
      ScaleType.MATRIX,
      ScaleType.FIT_XY,
      ScaleType.FIT_START,
      ScaleType.FIT_CENTER,
      ScaleType.FIT_END,
      ScaleType.CENTER,
      ScaleType.CENTER_CROP,
      ScaleType.CENTER_INSIDE,
  };

  public static final TileMode defaultTileMode = TileMode.CLAMP;

  private ScaleType scaleType;
  /**
   * Set only by the constructor and copied into each RoundedDrawable by applyDrawable.
   */
  private float cornerRadius = 0.0f;
  private float borderWidth = 0.0f;
  // opaque black
  private ColorStateList borderColor = ColorStateList.valueOf(-16777216);
  private boolean oval = false;
  private boolean mutateBackground = false;
  /**
   * Id of the last resource image; 0 after a bitmap, drawable or URI was set or after a failed
   * load.
   */
  private int resourceId;
  private Drawable backgroundDrawable;
  private Drawable imageDrawable;
  private TileMode tileModeX = defaultTileMode;
  private TileMode tileModeY = defaultTileMode;

  /**
   * No scale type is set here, so scaleType stays null until setScaleType is called.
   */
  public RoundedImageView(Context context, float radius) {
    super(context);
    cornerRadius = radius;
  }

  /**
   * Recurses through nested LayerDrawables so every RoundedDrawable layer gets the same settings;
   * null and other drawable types are left unchanged.
   */
  private void applyDrawable(Drawable drawable) {
    if (drawable != null) {
      if (drawable instanceof RoundedDrawable) {
        ((RoundedDrawable) drawable)
                .setScaleType(scaleType)
                .setCornerRadius(cornerRadius)
                .setBorderWidth(borderWidth)
                .setBorderColor(borderColor)
                .setOval(oval)
                .setTileModeX(tileModeX)
                .setTileModeY(tileModeY);
      } else if (drawable instanceof LayerDrawable) {
        // loop through layers and set drawable attributes
        LayerDrawable ld = (LayerDrawable) drawable;
        for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
          applyDrawable(ld.getDrawable(i));
        }
      }
    }
  }

  @Override
  public ScaleType getScaleType() {
    return scaleType;
  }

  @SuppressLint("Override")
@Override
  public void setBackground(Drawable background) {
    setBackgroundDrawable(background);
  }

  @Deprecated
  @Override
  public void setBackgroundDrawable(Drawable background) {
    // The field is set before updateBackground so that the wrapped version is what the superclass
    // receives when mutateBackground is on.
    backgroundDrawable = background;
    updateBackground(true);
    super.setBackgroundDrawable(backgroundDrawable);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    // Clearing the id means a later setImageResource with the previous id loads again instead of
    // being skipped.
    resourceId = 0;
    imageDrawable = RoundedDrawable.fromBitmap(bm);
    updateImageDrawable();
    super.setImageDrawable(imageDrawable);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    resourceId = 0;
    imageDrawable = RoundedDrawable.fromDrawable(drawable);
    updateImageDrawable();
    super.setImageDrawable(imageDrawable);
  }

  @Override
  public void setImageResource(int resId) {
    // A repeated id skips reloading; for example, calling with 5 twice in a row loads the image
    // only once.
    if (resourceId != resId) {
      resourceId = resId;
      imageDrawable = loadDrawableFromResource();
      updateImageDrawable();
      super.setImageDrawable(imageDrawable);
    }
  }

  @Override
  public void setImageURI(Uri uri) {
    // The superclass decodes the URI into its own drawable, which is read back and wrapped through
    // setImageDrawable, which also resets resourceId.
    super.setImageURI(uri);
    setImageDrawable(getDrawable());
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    assert scaleType != null;

    // Repeating the current type returns early, which avoids copying the settings again and
    // redrawing.
    if (this.scaleType != scaleType) {
      this.scaleType = scaleType;

      // the drawable applies the scale type itself, so the view only stretches it to its bounds
      switch (scaleType) {
        case CENTER:
        case CENTER_CROP:
        case CENTER_INSIDE:
        case FIT_CENTER:
        case FIT_END:
        case FIT_START:
        case FIT_XY:
          super.setScaleType(ScaleType.FIT_XY);
          break;
        default:
          super.setScaleType(scaleType);
          break;
      }
      // The settings are copied after the field changes so that the drawables pick up the new
      // scale type.
      updateImageDrawable();
      updateBackground(false);
      invalidate();
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Forces a redraw after a state change, such as pressed, so the drawables are drawn again.
    invalidate();
  }

  private Drawable loadDrawableFromResource() {
    Resources rec = getResources();
    // Without Resources it returns null and leaves resourceId unchanged.
    if (rec == null) {
      return null;
    }

    Drawable drawable = null;

    if (resourceId != 0) {
      try {
        drawable = rec.getDrawable(resourceId);
      } catch (Exception ex) {
        // On failure the drawable stays null, so the result is RoundedDrawable.fromDrawable(null).
        Log.w("RoundedImageView", "Unable to find resource: " + resourceId, ex);
        // Don't try again.
        resourceId = 0;
      }
    }

    return RoundedDrawable.fromDrawable(drawable);
  }
  private void updateBackground(boolean force) {
    if (!mutateBackground) {
      return;
    }

    // force is true only from setBackgroundDrawable, where a new background still needs wrapping;
    // setScaleType passes false because the stored background was already wrapped.
    if (force) {
      backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
    }

    applyDrawable(backgroundDrawable);
  }

  private void updateImageDrawable() {
    applyDrawable(imageDrawable);
  }
}
