/*
 * Robolectric tests that drive the order detail screen against the test server that ServerTest
 * provides. placeOrderAtStatus sets an order up through API calls, and open launches the detail
 * screen and waits for it to load. The tests then check the status rows for each of the six
 * states, the rating dialog's validation, how it reopens, how a failed send is shown, and that the
 * order-placed screen leaves the EventBus once destroyed.
 */
package altarix.com.cosmo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;
import altarix.com.cosmo.model.response.CreateOrderITem;
import altarix.com.cosmo.server.CosmoServer;

public class DetailOrderActivityTest extends ServerTest {

    /** client1 books an order through the API; shipper1 then takes it and moves it to the status. */
    public static CreateOrderITem placeOrderAtStatus(CosmoServer server, int status) throws Exception {
        // The booked order starts at status 0. The shipper must accept it before update_status is
        // sent, so status 1 only accepts, while status 3 accepts and then sends update_status with
        // 3.
        CreateOrderITem order = bookOrder(server, LocalDate.now());
        if (status >= 1) {
            AnswerOrderRequest answer = new AnswerOrderRequest();
            answer.setAnswer(1);
            answer.setOrderId(order.getId());
            // Asserting 200 here makes a broken setup fail at its source instead of as a confusing
            // mismatch on the screen.
            assertEquals(200, server.call("shipper1", "POST", "/api/notification/shipper_answer", answer).getCode());
        }
        if (status >= 2) {
            UpdateStatusRequest update = new UpdateStatusRequest();
            update.setOrderCode(order.getCode());
            update.setStatus(status);
            assertEquals(200, server.call("shipper1", "POST", "/api/order/update_status", update).getCode());
        }
        return order;
    }

    /**
     * findViewById returns null for an id the layout lacks, so a wrong id ends in a
     * NullPointerException rather than an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the latest dialog Robolectric recorded, whether or not it is still showing, so each
     * check must follow the action that opens the popup.
     */
    private static String popupText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtContent);
    }

    /**
     * The order loads asynchronously after setup() creates and resumes the activity, so the screen
     * counts as ready only once txtOrderId shows the expected code.
     */
    private DetailOrderActivity open(Intent intent, String code) throws Exception {
        DetailOrderActivity detail = Robolectric.buildActivity(DetailOrderActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> code.equals(text(root, R.id.txtOrderId)));
        return detail;
    }

    @Test
    public void thePosExtraShowsEachStatusWithItsShipperAndTransferRows() throws Exception {
        loginAs("client1");
        // The three arrays are indexed by status 0 to 5. For example, status 2 expects
        // txt_Processing, the wating2 ring and the ic_wash icon, while status 5 expects
        // cancel_order1 with ic_cancel.
        int[] texts = {R.string.waiting_look_delivery, R.string.waiting_for_delivery, R.string.txt_Processing,
                R.string.being_transfer, R.string.resolved_order1, R.string.cancel_order1};
        int[] rings = {R.drawable.circle_one, R.drawable.wating1, R.drawable.wating2, R.drawable.circle_two,
                R.drawable.cirle_three, R.drawable.circle_one};
        int[] icons = {R.drawable.ic_car, R.drawable.ic_car, R.drawable.ic_wash, R.drawable.ic_car, R.drawable.ic_car,
                R.drawable.ic_cancel};
        for (int status = 0; status <= 5; status++) {
            // Each pass books a fresh order, so no order is moved backwards between statuses.
            CreateOrderITem order = placeOrderAtStatus(server, status);
            DetailOrderActivity detail = open(new Intent().putExtra("pos", order.getId()), order.getCode());
            View root = detail.getWindow().getDecorView();
            assertEquals(detail.getString(texts[status]), text(root, R.id.txtStatus));
            assertEquals(rings[status], shadowOf(((ImageView) root.findViewById(R.id.ivCircle)).getBackground()).getCreatedFromResId());
            assertEquals(icons[status], shadowOf(((ImageView) root.findViewById(R.id.ivAvatar)).getBackground()).getCreatedFromResId());
            // The shipper row appears once an order is accepted, the transfer row only at statuses
            // 3 and 4, and the feedback button only at status 4.
            assertEquals(status >= 1 ? View.VISIBLE : View.GONE, root.findViewById(R.id.llShipper).getVisibility());
            assertEquals(status == 3 || status == 4 ? View.VISIBLE : View.GONE, root.findViewById(R.id.llTransfer).getVisibility());
            assertEquals(status == 4 ? View.VISIBLE : View.GONE, root.findViewById(R.id.btnSendFeedback).getVisibility());
            if (status >= 1) {
                assertEquals("Nguyen Van An", text(root, R.id.txtShipper));
            }
            if (status == 0) {
                assertEquals("Wash and fold", text(root, R.id.txtType));
                assertEquals("Call at the gate", text(root, R.id.txtNote));
            }
        }
    }

    /** Taps the rating button once its tap throttle has passed; returns the rating dialog it opens. */
    private static Dialog openRating(View button) {
        // Advancing the paused main clock past the throttle matters, because a tap inside the
        // window would be ignored and getLatestDialog would then return an older dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCompletedOrderIsRatedOnceWithTheCommentLowRatingsNeed() throws Exception {
        loginAs("client1");
        CreateOrderITem order = placeOrderAtStatus(server, 4);
        // The id arrives as a sticky EventBus event instead of the "pos" extra, so this test
        // covers the screen's second way of receiving the order.
        EventBus.getDefault().postSticky(order.getId());
        DetailOrderActivity detail = open(new Intent(), order.getCode());
        View button = detail.findViewById(R.id.btnSendFeedback);
        Dialog rating = openRating(button);
        View send = rating.findViewById(R.id.btnSendFeedback);

        // With no stars the first send asks for a rating. Two stars with no comment then asks for
        // the comment, and only the third send, carrying a comment, reaches the server.
        send.performClick();
        assertEquals(detail.getString(R.string.feed_back_content_), popupText());
        ((RatingBar) rating.findViewById(R.id.ratingbar)).setRating(2);
        send.performClick();
        assertEquals(detail.getString(R.string.feed_back_content), popupText());

        ((EditText) rating.findViewById(R.id.edtContent)).setText("Late pickup");
        send.performClick();
        // The send completes asynchronously; once the feedback button is gone the order cannot be
        // rated again.
        waitUntil(() -> button.getVisibility() == View.GONE);
        assertFalse(rating.isShowing());
        assertEquals(detail.getString(R.string.alert_add_feed), popupText());
        // get(0) is the single order this test booked.
        assertEquals(Integer.valueOf(2), server.orders().get(0).getOrder().getRating());
        assertEquals("Late pickup", server.orders().get(0).getRatingComment());
    }

    @Test
    public void aReopenedRatingDialogSendsItsOwnStarsAndAFailedSendIsShown() throws Exception {
        loginAs("client1");
        CreateOrderITem order = placeOrderAtStatus(server, 4);
        DetailOrderActivity detail = open(new Intent().putExtra("pos", order.getId()), order.getCode());
        View button = detail.findViewById(R.id.btnSendFeedback);
        // The five stars are set on a dialog that is then dismissed, so the reopened dialog must
        // start empty.
        Dialog closed = openRating(button);
        ((RatingBar) closed.findViewById(R.id.ratingbar)).setRating(5);
        closed.dismiss();
        Dialog rating = openRating(button);
        View send = rating.findViewById(R.id.btnSendFeedback);
        // The reopened dialog shows no stars, so it asks for them and sends nothing.
        send.performClick();
        assertEquals(detail.getString(R.string.feed_back_content_), popupText());
        // A null rating proves the empty send never reached the server.
        assertNull(server.orders().get(0).getOrder().getRating());

        // With the server stopped, both a low and a high rating fail. Each failure must show a
        // WarningDialog while the rating dialog stays open for a retry.
        server.stop();
        ((EditText) rating.findViewById(R.id.edtContent)).setText("Late pickup");
        for (int stars : new int[]{2, 5}) {
            ((RatingBar) rating.findViewById(R.id.ratingbar)).setRating(stars);
            send.performClick();
            // The warning is dismissed after each pass so the next wait needs a new dialog that is
            // showing.
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertTrue(rating.isShowing());
    }

    @Test
    public void theOrderPlacedScreenLeavesTheEventBusWhenClosed() throws Exception {
        loginAs("client1");
        // The order-placed screen takes its order from this sticky event.
        EventBus.getDefault().postSticky(placeOrderAtStatus(server, 0));
        ActivityController<OrderSusscesActivity> placed = Robolectric.buildActivity(OrderSusscesActivity.class).setup();
        placed.get().findViewById(R.id.ivBack).performClick();
        // The controller runs the activity through destroy, after which it must no longer be
        // registered.
        placed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(placed.get()));
    }
}
