// Stand-in for HoloEverywhere's Dialog: the platform Dialog.
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {
	public Dialog(Context context, int theme) {
		super(context, theme);
	}
}
