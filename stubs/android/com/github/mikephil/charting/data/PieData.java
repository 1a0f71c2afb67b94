// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.PieData), not served here.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super();
        addDataSet(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
