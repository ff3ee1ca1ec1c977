/*
 * Stores longs and booleans under caller-chosen keys in the default shared preferences. The
 * registration flag lives under a fixed key and goes through the same boolean methods. Each write
 * is committed at once.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysanex.dailyoffer.services.IStatePreserver;

/**
 * Keeps the values in the app's default shared preferences, so they survive restarts.
 */
public class SharedPreferencesStatePreserver implements IStatePreserver {

    private static final String REGISTERED_KEY = "state_registered";

    private final SharedPreferences mPreferences;

    public SharedPreferencesStatePreserver(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void putLong(String key, long value) {
        // commit writes synchronously and blocks the caller until the value is stored, so a read
        // right after it sees the new value.
        mPreferences.edit().putLong(key, value).commit();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public boolean isRegistered() {
        // Until markAsRegistered has run, the key is absent and the default false is returned.
        return getBoolean(REGISTERED_KEY, false);
    }

    @Override
    public void markAsRegistered() {
        putBoolean(REGISTERED_KEY, true);
    }
}
