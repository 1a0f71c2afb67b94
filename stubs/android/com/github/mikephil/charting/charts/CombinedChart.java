// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.CombinedChart), not served here.
// Bars and lines in one chart, drawn in the order the app sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR, LINE
    }

    private DrawOrder[] mDrawOrder = new DrawOrder[]{DrawOrder.BAR, DrawOrder.LINE};

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) {
            mDrawOrder = order;
            invalidate();
        }
    }

    @Override
    protected boolean drawLinesFirst() {
        return mDrawOrder[0] == DrawOrder.LINE;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }
}
