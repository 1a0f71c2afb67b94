// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.BarDataSet), not served here.
// Keeps the bar entries and the settings the app hands it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int mHighLightColor = Color.BLACK;
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }
}
