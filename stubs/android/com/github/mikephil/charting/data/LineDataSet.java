// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.LineDataSet), not served here.
// Keeps the line entries and the drawing settings the app hands it.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stores the line, circle and fill settings it is handed so the charts can read them back. The
 * circle and fill colours start as the first data set colour.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Only LINEAR exists in this stub, where MPAndroidChart also has stepped and bezier modes;
     * setMode below ignores its argument.
     */
    public enum Mode {
        LINEAR
    }

    /**
     * These defaults differ from MPAndroidChart, which starts with a line width of 2.5 and circle
     * radii of 8 and 4.
     */
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private int mCircleColor;
    private float mCircleRadius = 4f;
    private float mCircleHoleRadius = 2f;
    private boolean mDrawFilled;
    private int mFillColor;
    private Drawable mFillDrawable;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        mCircleColor = getColor(0);
        mFillColor = getColor(0);
    }

    public void setMode(Mode mode) {
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        mCircleHoleRadius = radius;
    }

    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setDrawFilled(boolean enabled) {
        mDrawFilled = enabled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    /**
     * Ignored in this stub, as are the form settings below, where MPAndroidChart stores them.
     */
    public void setDrawHighlightIndicators(boolean enabled) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }
}
