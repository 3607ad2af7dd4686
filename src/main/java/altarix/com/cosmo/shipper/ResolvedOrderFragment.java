/*
 * Shows a shipper's order history for status 3 as a paged list. Page 1 loads when the view is
 * built, and later pages load as the user scrolls. getHistory is the single fetch path: it runs
 * the request on an IO thread, handles the result on the main thread, and uses the shared
 * currentPage field to decide whether to replace the list or append to it. A receiver registered
 * in onSetBodyView and unregistered in onDestroyView sends the list back to page 1 when an order
 * or page-update broadcast arrives. Two feedback forms, a full-screen popup and an AlertDialog,
 * post a title and content and close on a 200 response.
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
import altarix.com.cosmo.adapter.OrderedAdapter;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

public class ResolvedOrderFragment extends BaseFragment implements OnClickOrderITem {
    public static final String TAG = "NewOrderFragment";

    RecyclerView rvNewOrder;
    ImageView ivAddFeedback;
    OrderedAdapter orderAdapter;
    PopupWindow mpopup;
    TextView textView;
    /**
     * Created once with the fragment, so the same instance is registered in onSetBodyView and
     * passed to unregisterReceiver in onDestroyView, which matches receivers by instance.
     */
    ReReceiveOrder reReceiveOrder = new ReReceiveOrder();

    private LinearLayoutManager layoutManager;
    /**
     * One-based page index shared by the scroll listener, the receiver and getHistory's result
     * handling. While it is 1, a successful response replaces the adapter data instead of
     * appending to it.
     */
    private int currentPage = 1;
    /**
     * elapsedRealtime in milliseconds of the last feedback send that passed validation in
     * dialogFeedback. It is read by the one-second tap check.
     */
    private long timeLastClick = 0;
    /**
     * Kept in a field so that a page-1 reload can remove the previous listener before adding a new
     * one. Without that, stacked listeners would each request pages.
     */
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.new_order_shipper_fragment;
    }

    @Override
    protected void onSetBodyView(View bodyView, ViewGroup container, Bundle savedInstanceState) {
        rvNewOrder = (RecyclerView) bodyView.findViewById(R.id.rv_new_order);
        textView = (TextView) bodyView.findViewById(R.id.txtNodata);
        ivAddFeedback = (ImageView) bodyView.findViewById(R.id.ivAddFeedback);
        // Stored in a field because the scroll listener is built with it and ReReceiveOrder swaps
        // in a new one.
        layoutManager = new LinearLayoutManager(getContext());
        rvNewOrder.setLayoutManager(layoutManager);


        LinearLayout floatingBar = (LinearLayout) bodyView.findViewById(R.id.btnFloatingBar);
        orderAdapter = new OrderedAdapter(this);
        orderAdapter.setOnClickOrderITem(this);
        rvNewOrder.setAdapter(orderAdapter);
        // Requests page 1 before the receiver is registered. The response arrives later on the
        // main thread.
        getHistory(3, currentPage);

        // This second call sets the listener that opens the detail screen. The fragment's own
        // OnClickOder, passed in the earlier call, has an empty body.
        orderAdapter.setOnClickOrderITem(new OnClickOrderITem() {
            @Override
            public void OnClickOder(int position, int id, Order order) {
                Intent intent = new Intent(getContext(), OrderDetailShipperActivity.class);
                Integer OrderID = order.getId();
                // postSticky keeps the last Integer event, so a subscriber that registers after
                // startActivity still receives the order id.
                EventBus.getDefault().postSticky(OrderID);
                startActivity(intent);
            }
        });
        // Both actions are handled the same way by ReReceiveOrder.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECEIVE_ORDER");
        filter.addAction("UPDATE_PAGE");
        getActivity().registerReceiver(reReceiveOrder, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onSetBodyView. unregisterReceiver throws if the
        // receiver is not registered; that failure is swallowed so teardown continues.
        try {
            getActivity().unregisterReceiver(reReceiveOrder);
        } catch (Exception ex) {

        }

    }

    @Override
    public String getTagName() {
        return TAG;
    }

    /**
     * Passes status and page to getHistoryShipper, but the result handling branches on the
     * currentPage field, not on the page argument. Every caller shown sets currentPage and passes
     * it as page, so the two agree.
     */
    public void getHistory(int status, int page) {
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).
                getHistoryShipper(status, page).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<OrderResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Drops the callback once the fragment is detached, because getResources
                        // and the BaseActivity cast need an attached fragment.
                        if (getActivity() == null || ResolvedOrderFragment.this == null || !ResolvedOrderFragment.this.isAdded()) {
                            return;
                        }
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        // Logs the response before the attach check, so this runs even when the
                        // rest of the callback is skipped.
                        WriteLog.e("check", orderResponse.toString());
                        if (getActivity() == null || ResolvedOrderFragment.this == null || !ResolvedOrderFragment.this.isAdded()) {
                            return;
                        }
                        // A 401 sends the user to login through returnLogin. Any other non-200
                        // code shows the server message, and only 200 reaches the list update.
                        if (orderResponse.getCode() != 200) {
                            if (orderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), orderResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                        } else {
                            if (currentPage == 1) {
                                // Removes the previous listener so that at most one is attached
                                // after a reload. When the first page is empty, no new listener is
                                // added, so scrolling triggers no further loads until the next
                                // reset.
                                if (endlessRecyclerOnScrollListener != null)
                                    rvNewOrder.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                // A null wrapper, a null inner list and an empty list all count as
                                // no data: the no-data text is shown and the list is hidden.
                                if (orderResponse.getData() == null || orderResponse.getData().getData() == null || orderResponse.getData().getData().isEmpty()) {
                                    textView.setVisibility(View.VISIBLE);
                                    rvNewOrder.setVisibility(View.GONE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    rvNewOrder.setVisibility(View.VISIBLE);
                                    // setData replaces whatever the adapter held, which clears
                                    // items from earlier pages after a reset.
                                    orderAdapter.setData(orderResponse.getData().getData());
                                    // Built with the current layout manager and page 1 as its
                                    // start. onLoadMore stores the page it receives in currentPage
                                    // before fetching. For page 2, currentPage becomes 2, so that
                                    // response takes the append branch below.
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            currentPage = current_page;
                                            getHistory(3, currentPage);
                                        }
                                    };
                                    rvNewOrder.addOnScrollListener(endlessRecyclerOnScrollListener);
                                }


                            } else {
                                // For later pages a null list leaves the adapter unchanged, and
                                // the empty-page view is not touched.
                                if (orderResponse.getData() == null || orderResponse.getData().getData() == null) {
                                } else {
                                    orderAdapter.addData(orderResponse.getData().getData());
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void OnClickOder(int position, int id, Order orderInterface) {

    }

    /**
     * A non-static inner class, so it can reset the enclosing fragment's paging fields and list.
     */
    public class ReReceiveOrder extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPDATE_PAGE")
                    || intent.getAction().equals("BROADCAST_RECEIVE_ORDER")
                    ) {
                // Going back to page 1 makes the next response replace the data and rebuild the
                // scroll listener.
                currentPage = 1;
                // A fresh vertical manager is installed and stored in the field. The listener
                // built when page 1 arrives then reads positions from the manager now attached to
                // the list.
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                rvNewOrder.setLayoutManager(layoutManager);
                // Reloads with the same status 3 used by the initial load.
                getHistory(3, currentPage);

            }

        }

    }

    //popup
    private void showSortPopup() {
        // Inflates the same dialog_feedback layout that dialogFeedback uses, with a null parent,
        // because a PopupWindow supplies its own container.
        View popUpView = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        // The popup fills the screen and is focusable (last argument true), so the EditTexts can
        // take keyboard input.
        mpopup = new PopupWindow(
                popUpView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
        );
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        Button b = (Button) popUpView.findViewById(R.id.btnSendFeedback);
        LinearLayout linearParent = (LinearLayout) popUpView.findViewById(R.id.linearParent);
        // linearParent is tapped for the background area, and a tap there closes the popup without
        // sending.
        linearParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
        final EditText editTextTitle = (EditText) popUpView.findViewById(R.id.edtTitle);
        final EditText editTextContent = (EditText) popUpView.findViewById(R.id.edtContent);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fields as typed. Unlike dialogFeedback, it does not call validate and
                // has no tap throttle.
                FeedBackRequest feedBackRequest = new FeedBackRequest();
                feedBackRequest.setTitle(editTextTitle.getText().toString());
                feedBackRequest.setContent(editTextContent.getText().toString());
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).postFeedBack(feedBackRequest).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Observer<CosmoResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Skips the alert if the fragment has been detached by the time
                                // the request fails.
                                if (getActivity() == null || ResolvedOrderFragment.this == null || !ResolvedOrderFragment.this.isAdded()) {
                                    return;
                                }
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }

                            @Override
                            public void onNext(CosmoResponse signUpResponse) {
                                WriteLog.e("check", signUpResponse.getMsg());
                                // Follows the same code rules as getHistory: 401 goes to login,
                                // other non-200 codes show the message, and 200 closes the popup.
                                if (signUpResponse.getCode() != 200) {
                                    if (signUpResponse.getCode() == 401) {
                                        ((BaseActivity) getActivity()).returnLogin();
                                    } else
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(),
                                                getResources().getString(R.string.ok),
                                                getResources().getString(R.string.no), false, false, null);
                                } else {
                                    mpopup.dismiss();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds an AlertDialog around the feedback layout. The send button is throttled and
     * validated, and the dialog closes only when the server answers 200.
     */
    private void dialogFeedback() {

        final View deleteDialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_feedback, null);

        // The Builder supplies only the dialog shell. The content comes from setView below, and
        // the layout's own button drives sending.
        final AlertDialog deleteDialog = new AlertDialog.Builder(getContext()).create();
        final EditText editTextTitle = (EditText) deleteDialogView.findViewById(R.id.edtTitle);
        final EditText editTextContent = (EditText) deleteDialogView.findViewById(R.id.edtContent);

        deleteDialog.setView(deleteDialogView);
        deleteDialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore taps within a second of the last send
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {
                    return;
                }
                // validate shows its own warning when a field is empty, so a false result needs no
                // further handling here.
                boolean isValid = validate(editTextTitle.getText().toString(), editTextContent.getText().toString());
                if (isValid) {
                    // The timestamp is set only after validation passes, so a rejected form does
                    // not start the one-second window. For example, after a send at 5000 ms, a tap
                    // at 5600 is ignored, while a tap at 6000 goes through because 6000 - 5000 =
                    // 1000 is not below 1000.
                    timeLastClick = SystemClock.elapsedRealtime();
                    FeedBackRequest feedBackRequest = new FeedBackRequest();
                    feedBackRequest.setTitle(editTextTitle.getText().toString());
                    feedBackRequest.setContent(editTextContent.getText().toString());
                    ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).
                            postFeedBack(feedBackRequest).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Observer<CosmoResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (getActivity() == null || ResolvedOrderFragment.this == null || !ResolvedOrderFragment.this.isAdded()) {
                                        return;
                                    }
                                    // Clears the loading state before the error alert, and only
                                    // after the attach check above.
                                    setLoading(false);
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no), false, false, null);
                                }

                                @Override
                                public void onNext(CosmoResponse signUpResponse) {
                                    WriteLog.e("check", signUpResponse.getMsg());
                                    // Clears loading only while attached. The code checks that
                                    // follow run whether or not the fragment is still attached.
                                    if (getActivity() != null && ResolvedOrderFragment.this != null && ResolvedOrderFragment.this.isAdded()) {
                                        setLoading(false);
                                    }
                                    if (signUpResponse.getCode() != 200) {
                                        if (signUpResponse.getCode() == 401) {
                                            ((BaseActivity) getActivity()).returnLogin();
                                        } else
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(),
                                                    getResources().getString(R.string.ok),
                                                    getResources().getString(R.string.no), false, false, null);
                                    } else {
                                        // Dismisses only on success. On any other code the dialog
                                        // stays open with the typed text, so the user can send
                                        // again once a second has passed.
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
     * Returns true only when both strings are non-empty. The title is checked first, so when both
     * are empty only title_require is shown. Whitespace-only input counts as non-empty. Each
     * failure shows a warning through the hosting BaseActivity as a side effect.
     */
    public boolean validate(String title, String content) {
        boolean valid = false;

        if (title.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.title_require),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.no), false, false, null);
        } else if (content.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.content_require),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.no), false, false, null);
        } else {
            valid = true;
        }

        return valid;
    }
}
