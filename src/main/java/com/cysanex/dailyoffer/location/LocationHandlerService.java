/*
 * Handles location-update intents on the IntentService worker thread. It reads the Location stored
 * under LocationClient.KEY_LOCATION_CHANGED and logs its coordinates. If that extra is missing, it
 * logs a skip instead.
 */
package com.cysanex.dailyoffer.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationClient;

/**
 * This service is called when new regular(not geofence related) location updates are received.
 */
public class LocationHandlerService extends IntentService {

    private static final String TAG = "LocationHandler";

    public LocationHandlerService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Location location = intent.getParcelableExtra(LocationClient.KEY_LOCATION_CHANGED);

        if (location == null) {
            Log.i(TAG, "[LOC] Received null location. Skipping.");
        } else {
            Log.i(TAG, "[LOC] Just got new location (" + location.getLatitude() + "," + location.getLongitude() + "). Awesome!");
        }
    }
}
