// Stand-in for BugSense's BugSenseHandler (no network): keeps the session state and the reported
// exceptions in memory.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";
	private static final List<Exception> exceptions = new ArrayList<Exception>();
	private static String apiKey;
	private static boolean sessionOpen;

	private BugSenseHandler() {
	}

	public static synchronized void initAndStartSession(Context context, String key) {
		apiKey = key;
		sessionOpen = true;
		Log.i(TAG, "session started");
	}

	public static synchronized void sendException(Exception e) {
		Log.i(TAG, "exception reported: " + e);
		exceptions.add(e);
	}

	/**
	 * Only logs a count and sends nothing; the exceptions stay in memory, whereas BugSense's own
	 * flush sends pending reports to its servers.
	 */
	public static synchronized void flush(Context context) {
		Log.i(TAG, "flushed " + exceptions.size() + " exception(s) for " + apiKey);
	}

	public static synchronized void closeSession(Context context) {
		sessionOpen = false;
		Log.i(TAG, "session closed");
	}

	public static synchronized boolean isSessionOpen() {
		return sessionOpen;
	}
}
