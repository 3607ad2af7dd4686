/*
 * Lists order history for status 2 in a paged RecyclerView, with pull-to-refresh, endless
 * scrolling and a feedback dialog. onSetBodyView only wires views, callbacks and the refresh
 * handler and fetches nothing. onResume resets to page 1 with a new layout manager and fetches, so
 * the list reloads each time the fragment resumes, the first time included. getHistory handles
 * each reply on the main thread, replacing the list for page 1 and appending for later pages.
 * currentPage is shared by onResume, the refresh handler and the scroll callback, and a reply
 * whose page no longer matches it is discarded.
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
import altarix.com.cosmo.adapter.OrderingAdapter;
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

public class NewOrderingFragment extends BaseFragment{
    public static final String TAG = "NewOrderFragment";
    RecyclerView rvNewOrder;
    TextView textView;
    ImageView ivAddFeedback;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Swapped out by each refresh and each resume, so the scroll listener must be rebuilt on the
     * current instance.
     */
    private LinearLayoutManager layoutManager;
    OrderingAdapter orderAdapter;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * 1-based page last requested. onResume and refresh reset it to 1, and the scroll callback
     * raises it.
     */
    private int currentPage = 1;
    /**
     * Time of the last accepted feedback send, used for the 1000 ms repeat guard.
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
        // Taps on items come back through the OnClickOrderITem set below.
        orderAdapter = new OrderingAdapter(this);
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
                // The detail screen gets the id only from the bus, since the Intent carries no
                // extras. The sticky post stays held for a subscriber that registers after
                // startActivity.
                EventBus.getDefault().postSticky(OrderID);
                startActivity(mIntent);

            }
        });

        // Once a refresh begins, its reply or failure clears the spinner.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Posted to the layout's queue, so the reset runs after onRefresh returns.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // With the page back at 1, any late reply for a deeper page is
                                // discarded and this fetch replaces the list.
                                currentPage = 1;
                                layoutManager = new LinearLayoutManager(getContext());
                                rvNewOrder.setLayoutManager(layoutManager);
                                swipeRefreshLayout.setRefreshing(true);
                                getHistory(2, currentPage);

                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same reset as pull-to-refresh but without the spinner. After scrolling to page 4, a
        // resume drops a late page-4 reply and shows page 1 from the top.
        currentPage = 1;
        layoutManager = new LinearLayoutManager(getContext());
        // Depends on rvNewOrder having been assigned in onSetBodyView before this runs.
        rvNewOrder.setLayoutManager(layoutManager);
        getHistory(2,currentPage);
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    /**
     * status selects the history listed, and page is 1-based. Nothing is requested while the
     * fragment is detached, since each reply path needs its activity.
     */
    public void getHistory(int status, int page) {
        if (getActivity() == null || this == null || !isAdded()) {
            return;
        }
        // Network work runs on the io scheduler and results arrive on the main thread for the view
        // updates.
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
                        if (getActivity() == null || NewOrderingFragment.this == null || !isAdded()) {
                            return;
                        }
                        // Failure hides the spinner for any page and shows the throwable's text as
                        // a warning.
                        swipeRefreshLayout.setRefreshing(false);
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);

                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        WriteLog.e("check", orderResponse.toString());
                        // Also drops a reply whose page differs from currentPage, as happens when
                        // a resume or refresh comes between request and reply.
                        if (getActivity() == null || NewOrderingFragment.this == null || !isAdded() || page != currentPage) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Non-200 leaves the list untouched: 401 goes to returnLogin, and other
                        // codes show the server message.
                        if (orderResponse.getCode() != 200) {
                            if (orderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), orderResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }

                        } else {
                            if (currentPage==1) {
                                // Null data or an empty first page shows the empty-state text and
                                // hides the list.
                                if (orderResponse.getData() == null || orderResponse.getData().getData() == null || orderResponse.getData().getData().isEmpty()) {
                                    textView.setVisibility(View.VISIBLE);
                                    rvNewOrder.setVisibility(View.GONE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    rvNewOrder.setVisibility(View.VISIBLE);
                                    orderAdapter.setData(orderResponse.getData().getData());
                                    // Detaches the listener built for the previous layout manager
                                    // so that two listeners never trigger loads. It is null before
                                    // the first non-empty page 1.
                                    rvNewOrder.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                    // Starts from page 1 on the current manager. When it reports
                                    // page 3, currentPage becomes 3 and only the page-3 reply is
                                    // appended.
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            currentPage = current_page;
                                            getHistory(2, currentPage);
                                        }
                                    };
                                    rvNewOrder.addOnScrollListener(endlessRecyclerOnScrollListener);
                                }

                            }else{
                                // A later page with null data is skipped, and a non-null list,
                                // even an empty one, is appended.
                                if (orderResponse.getData() == null || orderResponse.getData().getData() == null) {
                                }else{
                                    orderAdapter.addData(orderResponse.getData().getData());
                                }

                            }

                        }

                    }
                });
    }

    /**
     * Feedback dialog. It is dismissed only when the send returns 200, and otherwise stays open
     * with its text.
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

                // Taps within 1000 ms of the last accepted send are dropped: after a send at 8000,
                // a tap at 8400 gives 400 and returns here.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {
                    return;
                }
                // The timestamp is updated only after validation passes, so fixing an empty field
                // can be sent at once.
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
                                if (getActivity() == null || NewOrderingFragment.this == null || !isAdded()) {
                                    return;
                                }
                                setLoading(false);
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }

                            @Override
                            public void onNext(CosmoResponse signUpResponse) {
                                WriteLog.e("check", signUpResponse.getMsg());
                                if (getActivity() == null || NewOrderingFragment.this == null || !isAdded()) {
                                    return;
                                }
                                setLoading(false);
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
     * Only the first empty field is reported, title ahead of content. Whitespace counts as content
     * because isEmpty checks length only.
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
