// Stand-in for Google Play services (com.google.android.gms.common): the outcome of connecting to
// Play services. The stand-in always connects, so only SUCCESS is ever produced.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
