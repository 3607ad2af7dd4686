/*
 * Robolectric tests of the offers list on the home screen's history page against the test server.
 * Orders come from placeOrder in ShipperOrdersBase, and rows are found and counted with its list,
 * row and count helpers. The tests cover paging, taking an offer, denying one with a reason, an
 * offer another shipper already took, an ended session, and cancelling the reason dialog. Results
 * are read from takeWarning and from the server's stored orders.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import altarix.com.cosmo.R;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;

public class NewOrderFragmentTest extends ShipperOrdersBase {

    /**
     * Reads the order code shown in the given row.
     */
    private static String code(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtOrderId)).getText().toString();
    }

    /** Taps a row's button; the adapter acts 100 ms later. */
    private static void tap(RecyclerView list, int position, int button) {
        row(list, position).findViewById(button).performClick();
        // Idles 200 ms, which covers the adapter's 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void offersPageAndAgreeTakesOneAndDenyWithAReasonDropsOne() throws Exception {
        // Eleven orders fill a first page of 10 and leave one for the next page.
        for (int i = 0; i < 11; i++) {
            placeOrder();
        }
        HomeShipperActivity home = startHome(new Intent());
        home.findViewById(R.id.btnHistory).performClick();
        RecyclerView offers = list(home, R.id.flNewOrder);
        RecyclerView mine = list(home, R.id.flMyOrder);
        waitUntil(() -> count(offers) == 10);
        // The newest order, CS000011, is listed first.
        assertEquals("CS000011", code(offers, 0));
        offers.scrollToPosition(9);
        // Asking for the last loaded row after scrolling makes the list load the next page, which
        // brings the count to 11.
        row(offers, 9);
        waitUntil(() -> count(offers) == 11);
        assertEquals(0, count(mine));

        tap(offers, 0, R.id.btnAgree);
        waitUntil(() -> "You have taken order CS000011".equals(takeWarning()));
        // Orders are stored in placement order, so index 10 is CS000011.
        assertSame(server.account("shipper1"), server.orders().get(10).getShipper());
        // The taken order moves from the offers list to the shipper's own list.
        waitUntil(() -> count(offers) == 10 && count(mine) == 1);
        assertEquals("CS000010", code(offers, 0));

        tap(offers, 0, R.id.btnDenied);
        Dialog denied = ShadowDialog.getLatestDialog();
        // Confirming with an empty reason shows a warning and keeps the reason dialog open.
        denied.findViewById(R.id.btnAdd).performClick();
        assertEquals(home.getString(R.string.why_denied_content), takeWarning());
        assertTrue(denied.isShowing());
        ((EditText) denied.findViewById(R.id.txtWhy)).setText("Too far away");
        denied.findViewById(R.id.btnAdd).performClick();
        waitUntil(() -> "You have declined order CS000010".equals(takeWarning()));
        // The server stores the denial as the shipper's name, a colon and the reason.
        assertEquals(Collections.singletonList("Nguyen Van An: Too far away"), server.orders().get(9).getDenials());
        waitUntil(() -> count(offers) == 9);
        assertEquals("CS000009", code(offers, 0));
        // Denying drops the order from the offers without assigning it to anyone.
        assertNull(server.orders().get(9).getShipper());
    }

    /**
     * shipper2 takes the order through the server before shipper1 taps agree on its row. shipper1
     * then gets the server's message, and the order stays with shipper2.
     */
    @Test
    public void anOfferAnotherShipperTookShowsTheServerMessageAndLeavesTheList() throws Exception {
        int id = placeOrder();
        HomeShipperActivity home = startHome(new Intent());
        RecyclerView offers = list(home, R.id.flNewOrder);
        waitUntil(() -> count(offers) == 1);
        AnswerOrderRequest take = new AnswerOrderRequest();
        take.setAnswer(1);
        take.setOrderId(id);
        // Answer 1 is the value that assigns the order to the calling shipper.
        assertEquals(200, server.call("shipper2", "POST", "/api/notification/shipper_answer", take).getCode());

        tap(offers, 0, R.id.btnAgree);
        waitUntil(() -> "Order CS000001 has already been taken".equals(takeWarning()));
        assertEquals(1, count(offers));
        assertSame(server.account("shipper2"), server.orders().get(0).getShipper());
    }

    @Test
    public void anEndedSessionSendsAnAnswerToTheLoginScreen() throws Exception {
        placeOrder();
        HomeShipperActivity home = startHome(new Intent());
        RecyclerView offers = list(home, R.id.flNewOrder);
        waitUntil(() -> count(offers) == 1);
        // A token the server no longer accepts makes the next answer open the login screen, and
        // the order stays unassigned.
        CacheUser.getUserInfo().setToken("ended");

        tap(offers, 0, R.id.btnAgree);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LoginFragment", login.getStringExtra("FRAGMENT_CLASS_NAME_START"));
        assertNull(server.orders().get(0).getShipper());
    }

    @Test
    public void cancellingTheReasonForADenialLeavesDenyUsable() throws Exception {
        int id = placeOrder();
        // These extras make the home screen open its order dialog for the placed order, reached
        // through orderReceiveDialog.
        HomeShipperActivity home = startHome(new Intent().putExtra("ADDRESS", "88 Hai Ba Trung")
                .putExtra("ORDER_ID", "" + id).putExtra("CODE", "CS000001").putExtra("NOTIFICATION_ID", "1"));
        RecyclerView offers = list(home, R.id.flNewOrder);
        waitUntil(() -> count(offers) == 1);
        Dialog offer = home.orderReceiveDialog;
        offer.findViewById(R.id.btnDenied).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Backing out of the reason dialog cancels the denial, and the deny button of the offer
        // dialog must be enabled again.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer.findViewById(R.id.btnDenied).isEnabled());
        offer.dismiss();

        // The same check follows for the deny button in the list row, and no denial may reach the
        // server.
        tap(offers, 0, R.id.btnDenied);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(offers, 0).findViewById(R.id.btnDenied).isEnabled());
        assertTrue(server.orders().get(0).getDenials().isEmpty());
    }
}
