// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.interfaces.datasets.IBarDataSet), not served here.
// Used by the app as a type only.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
