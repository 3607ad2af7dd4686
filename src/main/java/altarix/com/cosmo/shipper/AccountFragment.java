/*
 * Shows the signed-in shipper's profile and lets them edit it. onSetBodyView hands this fragment
 * to the host activity, subscribes to EventBus, wires the buttons and loads the profile through
 * getProfile. The edit icon unlocks the name, address, phone and email fields. Save checks the
 * input, then sends an EditRequest; on success the fields lock again and a popup's button reloads
 * the profile. The address is shared state: getProfile seeds locaitonItem from the server,
 * LocaitonItem events replace it, and save sends its coordinates.
 */
package altarix.com.cosmo.shipper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.dialog.RegisterAddressDialog;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.request.EditRequest;
import altarix.com.cosmo.model.response.EditResponse;
import altarix.com.cosmo.model.response.ProfileResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoTextView;

public class AccountFragment extends BaseFragment {
    TextView txtName, txtAddress;
    EditText txtEmail;
    EditText txtPhone;

    /**
     * Local file path most recently passed to updateProfile.
     */
    private String sdAvatar;
    PopupWindow mpopupEdit;
    /**
     * Location whose lat/lng go into the edit request: first set from the profile's first stored
     * location, then replaced by each LocaitonItem event, so saving without picking a new address
     * resends the stored coordinates.
     */
    LocaitonItem locaitonItem;
    ImageView ivAvatar;
    CosmoTextView txtAddress1;

    Button btnSave;

    EditText txtId, edtName1;

    /**
     * Request code given to the image picker, so the picked image comes back to the activity
     * tagged with 444.
     */
    public static final int REQUEST_PICK_IMAGE = 444;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.account_shipper_fragment;
    }

    @Override
    public String getTagName() {
        return null;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        ((HomeShipperActivity) getActivity()).setAccountShipperFragment(this);
        // Paired with the unregister in onDestroyView; without it, events could reach a fragment
        // whose views are gone.
        EventBus.getDefault().register(this);
        edtName1 = (EditText) view.findViewById(R.id.edtName1);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        txtId = (EditText) view.findViewById(R.id.txtId);
        ImageView ivEditName = (ImageView) view.findViewById(R.id.ivEditName);
        ImageView ivOption = (ImageView) view.findViewById(R.id.ivOption);
        btnSave = (Button) view.findViewById(R.id.btnSave);

        // Shows the cached user id until getProfile replaces it with the staff code.
        txtId.setText(CacheUser.getUserInfo().getId() + "");

        txtName = (TextView) view.findViewById(R.id.txtName);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);

        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);

        txtAddress1 = (CosmoTextView) view.findViewById(R.id.txtAddress1);

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        // Enters edit mode: the four profile fields become editable and Save appears; a successful
        // save locks them again.
        ivEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtName1.setEnabled(true);
                txtAddress1.setEnabled(true);
                txtPhone.setEnabled(true);
                txtEmail.setEnabled(true);
                btnSave.setVisibility(View.VISIBLE);
                edtName1.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT opens the keyboard on the name field without the user tapping it.
                imm.showSoftInput(edtName1, InputMethodManager.SHOW_IMPLICIT);
                // Puts the cursor after the existing name so typing appends rather than inserting
                // at the start.
                edtName1.setSelection(edtName1.getText().toString().length());
            }
        });
        ivOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });
        txtAddress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address picker; a LocaitonItem posted on EventBus is handled by
                // onGetData1, which fills in the address and coordinates.
                Navigator.getInstance().startActivity(getActivity(), RegisterAddressDialog.class, null);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fag = true;
                // Checks run in order and only the first failure is shown, e.g. with both name and
                // phone empty only the name alert appears and nothing is sent.
                if (TextUtils.isEmpty(edtName1.getText().toString())) {
                    popupAlert("Vui lòng nhập họ tên.");
                } else if (TextUtils.isEmpty(txtPhone.getText().toString())) {
                    popupAlert("Vui lòng nhập số điện thoại.");
                } else if (txtPhone.getText().toString().length() < 9 || txtPhone.getText().toString().length() > 16) {
                    popupAlert(getResources().getString(R.string.alert_phone));
                } else {
                    EditRequest editRequest = new EditRequest();
                    editRequest.setFullname(edtName1.getText().toString());
                    editRequest.setEmail(txtEmail.getText().toString());
                    editRequest.setAddress(txtAddress1.getText().toString());
                    editRequest.setPhone(txtPhone.getText().toString());
                    // With no known location, lat/lng are not set and the request carries whatever
                    // EditRequest holds by default.
                    if (locaitonItem != null) {
                        editRequest.setLat(locaitonItem.getLat());
                        editRequest.setLng(locaitonItem.getLng());
                    }
                    if (fag) {
                        // Network work runs on the io scheduler and results come back on the main
                        // thread, where the views can be touched.
                        ServiceFactory
                                .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .editProfile(editRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<EditResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // The reply can arrive after the fragment has left its
                                        // activity; getResources would then throw, so the error is
                                        // dropped instead of shown.
                                        if ((getActivity() != null && AccountFragment.this != null) && AccountFragment.this.isAdded())
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                    }

                                    @Override
                                    public void onNext(EditResponse editResponse) {
                                        // Same detach guard: a late reply is ignored rather than
                                        // updating views of a fragment that is no longer added.
                                        if (getActivity() == null || AccountFragment.this == null || !AccountFragment.this.isAdded())
                                            return;
                                        WriteLog.e("check", editResponse.getMsg());
                                        // 200 means saved, 401 sends the user back to login, and
                                        // any other code shows the server's message.
                                        if (editResponse.getCode() != 200) {
                                            if (editResponse.getCode() == 401) {
                                                ((BaseActivity) getActivity()).returnLogin();
                                            } else {
                                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), editResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                            }
                                        } else {
                                            // Leaves edit mode before confirming, so the fields
                                            // cannot change while the popup is up.
                                            btnSave.setVisibility(View.GONE);
                                            edtName1.setEnabled(false);
                                            txtAddress1.setEnabled(false);
                                            txtPhone.setEnabled(false);
                                            txtEmail.setEnabled(false);
                                            View popUpView = getLayoutInflater().inflate(R.layout.dialog_add, null);
                                            // The popup fills the screen and takes focus; its only
                                            // handler is the txtAgree tap below.
                                            mpopupEdit = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                            mpopupEdit.setAnimationStyle(android.R.style.Animation_Dialog);
                                            mpopupEdit.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                            TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                                            TextView txtContent = (TextView) popUpView.findViewById(R.id.txtContent);
                                            txtContent.setText(getResources().getString(R.string.alert_update_edit));
                                            textView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Reloads from the server so the read-only name and
                                                    // address header show what was actually stored.
                                                    getProfile();
                                                    mpopupEdit.dismiss();
                                                }
                                            });
                                        }
                                    }
                                });
                    }

                }

            }
        });
        view.findViewById(R.id.btnAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-image mode with a limit of 1 and the camera option enabled; the result is
                // delivered under REQUEST_PICK_IMAGE.
                ImagePicker.create(getActivity())
                        .folderTitle("Folder") // folder selection title
                        .imageTitle(getResources().getString(R.string.select_image)) // image selection title
                        .single() // single mode
                        .showCamera(true) // show camera or not
                        .limit(1) // max images can be selected
                        .start(REQUEST_PICK_IMAGE); // start image picker activity with request code
            }
        });


        // Initial load, run after every view field is assigned because the callback writes into
        // them.
        getProfile();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the view's teardown to mirror the registration made when the view was
        // built.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the latest posted LocaitonItem is received even if it was posted before this
     * fragment registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(LocaitonItem item) {

        locaitonItem = item;
        // A null item still clears locaitonItem, so the next save omits coordinates, but the
        // address text is left as it was.
        if (item != null)
            txtAddress1.setText(item.getDescription());
    }

    public void updateProfile(String path) {
        // fit() scales the local file to the ImageView's measured size, and centerCrop fills it
        // without distortion.
        Picasso.with(getContext())
                .load(new File(path))
                .fit()
                .centerCrop()
                .into(ivAvatar);

        sdAvatar = path;
    }

    /**
     * Fetches the profile and copies it into the views; it is called on start and after a
     * successful edit.
     */
    public void getProfile() {
        ServiceFactory
                .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProfileResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if ((getActivity() != null && AccountFragment.this != null) && AccountFragment.this.isAdded())
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(ProfileResponse profileResponse) {
                        if (getActivity() == null || AccountFragment.this == null || !AccountFragment.this.isAdded())
                            return;
                        WriteLog.e("check", profileResponse.toString());
                        if (profileResponse.getCode() != 200) {
                            if (profileResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert), profileResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            if (profileResponse.getData() != null) {
                                // Only the first stored location is used for the coordinates; an
                                // empty list keeps the current locaitonItem.
                                if (profileResponse.getData().getLocaitonItems().size() > 0) {
                                    locaitonItem = profileResponse.getData().getLocaitonItems().get(0);
                                }

                                // txtName and txtAddress are the read-only header, while edtName1
                                // and txtAddress1 are the editable copies of full name and
                                // address.
                                txtName.setText(profileResponse.getData().getUsername());
                                edtName1.setText(profileResponse.getData().getFullname());
                                txtAddress.setText(profileResponse.getData().getAddress());
                                txtAddress1.setText(profileResponse.getData().getAddress());
                                txtPhone.setText(profileResponse.getData().getPhone());
                                txtEmail.setText(profileResponse.getData().getEmail());
                                // Replaces the cached id set in onSetBodyView with the server's
                                // staff code.
                                txtId.setText(profileResponse.getData().getStaff_code());


                                Collections.reverse(profileResponse.getData().getTraders());
                                // With no avatar URL the ImageView keeps its current image;
                                // otherwise no_image shows while loading.
                                if (profileResponse.getData().getAvatar() != null)
                                    Picasso.with(getContext())
                                            .load(profileResponse.getData().getAvatar())
                                            .placeholder(R.drawable.no_image)
                                            .into(ivAvatar);

                            }
                        }
                    }
                });
    }


    /**
     * Shows content in a full-screen focusable popup that closes only when txtAgree is tapped.
     */
    private void popupAlert(final String content) {
        View popUpView = getLayoutInflater().inflate(R.layout.dialog_success, null);
        final PopupWindow window = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
        TextView txtContent = (TextView) popUpView.findViewById(R.id.txtContent);
        txtContent.setText(content);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

    }
}
