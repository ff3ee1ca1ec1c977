// Stand-in for the Xtify push SDK's XtifySDK (no network): start records the keys in the SDK's preferences,
// registers the device once with locally made ids and then broadcasts ACTION_REGISTERED to the app.
package com.xtify.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class XtifySDK {
	private static final String PREFS = "com.xtify.sdk";

	private XtifySDK() {
	}

	public static synchronized void start(Context context, String appKey, String senderId) {
		SharedPreferences prefs = prefs(context);
		boolean registered = prefs.contains("xid");
		SharedPreferences.Editor editor = prefs.edit().putString("appKey", appKey).putString("senderId", senderId);
		if (!registered) {
			editor.putString("xid", UUID.randomUUID().toString())
				.putString("registrationId", senderId + ":" + UUID.randomUUID());
		}
		editor.commit();
		if (!registered) {
			context.sendBroadcast(new Intent(XtifyBroadcastReceiver.ACTION_REGISTERED).setPackage(context.getPackageName()));
		}
	}

	public static String getXidKey(Context context) {
		return prefs(context).getString("xid", null);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("registrationId", null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
