/*
 * Drives the account page of the shipper home screen against the test server. The tests cover
 * loading the profile, editing the name, phone and address and saving them, checks made on the
 * device, a refusal from the server, picking and uploading an avatar, and EventBus registration
 * across a recreated activity. Each test logs in, builds HomeShipperActivity, finds the page among
 * its fragments and waits for the shipper's id to appear, which marks the profile as loaded.
 * Results are read both from the views and from the server's stored account, so a pass means the
 * change reached the server and not only the screen.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.SettingActivity;
import altarix.com.cosmo.dialog.RegisterAddressDialog;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.dialog.WarningDialog;

public class AccountFragmentTest extends ServerTest {

    @Test
    public void accountShowsTheProfileAndSavesEdits() throws Exception {
        loginAs("shipper1");
        HomeShipperActivity home = Robolectric.buildActivity(HomeShipperActivity.class).setup().get();
        Fragment account = page(home, AccountFragment.class);
        // "SP001" shows only once the profile request has been answered, so every other field is
        // read after this wait.
        waitUntil(() -> "SP001".equals(text(account, R.id.txtId)));
        assertEquals("shipper1", text(account, R.id.txtName));
        assertEquals("Nguyen Van An", text(account, R.id.edtName1));
        assertEquals("12 Le Loi, District 1, Ho Chi Minh City", text(account, R.id.txtAddress));
        assertEquals("12 Le Loi, District 1, Ho Chi Minh City", text(account, R.id.txtAddress1));
        assertEquals("0901000001", text(account, R.id.txtPhone));
        assertEquals("shipper1@cosmo.example", text(account, R.id.txtEmail));

        account.getView().findViewById(R.id.ivOption).performClick();
        // The options icon starts the settings activity, and the started intent is read from the
        // shadow.
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        account.getView().findViewById(R.id.ivEditName).performClick();
        assertTrue(account.getView().findViewById(R.id.edtName1).isEnabled());
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.btnSave).getVisibility());
        // The address field opens the address picker as an activity. The chosen place does not
        // come back as an activity result; it comes back as shown below.
        account.getView().findViewById(R.id.txtAddress1).performClick();
        assertEquals(RegisterAddressDialog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The address dialog hands the picked place back as a sticky event.
        LocaitonItem picked = new LocaitonItem();
        picked.setDescription("7 Pasteur, District 1");
        picked.setLat("10.7769");
        picked.setLng("106.7009");
        EventBus.getDefault().postSticky(picked);
        // This is checked right after posting, with no wait, so the page must take the sticky
        // event on the posting thread.
        assertEquals("7 Pasteur, District 1", text(account, R.id.txtAddress1));

        ((TextView) account.getView().findViewById(R.id.edtName1)).setText("Nguyen Van Anh");
        ((TextView) account.getView().findViewById(R.id.txtPhone)).setText("0909123456");
        account.getView().findViewById(R.id.btnSave).performClick();
        // The success popup appears only after the server answers. popupText returns "" until
        // then, so the wait keeps polling instead of failing.
        waitUntil(() -> popupText(home).equals(home.getString(R.string.alert_update_edit)));
        User saved = server.account("shipper1").getUser();
        assertEquals("Nguyen Van Anh", saved.getFullname());
        assertEquals("0909123456", saved.getPhone());
        // The server keeps the description of the picked place, not the address the profile loaded
        // with.
        assertEquals("7 Pasteur, District 1", saved.getAddress());
        // A successful save also leaves edit mode: the name field is disabled again and save is
        // hidden.
        assertFalse(account.getView().findViewById(R.id.edtName1).isEnabled());
        assertEquals(View.GONE, account.getView().findViewById(R.id.btnSave).getVisibility());

        // Agreeing on the popup refreshes the page, so the upper address field catches up with the
        // saved one.
        popup(home).getContentView().findViewById(R.id.txtAgree).performClick();
        waitUntil(() -> "7 Pasteur, District 1".equals(text(account, R.id.txtAddress)));
    }

    @Test
    public void savingRefusesAMissingNameOrPhoneAndShowsTheServersRefusal() throws Exception {
        loginAs("shipper1");
        HomeShipperActivity home = Robolectric.buildActivity(HomeShipperActivity.class).setup().get();
        Fragment account = page(home, AccountFragment.class);
        waitUntil(() -> "SP001".equals(text(account, R.id.txtId)));
        account.getView().findViewById(R.id.ivEditName).performClick();
        TextView name = account.getView().findViewById(R.id.edtName1);
        TextView phone = account.getView().findViewById(R.id.txtPhone);
        View save = account.getView().findViewById(R.id.btnSave);

        // The first four saves are stopped on the device: an empty name, an empty phone, then an
        // 8-digit and a 17-digit number, which both get the phone alert.
        name.setText("");
        save.performClick();
        assertEquals("Vui lòng nhập họ tên.", popupText(home));
        name.setText("Nguyen Van Anh");
        phone.setText("");
        save.performClick();
        assertEquals("Vui lòng nhập số điện thoại.", popupText(home));
        phone.setText("09012345");
        save.performClick();
        assertEquals(home.getString(R.string.alert_phone), popupText(home));
        phone.setText("09012345678901234");
        save.performClick();
        assertEquals(home.getString(R.string.alert_phone), popupText(home));
        // None of those attempts reached the server, because the stored name is still the original
        // one.
        assertEquals("Nguyen Van An", server.account("shipper1").getUser().getFullname());

        // Another account's phone: the server refuses and its message shows.
        phone.setText("0901000002");
        save.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertEquals("The phone number 0901000002 is already registered",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtWarningContent)).getText().toString());
        // After a refusal the page stays in edit mode with save still shown, so the number can be
        // corrected and sent again.
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("Nguyen Van An", server.account("shipper1").getUser().getFullname());
    }

    @Test
    public void avatarIsScaledTurnedUprightAndUploaded() throws Exception {
        loginAs("shipper1");
        HomeShipperActivity home = Robolectric.buildActivity(HomeShipperActivity.class).setup().get();
        Fragment account = page(home, AccountFragment.class);
        waitUntil(() -> "SP001".equals(text(account, R.id.txtId)));

        account.getView().findViewById(R.id.btnAvatar).performClick();
        // The avatar button asks for an image with ACTION_GET_CONTENT. The test answers that
        // request itself with a generated photo file.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(AccountFragment.REQUEST_PICK_IMAGE, picker.requestCode);
        // A landscape photo taken with the camera held upright (EXIF: rotate 90).
        File photo = photo(home, 2400, 1200, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtContent) != null
                && "Your avatar has been updated".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txtContent)).getText().toString()));
        // The server stores a URL for the uploaded image, which is fetched and decoded here to
        // check its size.
        String avatar = server.account("shipper1").getUser().getAvatar();
        assertNotNull(avatar);
        Bitmap uploaded;
        try (InputStream in = new URL(avatar).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // 400 px target: sampled by 4 to 600x300, then turned upright.
        assertEquals(300, uploaded.getWidth());
        // The 600x300 sample swaps its sides when it is turned a quarter turn, giving 300 wide by
        // 600 tall.
        assertEquals(600, uploaded.getHeight());
        // The picked photo itself is left as it was.
        assertEquals(2400, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void aRecreatedScreenLeavesTheOldAccountPageOffTheBus() throws Exception {
        loginAs("shipper1");
        ActivityController<HomeShipperActivity> controller = Robolectric.buildActivity(HomeShipperActivity.class).setup();
        AccountFragment old = page(controller.get(), AccountFragment.class);
        controller.recreate();
        // After recreate only the new page is registered, so later events, sticky ones included,
        // reach just the live page.
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(page(controller.get(), AccountFragment.class)));
    }

    /**
     * Returns the first attached fragment of the given type. If there is none, the test fails with
     * an AssertionError that names the type.
     */
    static <T extends Fragment> T page(HomeShipperActivity home, Class<T> type) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The id must belong to a TextView in the fragment's view, or the cast fails.
     */
    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest popup window shown anywhere in the application, which may already have
     * been dismissed.
     */
    static PopupWindow popup(Activity activity) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns "" when there is no popup or the latest one is closed, so callers can compare the
     * text without a null check.
     */
    static String popupText(Activity activity) {
        PopupWindow window = popup(activity);
        return window == null || !window.isShowing() ? ""
                : ((TextView) window.getContentView().findViewById(R.id.txtContent)).getText().toString();
    }
}
