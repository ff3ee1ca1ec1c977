/*
 * Stand-in for Clusterkraf's ClusterPoint (not served by any repository), written from the app's
 * calls: the input points one marker stands for.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class ClusterPoint {
    final List<InputPoint> mPoints = new ArrayList<InputPoint>();

    public int size() {
        return mPoints.size();
    }

    public InputPoint getPointAtOffset(int index) {
        return mPoints.get(index);
    }

    LatLng center() {
        double lat = 0;
        double lon = 0;
        for (InputPoint point : mPoints) {
            lat += point.mPosition.latitude;
            lon += point.mPosition.longitude;
        }
        return new LatLng(lat / mPoints.size(), lon / mPoints.size());
    }

    LatLngBounds bounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (InputPoint point : mPoints) {
            builder.include(point.mPosition);
        }
        return builder.build();
    }
}
