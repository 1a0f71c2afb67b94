/*
 * Labels an axis value as a whole hour by cutting off its fraction, so 7.9 becomes "7:00".
 */
package com.dalritix.dalritix.cashband.chartutil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class TimeAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return (int) value + ":00";
    }
}
