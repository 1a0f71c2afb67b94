// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.listener.OnChartValueSelectedListener), not served.
// The two callbacks the app implements; the stand-in charts call them when a tap selects or clears a value.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
