/*
 * Stand-in for Google Play services' LocationStatusCodes (not served by any repository), written
 * from the app's calls.
 */
package com.google.android.gms.location;

public final class LocationStatusCodes {
    public static final int SUCCESS = 0;

    private LocationStatusCodes() {
    }
}
