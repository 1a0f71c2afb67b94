// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.CombinedData), not served here.
// Holds one LineData and one BarData; its data sets are the bar sets followed by the line sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        mBarData = data;
        rebuild();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    private void rebuild() {
        mDataSets.clear();
        if (mBarData != null) mDataSets.addAll(mBarData.getDataSets());
        if (mLineData != null) mDataSets.addAll(mLineData.getDataSets());
    }
}
