/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served by any repository), written
 * from the app's calls. The services count as installed and current (SUCCESS) unless another status
 * was set for the running application; no status comes with a resolution intent.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private static Context sApp;
    private static int sStatus = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    /**
     * Sets the status the services report to this application (stand-in only: plays the device's
     * state of Play services). A new application process starts with SUCCESS again.
     */
    public static void setStatusCode(Context context, int statusCode) {
        sApp = context.getApplicationContext();
        sStatus = statusCode;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getApplicationContext() == sApp ? sStatus : ConnectionResult.SUCCESS;
    }

    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        return null;
    }
}
