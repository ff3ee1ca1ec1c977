// Stand-in for HoloEverywhere's Toast: hands on to a platform Toast.
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;

public class Toast {
	public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

	private final android.widget.Toast mToast;

	private Toast(android.widget.Toast toast) {
		mToast = toast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return new Toast(android.widget.Toast.makeText(context, resId, duration));
	}

	public void show() {
		mToast.show();
	}
}
