/*
 * Stand-in for Google Maps' Marker (not served by any repository), written from the app's calls:
 * a marker on a map, made from a copy of its options.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mOwner;
    private final BitmapDescriptor mIcon;

    /** Stand-in only: made by GoogleMap.addMarker, which passes the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mIcon = options.mIcon;
    }

    public void remove() {
        mOwner.remove(this);
    }

    /** Stand-in only. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
