/*
 * Shows stores from the content provider as clustered markers on a Google map and keeps them in
 * step with syncs. A cursor loader, restarted on every fragment resume, queries the visible
 * stores. onLoadFinished turns each row into a Store, collects them as clustering input points and
 * bounds, hands them to setupClustering and moves the camera. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy forces a reload when a Store sync completes. When mock
 * locations are permitted and the geofence service runs, map setup puts its location client into
 * mock mode with a tap listener, and onDestroy switches it back.
 */
package com.cysanex.dailyoffer.controllers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;

import com.WazaBe.HoloEverywhere.widget.Toast;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.location.GeofenceService;
import com.cysanex.dailyoffer.models.Store;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.cysanex.dailyoffer.sync.SyncCompleteEvent;
import com.cysanex.dailyoffer.util.ClusterMarkerIconBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.Clusterkraf;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;
import com.twotoasters.clusterkraf.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an interactive map with details about stores.
 */
public class StoresMapActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Log tag, also used by MockLocationListener as the provider name of the locations it fakes.
     */
    protected static final String TAG = StoresMapActivity.class.getSimpleName();

    private GoogleMap mMap;
    private SupportMapFragment mFragment;
    /**
     * Markers and circles drawn for the debug menu action; any entry in either list means debug
     * features are shown, and clearDebugFeatures empties both.
     */
    private List<Marker> mDebugMarkers = new ArrayList<Marker>();
    private List<Circle> mDebugCircles = new ArrayList<Circle>();
    private Clusterkraf mClusterkraf;
    /**
     * Points handed to clustering, rebuilt from the cursor on every load; setupClustering reads
     * this field, so it must be filled first.
     */
    private ArrayList<InputPoint> mInputPoints;

    /**
     * Runs on every sync-complete broadcast but reloads only for Store syncs, and only when loader
     * 0 already exists.
     */
    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SyncCompleteEvent event = intent.getParcelableExtra(SyncCompleteEvent.EXTRA_EVENT);
            if(TextUtils.equals(event.type, Store.class.getSimpleName())) {
                Loader<Cursor> loader = getSupportLoaderManager().getLoader(0);
                if(loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the indeterminate spinner it enables is shown while the
        // loader runs.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_stores);
        mFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if(savedInstanceState == null) {
            // Keeps the map fragment instance across configuration changes; set only on a fresh
            // start.
            mFragment.setRetainInstance(true);
        }
        registerReceiver(mSyncReceiver, new IntentFilter(SyncCompleteEvent.ACTION_EVENT_RECEIVED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mSyncReceiver);
        // Takes the shared location client out of mock mode when the screen goes, under the same
        // conditions that turned it on in setupMapIfNeeded.
        if(isMockLocationAllowed() && GeofenceService.isAlive()) {
            GeofenceService.getInstance().getLocationClient().setMockMode(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Restarting an existing loader drops its old cursor and queries again, so returning to
        // the screen shows current data; the first time, the loader is created instead.
        Loader<Cursor> loader = getSupportLoaderManager().getLoader(0);
        if(loader != null) {
            getSupportLoaderManager().restartLoader(0, null, this).forceLoad();
        }
        else {
            getSupportLoaderManager().initLoader(0, null, this).forceLoad();
        }
    }

    //region LOADER
    private void setupMapIfNeeded() {
        // Fetches the map only once; getMap may return null while the fragment isn't ready, and a
        // later load then tries again.
        if(mMap == null) {
            mMap = mFragment.getMap();
            // Mock taps are wired only when the app holds the mock permission, the system setting
            // allows it and the geofence service is running.
            if(mMap != null && isMockLocationAllowed() && GeofenceService.isAlive()) {
                GeofenceService.getInstance().getLocationClient().setMockMode(true);
                mMap.setOnMapClickListener(new MockLocationListener(this));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The spinner is turned on here and off at the start of onLoadFinished.
        setSupportProgressBarIndeterminateVisibility(true);
        // Selects stores that are not hidden and not of type 2, ordered by type and then store id;
        // a null projection returns all columns.
        return new CursorLoader(this,
                LocationContract.Stores.CONTENT_URI,
                null,
                "hidden=0 AND store_type != 2",
                null,
                "store_type ASC, store_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Store store;
        setSupportProgressBarIndeterminateVisibility(false);
        // A null or empty cursor leaves the map as it was.
        if(data == null || data.getCount() == 0) {
            Log.d(TAG, "Returned data is empty.");
            return;
        }

        setupMapIfNeeded();
        if(mMap != null) {
            Log.d(TAG, "Loading stores map.");
            // Removes every marker of the previous load before the new points are clustered.
            mMap.clear();
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            // Each row becomes one input point tagged with its Store, which the click listener and
            // marker chooser read back.
            mInputPoints = new ArrayList<InputPoint>();
            MarkerOptions markerOptions = new MarkerOptions();

            // A loader hands the same cursor again after a configuration change, already read to
            // its end.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                store = new Store(data);
                mInputPoints.add(new InputPoint(store.getLatLng(), store));
    
                LatLng point = new LatLng(store.lat, store.lon);
                boundsBuilder.include(point);
                markerOptions
                        .title(store.getAddress())
                        .position(point)
                        .snippet(getString(store.getTypeName()))
                        .icon(BitmapDescriptorFactory.fromResource(store.getTypeMarker()));
            }
            setupClustering();

            Location lastLocation = GeofenceService.getLastLocation();
            CameraUpdate centerMap;
            // A known device position wins: the camera zooms to level 12 around it; otherwise it
            // fits all stores.
            if(lastLocation != null) {
                centerMap = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                        12f);

            }
            else {
                // Add a margin to bounds in density independent pixels
                int padding = (int) (48 * getResources().getDisplayMetrics().density);    
                // With a density of 2 the margin is 96 pixels; build needs at least one included
                // point, which the empty-cursor check above ensures.
                centerMap = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
            }
            // A bounds update throws IllegalStateException when the map has not been laid out yet;
            // the update is then kept and replayed on the next camera change.
            try {
                mMap.animateCamera(centerMap);
            }
            catch(IllegalStateException ex) {
                Log.d(TAG, "Could not center map. Will retry when it's ready.");
                // Copied to a final local so the anonymous listener can use it.
                final CameraUpdate retryUpdate = centerMap;
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        Log.d(TAG, "Retrying map centering.");
                        // Retried once: new clustering takes the camera listener back.
                        mMap.clear();
                        setupClustering();
                        try {
                            mMap.animateCamera(retryUpdate);
                        }
                        catch(IllegalStateException inner) {
                            Log.d(TAG, "Oh, well, this map won't be centered after all.");
                        }
                    }
                });
            }
        }
        else {
            Log.d(TAG, "Map is not ready.");
            Toast.makeText(this, R.string.errmsg_map, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The map may never have been set up if no load reached it.
        if(mMap != null) {
            mMap.clear();
        }
    }
    //endregion

    private void setupClustering() {
        Options opts = new Options();
        // Sizes below are given in dp and scaled by density: at density 2, markers closer than 192
        // pixels join a cluster and the first zoom padding is 48 pixels.
        float density = getResources().getDisplayMetrics().density;
        opts.setPixelDistanceToJoinCluster((int)(48 * 2 * density));
        opts.setZoomToBoundsPadding((int)(24 * density));
        opts.setZoomToBoundsAnimationDuration(300);
        // Sets the zoom-to-bounds padding to the cluster icon's height; this value replaces the
        // density-based padding set above.
        opts.setZoomToBoundsPadding(getResources().getDrawable(R.drawable.marker_cluster_round).getIntrinsicHeight());
        opts.setTransitionDuration(200);
        opts.setTransitionInterpolator(new AccelerateInterpolator());
        opts.setClusterClickBehavior(Options.ClusterClickBehavior.ZOOM_TO_BOUNDS);
        opts.setSinglePointClickBehavior(Options.SinglePointClickBehavior.NO_OP);


        opts.setOnMarkerClickDownstreamListener(new OnMarkerClickDownstreamListener() {
            @Override
            public boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint) {
                // Returning true consumes the click; false hands it back to the library, which
                // zooms to the cluster's bounds as set in the options.
                boolean handled = true;
                // A single store shows its details; clusters are left to the default behaviour
                if (clusterPoint != null && clusterPoint.size() == 1) {
                    // The tag is the Store attached when the input points were built in
                    // onLoadFinished.
                    Store store = (Store) clusterPoint.getPointAtOffset(0).getTag();
                    StoreInfoDialogFragment dialog = StoreInfoDialogFragment.newInstance(store);
                    dialog.show(getSupportFragmentManager(), "dialog");
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        final ClusterMarkerIconBuilder builder = new ClusterMarkerIconBuilder(this);
        opts.setMarkerOptionsChooser(new MarkerOptionsChooser() {
            @Override
            public void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint) {
                // A cluster of two or more stores gets a generated icon showing its count, such as
                // "5"; a lone store gets its type's marker, address and type name.
                boolean isCluster = clusterPoint.size() > 1;
    
                if (isCluster) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                            builder.setText(String.valueOf(clusterPoint.size())).build()
                    ));
                    // Centres the icon on the cluster position instead of the default
                    // bottom-centre anchor.
                    markerOptions.anchor(0.5f, 0.5f);
                } else {
                    InputPoint inputPoint = clusterPoint.getPointAtOffset(0);
                    Store store = (Store)inputPoint.getTag();
                    markerOptions
                            .title(store.getAddress())
                            .position(store.getLatLng())
                            .snippet(getString(store.getTypeName()))
                            .icon(BitmapDescriptorFactory.fromResource(store.getTypeMarker()));
                }
            }
        });

        // Clusterkraf works on mMap and mInputPoints, so the map must be set up and the points
        // loaded before this runs.
        mClusterkraf = new Clusterkraf(mMap, opts, mInputPoints);
    }

    //region MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and the debug action toggles the debug overlays; both report
        // the item as handled, while other items go to the base class.
        boolean processed = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.action_debug) {
            if(hasDebugFeatures()) {
                clearDebugFeatures();
            }
            else {
                addDebugFeatures();
            }
        }
        else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    private void addDebugFeatures() {
    }

    private void clearDebugFeatures() {
        // Each overlay is removed from the map before the lists are emptied, so hasDebugFeatures
        // then returns false.
        for(Marker marker : mDebugMarkers) {
            marker.remove();
        }
        mDebugMarkers.clear();
        for(Circle circle : mDebugCircles) {
            circle.remove();
        }
        mDebugCircles.clear();
    }

    private boolean hasDebugFeatures() {
        return mDebugMarkers.size() > 0 || mDebugCircles.size() > 0;
    }
    //endregion

    private boolean isMockLocationAllowed() {
        // Both must hold: the mock permission is granted to this app or its caller, and the system
        // mock-location setting is stored as "1".
        boolean hasPermission = checkCallingOrSelfPermission(Manifest.permission.ACCESS_MOCK_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean isMockAllowed = "1".equals(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION));
        if (hasPermission && isMockAllowed) {
            return true;
        }
        else {
            return false;
        }
    }
}
