// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.interfaces.datasets.IDataSet), not served here.
// The app calls setDrawValues; the other members let the stand-in charts draw and tests read the data back.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor(int index);

    void setValueTextColor(int color);

    int getValueTextColor();

    void setValueTextSize(float size);

    float getValueTextSize();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();
}
