/*
 * Shows a paged, pull-to-refresh list of orders fetched with status 1, and lets the user send
 * feedback through a dialog. onSetBodyView wires the views and listeners. onResume and a swipe
 * both reset currentPage to 1 and call getHistory. A successful page-1 answer replaces the adapter
 * data and attaches a fresh endless-scroll listener, which requests later pages and appends them.
 * Answers for any page other than currentPage are dropped. A 401 code sends the user to login,
 * other failures show a warning, and one shared click timestamp debounces both the feedback icon
 * and the dialog's send button.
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
import altarix.com.cosmo.adapter.OrderAdapter;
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

public class NewOrderFragment extends BaseFragment {
    public static final String TAG = "NewOrderFragment";
    RecyclerView rvNewOrder;
    private LinearLayoutManager layoutManager;
    /**
     * Page the list is showing or loading, where 1 means a fresh load. onResume and a swipe set it
     * back to 1, and the endless-scroll listener advances it before it requests the next page.
     */
    private int currentPage = 1;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced on every non-empty page-1 result; the previous instance is removed first, so only
     * the latest one stays attached.
     */
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    OrderAdapter orderAdapter;
    /**
     * Empty-state label, shown in place of the list when page 1 returns no orders.
     */
    TextView textView;
    ImageView ivAddFeedback;
    PopupWindow mpopup;
    boolean pull = false;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap. The feedback icon and the dialog's
     * send button share it for a 1000 ms debounce.
     */
    private long timeLastClick = 0;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.new_order_fragment;
    }

    /**
     * Binds views and listeners only and requests no data; loading starts from onResume or a
     * swipe.
     */
    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        rvNewOrder = view.findViewById(R.id.rv_new_order);
        textView = view.findViewById(R.id.txtNodata);
        ivAddFeedback = view.findViewById(R.id.ivAddFeedback);
        swipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        layoutManager = new LinearLayoutManager(getContext());
        rvNewOrder.setLayoutManager(layoutManager);
        orderAdapter = new OrderAdapter(this);
        rvNewOrder.setAdapter(orderAdapter);
        ivAddFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps closer than 1000 ms to the last accepted one are ignored. If the last
                // accepted tap was at 5000 ms, a tap at 5600 ms returns here and a tap at 6100 ms
                // opens the dialog.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000){
                    return;
                }
                timeLastClick = SystemClock.elapsedRealtime();
                dialogFeedback();
            }
        });
        orderAdapter.setOnClickOrderITem(new OnClickOrderITem() {
            @Override
            public void OnClickOder(int postion, int id, Order order) {
                Intent intent =  new Intent(getContext(), DetailOrderActivity.class);
                Integer OrderID = order.getId();
                EventBus.getDefault().postSticky(OrderID);
                startActivity(intent);
            }
        });
        // The spinner starts hidden and appears only when the user pulls.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads from the first page; getHistory stops the spinner when it answers.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(true);
                                currentPage = 1;
                                // A new layout manager puts the list back at the top; the endless
                                // listener built on the next page-1 success is given this same
                                // manager.
                                layoutManager = new LinearLayoutManager(getContext());
                                rvNewOrder.setLayoutManager(layoutManager);
                                getHistory(1, currentPage);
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
     * Requests one page of orders on an IO thread and handles the answer on the main thread. The
     * first argument goes straight to the service, and every call in this fragment passes 1. The
     * page must still equal currentPage when the answer arrives, or the answer is ignored.
     */
    public void getHistory(int status, int page) {
        // Returns without sending a request when the fragment has no activity or is not added,
        // because the handlers need getActivity() and resources.
        if (getActivity() == null || this == null || !isAdded()) {
            return;
        }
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
                        // The guard is repeated because the fragment can be detached while the
                        // request is in flight.
                        if (getActivity() == null || NewOrderFragment.this == null || !isAdded()) {
                            return;
                        }
                        // Stops the spinner and shows the exception text; the list keeps whatever
                        // it already showed.
                        swipeRefreshLayout.setRefreshing(false);
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no),
                                false,
                                false,
                                null);
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        WriteLog.e("check",orderResponse.toString());
                        // Drops stale answers. If a refresh set currentPage back to 1 while page 3
                        // was loading, the page-3 answer has 3 != 1 and is ignored, so it cannot
                        // append to the reloaded list.
                        if (getActivity() == null || NewOrderFragment.this == null || !isAdded() || page != NewOrderFragment.this.currentPage) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Any code other than 200 is a failure: 401 goes to login, and every other
                        // code shows the server's message.
                        if (orderResponse.getCode() != 200) {
                            if (orderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        orderResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no),
                                        false,
                                        false,
                                        null);
                            }
                        } else {
                            // Page 1 replaces the list contents; later pages append to them.
                            if (NewOrderFragment.this.currentPage == 1) {
                                // A null outer data object, a null inner list or an empty list all
                                // count as no orders and show the empty label.
                                if (orderResponse.getData()== null ||orderResponse.getData().getData() == null || orderResponse.getData().getData().isEmpty()) {
                                    textView.setVisibility(View.VISIBLE);
                                    rvNewOrder.setVisibility(View.GONE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    rvNewOrder.setVisibility(View.VISIBLE);
                                    orderAdapter.setData(orderResponse.getData().getData());
                                    // The old listener is removed before the new one is added, so
                                    // scrolling never triggers loads from two listeners. The new
                                    // one is seeded with currentPage, which is 1 here.
                                    rvNewOrder.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, NewOrderFragment.this.currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            // currentPage is advanced before the request, so the
                                            // answer for the requested page passes the staleness
                                            // check.
                                            NewOrderFragment.this.currentPage = current_page;
                                            getHistory(1, NewOrderFragment.this.currentPage);
                                        }
                                    };
                                    rvNewOrder.addOnScrollListener(endlessRecyclerOnScrollListener);
                                }
                            } else if (orderResponse.getData() != null && orderResponse.getData().getData() != null) {
                                orderAdapter.addData(orderResponse.getData().getData());
                            }
                        }
                    }
                });
    }

    /**
     * Builds and shows a dialog with title and content fields. The send button validates the
     * input, posts a FeedBackRequest and closes the dialog only when the server answers 200, so
     * after any failure the entered text stays for another try.
     */
    private void dialogFeedback() {
        // Inflated without a parent because the AlertDialog takes the view through setView.
        android.view.View deleteDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feedback, null);
        AlertDialog deleteDialog = new AlertDialog.Builder(getContext()).create();
        EditText editTextTitle = deleteDialogView.findViewById(R.id.edtTitle);
        EditText editTextContent = deleteDialogView.findViewById(R.id.edtContent);

        deleteDialog.setView(deleteDialogView);
        deleteDialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the timestamp set when the icon opened the dialog, so a send tap within
                // 1000 ms of opening it is ignored.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000){
                    return;
                }
                // The timestamp is updated only after validation passes. Tapping send with an
                // empty field shows the warning without starting the 1000 ms lockout.
                if (validate(editTextTitle.getText().toString(), editTextContent.getText().toString())) {
                    timeLastClick = SystemClock.elapsedRealtime();
                    FeedBackRequest feedBackRequest = new FeedBackRequest();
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
                                    // Skips everything if the fragment was detached while the
                                    // feedback request was in flight.
                                    if (getActivity() == null || NewOrderFragment.this == null || !isAdded()) {
                                        return;
                                    }
                                    // On a network error the dialog stays open and the exception
                                    // text is shown.
                                    setLoading(false);
                                    ((BaseActivity) getActivity()).warning(
                                            getResources().getString(R.string.alert),
                                            e.toString(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no),
                                            false,
                                            false,
                                            null);
                                }

                                @Override
                                public void onNext(CosmoResponse signUpResponse) {
                                    WriteLog.e("check",signUpResponse.getMsg());
                                    if (getActivity() == null || NewOrderFragment.this == null || !isAdded()) {
                                        return;
                                    }
                                    setLoading(false);

                                    // A 401 code goes to login; every other non-200 code shows the
                                    // server message and keeps the dialog open.
                                    if (signUpResponse.getCode() != 200) {
                                        if (signUpResponse.getCode() == 401) {
                                            ((BaseActivity) getActivity()).returnLogin();
                                        } else {
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                                    signUpResponse.getMsg(),
                                                    getResources().getString(R.string.ok),
                                                    getResources().getString(R.string.no),
                                                    false,
                                                    false,
                                                    null);
                                        }
                                    } else {
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                                signUpResponse.getMsg(),
                                                getResources().getString(R.string.ok),
                                                getResources().getString(R.string.no),
                                                false,
                                                false,
                                                null);
                                        // On success the server message is shown as an alert
                                        // first, and only then is the feedback dialog closed.
                                        deleteDialog.dismiss();
                                    }
                                }
                            });
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Every return to the fragment reloads from page 1 with a new layout manager, so the list
     * starts at the top again. rvNewOrder must already be bound by onSetBodyView.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentPage = 1;
        layoutManager = new LinearLayoutManager(getContext());
        rvNewOrder.setLayoutManager(layoutManager);
        getHistory(1, currentPage);
    }

    /**
     * Checks the title before the content and reports only the first empty field. isEmpty does no
     * trimming, so a title of two spaces passes; the method returns true only when both fields are
     * non-empty.
     */
    public boolean validate(String title, String content) {
        if (title.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                    getResources().getString(R.string.title_require),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.no),
                    false,
                    false,
                    null);
            return false;
        } else if (content.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                    getResources().getString(R.string.content_require),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.no),
                    false,
                    false,
                    null);
            return false;
        }
        return true;
    }

}
