/*
 * Stand-in for Google Maps' MarkerOptions (not served by any repository), written from the app's
 * calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** Nothing is drawn, so the anchor is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
