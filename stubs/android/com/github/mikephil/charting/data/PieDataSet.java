// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.PieDataSet), not served here.
// Keeps the slices and the settings the app hands it.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }
}
