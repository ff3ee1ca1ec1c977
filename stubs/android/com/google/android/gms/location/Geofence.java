/*
 * Stand-in for Google Play services' Geofence and its Builder (not served by any repository),
 * written from the app's calls: a circle with an id and the transitions it reports.
 */
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    final String mRequestId;
    final double mLatitude;
    final double mLongitude;
    final float mRadius;
    final int mTransitionTypes;
    final int mLoiteringDelay;

    private Geofence(Builder b) {
        mRequestId = b.mRequestId;
        mLatitude = b.mLatitude;
        mLongitude = b.mLongitude;
        mRadius = b.mRadius;
        mTransitionTypes = b.mTransitionTypes;
        mLoiteringDelay = b.mLoiteringDelay;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public static final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private int mLoiteringDelay;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /** The app's fences never expire (NEVER_EXPIRE), so the duration is not kept. */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            mLoiteringDelay = millis;
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
