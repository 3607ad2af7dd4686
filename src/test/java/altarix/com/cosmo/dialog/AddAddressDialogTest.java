/*
 * Robolectric checks of the add-address screen for a logged-in client. Each check runs against the
 * test server that ServerTest provides. Both use RegisterAddressDialogTest's pick, fill and add
 * helpers, and suggestions come from the shadowed geocoder. One check runs a full add and reads
 * the account's stored locations and the success popup. The other shows the empty-search popup,
 * and shows that an ended session opens the login screen without saving anything. Each check logs
 * in before the activity is built, because the screen works on that account.
 */
package altarix.com.cosmo.dialog;

import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.add;
import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.fill;
import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.pick;
import static altarix.com.cosmo.dialog.RegisterAddressDialogTest.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;

/**
 * The shadow answers geocoder searches from ShadowPlacesGeocoder.PLACES, so the searches below
 * resolve to the coordinates listed there.
 */
@Config(shadows = ShadowPlacesGeocoder.class)
public class AddAddressDialogTest extends ServerTest {

    @Test
    public void searchingPickingFillingAndAddingSavesTheAddress() throws Exception {
        loginAs("client1");
        AddAddressDialog dialog = Robolectric.buildActivity(AddAddressDialog.class).setup().get();
        // Only the third PLACES entry contains "nguyen hue", so suggestion 0 is "20 Nguyen Hue,
        // District 1, Ho Chi Minh City" at 10.7740, 106.7035.
        pick(dialog, "nguyen hue", 0, this::waitUntil);
        fill(dialog, R.id.txtHomeStreetNumber, "20A");
        fill(dialog, R.id.txtBuildingName, "Saigon Center");
        fill(dialog, R.id.txtNoteDrivers, "Leave it at the desk");
        add(dialog);
        // Typing on while the picked place is looked up still adds the picked address.
        fill(dialog, R.id.txtSearch, "nguyen hue 20");

        // The save goes through the server asynchronously, so this polls until the success popup
        // shows; popupText gives null while no popup is showing.
        waitUntil(() -> dialog.getString(R.string.alert_sussces_address).equals(popupText()));
        List<LocaitonItem> saved = server.account("client1").getUser().getLocaitonItems();
        // client1 starts with one saved address (the other check asserts 1 before any add), so the
        // new one is appended at index 1.
        assertEquals(2, saved.size());
        LocaitonItem added = saved.get(1);
        assertEquals("20 Nguyen Hue, District 1, Ho Chi Minh City", added.getDescription());
        // Coordinates are stored as strings; parsing them and comparing within 1e-6 keeps the
        // check independent of their exact formatting.
        assertEquals(10.7740, Double.parseDouble(added.getLat()), 1e-6);
        assertEquals(106.7035, Double.parseDouble(added.getLng()), 1e-6);
        assertEquals("20A", added.getHouseStreetNumber());
        assertEquals("Saigon Center", added.getBuilding());
        assertEquals("Leave it at the desk", added.getNotes());

        // Tapping the success popup's agree button closes the screen, hence isFinishing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtAgree).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void anEmptySearchShowsItsPopupAndAnEndedSessionOpensTheLogin() throws Exception {
        loginAs("client1");
        AddAddressDialog dialog = Robolectric.buildActivity(AddAddressDialog.class).setup().get();
        // Nothing was picked, so add shows the label_enter_address popup and sends nothing; the
        // account keeps its one address.
        add(dialog);
        assertEquals(dialog.getString(R.string.label_enter_address), popupText());
        assertEquals(1, server.account("client1").getUser().getLocaitonItems().size());

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtAgree).performClick();
        // Agreeing dismisses the popup, and popupText then reports null.
        assertEquals(null, popupText());

        // Replacing the cached token makes the server treat the next request as coming from an
        // ended session.
        CacheUser.getUserInfo().setToken("ended");
        pick(dialog, "le loi", 0, this::waitUntil);
        add(dialog);
        // The login screen is started only after the request fails asynchronously, so the check
        // waits for a started activity.
        waitUntil(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent login = shadowOf(dialog).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LoginFragment", login.getStringExtra("FRAGMENT_CLASS_NAME_START"));
        // On an ended session the screen stays open and the server still holds only the original
        // address.
        assertFalse(dialog.isFinishing());
        assertEquals(1, server.account("client1").getUser().getLocaitonItems().size());
    }
}
