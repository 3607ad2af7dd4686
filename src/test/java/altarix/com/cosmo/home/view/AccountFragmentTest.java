/*
 * Checks the account page inside the home screen. It covers the profile fields, editing name,
 * phone and address, the contact list, avatar upload and the address list, each checked in the
 * views and in what the test server stores. openAccount builds the home activity, finds the
 * AccountFragment among its pages and waits for the loaded data. Every view helper reads through
 * that fragment, so openAccount must run first. Dialog messages are read with dialogText and popup
 * messages with the imported popupText. later advances the clock before taps, as add does for the
 * add button.
 */
package altarix.com.cosmo.home.view;

import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.add;
import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.fill;
import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.pick;
import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.SettingActivity;
import altarix.com.cosmo.dialog.AddAddressDialog;
import altarix.com.cosmo.dialog.RegisterAddressDialog;
import altarix.com.cosmo.dialog.ShadowPlacesGeocoder;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.model.request.AddAddressRequest;
import altarix.com.cosmo.model.request.AddTraderRequest;

/**
 * Native graphics make BitmapFactory decode real pixels, which the avatar size checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountFragmentTest extends ServerTest {
    /**
     * Set by openAccount; each call replaces both this and account with a freshly built screen.
     */
    private HomeActivity home;
    private Fragment account;

    /** Opens the client's home screen and waits until its account page shows the profile and the addresses. */
    private void openAccount() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The last AccountFragment among the manager's fragments is kept; account stays null if
        // there is none.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            account = page instanceof AccountFragment ? page : account;
        }
        // Switches the pager to the account page before waiting on its views.
        home.findViewById(R.id.btnAccount).performClick();
        // The data counts as loaded only when the name is filled in and the address list has at
        // least one row; the checks assert nothing before that.
        waitUntil(() -> !text(R.id.txtName).isEmpty() && list(R.id.listTraderAddress).getAdapter().getItemCount() > 0);
    }

    private View view(int id) {
        return account.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view(id);
    }

    /** The row at pos of a list, once laid out. */
    private View row(int listId, int pos) throws Exception {
        // Like pick's wait, each check moves the main looper 20 ms so that rows can bind.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list(listId).findViewHolderForAdapterPosition(pos) != null;
        });
        return list(listId).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new java.util.ArrayList<>();
        // Only attached child views are read, so the list must already be laid out; callers call
        // row first.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** The message of the latest dialog (the app's dialog_success or a warning) while it shows, else "". */
    private static String dialogText() {
        // ShadowDialog keeps returning the latest dialog after it is dismissed, hence the
        // isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // WarningDialog puts its message in txtWarningContent, other dialogs in txtContent; a
        // dialog without that view reads as "".
        TextView content = dialog.findViewById(dialog instanceof WarningDialog ? R.id.txtWarningContent : R.id.txtContent);
        return content == null ? "" : content.getText().toString();
    }

    private static void agree() {
        // Taps agree on the latest dialog; this throws if no dialog has been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAgree).performClick();
    }

    private static void later() {
        // Two seconds, the same span add uses, so that the next tap is past its guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void addContact(String login, String name, String phone) throws Exception {
        AddTraderRequest request = new AddTraderRequest();
        request.setTrader_name(name);
        request.setTrader_phone(phone);
        // The contact is created through the server API as the given login, before any screen
        // loads; a code other than 200 fails the check here.
        assertEquals(200, server.call(login, "POST", "/api/add_trader", request).getCode());
    }

    @Test
    public void profileShowsTheAccountItsFirstAddressAndItsContacts() throws Exception {
        // Mai is added before Hoa, so the newest-first order lists Hoa first.
        addContact("client1", "Mai", "0987654321");
        addContact("client1", "Hoa", "0987654322");
        loginAs("client1");
        openAccount();

        User user = server.account("client1").getUser();
        assertEquals("Le Van Cuong", text(R.id.txtName));
        assertEquals("Le Van Cuong", text(R.id.edtName1));
        assertEquals(user.getLocaitonItems().get(0).getFullAddress(), text(R.id.txtAddress));
        assertEquals(user.getLocaitonItems().get(0).getFullAddress(), text(R.id.txtAddress1));
        assertEquals("0912000001", text(R.id.txtPhone));
        assertEquals("client1@cosmo.example", text(R.id.txtEmail));
        // Waiting for row 1 makes sure both contact rows are attached before names reads the
        // children.
        row(R.id.listTrader, 1);
        // Newest contact first.
        assertEquals(java.util.Arrays.asList("Hoa", "Mai"), names(list(R.id.listTrader)));
        // The name field stays read-only until edit is tapped.
        assertFalse(view(R.id.edtName1).isEnabled());

        view(R.id.ivOption).performClick();
        // The option icon opens SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowPlacesGeocoder.class)
    public void editingSavesNameAndPhoneWithThePlacePickedForTheAddress() throws Exception {
        loginAs("client1");
        openAccount();
        // Edit mode enables name, phone and address but not email, shows Save and hides the
        // contact section.
        view(R.id.ivEditName).performClick();
        assertTrue(view(R.id.edtName1).isEnabled());
        assertTrue(view(R.id.txtPhone).isEnabled());
        assertTrue(view(R.id.txtAddress1).isEnabled());
        assertFalse(view(R.id.txtEmail).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, view(R.id.linearLayoutTrader).getVisibility());

        // Tapping the address field opens RegisterAddressDialog. The check builds that dialog from
        // the same intent, so its result reaches this page.
        view(R.id.txtAddress1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterAddressDialog.class.getName(), intent.getComponent().getClassName());
        RegisterAddressDialog dialog = Robolectric.buildActivity(RegisterAddressDialog.class, intent).setup().get();
        // Position 0 for "le loi" is "12 Le Loi, District 1, Ho Chi Minh City" at 10.7743,
        // 106.7009.
        pick(dialog, "le loi", 0, this::waitUntil);
        fill(dialog, R.id.txtBuildingName, "Sky Tower");
        add(dialog);
        waitUntil(dialog::isFinishing);
        // The picked line shows in the address field before anything is saved.
        assertEquals("12 Le Loi, District 1, Ho Chi Minh City", text(R.id.txtAddress1));

        ((TextView) view(R.id.edtName1)).setText("Le Van Cuong Jr");
        ((TextView) view(R.id.txtPhone)).setText("0912000009");
        // Saving sends the edited name and phone together with the picked place.
        view(R.id.btnSave).performClick();
        waitUntil(() -> dialogText().equals("Your profile has been updated"));
        User user = server.account("client1").getUser();
        assertEquals("Le Van Cuong Jr", user.getFullname());
        assertEquals("0912000009", user.getPhone());
        // The picked place, with the building typed in the dialog, replaces the account's first
        // saved location.
        LocaitonItem home = user.getLocaitonItems().get(0);
        assertEquals("12 Le Loi, District 1, Ho Chi Minh City", home.getDescription());
        assertEquals("Sky Tower", home.getBuilding());
        assertEquals(10.7743, Double.parseDouble(home.getLat()), 1e-6);
        // A successful save leaves edit mode: the name field is disabled again and Save is hidden.
        assertFalse(view(R.id.edtName1).isEnabled());
        assertEquals(View.GONE, view(R.id.btnSave).getVisibility());

        agree();
        waitUntil(() -> text(R.id.txtName).equals("Le Van Cuong Jr"));
        // The summary address puts the building before the address line, joined by ", ".
        assertEquals("Sky Tower, 12 Le Loi, District 1, Ho Chi Minh City", text(R.id.txtAddress));
    }

    @Test
    public void nameAndPhoneAreCheckedBeforeSavingOrAddingAContactAndTheServersRefusalShows() throws Exception {
        loginAs("client1");
        openAccount();
        view(R.id.ivEditName).performClick();
        TextView name = (TextView) view(R.id.edtName1);
        TextView phone = (TextView) view(R.id.txtPhone);
        // The checks run in order: name present, phone present, phone format. Each failing value
        // stops the save with its own dialog before any request is sent.
        name.setText("");
        view(R.id.btnSave).performClick();
        assertEquals(home.getString(R.string.alert_add_name), dialogText());
        name.setText("Le Van Cuong Jr");
        phone.setText("");
        view(R.id.btnSave).performClick();
        assertEquals(home.getString(R.string.alert_add_phone), dialogText());
        // "09120000" has 8 digits and fails the local format check with alert_phone.
        phone.setText("09120000");
        view(R.id.btnSave).performClick();
        assertEquals(home.getString(R.string.alert_phone), dialogText());
        // Another account's phone: the server refuses, its message shows.
        phone.setText("0901000001");
        view(R.id.btnSave).performClick();
        // The server refuses another account's phone and its message is shown. The stored name is
        // unchanged and Save stays visible, so the user can retry.
        waitUntil(() -> dialogText().equals("The phone number 0901000001 is already registered"));
        assertEquals("Le Van Cuong", server.account("client1").getUser().getFullname());
        assertEquals(View.VISIBLE, view(R.id.btnSave).getVisibility());

        // The contact dialog applies the same name and phone checks before sending.
        view(R.id.ivAddTraders).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        ((TextView) contact.findViewById(R.id.edtTitle)).setText("");
        ((TextView) contact.findViewById(R.id.edtPhone)).setText("0987654321");
        later();
        contact.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals(home.getString(R.string.alert_add_name), dialogText());
        ((TextView) contact.findViewById(R.id.edtTitle)).setText("Mai");
        ((TextView) contact.findViewById(R.id.edtPhone)).setText("0987654321012345678");
        later();
        contact.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals(home.getString(R.string.alert_phone), dialogText());
        // Neither attempt stored a contact, and the dialog stays open.
        assertTrue(server.account("client1").getUser().getTraders().isEmpty());
        assertTrue(contact.isShowing());
    }

    @Test
    public void aPickedAvatarIsScaledTurnedUprightUploadedAndThenShownByTheProfile() throws Exception {
        loginAs("client1");
        openAccount();
        view(R.id.btnAvatar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The result is matched by AccountFragment.REQUEST_PICK_IMAGE, so the picker must have
        // been started with that code.
        assertEquals(AccountFragment.REQUEST_PICK_IMAGE, picker.requestCode);
        // A landscape picture taken with the camera held upright (EXIF: turn 90 degrees).
        File photo = photo(home, 1600, 800, ExifInterface.ORIENTATION_ROTATE_90);
        // The photo's Uri is delivered as the picker's result, which starts the scaling and
        // upload.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The upload is asynchronous, and the server gets an avatar URL only when it completes.
        waitUntil(() -> server.account("client1").getUser().getAvatar() != null);
        String avatar = server.account("client1").getUser().getAvatar();
        Bitmap uploaded;
        // The stored URL is fetched and decoded so that the check measures the uploaded bitmap
        // itself.
        try (InputStream in = new URL(avatar).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // avatar_size_uploading is 400 px here: sampled by 4 to 400x200, then turned upright.
        assertEquals(200, uploaded.getWidth());
        // The 90-degree turn swaps 400x200 to 200x400.
        assertEquals(400, uploaded.getHeight());

        // A fresh home screen reloads the profile, now carrying the avatar URL.
        openAccount();
        ImageView shown = (ImageView) view(R.id.ivAvatar);
        waitUntil(() -> {
            // Picasso hands finished loads to the screen in batches, 200 ms apart on the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Drawable drawable = shown.getDrawable();
            // The wait ends only once the image view holds a bitmap 400 px high, the uploaded
            // height.
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getHeight() == 400;
        });
        assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aContactIsAddedAndShownThenRemovedAfterConfirming() throws Exception {
        loginAs("client1");
        openAccount();
        view(R.id.ivAddTraders).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        ((TextView) contact.findViewById(R.id.edtTitle)).setText("Mai");
        ((TextView) contact.findViewById(R.id.edtPhone)).setText("0987654321");
        later();
        contact.findViewById(R.id.btnSendFeedback).performClick();
        // The success message is a new dialog; the wait needs a newer dialog than the contact one,
        // and it must be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != contact && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(contact.isShowing());
        assertEquals(home.getString(R.string.label_contact_added), dialogText());
        // The server stores the entered phone as the contact's traderAddressPhone.
        assertEquals("0987654321", server.account("client1").getUser().getTraders().get(0).getTraderAddressPhone());
        agree();
        assertEquals("Mai", ((TextView) row(R.id.listTrader, 0).findViewById(R.id.txtName)).getText().toString());

        // Removing a contact asks for confirmation in a popup rather than a dialog.
        row(R.id.listTrader, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals(home.getString(R.string.label_confirm_delete_contact), popupText());
        later();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtAgree).performClick();
        waitUntil(() -> dialogText().equals(home.getString(R.string.alert_delete_trader)));
        assertTrue(server.account("client1").getUser().getTraders().isEmpty());
        agree();
        // After the delete is confirmed, the contact list reloads to empty.
        waitUntil(() -> list(R.id.listTrader).getAdapter().getItemCount() == 0);
    }

    @Test
    public void addressesAreListedAndAnyButTheDefaultRemovedAfterConfirming() throws Exception {
        // A second address is added through the API before login, so the page loads with two
        // addresses.
        AddAddressRequest second = new AddAddressRequest();
        second.setAddress("20 Nguyen Hue, District 1, Ho Chi Minh City");
        second.setLat("10.7740");
        second.setLng("106.7035");
        server.call("client1", "POST", "/api/add_location", second);
        loginAs("client1");
        openAccount();
        List<LocaitonItem> saved = server.account("client1").getUser().getLocaitonItems();
        assertEquals(2, list(R.id.listTraderAddress).getAdapter().getItemCount());
        assertEquals(saved.get(0).getFullAddress(),
                ((TextView) row(R.id.listTraderAddress, 0).findViewById(R.id.txtName)).getText().toString());
        // The first, default address has no remove icon; the second has one.
        assertEquals(View.GONE, row(R.id.listTraderAddress, 0).findViewById(R.id.ivRemove).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.listTraderAddress, 1).findViewById(R.id.ivRemove).getVisibility());

        // As with contacts, removal goes through a confirmation popup before the server is called.
        row(R.id.listTraderAddress, 1).findViewById(R.id.ivRemove).performClick();
        assertEquals(home.getString(R.string.alert_confirm_address), popupText());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtAgree).performClick();
        waitUntil(() -> dialogText().equals(home.getString(R.string.alert_delete_address)));
        // The server's address list read before the delete must now hold one entry.
        assertEquals(1, saved.size());
        agree();
        // After the success dialog, the address list shows one row.
        assertEquals(1, list(R.id.listTraderAddress).getAdapter().getItemCount());

        view(R.id.ivAddTradersAddress).performClick();
        // The add icon opens AddAddressDialog.
        assertEquals(AddAddressDialog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
