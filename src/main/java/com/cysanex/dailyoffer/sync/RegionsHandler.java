/*
 * Converts region changes into content-provider operations for the regions table, from a bundled
 * raw JSON snapshot or from the backend. Created regions become inserts and updated regions become
 * updates keyed on region_id, alongside the server's lastUpdateTime. The local path commits that
 * time immediately. The remote path sends the stored time to fetch only newer changes and stages
 * the new time, which commitLastUpdateTime writes once the caller has applied the operations.
 */
package com.cysanex.dailyoffer.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Region;
import com.cysanex.dailyoffer.models.backend.Response;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.RetrofitError;

public class RegionsHandler extends SyncHandler {
    private static final String TAG = "RegionsHandler";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_regions";

    public RegionsHandler(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ContentProviderOperation> parseLocal() throws IOException {
        try (InputStream is = getContext().getResources().openRawResource(R.raw.regions)) {
            Gson gson = new Gson();
            Response<Region> response = gson.fromJson(
                    new InputStreamReader(is),
                    new TypeToken<Response<Region>>() {
                    }.getType()
            );
            // The response counts as empty only when both lists are null; one list alone is enough
            // to proceed, and an empty response becomes a logged empty batch.
            if (response == null ||
                    (response.itemsCreated == null && response.itemsUpdated == null)) {
                throw new SyncHandlerException("Regions list was null.");
            }
            // Store last update time.
            getSharedPreferences()
                    .edit().putLong(KEY_LAST_UPDATE_TIME, response.lastUpdateTime).commit();

            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error parsing local regions.", e);
        }
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ContentProviderOperation> fetchAndParse() throws IOException {
        // Falls back to 0 when no time has been stored yet, so the server is asked for changes
        // since time 0.
        long lastUpdateTime = getSharedPreferences().getLong(KEY_LAST_UPDATE_TIME, 0);
        try {
            Response<Region> response = SyncClient.Provider.get().getRegions(lastUpdateTime);
            if (response == null ||
                    (response.itemsCreated == null && response.itemsUpdated == null)) {
                throw new SyncHandlerException("Regions list was null.");
            }
            // Store last update time, once the operations are applied.
            setLastUpdateTime(KEY_LAST_UPDATE_TIME, response.lastUpdateTime);
            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error fetching remote regions.", e);
        } catch (RetrofitError e) {
            // Network and HTTP failures become an IOException with only the Retrofit message kept.
            throw new IOException(e.getMessage());
        }
        return new ArrayList<>();
    }

    private ArrayList<ContentProviderOperation> buildContentProviderOperations(
            Response<Region> response) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Created regions are appended first and updated regions after, so the batch applies
        // inserts before updates.
        if (response.itemsCreated != null &&
                response.itemsCreated.size() > 0) {
            // Insert new values.
            for (Region region : response.itemsCreated) {
                Uri regionsUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Regions.CONTENT_URI
                );
                operations.add(ContentProviderOperation.newInsert(regionsUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withValues(region.getContentValues())
                        .build());
            }
        }
        if (response.itemsUpdated != null &&
                response.itemsUpdated.size() > 0) {
            // Update existing values.
            for (Region region : response.itemsUpdated) {
                Uri regionsUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Regions.CONTENT_URI
                );
                // Targets the row whose region_id matches; for example, regionId 7 becomes
                // selection argument "7". The update writes the current time to updated plus the
                // region's values.
                operations.add(ContentProviderOperation.newUpdate(regionsUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withSelection("region_id = ?",
                                new String[]{String.valueOf(region.regionId)})
                        .withValues(region.getContentValues())
                        .build());
            }
        }
        return operations;
    }
}
