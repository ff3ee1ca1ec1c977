/*
 * Stand-in for Google Maps' CameraUpdate (not served by any repository): a camera move, worked out
 * against the map's size in web-mercator pixels (256 px tiles, zoom 2..21).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(int width, int height) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, Math.max(2f, Math.min(21f, mZoom)));
        }
        double west = (mBounds.southwest.longitude + 180) / 360;
        double east = (mBounds.northeast.longitude + 180) / 360;
        double north = y(mBounds.northeast.latitude);
        double south = y(mBounds.southwest.latitude);
        double scale = Math.min(Math.max(1, width - 2 * mPadding) / (256 * Math.max(east - west, 1e-12)),
                Math.max(1, height - 2 * mPadding) / (256 * Math.max(south - north, 1e-12)));
        float zoom = (float) Math.max(2, Math.min(21, Math.log(scale) / Math.log(2)));
        double centerY = (north + south) / 2;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY)))),
                (west + east) / 2 * 360 - 180);
        return new CameraPosition(center, zoom);
    }

    /** Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
