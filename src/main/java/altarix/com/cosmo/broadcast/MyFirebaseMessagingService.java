/*
 * Turns incoming Firebase data messages into in-app broadcasts and system notifications, but only
 * while a user is logged in. Messages that carry an "address" key go down the order path: a
 * six-argument handleMessage posts the notification, then "BROADCAST_RECEIVE_ORDER" carries the
 * fields to receivers. Every other message first broadcasts "UPDATE_PAGE" and is then routed by
 * its numeric "type" to one of two more overloads. These overloads differ in the activity they
 * open, which for two of them depends on the cached user's role. The fixed notification IDs 1001
 * and 1002 mean a new notification replaces the one already shown under the same ID rather than
 * stacking.
 */
package altarix.com.cosmo.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.activity.DetailOrderActivity;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.WriteLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final int TYPE_URL = 0;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        WriteLog.e("TAGGGGGG","MSG");
        WriteLog.e(TAG, "From: " + remoteMessage.getData().toString());
        // When no user is logged in, the message is dropped entirely: nothing is broadcast and no
        // notification is posted.
        if(CacheUser.isLogin()) {
            // The notification is posted before the broadcast is sent, so the notification is up
            // even if a receiver reacts to the broadcast at once.
            if (remoteMessage.getData().get("address")!= null) {
                Intent intent = new Intent();
                intent.setAction("BROADCAST_RECEIVE_ORDER");
                intent.putExtra("ADDRESS", remoteMessage.getData().get("address"));
                intent.putExtra("ORDER_ID", remoteMessage.getData().get("order_id"));
                intent.putExtra("CODE", remoteMessage.getData().get("code"));
                intent.putExtra("NOTIFICATION_ID", remoteMessage.getData().get("notification_id"));
                // This overload takes notification_id third, followed by address, code and
                // order_id, which is not the key order used in the extras above.
                handleMessage(remoteMessage.getData().get("title"),remoteMessage.getData().get("msg"),remoteMessage.getData().get("notification_id"),remoteMessage.getData().get("address"),remoteMessage.getData().get("code"),remoteMessage.getData().get("order_id"));
                sendBroadcast(intent);
            } else {
                //type: 3=đơn hàng
                Intent intent = new Intent();
                // "UPDATE_PAGE" is sent for every non-address message, before its type is checked.
                intent.setAction("UPDATE_PAGE");
                sendBroadcast(intent);
                // A missing or non-numeric "type" makes parseInt throw NumberFormatException after
                // "UPDATE_PAGE" has already gone out. Type 3 takes the order overload; any other
                // value, for example 1, also broadcasts "BROADCAST_NOTIFICATION" and uses the
                // four-argument overload.
                if(Integer.parseInt(remoteMessage.getData().get("type"))==3) {
                    // Arguments are passed in the order title, msg, code, order_id,
                    // notification_id to match the five-argument signature.
                    handleMessage(remoteMessage.getData().get("title"), remoteMessage.getData().get("msg"), remoteMessage.getData().get("code"), remoteMessage.getData().get("order_id"), remoteMessage.getData().get("notification_id"));
                }else{
                    Intent intent1 = new Intent();
                    intent1.setAction("BROADCAST_NOTIFICATION");
                    sendBroadcast(intent1);
                    handleMessage(remoteMessage.getData().get("title"), remoteMessage.getData().get("msg"), remoteMessage.getData().get("code"), remoteMessage.getData().get("notification_id"));
                }
            }
        }
    }
    /**
     * Returns true as soon as any task's base activity has this app's package name, compared
     * case-insensitively. On API 21 and later the platform limits getRunningTasks to the caller's
     * own tasks.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title Title of the notification.
     */
    private void handleMessage(String title, String message, String notificationId, String address, String code, String orderId) {
        // Always opens HomeShipperActivity, whatever the user's role, and carries the order fields
        // as extras.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = R.mipmap.ic_launcher;
        // Lollipop and later use the separate black launcher icon, while earlier versions keep the
        // standard launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) icon = R.mipmap.ic_launcher_black;

        Intent intent = new Intent(this, HomeShipperActivity.class);
        intent.putExtra("NOTIFICATION_ID",notificationId);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("CODE", code);
        intent.putExtra("ORDER_ID", orderId);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TASK clears any
        // existing activities from that task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null message becomes an empty content text. The request code is the fixed value 1001
        // with FLAG_UPDATE_CURRENT, so a later matching intent overwrites the extras of the
        // existing PendingIntent.
        if(message == null) message = "";
        // Each notification's pending intent uses its notification ID as request code, so a later
        // notification does not replace the extras this one holds.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every address notification uses ID 1001, so a newer order notification replaces the one
        // currently shown.
        notificationManager.notify(1001 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Posts a general notification. For role 2 it opens HomeActivity; for any other role it opens
     * HomeShipperActivity. Both targets receive "pos" set to 3.
     */
    private void handleMessage(String title, String message, String code, String notificationId) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = R.mipmap.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) icon = R.mipmap.ic_launcher_black;

        Intent intent;
        if (CacheUser.getUserInfo().getRole() == 2) {
            intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("pos",3);
        } else {
            intent = new Intent(getApplicationContext(), HomeShipperActivity.class);
            intent.putExtra("pos",3);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(message == null) message = "";
        // The five-argument overload shares request code 1002. The two PendingIntents coincide
        // only when both target the same activity class, and then the later call's extras win.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1002, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The five-argument overload also uses ID 1002, so a general notification and an order
        // notification replace each other.
        notificationManager.notify(1002 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * For role 2 it opens DetailOrderActivity with "pos" set to the parsed order ID and "flag" set
     * to 1, so order_id "125" gives pos 125. A null or non-numeric orderID throws before any
     * notification is posted.
     */
    private void handleMessage(String title, String message, String code, String orderID, String notificationId) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = R.mipmap.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) icon = R.mipmap.ic_launcher_black;

        Intent intent;
        if (CacheUser.getUserInfo().getRole() == 2) {
            intent = new Intent(getApplicationContext(), DetailOrderActivity.class);
            intent.putExtra("pos",Integer.parseInt(orderID));
            intent.putExtra("flag", 1);
        } else {
            intent = new Intent(getApplicationContext(), HomeShipperActivity.class);
            intent.putExtra("pos",3);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(message == null) message = "";
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1002, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The subtext is a fixed order-code label followed by code, and string concatenation turns
        // a null code into "null".
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText("Mã đơn hàng : " + code)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1002 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Downloads an image on a background thread and then, on the main thread, posts a notification
     * that uses the image as its large icon. The params are expected in this order: two text parts
     * that form the message, then the image URL. For example, ("New ", "order", url) gives the
     * message "New order".
     */
    private class sendNotification extends AsyncTask<String, Void, Bitmap> {

        Context ctx;

        String title;
        String message;
        String notificationId;
        String address;
        String code;
        String orderId;
        /**
         * This constructor leaves title, message and the other fields null.
         */
        public sendNotification(Context context) {
            ctx = context;
        }
        public sendNotification(Context ctx, String title, String message, String notificationId, String address, String code, String orderId) {
            this.ctx = ctx;
            this.title = title;
            this.message = message;
            this.notificationId = notificationId;
            this.address = address;
            this.code = code;
            this.orderId = orderId;
        }
        @Override
        protected Bitmap doInBackground(String... params) {

            // This replaces any message passed to the constructor, and at least three params are
            // required or indexing fails.
            message = params[0] + params[1];

            try {
                URL url = new URL(params[2]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                // decodeStream returns null when the downloaded bytes are not a decodable image.
                return BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A malformed URL or an I/O failure also yields null, so onPostExecute builds the
            // notification with no large icon.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                int icon = R.mipmap.ic_launcher;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) icon = R.mipmap.ic_launcher_black;

                NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(ctx, HomeShipperActivity.class);
                intent.putExtra("isFromBadge", false);
                // Request code 0 keeps this PendingIntent apart from the 1001 and 1002 ones, and
                // "isFromBadge" is set to false.
                PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(ctx)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(icon)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(result)
                        .build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // ID 0 is separate from 1001 and 1002, so this notification never replaces those.
                notificationManager.notify(0, notification);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
