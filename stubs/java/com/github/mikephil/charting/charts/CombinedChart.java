// Stand-in for MPAndroidChart (com.github.mikephil.charting): CombinedChart, a View that keeps the
// data, axes, legend and description settings it is given (all can be read back) and draws its
// line data over the axes' labels and grid lines. The app turns the legend and the description off,
// so neither is drawn; bar data is never given, so bar settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws only the line data of a CombinedData as a plain View: the y axes, the x axis labels, grid
 * lines, circles and value labels are fitted into the padded bounds on each onDraw. Unlike
 * MPAndroidChart's CombinedChart, it handles no touch, zoom or highlighting and draws no bars,
 * legend or description. Pinch zoom and the bar settings are only kept so they can be read back.
 */
public class CombinedChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private CombinedData data;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");

    public CombinedChart(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
    }

    public void setData(CombinedData data) {
        this.data = data;
    }

    public CombinedData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    /** Value labels are drawn only while the chart holds at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public int getMaxVisibleCount() {
        return maxVisibleValueCount;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData lineData = data == null ? null : data.getLineData();
        if (lineData == null) {
            // With no line data nothing at all is drawn here, whereas MPAndroidChart draws its
            // no-data text when no data has been set.
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        int entryCount = 0;
        for (LineDataSet set : lineData.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
                entryCount++;
            }
        }
        if (entryCount == 0) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        float[] leftRange = yRange(axisLeft, minY, maxY);
        float[] rightRange = yRange(axisRight, minY, maxY);
        // A single x value is centred by widening the range half a step each way.
        float xLo = minX == maxX ? minX - 0.5f : minX;
        float xHi = minX == maxX ? maxX + 0.5f : maxX;

        textPaint.setTextSize(10 * dp);
        textPaint.setColor(Color.DKGRAY);
        float textHeight = textPaint.getTextSize();
        float gap = 4 * dp;
        float left = getPaddingLeft() + gap + labelWidth(axisLeft, leftRange);
        float right = getWidth() - getPaddingRight() - gap - labelWidth(axisRight, rightRange);
        float top = getPaddingTop() + gap + textHeight / 2;
        float bottom = getHeight() - getPaddingBottom() - gap - textHeight / 2;
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= textHeight + gap;
            } else {
                top += textHeight + gap;
            }
        }
        // Circles at the first and last x must fit inside the plot.
        float inset = 6 * dp;
        if (right - left <= 2 * inset || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, fillPaint);
        }
        drawYAxis(canvas, axisLeft, leftRange, left, right, top, bottom, gap);
        drawYAxis(canvas, axisRight, rightRange, left, right, top, bottom, gap);

        float plotLeft = left + inset;
        float plotRight = right - inset;
        if (xAxis.isEnabled()) {
            float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : (xHi - xLo) / (xAxis.getLabelCount() - 1);
            float unit = step;
            while ((maxX - minX) / step + 1 > xAxis.getLabelCount()) {
                step += unit;
            }
            float start = (float) Math.ceil(minX / step) * step;
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + gap + textHeight : top - gap;
            for (int k = 0; start + k * step <= maxX + step / 1000; k++) {
                float x = start + k * step;
                float px = plotLeft + (x - xLo) / (xHi - xLo) * (plotRight - plotLeft);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, top, px, bottom, gridPaint);
                }
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), px, labelY, textPaint);
            }
        }

        for (LineDataSet set : lineData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) {
                continue;
            }
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
            float[] px = new float[values.size()];
            float[] py = new float[values.size()];
            for (int i = 0; i < values.size(); i++) {
                px[i] = plotLeft + (values.get(i).getX() - xLo) / (xHi - xLo) * (plotRight - plotLeft);
                py[i] = bottom - (values.get(i).getY() - range[0]) / (range[1] - range[0]) * (bottom - top);
            }
            drawLine(canvas, set, px, py, dp);
            if (set.isDrawCirclesEnabled()) {
                fillPaint.setColor(set.getCircleColor());
                for (int i = 0; i < px.length; i++) {
                    canvas.drawCircle(px[i], py[i], set.getCircleRadius() * dp, fillPaint);
                }
            }
            if (set.isDrawValuesEnabled() && entryCount <= maxVisibleValueCount) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(set.getValueTextSize() * dp);
                textPaint.setColor(set.getValueTextColor());
                for (int i = 0; i < px.length; i++) {
                    canvas.drawText(valueFormat.format(values.get(i).getY()), px[i],
                            py[i] - set.getCircleRadius() * dp - gap, textPaint);
                }
                textPaint.setTextSize(10 * dp);
                textPaint.setColor(Color.DKGRAY);
            }
        }
    }

    /** The axis' bottom (its minimum or the lowest value) and top (highest value plus headroom). */
    private static float[] yRange(YAxis axis, float minY, float maxY) {
        float lo = axis.isAxisMinCustom() ? axis.getAxisMinimum() : minY;
        float hi = Math.max(maxY, lo);
        if (hi == lo) {
            hi = lo + 1;
        }
        hi += (hi - lo) * axis.getSpaceTop() / 100f;
        return new float[]{lo, hi};
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.isEnabled()) {
            return 0;
        }
        return Math.max(textPaint.measureText(axis.getValueFormatter().getFormattedValue(range[0], axis)),
                textPaint.measureText(axis.getValueFormatter().getFormattedValue(range[1], axis)));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float left, float right, float top,
                           float bottom, float gap) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        textPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // Y labels are always spread evenly from the bottom to the top of the range, which
            // MPAndroidChart does only when the label count is forced; the force flag and the axis
            // granularity are ignored here.
            float value = range[0] + (range[1] - range[0]) * i / (count - 1);
            float y = bottom - (bottom - top) * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, gridPaint);
            }
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis),
                    isLeft ? left - gap : right + gap, y + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set, float[] px, float[] py, float dp) {
        path.reset();
        path.moveTo(px[0], py[0]);
        for (int i = 1; i < px.length; i++) {
            switch (set.getMode()) {
                case HORIZONTAL_BEZIER: {
                    float cx = (px[i - 1] + px[i]) / 2;
                    path.cubicTo(cx, py[i - 1], cx, py[i], px[i], py[i]);
                    break;
                }
                case CUBIC_BEZIER: {
                    // Control points follow the neighbours' slopes (Catmull-Rom, intensity 0.2).
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, px.length - 1);
                    // The curve strength is fixed at 0.2 here; that is MPAndroidChart's default
                    // cubic intensity, which a LineDataSet there can change.
                    float intensity = 0.2f;
                    path.cubicTo(px[i - 1] + (px[i] - px[before]) * intensity, py[i - 1] + (py[i] - py[before]) * intensity,
                            px[i] - (px[after] - px[i - 1]) * intensity, py[i] - (py[after] - py[i - 1]) * intensity,
                            px[i], py[i]);
                    break;
                }
                default:
                    path.lineTo(px[i], py[i]);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * dp);
        canvas.drawPath(path, linePaint);
    }
}
