/*
 * Pages through a list of banner strings, with one PlaceSlideFragmentBanner per string and the
 * page count equal to the list size.
 */
package altarix.com.cosmo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends FragmentPagerAdapter {
    private List<String> banners = new ArrayList<>();
    public BannerAdapter(FragmentManager fm,List<String> banners) {
        super(fm);
        this.banners = banners;
    }

    @Override
    public Fragment getItem(final int position) {
        // The page at index i is built from the i-th string of the list given to the constructor.
        return PlaceSlideFragmentBanner.newInstance(banners.get(position));
    }

    @Override
    public int getCount() {
        return banners.size();
    }

}
