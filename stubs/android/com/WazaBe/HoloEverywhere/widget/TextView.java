// Stand-in for HoloEverywhere's TextView: the platform TextView.
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
