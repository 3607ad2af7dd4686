package altarix.com.cosmo.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.greenrobot.eventbus.EventBus;

import altarix.com.cosmo.R;
import altarix.com.cosmo.adapter.PlaceAutocompleteAdapter;
import altarix.com.cosmo.model.LocaitonItem;

/**
 * Dialog-style activity that picks an address for a form (sign-up, profile): search, pick a
 * suggestion, fill the optional detail fields, add. Nothing is sent to the server (it works
 * before login): the picked place becomes a LocaitonItem, posted sticky on EventBus for the
 * screen that opened this one, and the activity closes.
 */
public class RegisterAddressDialog extends FragmentActivity implements PlaceAutocompleteAdapter.PlaceAutoCompleteInterface,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener {
    private static final LatLngBounds BOUNDS = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));

    GoogleApiClient mGoogleApiClient;
    PlaceAutocompleteAdapter mAdapter;
    PlaceAutocompleteAdapter.PlaceAutocomplete placeSelect;
    RecyclerView mRecyclerView;
    EditText mSearchEdittext;
    EditText txtStreetNumber, txtBuildingName, txtBlock, txtUnitNumber, txtCompanyName, txtNotes;
    LinearLayout llAddress;
    private long timeLastClick = 0;
    /**
     * Set just before the text is filled in from a picked suggestion, so that change starts no
     * new search.
     */
    private boolean notSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_dialog);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        mRecyclerView = (RecyclerView) findViewById(R.id.list_search);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PlaceAutocompleteAdapter(this, R.layout.item_address_suggest, mGoogleApiClient, BOUNDS, null);
        mRecyclerView.setAdapter(mAdapter);
        txtStreetNumber = (EditText) findViewById(R.id.txtHomeStreetNumber);
        txtBuildingName = (EditText) findViewById(R.id.txtBuildingName);
        txtBlock = (EditText) findViewById(R.id.txtBlock);
        txtUnitNumber = (EditText) findViewById(R.id.txtUnit);
        txtCompanyName = (EditText) findViewById(R.id.txtCompanyName);
        txtNotes = (EditText) findViewById(R.id.txtNoteDrivers);
        mSearchEdittext = (EditText) findViewById(R.id.txtSearch);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnAdd).setOnClickListener(this);

        // Suggestions show only while the search field has focus; a pick moves focus away.
        mSearchEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mRecyclerView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mSearchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (notSearch) {
                    notSearch = false;
                    return;
                }
                // Typing drops an earlier pick: Add needs a suggestion picked for this text.
                placeSelect = null;
                if (s.length() == 0) {
                    mAdapter.clearList();
                } else if (mGoogleApiClient.isConnected()) {
                    mAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onPlaceClick(PlaceAutocompleteAdapter.PlaceAutocomplete placeAutocomplete) {
        notSearch = true;
        placeSelect = placeAutocomplete;
        mSearchEdittext.setText(placeAutocomplete.description);
        mSearchEdittext.setSelection(mSearchEdittext.getText().length());
        mRecyclerView.setVisibility(View.GONE);
        llAddress.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnAdd || SystemClock.elapsedRealtime() - timeLastClick < 1000) {
            return;
        }
        timeLastClick = SystemClock.elapsedRealtime();
        if (placeSelect == null) {
            popupChooseAddress();
            return;
        }
        final PlaceAutocompleteAdapter.PlaceAutocomplete picked = placeSelect;
        // The suggestion carries only its id; the place lookup gives its coordinates.
        Places.GeoDataApi.getPlaceById(mGoogleApiClient, picked.placeId.toString())
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(@NonNull PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            LatLng latLng = places.get(0).getLatLng();
                            LocaitonItem item = new LocaitonItem();
                            item.setDescription(picked.description.toString());
                            item.setLat("" + latLng.latitude);
                            item.setLng("" + latLng.longitude);
                            item.setHouseStreetNumber(txtStreetNumber.getText().toString());
                            item.setBuilding(txtBuildingName.getText().toString());
                            item.setBlock(txtBlock.getText().toString());
                            item.setUnitNumber(txtUnitNumber.getText().toString());
                            item.setCompanyName(txtCompanyName.getText().toString());
                            item.setNotes(txtNotes.getText().toString());
                            places.release();
                            EventBus.getDefault().postSticky(item);
                            finish();
                        } else {
                            places.release();
                            popupChooseAddress();
                        }
                    }
                });
    }

    /**
     * The dialog_add popup asking for an address picked from the suggestions.
     */
    private void popupChooseAddress() {
        View popUpView = getLayoutInflater().inflate(R.layout.dialog_add, null);
        final PopupWindow popup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        ((TextView) popUpView.findViewById(R.id.txtContent)).setText(getResources().getString(R.string.alert_add_address));
        popUpView.findViewById(R.id.txtAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
}
