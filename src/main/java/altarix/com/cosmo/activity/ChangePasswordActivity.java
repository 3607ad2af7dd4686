/*
 * Screen for changing the account password, with a logout button in its header. Both actions call
 * the API through a Retrofit service with RxJava, doing network work on an io thread and handling
 * replies on the main thread. A change request is built from the three fields only when validate
 * passes. On a 200 reply, either action shows the dialog_logout popup, whose agree button leads to
 * the login screen. A 401 goes straight to login, and any other code shows the server message in
 * an alert.
 */
package altarix.com.cosmo.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.model.request.ChangePassRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

public class ChangePasswordActivity extends BaseActivity {
    ImageView ivBack,ivLogout;
    Button btnChange;
    EditText edtPassCurrent,edtPassNew,edtPassConfirm;
    /**
     * The popups are kept in fields so the agree-button listener can dismiss the one it belongs
     * to: mpopup for logout, and mPopupChangePass for a password change.
     */
    PopupWindow mpopup,mPopupChangePass;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_change_password;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        ivBack = (ImageView)findViewById(R.id.ivBack);
        btnChange = (Button) findViewById(R.id.btnChange);
        ivLogout = (ImageView)findViewById(R.id.ivLogout);
        edtPassCurrent = (EditText)findViewById(R.id.edtPassCurrent);
        edtPassNew = (EditText)findViewById(R.id.edtPassNew);
        edtPassConfirm = (EditText)findViewById(R.id.edtPassConfirm);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logout request is sent as soon as the icon is tapped. The popup appears only
                // after the server answers 200.
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                        .logout()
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
                                if(signUpResponse.getCode() == 200) {
                                    LayoutInflater layoutInflater = getLayoutInflater();
                                    View popUpView = layoutInflater.inflate(R.layout.dialog_logout, null);
                                    // MATCH_PARENT in both directions makes the popup cover the
                                    // whole window, and the final true makes it focusable.
                                    mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
                                    mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
                                    mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                    TextView textView = (TextView)popUpView.findViewById(R.id.txtAgree);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // On logout the popup is dismissed first. This
                                            // activity is then finished after returnLogin, so it
                                            // is not left on the back stack.
                                            mpopup.dismiss();
                                            returnLogin();
                                            finish();
                                        }
                                    });
                                } else if (signUpResponse.getCode() == 401){
                                    returnLogin();
                                } else {
                                    warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                }
                            }
                        });
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked first. When validate fails it has already shown its
                // alert, and no request is built.
                if(validate(edtPassCurrent.getText().toString(),edtPassNew.getText().toString(), edtPassConfirm.getText().toString())) {
                    ChangePassRequest changePassRequest = new ChangePassRequest();
                    changePassRequest.setPassword(edtPassCurrent.getText().toString());
                    changePassRequest.setNew_password(edtPassNew.getText().toString());
                    // The confirmation is sent along with the new password even though validate
                    // has already checked that the two are equal.
                    changePassRequest.setNew_password_confirmation(edtPassConfirm.getText().toString());
                    ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                            .changePassword(changePassRequest)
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
                                    if (signUpResponse.getCode() == 200) {
                                        LayoutInflater layoutInflater = getLayoutInflater();
                                        // Reuses the logout dialog layout, but replaces its body
                                        // text with alert_add_change before the user sees it.
                                        View popUpView = layoutInflater.inflate(R.layout.dialog_logout, null);
                                        mPopupChangePass = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
                                        mPopupChangePass.setAnimationStyle(android.R.style.Animation_Dialog);
                                        mPopupChangePass.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                        TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                                        TextView txtContent = (TextView) popUpView.findViewById(R.id.txtContent);
                                        txtContent.setText(getResources().getString(R.string.alert_add_change));
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Unlike the logout path, this listener dismisses
                                                // the popup and calls returnLogin without finishing
                                                // this activity.
                                                mPopupChangePass.dismiss();
                                                returnLogin();
                                            }
                                        });
                                    } else if (signUpResponse.getCode() == 401){
                                        returnLogin();
                                    } else {
                                        warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }

                                }
                        });
                }
            }
        });
    }
    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }
    /**
     * Checks, in order, that the current password is not empty, the new password is not empty, and
     * the confirmation equals the new password. Only the first failing check shows an alert, and
     * the method returns false. For example, old "a", new "b", confirm "c" skips the first two
     * checks and fails the third. There is no length or whitespace rule, so " " passes the
     * emptiness checks.
     */
    private boolean validate(String old, String newPW, String confirm) {
        boolean valid = false;
        if (old.isEmpty()) {
            warning(getResources().getString(R.string.alert), getResources().getString(R.string.type_current_password), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
        } else if (newPW.isEmpty()) {
            warning(getResources().getString(R.string.alert), getResources().getString(R.string.type_new_password), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
        } else if (!newPW.equals(confirm)) {
            warning(getResources().getString(R.string.alert), getResources().getString(R.string.password_does_not_match), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
        } else {
            valid = true;
        }
        return valid;
    }
}
