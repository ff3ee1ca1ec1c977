/*
 * Routes broadcasts by their action. Region and place geofence updates are forwarded, with all
 * their extras, to the matching handler service. A boot-completed broadcast restarts geofence
 * tracking through LocationUtils. Any other action is ignored.
 */
package com.cysanex.dailyoffer.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class GeofenceReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.equals(action, LocationUtils.ACTION_PLACE_GEOFENCE_UPDATE)) {
            Log.d(TAG, "Received ACTION_PLACE_GEOFENCE_UPDATE event.");

            // for place geofences, start the place geofence handler service
            Intent receiverIntent = new Intent(context, PlaceGeofenceHandlerService.class);
            // putExtras copies every extra of the received broadcast, so the handler service reads
            // the geofence event data from its own intent.
            receiverIntent.putExtras(intent);
            context.startService(receiverIntent);

        } else if (TextUtils.equals(action, LocationUtils.ACTION_REGION_GEOFENCE_UPDATE)) {
            Log.d(TAG, "Received ACTION_REGION_GEOFENCE_UPDATE event.");

            // for region geofences, start the region geofence handler service
            Intent receiverIntent = new Intent(context, RegionGeofenceHandlerService.class);
            receiverIntent.putExtras(intent);
            context.startService(receiverIntent);

        } else if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "Received ACTION_BOOT_COMPLETED event.");

            // Geofences registered with Play services do not come back after a reboot on their
            // own, so tracking is started again here.
            LocationUtils.startGeofenceService(context);
        }
    }
}
