/*
 * Starts the location service under Robolectric with location permissions granted, feeds it
 * simulated GPS fixes through the shadow location manager, and checks that each fix is shown as a
 * "lat,lng" toast and logged under the service's tag. The main looper is idled after each fix
 * because the reports are handled there. Between the two fixes the clock is moved past the
 * service's update interval, so the second fix is not held back.
 */
package altarix.com.cosmo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import altarix.com.cosmo.ServerTest;

public class MyLocationServiceTest extends ServerTest {

    /**
     * Builds a GPS fix stamped with the current wall-clock time and elapsed-realtime nanos, so it
     * reads as a fresh reading rather than an old one.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void onceStartedItReportsEachFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the service is started, because the service asks for
        // updates when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        locations.simulateLocation(fix(10.7812, 106.6958));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is latitude and longitude joined by a comma, with no spaces.
        assertEquals("10.7812,106.6958", ShadowToast.getTextOfLatestToast());
        // The service asks for at most one fix each 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        locations.simulateLocation(fix(10.79, 106.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.79,106.7", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts, one for each fix.
        assertEquals(2, ShadowToast.shownToastCount());
        // The log line carries Location's own text form, which begins "Location[gps " and then the
        // latitude.
        assertTrue(ShadowLog.getLogsForTag("MyLocationService").stream()
                .anyMatch(log -> log.msg.startsWith("onLocationChanged: Location[gps 10.79")));
    }
}
