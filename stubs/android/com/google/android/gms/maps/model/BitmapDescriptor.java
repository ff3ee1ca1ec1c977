/*
 * Stand-in for Google Maps' BitmapDescriptor (not served by any repository): a marker image, kept
 * as what it was made from (a drawable resource or a bitmap) since nothing renders it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** Stand-in only: the drawable resource, or 0. */
    public int getResourceId() {
        return mResourceId;
    }

    /** Stand-in only: the bitmap, or null. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
