/*
 * Runs the data sync for the location content provider. When the stored local data version is
 * behind, it first loads the bundled store, region, place and contest data. Then, if a network is
 * up, it fetches remote updates for the entity types chosen by bit flags. Each handler yields
 * ContentProviderOperations that applyBatchOperations applies through the ContentResolver.
 * requestManualSync asks the framework for an immediate full sync on the account from
 * AccountHelper.
 */
package com.cysanex.dailyoffer.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysanex.dailyoffer.models.Store;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.cysanex.dailyoffer.util.AccountHelper;
import com.cysanex.dailyoffer.util.ListUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SyncHelper {

	/**
	 * Bundle key for the int bit mask read by performSync; each FLAG_ value is a distinct power of
	 * two, so they can be OR-ed.
	 */
	public static final String SYNC_EXTRAS_FLAGS = "com.cysanex.dailyoffer.SYNC_EXTRAS_FLAGS";
	
	public static final int FLAG_SYNC_ALL = 1;
	public static final int FLAG_SYNC_REGIONS = 2;
	public static final int FLAG_SYNC_PLACES = 4;
	public static final int FLAG_SYNC_STORES = 8;
	public static final int FLAG_SYNC_CONTESTS = 16;
	public static final int FLAG_SYNC_LOCAL = 32;
	public static final int FLAG_SYNC_REMOTE = 64;
	
	private static final String TAG = SyncHelper.class.getSimpleName();
	/**
	 * A missing local_data_version reads as 0, so a fresh install always runs the local load;
	 * raising this reloads bundled data once on installs with a lower stored value.
	 */
	private static final int LOCAL_VERSION_CURRENT = 1;

	private Context mContext;
	private ContentResolver mResolver;
	private SharedPreferences mPreferences;

	public SyncHelper(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void requestManualSync(Context context) {
		// AccountHelper returns null when no account exists and none can be created, and then no
		// sync is requested.
		Account account = AccountHelper.getAccount(context);
		if (account != null) {
			Log.d(TAG, "[SYNC] Requesting immediate sync.");
			Bundle extras = new Bundle();

			extras.putInt(SYNC_EXTRAS_FLAGS, FLAG_SYNC_ALL);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

			ContentResolver.requestSync(account, LocationContract.CONTENT_AUTHORITY, extras);
		}
		else {
			Log.d(TAG, "[SYNC] No account to sync.");
		}
	}

	/**
	 * syncResult may be null, and then stats are skipped; each phase adds one to the stats,
	 * whatever the number of rows written.
	 */
	public void performSync(SyncResult syncResult, int flags) throws IOException {

		Log.d(TAG, "[SYNC] Performing sync");

		int localVersion = mPreferences.getInt("local_data_version", 0);
		Log.d(TAG, "[SYNC] Found local version " + localVersion + ". Current version is " + LOCAL_VERSION_CURRENT + ".");

		if (localVersion < LOCAL_VERSION_CURRENT) {
			long tStart = System.currentTimeMillis();
			
			Log.d(TAG, "[SYNC] Local syncing stores");
			applyBatchOperations(new StoresHandler(mContext).parseLocal());
			
			// The store event is broadcast before regions, places and contests load, so listeners
			// may see stores while the rest is still being written.
			notify(new SyncCompleteEvent(Store.class.getSimpleName(), System.currentTimeMillis()));
			
			Log.d(TAG, "[SYNC] Local syncing regions");
			applyBatchOperations(new RegionsHandler(mContext).parseLocal());

			Log.d(TAG, "[SYNC] Local syncing places");
			applyBatchOperations(new PlacesHandler(mContext).parseLocal());

			Log.d(TAG, "[SYNC] Local syncing contests");
			applyBatchOperations(new ContestsHandler(mContext).parseLocal());

			// Written only after all four loads; if any apply throws, this is skipped and the
			// local load runs again next sync.
			mPreferences.edit().putInt("local_data_version", LOCAL_VERSION_CURRENT).commit();

			if (syncResult != null) {
				syncResult.stats.numEntries++;
				syncResult.stats.numUpdates++;
			}

			long tEnd = System.currentTimeMillis();
			Log.d(TAG, "[SYNC] Local sync took " + (tEnd - tStart) + "ms");
		}

		if (isOnline()) {
			long tStart = System.currentTimeMillis();

			// A type runs when FLAG_SYNC_ALL or its own bit is set; flags 24 (8 | 16) fetch only
			// stores and contests, flags 1 fetch all four.
			if ((flags & FLAG_SYNC_ALL) != 0 || (flags & FLAG_SYNC_STORES) != 0) {
				Log.d(TAG, "[SYNC] Remote syncing stores");
				fetchAndApply(new StoresHandler(mContext));
				
				notify(new SyncCompleteEvent(Store.class.getSimpleName(), System.currentTimeMillis()));
			}
			if ((flags & FLAG_SYNC_ALL) != 0 || (flags & FLAG_SYNC_REGIONS) != 0) {
				Log.d(TAG, "[SYNC] Remote syncing regions");
				fetchAndApply(new RegionsHandler(mContext));
			}
			if ((flags & FLAG_SYNC_ALL) != 0 || (flags & FLAG_SYNC_PLACES) != 0) {
				Log.d(TAG, "[SYNC] Remote syncing places");
				fetchAndApply(new PlacesHandler(mContext));
			}
			if ((flags & FLAG_SYNC_ALL) != 0 || (flags & FLAG_SYNC_CONTESTS) != 0) {
				Log.d(TAG, "[SYNC] Remote syncing contests");
				fetchAndApply(new ContestsHandler(mContext));
			}
			if (syncResult != null) {
				syncResult.stats.numUpdates++;
				syncResult.stats.numEntries++;
			}

			long tEnd = System.currentTimeMillis();
			Log.d(TAG, "[SYNC] Remote sync took " + (tEnd - tStart) + "ms");
		}

		Log.d(TAG, "[SYNC] Sync complete");
	}

	/**
	 * Applies what the handler fetched, then stores its last update time, so operations that fail
	 * to apply are fetched again.
	 */
	private void fetchAndApply(SyncHandler handler) throws IOException {
		applyBatchOperations(handler.fetchAndParse());
		handler.commitLastUpdateTime();
	}

	/**
	 * Each batch is a separate applyBatch call, so when a later batch fails the earlier ones stay
	 * applied. Checked exceptions are rethrown unchecked, leaving performSync despite its
	 * IOException signature and skipping commitLastUpdateTime in fetchAndApply.
	 */
	private void applyBatchOperations(ArrayList<ContentProviderOperation> ops) {

		// Apply in chunks of 100 operations per batch
		ArrayList<ArrayList<ContentProviderOperation>> opsList = ListUtils
			.split(ops, 100);

		try {

			for (ArrayList<ContentProviderOperation> batch : opsList) {
				mResolver.applyBatch(LocationContract.CONTENT_AUTHORITY, batch);
			}

		}
		catch (RemoteException ex) {
			throw new RuntimeException("Error saving remote items", ex);
		}
		catch (OperationApplicationException ex) {
			throw new RuntimeException("Error saving remote items", ex);
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network still connecting counts as online, so the remote phase may start before the
		// connection is usable.
		return cm.getActiveNetworkInfo() != null
			&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	private void notify(SyncCompleteEvent e) {
		mContext.sendBroadcast(new Intent(SyncCompleteEvent.ACTION_EVENT_RECEIVED)
			.putExtra(SyncCompleteEvent.EXTRA_EVENT, e));
	}
}
