/*
 * Stores the device's Firebase instance ID token whenever the system reports a refresh. It first
 * checks Google Play services, and only when they are available does it read the current token and
 * save it in preferences under "PUSH_TOKEN". When the services are unavailable the refresh is only
 * logged, so any token saved earlier stays in place.
 */
package altarix.com.cosmo.broadcast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import altarix.com.cosmo.utils.PrefUtils;
import altarix.com.cosmo.utils.WriteLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        if(checkPlayServices()) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            WriteLog.e(TAG, "Refreshed token: " + refreshedToken);
            sendRegistrationToServer(refreshedToken);
        }else {
            WriteLog.e(TAG,"Refreshed token: ");
        }
    }
    /**
     * Stores the FCM InstanceID token in the local preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A null or empty token is skipped, which leaves any previously saved value unchanged.
        if (token != null && !token.isEmpty()) {
            PrefUtils.savePreferences(getApplicationContext(), "PUSH_TOKEN", token);
        }
    }
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. Only the case the user cannot resolve is
        // logged as unsupported; a user-resolvable error fails without a log line.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                WriteLog.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
}
