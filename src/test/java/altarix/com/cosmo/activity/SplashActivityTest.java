package altarix.com.cosmo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.PrefUtils;

public class SplashActivityTest extends ServerTest {

    @Test
    public void choosingALanguageStoresItAndOpensLoginWhenLoggedOut() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView languages = splash.findViewById(R.id.rvLanguage);
        assertEquals(3, languages.getAdapter().getItemCount());

        languages.findViewHolderForAdapterPosition(1).itemView.performClick();
        splash.findViewById(R.id.btnChooseLanguage).performClick();

        assertEquals("en", PrefUtils.getInstance().getString("LANGUAGE"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LoginFragment", next.getStringExtra("FRAGMENT_CLASS_NAME_START"));
    }
}
