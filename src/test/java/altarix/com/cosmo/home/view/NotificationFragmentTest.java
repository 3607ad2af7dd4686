/*
 * Robolectric tests of the client's notification page against the test server of ServerTest.
 * Placing an order gives client1 a "placed" notice, and take has shipper1 accept the order, which
 * adds a "Shipper found" notice that asks for an answer. openNotifications opens the page from the
 * home screen. Tests answer through answer, which taps a row's button and then the confirm popup,
 * and check the result on screen and in the server's stored notices and orders. Some tests hold
 * RxJava IO work in a list so replies can be made to cross; refresh and row play the part of a
 * pull gesture and a screen layout.
 */
package altarix.com.cosmo.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.DetailNotificationActivity;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.request.ClientAnswerRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.AppConfig;

public class NotificationFragmentTest extends ServerTest {

    @Test
    public void notificationsPageListsNewestFirstAndAgreeAnswersAndReloads() throws Exception {
        // placeOrder returns the order number that the notice titles end with.
        int order = placeOrder();
        take(order);
        NotificationFragment page = openNotifications();
        // Two notices: the order's "placed" notice plus the shipper's.
        waitUntil(() -> count(page) == 2);
        // Newest first: the shipper's notice asks for an answer, the "placed" one does not.
        assertEquals("Shipper found for CS00000" + order, title(page, 0));
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.llOption).getVisibility());
        assertEquals(View.GONE, row(page, 1).findViewById(R.id.llOption).getVisibility());
        // An order placed before answering adds a third notice that only a reload can show.
        placeOrder();

        answer(page, 0, R.id.txtAgree, R.string.confirm_accept_notification);

        NotificaitonItem answered = clientNotification("Shipper found for CS00000" + order);
        // Agreeing sets the notice's status to 1 on the server. The page then reloads to three
        // rows, with the new order's notice on top.
        waitUntil(() -> answered.getStatus() == 1 && count(page) == 3);
        assertEquals("Order CS000002 placed", title(page, 0));
        // Row 1 is now the answered notice, and its buttons are hidden.
        assertEquals(View.GONE, row(page, 1).findViewById(R.id.llOption).getVisibility());
        assertEquals(1, server.orders().get(0).getOrder().getStatus());
    }

    @Test
    public void aRowOpensItsNotification() throws Exception {
        placeOrder();
        NotificationFragment page = openNotifications();
        waitUntil(() -> count(page) == 1);
        row(page, 0).performClick();

        // The row click starts the detail from the fragment's activity.
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        DetailNotificationActivity detail = Robolectric.buildActivity(DetailNotificationActivity.class, next).setup().get();
        // The expected text comes from the server's stored notice.
        NotificaitonItem item = clientNotification("Order CS000001 placed");
        assertEquals(item.getTitle(), text(detail.findViewById(R.id.txtTitle)));
        assertEquals(item.getCreatedDate(), text(detail.findViewById(R.id.txtTime)));
        assertEquals(item.getDescription(), text(detail.findViewById(R.id.txtDes)));
    }

    @Test
    public void emptyTextThenPullToRefreshAndPaging() throws Exception {
        NotificationFragment page = openNotifications();
        // With no notices the empty text shows and the list is hidden.
        waitUntil(() -> page.txtNodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.rvNotification.getVisibility());
        // Eleven "placed" notices, one more than a page of 10.
        for (int i = 0; i < 11; i++) {
            placeOrder();
        }

        refresh(page.swipeRefreshLayout);
        // Page 1 holds the 10 newest notices, CS000011 down to CS000002.
        waitUntil(() -> count(page) == 10);
        assertEquals(View.GONE, page.txtNodata.getVisibility());
        assertEquals("Order CS000011 placed", title(page, 0));

        row(page, 0);
        // Laying out and then scrolling to row 9 makes the list ask for page 2, which holds only
        // the oldest notice.
        page.rvNotification.scrollToPosition(9);
        waitUntil(() -> count(page) == 11);
        assertEquals("Order CS000001 placed", title(page, 10));
        // Paging must not leave the refresh spinner on.
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void cancelCancelsTheOrderAndServerRefusalsShow() throws Exception {
        int first = placeOrder();
        take(first);
        int second = placeOrder();
        take(second);
        NotificationFragment page = openNotifications();
        // Newest first, the four notices run: the second order's shipper notice, its placed
        // notice, the first order's shipper notice, then its placed notice.
        waitUntil(() -> count(page) == 4);

        // Cancel the newest (second order's) notice: the server cancels that order.
        answer(page, 0, R.id.txtCancle, R.string.confirm_no_accept_notification);
        // Index 1 is the second order placed. The cancel gives that order status 5 and its notice
        // status 2.
        waitUntil(() -> server.orders().get(1).getOrder().getStatus() == 5);
        assertEquals(2, clientNotification("Shipper found for CS00000" + second).getStatus());

        // The first order's notice was answered elsewhere meanwhile: the server's refusal is shown.
        NotificaitonItem other = clientNotification("Shipper found for CS00000" + first);
        // The answer is sent straight to the server as client1 and the page is not reloaded, so
        // row 2 still offers the buttons.
        ClientAnswerRequest elsewhere = new ClientAnswerRequest();
        elsewhere.setAnswer(1);
        elsewhere.setOrder_id(first);
        elsewhere.setNotification_id(other.getId());
        assertEquals(200, server.call("client1", "POST", "/api/notification/client_answer", elsewhere).getCode());
        assertEquals(other.getTitle(), title(page, 2));
        answer(page, 2, R.id.txtAgree, R.string.confirm_accept_notification);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("This notification has already been answered", text(warning.findViewById(R.id.txtWarningContent)));
        // The first order keeps the status 1 set by the answer sent elsewhere.
        assertEquals(1, server.orders().get(0).getOrder().getStatus());

        // An ended session sends the user to the login screen.
        warning.dismiss();
        // Logging out through a new Retrofit service ends client1's session on the server while
        // the page still shows.
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).logout().toBlocking().first();
        // Drains the activities started so far, so the next one read is the one the failed refresh
        // starts.
        while (shadowOf(page.getActivity()).getNextStartedActivity() != null) {
        }
        refresh(page.swipeRefreshLayout);
        // peek leaves the intent in place for the get that follows.
        waitUntil(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
        Intent login = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LoginFragment", login.getStringExtra("FRAGMENT_CLASS_NAME_START"));
    }

    @Test
    public void anAnswerConfirmedAfterAReloadGoesToItsRow() throws Exception {
        int order = placeOrder();
        take(order);
        // One taken order gives two notices and ten more orders give ten more, 12 in all. Newest
        // first, placed notices 11 down to 2 fill rows 0 to 9, the shipper's notice is row 10 and
        // order 1's placed notice is row 11, so the answered notice is on page 2.
        for (int i = 0; i < 10; i++) {
            placeOrder();
        }
        NotificationFragment page = openNotifications();
        waitUntil(() -> count(page) == 10);
        row(page, 0);
        // With only 10 rows loaded, asking for row 10 runs the list to its end, which loads page
        // 2.
        page.rvNotification.scrollToPosition(10);
        waitUntil(() -> count(page) == 12);
        String title = "Shipper found for CS00000" + order;
        page.rvNotification.scrollToPosition(10);
        assertEquals(title, title(page, 10));
        // Lets time pass beyond the 1.5 s in which a second click is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(page, 10).findViewById(R.id.txtAgree).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // A push reloads page 1 while the popup is open; then the user confirms.
        page.getActivity().sendBroadcast(new Intent("UPDATE_PAGE"));
        // The reload leaves only page 1, so row 10 is gone while its popup stays open.
        waitUntil(() -> count(page) == 10);
        popup.getContentView().findViewById(R.id.txtAgree).performClick();
        // The confirm still answers that notice, and its order gets status 1.
        waitUntil(() -> clientNotification(title).getStatus() == 1);
        assertEquals(1, server.orders().get(0).getOrder().getStatus());
    }

    @Test
    public void crossingReloadsLeaveOnePagingListener() throws Exception {
        // 11 notices, so page 1 holds 10 and page 2 holds one.
        for (int i = 0; i < 11; i++) {
            placeOrder();
        }
        // Requests wait in held until the test runs them: the first load and a push's reload cross.
        List<Runnable> held = new ArrayList<>();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(held::add));
        NotificationFragment page = openNotifications();
        // A broadcast push asks for a reload while the first load is still held. Idling delivers
        // the broadcast before both requests run.
        page.getActivity().sendBroadcast(new Intent("UPDATE_PAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        run(held);
        waitUntil(() -> count(page) == 10);

        row(page, 0);
        page.rvNotification.scrollToPosition(9);
        // Each poll runs whatever page requests the layout queued, until page 2's row arrives.
        waitUntil(() -> {
            run(held);
            return count(page) > 10;
        });
        // After the rest run, exactly 11 rows means page 2's row came in once, although two loads
        // crossed.
        run(held);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, count(page));
    }

    @Test
    public void aFailedAnswerOrRefreshShowsTheWarningAndStopsTheSpinner() throws Exception {
        // This leaves the client two notices, with the shipper's on top waiting for an answer.
        take(placeOrder());
        NotificationFragment page = openNotifications();
        waitUntil(() -> count(page) == 2);
        server.stop();

        refresh(page.swipeRefreshLayout);
        // A refresh against the stopped server must show a dialog and stop the spinner.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !page.swipeRefreshLayout.isRefreshing());
        ShadowDialog.getLatestDialog().dismiss();
        answer(page, 0, R.id.txtAgree, R.string.confirm_accept_notification);
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // The failed answer leaves the notice unanswered, at status 0 on the server.
        assertEquals(0, clientNotification("Shipper found for CS000001").getStatus());
    }

    // ---- helpers ----

    private static void run(List<Runnable> held) {
        // Runs held tasks first in, first out, including any queued by the tasks it runs, until
        // none are left.
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
    }

    /** shipper1 takes the order: the client gets a notice that asks for an answer. */
    private void take(int order) throws Exception {
        AnswerOrderRequest answer = new AnswerOrderRequest();
        answer.setAnswer(1);
        answer.setOrderId(order);
        // shipper1 posts answer 1 for the order. The assert shows the server's message if the code
        // is not 200.
        CosmoResponse response = server.call("shipper1", "POST", "/api/notification/shipper_answer", answer);
        assertEquals(response.getMsg(), 200, response.getCode());
    }

    /** Logs client1 in, starts the home screen and taps the notification tab. */
    private NotificationFragment openNotifications() throws Exception {
        loginAs("client1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnNotification).performClick();
        // Scans the home screen's fragments for the page the tap added; no match is an
        // AssertionError.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment) {
                return (NotificationFragment) fragment;
            }
        }
        throw new AssertionError("no notification page");
    }

    /** Taps a row's agree or cancel, then the confirm popup's agree (clicks within 1.5 s are ignored). */
    private void answer(NotificationFragment page, int position, int button, int question) {
        // Idling 2 s first keeps this tap clear of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(page, position).findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        // The popup must ask the expected question, so an agree and a cancel can't be mixed up.
        assertEquals(page.getString(question), text(view.findViewById(R.id.txtContent)));
        view.findViewById(R.id.txtAgree).performClick();
        // A confirmed popup closes.
        assertFalse(popup.isShowing());
    }

    private NotificaitonItem clientNotification(String title) {
        // Returns the first of client1's notices on the server with exactly that title; no match
        // is an AssertionError.
        List<NotificaitonItem> all = server.account("client1").getNotifications();
        for (NotificaitonItem item : all) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // Fires the listener held in the support library's private mListener field, as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int count(NotificationFragment page) {
        return page.notificationAdapter.getItemCount();
    }

    private static View row(NotificationFragment page, int position) {
        RecyclerView list = page.rvNotification;
        // A fixed 480 by 800 layout binds the rows in view. A row out of view has no holder, so
        // the call after this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertNotNull(row);
        return row;
    }

    private static String title(NotificationFragment page, int position) {
        return text(row(page, position).findViewById(R.id.txtName));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
