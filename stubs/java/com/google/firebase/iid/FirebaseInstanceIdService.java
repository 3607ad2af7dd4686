// Stand-in for Firebase Instance ID (com.google.firebase.iid): the service the push host starts
// when this install's token is made or changes (action com.google.firebase.INSTANCE_ID_EVENT).
// onStartCommand calls onTokenRefresh on the service's (main) thread, then stops that start.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called when the token is made or changes; subclasses read it with FirebaseInstanceId. */
    public void onTokenRefresh() {
        // The base class has nothing to do with a new token.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
