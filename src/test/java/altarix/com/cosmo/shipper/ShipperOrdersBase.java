package altarix.com.cosmo.shipper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;

/** What the shipper screen tests share: orders placed by client1, and the shipper home started as shipper1. */
abstract class ShipperOrdersBase extends ServerTest {

    /**
     * Requests run where they are subscribed and answer through the main looper in the order they were sent, so that
     * a page asked for after a reload never races a reply still on its way.
     */
    @Before
    public void requestsInOrder() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    /** Logs shipper1 in, grants the location permissions and starts the shipper home with the intent's extras. */
    HomeShipperActivity startHome(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        loginAs("shipper1");
        intent.setClass(RuntimeEnvironment.getApplication(), HomeShipperActivity.class);
        return Robolectric.buildActivity(HomeShipperActivity.class, intent).setup().get();
    }

    /** The list inside one of the history page's containers (flNewOrder, flMyOrder, flResolvedOrder). */
    static RecyclerView list(HomeShipperActivity home, int container) {
        return (RecyclerView) home.findViewById(container).findViewById(R.id.rv_new_order);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of the latest dialog (a WarningDialog), which is then closed. */
    static String takeWarning() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView content = dialog.findViewById(R.id.txtWarningContent);
        dialog.dismiss();
        return content == null ? null : content.getText().toString();
    }

    /** The row at that position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
