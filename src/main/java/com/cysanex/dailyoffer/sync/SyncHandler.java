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
    private SharedPreferences.Editor mLastUpdateTimeEditor;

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

    /**
     * Keeps the last update time of the operations that fetchAndParse returns; commitLastUpdateTime
     * stores it once they are applied, so operations that fail to apply are fetched again.
     */
    protected void setLastUpdateTime(String key, long lastUpdateTime) {
        mLastUpdateTimeEditor = mPreferences.edit().putLong(key, lastUpdateTime);
    }

    public void commitLastUpdateTime() {
        if (mLastUpdateTimeEditor != null) {
            mLastUpdateTimeEditor.commit();
        }
    }
}
