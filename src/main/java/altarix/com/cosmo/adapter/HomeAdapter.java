/*
 * Supplies the five pages of the home pager, choosing a fragment by position. The booking and
 * account pages are created once and reused. Each time one is requested, it is given a listener
 * from the constructor: UpdateTraderAccout for booking, IBookingUpdate for account. The order and
 * notification pages, and the history page for every other position, are built fresh on each
 * request.
 */
package altarix.com.cosmo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.IBookingUpdate;
import altarix.com.cosmo.home.interfaces.UpdateTraderAccout;
import altarix.com.cosmo.home.view.AccountFragment;
import altarix.com.cosmo.home.view.BookingFragment;
import altarix.com.cosmo.home.view.HistoryFragment;
import altarix.com.cosmo.home.view.NotificationFragment;
import altarix.com.cosmo.home.view.OrderFragment;

public class HomeAdapter extends FragmentPagerAdapter {
    BaseActivity baseActivity;
    private BookingFragment mBookingFragment;
    private AccountFragment mAccountFragment;
    private IBookingUpdate listener;
    UpdateTraderAccout updateTraderAccout;

    public HomeAdapter(FragmentManager fm, BaseActivity baseActivity, IBookingUpdate iBooking, UpdateTraderAccout onUpdateTraderAccouts) {
        super(fm);
        this.baseActivity = baseActivity;
        listener = iBooking;
        updateTraderAccout = onUpdateTraderAccouts;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        switch (position){
            case 0:
                // Kept in a field, so repeated getItem calls for position 0 return the same
                // instance. The listener is reapplied on every call, not only on creation.
                if (mBookingFragment==null){
                    mBookingFragment = new BookingFragment();
                }
                mBookingFragment.onUpdateTrader(updateTraderAccout);
                fragment = mBookingFragment;
                break;
            case 1:
                fragment = new OrderFragment();
                break;
            case 2:
                if(mAccountFragment == null ){
                    mAccountFragment = new AccountFragment();
                }
                mAccountFragment.setIBookingUpdateListener(listener);
                fragment = mAccountFragment;
                break;
            case 3:
                fragment = new NotificationFragment();
                break;
            // Covers position 4, the last of the five counted by getCount, and any other index.
            default:
                HistoryFragment historyFragment = new HistoryFragment();
                fragment = historyFragment;
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the switch: positions 0 to 3 are explicit cases, and 4 falls to default.
        return 5;
    }

}
