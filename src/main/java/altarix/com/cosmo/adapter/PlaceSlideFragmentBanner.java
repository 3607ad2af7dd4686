/*
 * Makes banner pages that each show one string centred over the whole page. The string travels in
 * the fragment's arguments Bundle under ARG_TEXT rather than in a field, so it survives the system
 * recreating the fragment. textArguments builds that Bundle and subclasses such as
 * LanguageSlideBanner use it too. onCreateView builds a plain TextView in code instead of
 * inflating a layout.
 */
package altarix.com.cosmo.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One banner page: shows the text it was created with, centred.
 */
public class PlaceSlideFragmentBanner extends Fragment {
    private static final String ARG_TEXT = "text";

    public static Fragment newInstance(String text) {
        PlaceSlideFragmentBanner banner = new PlaceSlideFragmentBanner();
        banner.setArguments(textArguments(text));
        return banner;
    }

    static Bundle textArguments(String text) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        // A page made with the plain constructor instead of newInstance has no arguments and shows
        // an empty view.
        if (getArguments() != null) {
            textView.setText(getArguments().getString(ARG_TEXT));
        }
        return textView;
    }
}
