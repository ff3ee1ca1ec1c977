/*
 * Converts store changes into content-provider operations for the stores table, from a bundled raw
 * JSON snapshot or from the backend. itemsCreated entries become inserts and itemsUpdated entries
 * become updates keyed on store_id; the response also carries the server's lastUpdateTime.
 * parseLocal commits that time directly. fetchAndParse passes the stored time to the server and
 * stages the returned one, which the base class commits only after the caller applies the
 * operations and calls commitLastUpdateTime.
 */
package com.cysanex.dailyoffer.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Store;
import com.cysanex.dailyoffer.models.backend.Response;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.RetrofitError;

public class StoresHandler extends SyncHandler {
    private static final String TAG = "StoresHandler";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_stores";

    public StoresHandler(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ContentProviderOperation> parseLocal() throws IOException {
        try (InputStream is = getContext().getResources().openRawResource(R.raw.stores)) {
            Gson gson = new Gson();
            Response<Store> response = gson.fromJson(
                    new InputStreamReader(is),
                    new TypeToken<Response<Store>>() {
                    }.getType()
            );
            // Rejected only when the response is null or both lists are null; the catch logs it
            // and returns an empty batch.
            if (response == null ||
                    (response.itemsCreated == null && response.itemsUpdated == null)) {
                throw new SyncHandlerException("Stores list was null.");
            }
            // Store last update time.
            getSharedPreferences()
                    .edit().putLong(KEY_LAST_UPDATE_TIME, response.lastUpdateTime).commit();
            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error parsing local stores.", e);
        }
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ContentProviderOperation> fetchAndParse() throws IOException {
        // Uses 0 when nothing has been stored, asking the server for changes since time 0.
        long lastUpdateTime = getSharedPreferences().getLong(KEY_LAST_UPDATE_TIME, 0);
        try {
            Response<Store> response = SyncClient.Provider.get().getStores(lastUpdateTime);
            if (response == null ||
                    (response.itemsCreated == null && response.itemsUpdated == null)) {
                throw new SyncHandlerException("Stores list was null.");
            }
            // Store last update time, once the operations are applied.
            setLastUpdateTime(KEY_LAST_UPDATE_TIME, response.lastUpdateTime);
            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error fetching remote stores.", e);
        } catch (RetrofitError e) {
            // Turns Retrofit failures into IOException so the caller's I/O error handling covers
            // them; the original error is not attached.
            throw new IOException(e.getMessage());
        }
        return new ArrayList<>();
    }

    private ArrayList<ContentProviderOperation> buildContentProviderOperations(
            Response<Store> response) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The insert loop runs before the update loop, so all inserts precede all updates in the
        // returned batch.
        if (response.itemsCreated != null &&
                response.itemsCreated.size() > 0) {
            // Insert new values.
            for (Store store : response.itemsCreated) {
                Uri storesUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Stores.CONTENT_URI
                );
                operations.add(ContentProviderOperation.newInsert(storesUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withValues(store.getContentValues())
                        .build());
            }
        }
        if (response.itemsUpdated != null &&
                response.itemsUpdated.size() > 0) {
            // Update existing values.
            for (Store store : response.itemsUpdated) {
                Uri storesUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Stores.CONTENT_URI
                );
                // Updates rows whose store_id equals the store's id in text form; for example,
                // storeId 15 gives selection argument "15". The updated column gets the current
                // time.
                operations.add(ContentProviderOperation.newUpdate(storesUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withSelection("store_id = ?",
                                new String[]{String.valueOf(store.storeId)})
                        .withValues(store.getContentValues())
                        .build());
            }
        }
        return operations;
    }
}
