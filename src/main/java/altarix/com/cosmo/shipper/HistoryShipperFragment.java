package altarix.com.cosmo.shipper;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;

/**
 * History page of the shipper home: new offers, my orders and resolved orders, one shown at a time
 * under three tabs. All three lists are added at once, so each loads and listens for its reload
 * broadcasts whichever tab is shown.
 */
public class HistoryShipperFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "HistoryShipperFragment";

    private TextView txtNewOrder, txtMyOrder, txtResolvedOrder;
    private View flNewOrder, flMyOrder, flResolvedOrder;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.history_shipper_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        txtNewOrder = (TextView) view.findViewById(R.id.txtNewOrder);
        txtMyOrder = (TextView) view.findViewById(R.id.txtMyOrder);
        txtResolvedOrder = (TextView) view.findViewById(R.id.txtResolvedOrder);
        flNewOrder = view.findViewById(R.id.flNewOrder);
        flMyOrder = view.findViewById(R.id.flMyOrder);
        flResolvedOrder = view.findViewById(R.id.flResolvedOrder);

        txtNewOrder.setOnClickListener(this);
        txtMyOrder.setOnClickListener(this);
        txtResolvedOrder.setOnClickListener(this);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The child manager keeps the lists when the view is built again, so they are added only
        // the first time.
        if (fragmentManager.findFragmentById(R.id.flNewOrder) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.flNewOrder, new NewOrderFragment())
                    .add(R.id.flMyOrder, new MyOrderFragment())
                    .add(R.id.flResolvedOrder, new ResolvedOrderFragment())
                    .commit();
        }
        showTab(txtNewOrder);
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        showTab(view);
    }

    /**
     * Shows the list of the given tab, hides the other two and marks the tab.
     */
    private void showTab(View tab) {
        flNewOrder.setVisibility(tab == txtNewOrder ? View.VISIBLE : View.GONE);
        flMyOrder.setVisibility(tab == txtMyOrder ? View.VISIBLE : View.GONE);
        flResolvedOrder.setVisibility(tab == txtResolvedOrder ? View.VISIBLE : View.GONE);
        int active = getResources().getColor(R.color.flat_green);
        int normal = getResources().getColor(R.color.grey);
        txtNewOrder.setTextColor(tab == txtNewOrder ? active : normal);
        txtMyOrder.setTextColor(tab == txtMyOrder ? active : normal);
        txtResolvedOrder.setTextColor(tab == txtResolvedOrder ? active : normal);
    }
}
