package altarix.com.cosmo.shipper;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;

/**
 * Chart page of the shipper home: the order report above the time report, in one scrolling column.
 */
public class ChartFragment extends BaseFragment {
    public static final String TAG = "ChartFragment";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.chart_shipper_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child manager keeps both reports when the view is built again, so they are added
        // only the first time.
        if (fragmentManager.findFragmentById(R.id.flReportOrder) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.flReportOrder, new ReportOrderFragment())
                    .add(R.id.flReportTime, new ReportTimeFragment())
                    .commit();
        }
    }

    @Override
    public String getTagName() {
        return TAG;
    }
}
