/*
 * Shows the shipper's notifications in a paged RecyclerView and sends an agree or cancel answer
 * for an item. Loading is driven by a Firebase value listener on the current user's notifications
 * node: the first read and every later change broadcast UPDATE_PAGE, reset to page 1 with a fresh
 * layout manager and call getNotification. A BROADCAST_NOTIFICATION broadcast does the same reset.
 * getNotification fetches currentPage on an IO thread and handles the result on the main thread:
 * page 1 replaces the adapter data and installs a new endless-scroll listener, whose loads append
 * later pages. The Firebase listener and the receiver are attached in onSetBodyView and detached
 * in onDestroyView.
 */
package altarix.com.cosmo.shipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickAgree;
import altarix.com.cosmo.home.interfaces.OnClickCancle;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.NotificaitonParent;
import altarix.com.cosmo.model.request.ClientAnswerRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.NotificationResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.adapter.NotificationAdapter;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

public class NotificationFragment extends BaseFragment {
    /**
     * Returned by getTagName and used as the log tag for Firebase read failures.
     */
    public static final String TAG = "NotificationFragment";
    RecyclerView rvNotification;
    TextView txtNodata;

    private FirebaseDatabase database;
    private DatabaseReference myRef;

    /**
     * Replaced only when page 1 returns a non-empty list; appended pages go to the adapter but
     * never into this object.
     */
    NotificaitonParent notificaitonParent = new NotificaitonParent();
    NotificaitonItem notificaitonItem = new NotificaitonItem();

    NotificationAdapter notificationAdapter;
    private LinearLayoutManager layoutManager;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Page number sent to getNotificationShipper; set back to 1 on each Firebase change or
     * broadcast, and moved forward by the scroll listener's onLoadMore.
     */
    private int currentPage = 1;

    /**
     * One receiver instance per fragment, so the same object can be registered in onSetBodyView
     * and unregistered in onDestroyView.
     */
    ReReceiveOrder reReceiveOrder = new ReReceiveOrder();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.notification_shipper_fragment;
    }

    @Override
    protected void onSetBodyView(View fragmentView, ViewGroup container, Bundle savedInstanceState) {
        rvNotification = (RecyclerView) fragmentView.findViewById(R.id.rvNotification);
        txtNodata = (TextView) fragmentView.findViewById(R.id.txtNodata);

        layoutManager = new LinearLayoutManager(getContext());
        rvNotification.setLayoutManager(layoutManager);
        notificationAdapter = new NotificationAdapter(NotificationFragment.this);
        rvNotification.setAdapter(notificationAdapter);
        // Agree sends answer 1 and cancel sends answer 2; p is passed straight through as the
        // index into notificaitonParent's list.
        notificationAdapter.setOnClickAgree(new OnClickAgree() {
            @Override
            public void OnClickAgree(int p) {
                postClientAnswerAgree(p, 1);
            }
        });
        notificationAdapter.setOnClickCancle(new OnClickCancle() {
            @Override
            public void OnClickCancle(int p) {
                postClientAnswerAgree(p, 2);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_NOTIFICATION");
        // Registered on the host activity here and unregistered in onDestroyView, so each created
        // view holds one registration.
        getActivity().registerReceiver(reReceiveOrder, intentFilter);

        // The reference is built from the cached user's id, so CacheUser.getUserInfo() must
        // already hold a logged-in user when the view is created.
        database = FirebaseDatabase.getInstance();
        String fireBase = "https://notifications-db.example/Notifications/" + CacheUser.getUserInfo().getId();
        myRef = database.getReferenceFromUrl(fireBase);
        // A Firebase value listener fires once with the current data as soon as it is attached, so
        // the first page load starts from here rather than from a direct call.
        setupFirebase();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the Firebase listener first stops onDataChange from calling getActivity and
        // touching rvNotification after the view is gone.
        destroyFirebase();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any such exception is ignored here.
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
     * Shared by setupFirebase and destroyFirebase; the same instance must be used for both, or
     * removeEventListener would not find it.
     */
    ValueEventListener eventListenerOrderMenu = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Intent it = new Intent();
            it.setAction("UPDATE_PAGE");
            getActivity().sendBroadcast(it);

            currentPage = 1;
            // A new layout manager drops the old scroll position, and the endless-scroll listener
            // made on the next page-1 result is bound to this manager.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rvNotification.setLayoutManager(layoutManager);

            getNotification();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            WriteLog.w(TAG, "Failed to read value. " + error.toException());
        }
    };

    /**
     * Builds a Retrofit service for each call and requests currentPage; what happens with the
     * result depends on whether currentPage is 1 or higher at the time the response arrives.
     */
    public void getNotification() {
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getNotificationShipper(currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fragment may be detached by the time the error arrives, and
                        // getResources would then fail, so the warning is shown only while it is
                        // added.
                        if (getActivity()!=null && NotificationFragment.this!=null && NotificationFragment.this.isAdded()){
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                    e.toString(),
                                    getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                    false, false, null);
                        }
                    }

                    @Override
                    public void onNext(NotificationResponse notificationResponse) {
                        WriteLog.e("check",notificationResponse.toString());
                        // Responses can arrive after the fragment is detached; returning here
                        // keeps the view and resource calls below from running then.
                        if (getActivity() == null || NotificationFragment.this == null || !NotificationFragment.this.isAdded()) {
                            return;
                        }
                        // 401 sends the user back to login; any other non-200 code shows the
                        // server's message in a warning dialog.
                        if (notificationResponse.getCode() != 200) {
                            if (notificationResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        notificationResponse.getMsg(),
                                        getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                        false, false, null);
                            }
                        } else {
                            if (currentPage == 1) {
                                // Example: page 1 with a null wrapper or an empty list shows
                                // txtNodata and hides the list; the adapter's old items and any
                                // old scroll listener are left as they were.
                                if (notificationResponse.getData() == null || notificationResponse.getData().getData() == null || notificationResponse.getData().getData().isEmpty()) {
                                    txtNodata.setVisibility(View.VISIBLE);
                                    rvNotification.setVisibility(View.GONE);
                                } else {
                                    notificaitonParent = notificationResponse.getData();
                                    txtNodata.setVisibility(View.GONE);
                                    rvNotification.setVisibility(View.VISIBLE);
                                    notificationAdapter.setDatas(notificationResponse.getData().getData());

                                    // Paging starts counting from the current page, which is 1
                                    // here. The previous page 1's listener is removed first, so
                                    // reloads that overlap leave one listener on the list.
                                    rvNotification.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                    // Started at page 1, so the first onLoadMore asks for page 2;
                                    // that response takes the append branch below.
                                    endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            currentPage = current_page;
                                            getNotification();
                                        }
                                    };
                                    rvNotification.addOnScrollListener(endlessRecyclerOnScrollListener);
                                }
                            } else {
                                // An empty later page returns without changes, so reaching the end
                                // of the data leaves the list as it is.
                                if (notificationResponse.getData() == null || notificationResponse.getData().getData() == null || notificationResponse.getData().getData().isEmpty()) {
                                    return;
                                }
                                // Appends to the adapter only; postClientAnswerAgree still reads
                                // positions from the page-1 list in notificaitonParent.
                                notificationAdapter.addData(notificationResponse.getData().getData());
                            }
                        }
                    }
                });
    }

    /**
     * pos indexes into the first-page data held in notificaitonParent, and answer is sent as
     * given. On success, UPDATE_PAGE is broadcast; a network error shows a warning.
     */
    private void postClientAnswerAgree(int pos, int answer){
        // The chosen item is also kept in the notificaitonItem field, overwriting whatever an
        // earlier click stored there.
        notificaitonItem = notificaitonParent.getData().get(pos);

        ClientAnswerRequest clientAnswerRequest = new ClientAnswerRequest();
        clientAnswerRequest.setAnswer(answer);
        // The request carries only the answer code and the notification's id.
        clientAnswerRequest.setNotification_id(notificaitonItem.getId());

        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .clientAnswer(clientAnswerRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosmoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity()!=null && NotificationFragment.this!=null && NotificationFragment.this.isAdded()){
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                    e.toString(),
                                    getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                    false, false, null);
                        }
                    }

                    @Override
                    public void onNext(CosmoResponse signUpResponse) {
                        WriteLog.e("check",signUpResponse.getMsg());
                        if (getActivity() == null || NotificationFragment.this == null || !NotificationFragment.this.isAdded()) {
                            return;
                        }
                        // Same response handling as getNotification: 401 returns to login, other
                        // non-200 codes show the message.
                        if (signUpResponse.getCode() != 200) {
                            if (signUpResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        signUpResponse.getMsg(),
                                        getResources().getString(R.string.ok), getResources().getString(R.string.no),
                                        false, false, null);
                            }
                        } else {
                                // This fragment's receiver listens only for
                                // BROADCAST_NOTIFICATION, so the list here is not reloaded by this
                                // broadcast; it refreshes on a later Firebase change or
                                // notification broadcast.
                                Intent it = new Intent();
                                it.setAction("UPDATE_PAGE");
                                getActivity().sendBroadcast(it);

                        }
                    }
                });
    }

    /**
     * Inner class, so onReceive resets this fragment's own currentPage, layout manager and list.
     */
    public class ReReceiveOrder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check repeats it before resetting to page 1
            // and reloading.
            if (intent.getAction().equals("BROADCAST_NOTIFICATION")) {
                currentPage = 1;
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                rvNotification.setLayoutManager(layoutManager);
                getNotification();
            }
        }
    }

    private void destroyFirebase() {
        // myRef is set in onSetBodyView; the null check covers a view destroyed before it was
        // assigned.
        if( myRef!=null ) myRef.removeEventListener(eventListenerOrderMenu);
    }

    private  void setupFirebase() {
        // Called only after myRef is assigned, but still skips attaching when the reference is
        // null.
        if (myRef!=null) myRef.addValueEventListener(eventListenerOrderMenu);
    }
}
