// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.LineChart), not served here.
// Everything the app calls on it is in the stand-in BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
