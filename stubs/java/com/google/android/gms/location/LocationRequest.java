// Stand-in for Google Play services location (com.google.android.gms.location): how often and how
// precisely location updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    /** Most precise: GPS first. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** About block level: the network provider first. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = 10 * 60 * 1000;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /** Wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** Shortest time between updates, in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
