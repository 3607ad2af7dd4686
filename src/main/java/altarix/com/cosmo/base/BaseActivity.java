/*
 * Base for the app's activities: a subclass supplies its layout, fragment container id and
 * loadControl, which onCreate calls in that order after building the shared progress dialog used
 * by setLoading. onCreate also registers two broadcast receivers that both work on the shared
 * orderReceiveDialog field: one replaces it with a new order dialog, the other closes it;
 * onDestroy unregisters them. Further helpers switch fragments in the container, set the header
 * title, return to the login screen and show a warning dialog limited to one at a time.
 */
package altarix.com.cosmo.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import altarix.com.cosmo.Manifest;
import altarix.com.cosmo.R;
import altarix.com.cosmo.dialog.WarningDialog;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.shipper.dialog.OrderReceiveDialog;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.FragmentProvider;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoTextView;

public abstract class BaseActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;
    public ProgressDialog mSpinner;
    ReReceiveOrder reReceiveOrder = new ReReceiveOrder();
    ClosePopUp closePopUp = new ClosePopUp();
    public OrderReceiveDialog orderReceiveDialog;
    /**
     * Keeps the last non-empty ORDER_ID received by ReReceiveOrder; starts as an empty string.
     */
    public String orderId ="";

    public abstract int getLayoutResource();
    public abstract void loadControl(Bundle savedInstanceState);

    public abstract int getFragmentContainerViewId();

    /**
     * Uses the progress dialog built in onCreate, so it must not be called before onCreate has
     * run.
     */
    public void setLoading(boolean isLoading){
        if(!isFinishing() && this != null){
            if (isLoading){
                mSpinner.show();
            }else {
                mSpinner.dismiss();
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Waiting...");
        mSpinner.setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // Runs after setContentView so that subclasses can look up the views of their layout.
        loadControl(savedInstanceState);
        // Both receivers need the sender to hold the app's signature permission, so only the
        // app's own broadcasts reach them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECEIVE_ORDER");
        this.registerReceiver(reReceiveOrder, filter, Manifest.permission.C2D_MESSAGE, null);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("BROADCAST_CLOSE_POPUP");
        this.registerReceiver(closePopUp, filter1, Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister call has its own try block, so an exception from the first does not skip
        // the second; exceptions are ignored.
        try
        {
            unregisterReceiver(reReceiveOrder);
        }
        catch (Exception e)
        {
        }
        try
        {
            unregisterReceiver(closePopUp);
        }
        catch (Exception e)
        {
        }
    }

    public class ClosePopUp extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the order dialog only if one exists and is still showing, then clears the
            // field so that a later order creates a new one.
            if (intent.getAction().equals("BROADCAST_CLOSE_POPUP")) {
                WriteLog.e("close popup", "close popup");

                    if (orderReceiveDialog != null && orderReceiveDialog.isShowing()) {
                        orderReceiveDialog.dismiss();
                        orderReceiveDialog = null;
                    }

            }

        }
    }

    public class ReReceiveOrder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_RECEIVE_ORDER")) {
                // Any order dialog already showing is closed first, so at most one order dialog
                // from this receiver is on screen.
                if (orderReceiveDialog != null && orderReceiveDialog.isShowing()) {
                    orderReceiveDialog.dismiss();
                    orderReceiveDialog = null;
                }
                // orderId changes only for a non-empty extra; the dialog below still gets the raw
                // extra, which may be null.
                if(intent.getStringExtra("ORDER_ID") != null && !intent.getStringExtra("ORDER_ID").isEmpty()){
                    orderId = intent.getStringExtra("ORDER_ID");
                }

                orderReceiveDialog = new OrderReceiveDialog(BaseActivity.this, intent.getStringExtra("ADDRESS")
                        , intent.getStringExtra("ORDER_ID"), intent.getStringExtra("CODE"), intent.getStringExtra("NOTIFICATION_ID"));
                orderReceiveDialog.show();

            }

        }
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(customNav, lp1);
    }

    public static boolean isAvailableActivity(Activity activity) {
        // True when the activity is non-null and either, on API 17 or later, not yet destroyed, or
        // not finishing.
        return activity != null
                && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed())
                || !activity.isFinishing());
    }

    @Nullable
    public BaseFragment startFirstFragment() {
        // get data of first fragment from Extra Intent
        BaseFragment fragment = null;
        Bundle data = this.getIntent().getExtras();

        // check data and get first fragment name
        if (data != null) {
            // A missing key falls back to "", so no fragment is shown and null is returned.
            String fragmentName = data.getString("FRAGMENT_CLASS_NAME_START", "");
            if (!fragmentName.isEmpty()) {
                // init first fragment instance
                fragment = FragmentProvider.getFragmentNewInstance(fragmentName, data);
                // start first fragment
                replaceFragment(fragment);
            }
        }

        return fragment;
    }

    public void addFragment(BaseFragment fragment) {
        // Also checks the container id and isAvailableActivity, which replaceFragment does not.
        if (fragment != null && getFragmentContainerViewId() != 0 && isAvailableActivity(this)) {
            // The FragmentManager is fetched once and cached in the field for later transactions.
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(getFragmentContainerViewId(), fragment, fragment.getTagName());
            // The fragment's tag names the back stack entry, so Back brings the previous fragment
            // back.
            ft.addToBackStack(fragment.getTagName());
            ft.commit();
        }
    }

    /**
     * Unlike addFragment, this adds no back stack entry, so Back does not return to the replaced
     * fragment; it uses a fade transition.
     */
    public void replaceFragment(BaseFragment fragment) {
        if (fragment != null) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(getFragmentContainerViewId(), fragment, fragment.getTagName());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    public String getDeviceId_2() {
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public void setTitle(boolean allCap, String title){
        // Does nothing on layouts without a txtTitleHeader view.
        if(findViewById(R.id.txtTitleHeader) != null){
            ((CosmoTextView)findViewById(R.id.txtTitleHeader)).setText(title);
            ((CosmoTextView)findViewById(R.id.txtTitleHeader)).setAllCaps(allCap);
        }

    }

    public void returnLogin(){
        // Passes null to both CacheUser setters before the login screen is opened.
        CacheUser.setUserInfo(null);
        CacheUser.saveUserInfo(null);
        Intent it = new Intent(this, UserActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the user cannot go Back
        // into the previous screens.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Navigator.getInstance().startFragmentIntent(this,"LoginFragment",it,null);
    }

    public void handlerError(CosmoResponse signUpResponse) {

    }

    public void hideHeader(boolean isHidden){
        // GONE also frees the header's space in the layout, unlike INVISIBLE.
        findViewById(R.id.rlHeader).setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

WarningDialog warningDialog;

    public void warning(String title, String content, String strOK, String txtNo, boolean showCancel, boolean showNo, WarningDialog.WarningHandler warningHandler){
        // When a warning is already showing, the new request is dropped rather than queued.
        if(warningDialog == null || !warningDialog.isShowing()) {
            // Messages containing "failed to connect to" are replaced with the network_error
            // string resource.
            if(content.contains("failed to connect to")){
                content = getResources().getString(R.string.network_error);
            }

            warningDialog = new WarningDialog(this, title, content, strOK, txtNo, showCancel, showNo, warningHandler);
            warningDialog.show();
        }
    }

    /**
     * Same as the overload above, but also passes isHide on to the WarningDialog.
     */
    public void warning(String title, String content, String strOK, String txtNo, boolean showCancel, boolean showNo, boolean isHide, WarningDialog.WarningHandler warningHandler){
        if(warningDialog == null || !warningDialog.isShowing()) {
            if(content.contains("failed to connect to")){
                content = getResources().getString(R.string.network_error);
            }
            warningDialog = new WarningDialog(this, title, content, strOK, txtNo, showCancel, showNo, isHide, warningHandler);
            warningDialog.show();
        }
    }
}
