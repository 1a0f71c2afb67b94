// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.utils.ViewPortHandler), not served here.
// The app names it only as a parameter type of IValueFormatter; the stand-in charts pass an instance.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
