package altarix.com.cosmo.shipper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;

/**
 * The four shipper home pages, in the order of the tab buttons in HomeShipperActivity: 0 reports,
 * 1 order lists, 2 account, 3 notifications.
 */
public class HomeAdapter extends FragmentPagerAdapter {

    /**
     * The activity needs no wiring from here: the account page hands itself over through
     * HomeShipperActivity.setAccountShipperFragment when its view is built.
     */
    public HomeAdapter(FragmentManager fm, BaseActivity baseActivity) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks once per position and keeps the fragment in the manager, so
        // a new instance is made here each time.
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = new ChartFragment();
                break;
            case 1:
                fragment = new HistoryShipperFragment();
                break;
            case 2:
                fragment = new AccountFragment();
                break;
            default:
                fragment = new NotificationFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per tab button.
        return 4;
    }
}
