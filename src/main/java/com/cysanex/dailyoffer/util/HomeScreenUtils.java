/*
 * Keeps the chosen home screen image id in default shared preferences under one key and builds
 * resource URLs for it. The URL builders read the stored id each time they are called.
 */
package com.cysanex.dailyoffer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class HomeScreenUtils {

	private static final String KEY = "home_screen_image_id";

	private SharedPreferences mSharedPreferences;

	public HomeScreenUtils(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getHomeScreenImageId() {
		return mSharedPreferences.getString(KEY, null);
	}

	public boolean setHomeScreenImageId(String id) {
		return mSharedPreferences.edit().putString(KEY, id).commit();
	}

	public boolean isHomeScreenImageId(String id) {
		String savedId = getHomeScreenImageId();
		// TextUtils.equals treats two nulls as equal, so with no stored id a null argument returns
		// true.
		return TextUtils.equals(savedId, id);
	}

	public boolean clearHomeScreenImageId() {
		return mSharedPreferences.edit().remove(KEY).commit();
	}
	
	public boolean hasHomeScreenImageId() {
		return mSharedPreferences.contains(KEY);
	}

	public String getHomeScreenImageUrl() {
		// The backend base comes from the dailyoffer.backend system property, with a built-in
		// default when it is unset.
		return createImageUrl(System.getProperty("dailyoffer.backend", "http://dailyoffer.example") + "/rest/api");
	}
	
	public String getHomeScreenImageExperimentalUrl() {
		return createImageUrl("http://staging.example/testrest/api");
	}
	
	private String createImageUrl(String baseUrl) {
		String urlFormat = baseUrl + "/" + "v4" + "/" + "resource?id=%s&type=7";
		
		// With no stored id, %s prints "null" into the URL.
		return String.format(urlFormat, mSharedPreferences.getString(KEY, null));
	}
}
