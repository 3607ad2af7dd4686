/*
 * Shows one incoming order, with its address and code, and sends the shipper's accept or deny to
 * updateOrder. The order and notification ids arrive as strings and are parsed to ints when a
 * button is pressed. Before sending, each button cancels the notification with id 1001. Deny goes
 * through a DeniedDialog for the reason. Responses are handled the same way for both: 401 returns
 * to login, other non-200 codes warn through the activity and close this dialog, and 200 shows
 * this dialog's own warning, broadcasts "UPDATE_PAGE" and closes. The window is widened to full
 * width once the constructor has wired everything.
 */
package altarix.com.cosmo.shipper.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.dialog.DeniedDialog;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

public class OrderReceiveDialog extends Dialog {
    /**
     * Needs a BaseActivity rather than a plain Context, because the callbacks call its setLoading,
     * warning and returnLogin.
     */
    public OrderReceiveDialog(@NonNull final BaseActivity context, String address, final String orderId, String code, final String notificationId) {
        super(context);
        // Must come before setContentView, as Android rejects window feature requests after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_receive_dialog);
        // A detached copy of the window attributes; the changes take effect only when
        // setAttributes runs at the end of the constructor.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = OrderReceiveDialog.this.getWindow();
        window.setGravity(Gravity.CENTER);
        final EditText txtWhy = (EditText) findViewById(R.id.txtWhy);
        // Copying the current attributes first means only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) findViewById(R.id.txtAddress)).setText(address);
        ((TextView) findViewById(R.id.txtOrderId)).setText(code);

        findViewById(R.id.btnDenied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled at once so repeat taps within the 100 ms delay or during the request do
                // not send a second answer.
                v.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                        // Built on the activity rather than on this dialog, so the reason dialog
                        // gets its own window above this one.
                        DeniedDialog deniedDialog = new DeniedDialog(context, new DeniedDialog.HandlerDialog() {
                            @Override
                            public void onAddClick(String why) {
                                AnswerOrderRequest answerOrderRequest = new AnswerOrderRequest();
                                answerOrderRequest.setAnswer(2);
                                // Both id strings must be plain decimal integers; "42" becomes 42,
                                // while anything else makes parseInt throw before the request is
                                // built.
                                answerOrderRequest.setOrderId(Integer.parseInt(orderId));
                                answerOrderRequest.setComment(why);
                                answerOrderRequest.setNotificationId(Integer.parseInt(notificationId));
                                // The request runs on the io scheduler; results arrive on the main
                                // thread, where views and dialogs can be touched.
                                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                        .updateOrder(answerOrderRequest)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CosmoResponse>() {
                                            @Override
                                            public void onCompleted() {
                                                // onCompleted and onError never both run, so the
                                                // deny button is enabled again exactly once per
                                                // request.
                                                v.setEnabled(true);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                v.setEnabled(true);
                                                // The activity's loading state is cleared and the
                                                // throwable's toString is shown; this dialog stays
                                                // open for another try.
                                                if (context != null) {
                                                    context.setLoading(false);
                                                    context.warning(context.getResources().getString(R.string.alert), e.toString(), context.getResources().getString(R.string.ok), context.getResources().getString(R.string.no), false, false, null);
                                                }
                                            }

                                            @Override
                                            public void onNext(CosmoResponse orderResponse) {
                                                WriteLog.e("check", orderResponse.toString());
                                                if (context != null) {
                                                    // Loading is cleared before the code is checked, so
                                                    // it is reset whichever branch follows.
                                                    context.setLoading(false);
                                                }
                                                if (orderResponse.getCode() != 200) {
                                                    // 401 goes to login without dismissing; any other
                                                    // failure warns through the activity and then closes
                                                    // this dialog.
                                                    if (orderResponse.getCode() == 401) {
                                                        context
                                                                .returnLogin();
                                                    } else {
                                                        context.warning(context.getResources().getString(R.string.alert), orderResponse.getMsg(), context.getResources().getString(R.string.ok), context.getResources().getString(R.string.no), false, false, null);
                                                        dismiss();
                                                    }
                                                } else {
                                                    // Success uses this dialog's own warning, which
                                                    // passes isHide true, instead of the activity's
                                                    // seven-argument version.
                                                    warning(getContext().getResources().getString(R.string.alert), orderResponse.getMsg(), getContext().getResources().getString(R.string.ok), getContext().getResources().getString(R.string.no), false, false, true, null);
                                                    Intent it = new Intent();
                                                    it.setAction("UPDATE_PAGE");
                                                    context.sendBroadcast(it);
                                                    // Closed only after the broadcast has been sent, so
                                                    // receivers refresh whether or not the user reads
                                                    // the message.
                                                    dismiss();
                                                }
                                            }
                                        });
                            }
                        });
                        // Cancelling the reason dialog sends nothing, so deny is enabled again.
                        deniedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                v.setEnabled(true);
                            }
                        });
                        // Shown 100 ms after the tap, since it runs inside the delayed runnable.
                        deniedDialog.show();
                    }
                }, 100);
            }
        });

        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Agree has no reason step, so only the request's onCompleted or onError enables
                // this button again.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                        AnswerOrderRequest answerOrderRequest = new AnswerOrderRequest();
                        // Answer 1 with no comment; deny sends 2 together with the typed reason.
                        answerOrderRequest.setAnswer(1);
                        answerOrderRequest.setOrderId(Integer.parseInt(orderId));
                        answerOrderRequest.setNotificationId(Integer.parseInt(notificationId));
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .updateOrder(answerOrderRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CosmoResponse>() {
                                    @Override
                                    public void onCompleted() {
                                        v.setEnabled(true);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Clears loading and shows the error text through the
                                        // activity; the dialog stays open.
                                        v.setEnabled(true);
                                        context.setLoading(false);
                                        context.warning(context.getResources().getString(R.string.alert), e.toString(), context.getResources().getString(R.string.ok), context.getResources().getString(R.string.no), false, false, null);
                                    }

                                    @Override
                                    public void onNext(CosmoResponse orderResponse) {
                                        WriteLog.e("check", orderResponse.toString());
                                        if (context != null) {
                                            context.setLoading(false);
                                        }
                                        // Same branching as deny: 401 goes to login, other codes
                                        // warn and dismiss, and 200 warns, broadcasts and
                                        // dismisses.
                                        if (orderResponse.getCode() != 200) {
                                            if (orderResponse.getCode() == 401) {
                                                context.returnLogin();
                                            } else {
                                                context.warning(context.getResources().getString(R.string.alert), orderResponse.getMsg(), context.getResources().getString(R.string.ok), context.getResources().getString(R.string.no), false, false, null);
                                                dismiss();
                                            }
                                        } else {
                                            warning(getContext().getResources().getString(R.string.alert), orderResponse.getMsg(), getContext().getResources().getString(R.string.ok), getContext().getResources().getString(R.string.no), false, false, true, null);
                                            Intent it = new Intent();
                                            it.setAction("UPDATE_PAGE");
                                            context.sendBroadcast(it);
                                            dismiss();
                                        }
                                    }
                                });

                    }
                }, 100);

            }
        });

        // Applied last, so the full-width, wrap-height size is set once the content and listeners
        // are in place.
        window.setAttributes(lp);

    }

    /**
     * Only passes through to Dialog; no layout or button handling is set up here.
     */
    public OrderReceiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Also a plain pass-through with no content or listeners.
     */
    protected OrderReceiveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Creates and shows a new WarningDialog on each call, using this dialog's context and passing
     * isHide on unchanged.
     */
    public void warning(String title, String content, String strOK, String txtNo, boolean showCancel, boolean showNo, boolean isHide, WarningDialog.WarningHandler warningHandler) {
        WarningDialog warningDialog = new WarningDialog(getContext(), title, content, strOK, txtNo, showCancel, showNo, isHide, warningHandler);
        warningDialog.show();
    }
}
