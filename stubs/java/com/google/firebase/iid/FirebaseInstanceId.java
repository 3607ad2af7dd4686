// Stand-in for Firebase Instance ID (com.google.firebase.iid): this install's push token, a random
// UUID made once and kept. The real library finds its Context on its own; this stand-in gets it
// from register(Context), which the stand-in services (FirebaseInstanceIdService,
// FirebaseMessagingService) call in onCreate. With a Context the token is kept in the SharedPreferences file "com.google.firebase.iid" (key "token"),
// so it survives restarts; before any Context is known it is kept in memory and saved once one is.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private SharedPreferences prefs;
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Gives the stand-in a Context, where the token is kept from now on. */
    public static void register(Context context) {
        INSTANCE.attach(context.getApplicationContext());
    }

    private synchronized void attach(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_TOKEN, null);
        if (stored != null) {
            token = stored;
            return;
        }
        if (token != null) {
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
    }

    /** This install's token, made on first use. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }
}
