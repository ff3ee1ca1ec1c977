// Stand-in for HoloEverywhere's PreferenceManager: the app's default shared preferences, the same
// file android.preference.PreferenceManager gives.
package com.WazaBe.HoloEverywhere.preference;

import android.content.Context;

import java.util.Map;
import java.util.Set;

public class PreferenceManager {

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return new Default(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
	}

	private static class Default implements SharedPreferences {
		private final android.content.SharedPreferences mPrefs;

		Default(android.content.SharedPreferences prefs) {
			mPrefs = prefs;
		}

		@Override public Map<String, ?> getAll() { return mPrefs.getAll(); }
		@Override public String getString(String key, String defValue) { return mPrefs.getString(key, defValue); }
		@Override public Set<String> getStringSet(String key, Set<String> defValues) { return mPrefs.getStringSet(key, defValues); }
		@Override public int getInt(String key, int defValue) { return mPrefs.getInt(key, defValue); }
		@Override public long getLong(String key, long defValue) { return mPrefs.getLong(key, defValue); }
		@Override public float getFloat(String key, float defValue) { return mPrefs.getFloat(key, defValue); }
		@Override public boolean getBoolean(String key, boolean defValue) { return mPrefs.getBoolean(key, defValue); }
		@Override public boolean contains(String key) { return mPrefs.contains(key); }
		@Override public Editor edit() { return mPrefs.edit(); }
		@Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { mPrefs.registerOnSharedPreferenceChangeListener(listener); }
		@Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { mPrefs.unregisterOnSharedPreferenceChangeListener(listener); }
	}
}
