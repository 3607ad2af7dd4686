/*
 * Settings screen with four actions. Back closes it, the two buttons open the change-password and
 * change-language screens, and the logout icon calls the server's logout endpoint. The response is
 * handled on the main thread. Code 200 opens a full-screen confirmation popup whose agree text
 * dismisses it, sends the user to login through returnLogin and closes this screen. Code 401 goes
 * straight to login, any other code shows the server message, and a transport failure shows the
 * exception text.
 */
package altarix.com.cosmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

public class SettingActivity extends BaseActivity{
    ImageView ivBack,ivLogout;
    /**
     * Held as a field so that the agree listener, created inside the response callback, can
     * dismiss the same popup it sits in.
     */
    PopupWindow mpopup;
    @Override
    public int getLayoutResource() {
        return R.layout.setting_activity;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivLogout = (ImageView)findViewById(R.id.ivLogout);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new service is built on each tap, and each tap sends its own logout request.
                CosmoServices services = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
                Observable<CosmoResponse> api = services.logout();
                api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                                // Only code 200 counts as success. For example, 401 skips the
                                // popup and goes to login directly, while 500 shows the server's
                                // msg in a warning.
                                if (signUpResponse.getCode() != 200) {
                                    if (signUpResponse.getCode() == 401) {
                                        returnLogin();
                                    } else {
                                        warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }
                                } else {
                                    LayoutInflater layoutInflater
                                            = (LayoutInflater) getLayoutInflater();
                                    View popupView = layoutInflater.inflate(R.layout.dialog_logout, null);
                                    // Match-parent in both directions makes the popup cover the
                                    // screen. The final true makes it focusable so it takes
                                    // touches and key input.
                                    mpopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                    mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
                                    mpopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                                    TextView txtAgree = (TextView) popupView.findViewById(R.id.txtAgree);
                                    txtAgree.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Dismissing first removes the popup's window before
                                            // this activity finishes.
                                            mpopup.dismiss();
                                            returnLogin();
                                            finish();
                                        }
                                    });
                                }


                            }
                        });
            }
        });
        // The two buttons only navigate and leave this screen on the back stack, unlike the logout
        // flow, which finishes it.
        findViewById(R.id.btnChangePW).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,ChangePasswordActivity.class));
            }
        });
        findViewById(R.id.btnChangeLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,ChangeLanguageActivity.class));
            }
        });
    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }
}
