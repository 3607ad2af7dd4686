// Stand-in for Google Play services (com.google.android.gms.common.api): status codes shared by the
// APIs (the values of Play services).
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;
}
