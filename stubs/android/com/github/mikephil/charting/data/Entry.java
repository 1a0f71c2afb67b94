// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.Entry), which is not served here.
// Written from the app's calls only: one chart point with an x, a y and an optional data object.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
