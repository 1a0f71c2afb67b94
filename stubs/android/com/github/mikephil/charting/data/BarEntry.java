// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.BarEntry), which is not served here.
// Written from the app's calls only: a bar with one value, or a stacked bar whose y is the sum of its parts.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals;
    }

    /** The stacked values as handed in, or null for a plain bar. */
    public float[] getYVals() {
        return yVals;
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) {
            for (float v : vals) {
                s += v;
            }
        }
        return s;
    }
}
