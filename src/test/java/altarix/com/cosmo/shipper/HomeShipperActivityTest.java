/*
 * Robolectric tests of the shipper home screen against the test server from ServerTest. They cover
 * the floating button's phone and feedback actions, how the feedback dialog is checked and sent
 * with or without a picked photo, and location handling. That handling includes asking for the
 * permission, opening the location settings when no provider is on, and sending each fix to the
 * server. start() logs in, opens the history tab and waits out the button's tap guard, and most
 * tests begin with it. Location tests set permissions and provider state on the shadow
 * LocationManager before the screen starts, because the screen reads them on start.
 */
package altarix.com.cosmo.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.server.Store;
import altarix.com.cosmo.service.MyLocationService;
import altarix.com.cosmo.utils.PrefUtils;

public class HomeShipperActivityTest extends ServerTest {
    /**
     * Both location permissions; the refusal test expects exactly this many in the screen's
     * request and answers with one result per entry.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Kept so a test can later destroy the activity and check that the location service stops.
     */
    private ActivityController<HomeShipperActivity> controller;

    private HomeShipperActivity start() throws Exception {
        loginAs("shipper1");
        // setup() takes the activity through create, start and resume before any tab is tapped.
        controller = Robolectric.buildActivity(HomeShipperActivity.class).setup();
        HomeShipperActivity home = controller.get();
        // The feedback button lives on the history tab and ignores taps in its first 1.5 s.
        home.findViewById(R.id.btnHistory).performClick();
        // Two seconds is longer than the 1.5 s guard, so the first tap on the action button is
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /**
     * The shadow of the application's LocationManager, which tests use to switch providers, push
     * fixes, set a last known fix and inspect registered listeners.
     */
    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a fix for the given provider, stamped with the current wall-clock time and
     * elapsed-realtime time.
     */
    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The location settings screen asked for, skipping the other screens started; null when none is. */
    private static ShadowActivity.IntentForResult settingsRequest(Activity activity) {
        // Each call takes entries off the shadow's queue of started-for-result intents, so any
        // non-settings entry passed over here is gone for later calls. It returns null once the
        // queue is empty, which lets waitUntil poll it.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Checks that the action button is visible, which is true on the history tab. It then expands
     * the button, taps the message action, and returns the newest dialog as the feedback dialog.
     */
    private Dialog openFeedback(HomeShipperActivity home) {
        assertEquals(View.VISIBLE, home.getActionButton().getVisibility());
        home.getActionButton().performClick();
        home.btnMess.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns "" rather than failing when there is no dialog, the newest one is closed, or it
     * lacks the view. This lets waitUntil poll the text while dialogs open and close.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * The number dialled must match the one stored under PHONE in the preferences, here 19001234
     * giving tel:19001234.
     */
    @Test
    public void phoneButtonDialsTheHotlineFromTheSettings() throws Exception {
        HomeShipperActivity home = start();
        home.getActionButton().performClick();
        home.btnPhone.performClick();
        // The dial intent is not started at once, so the test polls for it before reading it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:19001234"), dial.getData());
        assertEquals("19001234", PrefUtils.getInstance().getString("PHONE"));
    }

    /**
     * Sends one feedback without an image and a second with a picked photo, then checks both
     * records on the server in arrival order.
     */
    @Test
    public void feedbackIsSentWithoutAndWithAnImage() throws Exception {
        HomeShipperActivity home = start();
        Dialog feedback = openFeedback(home);
        ((TextView) feedback.findViewById(R.id.edtTitle)).setText("Late pickup");
        ((TextView) feedback.findViewById(R.id.edtContent)).setText("The client was not home.");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        // A send counts as done when the newest dialog shows the thank-you text; the feedback
        // dialog must be closed by then.
        waitUntil(() -> "Thank you for your feedback".equals(dialogText(R.id.txtContent)));
        assertFalse(feedback.isShowing());
        Store.Feedback sent = server.feedbacks().get(0);
        assertEquals("shipper1", sent.getFrom().getUser().getUsername());
        assertEquals("Late pickup", sent.getTitle());
        assertEquals("The client was not home.", sent.getContent());
        assertNull(sent.getImage());

        // Idles two seconds, as start() does, before the action button is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog withImage = openFeedback(home);
        ((TextView) withImage.findViewById(R.id.edtTitle)).setText("Broken bag");
        ((TextView) withImage.findViewById(R.id.edtContent)).setText("See the photo.");
        // Tapping the no-image area starts a picker for a result; the test answers it with a file
        // Uri of an 800×600 photo from photo().
        withImage.findViewById(R.id.llNoImage).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(HomeShipperActivity.REQUEST_PICK_IMAGE_FEEBACK, picker.requestCode);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.fromFile(photo(home, 800, 600, ExifInterface.ORIENTATION_NORMAL))));
        assertEquals(View.GONE, withImage.findViewById(R.id.llNoImage).getVisibility());
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.rlImage).getVisibility());
        withImage.findViewById(R.id.btnSendFeedback).performClick();
        // Also requiring a second server record stops the thank-you text of the first send from
        // ending the wait early.
        waitUntil(() -> server.feedbacks().size() == 2 && "Thank you for your feedback".equals(dialogText(R.id.txtContent)));
        assertFalse(withImage.isShowing());
        Store.Feedback uploaded = server.feedbacks().get(1);
        assertEquals("Broken bag", uploaded.getTitle());
        assertEquals("See the photo.", uploaded.getContent());
        assertNotNull(uploaded.getImage());
    }

    /**
     * First attaches a photo and cancels the dialog, then sends from a new dialog. Next it
     * attaches a photo and removes it with the remove icon before sending. Neither feedback may
     * carry an image.
     */
    @Test
    public void anImageRemovedOrLeftInAClosedDialogIsNotSent() throws Exception {
        HomeShipperActivity home = start();
        Dialog closed = openFeedback(home);
        // The photo picked here belongs to a dialog that is then cancelled, so it must not reach
        // the next dialog's send.
        attach(home, closed);
        closed.cancel();
        Dialog feedback = openFeedback(home);
        ((TextView) feedback.findViewById(R.id.edtTitle)).setText("Late pickup");
        ((TextView) feedback.findViewById(R.id.edtContent)).setText("The client was not home.");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        waitUntil(() -> "Thank you for your feedback".equals(dialogText(R.id.txtContent)));
        assertNull(server.feedbacks().get(0).getImage());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog removed = openFeedback(home);
        attach(home, removed);
        // Tapping this view drops the attached photo before the send.
        removed.findViewById(R.id.ivImgae_Nul).performClick();
        ((TextView) removed.findViewById(R.id.edtTitle)).setText("Broken bag");
        ((TextView) removed.findViewById(R.id.edtContent)).setText("No photo after all.");
        removed.findViewById(R.id.btnSendFeedback).performClick();
        waitUntil(() -> server.feedbacks().size() == 2 && "Thank you for your feedback".equals(dialogText(R.id.txtContent)));
        assertNull(server.feedbacks().get(1).getImage());
    }

    /** Picks a photo in the feedback dialog. */
    private static void attach(HomeShipperActivity home, Dialog feedback) throws Exception {
        // The rlImage check at the end confirms the photo was accepted before a caller tests
        // removing it.
        feedback.findViewById(R.id.llNoImage).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.fromFile(photo(home, 800, 600, ExifInterface.ORIENTATION_NORMAL))));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.rlImage).getVisibility());
    }

    /**
     * The title is checked before the content. A failed check opens a warning dialog, leaves the
     * feedback dialog open and sends nothing.
     */
    @Test
    public void feedbackNeedsATitleAndAContent() throws Exception {
        HomeShipperActivity home = start();
        Dialog feedback = openFeedback(home);
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        // With both fields empty, only the title warning appears.
        assertEquals(home.getString(R.string.title_require), dialogText(R.id.txtWarningContent));
        // The warning is dismissed so the next getLatestDialog sees the content warning and not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) feedback.findViewById(R.id.edtTitle)).setText("Late pickup");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals(home.getString(R.string.content_require), dialogText(R.id.txtWarningContent));
        // Two seconds later the feedback dialog is still open and the server has no feedback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(feedback.isShowing());
        assertTrue(server.feedbacks().isEmpty());
    }

    /**
     * The permission is granted and GPS enabled before start, so the screen starts the location
     * service without asking. Two GPS fixes then reach the shipper's account on the server.
     */
    @Test
    public void eachLocationFixIsSentToTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeShipperActivity home = start();
        assertEquals(MyLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A simulated fix only reaches listeners already registered, so the test waits for one
        // first.
        waitUntil(() -> !locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        locations().simulateLocation(fix(LocationManager.GPS_PROVIDER, 10.7769, 106.7009));
        // The server keeps the coordinates as text, so 10.7769 is compared with the string
        // "10.7769".
        waitUntil(() -> "10.7769".equals(server.account("shipper1").getLat()));
        assertEquals("106.7009", server.account("shipper1").getLng());
        // The next fix, two minutes later (the requested interval).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        locations().simulateLocation(fix(LocationManager.GPS_PROVIDER, 10.8231, 106.6297));
        waitUntil(() -> "10.8231".equals(server.account("shipper1").getLat()));
        assertFalse(home.isFinishing());

        // Destroying the screen must stop the location service it started.
        controller.destroy();
        assertEquals(MyLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * With both GPS and network off, the screen opens the location settings for a result. When it
     * returns, the network provider's last known fix is sent.
     */
    @Test
    public void withoutAProviderTheSettingsOpenAndTheLastFixIsSentOnReturn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeShipperActivity home = start();
        // A one-element array lets the lambda keep the request it finds, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] settings = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (settings[0] = settingsRequest(home)) != null);

        // The shipper turns location on and comes back.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The last known fix is set before the result is delivered, so the screen finds it when it
        // handles the return.
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 10.75, 106.66));
        shadowOf(home).receiveResult(settings[0].intent, Activity.RESULT_OK, null);
        waitUntil(() -> "10.75".equals(server.account("shipper1").getLat()));
        assertFalse(home.isFinishing());
    }

    /**
     * Covers two ways the screen finishes: refusing the permission, and declining to turn location
     * on after granting it.
     */
    @Test
    public void refusingLocationClosesTheScreen() throws Exception {
        // The permission asked for and refused.
        HomeShipperActivity refused = start();
        // No permissions were granted before start, so the screen asks for both; two denials make
        // it finish.
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(LOCATION.length, request.requestedPermissions.length);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        // The permission granted, but turning location on declined.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Built directly instead of through start(), so no tab tap or idle happens before the
        // permission result.
        HomeShipperActivity declined = Robolectric.buildActivity(HomeShipperActivity.class).setup().get();
        request = shadowOf(declined).getLastRequestedPermission();
        // Granted on the shadow before the result is delivered, so the screen sees the permissions
        // as held when it handles the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        declined.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult[] settings = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (settings[0] = settingsRequest(declined)) != null);
        // Returning RESULT_CANCELED from the settings screen, with both providers still off,
        // finishes the screen.
        shadowOf(declined).receiveResult(settings[0].intent, Activity.RESULT_CANCELED, null);
        assertTrue(declined.isFinishing());
    }
}
