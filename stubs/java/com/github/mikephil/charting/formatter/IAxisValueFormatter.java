// Stand-in for MPAndroidChart (com.github.mikephil.charting): the formatter that turns an axis value
// into the label text drawn for it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /**
     * @param value the position on the axis (for the x axis of a line chart, the entry's x)
     * @param axis  the axis being labelled
     */
    String getFormattedValue(float value, AxisBase axis);
}
