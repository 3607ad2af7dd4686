// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service the push host
// starts for each data message (action com.google.firebase.MESSAGING_EVENT). onStartCommand turns
// the delivered intent's String extras into a RemoteMessage, calls onMessageReceived with it on the
// service's (main) thread, then stops that start of the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Map<String, String> data = new HashMap<>();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (value instanceof String) {
                            data.put(key, (String) value);
                        }
                    }
                }
                onMessageReceived(new RemoteMessage(data));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called once for each delivered message; subclasses handle it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The base class has nothing to do with a message.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
