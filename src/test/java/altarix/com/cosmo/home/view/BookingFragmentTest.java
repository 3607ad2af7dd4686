/*
 * Checks the booking page of the home screen. It covers loading the date, time, contact-kind,
 * category and address lists, picking a day, the three contact kinds and the terms links. It also
 * places a full order and checks the order in which missing choices are reported. openBooking
 * builds the home activity, finds the BookingFragment and waits for 7 dates, 4 times and 3 contact
 * kinds; every view helper reads through that fragment, so openBooking comes first. order() taps
 * the order button and returns the message of the popup it shows. Two checks reach into the
 * server's store or RxJava's scheduler hooks to control what loads and when.
 */
package altarix.com.cosmo.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.DetailOrderActivity;
import altarix.com.cosmo.activity.OrderSusscesActivity;
import altarix.com.cosmo.activity.WebViewActivity;
import altarix.com.cosmo.adapter.DateAdapter;
import altarix.com.cosmo.adapter.TraderTypeAdapter;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.AddAddressRequest;
import altarix.com.cosmo.model.request.SignUpRequest;
import altarix.com.cosmo.server.CosmoServer;

public class BookingFragmentTest extends ServerTest {

    private HomeActivity home;
    private BookingFragment booking;

    private void openBooking() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            booking = f instanceof BookingFragment ? (BookingFragment) f : booking;
        }
        // All three lists must be filled before any check, so that the positions tapped later
        // exist.
        waitUntil(() -> list(R.id.listDate).getAdapter().getItemCount() == 7
                && list(R.id.listTime).getAdapter().getItemCount() == 4 && list(R.id.rvTraders).getAdapter().getItemCount() == 3);
    }

    private <T extends View> T v(int id) {
        return booking.getView().findViewById(id);
    }

    private RecyclerView list(int id) {
        return v(id);
    }

    private int spinnerCount(int id) {
        return ((Spinner) v(id)).getCount();
    }

    private void tap(int listId, int position) {
        RecyclerView list = v(listId);
        // Measuring and laying the list out at 1000x3000 px gives the row at position a view
        // holder even if no layout pass has run; otherwise the lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the order button; returns the message of the popup it shows. */
    private String order() {
        v(R.id.btnCreateOrder).performClick();
        // Reads the latest popup; this throws if the tap showed none.
        return ((TextView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtContent)).getText().toString();
    }

    /** Signs up and logs in an account that has no saved address. */
    private void signUpWithoutAddress() throws Exception {
        SignUpRequest signup = new SignUpRequest();
        signup.setFullname("Vo Thi Em");
        signup.setPhone("0977000111");
        signup.setPassword("123456");
        signup.setPasswordConfirm("123456");
        // Sign-up is called with no login; the new account has no saved address and then logs in
        // by its phone.
        server.call(null, "POST", "/api/signup", signup);
        loginAs("0977000111");
    }

    private void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0 while LocalDate's count from 1, hence the minus
        // one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Calling onClick with BUTTON_POSITIVE sets the date as pressing OK would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsLoadAndThePickedDayReloadsTheDates() throws Exception {
        loginAs("client1");
        openBooking();
        // client1 loads three categories and one address.
        waitUntil(() -> spinnerCount(R.id.spnType) == 3 && spinnerCount(R.id.spnAddress) == 1);
        assertEquals("Wash and fold", ((Spinner) v(R.id.spnType)).getSelectedItem().toString());
        assertEquals("Sunrise Tower, 12A, 88 Hai Ba Trung, District 3, Ho Chi Minh City",
                ((Spinner) v(R.id.spnAddress)).getSelectedItem().toString());
        DateAdapter dates = (DateAdapter) list(R.id.listDate).getAdapter();
        // The first date tile is today.
        assertEquals(LocalDate.now().toString(), dates.getDataSource().get(0).getFullDate());

        // The empty last tile opens the picker; the picked day comes back on that tile, selected.
        tap(R.id.listDate, 6);
        LocalDate picked = LocalDate.now().plusDays(20);
        pickDate(picked);
        // Tile 6 takes the picked day, and the check waits for it to be filled in.
        waitUntil(() -> picked.toString().equals(dates.getDataSource().get(6).getFullDate()));
        assertEquals(6, dates.getiPosSelect());

        // The calendar icon also opens the picker; its day replaces tile 6 again.
        v(R.id.ivCalendar).performClick();
        LocalDate other = LocalDate.now().plusDays(30);
        pickDate(other);
        waitUntil(() -> other.toString().equals(dates.getDataSource().get(6).getFullDate()));
    }

    @Test
    public void theThreeKindsOfContactAreChosenSavedAndShown() throws Exception {
        loginAs("client1");
        openBooking();
        // Kind 0 is the account's own contact: it shows the account's name and phone without a
        // dialog.
        tap(R.id.rvTraders, 0);
        assertEquals(View.VISIBLE, v(R.id.rlTrader).getVisibility());
        assertEquals("Le Van Cuong", text(R.id.txtShowNameTrader));
        assertEquals("0912000001", text(R.id.txtPhone));

        // A named contact: saved on the server (the reloaded types carry it) and shown.
        tap(R.id.rvTraders, 1);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edtTitle)).setText("Pham Thi Dao");
        ((EditText) named.findViewById(R.id.edtPhone)).setText("0933444555");
        // Two seconds moves past the send button's tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        named.findViewById(R.id.btnSendFeedback).performClick();
        waitUntil(() -> !named.isShowing() && text(R.id.txtShowNameTrader).equals("Pham Thi Dao"));
        assertEquals("0933444555", text(R.id.txtPhone));
        TraderTypeAdapter types = (TraderTypeAdapter) list(R.id.rvTraders).getAdapter();
        // After the contact kinds reload, item 1 carries the saved name.
        waitUntil(() -> "Pham Thi Dao".equals(types.getDataSource().get(1).getTraderAddressName()));

        // A phone-only contact: a short phone is refused here, a malformed one by the server.
        tap(R.id.rvTraders, 2);
        Dialog phoneOnly = ShadowDialog.getLatestDialog();
        EditText phone = phoneOnly.findViewById(R.id.edtPhone);
        View send = phoneOnly.findViewById(R.id.btnSendFeedback);
        // "12345" fails the local check with alert_phone; "12345678x" passes it but the server
        // rejects it with a warning.
        phone.setText("12345");
        send.performClick();
        assertEquals(home.getString(R.string.alert_phone), text(ShadowDialog.getLatestDialog(), R.id.txtContent));
        phone.setText("12345678x");
        send.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertEquals("The phone number must have 9 to 16 digits", text(ShadowDialog.getLatestDialog(), R.id.txtWarningContent));
        phone.setText("0281234567");
        send.performClick();
        waitUntil(() -> !phoneOnly.isShowing());
        // The phone-only contact is shown under the label "Reception desk" with the entered phone.
        assertEquals("Reception desk", text(R.id.txtShowNameTrader));
        assertEquals("0281234567", text(R.id.txtPhone));
    }

    @Test
    public void termsLinksOpenThePagesAndTickingEnablesTheOrderButton() throws Exception {
        loginAs("client1");
        openBooking();
        // Ordering stays disabled until the terms are ticked.
        assertFalse(v(R.id.btnCreateOrder).isEnabled());
        TextView terms = v(R.id.txtLisense);
        Spanned text = (Spanned) terms.getText();
        String[] links = {home.getString(R.string.find_text), home.getString(R.string.find_text_2)};
        for (int i = 0; i < 2; i++) {
            int at = text.toString().indexOf(links[i]);
            // The ClickableSpan at each link's first character is invoked directly; find_text
            // opens WebViewActivity with TYPE 2, find_text_2 with TYPE 1.
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(2 - i, page.getIntExtra("TYPE", 0));
        }
        // Tapping the terms text ticks the radio button and enables ordering.
        terms.performClick();
        assertTrue(((RadioButton) v(R.id.radioButton)).isChecked());
        assertTrue(v(R.id.btnCreateOrder).isEnabled());
    }

    @Test
    public void anOrderIsStoredAndItsSuccessScreenOpensItsDetail() throws Exception {
        loginAs("client1");
        openBooking();
        tap(R.id.listDate, 0);
        tap(R.id.listTime, 1);
        tap(R.id.rvTraders, 0);
        // Another kind of contact, tapped and closed without confirming: the confirmed one is sent.
        tap(R.id.rvTraders, 2);
        // Closing the dialog without confirming keeps contact kind 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();
        // Waits for the spinners before selecting, so that position 2 exists.
        waitUntil(() -> spinnerCount(R.id.spnType) == 3 && spinnerCount(R.id.spnAddress) == 1);
        ((Spinner) v(R.id.spnType)).setSelection(2);
        ((EditText) v(R.id.edtDes)).setText("Two shirts");
        v(R.id.txtLisense).performClick();
        v(R.id.btnCreateOrder).performClick();

        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent success = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderSusscesActivity.class.getName(), success.getComponent().getClassName());
        Order order = server.orders().get(0).getOrder();
        // With this server's data, spinner position 2 is category 3 and time position 1 is time 2.
        assertEquals(3, order.getCategory_id());
        assertEquals(2, order.getOrder_time_id());
        assertEquals(LocalDate.now().toString(), order.getOrder_date());
        assertEquals("Two shirts", order.getDescription());
        assertEquals("0912000001", order.getDetail().getTraderPhone());
        // The order refers to the contact kind at position 0 by its id.
        assertEquals(((TraderTypeAdapter) list(R.id.rvTraders).getAdapter()).getDataSource().get(0).getId(), order.getTrader_id());

        OrderSusscesActivity done = Robolectric.buildActivity(OrderSusscesActivity.class, success).setup().get();
        // btnGoto finishes the success screen and starts DetailOrderActivity.
        done.findViewById(R.id.btnGoto).performClick();
        assertTrue(done.isFinishing());
        Intent detail = shadowOf(done).getNextStartedActivity();
        assertEquals(DetailOrderActivity.class.getName(), detail.getComponent().getClassName());
        DetailOrderActivity shown = Robolectric.buildActivity(DetailOrderActivity.class, detail).setup().get();
        // The detail screen loads the order from the server and shows its code.
        waitUntil(() -> order.getCode().equals(((TextView) shown.findViewById(R.id.txtOrderId)).getText().toString()));

        // A second success screen, built from the same intent, checks that the back icon also
        // finishes it.
        OrderSusscesActivity again = Robolectric.buildActivity(OrderSusscesActivity.class, success).setup().get();
        again.findViewById(R.id.ivBack).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachMissingChoiceShowsItsMessageInOrder() throws Exception {
        signUpWithoutAddress();
        // The server's category list, emptied for the first load.
        Field field = CosmoServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server);
        field = store.getClass().getDeclaredField("categories");
        field.setAccessible(true);
        List<Object> categories = (List<Object>) field.get(store);
        List<Object> kept = new ArrayList<>(categories);
        categories.clear();
        openBooking();
        // The empty category load brings up a warning dialog, which is dismissed before the popups
        // are read.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Ticking the terms enables the order button, so each tap reaches the checks.
        v(R.id.txtLisense).performClick();

        // Missing choices are reported one at a time in this order: date, time, category, address,
        // contact; each step supplies the one just reported.
        assertEquals(home.getString(R.string.alert_add_date), order());
        tap(R.id.listDate, 0);
        assertEquals(home.getString(R.string.alert_add_time), order());
        tap(R.id.listTime, 0);
        assertEquals(home.getString(R.string.alert_add_cate), order());
        categories.addAll(kept);
        // getType and getAddress reload those lists after the server data changes.
        booking.getType();
        waitUntil(() -> spinnerCount(R.id.spnType) == 3);
        assertEquals(home.getString(R.string.alert_add_address), order());
        AddAddressRequest address = new AddAddressRequest();
        address.setAddress("7 Pasteur, District 1");
        server.call("0977000111", "POST", "/api/add_location", address);
        booking.getAddress();
        waitUntil(() -> spinnerCount(R.id.spnAddress) == 1);
        assertEquals(home.getString(R.string.choose_contact), order());
        // None of the attempts reached the server as an order.
        assertEquals(0, server.orders().size());
    }

    @Test
    public void anAccountWithoutAddressesIsAskedForOneWithoutAnError() throws Exception {
        signUpWithoutAddress();
        // Requests then answer in the order they are sent, so the address list is in when the lists are.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        openBooking();
        tap(R.id.listDate, 0);
        tap(R.id.listTime, 0);
        v(R.id.txtLisense).performClick();
        assertEquals(home.getString(R.string.alert_add_address), order());
        Dialog shown = ShadowDialog.getLatestDialog();
        // A warning's text is used as the failure message, so a failure shows what the warning
        // said.
        assertFalse(shown instanceof WarningDialog ? text(shown, R.id.txtWarningContent) : "", shown instanceof WarningDialog);
    }
}
