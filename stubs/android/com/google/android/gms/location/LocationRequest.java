/*
 * Stand-in for Google Play services' LocationRequest (not served by any repository), written from
 * the app's calls. Locations reach the request as the stand-in's LocationClient gets them, so only
 * the smallest displacement changes what is delivered.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    float mSmallestDisplacement;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }
}
