/*
 * Turns a zero-based chart x value into a "MM/dd" date in the month of the given DateTime, so
 * index 0 is the 1st.
 */
package com.dalritix.dalritix.cashband.chartutil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.joda.time.DateTime;

public class SleepDateValueFormatter implements IAxisValueFormatter {

    private DateTime selectMonth;

    public SleepDateValueFormatter(DateTime selectMonth) {
        this.selectMonth = selectMonth;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Indexes past the last day give a blank label. In a 30-day month, 29 gives the 30th, and
        // any value above 29 gives "".
        if (value > selectMonth.dayOfMonth().getMaximumValue()-1) {
            return "";
        }
        return selectMonth.withDayOfMonth((int)value+1).toString("MM/dd");
    }

}
