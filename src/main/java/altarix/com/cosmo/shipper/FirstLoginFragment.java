/*
 * Runs the forced password change for a first login. The button sends the current, new and
 * confirmation passwords to the server without checking them locally. On a 200 reply a
 * confirmation popup appears. Tapping it marks the cached user as past first login, opens
 * HomeShipperActivity and finishes the current activity. A 401 reply sends the user back to login,
 * and other failures show the server's message or the exception text.
 */
package altarix.com.cosmo.shipper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.model.request.ChangePassRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.WriteLog;

public class FirstLoginFragment extends BaseFragment {
    /**
     * Tag string other code can use to identify this fragment; getTagName still returns null.
     */
    public static final String TAG = "FirstLoginFragment";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.first_change_pass_fragment;
    }

    @Override
    public String getTagName() {
        return null;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        final EditText edtPassCurrent = (EditText) view.findViewById(R.id.txtOldPass);
        final EditText edtPassNew = (EditText) view.findViewById(R.id.txtNewPassword);
        final EditText edtPassConfirm = (EditText) view.findViewById(R.id.txtConfirmPassword);
        view.findViewById(R.id.btnChangePass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server does all validation: empty fields or a confirmation that differs from
                // the new password are sent as typed, and the rejection arrives as a non-200
                // message.
                ChangePassRequest changePassRequest = new ChangePassRequest();
                changePassRequest.setPassword(edtPassCurrent.getText().toString());
                changePassRequest.setNew_password(edtPassNew.getText().toString());
                changePassRequest.setNew_password_confirmation(edtPassConfirm.getText().toString());
                ServiceFactory
                        .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                        .changePassword(changePassRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CosmoResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Skips the warning if the fragment has been detached by the time
                                // the request fails, since getResources would throw then.
                                if (getActivity() != null && FirstLoginFragment.this != null && FirstLoginFragment.this.isAdded())
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }

                            @Override
                            public void onNext(CosmoResponse signUpResponse) {
                                // A reply that arrives after detach is ignored.
                                if (getActivity() == null || FirstLoginFragment.this == null || !FirstLoginFragment.this.isAdded())
                                    return;
                                WriteLog.e("check", signUpResponse.getMsg());
                                // 401 means the session is no longer valid, so the user goes back
                                // to login; any other non-200 code shows the server's message.
                                if (signUpResponse.getCode() != 200) {
                                    if (signUpResponse.getCode() == 401) {
                                        ((BaseActivity) getActivity()).returnLogin();
                                    } else {
                                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }
                                } else {
                                    // The success popup fills the screen and takes focus, so the
                                    // user has to tap txtAgree to continue.
                                    View popUpView = getLayoutInflater().inflate(R.layout.dialog_logout, null);
                                    final PopupWindow mPopupChangePass = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                    mPopupChangePass.setAnimationStyle(android.R.style.Animation_Dialog);
                                    mPopupChangePass.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                    TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                                    TextView txtContent = (TextView) popUpView.findViewById(R.id.txtContent);
                                    txtContent.setText(getResources().getString(R.string.alert_add_change));
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mPopupChangePass.dismiss();
                                            // Setting firstLogin to 1 updates the cached user
                                            // through both CacheUser setters so the change screen
                                            // is not forced again.
                                            User user = CacheUser.getUserInfo();
                                            user.setFirstLogin(1);
                                            CacheUser.setUserInfo(user);
                                            CacheUser.saveUserInfo(user);
                                            Navigator.getInstance().startActivity(getActivity(), HomeShipperActivity.class, null);
                                            // Finishing the current activity keeps Back from
                                            // returning to the password-change screen after
                                            // reaching HomeShipperActivity.
                                            getActivity().finish();
                                        }
                                    });
                                }

                            }
                        });
            }
        });

    }
}
