/*
 * Forwards location-update broadcasts, with their extras, to LocationHandlerService. On boot
 * completion it restarts location updates through LocationUtils. Other actions are ignored.
 */
package com.cysanex.dailyoffer.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (TextUtils.equals(action, LocationUtils.ACTION_LOCATION_UPDATE)) {
            context.startService(new Intent(context, LocationHandlerService.class).putExtras(intent));
        } else if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            LocationUtils.startLocationService(context);
        }
    }
}
