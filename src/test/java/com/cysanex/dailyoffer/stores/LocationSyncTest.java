/*
 * Runs the location sync against the stub backend in two ways: through SyncService's binder as the
 * system would, after HomeActivity has requested it, and by calling SyncAdapter.onPerformSync
 * directly. The first test checks the rows written through LocationProvider, the local data
 * version preference, the "Store" events broadcast, and the start of GeofenceService. The second
 * checks how a missing account, an unreadable store and a contest without an id are counted in the
 * SyncResult stats, and that the bundled import is not repeated. Both read rows through the
 * content resolver with count.
 */
package com.cysanex.dailyoffer.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;

import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.location.GeofenceService;
import com.cysanex.dailyoffer.providers.LocationContract.Contests;
import com.cysanex.dailyoffer.providers.LocationContract.Places;
import com.cysanex.dailyoffer.providers.LocationContract.Stores;
import com.cysanex.dailyoffer.sync.SyncAdapter;
import com.cysanex.dailyoffer.sync.SyncCompleteEvent;
import com.cysanex.dailyoffer.sync.SyncService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Job 14: the sync HomeActivity requests, run as the framework runs it (through SyncService's
 * binder), into LocationProvider against the stub backend; the adapter's error paths and the
 * local import done once.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSyncTest {
    private static final String AUTHORITY = "com.cysanex.dailyoffer";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestedSyncImportsBundledDataThenServerDeltas() throws Exception {
        TestBackend.get();
        // Setting up Home creates the account and requests the sync; the status below confirms
        // exactly one request.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Account account = AccountManager.get(app).getAccountsByType("dailyoffer.cysanex.com")[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        assertEquals(1, status.syncRequests);
        // Cleared so the only started service checked at the end is one the sync itself started.
        shadowOf(app).clearStartedServices();

        // The framework's part: as the system, bind the sync service and start the sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Capacity one is enough for the single result; poll waits up to 30 seconds and gives null
        // if onFinished never ran.
        final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<>(1);
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.add(result);
            }
        }, AUTHORITY, account, status.syncExtras);
        SyncResult result = finished.poll(30, TimeUnit.SECONDS);
        assertNotNull("sync did not finish", result);
        assertEquals(0, result.stats.numIoExceptions);

        // Version 1 records that the bundled import ran; the default 0 would mean it never did.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("local_data_version", 0));
        // Bundled stores 1-8 and the server's new store 9; the server gave store 6 its phone.
        assertEquals(9, count(Stores.CONTENT_URI, null));
        assertEquals(1, count(Stores.CONTENT_URI, "store_id=6 AND store_phone='2310240000'"));
        assertEquals(6, count(Places.CONTENT_URI, null));
        assertEquals(2, count(Contests.CONTENT_URI, null));
        // One store event for the local import, one for the remote sync.
        int events = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SyncCompleteEvent.ACTION_EVENT_RECEIVED.equals(intent.getAction())) {
                assertEquals("Store", ((SyncCompleteEvent) intent.getParcelableExtra(SyncCompleteEvent.EXTRA_EVENT)).type);
                events++;
            }
        }
        // Only broadcasts with the sync event action are counted, and each must be of type
        // "Store".
        assertEquals(2, events);
        assertEquals(GeofenceService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void authAndFetchErrorsAreCountedAndTheLocalImportRunsOnce() {
        SyncAdapter adapter = new SyncAdapter(app, true);
        SyncResult noAccount = new SyncResult();
        // With no account the adapter counts an auth error, writes no stores and starts no
        // service.
        adapter.onPerformSync(null, new Bundle(), AUTHORITY, null, noAccount);
        assertEquals(1, noAccount.stats.numAuthExceptions);
        assertEquals(0, count(Stores.CONTENT_URI, null));
        assertNull(shadowOf(app).getNextStartedService());

        // The server fails the stores fetch on an item it can't read.
        Account account = new Account("Daily Offer", "dailyoffer.cysanex.com");
        JsonObject broken = new JsonObject();
        // The empty item is removed in finally so later steps see the backend's data unchanged
        // even if the sync throws.
        TestBackend.get().data("stores").add(broken);
        SyncResult failed = new SyncResult();
        try {
            adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, failed);
        } finally {
            TestBackend.get().data("stores").remove(broken);
        }
        assertEquals(1, failed.stats.numIoExceptions);
        // The local import went in before; the geofences are still updated.
        assertEquals(8, count(Stores.CONTENT_URI, null));
        assertNotNull(shadowOf(app).getNextStartedService());

        // The next sync doesn't import the bundled stores again: store 1 stays deleted, store 9 comes.
        app.getContentResolver().delete(Stores.buildStoreUri("1"), null, null);
        SyncResult next = new SyncResult();
        adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, next);
        assertEquals(0, next.stats.numIoExceptions);
        assertEquals(1, next.stats.numEntries);
        assertEquals(8, count(Stores.CONTENT_URI, null));

        // The provider rejects a contest without an id: the sync counts it, the geofences are updated.
        JsonObject noId = new JsonObject();
        // The contest has days but no contest_id.
        noId.addProperty("_startDay", 0);
        noId.addProperty("_endDay", 1);
        TestBackend.get().data("contests").add(noId);
        SyncResult rejected = new SyncResult();
        // Cleared so the assert below sees a start from this sync only.
        shadowOf(app).clearStartedServices();
        try {
            adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, rejected);
        } finally {
            TestBackend.get().data("contests").remove(noId);
        }
        assertEquals(1, rejected.stats.numIoExceptions);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    private int count(Uri uri, String selection) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
