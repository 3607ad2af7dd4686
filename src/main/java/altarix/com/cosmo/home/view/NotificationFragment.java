package altarix.com.cosmo.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.activity.DetailNotificationActivity;
import altarix.com.cosmo.adapter.NotificationAdapter;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickAgree;
import altarix.com.cosmo.home.interfaces.OnClickCancle;
import altarix.com.cosmo.home.interfaces.OnClickNotification;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.NotificaitonParent;
import altarix.com.cosmo.model.request.ClientAnswerRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.NotificationResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.EndlessRecyclerOnScrollListener;
import altarix.com.cosmo.utils.WriteLog;

/**
 * Shows paged notifications that can be accepted or declined. A broadcast receiver reloads the
 * list when an order arrives or an answer is saved.
 */
public class NotificationFragment extends BaseFragment {
    public final static String TAG = "NotificationFragment";

    RecyclerView rvNotification;

    TextView txtNodata;
    /**
     * Holds the page-1 response. Its list is the adapter's list, so later pages are appended to it
     * too and a row's position indexes it.
     */
    NotificaitonParent notificaitonParent = new NotificaitonParent();
    NotificaitonItem notificaitonItem = new NotificaitonItem();

    PopupWindow mpopupConfirm;
    SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager layoutManager;
    NotificationAdapter notificationAdapter;
    /**
     * Registered in onSetBodyView and unregistered in onDestroy. The registration is on the host
     * activity, so it lasts until onDestroy runs.
     */
    ReReceiveOrder reReceiveOrder = new ReReceiveOrder();

    private int currentPage = 1;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.notification_fragment;
    }

    @Override
    protected void onSetBodyView(View rootView, ViewGroup container, Bundle savedInstanceState) {
        rvNotification = rootView.findViewById(R.id.rvNotification);
        txtNodata = rootView.findViewById(R.id.txtNodata);
        layoutManager = new LinearLayoutManager(getContext());
        rvNotification.setLayoutManager(layoutManager);
        swipeRefreshLayout = rootView.findViewById(R.id.simpleSwipeRefreshLayout);
        notificationAdapter = new NotificationAdapter(this);
        rvNotification.setAdapter(notificationAdapter);
        notificationAdapter.setOnClickNotification(new OnClickNotification() {
            @Override
            public void OnClickNotification(int p, NotificaitonItem notificaitonItem) {
                startActivity(new Intent(getContext(), DetailNotificationActivity.class));
                EventBus.getDefault().postSticky((NotificaitonItem) notificaitonItem);
            }
        });
        notificationAdapter.setOnClickAgree(new OnClickAgree() {
            @Override
            public void OnClickAgree(int p) {
                // Type 1 means accept and type 2 means decline. The same number is sent as the
                // answer and stored as the item's status.
                popUp(p, 1, getContext().getResources().getString(R.string.confirm_accept_notification));
            }
        });

        notificationAdapter.setOnClickCancle(new OnClickCancle() {
            @Override
            public void OnClickCancle(int p) {
                popUp(p, 2, getResources().getString(R.string.confirm_no_accept_notification));

            }
        });

        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                currentPage = 1;
                                layoutManager = new LinearLayoutManager(getContext());
                                rvNotification.setLayoutManager(layoutManager);
                                swipeRefreshLayout.setRefreshing(true);
                                getNotification(currentPage);
                            }
                        });
            }
        });


        // UPDATE_PAGE is also sent by this fragment after a successful answer, so saving an answer
        // reloads the list through its own receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVE_ORDER");
        intentFilter.addAction("UPDATE_PAGE");

        getActivity().registerReceiver(reReceiveOrder, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1. Coming back from the detail screen therefore replaces
        // the list with fresh data.
        currentPage = 1;

        layoutManager = new LinearLayoutManager(getContext());
        rvNotification.setLayoutManager(layoutManager);
        getNotification(currentPage);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Any such exception is swallowed here so that destroy always finishes.
        try {
            getActivity().unregisterReceiver(reReceiveOrder);

        } catch (Exception e) {
        }
    }

    @Override
    public String getTagName() {
        return TAG;
    }


    public void getNotification(final int mCurrentPage) {
        if (getActivity() == null || this == null || !isAdded())
            return;
        CosmoServices cosmoServices = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        cosmoServices.getNotification(mCurrentPage)


                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationResponse>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(final Throwable e) {
                                   if (getActivity() == null || NotificationFragment.this == null || !isAdded())
                                       return;
                                   swipeRefreshLayout.setRefreshing(false);
                                   ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                               }

                               @Override
                               public void onNext(final NotificationResponse notificationResponse) {
                                   WriteLog.e("check", notificationResponse.toString());
                                   // The response can arrive after the user has left this screen,
                                   // so attachment is checked again before any view is touched. A
                                   // reply for a page that a reload has since replaced is dropped.
                                   if (getActivity() == null || NotificationFragment.this == null || !isAdded() || mCurrentPage != currentPage)
                                       return;
                                   {
                                       swipeRefreshLayout.setRefreshing(false);
                                       if (notificationResponse.getCode() != 200) {
                                           if (notificationResponse.getCode() == 401) {
                                               ((BaseActivity) getActivity()).returnLogin();
                                           } else {

                                               ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), notificationResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                           }
                                       } else {
                                           if (currentPage == 1) {
                                               if (notificationResponse.getData() == null || notificationResponse.getData().getData() == null || notificationResponse.getData().getData().isEmpty()) {
                                                   txtNodata.setVisibility(View.VISIBLE);
                                                   rvNotification.setVisibility(View.GONE);
                                               } else {
                                                   txtNodata.setVisibility(View.GONE);
                                                   rvNotification.setVisibility(View.VISIBLE);
                                                   // The same response object feeds both this field and
                                                   // the adapter. Answer handling reads items from this
                                                   // field.
                                                   notificaitonParent = notificationResponse.getData();
                                                   notificationAdapter.setDatas(notificationResponse.getData().getData());
                                                   // The scroll listener starts counting from page 1
                                                   // and passes the next page number to onLoadMore. It
                                                   // is attached only when page 1 has rows.
                                                   rvNotification.removeOnScrollListener(endlessRecyclerOnScrollListener);
                                                   endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, currentPage) {
                                                       @Override
                                                       public void onLoadMore(int current_page) {
                                                           currentPage = current_page;
                                                           getNotification(currentPage);
                                                       }
                                                   };
                                                   rvNotification.addOnScrollListener(endlessRecyclerOnScrollListener);

                                               }

                                           } else if (notificationResponse.getData() != null && notificationResponse.getData().getData() != null) {
                                               notificationAdapter.addData(notificationResponse.getData().getData());

                                           }
                                       }
                                   }
                               }
                           }

                );


    }

    /**
     * Sends the user's answer for the given row. On code 200 the local item takes the answer as
     * its status, the list is redrawn and UPDATE_PAGE is broadcast.
     */
    private void postClientAnswerAgree(NotificaitonItem item, final int Answer) {
        notificaitonItem = item;

        ClientAnswerRequest clientAnswerRequest = new ClientAnswerRequest();
        clientAnswerRequest.setAnswer(Answer);
        clientAnswerRequest.setOrder_id(notificaitonItem.getOrderId());
        clientAnswerRequest.setNotification_id(notificaitonItem.getId());
        CosmoServices cosmoServices =
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());

        cosmoServices.clientAnswer(clientAnswerRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CosmoResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() == null || NotificationFragment.this == null || !isAdded()) {
                    return;
                }
                setLoading(false);
                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
            }

            @Override
            public void onNext(CosmoResponse signUpResponse) {
                WriteLog.e("check", signUpResponse.getMsg());

                if (getActivity() == null || NotificationFragment.this == null || !isAdded()) {
                    return;
                }
                setLoading(false);
                {
                    if (signUpResponse.getCode() != 200) {
                        if (signUpResponse.getCode() == 401) {
                            ((BaseActivity) getActivity()).returnLogin();
                        } else {

                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                        }
                    } else {

                        // This is the row the popup was opened for. Its new status shows after
                        // resetList while it is still in the list.
                        notificaitonItem.setStatus(Answer);
                        notificationAdapter.resetList();
                        Intent it = new Intent();
                        it.setAction("UPDATE_PAGE");
                        getActivity().sendBroadcast(it);


                    }


                }
            }
        });


    }

    /**
     * One timestamp is shared by every confirm popup, so the 1500 ms window applies across popups
     * too.
     */
    private long timeLastClick = 0;

    private void popUp(final int pos, final int type, String content) {
        // The row is taken now: a reload while the popup is open replaces the list.
        final NotificaitonItem item = notificaitonParent.getData().get(pos);
        View mView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        // A focusable full-screen popup takes all touches, so the list behind it cannot be tapped
        // while the popup is open.
        mpopupConfirm = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        mpopupConfirm.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopupConfirm.showAtLocation(mView, Gravity.CENTER, 0, 0);

        TextView textView = mView.findViewById(R.id.txtAgree);
        TextView textContent = mView.findViewById(R.id.txtContent);
        textContent.setText(content);

        TextView textViewCancel = mView.findViewById(R.id.txtCancle);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore repeated taps within 1.5 seconds
                if (SystemClock.elapsedRealtime() - timeLastClick < 1500) {
                    return;
                }
                timeLastClick = SystemClock.elapsedRealtime();


                // The request is started before the popup is dismissed. The response arrives later
                // on the main thread whether or not the popup is still showing.
                postClientAnswerAgree(item, type);
                mpopupConfirm.dismiss();


            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mpopupConfirm.dismiss();

            }
        });
    }

    /**
     * Reloads from page 1, so the response replaces the list.
     */
    public class ReReceiveOrder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("UPDATE_PAGE") ||
                    intent.getAction().equals("BROADCAST_RECEIVE_ORDER")) {
                currentPage = 1;
                layoutManager = new LinearLayoutManager(getContext());
                rvNotification.setLayoutManager(layoutManager);
                getNotification(currentPage);
            }
        }
    }

}
