/*
 * Stand-in for Clusterkraf's InputPoint (not served by any repository), written from the app's
 * calls: a map position with the caller's tag.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;

public class InputPoint {
    final LatLng mPosition;
    private final Object mTag;

    public InputPoint(LatLng position, Object tag) {
        mPosition = position;
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
