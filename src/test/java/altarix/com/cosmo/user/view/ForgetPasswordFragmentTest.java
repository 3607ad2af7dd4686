/*
 * Drives the forgot-password form, opened from the login screen, against the test server. A known
 * address gets a confirmation popup whose agree button starts UserActivity again on the login
 * fragment. An unknown address gets the server's message in a warning dialog. A reply that arrives
 * after back was pressed must make the observer throw nothing. Each test goes through send, which
 * clicks send and returns without waiting for the reply.
 */
package altarix.com.cosmo.user.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.user.UserActivity;

import java.util.Collections;

public class ForgetPasswordFragmentTest extends ServerTest {

    private static UserActivity send(String email) {
        UserActivity screen = LoginFragmentTest.open("LoginFragment");
        screen.findViewById(R.id.btnForgot).performClick();
        // Idling the main looper runs the fragment transaction that the forgot button queued, so
        // the form can be found by its tag on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getSupportFragmentManager().findFragmentByTag("ForgetPasswordFragment").getView();
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        form.findViewById(R.id.btnSend).performClick();
        return screen;
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null until a popup has been opened, and again once the latest one is closed; waitUntil
        // polls this until the confirmation appears.
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void knownEmailGetsTheConfirmationThenTheLoginScreen() throws Exception {
        UserActivity screen = send("client1@cosmo.example");
        waitUntil(() -> popup() != null);
        View content = popup().getContentView();
        assertEquals("The instructions to reset your password have been sent to client1@cosmo.example",
                ((TextView) content.findViewById(R.id.txtContent)).getText().toString());

        content.findViewById(R.id.txtAgree).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LoginFragment", next.getStringExtra("FRAGMENT_CLASS_NAME_START"));
    }

    @Test
    public void unknownEmailShowsTheServersError() throws Exception {
        send("nobody@cosmo.example");
        waitUntil(() -> LoginFragmentTest.warningText() != null);
        assertEquals("No account uses the email address nobody@cosmo.example", LoginFragmentTest.warningText());
    }

    @Test
    public void aReplyAfterBackThrowsNothing() {
        // The reply is held back until back has been pressed, so an empty list means the late
        // reply reached an observer that threw nothing.
        assertEquals(Collections.emptyList(),
                LoginFragmentTest.thrownByAReplyAfter(() -> send("nobody@cosmo.example"), Activity::onBackPressed));
    }
}
