// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.AxisBase), not served here.
// Keeps the axis settings the app hands it (range, labels, lines, colours, formatter) for drawing and reading back.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {

    private boolean mEnabled = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private boolean mCustomAxisMin;
    private boolean mCustomAxisMax;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private int mTextColor = Color.BLACK;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;
    private int mGridColor = Color.GRAY;
    private DashPathEffect mGridDashPathEffect;
    private IAxisValueFormatter mValueFormatter;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    /** This stand-in offers no way to add limit lines, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    /**
     * Counts are not clamped here, while the library limits them to between 2 and 25.
     */
    public void setLabelCount(int count) {
        mLabelCount = count;
        mForceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        mGridDashPathEffect = effect;
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /**
     * The offset is ignored here, while the library keeps it.
     */
    public void setXOffset(float offset) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The label for a value: the app's formatter when one is set, else the value itself. */
    public String getFormattedLabel(float value) {
        // The library's getFormattedLabel takes a label index rather than a value, and with no
        // formatter set it uses its default formatter instead of the plain number.
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
