/*
 * Builds a new fragment from its name string and attaches an argument bundle to it. Each
 * recognised name maps to one fragment class. An unknown name falls to the default branch and
 * leaves the result null; setArguments is then skipped, so callers must check for null.
 */
package altarix.com.cosmo.utils;

import android.os.Bundle;

import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.view.AccountFragment;
import altarix.com.cosmo.home.view.HistoryFragment;
import altarix.com.cosmo.home.view.NewsFragment;
import altarix.com.cosmo.home.view.NotificationFragment;
import altarix.com.cosmo.home.view.OrderFragment;
import altarix.com.cosmo.shipper.FirstLoginFragment;
import altarix.com.cosmo.user.view.LoginFragment;

public class FragmentProvider {

    public static BaseFragment getFragmentNewInstance(String keyFragment, Bundle bundle){
        BaseFragment fragment = null;
        // Replaced before the switch so every returned fragment gets a non-null arguments Bundle.
        if (bundle == null) bundle = new Bundle();
        // Switching on a null key throws NullPointerException, and matching is exact and
        // case-sensitive.
        switch (keyFragment) {
            case "LoginFragment":
                fragment = new LoginFragment();
                break;
            case "OrderFragment":
                fragment = new OrderFragment();
                break;
            case "HistoryFragment":
                fragment = new HistoryFragment();
                break;
            case "AccountFragment":
                fragment = new AccountFragment();
                break;
            case "NewsFragment":
                fragment = new NewsFragment();
                break;
            case "NotificationFragment":
                fragment = new NotificationFragment();
                break;
            case "FirstLoginFragment":
                fragment = new FirstLoginFragment();
                break;

            default:
                break;
        }
        if (fragment != null) {

            fragment.setArguments(bundle);
        }

        return fragment;
    }
}
