/*
 * Turns a tap on the map into a fake location fix and feeds it to the running geofence service's
 * location client. StoresMapActivity attaches it only after switching that client into mock mode.
 */
package com.cysanex.dailyoffer.controllers;

import android.location.Location;
import android.os.Build;

import com.cysanex.dailyoffer.location.GeofenceService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Listens for clicks on the map and lets the user to "mock" a location. It
 * will be sent to the geofencing system.
 */
class MockLocationListener implements GoogleMap.OnMapClickListener {
    final StoresMapActivity activity;

    MockLocationListener(StoresMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        // Taps are ignored while the geofence service isn't running.
        if (GeofenceService.isAlive()) {
            Location loc = new Location(StoresMapActivity.TAG);
            loc.setLatitude(latLng.latitude);
            loc.setLongitude(latLng.longitude);
            loc.setAltitude(0f);
            // Accuracy is a random whole number of meters from 0 to 14.
            loc.setAccuracy(new Random().nextInt(15));
            loc.setTime(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    // makeComplete is called by reflection; if that fails, the error is only
                    // printed and the location is still sent.
                    Method m = Location.class.getMethod("makeComplete");
                    m.invoke(loc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            GeofenceService.getInstance().getLocationClient().setMockLocation(loc);
        }
    }
}
