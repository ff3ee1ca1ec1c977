// Stand-in for ZXing's Android client InactivityTimer: finishes the activity after five minutes without
// scanner activity while it is resumed.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onActivity();
	}

	public void onPause() {
		handler.removeCallbacks(finisher);
	}

	public void shutdown() {
		onPause();
	}
}
