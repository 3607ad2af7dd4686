package altarix.com.cosmo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.activity.DetailNewsActivity;
import altarix.com.cosmo.adapter.NewsAdapter;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.ClickNews;
import altarix.com.cosmo.model.News;
import altarix.com.cosmo.model.response.NewResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

/**
 * Shows the news list one page at a time, with pull-to-refresh and load-more on scroll. Tapping an
 * item opens the detail screen and hands it the tapped News through EventBus.
 */
public class NewsFragment extends BaseFragment {
    public final static String TAG = "NewsFragment";


    RecyclerView rvNews;
    SwipeRefreshLayout swipeRefreshLayout;

    TextView txtNodata;


    NewsAdapter newsAdapter;
    private int currentPage = 1;

    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    boolean pull = false;
    private LinearLayoutManager layoutManager;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.news_fragment;
    }

    @Override
    protected void onSetBodyView(View rootView, ViewGroup container, Bundle savedInstanceState) {
        rvNews = rootView.findViewById(R.id.rvNews);
        txtNodata = (TextView) rootView.findViewById(R.id.txtNodata);
        swipeRefreshLayout = rootView.findViewById(R.id.simpleSwipeRefreshLayout);

        newsAdapter = new NewsAdapter(getContext(), this);
        layoutManager = new LinearLayoutManager(getContext());
        rvNews.setLayoutManager(layoutManager);
        rvNews.setAdapter(newsAdapter);
        newsAdapter.setClickNews(new ClickNews() {
            @Override
            public void OnClickNews(int p, News news) {
                startActivity(new Intent(getContext(), DetailNewsActivity.class));
                // The event is posted sticky because the detail activity starts after this call
                // returns. A plain post would be delivered before that activity could subscribe.
                EventBus.getDefault().postSticky((News) news);

            }

            @Override
            public void OnClickLanguage(int p) {
            }
        });

        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset is posted to the refresh layout's queue, so it runs on the UI thread
                // after the refresh callback has returned.
                swipeRefreshLayout
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                // Going back to page 1 makes the next response take the replace
                                // branch in getNews. A new layout manager is installed, and the
                                // scroll listener built from that response is bound to it.
                                currentPage = 1;
                                layoutManager = new LinearLayoutManager(getContext());
                                rvNews.setLayoutManager(layoutManager);
                                swipeRefreshLayout.setRefreshing(true);
                                getNews(currentPage);
                            }
                        });
            }
        });

        getNews(currentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTagName() {
        return TAG;
    }


    /**
     * Loads one page. Page 1 replaces the list and later pages extend it. A reply for a page other
     * than the one currentPage now holds (a refresh came between) is dropped.
     */
    public void getNews(final int mCurrentPage) {
        // Quits when the fragment is detached, because every later step needs the activity or its
        // resources.
        if (getActivity() == null || this == null || !isAdded())
            return;
        CosmoServices cosmoServices = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        // The request runs on the io scheduler and results come back on the main thread, so the
        // callbacks below can touch views directly.
        cosmoServices.getNews(mCurrentPage)


                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewResponse>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(final Throwable e) {
                                   // The response can arrive after the user has left this screen,
                                   // so attachment is checked again before showing anything.
                                   if (getActivity() == null || NewsFragment.this == null || !isAdded())
                                       return;
                                   swipeRefreshLayout.setRefreshing(false);
                                   ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                               }

                               @Override
                               public void onNext(final NewResponse newResponse) {
                                   WriteLog.e("check", newResponse.toString());
                                   if (getActivity() == null || NewsFragment.this == null || !isAdded() || mCurrentPage != currentPage)
                                       return;
                                   {
                                       swipeRefreshLayout.setRefreshing(false);
                                       // A 401 sends the user back to login. Any other code apart
                                       // from 200 shows the server message in an alert. Only 200
                                       // touches the list.
                                       if (newResponse.getCode() != 200) {
                                           if (newResponse.getCode() == 401) {
                                               ((BaseActivity) getActivity()).returnLogin();
                                           } else {

                                               ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), newResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                           }
                                       } else {
                                           if (currentPage == 1) {
                                               // A null wrapper, a null list or an empty list on
                                               // page 1 all show the no-data text in place of the
                                               // list.
                                               if (newResponse.getData() == null || newResponse.getData().getData() == null || newResponse.getData().getData().isEmpty()) {
                                                   txtNodata.setVisibility(View.VISIBLE);
                                                   rvNews.setVisibility(View.GONE);
                                               } else {
                                                   txtNodata.setVisibility(View.GONE);
                                                   rvNews.setVisibility(View.VISIBLE);
                                                   newsAdapter.setData(newResponse.getData().getData());
                                                   swipeRefreshLayout.setRefreshing(false);
                                                   // The scroll listener starts counting from page 1
                                                   // and calls onLoadMore with the next page number. It
                                                   // is attached only when page 1 has rows.
                                                   rvNews.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                                   endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                                       @Override
                                                       public void onLoadMore(int current_page) {
                                                           currentPage = current_page;
                                                           swipeRefreshLayout.setRefreshing(false);
                                                           getNews(currentPage);
                                                       }
                                                   };
                                                   rvNews.addOnScrollListener(endlessRecyclerOnScrollListener);

                                               }

                                           } else if (newResponse.getData() != null && newResponse.getData().getData() != null) {
                                               newsAdapter.addData(newResponse.getData().getData());

                                           }
                                       }
                                   }
                               }
                           }

                );


    }
}
