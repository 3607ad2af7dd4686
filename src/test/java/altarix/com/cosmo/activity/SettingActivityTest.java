/*
 * Robolectric tests for the settings screens against the test server. One test logs out and checks
 * that the old token is refused. Others check that changing the password needs the current one and
 * a matching confirmation, and that an unreachable server shows a warning. The last saves a
 * language and checks that the home screen reopens in it. The helpers read the latest popup window
 * or warning dialog and check that the login screen was started.
 */
package altarix.com.cosmo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.PrefUtils;

public class SettingActivityTest extends ServerTest {

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returning null for a missing or closed popup lets waitUntil(() -> popup() != null) wait
        // for one to appear.
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static String warningText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The empty string for no open dialog lets tests wait on a non-empty warning.
        return dialog == null || !dialog.isShowing() ? ""
                : ((TextView) dialog.findViewById(R.id.txtWarningContent)).getText().toString();
    }

    private static void assertLoginOpened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LoginFragment", next.getStringExtra("FRAGMENT_CLASS_NAME_START"));
        // Along with opening the login, the cached user must be cleared.
        assertFalse(CacheUser.isLogin());
    }

    @Test
    public void logOutEndsTheTokenAndOpensTheLogin() throws Exception {
        User user = loginAs("client1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ivLogout).performClick();
        waitUntil(() -> popup() != null);
        popup().getContentView().findViewById(R.id.txtAgree).performClick();
        assertLoginOpened(setting);

        // The old token is sent after logout. HttpURLConnection.getInputStream throws for 4xx
        // statuses, so this reads a body that reports 401 in its text.
        HttpURLConnection profile = (HttpURLConnection) new URL(server.getEndpoint() + "/api/profile").openConnection();
        profile.setRequestProperty("Authorization", user.getToken());
        try (InputStream in = profile.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("401"));
        }
    }

    @Test
    public void changingThePasswordNeedsTheCurrentOneAndAMatchThenOpensTheLogin() throws Exception {
        loginAs("client1");
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView current = change.findViewById(R.id.edtPassCurrent);
        TextView fresh = change.findViewById(R.id.edtPassNew);
        TextView confirm = change.findViewById(R.id.edtPassConfirm);
        // The current password is left empty, so the first press must ask for it.
        fresh.setText("654321");
        confirm.setText("654321");
        change.findViewById(R.id.btnChange).performClick();
        assertEquals(change.getString(R.string.type_current_password), warningText());
        ShadowDialog.getLatestDialog().dismiss();

        current.setText("123456");
        // The confirmation now differs by one digit. Only the presence of a warning is checked,
        // and the stored password must stay "123456".
        confirm.setText("654320");
        change.findViewById(R.id.btnChange).performClick();
        assertTrue(warningText().length() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("123456", server.account("client1").getPassword());

        // With a matching confirmation the server's password changes before the confirm popup
        // shows; agreeing then opens the login.
        confirm.setText("654321");
        change.findViewById(R.id.btnChange).performClick();
        waitUntil(() -> popup() != null);
        assertEquals("654321", server.account("client1").getPassword());
        popup().getContentView().findViewById(R.id.txtAgree).performClick();
        assertLoginOpened(change);
    }

    @Test
    public void aPasswordChangeThatCannotReachTheServerIsShown() throws Exception {
        loginAs("client1");
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((TextView) change.findViewById(R.id.edtPassCurrent)).setText("123456");
        ((TextView) change.findViewById(R.id.edtPassNew)).setText("654321");
        ((TextView) change.findViewById(R.id.edtPassConfirm)).setText("654321");
        // All fields are valid before the server stops, so only the failed request can produce the
        // warning.
        server.stop();
        change.findViewById(R.id.btnChange).performClick();
        waitUntil(() -> warningText().length() > 0);
    }

    @Test
    public void aChosenLanguageIsStoredSentAndTheHomeComesBackInIt() throws Exception {
        loginAs("client1");
        // Starting from "vi" makes choosing Japanese a real change.
        PrefUtils.getInstance().putString("LANGUAGE", "vi");
        Activity language = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        language.findViewById(R.id.btnJapanese).performClick();
        language.findViewById(R.id.btnSave).performClick();
        // The activity finishes after the save, and by then the preference and the server account
        // both hold "ja".
        waitUntil(language::isFinishing);

        assertEquals("ja", PrefUtils.getInstance().getString("LANGUAGE"));
        assertEquals("ja", server.account("client1").getLanguage());
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The Japanese header title shows that the new locale reached the rebuilt home screen.
        assertEquals("予約", ((TextView) home.findViewById(R.id.txtTitleHeader)).getText().toString());
    }
}
