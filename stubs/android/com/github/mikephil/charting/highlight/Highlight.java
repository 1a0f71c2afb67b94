// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.highlight.Highlight), not served here.
// The app names it as a listener parameter; the stand-in charts make one for the value a tap selects.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
