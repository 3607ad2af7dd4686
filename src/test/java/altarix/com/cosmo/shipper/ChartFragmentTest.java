/*
 * Checks the shipper's report page, which holds two child report fragments: one for order counts
 * and one for times. Each draws a CombinedChart and shows max, min and average figures. Orders are
 * completed through the server API, and the tests read the data straight from the chart. They
 * switch each report's spinner between week, month and year, confirm each choice in the
 * date-picker dialog and wait for a new data set. A second test replaces the session token and
 * expects the next report request to lead to the login screen.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.CreateOrderITem;
import altarix.com.cosmo.server.CosmoServer;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.NoDefaultSpinner;

public class ChartFragmentTest extends ServerTest {

    @Test
    public void reportsShowTheWeekAtOnceThenAPickedMonthAndYear() throws Exception {
        loginAs("shipper1");
        // Two orders are completed today, so today's point is 2 in every range.
        takeAndComplete(server, "shipper1", 2);
        HomeShipperActivity home = Robolectric.buildActivity(HomeShipperActivity.class).setup().get();
        Fragment orders = report(home, R.id.flReportOrder);
        Fragment times = report(home, R.id.flReportTime);
        // Neither chart has data until its first request is answered, and points returns null
        // until then.
        waitUntil(() -> points(orders) != null && points(times) != null);

        LocalDate today = LocalDate.now();
        assertEquals(7, points(orders).getEntryCount());
        // The week ends with today, so today is the last of its seven points, at index 6.
        assertEquals(2f, points(orders).getValues().get(6).getY(), 0f);
        assertEquals(today.format(DateTimeFormatter.ofPattern("dd/MM")), label(orders, 6));
        assertEquals("2", text(orders, R.id.txtTimeMax));
        assertEquals("0", text(orders, R.id.txtTimeMin));
        // 2 orders over 7 days is about 0.29, shown with one decimal as 0.3. The max of 2 is today
        // and the min of 0 is any other day.
        assertEquals("0.3", text(orders, R.id.txtTimeAverage));
        assertEquals(7, points(times).getEntryCount());

        // The spinner's month row opens the month picker at this month.
        LineDataSet week = points(orders);
        ((NoDefaultSpinner) orders.getView().findViewById(R.id.spnType)).setSelection(1);
        // Row 1 of the spinner is month, and the chart is rebuilt with one point for each day of
        // the current month.
        pick();
        // Each load builds a new data set object, so an identity check is enough to see the
        // reload.
        waitUntil(() -> points(orders) != week);
        assertEquals(today.lengthOfMonth(), points(orders).getEntryCount());
        // Days start at 1 but indexes start at 0. On the 15th, for example, the value sits at
        // index 14 with the label "15".
        assertEquals(2f, points(orders).getValues().get(today.getDayOfMonth() - 1).getY(), 0f);
        assertEquals(String.valueOf(today.getDayOfMonth()), label(orders, today.getDayOfMonth() - 1));

        LineDataSet month = points(orders);
        ((NoDefaultSpinner) orders.getView().findViewById(R.id.spnType)).setSelection(2);
        pick();
        waitUntil(() -> points(orders) != month);
        // The year view has one point per month, with today's month at index month minus 1.
        assertEquals(12, points(orders).getEntryCount());
        assertEquals(2f, points(orders).getValues().get(today.getMonthValue() - 1).getY(), 0f);
        assertEquals("2", text(orders, R.id.txtTimeMax));

        // The time report has its own spinner and the same pickers.
        LineDataSet timeWeek = points(times);
        ((NoDefaultSpinner) times.getView().findViewById(R.id.spnType)).setSelection(2);
        pick();
        waitUntil(() -> points(times) != timeWeek);
        assertEquals(12, points(times).getEntryCount());
    }

    @Test
    public void anEndedSessionTakesTheReportToTheLoginScreen() throws Exception {
        loginAs("shipper1");
        HomeShipperActivity home = Robolectric.buildActivity(HomeShipperActivity.class).setup().get();
        Fragment orders = report(home, R.id.flReportOrder);
        waitUntil(() -> points(orders) != null);
        // The cached token is replaced, so the next report request carries a token that was not
        // issued at login.
        CacheUser.getUserInfo().setToken("ended");
        ((NoDefaultSpinner) orders.getView().findViewById(R.id.spnType)).setSelection(2);
        pick();
        waitUntil(() -> {
            // Drains the started activities until one opens UserActivity, then accepts only if it
            // starts the login fragment. Any other activity is skipped.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (UserActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    return "LoginFragment".equals(next.getStringExtra("FRAGMENT_CLASS_NAME_START"));
                }
            }
            return false;
        });
        // The cached user is logged out as well.
        assertFalse(CacheUser.isLogin());
    }

    /** Waits for the date picker's list, then presses its select button. */
    private void pick() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dateList)).getChildCount() > 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btnSelect).performClick();
    }

    static Fragment report(HomeShipperActivity home, int container) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof ChartFragment) {
                // Returns the report fragment placed in the given container of the chart page's
                // child fragment manager, or null if that container holds none.
                return page.getChildFragmentManager().findFragmentById(container);
            }
        }
        throw new AssertionError("no chart page");
    }

    static CombinedChart chart(Fragment report) {
        ViewGroup holder = report.getView().findViewById(R.id.combineChart);
        // The chart is not the combineChart view itself but the first child placed inside that
        // holder.
        return (CombinedChart) holder.getChildAt(0);
    }

    static LineDataSet points(Fragment report) {
        CombinedChart chart = chart(report);
        // Returns null until the report sets chart data; after that, the first line data set,
        // which holds the plotted values.
        return chart.getData() == null ? null : chart.getData().getLineData().getDataSets().get(0);
    }

    static String label(Fragment report, int index) {
        XAxis axis = chart(report).getXAxis();
        // Formats an x index with the axis's own formatter, which gives the label the chart would
        // draw.
        return axis.getValueFormatter().getFormattedValue(index, axis);
    }

    static String text(Fragment report, int id) {
        return ((TextView) report.getView().findViewById(id)).getText().toString();
    }

    /** Client1 books count orders for today; the shipper takes and completes each. */
    static void takeAndComplete(CosmoServer server, String shipper, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            CreateOrderITem created = bookOrder(server, LocalDate.now());
            AnswerOrderRequest answer = new AnswerOrderRequest();
            answer.setAnswer(1);
            answer.setOrderId(created.getId());
            // Answer 1 takes the order. The server's message is used as the assertion text, so a
            // failure shows why the server refused.
            CosmoResponse taken = server.call(shipper, "POST", "/api/notification/shipper_answer", answer);
            assertEquals(taken.getMsg(), 200, taken.getCode());
            UpdateStatusRequest done = new UpdateStatusRequest();
            done.setOrderCode(created.getCode());
            // Status 4 completes the order, and completed orders are what the reports count.
            done.setStatus(4);
            CosmoResponse completed = server.call(shipper, "POST", "/api/order/update_status", done);
            assertEquals(completed.getMsg(), 200, completed.getCode());
        }
    }
}
