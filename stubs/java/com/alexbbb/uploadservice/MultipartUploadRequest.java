// Stand-in for android-upload-service (com.alexbbb.uploadservice): a multipart/form-data POST of
// parameters and files, sent with OkHttp on a background thread and retried on I/O errors; each
// progress step and the outcome go to every registered UploadServiceBroadcastReceiver as a broadcast
// (sent on the main thread), and, when a notification config is set, to a notification.
package com.alexbbb.uploadservice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class MultipartUploadRequest {

    private static final String TAG = "UploadService";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Pause before the n-th retry: n times this. */
    private static final long RETRY_DELAY_MILLIS = 1000;

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> parameters = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    private final List<FilePart> files = new ArrayList<>();
    private UploadNotificationConfig notificationConfig;
    private String customUserAgent;
    private int maxRetries = 0;

    private static class FilePart {
        final File file;
        final String paramName;
        final String fileName;
        final String contentType;

        FilePart(File file, String paramName, String fileName, String contentType) {
            this.file = file;
            this.paramName = paramName;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    /** Adds the file under the form field paramName, with its own name and a type guessed from it. */
    public MultipartUploadRequest addFileToUpload(String path, String paramName) throws FileNotFoundException {
        return addFileToUpload(path, paramName, null, null);
    }

    /**
     * @param fileName    name sent for the file; null for the file's own name
     * @param contentType type sent for the file; null to guess it from the name
     */
    public MultipartUploadRequest addFileToUpload(String path, String paramName, String fileName, String contentType)
            throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("Cannot read " + path);
        }
        if (fileName == null || fileName.isEmpty()) {
            fileName = file.getName();
        }
        if (contentType == null || contentType.isEmpty()) {
            contentType = URLConnection.guessContentTypeFromName(fileName);
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
        }
        files.add(new FilePart(file, paramName, fileName, contentType));
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        notificationConfig = config;
        return this;
    }

    public MultipartUploadRequest setCustomUserAgent(String userAgent) {
        customUserAgent = userAgent;
        return this;
    }

    /** How many times a failed attempt (no answer from the server) is repeated. */
    public MultipartUploadRequest setMaxRetries(int retries) {
        maxRetries = Math.max(0, retries);
        return this;
    }

    /**
     * Starts the upload on a background thread and returns at once.
     *
     * @throws MalformedURLException    when the server URL is not an http(s) URL
     * @throws IllegalArgumentException when there is nothing to send
     */
    public void startUpload() throws MalformedURLException {
        final HttpUrl url = HttpUrl.parse(serverUrl == null ? "" : serverUrl);
        if (url == null) {
            throw new MalformedURLException("Not an http(s) URL: " + serverUrl);
        }
        if (files.isEmpty() && parameters.isEmpty()) {
            throw new IllegalArgumentException("Nothing to upload");
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] parameter : parameters) {
            body.addFormDataPart(parameter[0], parameter[1] == null ? "" : parameter[1]);
        }
        for (FilePart part : files) {
            body.addFormDataPart(part.paramName, part.fileName,
                    RequestBody.create(MediaType.parse(part.contentType), part.file));
        }
        final MultipartBody multipartBody = body.build();
        // Runs the upload on a plain thread of its own; the real library hands the request to its
        // own Android upload service instead.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(url, multipartBody);
            }
        }, "upload-" + uploadId);
        thread.start();
    }

    private void upload(HttpUrl url, MultipartBody body) {
        Request.Builder builder = new Request.Builder().url(url).post(new ProgressBody(body));
        for (String[] header : headers) {
            builder.addHeader(header[0], header[1] == null ? "" : header[1]);
        }
        if (customUserAgent != null && !customUserAgent.isEmpty()) {
            builder.header("User-Agent", customUserAgent);
        }
        Request request = builder.build();
        for (int attempt = 0; ; attempt++) {
            try {
                Response response = CLIENT.newCall(request).execute();
                try {
                    ResponseBody responseBody = response.body();
                    String text = responseBody == null ? "" : responseBody.string();
                    publish(UploadServiceBroadcastReceiver.STATUS_COMPLETED, 100, response.code(), text, null);
                } finally {
                    response.close();
                }
                return;
            } catch (IOException e) {
                if (attempt >= maxRetries) {
                    publish(UploadServiceBroadcastReceiver.STATUS_ERROR, 0, 0, null, e);
                    return;
                }
                Log.w(TAG, "Upload " + uploadId + " failed, retrying", e);
                try {
                    Thread.sleep(RETRY_DELAY_MILLIS * (attempt + 1));
                } catch (InterruptedException interrupted) {
                    publish(UploadServiceBroadcastReceiver.STATUS_ERROR, 0, 0, null, e);
                    return;
                }
            }
        }
    }

    /** Sends the status broadcast and updates the notification, on the main thread. */
    private void publish(final int status, final int progress, final int code, final String body, final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UploadServiceBroadcastReceiver.getAction(context));
                intent.setPackage(context.getPackageName());
                intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_ID, uploadId);
                intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_STATUS, status);
                intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_PROGRESS, progress);
                intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_CODE, code);
                intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_BODY, body);
                intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_EXCEPTION, exception);
                context.sendBroadcast(intent);
                if (notificationConfig != null) {
                    showNotification(status, progress, code);
                }
            }
        });
    }

    private void showNotification(int status, int progress, int code) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int id = uploadId.hashCode();
        UploadNotificationConfig config = notificationConfig;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(config.icon)
                .setContentTitle(config.title);
        if (status == UploadServiceBroadcastReceiver.STATUS_PROGRESS) {
            builder.setContentText(config.inProgressMessage)
                    .setProgress(100, progress, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
        } else {
            boolean success = status == UploadServiceBroadcastReceiver.STATUS_COMPLETED && code >= 200 && code < 400;
            if (success && config.autoClearOnSuccess) {
                manager.cancel(id);
                return;
            }
            builder.setContentText(success ? config.completedMessage : config.errorMessage)
                    .setAutoCancel(true);
            if (config.ringToneEnabled) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        manager.notify(id, builder.build());
    }

    /** The multipart body, reporting each new percent written as a progress status. */
    private class ProgressBody extends RequestBody {
        private final RequestBody delegate;

        ProgressBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publish(UploadServiceBroadcastReceiver.STATUS_PROGRESS, percent, 0, null, null);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
