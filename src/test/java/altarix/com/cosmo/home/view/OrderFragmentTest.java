/*
 * Robolectric tests of the order history tab. Its OrderFragment holds three child list pages, and
 * the tests fill them by order status: NewOrderFragment gets statuses 0 and 1, NewOrderingFragment
 * 2 and 3, and NewOrderedFragment 4 and 5. openOrders starts the home screen, taps the history
 * button and keeps the controller, activity and tab in fields the other helpers use. page finds a
 * child list's view, and rows, showRow and layOut force layout passes so the lists bind rows and
 * ask for further pages. The tests cover paging, a row opening the detail, a reload on resume,
 * empty text, failed refreshes and the feedback form.
 */
package altarix.com.cosmo.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.DetailOrderActivity;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.response.CreateOrderITem;

import static altarix.com.cosmo.activity.DetailOrderActivityTest.placeOrderAtStatus;

public class OrderFragmentTest extends ServerTest {

    /**
     * The three list pages; the failure test refreshes each in turn.
     */
    private static final List<Class<? extends Fragment>> LISTS =
            Arrays.asList(NewOrderFragment.class, NewOrderingFragment.class, NewOrderedFragment.class);

    /**
     * Kept so a test can pause and resume the home screen.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private OrderFragment orders;

    private void openOrders() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.btnHistory).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Keeps the last OrderFragment found; orders stays as it was if the tap added none.
            orders = f instanceof OrderFragment ? (OrderFragment) f : orders;
        }
    }

    /**
     * Null until the child page is added, so tests wait for it.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The list's row count after a layout pass (which also lets the list ask for its next page). */
    private int rows(Class<? extends Fragment> type) {
        View page = page(type);
        return page == null ? -1 : layOut(page.findViewById(R.id.rv_new_order), 5000);
    }

    /** Lays the list out one row high with that row in view, as a user scrolled to it sees it. */
    private static int showRow(RecyclerView list, int position) {
        // With the list one pixel high, only the row at position is bound. Reaching the last
        // loaded row then asks for the next page, as a user's scroll would.
        list.scrollToPosition(position);
        return layOut(list, 1);
    }

    private static int layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        // A hidden list counts as 0 rows, which matches the empty-text state.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    /**
     * Reads the order code of a bound row; a row that was not laid out has no holder and throws.
     */
    private static String code(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtOrderId))
                .getText().toString();
    }

    @Test
    public void theThreeListsPageThroughTheirStatusesAndARowOpensTheDetail() throws Exception {
        loginAs("client1");
        // The status 1 order is the oldest in the new list, so after the ten status 0 orders it is
        // row 10 of 11.
        CreateOrderITem first = placeOrderAtStatus(server, 1);
        for (int i = 0; i < 10; i++) {
            placeOrderAtStatus(server, 0);
        }
        List<String> inProgress = new ArrayList<>();
        // Each code is added at the front, so inProgress ends newest first, as the list shows it.
        for (int i = 0; i < 19; i++) {
            inProgress.add(0, placeOrderAtStatus(server, 2).getCode());
        }
        CreateOrderITem processing = placeOrderAtStatus(server, 2);
        inProgress.add(0, processing.getCode());
        // The status 3 order is the newest, so processing sits at row 1.
        inProgress.add(0, placeOrderAtStatus(server, 3).getCode());
        placeOrderAtStatus(server, 4);
        placeOrderAtStatus(server, 5);
        openOrders();

        // The ordered list holds the status 4 and 5 orders.
        waitUntil(() -> page(NewOrderingFragment.class) != null && rows(NewOrderedFragment.class) == 2);
        waitUntil(() -> rows(NewOrderFragment.class) == 11);
        RecyclerView newList = page(NewOrderFragment.class).findViewById(R.id.rv_new_order);
        assertEquals(first.getCode(), code(newList, 10));

        RecyclerView ordering = page(NewOrderingFragment.class).findViewById(R.id.rv_new_order);
        // 10 rows means page 1 of the in-progress list has arrived.
        waitUntil(() -> showRow(ordering, 1) == 10);
        ordering.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailOrderActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked order's id is passed as a sticky EventBus event.
        assertEquals(Integer.valueOf(processing.getId()), EventBus.getDefault().getStickyEvent(Integer.class));

        // Left on page 2 of 3 (short of asking for page 3), back from the detail the list reloads
        // from page 1; scrolled to its end it holds each order once, newest first.
        waitUntil(() -> showRow(ordering, 9) == 20);
        // One more order makes 22, and only a reload from page 1 can show it at the top.
        inProgress.add(0, placeOrderAtStatus(server, 2).getCode());
        // Requests then answer in the order they are sent, so no reply is still on its way at the end.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // Pausing and resuming, as on return from the detail, makes the list reload.
        controller.pause().resume();
        waitUntil(() -> {
            List<String> codes = new ArrayList<>();
            // Each pass shows row i, which also asks for the next page at the end of the loaded
            // rows; the loop stops when i reaches the row count.
            for (int i = 0; i < showRow(ordering, i); i++) {
                codes.add(code(ordering, i));
            }
            return codes.equals(inProgress);
        });
        // After the main looper idles no more rows arrive, so the count still matches.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(inProgress.size(), ordering.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyListShowsItsTextAndPullToRefreshReloadsIt() throws Exception {
        loginAs("client1");
        openOrders();
        waitUntil(() -> page(NewOrderedFragment.class) != null
                && page(NewOrderedFragment.class).findViewById(R.id.txtNodata).getVisibility() == View.VISIBLE);

        // A status 4 order belongs in the ordered list.
        placeOrderAtStatus(server, 4);
        SwipeRefreshLayout swipe = page(NewOrderedFragment.class).findViewById(R.id.simpleSwipeRefreshLayout);
        refresh(swipe);
        waitUntil(() -> rows(NewOrderedFragment.class) == 1);
        assertEquals(View.GONE, page(NewOrderedFragment.class).findViewById(R.id.txtNodata).getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFailedRefreshStopsEachListsSpinner() throws Exception {
        loginAs("client1");
        openOrders();
        // All three lists have loaded empty before the server stops.
        waitUntil(() -> rows(NewOrderFragment.class) == 0 && rows(NewOrderingFragment.class) == 0
                && rows(NewOrderedFragment.class) == 0);
        server.stop();
        // Each list's refresh fails on its own and must end with its spinner off.
        for (Class<? extends Fragment> type : LISTS) {
            SwipeRefreshLayout swipe = page(type).findViewById(R.id.simpleSwipeRefreshLayout);
            refresh(swipe);
            waitUntil(() -> !swipe.isRefreshing());
        }
    }

    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // Fires the listener held in the support library's private mListener field, as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void theFeedbackDialogRefusesEmptyFieldsAndSendsFeedback() throws Exception {
        loginAs("client1");
        openOrders();
        waitUntil(() -> page(NewOrderFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page(NewOrderFragment.class).findViewById(R.id.ivAddFeedback).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText title = form.findViewById(R.id.edtTitle);
        EditText content = form.findViewById(R.id.edtContent);
        // One message per step: step 0 leaves both fields empty, step 1 fills only the title, and
        // step 2 fills both and sends.
        String[] expected = {home.getString(R.string.title_require), home.getString(R.string.content_require),
                "Thank you for your feedback"};
        for (int step = 0; step < 3; step++) {
            title.setText(step >= 1 ? "Pickup" : "");
            content.setText(step >= 2 ? "The shipper was early" : "");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The wait needs a WarningDialog other than the one shown before the tap, so an
            // earlier warning can't satisfy it.
            Dialog before = ShadowDialog.getLatestDialog();
            form.findViewById(R.id.btnSendFeedback).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && ShadowDialog.getLatestDialog() != before);
            Dialog warning = ShadowDialog.getLatestDialog();
            assertEquals(expected[step], ((TextView) warning.findViewById(R.id.txtWarningContent)).getText().toString());
            warning.dismiss();
        }
        // After the successful send the form is closed and the server holds one feedback.
        assertFalse(form.isShowing());
        assertEquals(1, server.feedbacks().size());
        assertEquals("The shipper was early", server.feedbacks().get(0).getContent());
    }
}
