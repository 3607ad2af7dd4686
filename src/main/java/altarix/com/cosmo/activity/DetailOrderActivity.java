/*
 * Shows one order fetched from the server and lets the user rate a completed order. loadControl
 * binds the views and registers with EventBus. It then takes the order id from the intent's "pos"
 * extra, or else from the sticky Integer that onGetData1 stores in OrderID. getDetailOrder fetches
 * the order, keeps it in orderItem and fills the views. The feedback dialog reads orderItem's code
 * when sending, so a successful load must come first. Leaving the screen posts sticky booleans on
 * EventBus, and onDestroy unregisters the bus subscription and the broadcast receiver.
 */
package altarix.com.cosmo.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.FeedBackOrderRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.DetailHistoryResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.WriteLog;

public class DetailOrderActivity extends BaseActivity {
    /**
     * Set only on the success path of getDetailOrder and read by the feedback send handler for the
     * order code; until a load succeeds it holds no order.
     */
    Order orderItem;
    Button btnSendFeedBack;
    TextView txtRecive, txtStatus, txtOrderId, txtAddressDetail, txtDate, txtType, txtNameTrader, txtDes, txtPhoneTrader, txtPrice, txtShipper, txtTransfer, txtTransfer1;
    ImageView ivTransfer, ivShipper, ivBack, ivCircle, ivAvatar;
    LinearLayout llNote, llTransfer, llShipper, llTrander;
    private LinearLayout layoutNote;
    private TextView txtNote;
    PopupWindow popupWindow;
    Button btnGoto;
    /**
     * Stays -1 unless onGetData1 receives a sticky Integer. loadControl uses it only when the
     * intent carries no extras, and only when it is 0 or above.
     */
    Integer OrderID = -1;

    /**
     * Holds the open dialog's star count as an int. The send handler reads it from that dialog's
     * bar.
     */
    int rateValue;
    /**
     * Elapsed-realtime timestamp of the last accepted tap on the feedback button, used for the
     * 1500 ms guard. Example: a tap at 10000 ms is accepted, one at 11000 is dropped (1000 <
     * 1500), and one at 11600 is accepted.
     */
    private long timeLastClick = 0;
    /**
     * This class never registers the receiver, and onDestroy only unregisters it. That is why the
     * unregister is wrapped in a try that swallows any exception, such as the
     * IllegalArgumentException Android throws for a receiver that is not registered.
     */
    BaseActivity.ReReceiveOrder reReceiveOrder = new BaseActivity.ReReceiveOrder();

    @Override
    public int getLayoutResource() {
        return R.layout.order_detail2_fragment;
    }

    @Override
    public void loadControl(Bundle savedInstance) {
        // Registering before the id check at the end of this method matters. EventBus hands any
        // stored sticky Integer to onGetData1 during register(), because that subscriber runs on
        // the main thread and this call is made there, so OrderID is already set when it is
        // tested.
        EventBus.getDefault().register(this);
        txtAddressDetail = (TextView) findViewById(R.id.txtAddressDetail);
        txtOrderId = (TextView) findViewById(R.id.txtOrderId);
        txtRecive = (TextView) findViewById(R.id.txtRecive);
        layoutNote=(LinearLayout)findViewById(R.id.layoutNote);
        txtNote=(TextView)findViewById(R.id.txtNote);
        llShipper = (LinearLayout) findViewById(R.id.llShipper);
        btnSendFeedBack = (Button) findViewById(R.id.btnSendFeedback);
        txtPhoneTrader = (TextView) findViewById(R.id.txtPhoneTrader);
        llNote = (LinearLayout) findViewById(R.id.llNote);
        btnGoto = (Button) findViewById(R.id.btnGoto);
        llTransfer = (LinearLayout) findViewById(R.id.llTransfer);
        txtTransfer1 = (TextView) findViewById(R.id.txtTransfer1);
        llTrander = (LinearLayout) findViewById(R.id.llTrader);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtType = (TextView) findViewById(R.id.txtType);
        txtNameTrader = (TextView) findViewById(R.id.txtNameTrader);
        txtDes = (TextView) findViewById(R.id.txtDes);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtShipper = (TextView) findViewById(R.id.txtShipper);
        txtTransfer = (TextView) findViewById(R.id.txtTransfer);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivCircle = (ImageView) findViewById(R.id.ivCircle);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        ivShipper = (ImageView) findViewById(R.id.ivShipper);
        ivTransfer = (ImageView) findViewById(R.id.ivTransfer);
        // The note section stays hidden until a loaded order has a non-empty note address.
        layoutNote.setVisibility(View.GONE);
        btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnGoto.setVisibility(View.GONE);
        btnSendFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - timeLastClick < 1500) {
                    return;
                }
                // The timestamp moves only for accepted taps, so a burst of rejected taps does not
                // keep extending the window.
                timeLastClick = SystemClock.elapsedRealtime();
                // Each accepted tap builds a fresh dialog, and its views are looked up inside that
                // dialog rather than in the activity layout.
                final Dialog dialog = new Dialog(DetailOrderActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_order_feedback);
                final Button textViewSend = (Button) dialog.findViewById(R.id.btnSendFeedback);
                final EditText edtContent = (EditText) dialog.findViewById(R.id.edtContent);
                final AppCompatRatingBar ratingbar = (AppCompatRatingBar) dialog.findViewById(R.id.ratingbar);

                // A transparent window background lets the dialog layout's own shape show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Only mirrors the bar into rateValue for logging. The send handler reads the bar
                // again itself.
                ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        rateValue = (int) ratingbar.getRating();
                        Log.d("rating", "" + rateValue);
                    }
                });

                textViewSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read from this dialog's bar, so a rating left from an earlier dialog is
                        // not sent.
                        rateValue = (int) ratingbar.getRating();
                        FeedBackOrderRequest feedBackOrderRequest = new FeedBackOrderRequest();
                        feedBackOrderRequest.setRating(rateValue);
                        feedBackOrderRequest.setOrder_code(orderItem.getCode());
                        // The rating decides the path. A rating of 1 to 3 requires a comment, 0 is
                        // rejected with a prompt, and above 3 sends with an optional comment. The
                        // int cast truncates, so a rating of 3.5 counts as 3 and needs a comment.
                        // Example: 2 stars with empty text shows the prompt and sends nothing,
                        // while 5 stars with empty text sends no comment field.
                        if (rateValue <= 3 && rateValue > 0) {
                            if (TextUtils.isEmpty(edtContent.getText().toString())) {
                                popupAlert(getResources().getString(R.string.feed_back_content));
                                return;
                            } else {
                                feedBackOrderRequest.setComment(edtContent.getText().toString());
                                // The request runs on the io scheduler and its result is observed
                                // on the main thread, so the callbacks can touch views and dialogs
                                // directly.
                                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                        .sendOrderFeedBack(feedBackOrderRequest)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CosmoResponse>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                            }

                                            @Override
                                            public void onNext(CosmoResponse signUpResponse) {
                                                WriteLog.e("check", signUpResponse.getMsg());
                                                // Code 200 is success. Code 401 sends the user to
                                                // login through returnLogin, and any other code
                                                // shows the server message. The dialog stays open on
                                                // every non-200 path so the user can retry.
                                                if (signUpResponse.getCode() != 200) {
                                                    if (signUpResponse.getCode() == 401)
                                                        returnLogin();
                                                    else
                                                        warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                                } else {
                                                    // Hiding the button after success stops this screen
                                                    // from opening a second feedback dialog for the same
                                                    // order.
                                                    btnSendFeedBack.setVisibility(View.GONE);
                                                    popupAlert(getResources().getString(R.string.alert_add_feed));

                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            }

                        } else {
                            // With the earlier branch covering 1 to 3, this else sees 0 or values
                            // above 3. A 0 returns early, so the dialog stays open and nothing is
                            // sent.
                            if (rateValue == 0) {
                                popupAlert(getResources().getString(R.string.feed_back_content_));
                                return;
                            } else if (rateValue > 3) {
                                if (!TextUtils.isEmpty(edtContent.getText().toString())) {
                                    feedBackOrderRequest.setComment(edtContent.getText().toString());
                                }
                                // Same request pipeline and response handling as the low-rating
                                // branch; only the comment rule differs.
                                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                        .sendOrderFeedBack(feedBackOrderRequest)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CosmoResponse>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                            }

                                            @Override
                                            public void onNext(CosmoResponse signUpResponse) {
                                                WriteLog.e("check", signUpResponse.getMsg());
                                                if (signUpResponse.getCode() != 200) {
                                                    if (signUpResponse.getCode() == 401)
                                                        returnLogin();
                                                    else
                                                        warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                                } else {
                                                    btnSendFeedBack.setVisibility(View.GONE);
                                                    popupAlert(getResources().getString(R.string.alert_add_feed));
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                            }


                        }

                    }
                });
                dialog.show();
            }
        });
        // With extras and "flag" equal to 1, the back icon starts HomeActivity and posts a sticky
        // false. With other extras it only finishes, and with no extras it posts a sticky true.
        // Sticky posts are kept by EventBus, so a subscriber that registers later still receives
        // the last one.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().getInt("flag", 0) == 1) {
                        Navigator.getInstance().startActivity(DetailOrderActivity.this, HomeActivity.class, null);
                        getIntent().getExtras().clear();
                        EventBus.getDefault().postSticky(false);

                    }
                    finish();
                } else {
                    EventBus.getDefault().postSticky(true);
                    finish();
                }
            }
        });
        if (getIntent().getExtras() != null) {
            // A "pos" extra above 0 is the order id to load, so 0 or a missing key show the empty
            // layout. Whenever the intent has extras, the sticky OrderID is ignored.
            if (getIntent().getExtras().getInt("pos", 0) > 0) {
                int OrderIDs = getIntent().getExtras().getInt("pos", 0);
                getDetailOrder(OrderIDs);
            }
        } else if (OrderID > -1) {
            // Reached only for an intent without extras. The default -1 means no request is made
            // and the layout stays unfilled.
            getDetailOrder(OrderID);
        }
    }

    /**
     * Posts a sticky true whether or not the intent had extras, unlike the back icon, which posts
     * it only when there are no extras.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().postSticky(true);
        finish();
    }

    @Override
    public int getFragmentContainerViewId() {
        // Returning 0 tells BaseActivity this screen has no fragment container.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(reReceiveOrder);
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Because the subscription is sticky, the last Integer posted on the default bus is delivered
     * at registration, and any later Integer post replaces OrderID. After loadControl has run, a
     * new value is stored but triggers no reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(Integer orderId) {
        OrderID = orderId;
    }

    /**
     * Turns the loading indicator on and requests the order detail by id. On success it stores the
     * order and fills every section. Loading is turned off on both the error and the response path
     * before anything else is shown.
     */
    private void getDetailOrder(int id) {
        setLoading(true);
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint()).
                getHistoryDetail(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DetailHistoryResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (this != null && DetailOrderActivity.this != null) {
                    setLoading(false);
                    warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                }
            }

            @Override
            public void onNext(DetailHistoryResponse detailHistoryResponse) {
                WriteLog.e("check", detailHistoryResponse.toString());
                if (this != null && DetailOrderActivity.this != null) {
                    setLoading(false);
                }
                // The same code handling as the feedback request applies: 401 goes to login, other
                // non-200 codes show the server message, and the views are left unchanged.
                if (detailHistoryResponse.getCode() != 200) {
                    if (detailHistoryResponse.getCode() == 401)
                        returnLogin();
                    else
                        warning(getResources().getString(R.string.alert), detailHistoryResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                } else {
                    // Only status 4 with no rating shows the feedback button. A rated status-4
                    // order or any other status hides it, so the button reflects the latest load.
                    orderItem = detailHistoryResponse.getOrder();
                    if (orderItem.getStatus() == 4) {
                        if (orderItem.getRating() != null) {
                            btnSendFeedBack.setVisibility(View.GONE);

                        } else {
                            btnSendFeedBack.setVisibility(View.VISIBLE);

                        }
                    } else
                        btnSendFeedBack.setVisibility(View.GONE);
                    if (orderItem != null) {
                        if (orderItem.getContact_type() != null)
                            txtTransfer1.setText("" + orderItem.getContact_type().getName());

                        txtPhoneTrader.setText("" + orderItem.getDetail().getTraderPhone());
                        // The address is written only when non-empty, so an empty one keeps
                        // whatever text the view already had.
                        if (!TextUtils.isEmpty(orderItem.getDetail().getFullAddress()))
                            txtAddressDetail.setText("" + orderItem.getDetail().getFullAddress());
                        // The note section is toggled both ways because the same view may be
                        // filled by more than one load.
                        if (orderItem.getDetail().getNoteAddress()!=null&&!orderItem.getDetail().getNoteAddress().isEmpty()) {
                            layoutNote.setVisibility(View.VISIBLE);
                            txtNote.setText(orderItem.getDetail().getNoteAddress());
                        } else {
                            layoutNote.setVisibility(View.GONE);
                        }
                        txtPrice.setText(orderItem.getDetail().getAmount_order());
                        // Builds the text as "from-to, date" from three detail fields. Prefixing
                        // an empty string turns each field into text, so a null field appears as
                        // the word null.
                        txtDate.setText("" + orderItem.getDetail().getTime_order_from() + "-" + orderItem.getDetail().getTime_order_to() + ", " + orderItem.getDetail().getOrder_date());
                        txtType.setText("" + orderItem.getDetail().getCategory_name());
                        txtNameTrader.setText("" + orderItem.getDetail().getTrader_name());
                        txtOrderId.setText(orderItem.getCode());
                        // An empty note clears the description explicitly, so text from the layout
                        // or an earlier load does not remain.
                        if (TextUtils.isEmpty(orderItem.getDetail().getNote()))
                            txtDes.setText("");
                        else
                            txtDes.setText(orderItem.getDetail().getNote());
                        // The shipper row appears only when the order has a shipper avatar object.
                        // Picasso shows the placeholder until the image loads, and keeps it if the
                        // load fails.
                        if (orderItem.getShipper_avatar() != null) {
                            llShipper.setVisibility(View.VISIBLE);

                            Picasso.with(DetailOrderActivity.this)
                                    .load(orderItem.getShipper_avatar().getAvatar())
                                    .placeholder(R.drawable.ic_account_active)
                                    .into(ivShipper);
                            txtShipper.setText("" + orderItem.getDetail().getShipper_name());

                        } else
                            llShipper.setVisibility(View.GONE);
                        // The transfer row follows the same rule as the shipper row, using the
                        // transfer avatar and name.
                        if (orderItem.getTransfer_avatar() != null) {
                            llTransfer.setVisibility(View.VISIBLE);

                            Picasso.with(DetailOrderActivity.this)
                                    .load(orderItem.getTransfer_avatar().getAvatar())
                                    .placeholder(R.drawable.ic_account_active)
                                    .into(ivTransfer);
                            txtTransfer.setText("" + orderItem.getDetail().getTransfer_name());
                        } else
                            llTransfer.setVisibility(View.GONE);

                        // Status picks the circle drawable, icon and label. Values 0 to 3 are an
                        // else-if chain, while 4 and 5 are separate checks; at most one branch
                        // matches since the values differ. Any other status leaves the status
                        // views as they were.
                        if (orderItem.getStatus() == 0) {
                            ivCircle.setBackground(getResources().getDrawable(R.drawable.circle_one));
                            ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));
                            txtStatus.setText(getResources().getString(R.string.waiting_look_delivery));
                        } else if (orderItem.getStatus() == 1) {
                            ivCircle.setBackground(getResources().getDrawable(R.drawable.wating1));
                            ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));

                            txtStatus.setText(getResources().getString(R.string.waiting_for_delivery));

                        } else if (orderItem.getStatus() == 2) {
                            ivCircle.setBackground(getResources().getDrawable(R.drawable.wating2));
                            ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_wash));

                            txtStatus.setText(getResources().getString(R.string.txt_Processing));

                        } else if (orderItem.getStatus() == 3) {
                            ivCircle.setBackground(getResources().getDrawable(R.drawable.circle_two));
                            ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));

                            txtStatus.setText(getResources().getString(R.string.being_transfer));
                        }
                        if (orderItem.getStatus() == 4) {
                            ivCircle.setBackground(getResources().getDrawable(R.drawable.cirle_three));
                            ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_car));

                            txtStatus.setText(getResources().getString(R.string.resolved_order1));
                        }
                        if (orderItem.getStatus() == 5) {
                            ivCircle.setBackground(getResources().getDrawable(R.drawable.circle_one));
                            ivAvatar.setBackground(getResources().getDrawable(R.drawable.ic_cancel));
                            txtStatus.setText(getResources().getString(R.string.cancel_order1));
                        }


                    }
                }
            }
        });

    }

    /**
     * Shows a one-button message dialog. Touching outside does not close it, but the back key
     * still can, since only the touch-outside cancel is turned off.
     */
    private void popupAlert(String content) {
        final Dialog dialog = new Dialog(DetailOrderActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);

        TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);
        TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only button on the dialog just dismisses it; callers get no result back.
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
