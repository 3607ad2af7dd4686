// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data of a combined chart; the app
// only ever gives it line data.
package com.github.mikephil.charting.data;

public class CombinedData {

    private LineData lineData;

    public void setData(LineData data) {
        lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }
}
