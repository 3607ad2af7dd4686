/*
 * Runs the account screen: it loads the signed-in user's profile and saved locations from the REST
 * service, shows them, and lets the user edit name, phone and address, add or remove traders,
 * remove saved locations and pick an avatar image. Every network call is built through
 * ServiceFactory and CosmoServices, runs on the io scheduler, and delivers its result on the main
 * thread, where it first checks that the fragment is still attached. Each response is handled the
 * same way: code 200 is success, 401 sends the user back to login, and other codes mostly show the
 * server message. The chosen location is shared state in locaitonItem, written both by the profile
 * load and by a sticky EventBus event, and read when the profile is saved. Successful changes end
 * in a success dialog whose button reloads data and tells the optional IBookingUpdate listener to
 * refresh.
 */
package altarix.com.cosmo.home.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.activity.SettingActivity;
import altarix.com.cosmo.adapter.AddressTradersAdapter;
import altarix.com.cosmo.adapter.TradersAdapter;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.dialog.AddAddressDialog;
import altarix.com.cosmo.dialog.RegisterAddressDialog;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.home.interfaces.IBookingUpdate;
import altarix.com.cosmo.home.interfaces.OnClickRemoveTraders;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.request.AddTraderRequest;
import altarix.com.cosmo.model.request.EditRequest;
import altarix.com.cosmo.model.request.RemoveLocationRequest;
import altarix.com.cosmo.model.request.RemoveTradersRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.EditResponse;
import altarix.com.cosmo.model.response.LocationResponse;
import altarix.com.cosmo.model.response.ProfileResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoTextView;

/**
 * Fragment that must be hosted by HomeActivity, because it casts its activity to register itself
 * there; onSetBodyView wires every view and handler and starts the first loads, and onResume
 * reloads the location list each time the screen comes back.
 */
public class AccountFragment extends BaseFragment {
    /**
     * Tag name that getTagName returns to the base fragment.
     */
    public static final String TAG = "AccountFragment";
    ImageView ivAvatar;
    ImageView ivOption;
    ImageView ivEditName;
    TextView txtAddress;
    TextView txtName;
    EditText edtName1;
    CosmoTextView txtAddress1;
    EditText txtPhone;
    EditText txtEmail;
    ImageView ivAddTraders;
    ImageView ivAddTradersAddress;
    AddressTradersAdapter addressTradersAdapter;
    TradersAdapter tradersAdapter;
    Button btnSave;
    LinearLayout linearLayoutTrader;
    /**
     * Location whose address parts and coordinates go into the edit request; whichever of
     * getProfile or onGetData1 ran last decides its value.
     */
    LocaitonItem locaitonItem;
    /**
     * Kept as fields so that the network callbacks created inside the remove handlers can dismiss
     * the popup that belongs to the request; each new remove tap replaces the stored popup.
     */
    PopupWindow mpopupConfirmAddress, mpopupConfirm;
    /**
     * Optional listener; every call site checks it for null, so leaving it unset only skips the
     * refresh notice.
     */
    IBookingUpdate listener;
    RecyclerView listTrader, listTraderAddress;
    /**
     * Request code handed to the image picker, which is started from the host activity rather than
     * from this fragment.
     */
    public static final int REQUEST_PICK_IMAGE = 444;
    /**
     * Local path last passed to updateProfile.
     */
    private String sdAvatar;
    /**
     * elapsedRealtime of the last accepted tap, shared by the trader-removal confirm (1500 ms
     * window) and the add-trader send (1000 ms window), so a tap in either one also holds back the
     * other; starting at 0 lets the first tap through.
     */
    private long timeLastClick = 0;

    /**
     * Stores the listener that is told to refresh after a profile save, a trader removal or a
     * location removal.
     */
    public void setIBookingUpdateListener(IBookingUpdate listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResourceId() {
        // Layout the base fragment inflates before it calls onSetBodyView.
        return R.layout.account_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).setAccountFragment(this);
        // Registering for sticky events means a LocaitonItem posted before this point is handed to
        // onGetData1 right away.
        EventBus.getDefault().register(this);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        ivOption = (ImageView) view.findViewById(R.id.ivOption);
        ivEditName = (ImageView) view.findViewById(R.id.ivEditName);
        txtAddress1 = (CosmoTextView) view.findViewById(R.id.txtAddress1);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtName = (TextView) view.findViewById(R.id.txtName);
        edtName1 = (EditText) view.findViewById(R.id.edtName1);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        ivAddTraders = (ImageView) view.findViewById(R.id.ivAddTraders);
        ivAddTradersAddress = (ImageView) view.findViewById(R.id.ivAddTradersAddress);
        listTrader = (RecyclerView) view.findViewById(R.id.listTrader);
        listTraderAddress = (RecyclerView) view.findViewById(R.id.listTraderAddress);
        listTraderAddress.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both adapters get this fragment; their remove callbacks are set further down, after the
        // save handler.
        addressTradersAdapter = new AddressTradersAdapter(this);
        listTraderAddress.setAdapter(addressTradersAdapter);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        linearLayoutTrader = (LinearLayout) view.findViewById(R.id.linearLayoutTrader);
        listTrader.setLayoutManager(new LinearLayoutManager(getContext()));
        tradersAdapter = new TradersAdapter(this);
        listTrader.setAdapter(tradersAdapter);
        // Nested scrolling is turned off on both lists so that they do not scroll on their own as
        // nested scrolling children.
        listTraderAddress.setNestedScrollingEnabled(false);
        listTrader.setNestedScrollingEnabled(false);
        ivAddTradersAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens as a separate screen, so the notify on the next line only
                // redraws the current rows; the new address arrives when onResume calls
                // getListLocation after the user returns.
                Navigator.getInstance().startActivity(getActivity(), AddAddressDialog.class, null);
                addressTradersAdapter.notifyDataSetChanged();
            }
        });
        // Puts the form into edit mode: name, address and phone become editable, email stays
        // locked, the save button appears and the trader section is hidden until a save succeeds.
        ivEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtName1.setEnabled(true);
                txtAddress1.setEnabled(true);
                txtPhone.setEnabled(true);
                txtEmail.setEnabled(false);
                btnSave.setVisibility(View.VISIBLE);
                linearLayoutTrader.setVisibility(View.GONE);
                edtName1.requestFocus();
                // Shows the keyboard for the name field that has just received focus.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtName1, InputMethodManager.SHOW_IMPLICIT);
                // Moves the cursor to the end of the current name, for example to position 3 for
                // "Ann".
                edtName1.setSelection(edtName1.getText().toString().length());
            }
        });
        txtAddress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address picker screen; a LocaitonItem posted to EventBus from anywhere
                // ends up in onGetData1, which updates this field.
                Navigator.getInstance().startActivity(getActivity(), RegisterAddressDialog.class, null);
            }
        });
        ivAddTraders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAddTrader();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean fag = true;
                // Checks run in order and only the first failure is shown: empty name, then empty
                // phone, then phone length, which must be 9 to 16 characters; "12345678" (8) gets
                // alert_phone and "123456789" (9) passes.
                if (TextUtils.isEmpty(edtName1.getText().toString())) {
                    popupAlert(getResources().getString(R.string.alert_add_name));
                } else if (TextUtils.isEmpty(txtPhone.getText().toString())) {
                    popupAlert(getResources().getString(R.string.alert_add_phone));
                } else if (!(txtPhone.getText().toString().length() >= 9 && txtPhone.getText().toString().length() <= 16)) {
                    popupAlert(getResources().getString(R.string.alert_phone));
                } else {
                    // Email is sent back exactly as loaded, because its field is never enabled.
                    EditRequest editRequest = new EditRequest();
                    editRequest.setFullname(edtName1.getText().toString());
                    editRequest.setEmail(txtEmail.getText().toString());
                    editRequest.setAddress(txtAddress1.getText().toString());
                    editRequest.setPhone(txtPhone.getText().toString());
                    // Without a stored location only name, email, address text and phone are sent;
                    // otherwise the structured address parts and lat/lng of locaitonItem go with
                    // them.
                    if (locaitonItem != null) {
                        editRequest.setHouseStreetNumber(locaitonItem.getHouseStreetNumber());
                        editRequest.setBuilding(locaitonItem.getBuilding());
                        editRequest.setBlock(locaitonItem.getBlock());
                        editRequest.setUnitNumber(locaitonItem.getUnitNumber());
                        editRequest.setCompanyName(locaitonItem.getCompanyName());
                        editRequest.setNotes(locaitonItem.getNotes());
                        editRequest.setLat(locaitonItem.getLat());
                        editRequest.setLng(locaitonItem.getLng());
                    }
                    if (fag) {
                        // A new Retrofit service is created for each request; the call runs on the
                        // io scheduler and its callbacks run on the main thread.
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .editProfile(editRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<EditResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Resources and views are only touched while the fragment
                                        // is attached; getResources on a detached fragment throws
                                        // IllegalStateException.
                                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                                            setLoading(false);
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                        }
                                    }

                                    @Override
                                    public void onNext(EditResponse editResponse) {
                                        // The log line runs before the attach check, so it runs
                                        // even when the screen is already gone.
                                        WriteLog.e("check", editResponse.getMsg());
                                        if (getActivity() == null || AccountFragment.this == null || !isAdded())
                                            return;
                                        setLoading(false);

                                        // Codes other than 200 leave the form in edit mode: 401
                                        // goes to login and any other code shows the server
                                        // message.
                                        if (editResponse.getCode() != 200) {
                                            if (editResponse.getCode() == 401) {
                                                ((BaseActivity) getActivity()).returnLogin();
                                            } else {
                                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), editResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                            }

                                        } else {
                                            // Success reverses what ivEditName did: the trader
                                            // section comes back, the save button hides and every
                                            // field is locked again.
                                            linearLayoutTrader.setVisibility(View.VISIBLE);
                                            btnSave.setVisibility(View.GONE);
                                            edtName1.setEnabled(false);
                                            txtAddress1.setEnabled(false);
                                            txtPhone.setEnabled(false);
                                            txtEmail.setEnabled(false);
                                            // Success dialog showing the server's message; the
                                            // layout's background is drawn instead of the default
                                            // dialog frame because the window background is made
                                            // transparent.
                                            final Dialog dialog = new Dialog(getContext());
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_success);
                                            TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                                            txtContent.setText(editResponse.getMsg());
                                            TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            txtAgree.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closing the dialog reloads both profile and
                                                    // locations so the header and lists show the saved
                                                    // values, then tells the listener.
                                                    getProfile();
                                                    getListLocation();
                                                    if (listener != null) {
                                                        listener.onNeedUpdate();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                });
                    }
                }
            }
        }

        );

        // Trader removal sends only the trader id; the row position is not used because the list
        // is reloaded afterwards.
        tradersAdapter.setOnClickRemoveTraders(new OnClickRemoveTraders() {
            @Override
            public void OnRemove(int pos, final int id) {
                View popUpView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                // A full-screen focusable popup takes all touches and the back key while it is
                // open.
                mpopupConfirm = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mpopupConfirm.setAnimationStyle(android.R.style.Animation_Dialog);
                //Set popupWindow's position
                mpopupConfirm.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                TextView textViewCancel = (TextView) popUpView.findViewById(R.id.txtCancle);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ignore repeated taps
                        if (SystemClock.elapsedRealtime() - timeLastClick < 1500) {
                            return;
                        }
                        timeLastClick = SystemClock.elapsedRealtime();
                        RemoveTradersRequest removeTradersRequest = new RemoveTradersRequest();
                        // The id comes from the adapter row the user tapped.
                        removeTradersRequest.setTrader_id(id);
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .removeTrader(removeTradersRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CosmoResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                                            setLoading(false);
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                        }
                                    }

                                    @Override
                                    public void onNext(CosmoResponse signUpResponse) {
                                        WriteLog.e("check", signUpResponse.getMsg());
                                        if (getActivity() == null || AccountFragment.this == null || !isAdded())
                                            return;
                                        setLoading(false);

                                        // On failure the confirm popup stays open, so the user can
                                        // try again or cancel.
                                        if (signUpResponse.getCode() != 200) {
                                            if (signUpResponse.getCode() == 401) {
                                                ((BaseActivity) getActivity()).returnLogin();
                                            } else {
                                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                            }

                                        } else {
                                            // The confirm popup closes only once the server
                                            // accepts the removal.
                                            mpopupConfirm.dismiss();
                                            final Dialog dialog = new Dialog(getContext());
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_success);
                                            TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                                            txtContent.setText(getResources().getString(R.string.alert_delete_trader));
                                            TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            txtAgree.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The trader list is refreshed by reloading the
                                                    // whole profile, whose traders replace the adapter's
                                                    // data.
                                                    getProfile();
                                                    if (listener != null) {
                                                        listener.onNeedUpdate();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                });
                    }
                });
                textViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mpopupConfirm.dismiss();
                    }
                });
            }
        });
        // Location removal keeps the row position, because after success the row is dropped
        // locally instead of reloading the list.
        addressTradersAdapter.setOnClickRemoveTraders(new OnClickRemoveTraders() {
            @Override
            public void OnRemove(final int pos, final int id) {
                View popUpView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                mpopupConfirmAddress = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mpopupConfirmAddress.setAnimationStyle(android.R.style.Animation_Dialog);
                //Set popupWindow's position
                mpopupConfirmAddress.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                TextView txtContent = (TextView) popUpView.findViewById(R.id.txtContent);
                // Reuses the confirm layout, replacing its text with the address-removal question.
                txtContent.setText(getResources().getString(R.string.alert_confirm_address));
                TextView textViewCancel = (TextView) popUpView.findViewById(R.id.txtCancle);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoveLocationRequest removeLocationRequest = new RemoveLocationRequest();
                        // The location id comes from the row that was tapped.
                        removeLocationRequest.setLocation_id(id);
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .removeLocation(removeLocationRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CosmoResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A network error here only clears loading; no message is
                                        // shown and the confirm popup stays open.
                                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                                            setLoading(false);
                                        }
                                    }

                                    @Override
                                    public void onNext(CosmoResponse signUpResponse) {
                                        WriteLog.e("check", signUpResponse.getMsg());
                                        if (getActivity() == null || AccountFragment.this == null || !isAdded())
                                            return;
                                        setLoading(false);
                                        // Only 401 is acted on among failure codes; any other code
                                        // leaves the popup open and shows nothing.
                                        if (signUpResponse.getCode() != 200) {
                                            if (signUpResponse.getCode() == 401) {
                                                ((BaseActivity) getActivity()).returnLogin();
                                            }
                                        } else {
                                            mpopupConfirmAddress.dismiss();
                                            final Dialog dialog = new Dialog(getContext());
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_success);
                                            TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                                            // Success text is the fixed alert_delete_address
                                            // string, not the server message.
                                            txtContent.setText(getResources().getString(R.string.alert_delete_address));
                                            TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            txtAgree.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (listener != null){
                                                        listener.onNeedUpdate();
                                                    }
                                                    // Removes the row at the position captured when the
                                                    // popup was opened, after telling the listener.
                                                    addressTradersAdapter.removeItem(pos);
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }


                                    }
                                });
                    }
                });
                textViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mpopupConfirmAddress.dismiss();
                    }
                });
            }
        });

        // Initial loads; the profile fills the header, form and traders, and the location call
        // fills the address list.
        getProfile();
        getListLocation();
        ivOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the settings screen as a normal activity.
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });

        view.findViewById(R.id.btnAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-image picker with the camera option and a limit of one image.
                ImagePicker.create(getActivity())
                        .folderTitle("Folder") // folder selection title
                        .imageTitle(getResources().getString(R.string.select_image)) // image selection title
                        .single() // single mode
                        .showCamera(true) // show camera or not
                        .limit(1) // max images can be selected
                        .start(REQUEST_PICK_IMAGE); // start image picker activity with request code
            }
        });
    }

    /**
     * Sticky main-thread subscriber: it runs on the UI thread, and the last posted LocaitonItem is
     * delivered again on each registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(LocaitonItem locaitonItem) {
        // The field is assigned even when the event is null; only the address text update is
        // skipped in that case.
        this.locaitonItem = locaitonItem;
        if (locaitonItem != null) {
            txtAddress1.setText(locaitonItem.getDescription());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getListLocation();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    /**
     * Loads the profile and copies it into the header, the form fields, the trader list and the
     * avatar; when the fragment is not attached it returns before any request is made.
     */
    public void getProfile() {
        if (getActivity() == null || this == null || !isAdded())
            return;
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProfileResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                        }
                    }

                    @Override
                    public void onNext(ProfileResponse profileResponse) {
                        WriteLog.e("check", profileResponse.toString());
                        // Every view update below is skipped if the fragment was detached while
                        // the request ran.
                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                            if (profileResponse.getCode() != 200) {
                                if (profileResponse.getCode() == 401) {
                                    ((BaseActivity) getActivity()).returnLogin();
                                } else {
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), profileResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                }

                            } else {
                                if (profileResponse.getData() != null) {
                                    // The first saved location becomes locaitonItem, replacing any
                                    // location set earlier by onGetData1.
                                    if (profileResponse.getData().getLocaitonItems().size() > 0) {
                                        locaitonItem = profileResponse.getData().getLocaitonItems().get(0);
                                    }
                                    txtName.setText(profileResponse.getData().getFullname());
                                    edtName1.setText(profileResponse.getData().getFullname());
                                    // With no saved locations both address views keep the text
                                    // they already had.
                                    if (profileResponse.getData().getLocaitonItems().size() > 0) {
                                        txtAddress.setText(profileResponse.getData().getLocaitonItems().get(0).getFullAddress());
                                        txtAddress1.setText(profileResponse.getData().getLocaitonItems().get(0).getFullAddress());
                                    }
                                    // Phone and email are written over any unsaved edits still in
                                    // the form.
                                    txtPhone.setText(profileResponse.getData().getPhone());
                                    txtEmail.setText(profileResponse.getData().getEmail());
                                    // Reverses the server list in place before handing it to the
                                    // adapter, so [A, B, C] is shown as C, B, A.
                                    Collections.reverse(profileResponse.getData().getTraders());
                                    tradersAdapter.setDataSource(profileResponse.getData().getTraders());
                                    // The avatar is loaded only when the server sends one, with
                                    // no_image shown while it loads.
                                    if (profileResponse.getData().getAvatar() != null) {
                                        Picasso.with(getContext()).load(profileResponse.getData().getAvatar()).placeholder(R.drawable.no_image).into(ivAvatar);
                                    }

                                }
                            }
                        }
                    }
                });


    }

    /**
     * Shows a dialog to add a trader by name and phone, using the same checks as the profile save,
     * and reloads the profile once the server accepts it.
     */
    private void dialogAddTrader() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_traders, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        final EditText editTextTitle = (EditText) dialogView.findViewById(R.id.edtTitle);
        final EditText edtPhone = (EditText) dialogView.findViewById(R.id.edtPhone);
        alertDialog.setView(dialogView);
        dialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {
                    return;
                }
                timeLastClick = SystemClock.elapsedRealtime();
                boolean fag = true;
                // Same rules as the profile form: name required, phone required, and a phone
                // length of 9 to 16 characters.
                if (TextUtils.isEmpty(editTextTitle.getText().toString())) {
                    popupAlert(getResources().getString(R.string.alert_add_name));
                } else if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                    popupAlert(getResources().getString(R.string.alert_add_phone));
                } else if (!(edtPhone.getText().toString().length() >= 9 && edtPhone.getText().toString().length() <= 16)) {
                    popupAlert(getResources().getString(R.string.alert_phone));
                } else {
                    AddTraderRequest addTraderRequest = new AddTraderRequest();
                    addTraderRequest.setTrader_name(editTextTitle.getText().toString());
                    addTraderRequest.setTrader_phone(edtPhone.getText().toString());
                    if (fag) {
                        // Loading is switched on here and switched off in both onError and onNext.
                        setLoading(true);
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .postTrader(addTraderRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CosmoResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                                            setLoading(false);
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                        }
                                    }

                                    @Override
                                    public void onNext(CosmoResponse signUpResponse) {
                                        WriteLog.e("check", signUpResponse.getMsg());
                                        if (getActivity() == null || AccountFragment.this == null || !isAdded())
                                            return;
                                        setLoading(false);
                                        // On failure the input dialog stays open with the entered
                                        // values so they can be corrected.
                                        if (signUpResponse.getCode() != 200) {
                                            if (signUpResponse.getCode() == 401) {
                                                ((BaseActivity) getActivity()).returnLogin();
                                            } else {
                                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                            }

                                        } else {
                                            setLoading(false);
                                            // The input dialog closes only on success, before the
                                            // confirmation is shown.
                                            alertDialog.dismiss();
                                            final Dialog dialog = new Dialog(getContext());
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_success);
                                            // The content text is not set here, so the success
                                            // dialog shows whatever text the dialog_success layout
                                            // holds.
                                            TextView view = (TextView) dialog.findViewById(R.id.txtContent);
                                            TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            // Closing this success dialog reloads the profile,
                                            // which lists the new trader.
                                            txtAgree.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    getProfile();
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                });
                    }
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Loads the saved locations into the address list; a null data payload leaves the list
     * unchanged, and 401 sends the user to login.
     */
    private void getListLocation() {
        // Returns before any request is made when the fragment is not attached.
        if (getActivity() == null || this == null || !isAdded())
            return;
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getLocation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocationResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                        }
                    }

                    @Override
                    public void onNext(LocationResponse locationResponse) {
                        WriteLog.e("check", locationResponse.toString());
                        if (getActivity() != null && AccountFragment.this != null && isAdded()) {
                            if (locationResponse.getCode() != 200) {
                                if (locationResponse.getCode() == 401) {
                                    ((BaseActivity) getActivity()).returnLogin();
                                } else {
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), locationResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                }

                            } else {
                                if (locationResponse.getData() != null) {
                                    // Replaces the address list with the server's data in the
                                    // order received.
                                    addressTradersAdapter.setDataSource(locationResponse.getData());
                                }
                            }
                        }
                    }
                });


    }

    /**
     * Shows the image at the given local file path in the avatar view, resized to fit and
     * centre-cropped, and records the path in sdAvatar.
     */
    public void updateProfile(String avatar) {
        WriteLog.e("avatar", avatar);
        Picasso.with(getContext()).load(new File(avatar)).fit().centerCrop().into(ivAvatar);
        sdAvatar = avatar;
    }

    /**
     * Shows a one-button message dialog built from the success layout; its button only closes the
     * dialog.
     */
    private void popupAlert(String content) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);
        TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
