/*
 * Opens HomeActivity, runs the sync and geofence service it needs by hand, clicks the Stores
 * button and builds StoresMapActivity from the intent Home started. It then checks the GoogleMap's
 * markers, comparing cluster icons as bitmaps with Robolectric's native graphics, the dialog a
 * single store's marker opens, and the map and dial intents from that dialog. Finally, with mock
 * locations allowed, a map click must become GeofenceService's last location.
 */
package com.cysanex.dailyoffer.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.location.Location;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.StoresMapActivity;
import com.cysanex.dailyoffer.location.GeofenceService;
import com.cysanex.dailyoffer.sync.SyncAdapter;
import com.cysanex.dailyoffer.util.ClusterMarkerIconBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Job 15: Home's Stores button opens the map of the synced stores: clustered and single markers,
 * a single store's dialog, and map clicks as mock locations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresMapTest {

    @Test
    public void storesButtonShowsStoreMarkersAndAStoreDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.get();
        // Mock locations are allowed by permission and setting so that the map click at the end is
        // taken as the device's location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_MOCK_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The host's part: run the sync Home asked for and the geofence service it started.
        Account account = AccountManager.get(app).getAccountsByType("dailyoffer.cysanex.com")[0];
        // The sync Home requested is run in place, so the stores exist before the map opens.
        new SyncAdapter(app, true).onPerformSync(account, new android.os.Bundle(), "com.cysanex.dailyoffer",
                null, new SyncResult());
        // The geofence service stays running until the end, where it receives the clicked
        // location, and is destroyed there.
        ServiceController<GeofenceService> service =
                Robolectric.buildService(GeofenceService.class).create().startCommand(0, 1);

        home.findViewById(R.id.HOME_BT_STORES).performClick();
        StoresMapActivity map = Robolectric.buildActivity(StoresMapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers are added after the map loads its stores, so the test waits for the first one.
        Host.waitFor(() -> !googleMap.getMarkers().isEmpty());

        // Athens' four visible stores (not the type-2 one) and Thessaloniki's two are clusters
        // showing their count; Patras' visible store stands alone with its type's marker.
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(3, markers.size());
        ClusterMarkerIconBuilder icons = new ClusterMarkerIconBuilder(map);
        Bitmap athens = markers.get(0).getIcon().getBitmap();
        // The Athens cluster's bitmap matches the icon drawn with "4" and not the one with "2".
        assertTrue(athens.sameAs(icons.setText("4").build()));
        assertFalse(athens.sameAs(icons.setText("2").build()));
        // build() reuses the builder's last text, "2", matching Thessaloniki's cluster of two.
        assertTrue(markers.get(1).getIcon().getBitmap().sameAs(icons.build()));
        Marker patras = markers.get(2);
        assertEquals(R.drawable.marker_store_type_3, patras.getIcon().getResourceId());

        assertTrue(googleMap.clickMarker(patras));
        // Idling the main looper lets the dialog fragment commit so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ImageView logo = (ImageView) dialog.findViewById(R.id.image);
        assertEquals(R.drawable.logo_store_type_3, shadowOf(logo.getDrawable()).getCreatedFromResId());
        TextView address = (TextView) dialog.findViewById(R.id.address);
        assertEquals("Μαιζώνος 12, 26221, Πάτρα", address.getText().toString());
        address.performClick();
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the store's coordinates, labelled with its type's name.
        assertEquals("geo:0,0?q=38.248,21.735,(" + map.getString(R.string.store_type_3) + ")", view.getDataString());
        dialog.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2610270000", dial.getDataString());
        dialog.findViewById(R.id.btn_close).performClick();
        // Idling lets the dismissal finish before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // With mock locations allowed, a map click is the device's location.
        googleMap.click(new LatLng(38.0, 23.0));
        // The last location is kept statically by GeofenceService, so it can be read without the
        // service's instance.
        Location location = GeofenceService.getLastLocation();
        assertEquals(38.0, location.getLatitude(), 0);
        assertEquals(23.0, location.getLongitude(), 0);
        service.destroy();
    }
}
