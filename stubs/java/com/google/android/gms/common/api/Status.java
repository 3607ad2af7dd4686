// Stand-in for Google Play services (com.google.android.gms.common.api): a status code and, when the
// user can fix the cause, the screen that does it (its resolution).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public final class Status {

    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    /** @param resolution the activity that lets the user fix the cause, or null */
    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= CommonStatusCodes.SUCCESS;
    }

    /**
     * Opens the resolution for a result: it comes back to the activity's onActivityResult with
     * requestCode. Does nothing when the status has no resolution.
     *
     * @throws IntentSender.SendIntentException when the resolution screen cannot be started
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            return;
        }
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
