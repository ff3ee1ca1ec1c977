/*
 * Entry point the Android sync framework calls on a background thread. It runs a SyncHelper pass
 * with FLAG_SYNC_ALL, reports failures through the SyncResult counters, and then refreshes
 * geofence tracking.
 */
package com.cysanex.dailyoffer.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.cysanex.dailyoffer.location.LocationUtils;

import java.io.IOException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "StoresSyncAdapter";

    private Context mContext;
    private SyncHelper mSyncHelper;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d(TAG, "[SYNC] Syncing data...");
        // Without an account, the run is counted as an auth failure and neither the sync nor the
        // geofence refresh happens.
        if(account == null) {
        	Log.d(TAG, "[SYNC] No account to sync.");
        	syncResult.stats.numAuthExceptions++;
        } else {
	        // Created on the first sync and reused for later runs on this adapter instance.
	        if (mSyncHelper == null) {
	            mSyncHelper = new SyncHelper(mContext);
	        }
	        try {
	            mSyncHelper.performSync(syncResult, SyncHelper.FLAG_SYNC_ALL);
	        } catch (IOException | RuntimeException e) {
	        	Log.d(TAG, "[SYNC] Error syncing data.");
	            // numIoExceptions marks the result as a soft error, letting the sync framework
	            // retry later; a batch the provider rejected counts the same way.
	            syncResult.stats.numIoExceptions++;
	        }
	
	        // Runs after the sync whether it succeeded or failed.
	        LocationUtils.updateGeofenceTracking(mContext);
        }
    }
}
