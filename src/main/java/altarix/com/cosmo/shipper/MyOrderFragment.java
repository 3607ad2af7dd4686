/*
 * Shows the shipper's order history, requested with the fixed type 2, as a paged RecyclerView
 * list, and opens a detail screen when an item is tapped. Data flows from getHistory's network
 * call into OrderingAdapter: a response for page 1 replaces the list and installs a fresh
 * endless-scroll listener, while later pages are appended. The scroll listener's onLoadMore and
 * the ReReceiveOrder broadcast receiver both call getHistory and share the currentPage field; the
 * receiver resets it to 1 to force a full reload. Two feedback forms, a PopupWindow and an
 * AlertDialog, post a title and content to the feedback endpoint. A 401 reply sends the user back
 * to login, and other non-200 codes show a warning.
 */
package altarix.com.cosmo.shipper;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.FeedBackRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.OrderResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.adapter.OrderingAdapter;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

public class MyOrderFragment extends BaseFragment {
    /**
     * Returned by getTagName as this fragment's tag name.
     */
    public static final String TAG = "NewOrderFragment";
    RecyclerView rvNewOrder;
    OrderingAdapter orderAdapter;
    TextView textView;
    /**
     * Created together with the fragment, so the same instance is passed to registerReceiver and
     * unregisterReceiver.
     */
    ReReceiveOrder reReceiveOrder = new ReReceiveOrder();
    private LinearLayoutManager layoutManager;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Page number of the request in flight or last made. The value 1 makes the next response
     * replace the list; any other value makes it append.
     */
    private int currentPage = 1;
    PopupWindow mpopup;
    ImageView ivAddFeedback;
    /**
     * elapsedRealtime of the last feedback send accepted in dialogFeedback. Taps within 1000 ms of
     * it are ignored.
     */
    private long timeLastClick = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.new_order_shipper_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        rvNewOrder = (RecyclerView) view.findViewById(R.id.rv_new_order);
        textView = (TextView) view.findViewById(R.id.txtNodata);

        layoutManager = new LinearLayoutManager(getContext());
        rvNewOrder.setLayoutManager(layoutManager);

        orderAdapter = new OrderingAdapter(this);
        rvNewOrder.setAdapter(orderAdapter);

        // Initial load of page 1 as soon as the views are bound. The adapter and layout manager
        // must be set first, because the response writes into them.
        getHistory(2, currentPage);

        orderAdapter.setOnClickOrderITem(new OnClickOrderITem() {
            @Override
            public void OnClickOder(int position, int idanv, Order order) {
                Intent intent = new Intent(getContext(), OrderDetailShipperActivity.class);
                Integer OrderID = order.getId();
                // A sticky event stays with EventBus after it is posted. The detail activity can
                // therefore still receive the order ID when it subscribes after startActivity.
                EventBus.getDefault().postSticky(OrderID);
                startActivity(intent);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVE_ORDER");
        intentFilter.addAction("UPDATE_PAGE");
        // The receiver is registered here and unregistered in onDestroyView. The two must stay
        // paired.
        getActivity().registerReceiver(reReceiveOrder, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws if the receiver is not registered. The exception is swallowed
        // so teardown never crashes.
        try {
            getActivity().unregisterReceiver(reReceiveOrder);
        } catch (Exception e) {

        }
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    /**
     * Builds a new Retrofit service on each call, runs the request on the io scheduler and
     * delivers results on the main thread. Whether the result replaces or appends is decided by
     * the currentPage field, not by the currenPage argument, so callers set the field before
     * calling.
     */
    public void getHistory(int idOrder, int currenPage) {
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).getHistoryShipper(idOrder, currenPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback can arrive after the fragment is detached, when getActivity
                        // is null and getResources would fail. The warning is shown only while the
                        // fragment is added.
                        if ((getActivity() != null) && (MyOrderFragment.this != null) && ((MyOrderFragment.this).isAdded())) {

                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);

                        }
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {

                        WriteLog.e("check", orderResponse.toString());
                        // Same detached-fragment guard: the whole response is dropped if the
                        // fragment is no longer added.
                        if ((getActivity() == null) || (MyOrderFragment.this == null) || !((MyOrderFragment.this).isAdded())) {
                            return;
                        }
                        if (orderResponse.getCode() != 200) {
                            if (orderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), orderResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                        } else {
                            // Page 1 rebuilds the list from scratch, either on first load or after
                            // a broadcast reset.
                            if (currentPage == 1) {

                                // Removes the previous listener so that repeated page-1 loads do
                                // not stack several scroll listeners, each of which would request
                                // pages.
                                if (endlessRecyclerOnScrollListener != null) {
                                    rvNewOrder.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                }

                                // A null wrapper, null list or empty list on page 1 switches to
                                // the txtNodata empty state and hides the list.
                                if ((orderResponse.getData() != null) && (orderResponse.getData().getData() != null) && (!orderResponse.getData().getData().isEmpty())) {
                                    textView.setVisibility(View.GONE);
                                    rvNewOrder.setVisibility(View.VISIBLE);
                                    orderAdapter.setData(orderResponse.getData().getData());

                                    // The new listener is seeded with currentPage (1). When it
                                    // reports a page to load, that number is stored in the field
                                    // first so the response takes the append branch. Example:
                                    // onLoadMore(2) sets currentPage to 2, calls getHistory(2, 2),
                                    // and the result goes to addData.
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            currentPage = current_page;
                                            getHistory(2, currentPage);
                                        }
                                    };
                                    // Attached only when page 1 had items, so an empty history
                                    // never triggers loading more pages.
                                    rvNewOrder.addOnScrollListener(endlessRecyclerOnScrollListener);
                                } else {
                                    textView.setVisibility(View.VISIBLE);
                                    rvNewOrder.setVisibility(View.GONE);
                                }
                            } else {
                                // For later pages, a null payload is skipped and an empty list
                                // appends nothing. The scroll listener stays attached either way.
                                if ((orderResponse.getData() != null) && (orderResponse.getData().getData() != null)) {
                                    orderAdapter.addData(orderResponse.getData().getData());
                                }
                            }

                        }
                    }
                });

    }

    /**
     * Full-screen feedback popup. Tapping the outer linearParent layout closes it, and it also
     * closes after a 200 reply. It sends the fields as typed, with no validate call and no click
     * throttle.
     */
    private void showSortPopup() {
        View popUpView = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        // Passing true makes the popup focusable so its EditTexts can take keyboard input. The
        // popup fills the screen in both dimensions.
        mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button button = (Button) popUpView.findViewById(R.id.btnSendFeedback);
        LinearLayout linearLayout = (LinearLayout) popUpView.findViewById(R.id.linearParent);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopup.dismiss();
            }
        });
        final EditText editTextTitle = (EditText) popUpView.findViewById(R.id.edtTitle);
        final EditText editTextContent = (EditText) popUpView.findViewById(R.id.edtContent);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedBackRequest feedBackRequest = new FeedBackRequest();
                feedBackRequest.setTitle(editTextTitle.getText().toString());
                feedBackRequest.setContent(editTextContent.getText().toString());
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).postFeedBack(feedBackRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CosmoResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if ((getActivity() != null) && (MyOrderFragment.this != null) && ((MyOrderFragment.this).isAdded())) {
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                }
                            }

                            @Override
                            public void onNext(CosmoResponse signUpResponse) {
                                WriteLog.e("check", signUpResponse.getMsg());
                                if (signUpResponse.getCode() != 200) {
                                    if (signUpResponse.getCode() == 401) {
                                        ((BaseActivity) getActivity()).returnLogin();
                                    } else
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                } else {
                                    // The popup closes only on success, so after an error the
                                    // typed text stays for another try.
                                    mpopup.dismiss();
                                }
                            }
                        });


            }
        });
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Dialog version of the feedback form. It checks both fields with validate and ignores repeat
     * taps within one second before posting.
     */
    private void dialogFeedback() {
        View deleteDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feedback, null);
        final AlertDialog deleteDialog = new AlertDialog.Builder(getContext()).create();
        final EditText editTextTitle = (EditText) deleteDialogView.findViewById(R.id.edtTitle);
        final EditText editTextContent = (EditText) deleteDialogView.findViewById(R.id.edtContent);
        deleteDialog.setView(deleteDialogView);

        deleteDialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttle example: if a send was accepted at 5000 ms, a tap at 5600 ms
                // (difference 600, under 1000) does nothing, while a tap at 6200 ms goes ahead.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {

                } else {
                    if (validate(editTextTitle.getText().toString(), editTextContent.getText().toString())) {

                        // The timestamp is set only after validation passes. A form rejected for
                        // an empty field can therefore be corrected and sent again at once.
                        timeLastClick = SystemClock.elapsedRealtime();

                        FeedBackRequest feedBackRequest = new FeedBackRequest();
                        feedBackRequest.setTitle(editTextTitle.getText().toString());
                        feedBackRequest.setContent(editTextContent.getText().toString());
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).postFeedBack(feedBackRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CosmoResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if ((getActivity() != null) && (MyOrderFragment.this != null) && ((MyOrderFragment.this).isAdded())) {
                                            // Clears the loading state before showing the error,
                                            // and only while the fragment is still attached.
                                            setLoading(false);
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                        }
                                    }

                                    @Override
                                    public void onNext(CosmoResponse signUpResponse) {
                                        WriteLog.e("check", signUpResponse.getMsg());
                                        if ((getActivity() != null) && (MyOrderFragment.this != null) && ((MyOrderFragment.this).isAdded())) {
                                            // Loading is cleared only when attached. The code
                                            // checks after this run even if the fragment has been
                                            // detached.
                                            setLoading(false);
                                        }
                                        if (signUpResponse.getCode() != 200) {
                                            if (signUpResponse.getCode() == 401) {
                                                ((BaseActivity) getActivity()).returnLogin();
                                            } else
                                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                        } else {
                                            // The dialog closes only on a 200 reply, keeping the
                                            // input for another try after a failure.
                                            deleteDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            }
        });
        deleteDialog.show();

    }

    /**
     * The first argument receives the feedback title and the second the content, as dialogFeedback
     * passes them. The title is checked first, so only one warning shows at a time. Only empty
     * strings fail; whitespace-only text passes.
     */
    public boolean validate(String email, String pass) {
        if (email.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.title_require), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            return false;
        } else if (pass.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.content_require), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            return false;
        }
        return true;
    }

    /**
     * Reacts to the two actions registered in onSetBodyView by reloading the history from page 1.
     */
    public class ReReceiveOrder extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter delivers only these two actions, and both lead to the same reload.
            if ((intent.getAction().equals("UPDATE_PAGE")) || (intent.getAction().equals("BROADCAST_RECEIVE_ORDER"))) {
                currentPage = 1;
                // Installs a fresh vertical layout manager before reloading. The page-1 response
                // then removes the old scroll listener and creates a new one bound to this
                // manager.
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                rvNewOrder.setLayoutManager(layoutManager);
                // With currentPage reset to 1, the response replaces the adapter's list instead of
                // appending to it.
                getHistory(2, currentPage);
            }
        }
    }
}
