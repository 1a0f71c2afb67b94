/*
 * Formats pie chart slice values and axis labels the same way: a whole number with thousands
 * grouping, followed by " %".
 */
package com.dalritix.dalritix.cashband.chartutil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PieChartFormatter
        implements IValueFormatter, IAxisValueFormatter {

    protected DecimalFormat mFormat;

    public PieChartFormatter() {
        super();
        // No decimal digits, so fractions are rounded. For example, 1234.4 gives "1,234 %".
        mFormat = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " %";
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + " %";
    }
}
