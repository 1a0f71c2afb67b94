// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.BarChart), not served here.
// The bar-specific settings the app hands it; the rest is in the stand-in BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    /** The x range is always padded by half a bar here, so the outer bars are never cut off. */
    public void setFitBars(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }
}
