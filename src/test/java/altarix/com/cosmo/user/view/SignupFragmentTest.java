/*
 * Tests the sign-up form, reached from the login screen, against the test server. A valid form
 * must create an account with role 2 and the typed name, phone, email and password, then log it in
 * and open HomeActivity. A phone that is too short must be refused on screen with no account
 * created, and a mismatched confirmation must show the server's refusal. A location posted earlier
 * as a sticky EventBus event fills the address field, and back must unregister the form. signUp
 * fixes every field except phone and confirmation, so each test varies only those two.
 */
package altarix.com.cosmo.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;

import java.util.Collections;

public class SignupFragmentTest extends ServerTest {

    /** From the login screen: opens sign-up, fills the form and sends it. Returns the screen. */
    public static UserActivity signUp(String phone, String confirmPassword) {
        UserActivity screen = LoginFragmentTest.open("LoginFragment");
        screen.findViewById(R.id.btnSignup).performClick();
        // Runs the fragment transaction queued by the sign-up button, so SignupFragment can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getSupportFragmentManager().findFragmentByTag("SignupFragment").getView();
        ((EditText) form.findViewById(R.id.txtFullname)).setText("Pham Thi Dung");
        ((EditText) form.findViewById(R.id.txtPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.txtEmail)).setText("dung@cosmo.example");
        ((EditText) form.findViewById(R.id.txtPassword)).setText("secret1");
        ((EditText) form.findViewById(R.id.txtConfirmPassword)).setText(confirmPassword);
        form.findViewById(R.id.btnSignup).performClick();
        return screen;
    }

    @Test
    public void signUpFromLoginCreatesAClientAndLogsIn() throws Exception {
        UserActivity screen = signUp("0987654321", "secret1");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        User created = server.account("0987654321").getUser();
        assertEquals(2, created.getRole());
        assertEquals("Pham Thi Dung", created.getFullname());
        assertEquals("secret1", server.account("dung@cosmo.example").getPassword());
        assertEquals(created.getToken(), CacheUser.getUserInfo().getToken());
    }

    @Test
    public void shortPhoneIsRefusedOnScreenAndServerRefusalsAreShown() throws Exception {
        UserActivity screen = signUp("09876543", "secret1");
        // There is no waitUntil here: the popup for the 8-digit phone is expected at once, and
        // assertNull on the account checks that no account with that phone was created.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(screen.getString(R.string.alert_phone),
                ((TextView) popup.getContentView().findViewById(R.id.txtContent)).getText().toString());
        assertNull(server.account("09876543"));

        UserActivity mismatch = signUp("0987654321", "secret2");
        waitUntil(() -> LoginFragmentTest.warningText() != null);
        assertEquals("The password confirmation does not match", LoginFragmentTest.warningText());
        assertNull(server.account("0987654321"));
        assertNull(shadowOf(mismatch).getNextStartedActivity());
    }

    @Test
    public void anEarlierAddressPickIsShownAndBackReleasesTheForm() throws Exception {
        LocaitonItem picked = new LocaitonItem();
        picked.setDescription("45 Le Loi, Hue");
        // Posted sticky before the form exists, so the fragment still receives it once it
        // registers with EventBus.
        EventBus.getDefault().postSticky(picked);
        UserActivity screen = LoginFragmentTest.open("LoginFragment");
        screen.findViewById(R.id.btnSignup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = screen.getSupportFragmentManager().findFragmentByTag("SignupFragment");
        assertEquals("45 Le Loi, Hue", ((TextView) form.getView().findViewById(R.id.txtAddress)).getText().toString());

        screen.onBackPressed();
        // EventBus holds a reference to each registered subscriber, so the removed form must be
        // unregistered after back.
        assertFalse(EventBus.getDefault().isRegistered(form));
    }

    @Test
    public void aReplyAfterBackThrowsNothing() {
        assertEquals(Collections.emptyList(),
                LoginFragmentTest.thrownByAReplyAfter(() -> signUp("0987654321", "secret1"), Activity::onBackPressed));
        // The late reply throws nothing, and the account is still created: leaving the screen does
        // not stop a request that was already sent.
        assertNotNull(server.account("0987654321"));
    }
}
