/*
 * Turns a search text into address suggestions in a RecyclerView and reports the tapped one.
 * getAutocomplete runs off the main thread, asks the Geocoder and joins each Address's lines into
 * one string. publishResults then swaps in the new list on the main thread and refreshes the rows.
 * mResultList is the only shared state: publishResults or clearList replace it whole, and
 * getItemCount and the bind and click code read it.
 */
package altarix.com.cosmo.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;

/**
 * Address suggestions for a search text. Filtering asks the platform Geocoder on the filter's
 * background thread; each suggestion's address line is both its place id and its description,
 * so Places.GeoDataApi.getPlaceById can look it up again. A tapped row is handed to the
 * Context, which must implement PlaceAutoCompleteInterface.
 */
public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder> implements Filterable {
    /**
     * Upper bound passed to getFromLocationName; the Geocoder may return fewer results.
     */
    private static final int MAX_RESULTS = 5;

    private final Context mContext;
    private final int mLayout;
    private final Geocoder mGeocoder;
    private final Filter mFilter;
    /**
     * Only ever replaced, never changed in place, so a list that rows are bound from is not
     * altered under them by a later filter run.
     */
    private List<PlaceAutocomplete> mResultList = new ArrayList<>();

    /**
     * The client, the bounds and the filter are the Places query's settings; suggestions come
     * from the Geocoder, which takes none of them.
     */
    public PlaceAutocompleteAdapter(Context context, int layout, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, Object filter) {
        mContext = context;
        mLayout = layout;
        mGeocoder = new Geocoder(context);
        mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<PlaceAutocomplete> found = new ArrayList<>();
                // A null or empty search skips the Geocoder and publishes an empty list, which
                // clears the shown suggestions.
                if (constraint != null && constraint.length() > 0) {
                    found = getAutocomplete(constraint.toString());
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast matches performFiltering, which stores an ArrayList of
                // PlaceAutocomplete in values.
                mResultList = (List<PlaceAutocomplete>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private List<PlaceAutocomplete> getAutocomplete(String text) {
        List<PlaceAutocomplete> list = new ArrayList<>();
        try {
            // getFromLocationName blocks on a lookup, which is why it runs only from
            // performFiltering; a null result is treated like an empty one.
            List<Address> addresses = mGeocoder.getFromLocationName(text, MAX_RESULTS);
            if (addresses != null) {
                for (Address address : addresses) {
                    String line = addressLine(address);
                    // An address with neither lines nor a feature name is dropped rather than
                    // shown as a blank row.
                    if (!line.isEmpty()) {
                        list.add(new PlaceAutocomplete(line, line));
                    }
                }
            }
        } catch (IOException e) {
            // No geocoding service reachable: no suggestions.
        }
        return list;
    }

    private static String addressLine(Address address) {
        StringBuilder line = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped; otherwise
        // the lines are joined with ", ", e.g. "10 Main St" and "Springfield" give "10 Main St,
        // Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) {
                line.append(", ");
            }
            line.append(address.getAddressLine(i));
        }
        // The feature name is used only when no line text was found.
        if (line.length() == 0 && address.getFeatureName() != null) {
            line.append(address.getFeatureName());
        }
        return line.toString();
    }

    public void clearList() {
        mResultList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaceViewHolder holder, int position) {
        holder.txtAddress.setText(mResultList.get(position).description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured during binding, because rows can
                // shift after a refresh; NO_POSITION means the row is leaving the list, so the tap
                // is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ((PlaceAutoCompleteInterface) mContext).onPlaceClick(mResultList.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView txtAddress;

        PlaceViewHolder(View itemView) {
            super(itemView);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddressSuggest);
        }
    }

    public static class PlaceAutocomplete {
        /**
         * Holds the same text as description, so it can be passed back to the place lookup by id.
         */
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }
    }

    public interface PlaceAutoCompleteInterface {
        void onPlaceClick(PlaceAutocomplete placeAutocomplete);
    }
}
