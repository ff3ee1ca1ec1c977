/*
 * Stand-in for Google Play services' ConnectionResult (not served by any repository), written from
 * the app's calls: the status code of a connection attempt.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
