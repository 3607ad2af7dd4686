/*
 * Tests the password change that a shipper's first login leads to, run against the test server. A
 * helper logs in, opens the change screen, fills the current, new and confirmation fields and
 * presses change. The tests then wait for the popup or the warning dialog and compare the result
 * with the password the server stores. A success must also mark the first login as done, both in
 * memory and in the saved preferences.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.user.view.LoginFragmentTest;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.PrefUtils;

public class FirstLoginFragmentTest extends ServerTest {

    /** shipper1 (first_login 0) logged in, on the screen login sends it to. */
    private UserActivity change(String current, String newPassword) throws Exception {
        loginAs("shipper1");
        UserActivity screen = LoginFragmentTest.open("FirstLoginFragment");
        ((EditText) screen.findViewById(R.id.txtOldPass)).setText(current);
        ((EditText) screen.findViewById(R.id.txtNewPassword)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.txtConfirmPassword)).setText(newPassword);
        // The new and confirm fields get the same value, so only the current password can make the
        // change fail.
        screen.findViewById(R.id.btnChangePass).performClick();
        return screen;
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when there is no popup or the latest one is already closed.
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void changingThePasswordUpdatesItOnTheServerAndOpensShipperHome() throws Exception {
        UserActivity screen = change("123456", "654321");
        waitUntil(() -> popup() != null);
        View content = popup().getContentView();
        assertEquals(screen.getString(R.string.alert_add_change),
                ((TextView) content.findViewById(R.id.txtContent)).getText().toString());
        // The server now stores the new password.
        assertEquals("654321", server.account("shipper1").getPassword());

        content.findViewById(R.id.txtAgree).performClick();
        // Agreeing on the popup opens the shipper home.
        assertEquals(HomeShipperActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, CacheUser.getUserInfo().getFirstLogin());
        // The flag is checked both in memory and in the user JSON saved under CACHE_USER_INFO.
        assertEquals(1, LoganSquare.parse(PrefUtils.getInstance().getString("CACHE_USER_INFO"), User.class).getFirstLogin());
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersMessage() throws Exception {
        change("111111", "654321");
        waitUntil(() -> LoginFragmentTest.warningText() != null);
        assertEquals("The current password is wrong", LoginFragmentTest.warningText());
        // A refused change leaves the stored password as it was.
        assertEquals("123456", server.account("shipper1").getPassword());
    }

    @Test
    public void aFailedRequestShowsAWarning() throws Exception {
        loginAs("shipper1");
        UserActivity screen = LoginFragmentTest.open("FirstLoginFragment");
        // The server is stopped before the click, so the request cannot be answered, and a warning
        // dialog must still appear.
        server.stop();
        screen.findViewById(R.id.btnChangePass).performClick();
        waitUntil(() -> LoginFragmentTest.warningText() != null);
    }
}
