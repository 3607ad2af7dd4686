/*
 * Shows a time report as a line chart with average, minimum and maximum text, loaded from the
 * remote report service for a week, a chosen month or a chosen year. onSetBodyView fills the type
 * spinner, builds an empty chart and loads the week report; later spinner picks open a month or
 * year picker, or reload the week. Each of the three loaders sends the request on an IO thread and
 * handles the reply on the main thread. On success it rebuilds the chart view, installs an
 * index-to-date axis formatter and plots the report list through generateLineData. The loaders
 * share mChart, reportData and itemcount, and itemcount must be set before generateLineData runs.
 */
package altarix.com.cosmo.shipper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.model.DateReport;
import altarix.com.cosmo.model.response.DateReportResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.shipper.dialog.DatePickerDialog;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.NoDefaultSpinner;
import altarix.com.cosmo.utils.WriteLog;

/**
 * Acts as its own spinner listener, so each selection starts the matching report load.
 */
public class ReportTimeFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    public static final String TAG = "SaleReportFragment";
    /**
     * Replaced by a new instance on every initChart call, so other code must not keep a reference
     * to an older chart.
     */
    private CombinedChart mChart;
    private LinearLayout viewChart;
    private TextView txtMax, txtMin, txtAverage;
    /**
     * Holds the list last plotted by generateLineData; each successful load empties it before
     * storing the new response's list.
     */
    private List<DateReport> reportData = null;
    /**
     * Number of items generateLineData plots; each loader sets it to the response's list size just
     * before plotting, so the starting value is replaced before it is read on that path.
     */
    private int itemcount = 6;
    /**
     * Spinner labels; their order decides the report, as onItemSelected maps position 1 to month,
     * 2 to year and any other position to week.
     */
    private String[] reportTypes;
    private NoDefaultSpinner spnType;

    protected String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.chart_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        // The chart itself is created in code and added to this container by initChart.
        viewChart = (LinearLayout) view.findViewById(R.id.combineChart);
        reportTypes = getResources().getStringArray(R.array.report_by);
        txtAverage = (TextView) view.findViewById(R.id.txtTimeAverage);
        txtMax = (TextView) view.findViewById(R.id.txtTimeMax);
        txtMin = (TextView) view.findViewById(R.id.txtTimeMin);
        spnType = (NoDefaultSpinner) view.findViewById(R.id.spnType);
        // The adapter is attached empty and filled afterwards; notifyDataSetChanged lets the
        // spinner pick up the added labels.
        ArrayAdapter<String> reportArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.item_spn_local);
        reportArrayAdapter.setDropDownViewResource(R.layout.spn_dropdown_local);
        spnType.setAdapter(reportArrayAdapter);
        reportArrayAdapter.addAll(reportTypes);
        reportArrayAdapter.notifyDataSetChanged();
        spnType.setOnItemSelectedListener(this);
        // Shows an empty chart in the container until the week report arrives.
        initChart();
        getReportWeek();
    }

    /**
     * Creates a new CombinedChart and swaps it into viewChart in place of any previous one, so
     * every load starts without data, formatter or limit lines from earlier. The chart must be
     * added before its layout params are read, because addView supplies them; they are then
     * changed in place to full width and the h_chart height.
     */
    private void initChart() {
        CombinedChart combinedChart = new CombinedChart(getContext());

        if (mChart != null) {
            viewChart.removeView(mChart);
        }
        mChart = null;
        mChart = combinedChart;
        viewChart.addView(mChart);
        ViewGroup.LayoutParams layoutParams = mChart.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) getResources().getDimension(R.dimen.h_chart);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // The legend is styled but turned off, so the settings below it only show if it is enabled
        // again.
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // Both Y axes start at zero and keep 15 percent headroom above the highest value; the
        // count of 8 labels is a target, not forced.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

    }


    @Override
    public String getTagName() {
        return null;
    }

    /**
     * Loads the week report and redraws the chart; getReportMonth and getReportYear repeat these
     * steps with a different period argument.
     */
    public void getReportWeek() {
        // A new service is built for each request from the configured endpoint.
        CosmoServices cosmoServices = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        // The request runs on the IO scheduler and the callbacks come back on the main thread,
        // where the views can be changed.
        cosmoServices.getReportTime("week", 1, null, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DateReportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure shows the exception text in an alert, but only while the fragment is
                // attached, because the activity and resources are needed.
                if (getActivity() != null && ReportTimeFragment.this != null && ReportTimeFragment.this.isAdded())
                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false,
                            false, null);
            }

            @Override
            public void onNext(final DateReportResponse dateReportResponse) {
                // A reply that arrives after the fragment is detached is dropped.
                if (getActivity() == null || ReportTimeFragment.this == null || !ReportTimeFragment.this.isAdded())
                    return;
                WriteLog.e("check", dateReportResponse.toString());
                // Code 200 draws the report, 401 sends the user back to login, and any other code
                // shows the server message in an alert.
                if (dateReportResponse.getCode() == 200) {
                    txtAverage.setText(dateReportResponse.getData().getAvg());
                    txtMin.setText(dateReportResponse.getData().getMin());
                    txtMax.setText(dateReportResponse.getData().getMax());
                    // Empties the list kept from the previous plot; generateLineData then stores
                    // the new one.
                    if (reportData != null) {
                        reportData.clear();
                    }
                    // A fresh chart replaces the old one, so the X axis settings below must be
                    // applied again on every load.
                    initChart();
                    XAxis xAxis = mChart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    // Granularity 1 keeps labels on whole indices, so each label maps to exactly
                    // one report item; about 7 labels are shown.
                    xAxis.setGranularity(1f);
                    xAxis.setLabelCount(7);
                    xAxis.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            // The axis value is the entry index into the report list. For example,
                            // value 2.0 shows the date of report item 2. The axis of a single item
                            // spans -1 to 1, and a value outside the list gets an empty label.
                            int index = (int) value;
                            return index >= 0 && index < dateReportResponse.getData().getReport().size() ? dateReportResponse.getData().getReport().get(index).getDate() : "";
                        }
                    });
                    // Must be set before generateLineData, which plots exactly this many items;
                    // for example, a 7-item week report gives x values 0 to 6.
                    itemcount = dateReportResponse.getData().getReport().size();
                    CombinedData data = new CombinedData();
                    data.setData(generateLineData(dateReportResponse.getData().getReport()));
                    mChart.setData(data);
                    // Forces a redraw with the new data.
                    mChart.invalidate();
                } else if (dateReportResponse.getCode() == 401) {
                    ((BaseActivity) getActivity()).returnLogin();
                } else {
                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), dateReportResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false,
                            false, null);
                }
            }
        });
    }

    /**
     * Builds one green line set whose x is the item index and y is the item total, for the first
     * itemcount items. For example, totals 5, 8 and 2 with itemcount 3 give the points (0,5),
     * (1,8) and (2,2). itemcount must not exceed the list size, or get throws. The list is also
     * saved as reportData so the next load can empty it.
     */
    private LineData generateLineData(List<DateReport> dateReports) {

        LineData d = new LineData();
        reportData = dateReports;
        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int index = 0; index < itemcount; index++) {
            entries.add(new Entry(index, dateReports.get(index).getTotal()));
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(getResources().getColor(R.color.flat_green));
        set.setLineWidth(2.5f);
        set.setCircleColor(getResources().getColor(R.color.flat_green));
        set.setCircleRadius(5f);
        set.setFillColor(getResources().getColor(R.color.flat_green));
        // HORIZONTAL_BEZIER draws a smooth curve through the points; circles mark each point and
        // the value labels are hidden.
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(getResources().getColor(R.color.flat_green));
        // Scaled on the left axis, which starts at zero.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        return d;
    }

    /**
     * Position 1 opens a month picker and position 2 a year picker; the picked value becomes a
     * string and is sent as the month or year argument. Any other position reloads the week report
     * directly, without a picker.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            // The report is loaded only when a value is picked in the dialog, so closing the
            // dialog leaves the current chart as it is.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), 1, new DatePickerDialog.OnSelectDate() {
                @Override
                public void onDateSelect(int type, int value) {
                    getReportMonth(value + "");
                }
            });

            datePickerDialog.show();
        } else if (position == 2) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), 2, new DatePickerDialog.OnSelectDate() {
                @Override
                public void onDateSelect(int type, int value) {
                    getReportYear(value + "");
                }
            });

            datePickerDialog.show();
        } else getReportWeek();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Same flow as getReportWeek, with period month and the picked month as the third argument;
     * the year argument stays null.
     */
    public void getReportMonth(String month) {
        CosmoServices cosmoServices = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        cosmoServices.getReportTime("month", 1, month, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DateReportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Shown only while attached, as in the week loader.
                if (getActivity() != null && ReportTimeFragment.this != null && ReportTimeFragment.this.isAdded())
                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false,
                            false, null);
            }

            @Override
            public void onNext(final DateReportResponse dateReportResponse) {
                if (getActivity() == null || ReportTimeFragment.this == null || !ReportTimeFragment.this.isAdded())
                    return;
                WriteLog.e("check", dateReportResponse.toString());
                // Same code handling as the week loader: success draws, 401 goes to login, any
                // other code alerts.
                if (dateReportResponse.getCode() == 200) {
                    txtAverage.setText(dateReportResponse.getData().getAvg());
                    txtMin.setText(dateReportResponse.getData().getMin());
                    txtMax.setText(dateReportResponse.getData().getMax());
                    if (reportData != null) {
                        reportData.clear();
                    }
                    initChart();
                    XAxis xAxis = mChart.getXAxis();
                    // The chart was just created by initChart, so this only makes sure the new X
                    // axis has no limit lines.
                    mChart.getXAxis().removeAllLimitLines();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setGranularity(1f);
                    xAxis.setLabelCount(7);
                    xAxis.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            // The value is the item index, as in the week formatter; labels come
                            // from this callback's own response, not from reportData.
                            int index = (int) value;
                            return index >= 0 && index < dateReportResponse.getData().getReport().size() ? dateReportResponse.getData().getReport().get(index).getDate() : "";
                        }
                    });
                    // Set before generateLineData plots the list, so the point count always equals
                    // the response's list size.
                    itemcount = dateReportResponse.getData().getReport().size();
                    CombinedData data = new CombinedData();
                    data.setData(generateLineData(dateReportResponse.getData().getReport()));
                    mChart.setData(data);
                    mChart.invalidate();
                } else if (dateReportResponse.getCode() == 401) {
                    ((BaseActivity) getActivity()).returnLogin();
                } else {
                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), dateReportResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false,
                            false, null);
                }
            }
        });
    }

    /**
     * Same flow with period year; the picked year is the fourth argument and the month stays null.
     */
    public void getReportYear(String year) {
        CosmoServices cosmoServices = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        cosmoServices.getReportTime("year", 1, null, year).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DateReportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null && ReportTimeFragment.this != null && ReportTimeFragment.this.isAdded())
                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false,
                            false, null);
            }

            @Override
            public void onNext(final DateReportResponse dateReportResponse) {
                // A reply that arrives after the fragment is detached is dropped.
                if (getActivity() == null || ReportTimeFragment.this == null || !ReportTimeFragment.this.isAdded())
                    return;
                WriteLog.e("check", dateReportResponse.toString());
                if (dateReportResponse.getCode() == 200) {
                    txtAverage.setText(dateReportResponse.getData().getAvg());
                    txtMin.setText(dateReportResponse.getData().getMin());
                    txtMax.setText(dateReportResponse.getData().getMax());
                    if (reportData != null) {
                        reportData.clear();
                    }
                    // Rebuilds the chart so nothing from the previous week or month view remains.
                    initChart();
                    XAxis xAxis = mChart.getXAxis();
                    mChart.getXAxis().removeAllLimitLines();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawGridLines(false);
                    xAxis.setGranularity(1f);
                    xAxis.setLabelCount(7);
                    xAxis.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            // The index maps to one report item; an index outside the list gives
                            // an empty label.
                            int index = (int) value;
                            return index >= 0 && index < dateReportResponse.getData().getReport().size() ? dateReportResponse.getData().getReport().get(index).getDate() : "";
                        }
                    });
                    // Must come before generateLineData, which reads this count to decide how many
                    // items to plot.
                    itemcount = dateReportResponse.getData().getReport().size();
                    CombinedData data = new CombinedData();
                    data.setData(generateLineData(dateReportResponse.getData().getReport()));
                    mChart.setData(data);
                    mChart.invalidate();
                } else if (dateReportResponse.getCode() == 401) {
                    ((BaseActivity) getActivity()).returnLogin();
                } else {
                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), dateReportResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false,
                            false, null);
                }
            }
        });
    }
}
