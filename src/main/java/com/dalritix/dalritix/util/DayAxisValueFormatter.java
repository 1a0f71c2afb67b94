/*
 * Turns chart x values into "MM/dd" day labels counted from a start date. Only chart type 1 gets
 * labels.
 */
package com.dalritix.dalritix.util;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.joda.time.DateTime;

public class DayAxisValueFormatter implements IAxisValueFormatter
{
    private DateTime mStartDate;
    private int mType;


    public DayAxisValueFormatter(BarLineChartBase<?> chart, DateTime startDate, int chartType, int countOfDays) {
        if(chartType == 1) {
            // Example for type 1: an x of 0 labels the day before startDate, and an x of 1 labels
            // startDate itself.
            startDate = startDate.minusDays(1);         // start one day earlier
        }
        mStartDate = startDate;
        mType = chartType;

    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String axisValue = "";
        // Any other type yields an empty label. The float is truncated to whole days, so 2.9
        // counts as day 2.
        if(mType == 1) {
            axisValue = mStartDate.plusDays((int) value).toString("MM/dd");
        }
        return axisValue;
    }

}
