/*
 * Robolectric tests that the shipper home screen keeps its header title, tab icons and floating
 * action button in step with the current page of its four-page pager. The page can be chosen by
 * tapping a tab, by swiping with setCurrentItem, or through the "pos" extra at start. Each test
 * gets its screen from startHome in ShipperOrdersBase. Two small helpers read the header title and
 * the resource id behind a tab icon.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import altarix.com.cosmo.R;

public class HomeAdapterTest extends ShipperOrdersBase {

    /**
     * Reads the Robolectric shadow of the ImageView's drawable and returns the resource id it was
     * built from, so tests compare ids rather than drawable objects.
     */
    private static int icon(HomeShipperActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String title(HomeShipperActivity home) {
        return ((TextView) home.findViewById(R.id.txtTitleHeader)).getText().toString();
    }

    /**
     * Walks every tab in turn and then swipes, checking the page index, title, active and inactive
     * icons, header visibility and the action button at each stop.
     */
    @Test
    public void tabsAndSwipesSwitchPagesIconsTitleAndFeedbackButton() throws Exception {
        HomeShipperActivity home = startHome(new Intent());
        ViewPager pager = home.findViewById(R.id.contentView);
        View fab = home.getActionButton();
        // A fresh start with an empty intent shows page 0, the chart page, and hides the action
        // button.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(home.getString(R.string.chart), title(home));
        assertEquals(View.GONE, fab.getVisibility());

        home.findViewById(R.id.btnHistory).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(home.getString(R.string.txt_history), title(home));
        assertEquals(R.drawable.ic_history_active, icon(home, R.id.ivHistory));
        assertEquals(R.mipmap.chart_inactive, icon(home, R.id.ivChart));
        assertEquals(View.VISIBLE, fab.getVisibility());

        // The account page hides the whole header row as well as the action button.
        home.findViewById(R.id.btnAccount).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.ic_account_active, icon(home, R.id.ivAccount));
        assertEquals(R.drawable.ic_history_normal, icon(home, R.id.ivHistory));
        assertEquals(View.GONE, home.findViewById(R.id.rlHeader).getVisibility());
        assertEquals(View.GONE, fab.getVisibility());

        // The notification page must show the header again after the account page hid it.
        home.findViewById(R.id.btnNotification).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(home.getString(R.string.txt_notification), title(home));
        assertEquals(R.drawable.ic_notification_active, icon(home, R.id.ivNotification));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlHeader).getVisibility());

        home.findViewById(R.id.btnChart).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.mipmap.chart, icon(home, R.id.ivChart));
        assertEquals(home.getString(R.string.chart), title(home));

        // Swiping to a page sets the same state as its tab.
        pager.setCurrentItem(1);
        assertEquals(home.getString(R.string.txt_history), title(home));
        assertEquals(R.drawable.ic_history_active, icon(home, R.id.ivHistory));
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The account title is only checked after a swipe, because tapping its tab hides the
        // header.
        pager.setCurrentItem(2);
        assertEquals(home.getString(R.string.txt_account), title(home));
        assertEquals(View.GONE, fab.getVisibility());
    }

    /**
     * A "pos" extra of 3 selects the notification page at start, with its title and active icon
     * set, and the action button hidden.
     */
    @Test
    public void posThreeOpensTheNotificationPage() throws Exception {
        HomeShipperActivity home = startHome(new Intent().putExtra("pos", 3));
        ViewPager pager = home.findViewById(R.id.contentView);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(home.getString(R.string.txt_notification), title(home));
        assertEquals(R.drawable.ic_notification_active, icon(home, R.id.ivNotification));
        assertEquals(View.GONE, home.getActionButton().getVisibility());
    }
}
