package altarix.com.cosmo.adapter;

import android.support.v4.app.Fragment;

/**
 * A language page of the splash pager: a banner showing the language's name.
 */
public class LanguageSlideBanner extends PlaceSlideFragmentBanner {

    public static Fragment newInstance(String language) {
        LanguageSlideBanner banner = new LanguageSlideBanner();
        banner.setArguments(textArguments(language));
        return banner;
    }
}
