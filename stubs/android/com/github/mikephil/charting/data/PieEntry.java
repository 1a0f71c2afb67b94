// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.PieEntry), which is not served here.
// Written from the app's calls only: a slice value (kept as y) with a data object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
