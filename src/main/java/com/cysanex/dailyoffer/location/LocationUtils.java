/*
 * Holds the shared settings for location and geofence work (request tuning, geofence types,
 * broadcast actions, intent extras and preference keys). Its static helpers start the location and
 * geofence services, ask the geofence service to refresh its tracking, and read, write or clear
 * the tracked region geofence id in the default shared preferences. The handler services in this
 * package read these keys and call updateGeofenceTracking after region transitions.
 */
package com.cysanex.dailyoffer.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocationUtils {
    public static final int LOCATION_REQUEST_INTERVAL = 60000; // 60 sec
    public static final float LOCATION_REQUEST_DISPLACEMENT = 5f; // meters
    public static final int LOCATION_REQUEST_ACCURACY = 100;
    public static final int GEOFENCE_LOITERING_DURATION = 20000; // millis


    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000 ms, one day; this fits in an int, and the place handler
     * compares the time since its last notification against it.
     */
    public static final int GEOFENCE_NOTIFICATION_INTERVAL = 24 * 60 * 60 * 1000; // millis
    public static final int GEOFENCE_TYPE_REGION = 1;
    public static final int GEOFENCE_TYPE_PLACE = 2;

    public static final float DEFAULT_GEOFENCE_RADIUS = 100f; // meters


    public static final String ACTION_LOCATION_UPDATE = "com.cysanex.dailyoffer.action.LOCATION_UPDATE";
    public static final String ACTION_GEOFENCE_TRACKING_UPDATE_REQUIRED = "com.cysanex.dailyoffer.action.GEOFENCE_TRACKING_UPDATE_REQUIRED";
    public static final String ACTION_REGION_GEOFENCE_UPDATE = "com.cysanex.dailyoffer.action.REGION_GEOFENCE_UPDATE";
    public static final String ACTION_PLACE_GEOFENCE_UPDATE = "com.cysanex.dailyoffer.action.PLACE_GEOFENCE_UPDATE";


    public static final String EXTRA_LOCATION = "com.cysanex.dailyoffer.extra.LOCATION";
    public static final String EXTRA_GEOFENCE = "com.cysanex.dailyoffer.extra.GEOFENCE";

    public static final String PREF_TIME_OF_LAST_NOTIFICATION = "com.cysanex.dailyoffer.pref.TIME_OF_LAST_NOTIFICATION";
    public static final String PREF_TRACKED_REGION_GEOFENCE_ID = "com.cysanex.dailyoffer.pref.TRACKED_REGION_GEOFENCE_ID";



    /**
     * Calls startService every time, with no isAlive check, unlike the geofence helpers below.
     */
    public static void startLocationService(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    public static void startGeofenceService(Context context) {
        // Starts GeofenceService only when isAlive returns false, so repeated calls while it runs
        // do nothing.
        if (!GeofenceService.isAlive()) {
            context.startService(new Intent(context, GeofenceService.class));
        }
    }

    /**
     * Either starts the service or broadcasts ACTION_GEOFENCE_TRACKING_UPDATE_REQUIRED, never both
     * in one call, so a service started here gets no broadcast.
     */
    public static void updateGeofenceTracking(Context context) {
        // Ensure GeofenceService is running, before sending data to it
        if (!GeofenceService.isAlive()) {
            context.startService(new Intent(context, GeofenceService.class));
        } else {
            context.sendBroadcast(new Intent(ACTION_GEOFENCE_TRACKING_UPDATE_REQUIRED));
        }
    }

    public static String getTrackedRegionGeofenceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no region id has been stored, or after removeTrackedRegionGeofenceId.
        return prefs.getString(PREF_TRACKED_REGION_GEOFENCE_ID, null);
    }

    public static void setTrackedRegionGeofenceId(Context context, String geofenceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the id is stored before this method returns.
        prefs.edit().putString(PREF_TRACKED_REGION_GEOFENCE_ID, geofenceId).commit();
    }

    public static void removeTrackedRegionGeofenceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(PREF_TRACKED_REGION_GEOFENCE_ID).commit();
    }
}
