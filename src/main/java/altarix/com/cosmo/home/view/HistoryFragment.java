/*
 * Fragment that inflates R.layout.history_fragment and, once its body view is set, only writes a
 * log line; it adds nothing else to BaseFragment.
 */
package altarix.com.cosmo.home.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.utils.WriteLog;

public class HistoryFragment extends BaseFragment {
    public static final String TAG = "HistoryFragment";


    @Override
    protected int getLayoutResourceId() {
        return R.layout.history_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        WriteLog.e("checkkkk","History");
    }

    @Override
    public String getTagName() {
        return TAG;
    }
}
