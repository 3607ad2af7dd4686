/*
 * Robolectric tests of the shipper's order detail screen, each opened from a row on the home
 * screen's history page. Server state is changed directly through server.call to take, move or
 * cancel orders, and each result is checked on the screen and in the stored order. One test moves
 * an order through its statuses until it is paid. Another covers a status the server refuses and
 * an ended session. A third covers failed loads, moves and payments after the server stops.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import altarix.com.cosmo.R;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.request.ClientAnswerRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;

public class OrderDetailShipperActivityTest extends ShipperOrdersBase {

    /**
     * Reads the text of a view on the detail screen.
     */
    private static String text(OrderDetailShipperActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private static boolean shows(OrderDetailShipperActivity detail, int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the row of that list on the history page and starts the detail screen it asks for. */
    private OrderDetailShipperActivity open(HomeShipperActivity home, int container) throws Exception {
        RecyclerView list = list(home, container);
        // Each test has exactly one order in the chosen list when this runs.
        waitUntil(() -> count(list) == 1);
        row(list, 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailShipperActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is built with the intent the row click started, so it opens the same
        // order.
        OrderDetailShipperActivity detail = Robolectric.buildActivity(OrderDetailShipperActivity.class, intent).setup().get();
        // The screen is ready once the order code has loaded.
        waitUntil(() -> "CS000001".equals(text(detail, R.id.txtOrderId)));
        return detail;
    }

    /**
     * Posts the request to the path as the given user and fails the test on any code but 200.
     */
    private void answer(String login, String path, Object request) throws Exception {
        assertEquals(200, server.call(login, "POST", path, request).getCode());
    }

    /**
     * Answer 1 is the value that assigns order id to the calling shipper.
     */
    private static AnswerOrderRequest take(int id) {
        AnswerOrderRequest take = new AnswerOrderRequest();
        take.setAnswer(1);
        take.setOrderId(id);
        return take;
    }

    /**
     * Follows one order from offer to paid. Status values on the server go 2 after received, 3 set
     * directly, and 4 after finish, with payment status 1 once paid.
     */
    @Test
    public void detailShowsTheStatusAndItsButtonMovesTheOrderOnAndMarksItPaid() throws Exception {
        placeOrder();
        HomeShipperActivity home = startHome(new Intent());
        home.findViewById(R.id.btnHistory).performClick();
        OrderDetailShipperActivity detail = open(home, R.id.flNewOrder);
        assertEquals(home.getString(R.string.waiting_look_delivery), text(detail, R.id.txtStatus));
        // The placed order is expected in the 08:00-10:00 slot on the day after today, shown as
        // dd/MM/yyyy.
        assertEquals("08:00-10:00 " + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(detail, R.id.txtDate));
        assertEquals("Wash and fold", text(detail, R.id.txtType));
        // An order not yet taken has no received button.
        assertEquals(false, shows(detail, R.id.btnReceived));

        row(list(home, R.id.flNewOrder), 0).findViewById(R.id.btnAgree).performClick();
        // Idles 200 ms, as the tap helper does, so the adapter acts on the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(() -> "You have taken order CS000001".equals(takeWarning()));
        detail = open(home, R.id.flMyOrder);
        assertEquals(home.getString(R.string.waiting_for_delivery), text(detail, R.id.txtStatus));
        detail.findViewById(R.id.btnReceived).performClick();
        waitUntil(() -> "Order CS000001 is now being processed".equals(takeWarning()));
        OrderDetailShipperActivity received = detail;
        waitUntil(() -> received.getString(R.string.txt_Processing).equals(text(received, R.id.txtStatus)));
        assertEquals(false, shows(detail, R.id.btnReceived));
        assertEquals(2, server.orders().get(0).getOrder().getStatus());

        // Sets status 3 on the server directly so the detail offers the finish button.
        UpdateStatusRequest back = new UpdateStatusRequest();
        back.setStatus(3);
        back.setOrderCode("CS000001");
        answer("shipper1", "/api/order/update_status", back);
        OrderDetailShipperActivity finishing = open(home, R.id.flMyOrder);
        assertEquals(home.getString(R.string.being_transfer), text(finishing, R.id.txtStatus));
        finishing.findViewById(R.id.btnFinish).performClick();
        waitUntil(() -> "Order CS000001 is now completed".equals(takeWarning()));
        waitUntil(() -> shows(finishing, R.id.btnCompletedOrder));
        assertEquals(home.getString(R.string.resolved_order1), text(finishing, R.id.txtStatus));
        assertEquals(false, shows(finishing, R.id.btnFinish));

        // Paying needs a confirmation dialog; its OK button sends the payment.
        finishing.findViewById(R.id.btnCompletedOrder).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.completed_order_content),
                ((TextView) confirm.findViewById(R.id.txtWarningContent)).getText().toString());
        confirm.findViewById(R.id.btnWarningOk).performClick();
        waitUntil(() -> "Order CS000001 has been paid".equals(takeWarning()));
        waitUntil(() -> !shows(finishing, R.id.btnCompletedOrder));
        Order order = server.orders().get(0).getOrder();
        assertEquals(4, order.getStatus());
        assertEquals(1, order.getPaymentStatus());

        // The paid order is listed under resolved orders and no longer offers payment.
        OrderDetailShipperActivity resolved = open(home, R.id.flResolvedOrder);
        assertEquals(home.getString(R.string.resolved_order1), text(resolved, R.id.txtStatus));
        assertEquals(false, shows(resolved, R.id.btnCompletedOrder));
    }

    /**
     * The order is taken by shipper1 before the home screen starts, so it opens from the shipper's
     * own list.
     */
    @Test
    public void aStatusTheServerRefusesShowsItsMessageAndAnEndedSessionGoesToLogin() throws Exception {
        answer("shipper1", "/api/notification/shipper_answer", take(placeOrder()));
        HomeShipperActivity home = startHome(new Intent());
        OrderDetailShipperActivity detail = open(home, R.id.flMyOrder);
        ClientAnswerRequest cancel = new ClientAnswerRequest();
        // client1 answers 2 on its first notification, which leaves the order at status 5. The
        // shipper's received tap then gets the server's refusal.
        cancel.setAnswer(2);
        cancel.setNotification_id(server.account("client1").getNotifications().get(0).getId());
        answer("client1", "/api/notification/client_answer", cancel);

        detail.findViewById(R.id.btnReceived).performClick();
        waitUntil(() -> "Order CS000001 is already closed".equals(takeWarning()));
        assertEquals(5, server.orders().get(0).getOrder().getStatus());

        // With a token the server does not accept, the same tap opens the login screen.
        CacheUser.getUserInfo().setToken("ended");
        detail.findViewById(R.id.btnReceived).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LoginFragment", login.getStringExtra("FRAGMENT_CLASS_NAME_START"));
    }

    /**
     * A warning counts as a lost connection if it contains "Exception"; null means no warning yet.
     */
    private static boolean lost(String warning) {
        return warning != null && warning.contains("Exception");
    }

    /**
     * Two taken orders are prepared. The first waits to be received, and the second is set to
     * status 4, which puts it in the resolved list with a pay button. After the server stops,
     * receiving, paying and opening a detail each show a lost-connection warning.
     */
    @Test
    public void aLostConnectionIsShownWhenLoadingMovingOrPayingAnOrder() throws Exception {
        answer("shipper1", "/api/notification/shipper_answer", take(placeOrder()));
        answer("shipper1", "/api/notification/shipper_answer", take(placeOrder()));
        UpdateStatusRequest done = new UpdateStatusRequest();
        done.setStatus(4);
        done.setOrderCode("CS000002");
        answer("shipper1", "/api/order/update_status", done);
        HomeShipperActivity home = startHome(new Intent());
        OrderDetailShipperActivity receiving = open(home, R.id.flMyOrder);
        RecyclerView resolved = list(home, R.id.flResolvedOrder);
        waitUntil(() -> count(resolved) == 1);
        row(resolved, 0).performClick();
        OrderDetailShipperActivity paying = Robolectric.buildActivity(OrderDetailShipperActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil(() -> shows(paying, R.id.btnCompletedOrder));
        // Both detail screens are loaded before the server stops, so their buttons are ready.
        server.stop();

        receiving.findViewById(R.id.btnReceived).performClick();
        waitUntil(() -> lost(takeWarning()));
        paying.findViewById(R.id.btnCompletedOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWarningOk).performClick();
        waitUntil(() -> lost(takeWarning()));
        row(resolved, 0).performClick();
        // Opening the detail again fails at load time, so the warning comes from loading the
        // order.
        Robolectric.buildActivity(OrderDetailShipperActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        waitUntil(() -> lost(takeWarning()));
    }
}
