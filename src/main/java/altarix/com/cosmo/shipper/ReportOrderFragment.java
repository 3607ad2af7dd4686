/*
 * Shows a report as a line chart of row totals plus average, minimum and maximum texts, for a
 * week, a picked month or a picked year. The spinner chooses the period: its month and year
 * positions open a picker whose value is passed to getReportMonth or getReportYear, and other
 * positions call getReportWeek. Each request runs off the main thread and is handled on it;
 * success rebuilds the chart via initChart, sets an x-axis formatter mapping entry indexes to row
 * dates, and passes the rows to generateLineData, which reads itemcount, so itemcount is set
 * first.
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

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

public class ReportOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    public static final String TAG = "SaleReportFragment";

    /**
     * Container that receives the chart built in code; initChart adds and removes chart views
     * here.
     */
    private LinearLayout viewChart;
    /**
     * The chart currently attached to viewChart; replaced on every successful response, so
     * references to an older chart are no longer on screen.
     */
    private CombinedChart mChart;
    /**
     * Number of entries generateLineData reads from its list; each success handler sets it to the
     * row count just before that call, so the starting 6 is only used if generateLineData runs
     * some other way.
     */
    private int itemcount=6;
    private String[] reportTypes;
    private TextView txtAverage,txtMin,txtMax;
    private NoDefaultSpinner spnType;
    protected String[] mMonths = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Okt", "Nov", "Dec"
    };
    /**
     * Holds the row list of the last response given to generateLineData; the next successful
     * response empties that same list before the chart is rebuilt.
     */
    private List<DateReport> reportData = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.chart_order_fragment;
    }

    @Override
    protected void onSetBodyView(View parent, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds a plain container rather than a chart, because the chart is created and
        // swapped in by initChart.
        viewChart=(LinearLayout)parent.findViewById(R.id.combineChart);
        // Spinner options come from a string array resource; their order matters because
        // onItemSelected treats position 1 as month and position 2 as year.
        reportTypes=getResources().getStringArray(R.array.report_by);
        txtAverage=(TextView)parent.findViewById(R.id.txtTimeAverage);
        txtMax=(TextView)parent.findViewById(R.id.txtTimeMax);
        txtMin=(TextView) parent.findViewById(R.id.txtTimeMin);
        spnType=(NoDefaultSpinner) parent.findViewById(R.id.spnType);

        // The adapter starts empty and is filled from reportTypes afterwards, then told to refresh
        // so the spinner shows the entries.
        ArrayAdapter<String> reportArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spn_local);
        reportArrayAdapter.setDropDownViewResource(R.layout.spn_dropdown_local);
        spnType.setAdapter(reportArrayAdapter);
        reportArrayAdapter.addAll(reportTypes);
        reportArrayAdapter.notifyDataSetChanged();
        // Selection events go to onItemSelected, which turns a chosen position into a report
        // request.
        spnType.setOnItemSelectedListener(this);
        initChart();
        // Loads the weekly report straight away, so the chart has data before the user touches the
        // spinner.
        getReportWeek();
    }

    // Replaces any existing chart with a freshly configured one
    private void initChart(){
        CombinedChart comChart = new CombinedChart(getContext());
        // Removing the old chart first keeps a single chart child in the container no matter how
        // often this runs.
        if(mChart!=null) viewChart.removeView(mChart);
        mChart=null;
        mChart=comChart;
        viewChart.addView(mChart);
        // LinearLayout gives a child layout params when it is added, so width and height can only
        // be adjusted after addView.
        mChart.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
        // getDimension returns pixels as a float; the cast drops any fraction.
        mChart.getLayoutParams().height=(int)getResources().getDimension(R.dimen.h_chart);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        // The legend is turned off below, so its placement and form settings have no visible
        // effect while it stays disabled.
        Legend l =  mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        YAxis leftAxis = mChart.getAxisLeft();
        // Asks for about eight labels without forcing that exact count, so the library may choose
        // rounder steps.
        leftAxis.setLabelCount(8,false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent of headroom above the highest value so the top point is not drawn on
        // the chart edge.
        leftAxis.setSpaceTop(15f);
        // Pinning the minimum to zero keeps the baseline fixed at zero instead of scaling to the
        // smallest total.
        leftAxis.setAxisMinimum(0f);

        // The right axis is set up the same way, but the line data set is bound to the left axis
        // in generateLineData.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setLabelCount(8,false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);
    }
    @Override
    public String getTagName() {
        return null;
    }

    /**
     * Requests the weekly report; the month and year arguments are left null because the period is
     * given by the first argument.
     */
    public void getReportWeek(){
        // A new Retrofit service is built for each call, and the request runs on the IO scheduler
        // while callbacks run on the main thread so they may touch views. Subscriptions are not
        // kept, so whichever response arrives last decides what is shown.
        ServiceFactory
                .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getReportTime("week",0,null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<DateReportResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback can arrive after the fragment has left its activity;
                        // getResources on a detached fragment throws, so the handler returns early
                        // in that case.
                        if (getActivity() == null || ReportOrderFragment.this == null || !ReportOrderFragment.this.isAdded())
                            return;
                        ((BaseActivity) getActivity())
                                .warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                        false, false, null);
                    }

                    @Override
                    public void onNext(final DateReportResponse dateReportResponse) {
                        if (getActivity() == null || ReportOrderFragment.this == null || !ReportOrderFragment.this.isAdded())
                            return;
                        // Logs the whole response under the check tag before it is examined.
                        WriteLog.e("check",dateReportResponse.toString());
                        // The status checked here is the code carried inside the response body,
                        // compared against HTTP constants: 200 draws the chart, 401 sends the user
                        // back to login, anything else shows the server message.
                        if (dateReportResponse.getCode()==HttpURLConnection.HTTP_OK){
                            txtAverage.setText(dateReportResponse.getData().getAvg());
                            txtMin.setText(dateReportResponse.getData().getMin());
                            txtMax.setText(dateReportResponse.getData().getMax());

                            // Empties the row list kept from the previous successful response
                            // before that state is replaced.
                            if(reportData != null){
                                reportData.clear();
                            }

                            // A brand new chart is built for every response, so axis settings, the
                            // formatter and data from the previous report never carry over.
                            initChart();

                            XAxis xAxis = mChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                            xAxis.setDrawGridLines(false);
                            // A granularity of 1 keeps axis labels on whole indices, so every
                            // label inside the list maps to exactly one report row.
                            xAxis.setGranularity(1f);
                            // Seven labels suit a week of rows; with granularity 1 the library may
                            // show fewer when rows are fewer.
                            xAxis.setLabelCount(7);
                            xAxis.setValueFormatter(new IAxisValueFormatter() {

                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    // Each x value is an entry index, so the cast picks the report
                                    // row at that position. The axis of a single row spans -1 to 1,
                                    // and a value outside the list gets an empty label. The formatter
                                    // keeps this response, so the labels always match the data
                                    // plotted with it.
                                    int index = (int)value;
                                    return index >= 0 && index < dateReportResponse.getData().getReport().size() ? dateReportResponse.getData().getReport().get(index).getDate() : "";
                                }
                            });
                            // Must come before generateLineData, whose loop bound is this field: a
                            // response with 7 rows sets it to 7 and yields entries at x 0 through
                            // 6.
                            itemcount = dateReportResponse.getData().getReport().size();
                            CombinedData data = new CombinedData();
                            data.setData(generateLineData(dateReportResponse.getData().getReport()));
                            mChart.setData(data);
                            // invalidate forces a redraw so the new data appears at once.
                            mChart.invalidate();

                        }
                        else if( dateReportResponse.getCode()==HttpURLConnection.HTTP_UNAUTHORIZED){
                            ((BaseActivity)getActivity()).returnLogin();
                        }
                        else {
                            ((BaseActivity)getActivity())
                                    .warning(getResources().getString(R.string.alert), dateReportResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                            false, false, null);
                        }

                    }
                });
    }

    /**
     * Turns report rows into one smoothed line data set whose x values are row indexes and y
     * values are row totals, and remembers the list in reportData.
     */
    private LineData generateLineData(List<DateReport> data) {

        LineData d = new LineData();
        reportData=data;

        ArrayList<Entry> entries = new ArrayList<Entry>();
        // Iterates up to itemcount rather than the list size, so callers keep the two equal; an
        // empty response gives a line with no entries.
        for (int index = 0; index < itemcount; index++) {

            // Entry x equals the row index, which is the value the axis formatters cast back to
            // pick the date label.
            entries.add(new Entry(index, data.get(index).getTotal()));
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(getResources().getColor(R.color.flat_green));
        set.setLineWidth(2.5f);
        set.setCircleColor(getResources().getColor(R.color.flat_green));
        set.setCircleRadius(5f);
        set.setFillColor(getResources().getColor(R.color.flat_green));
        // Cubic Bezier mode draws a smooth curve that still passes through each data point.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(getResources().getColor(R.color.flat_green));
        // Ties the line to the left axis, whose minimum is zero and whose labels sit outside the
        // chart.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        d.addDataSet(set);

        return d;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 1 opens the picker in mode 1 and requests the month report with the picked
        // value as a decimal string, for example 5 becomes "5".
        if (i==1){
            DatePickerDialog picker = new DatePickerDialog(getContext(), 1, new DatePickerDialog.OnSelectDate() {
                @Override
                public void onDateSelect(int type, int value) {
                    getReportMonth(value+"");
                }
            });
            picker.show();
        }
        else if (i==2){
            DatePickerDialog picker = new DatePickerDialog(getContext(), 2, new DatePickerDialog.OnSelectDate() {
                @Override
                public void onDateSelect(int type, int value) {
                    getReportYear(value+"");
                }
            });
            picker.show();
        }
        else {
            // Every other position, including the first, reloads the weekly report.
            getReportWeek();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Requests the report for the given month, sent as the third argument with the year left null;
     * success handling matches getReportWeek.
     */
    public void getReportMonth(String month){
        ServiceFactory
                .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getReportTime("month",0,month,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<DateReportResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same attachment check as the weekly request, for a response landing
                        // after the fragment is gone.
                        if (getActivity() == null || ReportOrderFragment.this == null || !ReportOrderFragment.this.isAdded())
                            return;
                        ((BaseActivity) getActivity())
                                .warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                        false, false, null);
                    }

                    @Override
                    public void onNext(final DateReportResponse dateReportResponse) {
                        if (getActivity() == null || ReportOrderFragment.this == null || !ReportOrderFragment.this.isAdded())
                            return;
                        WriteLog.e("check",dateReportResponse.toString());
                        // Same code branches as the weekly handler: 200 redraws, 401 returns to
                        // login, other codes show the server message.
                        if (dateReportResponse.getCode()==HttpURLConnection.HTTP_OK){

                            txtAverage.setText(dateReportResponse.getData().getAvg());
                            txtMin.setText(dateReportResponse.getData().getMin());
                            txtMax.setText(dateReportResponse.getData().getMax());

                            if(reportData != null){
                                reportData.clear();
                            }

                            // Rebuilt before axis setup, since the axis objects belong to the
                            // chart instance created here.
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
                                    // The formatter keeps this month response, so a value is cast
                                    // to a row index and any index outside the rows gets an empty
                                    // label.
                                    int index = (int)value;
                                    return index >= 0 && index < dateReportResponse.getData().getReport().size() ? dateReportResponse.getData().getReport().get(index).getDate() : "";
                                }
                            });
                            // Set before generateLineData for the same reason as in the weekly
                            // handler, because its loop is bounded by this field.
                            itemcount = dateReportResponse.getData().getReport().size();
                            CombinedData data = new CombinedData();
                            data.setData(generateLineData(dateReportResponse.getData().getReport()));
                            mChart.setData(data);
                            mChart.invalidate();
                        }
                        else if( dateReportResponse.getCode()==HttpURLConnection.HTTP_UNAUTHORIZED){
                            ((BaseActivity)getActivity()).returnLogin();
                        }
                        else {
                            ((BaseActivity)getActivity())
                                    .warning(getResources().getString(R.string.alert), dateReportResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                            false, false, null);
                        }

                    }
                });
    }

    /**
     * Requests the report for the given year, sent as the fourth argument with the month left
     * null; the rest mirrors the other two requests.
     */
    public void getReportYear(String year){
        ServiceFactory
                .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getReportTime("year",0,null,year)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<DateReportResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Returns early when the fragment is no longer attached, since the dialog
                        // needs the activity and resources.
                        if (getActivity() == null || ReportOrderFragment.this == null || !ReportOrderFragment.this.isAdded())
                            return;
                        ((BaseActivity) getActivity())
                                .warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                        false, false, null);
                    }

                    @Override
                    public void onNext(final DateReportResponse dateReportResponse) {
                        if (getActivity() == null || ReportOrderFragment.this == null || !ReportOrderFragment.this.isAdded())
                            return;
                        WriteLog.e("check",dateReportResponse.toString());
                        // Branches on the response code just as the week and month handlers do.
                        if (dateReportResponse.getCode()==HttpURLConnection.HTTP_OK){

                            txtAverage.setText(dateReportResponse.getData().getAvg());
                            txtMin.setText(dateReportResponse.getData().getMin());
                            txtMax.setText(dateReportResponse.getData().getMax());

                            if(reportData != null){
                                reportData.clear();
                            }
                            // A fresh chart per response keeps the year formatter and data
                            // isolated from the previous report.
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
                                    // Casting truncates the axis value to the row index used as
                                    // the entry x, and out-of-range indexes get no label.
                                    int index = (int)value;
                                    return index >= 0 && index < dateReportResponse.getData().getReport().size() ? dateReportResponse.getData().getReport().get(index).getDate() : "";
                                }
                            });
                            // Keeps generateLineData's loop in step with the number of yearly rows
                            // returned.
                            itemcount = dateReportResponse.getData().getReport().size();
                            CombinedData data = new CombinedData();
                            data.setData(generateLineData(dateReportResponse.getData().getReport()));
                            mChart.setData(data);
                            mChart.invalidate();
                        }
                        else if( dateReportResponse.getCode()==HttpURLConnection.HTTP_UNAUTHORIZED){
                            ((BaseActivity)getActivity()).returnLogin();
                        }
                        else {
                            ((BaseActivity)getActivity())
                                    .warning(getResources().getString(R.string.alert), dateReportResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                            false, false, null);
                        }

                    }
                });
    }

}
