package com.cysanex.dailyoffer.sync;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

/**
 * All handlers share the default preferences, so each subclass needs its own last-update key to
 * avoid overwriting another's.
 */
public abstract class SyncHandler {
    private SharedPreferences mPreferences;
    private Context mContext;

    public SyncHandler(Context context) {
        mContext = context;
        // HoloEverywhere's PreferenceManager, not android.preference.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public abstract ArrayList<ContentProviderOperation> parseLocal() throws IOException;

    public abstract ArrayList<ContentProviderOperation> fetchAndParse() throws IOException;
}
