// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.interfaces.datasets.ILineDataSet), not served here.
// Used by the app as a type only.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
