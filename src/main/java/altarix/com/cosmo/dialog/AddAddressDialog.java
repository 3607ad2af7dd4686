/*
 * Lets the user add an address by picking a Google Places autocomplete suggestion and filling
 * optional detail fields, then posts it to the Cosmo API. Typing in the search field feeds the
 * adapter's filter through the shared GoogleApiClient, and the results appear in the RecyclerView.
 * Tapping a suggestion calls onPlaceClick, which stores it in placeSelect and writes its text back
 * into the field, using the notSearch flag so the watcher does not search again. The Add button is
 * debounced; it resolves the picked place id to coordinates, builds an AddAddressRequest and sends
 * it through RxJava. The response then leads to a success popup, a return to login or a warning.
 */
package altarix.com.cosmo.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.adapter.PlaceAutocompleteAdapter;
import altarix.com.cosmo.model.request.AddAddressRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.Navigator;

public class AddAddressDialog extends FragmentActivity implements PlaceAutocompleteAdapter.PlaceAutoCompleteInterface, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener {
    /**
     * Bounds handed to the PlaceAutocompleteAdapter constructor in initViews.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));

    /**
     * Built in onCreate for the Places geo-data API and shared by the adapter, the text watcher's
     * isConnected check and the place lookup on Add.
     */
    GoogleApiClient mGoogleApiClient;
    LinearLayout llAddress;
    /**
     * Untitled progress dialog created in onCreate; setLoading shows or dismisses it.
     */
    public ProgressDialog mSpinner;

    EditText mSearchEdittext;
    /**
     * elapsedRealtime of the last accepted Add tap. With a last tap at 5000 ms, a tap at 5600 ms
     * is ignored, while one at 6000 ms goes through and stores 6000.
     */
    private long timeLastClick = 0;
    ImageView ivClose;
    Context mContext;
    PopupWindow mpopup;
    /**
     * Suggestion the user picked. It is null until onPlaceClick and is reset to null by any user
     * edit of the search text, so Add only submits while the text still comes from a picked
     * suggestion.
     */
    PlaceAutocompleteAdapter.PlaceAutocomplete placeSelect;
    PlaceAutocompleteAdapter mAdapter;
    private RecyclerView mRecyclerView;
    EditText txtBlock,txtBuildingName,txtStreetNumber,txtUnitNumber,txtCompanyName,txtNotes;
    LinearLayout mParent;
    LinearLayoutManager llm;

    @Override
    public void onStart() {
        // Connect here and disconnect in onStop, so the client is only connected between start and
        // stop; while it is not connected, typed text is not filtered.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    public void setLoading(boolean isLoading) {
        // Skips the dialog calls once the activity is finishing, so the spinner is not shown or
        // dismissed on a window being torn down.
        if ( !isFinishing() && this != null ) {
            if (isLoading) {
                mSpinner.show();
            } else {
                mSpinner.dismiss();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_dialog);
        mContext = this;
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Waiting...");
        mSpinner.setCanceledOnTouchOutside(false);
        // The client must exist before initViews, which passes it to the adapter, and before
        // onStart connects it. Connection failures go to onConnectionFailed through the listener
        // given here.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        initViews();

        findViewById(R.id.btnAdd).setOnClickListener(this);
    }

    /**
     * Binds the form fields and wires the suggestion list, close button, focus handling and search
     * text watcher. It relies on mGoogleApiClient already being built.
     */
    private void initViews() {

        mRecyclerView = (RecyclerView) findViewById(R.id.list_search);
        mRecyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);
        txtStreetNumber = (EditText) findViewById(R.id.txtHomeStreetNumber);
        txtBuildingName = (EditText) findViewById(R.id.txtBuildingName);
        txtBlock = (EditText) findViewById(R.id.txtBlock);
        txtUnitNumber = (EditText) findViewById(R.id.txtUnit);
        txtCompanyName = (EditText) findViewById(R.id.txtCompanyName);
        txtNotes = (EditText) findViewById(R.id.txtNoteDrivers);
        mSearchEdittext = (EditText) findViewById(R.id.txtSearch);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llAddress.setOnClickListener(this);

        // Passing this works because the activity implements PlaceAutoCompleteInterface, the type
        // whose onPlaceClick receives picked suggestions.
        mAdapter = new PlaceAutocompleteAdapter(this, R.layout.item_address_suggest,
                mGoogleApiClient, BOUNDS_INDIA, null);
        mRecyclerView.setAdapter(mAdapter);

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The suggestion list is visible only while the search field has focus; onPlaceClick moves
        // focus to llAddress, which hides it here as well.
        mSearchEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        mSearchEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set programmatically after picking a suggestion must not trigger a new search
                if (notSearch) {
                    notSearch = false;
                } else {
                    // Any user edit invalidates the earlier pick, so Add must see a freshly picked
                    // suggestion.
                    placeSelect = null;
                    // count is the number of inserted characters. Typing "a" gives 1 and re-sets
                    // the adapter on the list, while a pure deletion gives 0 and skips this.
                    if(count > 0) {
                        if(mAdapter != null) {
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }

                    // Empty text clears the suggestions. Non-empty text is filtered only while the
                    // client is connected; otherwise the text change does nothing.
                    if(s.toString().equals("")) {
                        mAdapter.clearList();
                    } else if (!s.toString().equals("") && mGoogleApiClient.isConnected()) {
                        mAdapter.getFilter().filter(s.toString());
                    } else if(!mGoogleApiClient.isConnected()) {

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private boolean notSearch = false;

    @Override
    public void onPlaceClick(PlaceAutocompleteAdapter.PlaceAutocomplete placeAutocomplete) {
        if(placeAutocomplete != null) {
            notSearch = true;
            placeSelect = placeAutocomplete;
            mSearchEdittext.setText(placeAutocomplete.description);
            // Puts the cursor after the suggestion text.
            mSearchEdittext.setSelection(mSearchEdittext.getText().length());
            mRecyclerView.setVisibility(View.GONE);
            llAddress.requestFocus();
        }
    }
    /**
     * Passes null to both CacheUser setters, then opens UserActivity on its "LoginFragment"
     * through Navigator. It is used when the server answers 401.
     */
    public void returnLogin() {
        CacheUser.setUserInfo(null);
        CacheUser.saveUserInfo(null);
        Intent it = new Intent(this, UserActivity.class);
        Navigator.getInstance().startFragmentIntent(this, "LoginFragment", it, null);
    }

    /**
     * Builds and immediately shows a WarningDialog with the given texts, flags and handler.
     */
    public void warning(String title, String content, String strOK, String txtNo, boolean showCancel, boolean showNo, final WarningDialog.WarningHandler warningHandler) {
        WarningDialog warningDialog = new WarningDialog(this, title, content, strOK, txtNo, showCancel, showNo, warningHandler);
        warningDialog.show();
    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case (R.id.btnAdd):
                // Taps within 1000 ms of the last accepted one are ignored; otherwise the tap time
                // is recorded before any work starts.
                if ((SystemClock.elapsedRealtime() - timeLastClick) < 1000 ) {

                } else {
                    timeLastClick = SystemClock.elapsedRealtime();

                    // Three cases: non-empty text with a pick submits, non-empty text without a
                    // pick does nothing, and empty text shows the popup in the else branch.
                    if(!TextUtils.isEmpty(mSearchEdittext.getText().toString())) {
                        if(placeSelect != null) {
                            // Kept for the callback, because typing while the lookup runs clears
                            // placeSelect.
                            final PlaceAutocompleteAdapter.PlaceAutocomplete picked = placeSelect;
                            // The lookup is asynchronous; the form fields are read only when the
                            // result arrives, so edits made meanwhile are included.
                            Places.GeoDataApi.getPlaceById(mGoogleApiClient,
                                    placeSelect.placeId.toString())
                                    .setResultCallback(new ResultCallback<PlaceBuffer>() {
                                        @Override
                                        public void onResult(PlaceBuffer places) {
                                            if (places.getStatus().isSuccess()) {
                                                // Only the first place in the buffer is used.
                                                final Place myPlace = places.get(0);
                                                LatLng queriedLocation = myPlace.getLatLng();
                                                AddAddressRequest addAddressRequest = new AddAddressRequest();
                                                addAddressRequest.setAddress(picked.description.toString());
                                                // Coordinates are sent as strings built by
                                                // concatenation, e.g. 1.3521 becomes "1.3521".
                                                addAddressRequest.setLat("" + queriedLocation.latitude);
                                                addAddressRequest.setLng("" + queriedLocation.longitude);
                                                // Detail fields are sent as typed, empty strings
                                                // included.
                                                addAddressRequest.setHouseStreetNumber(txtStreetNumber.getText().toString());
                                                addAddressRequest.setBuilding(txtBuildingName.getText().toString());
                                                addAddressRequest.setBlock(txtBlock.getText().toString());
                                                addAddressRequest.setUnitNumber(txtUnitNumber.getText().toString());
                                                addAddressRequest.setCompanyName(txtCompanyName.getText().toString());
                                                addAddressRequest.setNotes(txtNotes.getText().toString());

                                                // A new Retrofit service is created for each
                                                // submission. The call runs on the io scheduler and
                                                // its results are observed on the main thread, so
                                                // the observer can touch views directly.
                                                CosmoServices client = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
                                                Observable<CosmoResponse> gist = client.addAddress(addAddressRequest);
                                                gist.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CosmoResponse>() {
                                                    @Override public void onCompleted() {
                                                        setLoading(false);
                                                        v.setEnabled(true);
                                                    }

                                                    // Shows the Throwable's toString in the warning and
                                                    // re-enables the Add button.
                                                    @Override public void onError(Throwable e) {
                                                        setLoading(false);
                                                        warning(getResources().getString(R.string.alert), e.toString(),
                                                                getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                                        v.setEnabled(true);
                                                    }

                                                    @Override public void onNext(CosmoResponse cosmoResponse) {
                                                        // Code 200 shows the success popup, 401 logs the
                                                        // user out through returnLogin, and any other code
                                                        // shows the server's msg.
                                                        if (cosmoResponse.getCode() != 200) {
                                                            if (cosmoResponse.getCode() == 401) {
                                                                returnLogin();
                                                            } else {
                                                                warning(getResources().getString(R.string.alert), cosmoResponse.getMsg(),
                                                                        getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                                                            }
                                                        } else {
                                                            View popUpView = getLayoutInflater().inflate(R.layout.dialog_add, null); // inflating popup layout

                                                            // A focusable popup covering the whole screen; its
                                                            // button closes both the popup and this activity.
                                                            final PopupWindow mpopupConfirm = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                                            mpopupConfirm.setAnimationStyle(android.R.style.Animation_Dialog);
                                                            mpopupConfirm.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                                            TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                                                            TextView txtContent = (TextView) popUpView.findViewById(R.id.txtContent);
                                                            txtContent.setText(getResources().getString(R.string.alert_sussces_address));

                                                            textView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    mpopupConfirm.dismiss();
                                                                    finish();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } else {
                                                v.setEnabled(true);
                                            }
                                            // Released on both branches once the place has been
                                            // read, as PlaceBuffer data buffers require.
                                            places.release();
                                        }
                                    });
                        }
                    } else {
                        // Empty search text: the same popup layout opens without its content text
                        // set, and its button only dismisses the popup while the activity stays
                        // open.
                        View popUpView = getLayoutInflater().inflate(R.layout.dialog_add, null); // inflating popup layout

                        final PopupWindow mpopupConfirm = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        mpopupConfirm.setAnimationStyle(android.R.style.Animation_Dialog);
                        mpopupConfirm.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                        TextView textView = (TextView) popUpView.findViewById(R.id.txtAgree);
                        TextView view = (TextView) popUpView.findViewById(R.id.txtContent);

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mpopupConfirm.dismiss();
                            }
                        });
                    }
                }
                break;
        }
    }
}
