/*
 * Stand-in for Google Play services' LocationClient (not served by any repository), written from
 * the app's calls: a plain stand-in for the device's location service. It connects at once, gives
 * the last location (the mock one in mock mode, else the platform's last known fix), records
 * geofences and location requests, and in mock mode sends each new mock location to the requests'
 * PendingIntents and the ENTER/EXIT transitions it causes, and DWELL after the loitering delay, to
 * the fences' PendingIntents. The recorded state belongs to the device, so every client of one
 * application shares it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.gms.location.KEY_LOCATION_CHANGED";
    /** Extras of the geofence intents (the stand-in's own names, for the static readers below). */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    // The device's state; a new application (a new process) finds it empty.
    private static Context sApp;
    private static boolean sMockMode;
    private static Location sMockLocation;
    private static final List<Fence> sFences = new ArrayList<Fence>();
    private static final List<Updates> sUpdates = new ArrayList<Updates>();
    private static Handler sHandler;

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context.getApplicationContext();
        mCallbacks = callbacks;
        mFailedListener = failedListener;
        if (sApp != mContext) {
            sApp = mContext;
            sMockMode = false;
            sMockLocation = null;
            sFences.clear();
            sUpdates.clear();
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Connects at once and reports to the callbacks before returning. */
    public void connect() {
        if (mConnected) {
            return;
        }
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (status != ConnectionResult.SUCCESS) {
            mFailedListener.onConnectionFailed(new ConnectionResult(status));
            return;
        }
        mConnected = true;
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Answers whether or not connect() has run; Play services' LocationClient throws
     * IllegalStateException for this and the other location and geofence calls until it is
     * connected.
     */
    public Location getLastLocation() {
        if (sMockMode) {
            return sMockLocation;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                last = fix;
            }
        }
        return last;
    }

    public void setMockMode(boolean mockMode) {
        sMockMode = mockMode;
        if (!mockMode) {
            sMockLocation = null;
        }
    }

    /** Ignored outside mock mode. */
    public void setMockLocation(Location location) {
        if (!sMockMode) {
            return;
        }
        sMockLocation = new Location(location);
        for (Updates updates : new ArrayList<Updates>(sUpdates)) {
            updates.deliver(sMockLocation);
        }
        Map<PendingIntent, List<String>> entered = new LinkedHashMap<PendingIntent, List<String>>();
        Map<PendingIntent, List<String>> exited = new LinkedHashMap<PendingIntent, List<String>>();
        for (Fence fence : sFences) {
            boolean inside = fence.contains(sMockLocation);
            if (inside == fence.mInside) {
                continue;
            }
            fence.mInside = inside;
            int types = fence.mGeofence.mTransitionTypes;
            if ((types & (inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT)) != 0) {
                Map<PendingIntent, List<String>> group = inside ? entered : exited;
                if (!group.containsKey(fence.mIntent)) {
                    group.put(fence.mIntent, new ArrayList<String>());
                }
                group.get(fence.mIntent).add(fence.mGeofence.getRequestId());
            }
            if ((types & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                sHandler.removeCallbacks(fence);
                if (inside) {
                    sHandler.postDelayed(fence, fence.mGeofence.mLoiteringDelay);
                }
            }
        }
        for (Map.Entry<PendingIntent, List<String>> e : entered.entrySet()) {
            sendTransition(e.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, e.getValue());
        }
        for (Map.Entry<PendingIntent, List<String>> e : exited.entrySet()) {
            sendTransition(e.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, e.getValue());
        }
    }

    /** A fence with the request id of a recorded one replaces it. */
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
            for (Iterator<Fence> it = sFences.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (fence.mGeofence.getRequestId().equals(ids[i])) {
                    sHandler.removeCallbacks(fence);
                    it.remove();
                }
            }
            sFences.add(new Fence(geofences.get(i), pendingIntent));
        }
        // Always answers SUCCESS; Play services can refuse fences, for example with
        // GEOFENCE_TOO_MANY_GEOFENCES past 100 active fences for the app.
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        removeFences(pendingIntent);
        listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
    }

    /** Replaces an earlier request with the same PendingIntent; the current location goes out at once. */
    public void requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        for (Iterator<Updates> it = sUpdates.iterator(); it.hasNext(); ) {
            if (it.next().mIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        // Only the request's smallest displacement is used, in deliver; its interval and priority
        // have no effect here, while Play services paces updates by them.
        Updates updates = new Updates(request, pendingIntent);
        sUpdates.add(updates);
        Location now = getLastLocation();
        if (now != null) {
            updates.deliver(now);
        }
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (String id : ids) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    private static void removeFences(PendingIntent pendingIntent) {
        for (Iterator<Fence> it = sFences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            if (fence.mIntent.equals(pendingIntent)) {
                sHandler.removeCallbacks(fence);
                it.remove();
            }
        }
    }

    /** A cancelled PendingIntent takes its fences with it, as on a device. */
    private static void sendTransition(PendingIntent pendingIntent, int transition, List<String> ids) {
        Intent fillIn = new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_GEOFENCE_IDS, ids.toArray(new String[ids.size()]));
        try {
            pendingIntent.send(sApp, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            removeFences(pendingIntent);
        }
    }

    private static class Fence implements Runnable {
        final Geofence mGeofence;
        final PendingIntent mIntent;
        boolean mInside;

        Fence(Geofence geofence, PendingIntent intent) {
            mGeofence = geofence;
            mIntent = intent;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    mGeofence.mLatitude, mGeofence.mLongitude, distance);
            return distance[0] < mGeofence.mRadius;
        }

        /** The loitering delay has passed with the device inside. */
        @Override
        public void run() {
            if (mInside && sFences.contains(this)) {
                List<String> ids = new ArrayList<String>();
                ids.add(mGeofence.getRequestId());
                sendTransition(mIntent, Geofence.GEOFENCE_TRANSITION_DWELL, ids);
            }
        }
    }

    private static class Updates {
        final LocationRequest mRequest;
        final PendingIntent mIntent;
        Location mLastSent;

        Updates(LocationRequest request, PendingIntent intent) {
            mRequest = request;
            mIntent = intent;
        }

        void deliver(Location location) {
            if (mLastSent != null && mLastSent.distanceTo(location) < mRequest.mSmallestDisplacement) {
                return;
            }
            try {
                mIntent.send(sApp, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, new Location(location)));
                mLastSent = location;
            } catch (PendingIntent.CanceledException e) {
                sUpdates.remove(this);
            }
        }
    }
}
