// Stand-in for Google Analytics v3's EasyTracker (no network): the one tracker keeps the hits sent to it
// in memory, readable through getSentHits().
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void send(Map<String, String> params) {
		Log.i("EasyTracker", "hit: " + params);
		hits.add(params);
	}

	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
