/*
 * Shows the shipper's orders with status 1 in a paged list and reloads it from page 1 whenever a
 * broadcast or a Firebase update says the orders changed. The view setup builds the list, requests
 * page 1 and attaches a broadcast receiver and a database listener; onDestroyView detaches both
 * again. Every reload goes through getHistory, which replaces the list on page 1, appends on later
 * pages and rebuilds the endless-scroll listener that asks for further pages. The currentPage
 * field is shared by the scroll listener, the receiver, the database listener and the response
 * handler, so its value when a response arrives decides whether that response replaces or extends
 * the list.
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
import altarix.com.cosmo.shipper.adapter.OrderNewAdapter;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

/**
 * Tapping an order opens the detail screen and hands it the order id through a sticky EventBus
 * event. Two feedback forms post a title and content to the API.
 */
public class NewOrderFragment extends BaseFragment {
    public static final String TAG = "NewOrderFragment";
    RecyclerView rvNewOrder;
    ImageView ivAddFeedback;
    TextView textView;
    PopupWindow mpopup;
    OrderNewAdapter orderAdapter;
    /**
     * Rebuilt after each successful page-1 load; the old instance is removed first, so only one
     * scroll listener is attached at a time.
     */
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LinearLayoutManager layoutManager;
    /**
     * Created with the fragment, but registered only while the view exists, between onSetBodyView
     * and onDestroyView.
     */
    ReReceiveOrder reReceiveOrder = new ReReceiveOrder();
    /**
     * The next page to load, starting at 1; set back to 1 by every reload trigger and advanced by
     * the scroll listener before each further request.
     */
    private int currentPage = 1;
    /**
     * Time in elapsedRealtime milliseconds of the last feedback send that passed validation, used
     * to ignore taps within one second of it.
     */
    private long timeLastClick = 0;
    private FirebaseDatabase database;
    /**
     * Points at the Notifications node for the cached user's id; any change there triggers a
     * reload.
     */
    private DatabaseReference myRef;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.new_order_shipper_fragment;
    }

    /**
     * The adapter must exist before getHistory is called, because the response handler writes into
     * it.
     */
    @Override
    protected void onSetBodyView(View contentView, ViewGroup parentView, Bundle savedInstanceState) {
        rvNewOrder = (RecyclerView) contentView.findViewById(R.id.rv_new_order);
        textView = (TextView) contentView.findViewById(R.id.txtNodata);
        layoutManager = new LinearLayoutManager(getContext());
        rvNewOrder.setLayoutManager(layoutManager);
        orderAdapter = new OrderNewAdapter(this);
        rvNewOrder.setAdapter(orderAdapter);
        // Status 1 is the only status this fragment ever requests.
        getHistory(1, currentPage);
        orderAdapter.setOnClickOrderITem(new OnClickOrderITem() {
            @Override
            public void OnClickOder(int position, int id, Order order) {
                Intent intent = new Intent(getContext(), OrderDetailShipperActivity.class);
                Integer OrderID = order.getId();
                // The id goes out as a sticky event so the detail activity can still pick it up
                // after it starts, even though it subscribes after this post.
                EventBus.getDefault().postSticky(OrderID);
                startActivity(intent);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_PAGE");
        intentFilter.addAction("BROADCAST_RECEIVE_ORDER");
        // Both actions lead to the same page-1 reload in ReReceiveOrder.
        getActivity().registerReceiver(reReceiveOrder, intentFilter);
        database = FirebaseDatabase.getInstance();
        // The path ends in the id of the user from CacheUser, so each shipper listens to their own
        // notifications node.
        String fireBase = "https://app-notifications.example/Notifications/" + CacheUser.getUserInfo().getId();
        myRef = database.getReferenceFromUrl(fireBase);
        setupFirebase();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the database listener stops later updates from reloading into a destroyed
        // view; both it and the receiver are added again when the view is built again.
        destroyFirebase();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // any exception here is swallowed so view teardown always completes.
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
     * Requests one page on the IO scheduler and handles the result on the main thread. A 200 code
     * fills the list, 401 sends the user back to login, and any other code shows the server
     * message. The page-1 versus later-page branch reads the currentPage field when the response
     * arrives, not the page argument. Example: if a reset sets currentPage to 1 while a page-3
     * request is still running, that page-3 response replaces the list instead of being appended
     * to it.
     */
    public void getHistory(int status, int page) {
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getHistoryShipper(status, page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback can arrive after the fragment is detached; getResources and
                        // the activity cast need an attached fragment.
                        if (getActivity() != null && NewOrderFragment.this != null && NewOrderFragment.this.isAdded()) {
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                        }
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        WriteLog.e("check", orderResponse.toString());
                        // Every branch below touches views and the activity, so a response that
                        // arrives after detach is dropped without being applied.
                        if (getActivity() == null || NewOrderFragment.this == null || !NewOrderFragment.this.isAdded()) {
                            return;
                        }
                        if ((orderResponse.getCode() != 200)) {
                            if (orderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), orderResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            // Page 1 replaces everything: the old scroll listener is removed
                            // before the new one is built, so stale listeners never request pages
                            // for a list that has been cleared.
                            if (currentPage == 1) {
                                if (endlessRecyclerOnScrollListener != null) {
                                    rvNewOrder.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                }
                                // A null wrapper, a null list and an empty list all take the
                                // no-data branch.
                                if (orderResponse.getData() != null && orderResponse.getData().getData() != null && !orderResponse.getData().getData().isEmpty()) {
                                    textView.setVisibility(View.GONE);
                                    rvNewOrder.setVisibility(View.VISIBLE);
                                    orderAdapter.setData(orderResponse.getData().getData());
                                    // Started at currentPage, which is 1 here; when the listener
                                    // asks for more, onLoadMore stores the page it was given and
                                    // calls getHistory with it, so that response is appended.
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            currentPage = current_page;
                                            getHistory(1, currentPage);
                                        }
                                    };
                                    // The activity's orderId is only checked against page 1. If it
                                    // is set and not among those ids, a close-popup broadcast goes
                                    // out.
                                    if (((BaseActivity) getActivity()).orderId != null && !((BaseActivity) getActivity()).orderId.isEmpty()) {
                                        WriteLog.e("order id", ((BaseActivity) getActivity()).orderId);
                                        boolean check = false;
                                        // Compares each order id with orderId parsed as an int.
                                        // Example: with orderId "42" and ids 40 and 41, check
                                        // stays false and the broadcast is sent.
                                        for (int i = 0; i < orderResponse.getData().getData().size(); i++) {
                                            if (orderResponse.getData().getData().get(i).getId() == Integer.parseInt(((BaseActivity) getActivity()).orderId)) {
                                                check = true;
                                                break;
                                            }
                                        }
                                        if (!check) {
                                            Intent it = new Intent();
                                            it.setAction("BROADCAST_CLOSE_POPUP");
                                            getActivity().sendBroadcast(it);
                                        }
                                    }
                                    rvNewOrder.addOnScrollListener(endlessRecyclerOnScrollListener);
                                } else {
                                    // An empty first page shows the no-data text and also sends
                                    // the close-popup broadcast, since no order can match.
                                    textView.setVisibility(View.VISIBLE);
                                    rvNewOrder.setVisibility(View.GONE);
                                    Intent it = new Intent();
                                    it.setAction("BROADCAST_CLOSE_POPUP");
                                    getActivity().sendBroadcast(it);
                                }
                            } else {
                                // Later pages are appended without checking for emptiness, and the
                                // scroll listener stays attached.
                                if (orderResponse.getData() != null && orderResponse.getData().getData() != null)
                                    orderAdapter.addData(orderResponse.getData().getData());
                            }
                        }
                    }
                });
    }

    /**
     * Shows the feedback layout as a full-screen focusable popup. Unlike dialogFeedback, it has no
     * validation or one-second tap guard, so empty fields and repeated sends reach the API.
     */
    private void showSortPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View popUpView = inflater.inflate(R.layout.dialog_feedback, null); // inflating popup layout
        mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true); // Creation of popup
        Button button = popUpView.findViewById(R.id.btnSendFeedback);
        LinearLayout linearParent = popUpView.findViewById(R.id.linearParent);
        // linearParent is the full-screen root, so a tap outside the form fields dismisses the
        // popup.
        linearParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
        EditText editTextTitle = (EditText) popUpView.findViewById(R.id.edtTitle);
        EditText editTextContent = (EditText) popUpView.findViewById(R.id.edtContent);
        // The field texts are read when the button is tapped, not when the popup opens.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackRequest feedBackRequest = new FeedBackRequest();
                feedBackRequest.setTitle(editTextTitle.getText().toString());
                feedBackRequest.setContent(editTextContent.getText().toString());
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                        .postFeedBack(feedBackRequest).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CosmoResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (getActivity() != null && NewOrderFragment.this != null && NewOrderFragment.this.isAdded()) {
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                }
                            }

                            @Override
                            public void onNext(CosmoResponse signUpResponse) {
                                WriteLog.e("check", signUpResponse.getMsg());
                                if ((signUpResponse.getCode() != 200)) {
                                    if (signUpResponse.getCode() == 401) {
                                        ((BaseActivity) getActivity()).returnLogin();
                                    } else {
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }
                                } else {
                                    // The popup closes only on a 200 code; for other codes it
                                    // stays open so the text can be sent again.
                                    mpopup.dismiss();
                                }
                            }
                        });
            }
        });
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        // Displaying the popup centred on screen.
        mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Shows the same feedback layout in an AlertDialog. A send first has to pass the one-second
     * guard and then validate. timeLastClick is updated only after validation passes, so a tap
     * rejected for empty fields does not start the one-second wait.
     */
    private void dialogFeedback() {
        View deleteDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feedback, null);
        //Building dialog
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getContext());
        final AlertDialog deleteDialog = deleteDialogBuilder.create();
        EditText editTextTitle = (EditText) deleteDialogView.findViewById(R.id.edtTitle);
        EditText editTextContent = (EditText) deleteDialogView.findViewById(R.id.edtContent);
        deleteDialog.setView(deleteDialogView);
        (deleteDialogView.findViewById(R.id.btnSendFeedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a send accepted at 5000 ms blocks a tap at 5600 ms (600 < 1000). A tap
                // at 6000 ms is let through, because 1000 is not less than 1000.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {
                    return;
                }
                if (validate(editTextTitle.getText().toString(), editTextContent.getText().toString())) {
                    timeLastClick = SystemClock.elapsedRealtime();
                    FeedBackRequest feedBackRequest = new FeedBackRequest();
                    feedBackRequest.setTitle(editTextTitle.getText().toString());
                    feedBackRequest.setContent(editTextContent.getText().toString());
                    ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                            .postFeedBack(feedBackRequest).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<CosmoResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (getActivity() != null && NewOrderFragment.this != null && NewOrderFragment.this.isAdded()) {
                                        // Loading is cleared only while the fragment is attached,
                                        // because the error dialog below needs its resources too.
                                        setLoading(false);
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }
                                }

                                @Override
                                public void onNext(CosmoResponse signUpResponse) {
                                    WriteLog.e("check", signUpResponse.getMsg());
                                    if (getActivity() != null && NewOrderFragment.this != null && NewOrderFragment.this.isAdded()) {
                                        // Loading is cleared before the code check, so every
                                        // response code leaves the indicator off.
                                        setLoading(false);
                                    }
                                    if ((signUpResponse.getCode() != 200)) {
                                        if (signUpResponse.getCode() == 401) {
                                            ((BaseActivity) getActivity()).returnLogin();
                                        } else {
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                        }
                                    } else {
                                        // Only a 200 code closes the dialog; on other codes the
                                        // entered text stays in place.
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
     * Removes the same listener instance that setupFirebase added, so it must be the
     * eventListenerOrderMenu field object, not a new one.
     */
    private void destroyFirebase() {
        if (myRef != null)
            myRef.removeEventListener(eventListenerOrderMenu);
    }

    /**
     * A null myRef skips attaching the listener, so no database-driven reloads happen.
     */
    private void setupFirebase() {
        if (myRef != null) {
            myRef
                    .addValueEventListener(eventListenerOrderMenu);
        }
    }

    /**
     * Both data changes and the first read reset to page 1 and reload. Together with the direct
     * call in onSetBodyView, this usually means page 1 is requested twice when the view opens.
     */
    ValueEventListener eventListenerOrderMenu = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            currentPage = 1;
            // The field is updated before getHistory, because the page-1 handler builds the next
            // scroll listener from the layoutManager field; it must be the manager that is
            // actually attached to the list.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rvNewOrder.setLayoutManager(layoutManager);
            getHistory(1, currentPage);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Failed to read value
            WriteLog.w(TAG, "Failed to read value. " + error.toException());
        }
    };

    /**
     * Checks the title first, then the content, and warns only about the first empty one. The
     * check uses String.isEmpty, so whitespace-only text counts as filled in.
     */
    public boolean validate(String title, String content) {
        if (title.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.title_require), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            return false;
        } else if (content.isEmpty()) {
            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), getResources().getString(R.string.content_require), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            return false;
        }
        return true;
    }

    /**
     * Registered in onSetBodyView for the UPDATE_PAGE and BROADCAST_RECEIVE_ORDER actions.
     */
    public class ReReceiveOrder extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions get the same reset as the database listener: back to page 1, a fresh
            // layout manager, then a reload.
            if (intent.getAction().equals("UPDATE_PAGE") || intent.getAction().equals("BROADCAST_RECEIVE_ORDER")) {
                currentPage = 1;
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                rvNewOrder.setLayoutManager(layoutManager);
                getHistory(1, currentPage);
            }
        }

    }
}
