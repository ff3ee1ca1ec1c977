/*
 * Turns the contest list into content-provider insert operations. The list comes either from a
 * JSON file bundled as a raw resource (parseLocal) or from the backend's contests endpoint
 * (fetchAndParse). Both paths reject a missing response or list, record the current time, and pass
 * the items to buildContentProviderOperations. A rejected response is logged and gives an empty
 * batch; network failures leave as IOException.
 */
package com.cysanex.dailyoffer.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Contest;
import com.cysanex.dailyoffer.models.backend.SimpleResponse;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.RetrofitError;

public class ContestsHandler extends SyncHandler {
    private static final String TAG = "ContestsHandler";
    /**
     * Preferences key for the time of the last contest parse; both paths write the device clock
     * here, not a server value.
     */
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_contests";

    public ContestsHandler(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ContentProviderOperation> parseLocal() throws IOException {
        try (InputStream is = getContext().getResources().openRawResource(R.raw.contests)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can fill items
            // with Contest objects.
            SimpleResponse<Contest> response = gson.fromJson(new InputStreamReader(is), new TypeToken<SimpleResponse<Contest>>() {
            }.getType());
            // Throwing SyncHandlerException here lands in the catch below, so a null list becomes
            // a logged empty result rather than an error for the caller.
            if (response == null || response.items == null) {
                throw new SyncHandlerException("Contests list was null.");
            }
            // Store last update time.
            getSharedPreferences().edit().putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();

            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error parsing local contests.", e);
        }
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ContentProviderOperation> fetchAndParse() throws IOException {
        try {
            // This is a blocking call on the shared client; on an HTTP or network failure it
            // throws RetrofitError, which is caught below.
            SimpleResponse<Contest> response = SyncClient.Provider.get().getContests();
            if (response == null || response.items == null) {
                throw new SyncHandlerException("Contests list was null.");
            }
            // Store last update time.
            getSharedPreferences()
                    .edit().putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
            return buildContentProviderOperations(response);
        } catch (SyncHandlerException e) {
            Log.e(TAG, "[SYNC] Error fetching remote contests.", e);
        } catch (RetrofitError e) {
            // Only the message is kept, so the caller sees a plain IOException without the
            // Retrofit cause attached.
            throw new IOException(e.getMessage());
        }
        return new ArrayList<>();
    }

    private ArrayList<ContentProviderOperation> buildContentProviderOperations(
            SimpleResponse<Contest> response) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Only inserts are built, one per contest. Each is stamped with the current time in the
        // updated column before the contest's own values are added; an empty list gives an empty
        // batch.
        if (response.items != null && response.items.size() > 0) {
            for (Contest contest : response.items) {
                Uri contestsUri = LocationContract.addCallerIsSyncAdapterParameter(
                        LocationContract.Contests.CONTENT_URI
                );

                operations.add(ContentProviderOperation.newInsert(contestsUri)
                        .withValue("updated",
                                System.currentTimeMillis())
                        .withValues(contest.getContentValues())
                        .build());
            }
        }
        return operations;
    }
}
