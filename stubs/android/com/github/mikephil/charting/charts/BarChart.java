// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.BarChart), not served here.
// The bar-specific settings the app hands it; the rest is in the stand-in BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mFitBars;
    private boolean mHighlightFullBar;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    /** The x range is always padded by half a bar here, so the outer bars are never cut off. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public boolean isFitBarsEnabled() {
        return mFitBars;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return mHighlightFullBar;
    }
}
