// Stand-in for android-upload-service (com.alexbbb.uploadservice): the settings of the notification
// that MultipartUploadRequest posts while its upload runs and when it ends.
package com.alexbbb.uploadservice;

public class UploadNotificationConfig {

    int icon = android.R.drawable.ic_menu_upload;
    String title = "File Upload";
    String inProgressMessage = "Uploading";
    String completedMessage = "Upload completed successfully";
    String errorMessage = "Error while uploading";
    boolean ringToneEnabled = false;
    boolean autoClearOnSuccess = false;

    public UploadNotificationConfig setIcon(int resourceId) {
        icon = resourceId;
        return this;
    }

    public UploadNotificationConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public UploadNotificationConfig setInProgressMessage(String message) {
        inProgressMessage = message;
        return this;
    }

    public UploadNotificationConfig setCompletedMessage(String message) {
        completedMessage = message;
        return this;
    }

    public UploadNotificationConfig setErrorMessage(String message) {
        errorMessage = message;
        return this;
    }

    /** Whether the final notification plays the default notification sound. */
    public UploadNotificationConfig setRingToneEnabled(boolean enabled) {
        ringToneEnabled = enabled;
        return this;
    }

    /** Whether the notification is removed when the server answered with a 2xx/3xx code. */
    public UploadNotificationConfig setAutoClearOnSuccess(boolean clear) {
        autoClearOnSuccess = clear;
        return this;
    }
}
