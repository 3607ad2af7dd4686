package altarix.com.cosmo.home.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.activity.DetailNewsActivity;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.user.UserActivity;

public class NewsFragmentTest extends ServerTest {

    @Test
    public void newsTabOpensThePagedListAndARowOpensItsNews() throws Exception {
        loginAs("client1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivNews).getVisibility());
        home.findViewById(R.id.txtNews).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());

        UserActivity host = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        NewsFragment news = (NewsFragment) host.getSupportFragmentManager().findFragmentByTag(NewsFragment.TAG);
        // Seed: 12 news, 10 a page; the list asks for page 2 as its end comes into view.
        waitUntil(() -> news.newsAdapter.getItemCount() == 10);
        row(news.rvNews, 0);
        news.rvNews.scrollToPosition(9);
        waitUntil(() -> news.newsAdapter.getItemCount() == 12);

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(news.swipeRefreshLayout)).onRefresh();
        waitUntil(() -> news.newsAdapter.getItemCount() == 10 && !news.swipeRefreshLayout.isRefreshing());
        assertEquals("Spring cleaning offer", text(row(news.rvNews, 0).findViewById(R.id.txtName)));

        row(news.rvNews, 1).performClick();
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("New pickup hours", text(detail.findViewById(R.id.txtTitle)));
        assertEquals("2024-03-26 09:00", text(detail.findViewById(R.id.txtTime)));
        assertEquals("Shippers now pick up from 7:00 to 21:00.", text(detail.findViewById(R.id.txtDes)));
        assertEquals("New pickup hours\n\nShippers now pick up from 7:00 to 21:00.\n\nBook from the order page of the app.",
                text(detail.findViewById(R.id.txtContent)).trim());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
