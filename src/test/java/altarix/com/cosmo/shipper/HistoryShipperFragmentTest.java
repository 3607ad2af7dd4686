/*
 * Tests the shipper history screen's three order lists: open offers, orders in hand, and resolved
 * orders, plus the notification list. The lists are filled through the server API with orders that
 * shipper1 places, takes or completes. The tests switch tabs, wait for rows, reach further pages
 * by asking for the last row, and check that an answer to an offer or a pushed new-order message
 * reloads the lists. Orders are compared by the text of each row's order-id field.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import altarix.com.cosmo.R;
import altarix.com.cosmo.broadcast.MyFirebaseMessagingService;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.request.ClientAnswerRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;

public class HistoryShipperFragmentTest extends ShipperOrdersBase {

    private static String code(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtOrderId)).getText().toString();
    }

    /** shipper1 takes the order; with finish, also brings it back (status 4). */
    private void take(int id, boolean finish) throws Exception {
        AnswerOrderRequest answer = new AnswerOrderRequest();
        answer.setAnswer(1);
        answer.setOrderId(id);
        server.call("shipper1", "POST", "/api/notification/shipper_answer", answer);
        if (finish) {
            UpdateStatusRequest status = new UpdateStatusRequest();
            status.setStatus(4);
            // The code is the id padded to six digits after "CS", so id 7 gives CS000007.
            status.setOrderCode(String.format("CS%06d", id));
            server.call("shipper1", "POST", "/api/order/update_status", status);
        }
    }

    @Test
    public void myAndResolvedOrdersPageAndReloadOnAnAnswerOrAPushedOrder() throws Exception {
        // Of 22 orders, even i are only taken and odd i are also completed, giving 11 in my orders
        // and 11 resolved. The order placed after the loop stays an open offer.
        for (int i = 0; i < 22; i++) {
            take(placeOrder(), i % 2 == 1);
        }
        placeOrder();
        HomeShipperActivity home = startHome(new Intent());
        home.findViewById(R.id.btnHistory).performClick();
        RecyclerView offers = list(home, R.id.flNewOrder);
        RecyclerView mine = list(home, R.id.flMyOrder);
        RecyclerView resolved = list(home, R.id.flResolvedOrder);

        home.findViewById(R.id.txtMyOrder).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.flMyOrder).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.flNewOrder).getVisibility());
        waitUntil(() -> count(mine) == 10);
        // Lists are newest first: CS000021 is the last taken-only order and CS000022 the last
        // completed one.
        assertEquals("CS000021", code(mine, 0));
        // Asking for row 9, the last of a 10-row page, brings in the next page, which here is the
        // one remaining order.
        row(mine, 9);
        waitUntil(() -> count(mine) == 11);
        home.findViewById(R.id.txtResolvedOrder).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.flMyOrder).getVisibility());
        waitUntil(() -> count(resolved) == 10);
        assertEquals("CS000022", code(resolved, 0));
        row(resolved, 9);
        waitUntil(() -> count(resolved) == 11);

        // An answer: the shipper takes the open offer.
        home.findViewById(R.id.txtNewOrder).performClick();
        waitUntil(() -> count(offers) == 1);
        row(offers, 0).findViewById(R.id.btnAgree).performClick();
        // Runs the main looper's delayed work after the offer is agreed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The taken offer now heads my orders, and the first page still holds 10 rows.
        waitUntil(() -> count(mine) == 10 && "CS000023".equals(code(mine, 0)));

        // The client cancels that order; the next pushed order brings both lists up to date.
        NotificaitonItem asked = server.account("client1").getNotifications().get(0);
        ClientAnswerRequest cancel = new ClientAnswerRequest();
        // Answer 2 is the client's cancel; after the push below the order heads the resolved list.
        cancel.setAnswer(2);
        cancel.setNotification_id(asked.getId());
        assertEquals(200, server.call("client1", "POST", "/api/notification/client_answer", cancel).getCode());
        int next = placeOrder();
        Intent push = new Intent().putExtra("address", "88 Hai Ba Trung").putExtra("order_id", "" + next)
                .putExtra("code", "CS000024").putExtra("notification_id", "1").putExtra("title", "New order")
                .putExtra("msg", "New order CS000024");
        // The push is fed in by starting the messaging service with the extras a new-order message
        // carries.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        waitUntil(() -> count(resolved) == 10 && "CS000023".equals(code(resolved, 0)));
        // With CS000023 gone, CS000021 is again the newest of my orders.
        waitUntil(() -> "CS000021".equals(code(mine, 0)));
    }

    @Test
    public void withNothingToShowEveryListShowsItsNoDataText() throws Exception {
        HomeShipperActivity home = startHome(new Intent());
        // Each of the three list pages has its own no-data text. The notification list's no-data
        // text sits in the list's parent view.
        for (int page : new int[]{R.id.flNewOrder, R.id.flMyOrder, R.id.flResolvedOrder}) {
            View noData = home.findViewById(page).findViewById(R.id.txtNodata);
            waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        }
        View noNotification = ((View) home.findViewById(R.id.rvNotification).getParent()).findViewById(R.id.txtNodata);
        waitUntil(() -> noNotification.getVisibility() == View.VISIBLE);
    }
}
