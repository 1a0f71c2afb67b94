/*
 * Turns a chart x value into a "MM/dd" date in the month of the given DateTime, where the value is
 * the day of the month.
 */
package com.dalritix.dalritix.cashband.chartutil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.joda.time.DateTime;

public class HeartDateValueFormatter implements IAxisValueFormatter {

    private DateTime selectMonth;

    public HeartDateValueFormatter(DateTime selectMonth) {
        this.selectMonth = selectMonth;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Zero and any value past the month's last day give a blank label. For a 30-day month, 15
        // gives the 15th and 31 gives "".
        if (value == 0 || value > selectMonth.dayOfMonth().getMaximumValue()) {
            return "";
        }

        return selectMonth.withDayOfMonth((int) value).toString("MM/dd");
    }
}
