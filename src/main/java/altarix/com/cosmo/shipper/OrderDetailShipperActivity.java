/*
 * Shows one order's details for the shipper and moves the order through its status steps. The
 * order id comes as a sticky EventBus Integer, which must arrive before loadControl checks it, and
 * getDetailOrder then fetches the order with RxJava and draws the screen from its status. The
 * action buttons call updateStatus or completeOrder, which send the order code held in orderItem.
 * On success those calls reload the detail, so the screen redraws from the server's new state, and
 * they broadcast UPDATE_PAGE.
 */
package altarix.com.cosmo.shipper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.UpdateStatusPaymentRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.DetailHistoryResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

/**
 * Views are looked up once in loadControl. orderItem and OrderID are the state shared between the
 * detail load and the two update requests.
 */
public class OrderDetailShipperActivity extends BaseActivity {

    TextView txtAddressDetail;
    LinearLayout llShipper;
    Button btnReceived;
    TextView txtTransfer;
    LinearLayout llphone;
    LinearLayout llTrander;
    TextView txtRecive;
    Button btnFinish;
    TextView txtOrderId;
    LinearLayout llTransfer;
    Button btnCompletedOrder;
    TextView txtDate;
    TextView txtType;
    TextView txtNameTrader;
    TextView txtPhoneTrader;
    TextView txtNameShipper;
    TextView txtPhoneShipper;
    private LinearLayout layoutNote;

    private TextView txtNote;
    TextView txtNameTransfer;
    TextView txtPhoneTransfer;
    TextView txtDes;
    TextView txtStatus;
    ImageView ivBack;
    ImageView ivCircle;
    ImageView ivAvatar;
    /**
     * Null until a detail response with code 200 returns an order. updateStatus and completeOrder
     * read its code, so they depend on a finished load.
     */
    Order orderItem;
    /**
     * -1 means no id has been received yet, and loadControl skips the fetch in that case. The
     * Integer type matches the Integer events that onGetData1 receives.
     */
    Integer OrderID = -1;

    @Override
    public int getLayoutResource() {
        return R.layout.detail_shipper_fragment;
    }


    @Override
    public void loadControl(Bundle savedInstanceState) {
        // Registering first matters here. The sticky Integer event is delivered to onGetData1
        // during this call when it runs on the main thread, which sets OrderID before the check at
        // the end of this method.
        EventBus.getDefault().register(this);
        txtAddressDetail = (TextView) findViewById(R.id.txtAddressDetail);
        llShipper = (LinearLayout) findViewById(R.id.llShipper);
        btnReceived = (Button) findViewById(R.id.btnReceived);
        txtTransfer = (TextView) findViewById(R.id.txtTransfer);
        llphone = (LinearLayout) findViewById(R.id.llphone);
        txtRecive = (TextView) findViewById(R.id.txtRecive);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        btnCompletedOrder = (Button) findViewById(R.id.btnCompletedOrder);
        llTransfer = (LinearLayout) findViewById(R.id.llTransfer);
        llTrander = (LinearLayout) findViewById(R.id.llTrader);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtType = (TextView) findViewById(R.id.txtType);
        txtNameTrader = (TextView) findViewById(R.id.txtNameTrader);
        txtPhoneTrader = (TextView) findViewById(R.id.txtPhoneTrader);
        txtNameShipper = (TextView) findViewById(R.id.txtNameShipper);
        txtPhoneShipper = (TextView) findViewById(R.id.txtPhoneShipper);
        layoutNote = (LinearLayout) findViewById(R.id.layoutNote);
        txtNote = (TextView) findViewById(R.id.txtNote);
        txtNameTransfer = (TextView) findViewById(R.id.txtNameTransfer);
        txtPhoneTransfer = (TextView) findViewById(R.id.txtPhoneTransfer);
        txtDes = (TextView) findViewById(R.id.txtDes);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivCircle = (ImageView) findViewById(R.id.ivCircle);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        // Asks the server to move the order to status 2. The detail render shows this button only
        // for status 1.
        btnReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(2);
            }
        });

        // Hidden until a loaded order has a non-empty note address.
        layoutNote.setVisibility(View.GONE);

        // Asks for status 4. The render shows this button only while the order is at status 3.
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateStatus(4);
            }
        });

        // Payment completion needs a confirmation. Only onOK sends the request, and onNo leaves
        // the order as it is.
        btnCompletedOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warning(getResources().getString(R.string.alert),
                        getResources().getString(R.string.completed_order_content),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.no), true, true, false, new WarningDialog.WarningHandler() {
                            @Override
                            public void onOK() {
                                completeOrder();
                            }

                            @Override
                            public void onNo() {

                            }
                        });
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a received id there is nothing to fetch, so the screen keeps its layout
        // defaults.
        if (OrderID > -1) {
            getDetailOrder(OrderID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in loadControl. Without it the bus keeps a reference to the
        // destroyed activity and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getFragmentContainerViewId() {
        // Returns 0 instead of a view id.
        return 0;
    }

    //EventBus

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(Integer orderId) {
        OrderID = orderId;
    }

    /**
     * Builds the service for the configured endpoint and runs the request on the io scheduler.
     * Results come back on the main thread so the callbacks can touch views. The method is also
     * called again after each successful update to redraw the screen.
     */
    private void getDetailOrder(int orderID) {
        CosmoServices loginService = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        loginService.getHistoryDetail(orderID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DetailHistoryResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures show the exception text in a plain alert with
                        // no handler. The screen keeps whatever it showed before.
                        warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(DetailHistoryResponse detailHistoryResponse) {
                        WriteLog.e("check", detailHistoryResponse.toString());
                        // All action buttons are hidden before each render, and each status branch
                        // re-shows only the one action valid for that status. Without this, a
                        // reload after status 1 becomes 2 would leave Received visible. On a
                        // non-200 code they stay hidden.
                        btnReceived.setVisibility(View.GONE);
                        btnFinish.setVisibility(View.GONE);
                        btnCompletedOrder.setVisibility(View.GONE);
                        // 401 sends the user back to login. Any other non-200 code shows the
                        // server's message instead.
                        if (detailHistoryResponse.getCode() != 200) {
                            if (detailHistoryResponse.getCode() == 401) {
                                returnLogin();
                            } else {
                                warning(getResources().getString(R.string.alert),
                                        detailHistoryResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            orderItem = detailHistoryResponse.getOrder();
                            if (orderItem != null) {
                                if (orderItem.getContact_type() != null) {
                                    txtRecive.setText(orderItem.getContact_type().getName() + "");
                                }
                                if (!TextUtils.isEmpty(orderItem.getDetail().getFullAddress())) {
                                    txtAddressDetail.setText(orderItem.getDetail().getFullAddress() + "");
                                }
                                // Checked for both null and empty, so the note row appears only
                                // when there is text to show.
                                if (orderItem.getDetail().getNoteAddress() != null && !orderItem.getDetail().getNoteAddress().isEmpty()) {
                                    layoutNote.setVisibility(View.VISIBLE);
                                    txtNote.setText(orderItem.getDetail().getNoteAddress());
                                } else {
                                    layoutNote.setVisibility(View.GONE);
                                }
                                // Shows the time window and then the date. For example, a from of
                                // 8h, a to of 10h and a date D give "8h-10h D".
                                txtDate.setText(orderItem.getDetail().getTime_order_from() + "-" + orderItem.getDetail().getTime_order_to() + " " + orderItem.getDetail().getOrder_date());
                                txtType.setText(orderItem.getDetail().getCategory_name() + "");
                                txtNameTrader.setText(orderItem.getDetail().getTrader_name() + "");
                                txtPhoneTrader.setText(orderItem.getDetail().getTraderPhone() + "");
                                if (!TextUtils.isEmpty(orderItem.getDetail().getNote())) {
                                    txtDes.setText(orderItem.getDetail().getNote() + "");
                                }
                                txtOrderId.setText(orderItem.getCode());
                                // Statuses 0 and 1 show the trader's name and phone in the shipper
                                // section. Statuses 2 to 4 show them in the transfer section. A
                                // status outside 0 to 4 changes none of these views.
                                if (orderItem.getStatus() == 0) {
                                    ivCircle.setBackground(getResources().getDrawable(R.drawable.circle_one));
                                    ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));
                                    txtStatus.setText(getResources().getString(R.string.waiting_look_delivery));
                                    llShipper.setVisibility(View.VISIBLE);
                                    txtNameShipper.setText(orderItem.getDetail().getTrader_name());
                                    txtPhoneShipper.setText(orderItem.getDetail().getTraderPhone());
                                    llTransfer.setVisibility(View.GONE);

                                } else if (orderItem.getStatus() == 1) {
                                    ivCircle.setBackground(getResources().getDrawable(R.drawable.wating1));
                                    ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));
                                    txtStatus.setText(getResources().getString(R.string.waiting_for_delivery));
                                    llShipper.setVisibility(View.VISIBLE);
                                    // Status 1 is the only state that offers Received, which moves
                                    // the order to status 2.
                                    btnReceived.setVisibility(View.VISIBLE);
                                    txtNameShipper.setText(orderItem.getDetail().getTrader_name());
                                    txtPhoneShipper.setText(orderItem.getDetail().getTraderPhone());
                                    llTransfer.setVisibility(View.GONE);

                                } else if (orderItem.getStatus() == 2) {
                                    ivCircle.setBackground(getResources().getDrawable(R.drawable.wating2));
                                    ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_wash));
                                    txtStatus.setText(getResources().getString(R.string.txt_Processing));
                                    llShipper.setVisibility(View.GONE);
                                    txtNameTransfer.setText(orderItem.getDetail().getTrader_name());
                                    txtPhoneTransfer.setText(orderItem.getDetail().getTraderPhone());
                                    llTransfer.setVisibility(View.VISIBLE);

                                } else if (orderItem.getStatus() == 3) {
                                    ivCircle.setBackground(getResources().getDrawable(R.drawable.circle_two));
                                    ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));
                                    txtStatus.setText(getResources().getString(R.string.being_transfer));
                                    llShipper.setVisibility(View.GONE);
                                    txtNameTransfer.setText(orderItem.getDetail().getTrader_name());
                                    txtPhoneTransfer.setText(orderItem.getDetail().getTraderPhone());
                                    llTransfer.setVisibility(View.VISIBLE);
                                    // Status 3 offers Finish, which moves the order to status 4.
                                    btnFinish.setVisibility(View.VISIBLE);
                                }
                                // This check stands apart from the else-if chain, but it cannot
                                // overlap with it because the status values are distinct. At
                                // status 4 the complete-order action is offered only while
                                // paymentStatus is 0.
                                if (orderItem.getStatus() == 4) {
                                    if (orderItem.getPaymentStatus() == 0) {
                                        btnCompletedOrder.setVisibility(View.VISIBLE);
                                    } else {
                                        btnCompletedOrder.setVisibility(View.GONE);
                                    }
                                    txtStatus.setText(getResources().getString(R.string.resolved_order1));
                                    ivCircle.setBackground(getResources().getDrawable(R.drawable.cirle_three));
                                    ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));
                                    llShipper.setVisibility(View.GONE);
                                    txtNameTransfer.setText(orderItem.getDetail().getTrader_name());
                                    txtPhoneTransfer.setText(orderItem.getDetail().getTraderPhone());
                                    llTransfer.setVisibility(View.VISIBLE);
                                }

                            }

                        }
                    }
                });
    }

    /**
     * Sends the new status together with the loaded order's code. The button handlers pass 2 or 4.
     */
    public void updateStatus(int status) {
        UpdateStatusRequest updateStatusRequest = new UpdateStatusRequest();
        updateStatusRequest.setStatus(status);
        // Reads orderItem, so this must run only after getDetailOrder has stored an order.
        updateStatusRequest.setOrderCode(orderItem.getCode());
        CosmoServices loginService = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        loginService.updateStatus(updateStatusRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosmoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(CosmoResponse cosmoResponse) {
                        // Errors are handled the same way as in getDetailOrder: 401 goes to login
                        // and other codes show the server message.
                        if (cosmoResponse.getCode() != 200) {
                            if (cosmoResponse.getCode() == 401) {
                                returnLogin();
                            } else {
                                warning(getResources().getString(R.string.alert),
                                        cosmoResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            // Success also shows the server's message. The detail reload that
                            // follows redraws the buttons for the new status.
                            warning(getResources().getString(R.string.alert),
                                    cosmoResponse.getMsg(),
                                    getResources().getString(R.string.ok),
                                    getResources().getString(R.string.no), false, false, null);
                            // Reloads by OrderID, not by the order code, so it refetches the same
                            // order the screen was opened with.
                            getDetailOrder(OrderID);

                            // Sent as an implicit broadcast with no data, so any receiver
                            // registered for UPDATE_PAGE can refresh its own view of the orders.
                            Intent it = new Intent();
                            it.setAction("UPDATE_PAGE");
                            sendBroadcast(it);

                        }


                    }
                });


    }

    /**
     * Sends only the loaded order's code and no status value. It runs after the user confirms in
     * the dialog set up in loadControl.
     */
    public void completeOrder() {
        UpdateStatusPaymentRequest updateStatusRequest = new UpdateStatusPaymentRequest();
        // Depends on orderItem in the same way updateStatus does.
        updateStatusRequest.setOrderCode(orderItem.getCode());
        CosmoServices loginService = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        loginService.updateStatusPayment(updateStatusRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosmoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(CosmoResponse cosmoResponse) {
                        if (cosmoResponse.getCode() != 200) {
                            if (cosmoResponse.getCode() == 401) {
                                returnLogin();
                            } else {
                                warning(getResources().getString(R.string.alert),
                                        cosmoResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            warning(getResources().getString(R.string.alert),
                                    cosmoResponse.getMsg(),
                                    getResources().getString(R.string.ok),
                                    getResources().getString(R.string.no), false, false, null);
                            // The reload redraws the screen from the server's new state. If
                            // paymentStatus is no longer 0, the complete-order button stays
                            // hidden.
                            getDetailOrder(OrderID);
                            Intent it = new Intent();
                            it.setAction("UPDATE_PAGE");
                            sendBroadcast(it);
                        }


                    }
                });


    }
}
