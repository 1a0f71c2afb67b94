/*
 * Blurs a bitmap for Picasso by working on a shrunken copy, so the box blurs cost a sixteenth of
 * the pixels and the radius shrinks to match. transform does the scaling and the buffer swaps, and
 * boxBlur does one pass along rows or columns, using index and clamp to walk either direction with
 * repeated edge pixels.
 */
package com.dalritix.dalritix.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image; the context is not needed for it. The image is shrunk 4 times, blurred with two box
 * blur passes in each direction, and scaled back to its size.
 */
public class BlurTransformation implements Transformation {

    /**
     * Divides each side and the radius; a 400x300 image with radius 20 is blurred at 100x75 with
     * radius 5.
     */
    private static final int SAMPLING = 4;

    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Math.max keeps each side and the radius at least 1, so an image narrower than 4 pixels
        // still yields a 1-pixel-wide bitmap.
        int w = Math.max(1, width / SAMPLING);
        int h = Math.max(1, height / SAMPLING);
        int radius = Math.max(1, mRadius / SAMPLING);

        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // The scaled copy is recycled only when it is a new bitmap; when it is the source itself,
        // the source is recycled later on.
        if (small != source) {
            small.recycle();
        }

        int[] temp = new int[w * h];
        // Each pass blurs rows from pixels into temp and then columns from temp back into pixels,
        // so the result always ends in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }

        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);

        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        if (result != blurred) {
            blurred.recycle();
        }
        source.recycle();
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // With radius 2 the window is 5 samples, and each channel sum is divided by 5.
        int window = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sum for position 0 with positions -radius to radius, clamped, so the first
            // pixel counts the edge pixel radius+1 times.
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clamp(i, length), w, horizontal)];
                // Alpha uses the unsigned shift so a full 0xff alpha is not read with the sign
                // bits filled in.
                a += (c >>> 24) & 0xff;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates, so each channel can only round down; four passes can
                // darken it by a few levels.
                out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Sliding the window: it adds the sample entering at i+radius+1 and drops the one
                // leaving at i-radius, so the next position costs a constant number of steps at
                // any radius.
                int add = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
                int remove = in[index(line, clamp(i - radius, length), w, horizontal)];
                a += ((add >>> 24) & 0xff) - ((remove >>> 24) & 0xff);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        // A horizontal pass steps one element per position, a vertical pass steps w elements, over
        // the same row-major array.
        return horizontal ? line * w + pos : pos * w + line;
    }

    private static int clamp(int value, int length) {
        return value < 0 ? 0 : (value >= length ? length - 1 : value);
    }

    @Override
    public String key() {
        // Picasso caches by this key, so images with different radii are stored apart.
        return "blur(" + mRadius + ")";
    }
}
