// Stand-in for android-upload-service (com.alexbbb.uploadservice): receives the status broadcasts
// that MultipartUploadRequest sends (progress, error, completed) and hands them to the callbacks
// that subclasses override.
package com.alexbbb.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "UploadService";

    static final String EXTRA_ID = "id";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_PROGRESS = "progress";
    static final String EXTRA_CODE = "serverResponseCode";
    static final String EXTRA_BODY = "serverResponseMessage";
    static final String EXTRA_EXCEPTION = "exception";
    static final int STATUS_PROGRESS = 1;
    static final int STATUS_ERROR = 2;
    static final int STATUS_COMPLETED = 3;

    /** The broadcast action of this app's uploads. */
    static String getAction(Context context) {
        return context.getPackageName() + ".uploadservice.broadcast.status";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !getAction(context).equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra(EXTRA_ID);
        switch (intent.getIntExtra(EXTRA_STATUS, 0)) {
            case STATUS_PROGRESS:
                onProgress(uploadId, intent.getIntExtra(EXTRA_PROGRESS, 0));
                break;
            case STATUS_ERROR:
                onError(uploadId, (Exception) intent.getSerializableExtra(EXTRA_EXCEPTION));
                break;
            case STATUS_COMPLETED:
                onCompleted(uploadId, intent.getIntExtra(EXTRA_CODE, 0), intent.getStringExtra(EXTRA_BODY));
                break;
            default:
                Log.w(TAG, "Unknown upload status in " + intent);
        }
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(getAction(context)));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /** @param progress percent of the request body sent so far */
    public void onProgress(String uploadId, int progress) {
        Log.d(TAG, "Upload " + uploadId + ": " + progress + "%");
    }

    /** The upload failed after its retries; nothing was answered by the server. */
    public void onError(String uploadId, Exception exception) {
        Log.w(TAG, "Upload " + uploadId + " failed", exception);
    }

    /** The server answered: its HTTP status code and its body text. */
    public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
        Log.d(TAG, "Upload " + uploadId + " completed: " + serverResponseCode);
    }
}
