// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.XAxis), not served here.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
