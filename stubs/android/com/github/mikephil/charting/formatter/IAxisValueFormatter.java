// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.formatter.IAxisValueFormatter), not served here.
// The one method the app's formatters implement; the stand-in charts call it for their axis labels.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
