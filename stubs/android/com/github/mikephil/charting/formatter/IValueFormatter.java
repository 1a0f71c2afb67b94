// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.formatter.IValueFormatter), not served here.
// The one method PieChartFormatter implements; the stand-in pie chart calls it for its slice labels.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
