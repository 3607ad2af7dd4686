/*
 * Robolectric tests of the news page, run against the test server and the helpers (loginAs,
 * waitUntil, server) of ServerTest. openNews logs client1 in, taps the news link on the home
 * screen, catches the intent that tap starts and builds the UserActivity from it. Before building,
 * it can route RxJava IO work into a list that the test then runs by hand. The tests take the
 * fragment's list through paging, pull-to-refresh and a row click, using row to force layout
 * passes and refresh to fire a pull.
 */
package altarix.com.cosmo.home.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.DetailNewsActivity;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.user.UserActivity;

public class NewsFragmentTest extends ServerTest {

    /**
     * The activity hosting the news page; openNews sets it so a test can read the intents the page
     * starts.
     */
    private UserActivity host;

    /** Logs client1 in and taps the home screen's news link; the news page opens in its own activity. */
    private NewsFragment openNews(List<Runnable> held) throws Exception {
        loginAs("client1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivNews).getVisibility());
        home.findViewById(R.id.txtNews).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        // With null the requests run on the usual IO scheduler. The hook goes in before the
        // activity is built, so even the first page load is held.
        if (held != null) {
            // The page's requests then wait in held until the test runs them, in the order it picks.
            RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(held::add));
        }
        host = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        // This is null if no fragment carries that tag, and the test then fails on first use.
        return (NewsFragment) host.getSupportFragmentManager().findFragmentByTag(NewsFragment.TAG);
    }

    @Test
    public void newsTabOpensThePagedListAndARowOpensItsNews() throws Exception {
        NewsFragment news = openNews(null);
        // Seed: 12 news, 10 a page; the list asks for page 2 as its end comes into view.
        waitUntil(() -> news.newsAdapter.getItemCount() == 10);
        // Forces a first layout so rows exist. Scrolling to row 9, the last of 10, is what makes
        // the list ask for page 2.
        row(news.rvNews, 0);
        news.rvNews.scrollToPosition(9);
        waitUntil(() -> news.newsAdapter.getItemCount() == 12);

        refresh(news);
        // The refresh replaces both pages with page 1 alone, so the count falls back from 12 to
        // 10.
        waitUntil(() -> news.newsAdapter.getItemCount() == 10 && !news.swipeRefreshLayout.isRefreshing());
        assertEquals("Spring cleaning offer", text(row(news.rvNews, 0).findViewById(R.id.txtName)));

        row(news.rvNews, 1).performClick();
        // The row click starts the detail from host, so its intent is read there and the detail is
        // built from it.
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("New pickup hours", text(detail.findViewById(R.id.txtTitle)));
        assertEquals("2024-03-26 09:00", text(detail.findViewById(R.id.txtTime)));
        assertEquals("Shippers now pick up from 7:00 to 21:00.", text(detail.findViewById(R.id.txtDes)));
        assertEquals("New pickup hours\n\nShippers now pick up from 7:00 to 21:00.\n\nBook from the order page of the app.",
                text(detail.findViewById(R.id.txtContent)).trim());
    }

    @Test
    public void aPageAnsweringAfterARefreshIsDroppedAndAFailedRefreshStopsTheSpinner() throws Exception {
        List<Runnable> held = new ArrayList<>();
        NewsFragment news = openNews(held);
        waitUntil(() -> held.size() == 1);
        // Running the held first load fills the list's first 10 rows.
        held.remove(0).run();
        waitUntil(() -> news.newsAdapter.getItemCount() == 10);
        row(news.rvNews, 0);
        news.rvNews.scrollToPosition(9);
        // Page 2 is asked for; the user pulls to refresh before it answers, and page 1 answers first.
        waitUntil(() -> held.size() == 1);
        refresh(news);
        // The pending page 2 sits at index 0 and the refresh's page 1 at index 1.
        waitUntil(() -> held.size() == 2);
        held.remove(1).run();
        waitUntil(() -> !news.swipeRefreshLayout.isRefreshing());
        held.remove(0).run();
        // Idling the main looper delivers page 2's late reply; the count staying at 10 shows that
        // reply was dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, news.newsAdapter.getItemCount());
        assertEquals("Spring cleaning offer", text(row(news.rvNews, 0).findViewById(R.id.txtName)));

        server.stop();
        // With the server down and the hook reset, the refresh request runs at once and fails.
        RxJavaHooks.reset();
        refresh(news);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && !news.swipeRefreshLayout.isRefreshing());
    }

    /**
     * Calls the layout's private mListener the way a pull gesture would, reaching it by
     * reflection; this breaks if the support library renames that field.
     */
    private static void refresh(NewsFragment news) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(news.swipeRefreshLayout)).onRefresh();
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 480 by 800 layout binds the rows in view. findViewHolderForAdapterPosition gives
        // null for a row out of view, so the caller must scroll to that row first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
