/*
 * Stand-in for Google Maps' Marker (not served by any repository), written from the app's calls:
 * a marker on a map, made from a copy of its options.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mOwner;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    /** Stand-in only: made by GoogleMap.addMarker, which passes the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
    }

    public void remove() {
        mOwner.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Stand-in only. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
