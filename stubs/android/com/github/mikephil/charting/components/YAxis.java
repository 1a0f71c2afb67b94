// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.YAxis), not served here.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean mDrawZeroLine;
    private int mZeroLineColor = Color.GRAY;
    private float mSpaceTop = 10f;

    public YAxis(AxisDependency dependency) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }

    /** Extra room above the highest value, in percent of the range, when no maximum is set. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}
