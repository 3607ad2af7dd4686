package altarix.com.cosmo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.DetailOrderActivity;
import altarix.com.cosmo.dialog.DeniedDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.shipper.dialog.OrderReceiveDialog;
import altarix.com.cosmo.user.view.LoginFragmentTest;

/**
 * Robolectric tests for push handling. Helpers build the data extras the backend would send:
 * orderPush builds an order offer for shipper1 and notice builds an order notice. deliver then
 * starts the messaging service with those extras and runs the main looper. The tests check
 * notifications 1001 and 1002, the screens they open when tapped, and the offer dialog's accept
 * and deny flows. They also check that the dialog closes when the offered order is no longer new,
 * and that nothing happens while nobody is logged in.
 */
public class MyFirebaseMessagingServiceTest extends ServerTest {

    private Order order(int id) {
        // Order ids count from 1, so order n sits at index n - 1 in the server's list.
        return server.orders().get(id - 1).getOrder();
    }

    /** The push the backend sends shipper1 for the order offered to it. */
    private Intent orderPush(int id) {
        Order order = order(id);
        NotificaitonItem offer = null;
        // Keeps the last of shipper1's notifications whose order id matches; with none, offer
        // stays null and the getId call below throws.
        for (NotificaitonItem n : server.account("shipper1").getNotifications()) {
            offer = n.getOrderId() == id ? n : offer;
        }
        // Every value is put as a string, as in a push data payload.
        return new Intent().putExtra("address", order.getDetail().getFullAddress())
                .putExtra("order_id", String.valueOf(id)).putExtra("code", order.getCode())
                .putExtra("notification_id", String.valueOf(offer.getId()))
                .putExtra("title", offer.getTitle()).putExtra("msg", offer.getDescription());
    }

    /** Delivers the push as the push host does: starts the service with the message's data as extras. */
    static void deliver(Intent push) {
        // Setting the class points the intent at the service; idling the main looper then runs the
        // UI work the service posts, such as dialogs and broadcasts.
        push.setClass(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The screen the notification opens when tapped. */
    static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private HomeShipperActivity shipperHome(Intent intent) throws Exception {
        // Location permission is granted before the shipper home starts, so the screen opens
        // without a permission request. The class is set on the given intent so an intent taken
        // from a notification can be reused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        loginAs("shipper1");
        intent.setClass(RuntimeEnvironment.getApplication(), HomeShipperActivity.class);
        return Robolectric.buildActivity(HomeShipperActivity.class, intent).setup().get();
    }

    private static int rows(HomeShipperActivity home, int container) {
        // The new-order and my-order pages both contain rv_new_order, so the container id picks
        // which page's list is counted.
        RecyclerView list = home.findViewById(container).findViewById(R.id.rv_new_order);
        return list.getAdapter().getItemCount();
    }

    private static OrderReceiveDialog offerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an offer dialog and still open.
        return dialog instanceof OrderReceiveDialog && dialog.isShowing() ? (OrderReceiveDialog) dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps an answer button of the offer dialog; it acts 100 ms later. */
    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // 150 ms covers the 100 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void orderPushShowsNotificationAndDialogAndAgreeTakesTheOrder() throws Exception {
        HomeShipperActivity home = shipperHome(new Intent());
        int id = placeOrder();
        Order order = order(id);
        deliver(orderPush(id));

        // Order offers are posted as notification 1001.
        Notification notification = notification(1001);
        assertEquals("New order " + order.getCode(), shadowOf(notification).getContentTitle().toString());
        OrderReceiveDialog dialog = offerDialog();
        assertEquals(order.getDetail().getFullAddress(), text(dialog, R.id.txtAddress));
        assertEquals(order.getCode(), text(dialog, R.id.txtOrderId));

        press(dialog, R.id.btnAgree);
        // Accepting assigns shipper1 on the server. It also moves the order to status 1, cancels
        // notification 1001, closes the dialog and adds the order to the my-orders page.
        waitUntil(() -> server.orders().get(0).getShipper() == server.account("shipper1"));
        assertEquals(1, order.getStatus());
        assertNull(notification(1001));
        waitUntil(() -> !dialog.isShowing() && rows(home, R.id.flMyOrder) == 1);
        assertEquals("You have taken order " + order.getCode(), LoginFragmentTest.warningText());
    }

    @Test
    public void denyAsksForAReasonAndSendsIt() throws Exception {
        shipperHome(new Intent());
        int id = placeOrder();
        deliver(orderPush(id));
        OrderReceiveDialog dialog = offerDialog();

        press(dialog, R.id.btnDenied);
        Dialog reason = ShadowDialog.getLatestDialog();
        assertTrue(reason instanceof DeniedDialog);
        // An empty reason only shows a warning, which is dismissed before a real reason is
        // entered.
        reason.findViewById(R.id.btnAdd).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.why_denied_content),
                LoginFragmentTest.warningText());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) reason.findViewById(R.id.txtWhy)).setText("Too far away");
        reason.findViewById(R.id.btnAdd).performClick();
        waitUntil(() -> !server.orders().get(0).getDenials().isEmpty());
        // The denial is stored as the shipper's name and the reason, and the order stays without a
        // shipper.
        assertEquals("Nguyen Van An: Too far away", server.orders().get(0).getDenials().get(0));
        assertNull(server.orders().get(0).getShipper());
    }

    @Test
    public void tappingTheOrderNotificationAfterANoticeOpensShipperHomeWithTheDialog() throws Exception {
        loginAs("shipper1");
        int id = placeOrder();
        deliver(orderPush(id));
        // The notice is posted as 1002, so notification 1001 for the offer is still there to tap.
        deliver(notice(3, id));

        HomeShipperActivity home = shipperHome(tap(notification(1001)));
        // The tapped offer opens the shipper home on page 0, with the order id kept and the offer
        // dialog shown again.
        assertEquals(String.valueOf(id), home.orderId);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.contentView)).getCurrentItem());
        assertEquals(order(id).getCode(), text(offerDialog(), R.id.txtOrderId));
    }

    @Test
    public void theDialogClosesWhenTheOfferedOrderLeavesTheNewList() throws Exception {
        HomeShipperActivity home = shipperHome(new Intent());
        int taken = placeOrder();
        placeOrder();
        // The backend's realtime node for the shipper changes with each new order: the new list reloads.
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-notifications.example/Notifications/1").setValue(1L);
        waitUntil(() -> rows(home, R.id.flNewOrder) == 2);
        deliver(orderPush(taken));
        OrderReceiveDialog dialog = offerDialog();

        AnswerOrderRequest answer = new AnswerOrderRequest();
        answer.setAnswer(1);
        answer.setOrderId(taken);
        // shipper2 takes the order through the API, so the next reload leaves one new order and
        // the open dialog for the taken order must close.
        assertEquals(200, server.call("shipper2", "POST", "/api/notification/shipper_answer", answer).getCode());
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-notifications.example/Notifications/1").setValue(2L);

        waitUntil(() -> rows(home, R.id.flNewOrder) == 1);
        assertFalse(dialog.isShowing());
    }

    private Intent notice(int type, int id) {
        // The type goes as a string like the other extras; every notice reuses notification_id
        // "1".
        return new Intent().putExtra("type", String.valueOf(type)).putExtra("order_id", String.valueOf(id))
                .putExtra("code", order(id).getCode()).putExtra("notification_id", "1")
                .putExtra("title", "Order " + order(id).getCode()).putExtra("msg", "Your order is being processed.");
    }

    @Test
    public void orderNoticeOpensTheOrderForAClientAndTheNotificationsPageForAShipper() throws Exception {
        loginAs("client1");
        placeOrder();
        int id = placeOrder();
        // A type 3 notice tapped by a client opens the detail screen for that order, which must
        // then load its code. The same notice opens page 3 of the shipper home for a shipper.
        deliver(notice(3, id));
        Intent open = tap(notification(1002));
        DetailOrderActivity detail = Robolectric.buildActivity(DetailOrderActivity.class, open).setup().get();
        waitUntil(() -> order(id).getCode().equals(((TextView) detail.findViewById(R.id.txtOrderId)).getText().toString()));

        loginAs("shipper1");
        deliver(notice(3, id));
        HomeShipperActivity home = shipperHome(tap(notification(1002)));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.contentView)).getCurrentItem());
    }

    @Test
    public void otherNoticesReloadTheNotificationListsAndOpenTheNotificationsPage() throws Exception {
        // The first order is placed before the home opens, so its notifications list starts with
        // one row; "pos" 3 opens the notifications page.
        placeOrder();
        HomeShipperActivity home = shipperHome(new Intent().putExtra("pos", 3));
        RecyclerView list = home.findViewById(R.id.rvNotification);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        int id = placeOrder();

        deliver(notice(1, id));
        // A type 1 notice reloads the open list to two rows. Its notification opens page 3 of the
        // shipper's home for a shipper, or of HomeActivity for a client.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        Intent open = tap(notification(1002));
        assertEquals(HomeShipperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("pos", 0));

        loginAs("client1");
        deliver(notice(1, id));
        open = tap(notification(1002));
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("pos", 0));
    }

    @Test
    public void nothingHappensWhenNobodyIsLoggedIn() throws Exception {
        // With nobody logged in, none of the three pushes may post a notification or send a
        // broadcast.
        int id = placeOrder();
        deliver(orderPush(id));
        deliver(notice(3, id));
        deliver(notice(1, id));
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
