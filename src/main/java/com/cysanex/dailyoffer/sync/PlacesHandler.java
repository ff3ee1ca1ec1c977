/*
 * Converts place changes into content-provider operations for the places table, from a bundled raw
 * JSON snapshot or from the backend. A response holds itemsCreated, which become inserts, and
 * itemsUpdated, which become updates matched on place_id, plus a server lastUpdateTime. parseLocal
 * commits that time at once. fetchAndParse sends the stored time as a delta marker and only stages
 * the new one, which the base class writes when commitLastUpdateTime is called after the batch is
 * applied.
 */
package com.cysanex.dailyoffer.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Place;
import com.cysanex.dailyoffer.models.backend.Response;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.RetrofitError;

public class PlacesHandler extends SyncHandler {
    private static final String TAG = "PlacesHandler";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_places";

    public PlacesHandler(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ContentProviderOperation> parseLocal() throws IOException {
        try (InputStream is = getContext().getResources().openRawResource(R.raw.places)) {
            Gson gson = new Gson();
            Response<Place> response = gson.fromJson(
                    new InputStreamReader(is),
                    new TypeToken<Response<Place>>() {
                    }.getType()
            );
            // Either list may be null; the response is rejected only when both are, and that
            // rejection is logged in the catch and turned into an empty batch.
            if (response == null ||
                    (response.itemsCreated == null && response.itemsUpdated == null)) {
                throw new SyncHandlerException("Stores list was null.");
            }
            // Store last update time.
            getSharedPreferences()
                    .edit().putLong(KEY_LAST_UPDATE_TIME, response.lastUpdateTime).commit();
            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "Error parsing local places.", e);
        }
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ContentProviderOperation> fetchAndParse() throws IOException {
        // Defaults to 0 when neither path has stored a time, so the request then asks for changes
        // since time 0.
        long lastUpdateTime = getSharedPreferences().getLong(KEY_LAST_UPDATE_TIME, 0);
        try {
            Response<Place> response = SyncClient.Provider.get().getPlaces(lastUpdateTime);
            if (response == null ||
                    (response.itemsCreated == null && response.itemsUpdated == null)) {
                throw new SyncHandlerException("Places list was null.");
            }
            // Store last update time, once the operations are applied.
            setLastUpdateTime(KEY_LAST_UPDATE_TIME, response.lastUpdateTime);
            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error fetching remote places.", e);
        } catch (RetrofitError e) {
            // Wraps network and HTTP failures so the sync adapter counts them as I/O errors.
            throw new IOException(e.getMessage());
        }
        return new ArrayList<>();
    }

    private ArrayList<ContentProviderOperation> buildContentProviderOperations(
            Response<Place> response) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts are added before updates, so a place listed in both is inserted before it is
        // updated when the batch is applied.
        if (response.itemsCreated != null &&
                response.itemsCreated.size() > 0) {
            // Insert new values.
            for (Place place : response.itemsCreated) {
                Uri placesUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Places.CONTENT_URI
                );
                operations.add(ContentProviderOperation.newInsert(placesUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withValues(place.getContentValues())
                        .build());
            }
        }
        if (response.itemsUpdated != null &&
                response.itemsUpdated.size() > 0) {
            // Update existing values.
            for (Place place : response.itemsUpdated) {
                Uri placesUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Places.CONTENT_URI
                );
                // Matches rows whose place_id equals the place's id as text; for example, placeId
                // 42 gives the selection argument "42". The updated column gets the current time.
                operations.add(ContentProviderOperation.newUpdate(placesUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withSelection("place_id = ?",
                                new String[]{String.valueOf(place.placeId)})
                        .withValues(place.getContentValues())
                        .build());
            }
        }
        return operations;
    }
}
