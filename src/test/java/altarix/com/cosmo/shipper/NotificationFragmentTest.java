/*
 * Robolectric tests of the notifications page of the shipper home screen. Eleven placed orders
 * give notifications that load 10 to a page, newest first. A "BROADCAST_NOTIFICATION" broadcast
 * reloads the list from the first page, and accepting from a row assigns the order on the server.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import altarix.com.cosmo.R;

public class NotificationFragmentTest extends ShipperOrdersBase {

    /**
     * Reads the title shown in the given notification row.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtName)).getText().toString();
    }

    /** Eleven orders are offered; opens the notifications page and waits for its first page of 10. */
    private HomeShipperActivity openWithElevenOffers() throws Exception {
        for (int i = 0; i < 11; i++) {
            placeOrder();
        }
        // "pos" 3 opens the home screen on its notifications page.
        HomeShipperActivity home = startHome(new Intent().putExtra("pos", 3));
        RecyclerView notifications = home.findViewById(R.id.rvNotification);
        waitUntil(() -> count(notifications) == 10);
        return home;
    }

    @Test
    public void notificationsLoadWhenThePageOpensPageReloadOnABroadcastAndAcceptAnOffer() throws Exception {
        HomeShipperActivity home = openWithElevenOffers();
        RecyclerView notifications = home.findViewById(R.id.rvNotification);
        assertEquals("New order CS000011", title(notifications, 0));
        // Asking for the last loaded row makes the list load the next page, which holds the oldest
        // order.
        row(notifications, 9);
        waitUntil(() -> count(notifications) == 11);
        assertEquals("New order CS000001", title(notifications, 10));

        placeOrder();
        // After a twelfth order, the broadcast reloads from the first page: 10 rows with CS000012
        // on top.
        home.sendBroadcast(new Intent("BROADCAST_NOTIFICATION"));
        waitUntil(() -> count(notifications) == 10 && "New order CS000012".equals(title(notifications, 0)));

        row(notifications, 0).findViewById(R.id.txtAgree).performClick();
        // Orders are stored in placement order, so index 11 is CS000012.
        waitUntil(() -> server.orders().get(11).getShipper() == server.account("shipper1"));
    }

    /**
     * Two broadcasts are handled back to back, and then the list is paged once.
     */
    @Test
    public void twoReloadsAtOnceLeaveOnePagingListener() throws Exception {
        HomeShipperActivity home = openWithElevenOffers();
        RecyclerView notifications = home.findViewById(R.id.rvNotification);
        home.sendBroadcast(new Intent("BROADCAST_NOTIFICATION"));
        home.sendBroadcast(new Intent("BROADCAST_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();

        row(notifications, 9);
        // Waiting for at least 11 rows and then asserting exactly 11 makes a repeated page load
        // fail instead of time out.
        waitUntil(() -> count(notifications) >= 11);
        assertEquals(11, count(notifications));
    }
}
