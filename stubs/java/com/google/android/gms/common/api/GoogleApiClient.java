// Stand-in for Google Play services (com.google.android.gms.common.api): the connection to Play
// services. The stand-in's APIs hand their work to the Android platform, so connecting always
// succeeds at once: connect() marks the client connected and calls onConnected of the registered
// callbacks on the main thread. A client built with enableAutoManage connects when it is built and,
// like the real one, follows the activity: disconnected when it stops, connected again when it
// starts, and for good when it is destroyed.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    /** Counts connects, so that a connection dropped before its onConnected ran does not report it. */
    private int connection;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** The context the client was built with. */
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        final int thisConnection = ++connection;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected || connection != thisConnection) {
                    return;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener == null) {
                throw new NullPointerException("listener");
            }
            return this;
        }

        public Builder addApi(Api<?> api) {
            if (api == null) {
                throw new NullPointerException("api");
            }
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return enableAutoManage(activity, 0, listener);
        }

        /** @param clientId tells apart several auto-managed clients of one activity */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return addOnConnectionFailedListener(listener);
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(context, new ArrayList<>(callbacks));
            if (autoManageActivity != null) {
                final FragmentActivity activity = autoManageActivity;
                final Application application = activity.getApplication();
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                        if (a == activity) {
                            client.connect();
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                        if (a == activity) {
                            client.disconnect();
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        if (a == activity) {
                            client.disconnect();
                            application.unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
                client.connect();
            }
            return client;
        }
    }
}
