/*
 * Signs a user in with username and password and sends them to the screen that fits their account.
 * The login button's listener fills a SignUpRequest with the credentials, a stored push token and
 * the device id, then calls the login endpoint off the main thread. On a 200 reply the returned
 * user goes into CacheUser. Its role and first-login flag then choose HomeActivity,
 * HomeShipperActivity, or a FirstLoginFragment hosted in a fresh UserActivity task, and the
 * current activity is finished. The sign-up and forgot-password labels add those fragments to the
 * host activity.
 */
package altarix.com.cosmo.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.request.SignUpRequest;
import altarix.com.cosmo.model.response.UserResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.PrefUtils;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoButton;
import altarix.com.cosmo.view.CosmoEditText;
import altarix.com.cosmo.view.CosmoTextView;

public class LoginFragment extends BaseFragment {
    public static final String TAG = "LoginFragment";

    private CosmoEditText txtUsername, txtPassword;
    private CosmoTextView btnForgot, btnSignup;

    private CosmoButton btnLogin;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.login_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {

        txtUsername = (CosmoEditText)view.findViewById(R.id.txtUsername);
        txtPassword = (CosmoEditText)view.findViewById(R.id.txtPassword);
        btnForgot = (CosmoTextView)view.findViewById(R.id.btnForgot);
        btnSignup = (CosmoTextView)view.findViewById(R.id.btnSignup);

        btnLogin = (CosmoButton)view.findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loading indicator is shown only when the fragment is attached; the request
                // is sent regardless.
                if (getActivity() != null && LoginFragment.this != null && LoginFragment.this.isAdded()) {
                    setLoading(true);
                }

                SignUpRequest signUpRequest = new SignUpRequest();
                signUpRequest.setUserName(txtUsername.getText().toString());
                // The push token is read from preferences under PUSH_TOKEN. When none is stored,
                // the fixed default given here is sent instead.
                signUpRequest.setPushToken(PrefUtils.getInstance().getString("PUSH_TOKEN","abcdef"));
                signUpRequest.setPassword(txtPassword.getText().toString());
                // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
                // getDeviceId_2 supplies the device id that is sent.
                signUpRequest.setDeviceId(((BaseActivity) getActivity()).getDeviceId_2());

                // The network call runs on the IO scheduler and its result is observed on the main
                // thread, as in the other screens. A new service instance is created for every
                // tap.
                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                        .login(signUpRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                // A failed call never reaches onNext, so loading is cleared here.
                                // The exception text is shown only while attached, since the
                                // dialog needs the host activity and its resources.
                                if (getActivity() != null && LoginFragment.this != null && LoginFragment.this.isAdded()) {
                                    setLoading(false);

                                    ((BaseActivity) getActivity()).warning(
                                            getResources().getString(R.string.alert),
                                            e.toString(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no),
                                            false, false, true, null);
                                }


                            }

                            @Override
                            public void onNext(UserResponse userResponse) {

                                WriteLog.e("check", userResponse.getMsg());

                                // As in onError, the reply can come back after the fragment
                                // has been detached; then nothing here may use the host.
                                if (getActivity() == null || LoginFragment.this == null || !LoginFragment.this.isAdded())
                                    return;
                                setLoading(false);

                                // Any code other than 200 stops here. A 401 returns to login;
                                // anything else shows the server's message in a warning dialog.
                                if (userResponse.getCode() != 200) {
                                    if(userResponse.getCode() == 401){
                                        ((BaseActivity) getActivity()).returnLogin();
                                    }else {

                                        ((BaseActivity) getActivity()).warning(
                                                getResources().getString(R.string.alert),
                                                userResponse.getMsg(),
                                                getResources().getString(R.string.ok),
                                                getResources().getString(R.string.no),
                                                false, false, true, null);
                                    }
                                }
                                else {
                                    // setUserInfo must come first because the role and first-login
                                    // checks below read the user back through getUserInfo.
                                    // saveUserInfo then receives the same data.
                                    CacheUser.setUserInfo(userResponse.getData());
                                    CacheUser.saveUserInfo(userResponse.getData());

                                    // Role 2 opens HomeActivity, and every other role takes the
                                    // branch below. For example, role 1 with firstLogin 0 goes to
                                    // FirstLoginFragment, while role 1 with firstLogin 1 goes to
                                    // HomeShipperActivity.
                                    if(CacheUser.getUserInfo().getRole()==2){
                                        Navigator.getInstance().startActivity(getActivity(),
                                                HomeActivity.class,
                                                null);
                                    }else{
                                        if(CacheUser.getUserInfo().getFirstLogin() == 0){
                                            // NEW_TASK together with CLEAR_TASK makes UserActivity
                                            // the root of a fresh task and drops the existing back
                                            // stack, so back cannot return to this login screen.
                                            // The intent is handed to Navigator with the fragment
                                            // name FirstLoginFragment.
                                            Intent it = new Intent(getContext(), UserActivity.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            Navigator.getInstance().startFragmentIntent(getActivity(), "FirstLoginFragment", it, null);
                                            // Finishing and returning here skips the shared finish
                                            // call at the end of the success branch, so finish
                                            // runs only once on this path.
                                            getActivity().finish();
                                            return;
                                        }

                                        Navigator.getInstance().startActivity(getActivity(),
                                                HomeShipperActivity.class,
                                                null);

                                    }

                                    // The hosting activity is finished after the home screen is
                                    // started, so pressing back from home does not land on the
                                    // login form again.
                                    getActivity().finish();
                                }

                            }
                        });

            }
        });

        // Each tap creates a new SignupFragment and adds it through the host's addFragment.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((BaseActivity) getActivity()).addFragment(new SignupFragment());
            }
        });

        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).addFragment(new ForgetPasswordFragment());
            }
        });
    }

    @Override
    public String getTagName() {
        return TAG;
    }
}
