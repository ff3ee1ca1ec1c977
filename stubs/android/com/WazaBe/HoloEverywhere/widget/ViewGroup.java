// Stand-in for HoloEverywhere's ViewGroup: the platform ViewGroup.
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;

public abstract class ViewGroup extends android.view.ViewGroup {
	public ViewGroup(Context context) {
		super(context);
	}
}
