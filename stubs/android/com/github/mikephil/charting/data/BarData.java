// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.BarData), not served here.
// Keeps the bar sets and the bar width; groupBars lays the sets' bars side by side in groups.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public BarData(IBarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Moves the entries so that the i-th entry of every set forms group i. A group is
     * groupSpace + sets * (barWidth + barSpace) wide and group i starts at fromX + i * that width;
     * inside a group each bar takes barWidth + barSpace, after half the group space, and the
     * entry's x becomes the centre of its bar.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int sets = mDataSets.size();
        int maxCount = 0;
        for (IBarDataSet set : mDataSets) maxCount = Math.max(maxCount, set.getEntryCount());
        float groupWidth = groupSpace + sets * (mBarWidth + barSpace);
        for (int i = 0; i < maxCount; i++) {
            float start = fromX + i * groupWidth + groupSpace / 2f;
            for (int s = 0; s < sets; s++) {
                IBarDataSet set = mDataSets.get(s);
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(start + s * (mBarWidth + barSpace) + barSpace / 2f + mBarWidth / 2f);
                }
            }
        }
    }
}
