/*
 * Formats chart axis values with grouping separators and one decimal place, then appends " $". For
 * example, 1234.56 becomes "1,234.6 $" with US-style symbols; the separators follow the default
 * locale.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter implements IAxisValueFormatter
{

    private DecimalFormat mFormat;


    public MyAxisValueFormatter() {
        String value = "###,###,###,##0.0";
        mFormat = new DecimalFormat(value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " $"; // append a dollar-sign
    }
}
