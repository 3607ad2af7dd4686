/*
 * Handles the Add button of the inherited address form. It checks that a suggestion was picked and
 * asks the Places API for that suggestion's coordinates. It then copies the typed detail fields
 * into a LocaitonItem, posts it sticky on EventBus and finishes. A missing pick or a failed lookup
 * shows a popup asking the user to choose an address. placeSelect, mGoogleApiClient and the text
 * fields come from AddAddressDialog.
 */
package altarix.com.cosmo.dialog;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;

import altarix.com.cosmo.R;
import altarix.com.cosmo.adapter.PlaceAutocompleteAdapter;
import altarix.com.cosmo.model.LocaitonItem;

/**
 * Picks an address for a form (sign-up, profile) with AddAddressDialog's search, suggestions and
 * detail fields. Add sends nothing to the server (it works before login): the picked place becomes
 * a LocaitonItem, posted sticky on EventBus for the screen that opened this one, and the activity
 * closes.
 */
public class RegisterAddressDialog extends AddAddressDialog {
    /**
     * Time of the last accepted Add tap, taken from elapsedRealtime so wall-clock changes do not
     * affect it; starting at zero lets the first tap through.
     */
    private long timeLastClick = 0;

    @Override
    public void onClick(View v) {
        // Taps on other views are ignored, and an Add within 1000 ms of the last accepted one is
        // dropped: taps at 5000 and 5600 ms give 600 < 1000, so only one lookup starts.
        if (v.getId() != R.id.btnAdd || SystemClock.elapsedRealtime() - timeLastClick < 1000) {
            return;
        }
        // Stamped before the lookup starts, so the guard also blocks taps while the request is
        // still pending.
        timeLastClick = SystemClock.elapsedRealtime();
        if (placeSelect == null) {
            popupChooseAddress();
            return;
        }
        // Copied to a final local so the callback uses the pick made at tap time, even if
        // placeSelect changes before the result arrives.
        final PlaceAutocompleteAdapter.PlaceAutocomplete picked = placeSelect;
        // The suggestion carries only its id; the place lookup gives its coordinates.
        Places.GeoDataApi.getPlaceById(mGoogleApiClient, picked.placeId.toString())
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(@NonNull PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            // Only the first place in the buffer is read.
                            LatLng latLng = places.get(0).getLatLng();
                            LocaitonItem item = new LocaitonItem();
                            item.setDescription(picked.description.toString());
                            // The "" + prefix writes the double as decimal text, which is how the
                            // model stores coordinates.
                            item.setLat("" + latLng.latitude);
                            item.setLng("" + latLng.longitude);
                            item.setHouseStreetNumber(txtStreetNumber.getText().toString());
                            item.setBuilding(txtBuildingName.getText().toString());
                            item.setBlock(txtBlock.getText().toString());
                            item.setUnitNumber(txtUnitNumber.getText().toString());
                            item.setCompanyName(txtCompanyName.getText().toString());
                            item.setNotes(txtNotes.getText().toString());
                            // Released only after every value has been read from the buffer; the
                            // item keeps plain copies, not references into it.
                            places.release();
                            // Sticky, so the opening screen still receives the item if it
                            // registers after this activity has finished.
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
        // Focusable, so the popup takes input while it is shown, and it covers the whole screen.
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
