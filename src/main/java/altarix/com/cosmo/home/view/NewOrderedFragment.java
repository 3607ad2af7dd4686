/*
 * Lists order history for status 3 in a paged RecyclerView and lets the user send feedback from a
 * dialog. onSetBodyView wires the views, loads page 1 once and installs pull-to-refresh.
 * getHistory fetches a page on the io scheduler and, back on the main thread, either replaces the
 * adapter's list or appends to it. currentPage is shared by the refresh handler, the
 * endless-scroll callback and each reply, and a reply for a page that is no longer current is
 * discarded. Tapping an order hands its id to DetailOrderActivity through a sticky EventBus post.
 */
package altarix.com.cosmo.home.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.activity.DetailOrderActivity;
import altarix.com.cosmo.adapter.OrderedAdapter;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.FeedBackRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.OrderResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

public class NewOrderedFragment extends BaseFragment {
    public static final String TAG = "NewOrderedFragment";
    RecyclerView rvNewOrder;
    TextView textView;
    ImageView ivAddFeedback;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced on every refresh, so the scroll listener built in getHistory has to be rebuilt
     * against whichever instance is current.
     */
    private LinearLayoutManager layoutManager;
    OrderedAdapter orderAdapter;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Page most recently requested, 1-based. Refresh resets it to 1, the scroll callback advances
     * it, and each reply is compared with it so that only the latest request's results are shown.
     */
    private int currentPage = 1;
    /**
     * elapsedRealtime of the last feedback send that passed validation. A send within 1000 ms of
     * it is ignored.
     */
    private long timeLastClick = 0;

    PopupWindow mpopup;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.new_order_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        rvNewOrder = (RecyclerView) view.findViewById(R.id.rv_new_order);
        textView = (TextView) view.findViewById(R.id.txtNodata);
        ivAddFeedback= (ImageView) view.findViewById(R.id.ivAddFeedback);
        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.simpleSwipeRefreshLayout);
        layoutManager = new LinearLayoutManager(getContext());
        rvNewOrder.setLayoutManager(layoutManager);
        // The adapter is given this fragment, and item taps come back through the OnClickOrderITem
        // callback set below.
        orderAdapter = new OrderedAdapter(this);
        rvNewOrder.setAdapter(orderAdapter);
        ivAddFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFeedback();
            }
        });
        orderAdapter.setOnClickOrderITem(new OnClickOrderITem() {
            @Override
            public void OnClickOder(int position, int id, Order o) {
                Intent mIntent = new Intent(getContext(), DetailOrderActivity.class);
                Integer OrderID = o.getId();
                // The id travels only through the default EventBus, not as an Intent extra. A
                // sticky post keeps it held by the bus, so a subscriber that registers after the
                // activity starts still receives it, and posting before startActivity puts it in
                // place first.
                EventBus.getDefault().postSticky(OrderID);
                startActivity(mIntent);

            }
        });
        // Initial load of page 1 with status 3. This fragment's onResume does not reload, so this
        // is the only fetch that happens without a refresh or a scroll.
        getHistory(3, currentPage);

        // After a refresh starts, its reply or failure turns the spinner off again.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reset runs from the layout's message queue after onRefresh returns,
                        // not inside the callback.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // Resetting to 1 before the request means replies still pending
                                // for later pages fail the page check and are dropped, and this
                                // reply takes the page-1 branch that replaces the list.
                                currentPage = 1;
                                // A fresh LinearLayoutManager shows the list from the top. The
                                // page-1 reply then builds a new scroll listener on this manager.
                                layoutManager = new LinearLayoutManager(getContext());
                                rvNewOrder.setLayoutManager(layoutManager);
                                swipeRefreshLayout.setRefreshing(true);
                                getHistory(3, currentPage);
                            }
                        });
                    }
                }
        );
    }
    @Override
    public String getTagName() {
        return TAG;
    }

    /**
     * status selects which history is listed and page is 1-based. A reply for a page other than the
     * one currentPage now holds (a refresh came between) is dropped.
     */
    public void getHistory(int status, int page) {
        // Skips the request when the fragment is not attached, because every reply path needs its
        // activity or resources.
        if (getActivity() == null || this == null || !isAdded()) {
            return;
        }
        // The call runs on the io scheduler and its result is delivered on the main thread, where
        // the views are touched.
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getHistory(status, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || NewOrderedFragment.this == null || !isAdded()) {
                            return;
                        }
                        // An error clears the spinner whatever page was requested, then shows the
                        // throwable's text through the activity's warning.
                        swipeRefreshLayout.setRefreshing(false);
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);

                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        WriteLog.e("check", orderResponse.toString());
                        // Same attachment check as in onError, taken before any view or resource
                        // is touched; a reply for a page that a refresh has since replaced is dropped.
                        if (getActivity() == null || NewOrderedFragment.this == null || !isAdded() || page != currentPage) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // For a non-200 code the list is left as it was: 401 calls returnLogin,
                        // and any other code shows the server's message.
                        if (orderResponse.getCode() != 200) {
                            if (orderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), orderResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }

                        } else {
                            // Page 1 replaces the whole list, and any later page appends to it.
                            if (currentPage==1) {
                                // Null data at either level, or an empty list, counts as no data:
                                // the empty-state text is shown and the list is hidden.
                                if (orderResponse.getData() == null || orderResponse.getData().getData() == null || orderResponse.getData().getData().isEmpty()) {
                                    textView.setVisibility(View.VISIBLE);
                                    rvNewOrder.setVisibility(View.GONE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    rvNewOrder.setVisibility(View.VISIBLE);
                                    orderAdapter.setData(orderResponse.getData().getData());
                                    // The previous listener, tied to an older layout manager, is
                                    // removed so that only one listener triggers loads. On the
                                    // first reply the field is still null.
                                    rvNewOrder.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                    // The new listener starts at page 1 on the current
                                    // layoutManager. If it calls onLoadMore with 2, currentPage
                                    // becomes 2, and the page-2 reply passes the page check and is
                                    // appended.
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            currentPage = current_page;
                                            getHistory(3, currentPage);
                                        }
                                    };
                                    rvNewOrder.addOnScrollListener(endlessRecyclerOnScrollListener);
                                }

                            }else{
                                // A later page with null data appends nothing. An empty list is
                                // still passed to addData.
                                if (orderResponse.getData() == null || orderResponse.getData().getData() == null) {
                                }else{
                                    orderAdapter.addData(orderResponse.getData().getData());
                                }

                            }

                        }

                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a dialog with title and content fields. Its send button posts them as a
     * FeedBackRequest, and the dialog closes only on a 200 reply, so after an error or a rejected
     * code the typed text stays for another try.
     */
    private void dialogFeedback() {

        final View deleteDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feedback, null);
        final AlertDialog deleteDialog = new AlertDialog.Builder(getContext()).create();
        final EditText editTextTitle = (EditText) deleteDialogView.findViewById(R.id.edtTitle);
        final EditText editTextContent = (EditText) deleteDialogView.findViewById(R.id.edtContent);
        deleteDialog.setView(deleteDialogView);
        deleteDialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: a send at 5000 ms sets timeLastClick to 5000. A tap at 5600 gives 600,
                // under 1000, and is ignored, while a tap at 6100 gets through. With timeLastClick
                // starting at 0, the first tap passes once the clock is past 1000 ms since boot.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {
                    return;
                }
                // Validation runs before the timestamp is stored, so a rejected send does not
                // start the 1000 ms window.
                if (!validate(editTextTitle.getText().toString(), editTextContent.getText().toString())) {
                    return;
                }
                timeLastClick = SystemClock.elapsedRealtime();
                FeedBackRequest feedBackRequest= new FeedBackRequest();
                feedBackRequest.setTitle(editTextTitle.getText().toString());
                feedBackRequest.setContent(editTextContent.getText().toString());
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                        .postFeedBack(feedBackRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CosmoResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (getActivity() == null || NewOrderedFragment.this == null || !isAdded()) {
                                    return;
                                }
                                setLoading(false);
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }

                            @Override
                            public void onNext(CosmoResponse signUpResponse) {
                                WriteLog.e("check", signUpResponse.getMsg());
                                if (getActivity() == null || NewOrderedFragment.this == null || !isAdded()) {
                                    return;
                                }
                                setLoading(false);
                                // 401 calls returnLogin, and any other non-200 code shows the
                                // server's message while the dialog stays open.
                                if (signUpResponse.getCode() != 200) {
                                    if (signUpResponse.getCode() == 401) {
                                        ((BaseActivity) getActivity()).returnLogin();
                                    } else {
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }
                                } else {
                                    deleteDialog.dismiss();
                                }
                            }
                        });
            }
        });
        deleteDialog.show();
    }
    /**
     * Checks the title before the content and warns only about the first empty field, so with both
     * empty only the title message appears. isEmpty tests length alone, so text that is only
     * spaces passes.
     */
    public boolean validate(String title, String content) {
        boolean valid = true;
        if (title.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.title_require), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            valid = false;
        } else if (content.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.content_require), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            valid = false;
        }
        return valid;
    }

}
