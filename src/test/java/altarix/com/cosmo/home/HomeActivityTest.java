/*
 * Checks the home screen's four-tab pager. Tab buttons, swipes and a "pos" extra must each move
 * the ViewPager, and assertPage checks that the header title, the header's visibility and the four
 * tab icons follow. One check delivers a picked avatar photo whose file is gone. Another sets an
 * expired token, which must send the user to the login screen. Every check logs in the client1
 * account before building the activity.
 */
package altarix.com.cosmo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.home.view.HistoryFragment;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;

public class HomeActivityTest extends ServerTest {

    /**
     * ICONS, ACTIVE, NORMAL and TITLES are parallel arrays indexed by page: 0 order, 1 history, 2
     * account, 3 notification.
     */
    private static final int[] ICONS = {R.id.ivOrder, R.id.ivHistory, R.id.ivAccount, R.id.ivNotification};
    private static final int[] ACTIVE = {R.drawable.ic_order_active, R.drawable.ic_history_active,
            R.drawable.ic_account_active, R.drawable.ic_notification_active};
    private static final int[] NORMAL = {R.drawable.ic_order_normal, R.drawable.ic_history_normal,
            R.drawable.ic_account_normal, R.drawable.ic_notification_normal};
    private static final int[] TITLES = {R.string.txt_order, R.string.txt_history, R.string.txt_account,
            R.string.txt_notification};

    /**
     * Set by each check before assertPage reads from it.
     */
    private HomeActivity home;

    /** The page is shown with its title and its icon lit; the header only off the account page. */
    private void assertPage(int page) {
        // contentView is the pager; its current item is the page being checked.
        assertEquals(page, ((ViewPager) home.findViewById(R.id.contentView)).getCurrentItem());
        assertEquals(home.getString(TITLES[page]), ((TextView) home.findViewById(R.id.txtTitleHeader)).getText().toString());
        // Only page 2, the account page, hides the header.
        assertEquals(page == 2 ? View.GONE : View.VISIBLE, home.findViewById(R.id.rlHeader).getVisibility());
        for (int i = 0; i < ICONS.length; i++) {
            ImageView icon = home.findViewById(ICONS[i]);
            // getCreatedFromResId gives the drawable resource that the icon was made from. For
            // page 1, ivHistory must show ic_history_active and the other three icons their normal
            // drawables.
            assertEquals(i == page ? ACTIVE[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tabButtonsAndSwipesSwitchPagesIconsAndTitle() throws Exception {
        loginAs("client1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.btnHistory, R.id.btnAccount, R.id.btnNotification, R.id.btnOrder};
        // pages[i] is the page expected after tapping buttons[i]; ending on btnOrder checks the
        // return to page 0 after the other three.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertPage(pages[i]);
        }
        // A swipe goes through the same page listener.
        ViewPager pager = home.findViewById(R.id.contentView);
        // Page 2 also hides the header, so the swipe path's header handling is checked along with
        // the title and icons.
        pager.setCurrentItem(2);
        assertPage(2);

        // The fifth page, reachable only by swiping, is the history page.
        pager.setCurrentItem(4);
        // Only the pager's position is asserted here, since assertPage's arrays cover just the
        // four tab pages.
        assertEquals(4, pager.getCurrentItem());
        // The last HistoryFragment among the manager's fragments is kept.
        HistoryFragment history = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            history = f instanceof HistoryFragment ? (HistoryFragment) f : history;
        }
        // The history fragment's view must sit directly in the pager; history stays null, and this
        // throws, if no HistoryFragment was added.
        assertEquals(pager, history.getView().getParent());
    }

    @Test
    public void posExtraThreeOpensNotifications() throws Exception {
        loginAs("client1");
        // An intent extra "pos" of 3 opens the notification page straight away.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("pos", 3)).setup().get();
        assertPage(3);
    }

    @Test
    public void aPickedPhotoThatIsGoneLeavesTheAvatarAsItIs() throws Exception {
        loginAs("client1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnAccount).performClick();
        home.findViewById(R.id.btnAvatar).performClick();
        // Tapping the avatar starts a picker for a result; its intent is needed to deliver the
        // result below.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        File photo = photo(home, 800, 600, ExifInterface.ORIENTATION_NORMAL);
        // The helper's file is deleted before the result is delivered, so the returned Uri points
        // at nothing.
        photo.delete();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idling runs any work the result posted; the server must still have no avatar afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.account("client1").getUser().getAvatar());
    }

    @Test
    public void anEndedSessionReturnsToLogin() throws Exception {
        loginAs("client1");
        // The token is replaced before the activity is built, so the home screen's first requests
        // fail as an ended session.
        CacheUser.getUserInfo().setToken("expired");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The login screen is started only after a request fails, so the check waits for it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LoginFragment", next.getStringExtra("FRAGMENT_CLASS_NAME_START"));
    }
}
