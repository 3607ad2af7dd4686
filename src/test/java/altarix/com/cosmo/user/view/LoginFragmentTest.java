/*
 * Tests the login form against the test server and also holds helpers that the other user-screen
 * tests reuse. A right password must cache the account's token, finish the screen and route by
 * role. A wrong one must show the server's message and leave nobody logged in. A reply that
 * arrives after the activity is recreated must throw nothing. For that last check the network
 * reply is held on a TestScheduler and released only after the user has left.
 */
package altarix.com.cosmo.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import rx.schedulers.TestScheduler;

public class LoginFragmentTest extends ServerTest {

    /** UserActivity opened on the given fragment, as the app's intents open it. */
    public static UserActivity open(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("FRAGMENT_CLASS_NAME_START", fragment);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    /** The text of the WarningDialog on screen, or null. */
    public static String warningText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a WarningDialog that is still showing, so a dismissed
        // or different dialog reads as no warning.
        return dialog instanceof WarningDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.txtWarningContent)).getText().toString() : null;
    }

    public static UserActivity typeAndLogIn(String name, String password) {
        UserActivity screen = open("LoginFragment");
        ((EditText) screen.findViewById(R.id.txtUsername)).setText(name);
        ((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    /**
     * Sends a request, holds it while the user leaves the screen, then lets the reply in. Returns what the reply's
     * observer threw (RxJava hands such a throw to its onError).
     */
    public static List<Throwable> thrownByAReplyAfter(Supplier<UserActivity> request, Consumer<UserActivity> leave) {
        TestScheduler network = new TestScheduler();
        // Schedulers.io() now returns this TestScheduler, which runs queued work only on
        // triggerActions, so the request waits unanswered while the screen is left.
        RxJavaHooks.setOnIOScheduler(scheduler -> network);
        List<Throwable> thrown = new ArrayList<>();
        // RxJavaPlugins accepts only one error handler registration, so reset first clears any
        // handler set earlier.
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                thrown.add(e);
            }
        });
        try {
            leave.accept(request.get());
            // The first idle runs what leaving the screen posted to the main thread before any
            // reply exists. triggerActions then runs the queued request, and the second idle
            // delivers its reply on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            network.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            return thrown;
        } finally {
            // Resetting in finally stops this call's handler from collecting errors in later
            // tests, even when the request or leave throws.
            RxJavaPlugins.getInstance().reset();
        }
    }

    private Intent logIn(String name) throws Exception {
        UserActivity screen = typeAndLogIn(name, "123456");
        // The next intent is only peeked here, not taken, so it is still there to be returned at
        // the end.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        assertEquals(server.account(name).getUser().getToken(), CacheUser.getUserInfo().getToken());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rightPasswordLogsInAndRoutesByRole() throws Exception {
        assertEquals(HomeActivity.class.getName(), logIn("client1").getComponent().getClassName());

        Intent firstLogin = logIn("shipper1");
        assertEquals(UserActivity.class.getName(), firstLogin.getComponent().getClassName());
        assertEquals("FirstLoginFragment", firstLogin.getStringExtra("FRAGMENT_CLASS_NAME_START"));

        // shipper1 is routed to FirstLoginFragment. After setFirstLogin(1) on shipper2's account,
        // the same login routes straight to HomeShipperActivity.
        server.account("shipper2").getUser().setFirstLogin(1);
        assertEquals(HomeShipperActivity.class.getName(), logIn("shipper2").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        UserActivity screen = typeAndLogIn("client1", "654321");
        waitUntil(() -> warningText() != null);
        assertEquals("Wrong username or password", warningText());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(CacheUser.isLogin());
    }

    @Test
    public void aReplyAfterTheScreenTurnsThrowsNothing() {
        assertEquals(Collections.emptyList(),
                thrownByAReplyAfter(() -> typeAndLogIn("client1", "654321"), Activity::recreate));
    }
}
