// Stand-in for ZXing's Android client FinishListener: finishes the activity when its dialog is
// answered or cancelled.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
