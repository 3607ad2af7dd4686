/*
 * Hosts three order lists in a child ViewPager and keeps a row of three tab buttons in step with
 * it. A tab click only moves the pager, and the pager's onPageSelected callback then recolours the
 * tabs, so swipes and clicks share one highlighting path. The tabs array index is the pager
 * position: 0, 1 and 2 map to NewOrderFragment, NewOrderingFragment and NewOrderedFragment.
 */
package altarix.com.cosmo.home.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;

/**
 * The client's orders page (home tab 1): three lists by status, new (1), ordering (2) and
 * ordered (3), in a child pager switched by its tab buttons or by swiping.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = "OrderFragment";

    private ViewPager vpOrder;
    private TextView[] tabs;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.order_fragment;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        // The array order must match the adapter's getItem positions, since onClick and showTab
        // both treat the index as the page position.
        tabs = new TextView[]{
                (TextView) view.findViewById(R.id.btnNewOrder),
                (TextView) view.findViewById(R.id.btnOrdering),
                (TextView) view.findViewById(R.id.btnOrdered)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        vpOrder = (ViewPager) view.findViewById(R.id.vpOrder);
        // The child fragment manager ties the three list fragments to this fragment's lifecycle
        // instead of the activity's.
        vpOrder.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new NewOrderFragment();
                    case 1:
                        return new NewOrderingFragment();
                    default:
                        // Any position other than 0 or 1 yields the ordered list; getCount keeps
                        // positions within 0 to 2.
                        return new NewOrderedFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // All three lists stay alive, so switching tabs does not reload them.
        vpOrder.setOffscreenPageLimit(2);
        vpOrder.addOnPageChangeListener(this);
        // Called directly because adding the listener does not fire onPageSelected for the page
        // already showing, so without this no tab would start highlighted.
        showTab(vpOrder.getCurrentItem());
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                // Only moves the pager; the colours change afterwards in onPageSelected.
                vpOrder.setCurrentItem(i);
            }
        }
    }

    private void showTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == position;
            // The selected tab gets a green background with white text; the others get white with
            // grey text.
            tabs[i].setBackgroundColor(ContextCompat.getColor(getContext(), selected ? R.color.flat_green : R.color.white));
            tabs[i].setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.grey));
        }
    }

    @Override
    public void onPageSelected(int position) {
        showTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
