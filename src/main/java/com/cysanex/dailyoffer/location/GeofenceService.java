/*
 * Keeps Google Play services geofences in step with the regions and places stored in the local
 * content provider. Once the LocationClient connects, updateGeofenceTracking runs and reads the
 * last known location. The client connects after a start or a bind, or when a tracking-update
 * broadcast arrives. The method replaces the region geofences with the nearest visible regions. If
 * the first region contains the location, it also replaces the place geofences with that region's
 * places. Transitions come back as broadcasts through two PendingIntents kept for the service's
 * lifetime. The running instance is published in a static field from onStartCommand until
 * onDestroy.
 */
package com.cysanex.dailyoffer.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cysanex.dailyoffer.models.Place;
import com.cysanex.dailyoffer.models.Region;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.cysanex.dailyoffer.util.GooglePlayServicesHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofenceService extends Service implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener {

    private static final String TAG = "GeofenceService";

    /**
     * Set in onStartCommand rather than onCreate, so a service that is only bound is not
     * published; cleared in onDestroy.
     */
    private static GeofenceService INSTANCE = null;

    private IBinder mBinder = new Binder();
    private GooglePlayServicesHelper mGooglePlayServicesHelper;
    private LocationClient mLocationClient;

    private PendingIntent mRegionGeofenceReceiverIntent;
    private PendingIntent mPlaceGeofenceReceiverIntent;

    public static boolean isAlive() {
        return INSTANCE != null;
    }

    public static GeofenceService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null unless a started instance exists and its client is currently connected, so
     * callers must handle null.
     */
    public static Location getLastLocation() {
        if (INSTANCE != null && INSTANCE.mLocationClient != null && INSTANCE.mLocationClient.isConnected()) {
            return INSTANCE.mLocationClient.getLastLocation();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mGooglePlayServicesHelper = new GooglePlayServicesHelper(getApplicationContext());

        // Both PendingIntents use request code 0 but differ by action, so they stay distinct.
        // Later, geofences are removed by PendingIntent, which clears the whole set registered
        // under each one, also by an earlier instance of this service: so the intents are kept.
        mRegionGeofenceReceiverIntent = PendingIntent.getBroadcast(this,
                0,
                new Intent(LocationUtils.ACTION_REGION_GEOFENCE_UPDATE),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mPlaceGeofenceReceiverIntent = PendingIntent.getBroadcast(this,
                0,
                new Intent(LocationUtils.ACTION_PLACE_GEOFENCE_UPDATE),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The service is its own connection and failure listener; the client is created here but
        // connected only in onStartCommand, onBind or the sync receiver.
        mLocationClient = new LocationClient(this, this, this);

        // Registered for the whole service lifetime and unregistered in onDestroy; the two calls
        // must stay paired, since unregistering a receiver that is not registered throws.
        registerReceiver(mSyncCompleteReceiver,
                new IntentFilter(LocationUtils.ACTION_GEOFENCE_TRACKING_UPDATE_REQUIRED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        INSTANCE = this;

        Log.d(TAG, "[GEO] Service started.");

        // Without Play services the client is never connected here, so onConnected never runs and
        // no geofences are changed.
        if (mGooglePlayServicesHelper.isGooglePlayServicesAvailable()) {
            mLocationClient.connect();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(mSyncCompleteReceiver);

        // Cleared before the client disconnects, so getLastLocation and isAlive report no service
        // from this point on.
        INSTANCE = null;

        mGooglePlayServicesHelper.cancelNotifications();

        Log.d(TAG, "[GEO] Service stopped.");

        mLocationClient.disconnect();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "[GEO] Service bound.");

        // Binding also connects, so onConnected can be reached both after a start and after a
        // bind.
        if (mGooglePlayServicesHelper.isGooglePlayServicesAvailable()) {
            mLocationClient.connect();
        }

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.d(TAG, "[GEO] Service unbound.");

        if (mBinder.isBinderAlive() && mGooglePlayServicesHelper.isGooglePlayServicesAvailable()) {
            mLocationClient.disconnect();
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.d(TAG, "[GEO] Client connected.");

        // The time covers only the synchronous work; the add and remove results arrive later
        // through the listener callbacks below.
        long t0 = System.currentTimeMillis();

        updateGeofenceTracking();

        Log.d(TAG, "[GEO] Updating geofences lasted " + (System.currentTimeMillis() - t0) + "ms.");
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "[GEO] Client disconnected.");
    }

    /**
     * Runs on the main thread. If the client is not connected, connecting makes onConnected run
     * the update, so either branch ends in one updateGeofenceTracking call.
     */
    private BroadcastReceiver mSyncCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "[GEO] Received sync complete event. Updating geofence tracking.");

			/* the sync just finished and the local database was updated with new data
             * in this case we need to find the right regions and places to track
			 */
            if (mLocationClient.isConnected()) {
                long t0 = System.currentTimeMillis();

                updateGeofenceTracking();

                Log.d(TAG, "[GEO] Updating geofences lasted " + (System.currentTimeMillis() - t0) + "ms.");
            } else {
                // we'll connect first and then have onConnected do the update work
                mLocationClient.connect();
            }
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "[GEO] Connection failed. " + connectionResult.getErrorCode());
    }

    /**
     * Without a last location the method returns before removing anything, so the previously
     * registered region and place geofences stay active.
     */
    private void updateGeofenceTracking() {
        // need the location to see which geofences to track
        Location loc;

        loc = mLocationClient.getLastLocation();

        if (loc == null) {
            Log.w(TAG, "[GEO] Could not get current location. Not tracking geofences.");
            return;
        }

        // Removing by PendingIntent clears every region geofence registered under it, so the set
        // added below fully replaces the old one; with no regions found, none remain.
        mLocationClient.removeGeofences(mRegionGeofenceReceiverIntent, this);

        List<Region> regionsToTrack = getRegionsToTrack(loc);

        if (regionsToTrack != null && regionsToTrack.size() > 0) {

            Log.d(TAG, "[GEO] Requesting " + regionsToTrack.size() + " region geofence updates.");

            List<Geofence> geofencesToAdd = new ArrayList<Geofence>();
            for (Region region : regionsToTrack) {
                // Regions fire on both enter and exit and never expire, so crossing any region
                // border triggers a broadcast until the next update removes them.
                geofencesToAdd.add(new Geofence.Builder()
                        .setRequestId(region.getGeofenceId())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(
                                Geofence.GEOFENCE_TRANSITION_ENTER |
                                        Geofence.GEOFENCE_TRANSITION_EXIT
                        )
                        .setCircularRegion(
                                region.lat,
                                region.lon,
                                region.radius
                        )
                        .build()
                );
            }

            // reregister the receiver intent & list of geofences
            mLocationClient.addGeofences(
                    geofencesToAdd,
                    mRegionGeofenceReceiverIntent,
                    this // listener
            );
        } else {
            Log.d(TAG, "[GEO] No region geofences to track.");
        }

        // check if we're within the closest of the found regions
        Region foundRegion = null;

        // remove the place based geofences
        mLocationClient.removeGeofences(mPlaceGeofenceReceiverIntent, this);
        // The stored tracked-region id is cleared together with the place geofences and set again
        // only when new place geofences are added, so it names a region only while its places are
        // tracked.
        LocationUtils.removeTrackedRegionGeofenceId(this);

        if (regionsToTrack != null && regionsToTrack.size() > 0) {
            // The list is sorted with IGeofenceComparator, which puts regions containing the
            // location first. Example: inside A (center 300 m away, radius 500 m), outside B (100
            // m away, radius 50 m); A sorts first although B's center is nearer.
            foundRegion = regionsToTrack.get(0);
        }

        // The distance check is still needed: when no region contains the location, index 0 is
        // just the region with the nearest border.
        if (foundRegion != null &&
                loc.distanceTo(foundRegion.getCenterLocation()) < foundRegion.radius) {
            // if we're inside a region, retrieve the new place geofences to track
            List<Place> placesToTrack = getPlacesToTrack(loc, foundRegion.regionId);

            if (placesToTrack != null && placesToTrack.size() > 0) {
                Log.d(TAG, "[GEO] Requesting " + placesToTrack.size() + " place geofence updates for region '" + foundRegion.name + "' (" + foundRegion.regionId + ").");

                List<Geofence> geofencesToAdd = new ArrayList<Geofence>();
                for (Place place : placesToTrack) {
                    // Places use the dwell transition with a loitering delay, so they fire only
                    // after the device stays inside for that long, not when it merely passes
                    // through.
                    geofencesToAdd.add(new Geofence.Builder()
                            .setRequestId(place.getGeofenceId())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(
                                    Geofence.GEOFENCE_TRANSITION_DWELL
                            )
                            .setLoiteringDelay(LocationUtils.GEOFENCE_LOITERING_DURATION) // in millis
                            .setCircularRegion(
                                    place.lat,
                                    place.lon,
                                    place.getRadius()
                            )
                            .build()
                    );
                }

                mLocationClient.addGeofences(
                        geofencesToAdd,
                        mPlaceGeofenceReceiverIntent,
                        this
                );

                LocationUtils.setTrackedRegionGeofenceId(this, foundRegion.getGeofenceId());
            } else {
                Log.d(TAG, "[GEO] No place geofences to track.");
            }
        }
    }

    /**
     * Reads the visible regions (hidden=0) in the provider's distance order, re-sorts them in
     * memory with IGeofenceComparator and returns at most 20; an empty list means nothing to
     * track.
     */
    private List<Region> getRegionsToTrack(Location loc) {

        List<Region> regions = new ArrayList<Region>();

        Cursor result = getContentResolver().query(
                LocationContract.Regions.CONTENT_URI,
                null, /* projection */
                "hidden=0",
                null, /* selectionArgs */
                LocationContract.Regions.getSortByDistance(loc, 30)
        );

        while (result.moveToNext()) {
            regions.add(new Region(result));
        }

        result.close();

        Collections.sort(regions, new IGeofence.IGeofenceComparator(loc));

        // only take the first 20 regions
        if (regions.size() > 20) {
            // subList returns a view of the sorted list rather than a copy; the caller only reads
            // it.
            regions = regions.subList(0, 20);
        }

        return regions;
    }

    /**
     * Returns the visible places of one region in the provider's distance order; unlike regions
     * they are not re-sorted or capped here.
     */
    private List<Place> getPlacesToTrack(Location loc, long regionId) {
        List<Place> places = new ArrayList<Place>();

        // regionId is a long, so the concatenation always yields a plain number in the selection.
        String selection = "hidden=0 AND region_id=" + regionId;


        Cursor result = getContentResolver().query(
                LocationContract.Places.CONTENT_URI,
                null, /* projection */
                selection,
                null, /* selectionArgs */
                LocationContract.Places.getSortByDistance(loc, 50)
        );

        while (result.moveToNext()) {
            places.add(new Place(result));
        }

        result.close();

        return places;
    }

    /**
     * triggered when new geofences are added
     *
     * @param status     status code
     * @param geofenceId request ids of the added geofences
     */
    @Override
    public void onAddGeofencesResult(int status, String[] geofenceId) {
        if (status == LocationStatusCodes.SUCCESS) {
            Log.d(TAG, "[GEO] Geofences were registered successfully.");
        } else {
            Log.w(TAG, "[GEO] Geofence registration failed with error " + status);
        }
    }

    /**
     * triggered when geofences are removed by requestId.
     * Not used since we remove every time by pending intent.
     *
     * @param status     status code
     * @param geofenceId request ids of the removed geofences
     */
    @Override
    public void onRemoveGeofencesByRequestIdsResult(int status, String[] geofenceId) {
        if (status == LocationStatusCodes.SUCCESS) {
            Log.d(TAG, "[GEO] Geofences were removed successfully.");
        } else {
            Log.w(TAG, "[GEO] Geofence removal failed with error " + status);
        }
    }

    /**
     * Triggered after removing all geofences for a given PendingIntent
     *
     * @param statusCode status code
     * @param intent     the pending intent whose geofences were removed
     */
    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent intent) {
        if (statusCode == LocationStatusCodes.SUCCESS) {
            Log.d(TAG, "[GEO] Geofences were removed successfully.");
        } else {
            Log.w(TAG, "[GEO] Geofence removal failed with error " + statusCode);
        }
    }

    /**
     * Lets other code, for example through getInstance, use the service's client; it may not be
     * connected.
     */
    public LocationClient getLocationClient() {
        return mLocationClient;
    }
}
