/*
 * Drives a tabbed home screen where four bottom buttons and a ViewPager stay in sync, and runs
 * three jobs beside it: periodic location reporting, avatar upload, and a feedback dialog with an
 * optional image, reached from a floating menu that also dials a hotline. Location starts in
 * loadControl with a permission check. It continues through the GoogleApiClient connection into
 * onConnected, a settings check, and fused updates every two minutes, whose fixes updateLocation
 * posts to the server. Picked images come back through onActivityResult, are decoded at a reduced
 * sample size, turned upright from their EXIF tag and saved again in the cache directory before
 * upload. Multipart uploads report to uploadReceiver, while JSON calls run on an IO thread and
 * deliver on the main thread; the fields image, nameFile and dialog are shared between the
 * feedback dialog's listeners, onActivityResult and those callbacks.
 */
package altarix.com.cosmo.shipper;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexbbb.uploadservice.MultipartUploadRequest;
import com.alexbbb.uploadservice.UploadNotificationConfig;
import com.alexbbb.uploadservice.UploadServiceBroadcastReceiver;
import com.bluelinelabs.logansquare.LoganSquare;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.UUID;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.model.request.FeedBackShipperRequest;
import altarix.com.cosmo.model.request.UpdateLocationRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.SettingResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.service.MyLocationService;
import altarix.com.cosmo.shipper.dialog.OrderReceiveDialog;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.PrefUtils;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoImageView;

/**
 * Implements the click listener for the four tab buttons, the page listener that keeps their icons
 * in step with swipes, and the GoogleApiClient callbacks that start location reporting once the
 * client connects.
 */
public class HomeShipperActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Request codes that route results in onActivityResult: REQUEST_LOCATION_TO_MAP comes back
     * from the location settings resolution dialog, and REQUEST_PICK_IMAGE_FEEBACK from the image
     * picker opened inside the feedback dialog.
     */
    public static final int REQUEST_LOCATION_TO_MAP = 1045, REQUEST_PICK_IMAGE_FEEBACK = 4442;
    /**
     * Request code matched in onRequestPermissionsResult for the combined coarse and fine location
     * request.
     */
    private static final int MY_PERMISSION_REQUEST_LOCATION = 1001;
    private ViewPager contentView;
    private LinearLayout btnChart, btnHistory, btnAccount, btnNotification;
    private CosmoImageView ivChart, ivHistory, ivAccount, ivNotification;
    private HomeAdapter homeAdapter;
    /**
     * Null until a location permission is granted and buildGoogleApiClient runs.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built by createLocationRequest and read again by requestTurnOnLocationServices for its
     * settings check, so createLocationRequest has to run before that check.
     */
    LocationRequest mLocationRequest;

    /**
     * Set from outside through setAccountShipperFragment; when present, a picked avatar is shown
     * in it and also uploaded.
     */
    private AccountFragment accountShipperFragment;
    /**
     * Used for a picked avatar only when accountShipperFragment is null; that path updates the
     * profile view and starts no upload.
     */
    private altarix.com.cosmo.home.view.AccountFragment accountFragment;
    /**
     * Sent as the custom user agent on avatar uploads.
     */
    private static final String USER_AGENT = "Cosmo/1.2";
    /**
     * Time, from SystemClock.elapsedRealtime, of the last accepted feedback send, read by the 1.5
     * s tap guard. It starts at 0, so the first tap passes once the device has been up for more
     * than 1.5 s.
     */
    private long timeLastClick = 0;

    /**
     * Read by requestTurnOnLocationServices, which checks it for null and for a live connection;
     * it returns null before buildGoogleApiClient has run.
     */
    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Floating button that opens the feedback and phone menu; it is created in initActionBar and
     * shown only while the history page, index 1, is selected.
     */
    private FloatingActionButton actionButton;

    public void setAccountShipperFragment(AccountFragment accountShipperFragment) {
        this.accountShipperFragment = accountShipperFragment;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.home_shipper_activity;
    }

    /**
     * Either branch asks for coarse and fine location under MY_PERMISSION_REQUEST_LOCATION, so the
     * answer always arrives in onRequestPermissionsResult, whether or not a rationale would be
     * shown.
     */
    private void requestLocationPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION);
        }
    }

    /**
     * Only grantResults[0], the coarse location entry, decides the outcome. If it was granted, the
     * Google API client is built and the location flow continues; a denial, or an empty result as
     * when the request is interrupted, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
            } else {
                finish();
            }
        }
    }

    //    ==================== google api ===========================
    public void createLocationRequest() {
        // Asks for a high-accuracy fix every two minutes, checks the device settings against that
        // request, and registers locationCallback for fused updates if either location permission
        // is held. Looper.myLooper() delivers those updates on the thread that calls this method.
        mLocationRequest = new LocationRequest();
        // Both intervals are 2 * 60 * 1000 = 120000 ms, so the target rate and the fastest
        // accepted rate are both two minutes.
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The permission test after this call is needed because requestLocationUpdates requires a
        // location permission; without either grant no updates are registered.
        settingsClient.checkLocationSettings(locationSettingsRequest);
        //noinspection MissingPermission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback
                    , Looper.myLooper());
    }

    /**
     * These are set before any method runs, even though they are declared below
     * createLocationRequest, because instance field initialisers run during construction.
     */
    private long UPDATE_INTERVAL = 2 * 60 * 1000;
    private long FASTEST_INTERVAL = 2 * 60 * 1000;

    /**
     * Forwards only the newest location of each batch; earlier fixes in the same result are not
     * sent.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }
    };

    /**
     * Shared by the fused updates and by getLastLocation, so a fix from either path ends in the
     * same server call.
     */
    public void onLocationChanged(Location location) {

        String msg = "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
        updateLocation(location.getLatitude(), location.getLongitude());

    }

    /**
     * Starts MyLocationService alongside the client, and onDestroy stops it. enableAutoManage ties
     * the client's connect and disconnect to this activity's lifecycle, so there is no explicit
     * connect call here, and onConnected later starts the settings check.
     */
    public GoogleApiClient buildGoogleApiClient() {
        startService(new Intent(this, MyLocationService.class));
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).addApi(LocationServices.API).enableAutoManage(this, this).build();
        return mGoogleApiClient;

    }

    /**
     * Each cleanup sits in its own try, so a failure in one does not skip the rest;
     * mGoogleApiClient is null if permission was never granted, and that exception is swallowed as
     * well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            uploadReceiver.unregister(this);
        } catch (Exception ex) {
        }
        try {
            mGoogleApiClient.disconnect();
            LocationServices.getFusedLocationProviderClient(this)
                    .removeLocationUpdates(locationCallback);
        } catch (Exception ex) {
        }
        // Pairs with the startService call in buildGoogleApiClient.
        stopService(new Intent(this, MyLocationService.class));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Runs only while the client is connected, which onConnected provides in the shown flow. It
     * starts updates through createLocationRequest, then checks the settings and branches on the
     * status: SUCCESS fetches the last known location at once, RESOLUTION_REQUIRED shows the
     * system dialog whose answer returns under REQUEST_LOCATION_TO_MAP, and
     * SETTINGS_CHANGE_UNAVAILABLE only logs.
     */
    public void requestTurnOnLocationServices() {
        if (getmGoogleApiClient() != null && getmGoogleApiClient().isConnected()) {
            // Must come before the builder below, which reads mLocationRequest.
            createLocationRequest();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(getmGoogleApiClient(), builder.build());

            // The callback runs later, so this method returns before the status is known.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    locationSettingsResult.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // Sends a position right away instead of waiting for the first
                            // periodic update.
                            getLastLocation();
                            break;
                        // The user's choice comes back in onActivityResult: accepting fetches the
                        // last location, and declining finishes the activity.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(HomeShipperActivity.this, REQUEST_LOCATION_TO_MAP);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        // The settings cannot be changed through a dialog in this case; the
                        // activity stays open and only a log line is written.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                            Log.d("BUHOO", "case SETTINGS_CHANGE_UNAVAILABLE :::::::::::>>>>>>>>>>>");

                            break;
                    }
                }
            });
        }
    }

    /**
     * Receives the results of both multipart uploads started here, the avatar and the feedback
     * with an image. It is registered in loadControl and unregistered in onDestroy, and progress
     * events are ignored.
     */
    private final UploadServiceBroadcastReceiver uploadReceiver =
            new UploadServiceBroadcastReceiver() {

                @Override
                public void onProgress(String uploadId, int progress) {
                }

                @Override
                public void onError(String uploadId, Exception exception) {
                    // Clears the loading indicator and the pending feedback image, so a later send
                    // without picking again goes through the JSON path.
                    setLoading(false);
                    image = null;
                }

                @Override
                public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                    WriteLog.e("TAG", "Upload with ID " + uploadId + " is completed: "
                            + serverResponseCode + ", " + serverResponseMessage);
                    // image is cleared before parsing, so the next feedback starts without an
                    // image even if the reply cannot be parsed.
                    image = null;
                    CosmoResponse cosmoResponse = null;
                    try {
                        // The server reply is JSON mapped to CosmoResponse; on a parse error
                        // cosmoResponse stays null and no popup appears.
                        cosmoResponse = LoganSquare.parse(serverResponseMessage, CosmoResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (cosmoResponse != null) {
                        popupAlert(cosmoResponse.getMsg());
                    }
                }
            };

    /**
     * Startup order: register the upload receiver, start the location permission path, show an
     * order popup if the launch intent carries one, then wire the tabs and build the floating
     * menu. The permission path may still finish the activity later, from
     * onRequestPermissionsResult, if the user refuses.
     */
    @Override
    public void loadControl(Bundle savedInstanceState) {
        uploadReceiver.register(this);
        // Below Lollipop the request is made without checking first; from Lollipop on, the client
        // is built at once when both permissions are already held, and the request is made
        // otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            requestLocationPermission();
        } else {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
            } else requestLocationPermission();
        }
        // Show the received order popup
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("ADDRESS") != null
                && !getIntent().getExtras().getString("ADDRESS").isEmpty()) {
            // Only one order popup is kept: a dialog already showing is closed and replaced by the
            // one for this intent.
            if (orderReceiveDialog != null && orderReceiveDialog.isShowing()) {
                orderReceiveDialog.dismiss();
                orderReceiveDialog = null;
            }
            Intent intent = getIntent();
            // orderId changes only for a non-empty ORDER_ID, so an intent without one keeps the
            // previous value, while the raw extra, possibly null, is still passed to the dialog.
            if (intent.getStringExtra("ORDER_ID") != null && !intent.getStringExtra("ORDER_ID").isEmpty()) {
                orderId = intent.getStringExtra("ORDER_ID");
            }
            // The dialog receives the address, order id, code and notification id straight from
            // the launch intent.
            orderReceiveDialog = new OrderReceiveDialog(this, intent.getStringExtra("ADDRESS"),
                    intent.getStringExtra("ORDER_ID"), intent.getStringExtra("CODE"), intent.getStringExtra("NOTIFICATION_ID"));
            orderReceiveDialog.show();
        }

        btnChart = (LinearLayout) findViewById(R.id.btnChart);
        btnHistory = (LinearLayout) findViewById(R.id.btnHistory);
        btnAccount = (LinearLayout) findViewById(R.id.btnAccount);
        btnNotification = (LinearLayout) findViewById(R.id.btnNotification);

        ivChart = (CosmoImageView) findViewById(R.id.ivChart);
        ivHistory = (CosmoImageView) findViewById(R.id.ivHistory);
        ivAccount = (CosmoImageView) findViewById(R.id.ivAccount);
        ivNotification = (CosmoImageView) findViewById(R.id.ivNotification);

        homeAdapter = new HomeAdapter(getSupportFragmentManager(), this);
        contentView = (ViewPager) findViewById(R.id.contentView);
        contentView.setAdapter(homeAdapter);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        contentView.setOffscreenPageLimit(5);

        btnChart.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnAccount.setOnClickListener(this);
        btnNotification.setOnClickListener(this);

        // setCurrentItem calls in onClick also reach onPageSelected when the page actually
        // changes, so icon and title updates can run in both places for one tap.
        contentView.setOnPageChangeListener(this);

        // Starts with the chart title to match page 0, which the ViewPager shows by default.
        setTitle(false, getResources().getString(R.string.chart));

        // A launch intent with pos 3 opens straight on the notification page; any other or missing
        // value stays on page 0.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("pos", 0) == 3) {
            contentView.setCurrentItem(3);
        }
        // The floating menu is built on each loadControl run and hidden at once, because only the
        // history page shows it.
        initActionBar();
        if (actionButton != null)
            actionButton.setVisibility(View.GONE);
    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }

    /**
     * Hides the keyboard, then switches the pager and sets the icons, title, header visibility and
     * floating button for the tapped tab. The floating button shows only on the history tab, and
     * the other tabs also close the menu so its entries don't stay open over them.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (view.getId()) {
            case R.id.btnChart:
                contentView.setCurrentItem(0);
                ivChart.setImageResource(R.mipmap.chart);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.chart));
                hideHeader(false);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                if (actionMenu != null)
                    actionMenu.close(false);
                break;
            case R.id.btnHistory:
                contentView.setCurrentItem(1);
                ivChart.setImageResource(R.mipmap.chart_inactive);
                ivHistory.setImageResource(R.drawable.ic_history_active);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_history));
                hideHeader(false);
                if (actionButton != null)
                    actionButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btnAccount:
                contentView.setCurrentItem(2);
                ivChart.setImageResource(R.mipmap.chart_inactive);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivAccount.setImageResource(R.drawable.ic_account_active);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_account));
                // The account page hides the shared header; every other page shows it.
                hideHeader(true);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                if (actionMenu != null)
                    actionMenu.close(false);
                break;
            case R.id.btnNotification:
                contentView.setCurrentItem(3);
                ivChart.setImageResource(R.mipmap.chart_inactive);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_active);
                setTitle(false, getResources().getString(R.string.txt_notification));
                hideHeader(false);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                if (actionMenu != null)
                    actionMenu.close(false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Mirrors onClick for swipes, so the tab bar matches the visible page however it was reached.
     * Index 3 and any higher index fall to default and mark the notification tab.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                ivChart.setImageResource(R.mipmap.chart);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.chart));
                hideHeader(false);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                if (actionMenu != null)
                    actionMenu.close(false);
                break;
            // Page 1 shows the floating button but leaves the menu open or closed as it was.
            case 1:
                ivHistory.setImageResource(R.drawable.ic_history_active);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivChart.setImageResource(R.mipmap.chart_inactive);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_history));
                hideHeader(false);
                if (actionButton != null)
                    actionButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivChart.setImageResource(R.mipmap.chart_inactive);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivAccount.setImageResource(R.drawable.ic_account_active);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_account));
                hideHeader(true);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                if (actionMenu != null)
                    actionMenu.close(false);
                break;
            default:
                ivChart.setImageResource(R.mipmap.chart_inactive);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_active);
                setTitle(false, getResources().getString(R.string.txt_notification));
                hideHeader(false);
                if (actionButton != null)
                    actionButton.setVisibility(View.GONE);
                if (actionMenu != null)
                    actionMenu.close(false);


        }
    }

    /**
     * One-shot fetch of the cached fused location, used to report a position right after the
     * settings are confirmed. It has the same permission guard as createLocationRequest because
     * getLastLocation requires one of the two permissions.
     */
    public void getLastLocation() {

        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //noinspection MissingPermission
            locationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // A null location, possible when no fix is cached, is skipped and
                                // nothing is sent.
                                HomeShipperActivity.this.onLocationChanged(location);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("MapDemoActivity", "Error trying to get last GPS location");
                            e.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    //    ======= update avatar / update feedback
    private static final int SELECT_PHOTO_UPDATE_AVATAR = 444;
    /**
     * image holds the cache path of the picked feedback picture, or null when there is none;
     * nameFile holds the picked file's name. onActivityResult writes both.
     */
    String image, nameFile;
    /**
     * The feedback dialog currently open, replaced on each tap of btnMess; onActivityResult and
     * uploadFileFeedBack act on this field, so they depend on a tap having created it.
     */
    Dialog dialog;

    /**
     * Handles three request codes independently, each in its own if: the avatar pick, the location
     * settings resolution and the feedback image pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Avatar path: the first picked image is decoded at a small size, turned upright and saved
        // to the cache before it is shown and possibly uploaded.
        if (requestCode == SELECT_PHOTO_UPDATE_AVATAR && resultCode == RESULT_OK && data != null) {

            // Only the first image in the picker result is used.
            ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(data);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(images.get(0).getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The raw EXIF tag, not the degrees, is compared with 0 below; an upright photo
            // carries ORIENTATION_NORMAL and reaches preRotate with 0, which leaves the matrix
            // unchanged.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = exifToDegrees(rotation);
            Matrix matrix = new Matrix();
            if (rotation != 0f) {
                matrix.preRotate(rotationInDegrees);
            }
            Bitmap bitmap = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // This first decode only reads the dimensions into bmOptions, without allocating
            // pixels, so getBestSample can choose a reduction before the real decode.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(0).getPath(), bmOptions);
            // Both bounds come from the avatar_size_uploading dimension, so the image is reduced
            // by a power of two toward that square size; getBestSample has a worked example.
            int sampleSize = getBestSample(bmOptions,
                    (int) getResources().getDimension(R.dimen.avatar_size_uploading),
                    (int) getResources().getDimension(R.dimen.avatar_size_uploading));
            // A fresh Options object drops inJustDecodeBounds, so this decode returns real pixels
            // at 1/sampleSize of each side.
            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(images.get(0).getPath(), bmOptions);
            // Applies the rotation with filtering; for a 90 or 270 degree turn, width and height
            // swap in the result.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source itself when nothing changes, so the decoded
            // bitmap is recycled only when a separate rotated copy exists.
            if (rotatedBitmap != bitmap) {
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
            // With accountShipperFragment set, the saved copy is shown and uploaded under the
            // field name avatar, and the server's reply arrives at uploadReceiver.
            if (accountShipperFragment != null) {
                String img = saveImg(bitmap, images.get(0).getPath());
                accountShipperFragment.updateProfile(img);
                uploadPhoto(img);
            } else if (accountFragment != null) {
                accountFragment.updateProfile(saveImg(bitmap, images.get(0).getPath()));
            }
        }

        // Result of the resolution dialog from requestTurnOnLocationServices: accepting reports a
        // position now, and any other result finishes the activity.
        if (requestCode == REQUEST_LOCATION_TO_MAP) {
            if (resultCode == RESULT_OK) {
                getLastLocation();
            } else {
                finish();
            }
        }
        // Picker launched from the feedback dialog, so dialog is the one created by the latest
        // btnMess tap. image keeps the saved path until the image is removed, a new dialog opens,
        // an upload finishes or fails, or the JSON feedback completes.
        if (requestCode == REQUEST_PICK_IMAGE_FEEBACK && resultCode == RESULT_OK && data != null) {

            // The decode and rotation steps repeat the avatar branch with the same target size.
            ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(data);
            ExifInterface exif = null;
            try {
                // The ExifInterface is opened only for a non-empty path.
                if (!TextUtils.isEmpty(images.get(0).getPath())) {
                    exif = new ExifInterface(images.get(0).getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = exifToDegrees(rotation);
            Matrix matrix = new Matrix();
            if (rotation != 0f) {
                matrix.preRotate(rotationInDegrees);
            }
            Bitmap bitmap = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(0).getPath(), bmOptions);
            int sampleSize = getBestSample(bmOptions,
                    (int) getResources().getDimension(R.dimen.avatar_size_uploading),
                    (int) getResources().getDimension(R.dimen.avatar_size_uploading));
            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(images.get(0).getPath(), bmOptions);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap) {
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
            // The cache copy, not the picked file, becomes the upload source that
            // uploadFileFeedBack reads through image.
            image = saveImg(bitmap, images.get(0).getPath());
            nameFile = images.get(0).getName();
            // Switches the dialog from its placeholder to a preview of the original picked file.
            if (!TextUtils.isEmpty(images.get(0).getPath())) {
                dialog.findViewById(R.id.llNoImage).setVisibility(View.GONE);
                dialog.findViewById(R.id.rlImage).setVisibility(View.VISIBLE);
                Picasso.with(this).load(new File(images.get(0).getPath())).fit().centerCrop().into((ImageView) dialog.findViewById(R.id.ivImgae));
            } else {
                dialog.findViewById(R.id.llNoImage).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.rlImage).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns clockwise degrees for the three pure rotation tags; ORIENTATION_NORMAL,
     * ORIENTATION_UNDEFINED, the flips and the transposes all map to 0.
     */
    public int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns a power of two for BitmapFactory.Options.inSampleSize from the bounds held in
     * options. Example with reqWidth = reqHeight = 200: the targets are 100 each; a 1600 x 1200
     * image gives halves 800 and 600, the loop doubles to 2, 4 and 8 and stops when 600 / 8 = 75
     * falls below 100, so it returns 8 and the decode is 200 x 150. An image no larger than 100 on
     * both sides returns 1, meaning no reduction.
     */
    public static int getBestSample(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Target half of the requested size
        final int halfReqWidth = (int) ((50.0f * reqWidth) / 100);
        final int halfReqHeight = (int) ((50.0f * reqHeight) / 100);
        int inSampleSize = 1;

        // Comparing the halves keeps the decoded size roughly at or above the targets on both
        // sides, as in the example above.
        if (height > halfReqHeight || width > halfReqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the target height and width.
            while ((halfHeight / inSampleSize) >= halfReqHeight
                    && (halfWidth / inSampleSize) >= halfReqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Re-encodes the bitmap as JPEG quality 100 into a new file in the cache directory, named after
     * the file at PATH, so the picked image itself is left as it is. Exceptions while writing are
     * swallowed, and the absolute path is returned whether or not the write succeeded.
     */
    public String saveImg(Bitmap bitmap, String PATH) {
        // A random UUID prefix keeps two saves of the same picked file from overwriting each other
        // in the cache directory.
        File f = new File(getCacheDir(), UUID.randomUUID() + "-" + new File(PATH).getName());
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Builds notification settings for upload progress: app icon and name, uploading, success and
     * error messages, no ringtone, and auto-clear on success.
     */
    private UploadNotificationConfig getNotificationConfig() {
        return new UploadNotificationConfig()
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.app_name))
                .setInProgressMessage(getString(R.string.uploading))
                .setRingToneEnabled(false)
                .setCompletedMessage(getString(R.string.upload_success))
                .setErrorMessage(getString(R.string.upload_error))
                .setAutoClearOnSuccess(true);
    }

    /**
     * Starts a background multipart POST of the saved file to /api/upload_avatar, with the user's
     * token as Authorization, the custom user agent and up to 2 retries. It returns at once and
     * the result reaches uploadReceiver; setup errors such as a missing file or a malformed URL
     * are swallowed, so nothing is reported in that case.
     */
    public void uploadPhoto(String profileImg) {
        String urlString = AppConfig.getApiEndpoint() + "/api/upload_avatar";
        WriteLog.e("urlllll", urlString);
        // A new random id per request identifies it in the uploadReceiver callbacks.
        String uploadID = UUID.randomUUID().toString();

        try {
            new MultipartUploadRequest(this, uploadID, urlString)
                    .addFileToUpload(profileImg, "avatar")
                    .addHeader("Authorization", CacheUser.getUserInfo().getToken())
                    .setCustomUserAgent(USER_AGENT)
                    .setMaxRetries(2)
                    .startUpload();
        } catch (FileNotFoundException | IllegalArgumentException | MalformedURLException exc) {
        }
    }

    /**
     * Chooses the transport by whether a feedback image was saved. With an image it sends a
     * multipart POST to /api/feedback with the file as img plus title and content, and
     * uploadReceiver reports the result; without one it sends a JSON POST through Retrofit,
     * handled by the observer below.
     */
    public void uploadFileFeedBack(String profileImg, String title, String content) {
        if (!TextUtils.isEmpty(profileImg)) {
            // The dialog closes before the upload starts; the result popup comes later from
            // uploadReceiver.
            dialog.dismiss();
            String urlString = AppConfig.getApiEndpoint() + "/api/feedback";
            String uploadID = UUID.randomUUID().toString();
            try {
                new MultipartUploadRequest(this, uploadID, urlString)
                        .addFileToUpload(profileImg, "img", null, null)
                        .addHeader("Authorization", CacheUser.getUserInfo().getToken())
                        .addParameter("title", title)
                        .addParameter("content", content)
                        .setMaxRetries(2)
                        .startUpload();
            } catch (FileNotFoundException | IllegalArgumentException | MalformedURLException exc) {
            }
        } else {
            FeedBackShipperRequest feedBackShipperRequest = new FeedBackShipperRequest();
            feedBackShipperRequest.setTitle(title);
            feedBackShipperRequest.setContent(content);
            // Runs the request on an IO thread and delivers results on the main thread, where
            // dialogs can be shown.
            ServiceFactory
                    .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                    .postFeedBackShipper(feedBackShipperRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CosmoResponse>() {
                        // Both terminal callbacks clear image, whichever way the JSON request
                        // ends.
                        @Override
                        public void onCompleted() {
                            image = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            image = null;
                        }

                        @Override
                        public void onNext(CosmoResponse signUpResponse) {
                            // 401 sends the user back to login; any other non-200 code shows the
                            // server message in a warning and keeps the dialog open for another
                            // try; 200 shows a success popup and closes the dialog.
                            if (signUpResponse.getCode() != 200) {
                                if (signUpResponse.getCode() == 401) {
                                    returnLogin();
                                } else {
                                    warning(getResources().getString(R.string.alert), signUpResponse.getMsg(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no), false, false, null);
                                }
                            } else {
                                popupAlert(signUpResponse.getMsg());
                                dialog.dismiss();
                            }
                        }
                    });
        }

    }

    /**
     * The client is connected at this point, so the location settings can be checked and updates
     * started.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestTurnOnLocationServices();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    //    =========== update location =======================
    public void updateLocation(double lat, double lng) {
        // Latitude and longitude are sent as strings; lat + "" uses Double.toString, so 10.5
        // becomes "10.5" and 10.0 becomes "10.0".
        UpdateLocationRequest locationRequest = new UpdateLocationRequest();
        locationRequest.setLat(lat + "");
        locationRequest.setLng(lng + "");

        // Errors and completion are ignored; each reply is logged, a reply with code 401 returns
        // to login, and other codes have no further effect.
        ServiceFactory
                .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .updateLocation(locationRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosmoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CosmoResponse cosmoResponse) {
                        WriteLog.e("check", cosmoResponse.toString());
                        if (cosmoResponse.getCode() != 200) {
                            if (cosmoResponse.getCode() == 401) {
                                returnLogin();
                            }
                        }
                    }
                });
    }

    /**
     * Exposes the floating button so pages can read or replace it; initActionBar overwrites it on
     * each call.
     */
    public FloatingActionButton getActionButton() {
        return actionButton;
    }

    public void setActionButton(FloatingActionButton actionButton) {
        this.actionButton = actionButton;
    }

    /**
     * Menu attached to actionButton with the btnPhone and btnMess entries; tab changes away from
     * history close it.
     */
    FloatingActionMenu actionMenu;
    SubActionButton btnMess, btnPhone;

    /**
     * Builds the floating button with bottom margin h_bottom and side margins of 10, attaches a
     * two-entry menu, and swaps the button icon between feedback and cancel as the menu opens and
     * closes. It then sizes the entries and wires their taps: btnMess opens the feedback dialog
     * and btnPhone fetches the settings and dials the hotline.
     */
    public void initActionBar() {
        ImageView icon = new ImageView(this);
        icon.setBackgroundResource(R.mipmap.ic_feedback);
        actionButton = new FloatingActionButton.Builder(this)
                .build();
        actionButton.setBackgroundResource(R.mipmap.ic_feedback);
        actionButton.setPadding(0, 0, 0, 0);
        // The cast relies on the builder having given the button
        // FloatingActionButton.LayoutParams.
        FloatingActionButton.LayoutParams params = (FloatingActionButton.LayoutParams) actionButton.getLayoutParams();
        params.bottomMargin = (int) getResources().getDimension(R.dimen.h_bottom);
        params.leftMargin = 10;
        params.rightMargin = 10;
        actionButton.setLayoutParams(params);
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        btnMess = itemBuilder.build();
        btnPhone = itemBuilder.build();
        btnMess.setBackgroundResource(R.mipmap.ic_mess);
        btnPhone.setBackgroundResource(R.mipmap.ic_phone);
        // attachTo links the menu to actionButton, so the button opens and closes it and the state
        // listener below fires.
        actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(btnPhone)
                .addSubActionView(btnMess)
                .attachTo(actionButton)
                .build();

        actionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
                actionButton.setBackgroundResource(R.mipmap.cancel_feedback);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
                actionButton.setBackgroundResource(R.mipmap.ic_feedback);
            }
        });

        // Sizes are changed after the build by editing the layout params objects in place.
        btnMess.getLayoutParams().width = (int) getResources().getDimension(R.dimen.h_button_45);
        btnMess.getLayoutParams().height = (int) getResources().getDimension(R.dimen.h_button_45);
        btnPhone.getLayoutParams().width = (int) getResources().getDimension(R.dimen.h_button_45);
        btnPhone.getLayoutParams().height = (int) getResources().getDimension(R.dimen.h_button_45);
        actionButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.month_year_item_50);
        actionButton.getLayoutParams().height = (int) getResources().getDimension(R.dimen.month_year_item_50);
        btnMess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog, without an image, is created on every tap and stored in the field
                // read by onActivityResult and uploadFileFeedBack.
                dialog = new Dialog(HomeShipperActivity.this);
                // Clearing image here means a picture picked in an earlier dialog is not sent with
                // this one.
                image = null;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_feedback_shipper);
                TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
                Button btnSendFeedback = (Button) dialog.findViewById(R.id.btnSendFeedback);
                final LinearLayout llNoImage = (LinearLayout) dialog.findViewById(R.id.llNoImage);
                final RelativeLayout rlImage = (RelativeLayout) dialog.findViewById(R.id.rlImage);
                RoundedImageView ivImgae = (RoundedImageView) dialog.findViewById(R.id.ivImgae);
                final EditText edtTitle = (EditText) dialog.findViewById(R.id.edtTitle);
                final EditText edtContent = (EditText) dialog.findViewById(R.id.edtContent);
                ImageView ivImgae_Nul = (ImageView) dialog.findViewById(R.id.ivImgae_Nul);
                // Removing the preview shows the placeholder again and clears image, so a send
                // from now on uses the JSON path.
                ivImgae_Nul.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        llNoImage.setVisibility(View.VISIBLE);
                        rlImage.setVisibility(View.GONE);
                        image = null;
                    }
                });
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                llNoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Single-image picker with the camera enabled; its result comes back to
                        // onActivityResult under REQUEST_PICK_IMAGE_FEEBACK and fills this
                        // dialog's preview.
                        ImagePicker.create(HomeShipperActivity.this)
                                .folderTitle("Folder")
                                .imageTitle(getResources().getString(R.string.select_image))
                                .single()
                                .showCamera(true)
                                .limit(1)
                                .start(REQUEST_PICK_IMAGE_FEEBACK);
                    }
                });
                btnSendFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignore repeated taps within 1.5 seconds
                        if (SystemClock.elapsedRealtime() - timeLastClick < 1500L) {
                            return;
                        } else if (validate(edtTitle.getText().toString(), edtContent.getText().toString())) {
                            // The timestamp is taken only after validation passes, so a rejected
                            // tap does not start the 1.5 s window.
                            timeLastClick = SystemClock.elapsedRealtime();
                            // image is read at tap time, so it reflects the latest pick or removal
                            // in this dialog.
                            uploadFileFeedBack(image, edtTitle.getText().toString(), edtContent.getText().toString());
                        }
                    }
                });
                dialog.show();
            }
        });
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the server settings list and dials the entry labelled hotline in any
                // letter case. The number is stored under PHONE in PrefUtils and read back before
                // the dial intent is built; ACTION_DIAL opens the dialer with the number filled in
                // and does not place the call. If several entries match, a dial intent starts for
                // each, and with null data nothing happens.
                ServiceFactory
                        .createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                        .getSetting()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SettingResponse>() {
                            @Override
                            public void onCompleted() {
                                setLoading(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                setLoading(false);
                            }

                            @Override
                            public void onNext(SettingResponse settingResponse) {
                                if (settingResponse.getData() != null) {
                                    for (int i = 0; i < settingResponse.getData().size(); i++) {
                                        if (settingResponse.getData().get(i).getLabel().toLowerCase()
                                                .equals("hotline")) {
                                            PrefUtils.getInstance().putString("PHONE", settingResponse.getData().get(i).getValue());
                                            String phone = PrefUtils.getInstance().getString("PHONE");
                                            // Uri.fromParts encodes the number into a tel URI, so
                                            // its characters are escaped rather than read as URI
                                            // syntax.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Loads the local file at avatar into the given view, scaled to fit and center-cropped, and
     * keeps the path in sdAvatar.
     */
    public void updateProfile(String avatar, RoundedImageView roundedImageView) {
        WriteLog.e("avatar", avatar);
        Picasso.with(this).load(new File(avatar)).fit().centerCrop().into(roundedImageView);
        sdAvatar = avatar;
    }

    String sdAvatar;

    /**
     * Shows a success dialog with the given text; taps outside do not close it, while a tap on
     * txtAgree does.
     */
    private void popupAlert(String content) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);
        TextView txtAgree = (TextView) dialog.findViewById(R.id.txtAgree);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks the title first and the content only when the title is filled, so at most one warning
     * shows per call. Example: with both empty, only the title warning appears. Text made only of
     * spaces counts as filled, because only isEmpty is tested.
     */
    public boolean validate(String title, String content) {
        boolean valid = true;
        if (title.isEmpty()) {
            valid = false;
            warning(getResources().getString(R.string.alert), getResources().getString(R.string.title_require),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.no), false, false, null);
        } else if (content.isEmpty()) {
            valid = false;
            warning(getResources().getString(R.string.alert), getResources().getString(R.string.content_require),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.no), false, false, null);
        }
        return valid;
    }
}
