// Stand-in for Play services' ConnectionResult: the availability code that means Play services can be used.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
