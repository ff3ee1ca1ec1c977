/*
 * Handles region geofence transitions after dropping error intents and events without geofences.
 * An exit always asks for tracking to be refreshed through LocationUtils.updateGeofenceTracking.
 * An entry refreshes only when the first triggering geofence differs from the id stored as the
 * tracked region. Other transition types do nothing beyond the duration log.
 */
package com.cysanex.dailyoffer.location;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

public class RegionGeofenceHandlerService extends IntentService {

    private static final String TAG = "RegionGeofenceHandlerService";

    public RegionGeofenceHandlerService() {
        super("RegionGeofenceHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long t0 = System.currentTimeMillis();
        Log.d(TAG, "[GEO] Region geofence handler started.");

        // First check for errors
        if (LocationClient.hasError(intent)) {
            int errCode = LocationClient.getErrorCode(intent);
            Log.d(TAG, "[GEO] Received geofence error intent with error code: " + errCode);
            return;
        }

        List<Geofence> geofences = LocationClient.getTriggeringGeofences(intent);

        // Verify that there is at least one geofence included in this event
        if (geofences == null || geofences.size() == 0) {
            Log.w(TAG, "[GEO] No geofences inclued in this event. Wtf?!");
            return;
        }

        // Get the type of transition (entry or exit)
        int transitionType = LocationClient.getGeofenceTransition(intent);
        // Dwell or any other transition matches neither branch and is only timed.
        if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            handleExit(geofences);
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
            handleEntry(geofences);
        }

        // Log the geofence handling duration, for benchmarking
        long dt = System.currentTimeMillis() - t0;
        Log.d(TAG, "[GEO] Geofence handling lasted " + dt + " millis.");
    }

    private void handleEntry(List<Geofence> geofences)
    {
        String trackedGeofenceId = LocationUtils.getTrackedRegionGeofenceId(this);
        // Only the first triggering geofence is compared; any others in the event are ignored.
        String crossedGeofenceId = geofences.get(0).getRequestId();

        // If a different geofence was crossed, update tracked regions
        if(!TextUtils.equals(trackedGeofenceId, crossedGeofenceId)) {
            LocationUtils.updateGeofenceTracking(this);
            Log.d(TAG, "[GEO] Entered untracked region. Updating geofence tracking.");
        } else {
            Log.d(TAG, "[GEO] Entered tracked region. Do nothing.");
        }
    }

    private void handleExit(List<Geofence> geofences)
    {
        Log.d(TAG, "[GEO] Exited tracked region. Update regions.");
        // Called on every exit, with no check of which region was left.
        LocationUtils.updateGeofenceTracking(this);
    }
}
