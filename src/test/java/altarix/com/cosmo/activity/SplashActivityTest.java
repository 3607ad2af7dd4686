/*
 * Robolectric tests for the splash screen's language choice and routing. The first checks that
 * choosing the second language row stores and applies "en", then opens the login when nobody is
 * logged in. The second checks the screen the choose button opens for a client, for a shipper on
 * first login and for a shipper past it.
 */
package altarix.com.cosmo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.PrefUtils;

public class SplashActivityTest extends ServerTest {

    @Test
    public void choosingALanguageStoresItAndOpensLoginWhenLoggedOut() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView languages = splash.findViewById(R.id.rvLanguage);
        // Three language rows are offered; the row at position 1 is the one that yields "en".
        assertEquals(3, languages.getAdapter().getItemCount());

        languages.findViewHolderForAdapterPosition(1).itemView.performClick();
        splash.findViewById(R.id.btnChooseLanguage).performClick();

        assertEquals("en", PrefUtils.getInstance().getString("LANGUAGE"));
        // The locale must be applied to the current resources at once, as well as saved.
        assertEquals("en", splash.getResources().getConfiguration().locale.getLanguage());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LoginFragment", next.getStringExtra("FRAGMENT_CLASS_NAME_START"));
    }

    /** The screen the choose button opens for the user logged in now. */
    private static Intent choose() {
        // Each call builds a new splash screen and presses choose without picking a row.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnChooseLanguage).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aLoggedInUserIsRoutedByRoleAndFirstLogin() throws Exception {
        loginAs("client1");
        assertEquals(HomeActivity.class.getName(), choose().getComponent().getClassName());

        loginAs("shipper1");
        Intent firstLogin = choose();
        assertEquals(UserActivity.class.getName(), firstLogin.getComponent().getClassName());
        assertEquals("FirstLoginFragment", firstLogin.getStringExtra("FRAGMENT_CLASS_NAME_START"));

        // The flag is set on the server account before logging in, so shipper2's login carries it
        // and skips the first-login page that shipper1 gets.
        server.account("shipper2").getUser().setFirstLogin(1);
        loginAs("shipper2");
        assertEquals(HomeShipperActivity.class.getName(), choose().getComponent().getClassName());
    }
}
