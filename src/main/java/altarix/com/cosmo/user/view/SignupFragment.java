/*
 * Collects registration details, checks name and phone locally, registers the account, and then
 * routes the new user the same way login does. The address is picked in a separate
 * RegisterAddressDialog activity and reaches this fragment as a sticky EventBus LocaitonItem. That
 * item is kept in a field and merged into the SignUpRequest when present. The fragment registers
 * with EventBus in onSetBodyView and unregisters in onDestroyView, so the subscription lasts as
 * long as the view. Local validation messages use this fragment's own popup, while server replies
 * use the host's warning dialog. A 200 reply caches the user and picks the next screen by role and
 * first-login flag.
 */
package altarix.com.cosmo.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.dialog.RegisterAddressDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.LocaitonItem;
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

public class SignupFragment extends BaseFragment {
    public static final String TAG = "SignupFragment";

    private ImageView ivBack;

    private CosmoEditText txtFullname, txtPhone, txtEmail, txtPassword, txtConfirmPassword;

    private CosmoButton  btnSignup;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.signup_fragment;
    }

    /**
     * Holds the last address delivered by onGetData1. It stays null until an item arrives and is
     * read only when the request is built.
     */
    LocaitonItem locaitonItem;
    CosmoTextView txtAddress;

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {


        btnSignup = (CosmoButton)view.findViewById(R.id.btnSignup);

        ivBack = (ImageView) view.findViewById(R.id.ivBack);

        txtFullname = (CosmoEditText)view.findViewById(R.id.txtFullname);
        txtPhone = (CosmoEditText)view.findViewById(R.id.txtPhone);
        txtEmail = (CosmoEditText)view.findViewById(R.id.txtEmail);
        txtPassword = (CosmoEditText)view.findViewById(R.id.txtPassword);
        txtConfirmPassword = (CosmoEditText)view.findViewById(R.id.txtConfirmPassword);
        txtAddress = (CosmoTextView)view.findViewById(R.id.txtAddress);
        // Registering a sticky subscriber makes EventBus deliver an already posted LocaitonItem
        // right away, and onGetData1 writes to txtAddress. That is why txtAddress is looked up on
        // the line before this one.
        EventBus.getDefault().register(this);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is chosen in another activity. The result comes back through the
                // EventBus subscriber onGetData1, not through an activity result.
                Navigator.getInstance()
                        .startActivity(getActivity(), RegisterAddressDialog.class, null);
            }
        });


        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean fag = true;


                // The checks run in order: name present, then phone present, then phone length.
                // Only the first failing check shows its message, and nothing is sent until all of
                // them pass.
                if(TextUtils.isEmpty(txtFullname.getText().toString())){

                    popupAlert(getResources().getString(R.string.alert_add_name));


                }else if(TextUtils.isEmpty(txtPhone.getText().toString())){

                    popupAlert(getResources().getString(R.string.alert_add_phone));

                }else {

                    // The phone text must be 9 to 16 characters long, inclusive. An 8-character
                    // number fails, 9 or 16 characters pass, and 17 fails. Every character counts,
                    // including spaces or a plus sign.
                    if(txtPhone.getText().toString().length() < 9 || txtPhone.getText().toString().length() >16){
                        popupAlert(getResources().getString(R.string.alert_phone));
                    }else {

                        SignUpRequest signUpRequest = new SignUpRequest();
                        signUpRequest.setEmail(txtEmail.getText().toString());
                        // The address line is the text txtAddress currently shows, which
                        // onGetData1 sets from the chosen item's description.
                        signUpRequest.setAddress(txtAddress.getText().toString());
                        signUpRequest.setPushToken(PrefUtils.getInstance().getString("PUSH_TOKEN","abcdef"));
                        signUpRequest.setDeviceId(((BaseActivity) getActivity()).getDeviceId_2());
                        signUpRequest.setFullname(txtFullname.getText().toString());
                        signUpRequest.setPhone(txtPhone.getText().toString());
                        signUpRequest.setPassword(txtPassword.getText().toString());

                        // The address details are only known once an address has been picked
                        if(locaitonItem!=null) {
                            signUpRequest.setHouseStreetNumber(locaitonItem.getHouseStreetNumber());
                            signUpRequest.setBuilding(locaitonItem.getBuilding());
                            signUpRequest.setBlock(locaitonItem.getBlock());
                            signUpRequest.setUnitNumber(locaitonItem.getUnitNumber());
                            signUpRequest.setCompanyName(locaitonItem.getCompanyName());
                            signUpRequest.setNotes(locaitonItem.getNotes());
                            signUpRequest.setLat(locaitonItem.getLat());
                            signUpRequest.setLng(locaitonItem.getLng());
                        }

                        signUpRequest.setPasswordConfirm(txtConfirmPassword.getText().toString());

                        if(fag){

                            if (getActivity() != null && SignupFragment.this != null
                                    && SignupFragment.this.isAdded()) {
                                setLoading(true);
                            }

                            // The request runs on the IO scheduler with callbacks on the main
                            // thread. Loading, shown just above when attached, is cleared in both
                            // onError and onNext.
                            ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                    .signUpAccount(signUpRequest)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<UserResponse>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            // A transport or parsing failure lands here. Loading
                                            // is cleared and the exception text is shown only
                                            // while attached, because the dialog needs the host
                                            // activity and resources.
                                            if (getActivity() != null && SignupFragment.this != null && SignupFragment.this.isAdded()) {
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
                                        public void onNext(UserResponse signUpResponse) {

                                            WriteLog.e("check", signUpResponse.getMsg());

                                            // The reply may arrive after the user has left the
                                            // screen; then nothing here may use the host.
                                            if (getActivity() == null || SignupFragment.this == null || !SignupFragment.this.isAdded())
                                                return;
                                            setLoading(false);

                                            // A non-200 reply ends here. A 401 returns to login;
                                            // any other code shows the server's message.
                                            if (signUpResponse.getCode() != 200) {
                                                if(signUpResponse.getCode() == 401){
                                                    ((BaseActivity) getActivity()).returnLogin();
                                                }else {
                                                    ((BaseActivity) getActivity()).warning(
                                                            getResources().getString(R.string.alert),
                                                            signUpResponse.getMsg(),
                                                            getResources().getString(R.string.ok),
                                                            getResources().getString(R.string.no),
                                                            false, false, null);
                                                }
                                            }
                                            else {

                                                // The user must be set first because the routing
                                                // below reads it back through getUserInfo.
                                                // saveUserInfo is then given the same data.
                                                CacheUser.setUserInfo(signUpResponse.getData());
                                                CacheUser.saveUserInfo(signUpResponse.getData());

                                                // The routing matches login. Role 2 opens
                                                // HomeActivity; other roles open FirstLoginFragment
                                                // when firstLogin is 0 and HomeShipperActivity
                                                // otherwise.
                                                if(CacheUser.getUserInfo().getRole()==2){
                                                    Navigator.getInstance().startActivity(getActivity(),
                                                            HomeActivity.class,
                                                            null);
                                                }else{
                                                    if(CacheUser.getUserInfo().getFirstLogin() == 0){
                                                        // NEW_TASK with CLEAR_TASK starts UserActivity as
                                                        // the root of a fresh task, so back cannot return to
                                                        // the sign-up or login screens.
                                                        Intent it = new Intent(getContext(), UserActivity.class);
                                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        Navigator.getInstance().startFragmentIntent(getActivity(), "FirstLoginFragment", it, null);
                                                        // Finish and return here so the shared finish at the
                                                        // end of the success branch is not run a second
                                                        // time.
                                                        getActivity().finish();
                                                        return;
                                                    }

                                                    Navigator.getInstance().startActivity(getActivity(),
                                                            HomeShipperActivity.class,
                                                            null);

                                                }

                                                // The host activity is closed once the next screen
                                                // is started, taking this form off the back stack.
                                                getActivity().finish();


                                            }

                                        }
                                    });

                        }
                    }
                }





            }
        });



    }





    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register call in onSetBodyView. If the view is created
        // again, EventBus would otherwise reject registering the same subscriber twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for the latest posted LocaitonItem, including one posted before
     * registration. It stores the item for the request and shows its description in txtAddress.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(LocaitonItem locaitonItem) {
        this.locaitonItem = locaitonItem;
        if(locaitonItem!=null){
            txtAddress.setText(locaitonItem.getDescription());
        }
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    /**
     * Shows a validation message in a full-screen focusable PopupWindow built from dialog_add. Its
     * txtAgree label only dismisses the popup, so the user stays on the form to correct the field.
     */
    private void popupAlert(String content){

        View popUpView = getLayoutInflater().inflate(R.layout.dialog_add, null);

        final PopupWindow window = new PopupWindow(popUpView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        TextView textView = (TextView)popUpView.findViewById(R.id.txtAgree);
        TextView txtContent = (TextView)popUpView.findViewById(R.id.txtContent);


        txtContent.setText(content);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

    }

}
