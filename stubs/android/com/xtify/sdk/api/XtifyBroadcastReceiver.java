// Stand-in for the Xtify push SDK's XtifyBroadcastReceiver: turns the SDK's broadcasts into callbacks.
// The manifest registers a subclass for the ACTION_* actions below.
package com.xtify.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class XtifyBroadcastReceiver extends BroadcastReceiver {
	/** A push message; its extras are the message bundle handed to onMessage. */
	public static final String ACTION_MESSAGE = "com.xtify.sdk.MESSAGE";
	/** The SDK finished registering this device. */
	public static final String ACTION_REGISTERED = "com.xtify.sdk.REGISTERED";
	/** Registration failed; EXTRA_ERROR_ID holds the error id. */
	public static final String ACTION_C2DM_ERROR = "com.xtify.sdk.C2DM_ERROR";
	public static final String EXTRA_ERROR_ID = "com.xtify.sdk.ERROR_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			Bundle extras = intent.getExtras();
			onMessage(context, extras != null ? extras : new Bundle());
		} else if (ACTION_REGISTERED.equals(action)) {
			onRegistered(context);
		} else if (ACTION_C2DM_ERROR.equals(action)) {
			onC2dmError(context, intent.getStringExtra(EXTRA_ERROR_ID));
		}
	}

	public abstract void onMessage(Context context, Bundle data);

	public abstract void onRegistered(Context context);

	public abstract void onC2dmError(Context context, String errorId);
}
