package altarix.com.cosmo.user;

import android.os.Bundle;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;

/**
 * Hosts the sign-in fragments. The first one is named by the intent's
 * "FRAGMENT_CLASS_NAME_START" key ("LoginFragment" or "FirstLoginFragment"); sign-up and
 * forgot-password are added over it on the back stack.
 */
public class UserActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.user_activity;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            startFirstFragment();
        }
    }

    @Override
    public int getFragmentContainerViewId() {
        return R.id.userContainer;
    }
}
