/*
 * Requests high-accuracy location updates from Google Play services once its LocationClient
 * connects, whether the service was started or bound. The client and the Play services helper are
 * created lazily on first use. onConnected builds the request from the LocationUtils interval and
 * displacement. It sends each update as a location-update broadcast through a PendingIntent. The
 * client disconnects when the service is destroyed.
 */
package com.cysanex.dailyoffer.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cysanex.dailyoffer.util.GooglePlayServicesHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * This service is responsible for creating the LocationClient and connecting to it.
 * It will receive regular location updates and send those updates in a Pending Intent to
 * the LocationReceiver receiver.
 */
public class LocationService extends Service implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = "LocationService";

    private IBinder mBinder = new Binder();

    private GooglePlayServicesHelper mGooglePlayServicesHelper;
    private LocationClient mLocationClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "[LOC] Service started.");

        // connect returns at once; the update request is made later in onConnected.
        if (getGooglePlayServicesHelper().isGooglePlayServicesAvailable()) {
            getLocationClient().connect();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        mGooglePlayServicesHelper.cancelNotifications();

        Log.d(TAG, "[LOC] Service stopped.");

        getLocationClient().disconnect();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "[LOC] Service bound.");

        if (getGooglePlayServicesHelper().isGooglePlayServicesAvailable()) {
            getLocationClient().connect();
        }

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.d(TAG, "[LOC] Service unbound.");

        if (mBinder.isBinderAlive() && getGooglePlayServicesHelper().isGooglePlayServicesAvailable()) {
            getLocationClient().disconnect();
        }

        return super.onUnbind(intent);
    }

    private LocationClient getLocationClient() {
        // this may be called from onStartCommand or from onBind so we need a lazy init approach

        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this, this, this);
        }

        return mLocationClient;
    }

    private GooglePlayServicesHelper getGooglePlayServicesHelper() {
        // this may be called from onStartCommand or from onBind so we need a lazy init approach

        if (mGooglePlayServicesHelper == null) {
            mGooglePlayServicesHelper = new GooglePlayServicesHelper(getApplicationContext());
        }

        return mGooglePlayServicesHelper;
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.d(TAG, "[LOC] Client connected.");

        // Updates come at the LocationUtils interval, but only when the device has moved at least
        // the smallest displacement since the last one.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(LocationUtils.LOCATION_REQUEST_INTERVAL)
                .setSmallestDisplacement(LocationUtils.LOCATION_REQUEST_DISPLACEMENT);

        Intent localIntent = new Intent(LocationUtils.ACTION_LOCATION_UPDATE);

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same action and request
        // code and creates a new one, so each connection registers with a fresh intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0,
                localIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Log.d(TAG, "[LOC] Requesting location updates.");

        // Each update arrives as an ACTION_LOCATION_UPDATE broadcast, which LocationReceiver hands
        // on to LocationHandlerService.
        getLocationClient().requestLocationUpdates(locationRequest, pendingIntent);
    }

    @Override
    public void onDisconnected() {

        Log.d(TAG, "[LOC] Client disconnected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Only logs the error code; no further connection attempt is made here.
        Log.d(TAG, "[LOC] Connection failed. " + result.getErrorCode());
    }
}
