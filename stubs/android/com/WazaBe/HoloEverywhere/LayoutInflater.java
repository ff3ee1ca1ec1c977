// Stand-in for HoloEverywhere's LayoutInflater: a platform LayoutInflater that builds this library's
// widgets for the plain Button, TextView and Switch tags, and adds inflate(int).
package com.WazaBe.HoloEverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.WazaBe.HoloEverywhere.widget.Button;
import com.WazaBe.HoloEverywhere.widget.Switch;
import com.WazaBe.HoloEverywhere.widget.TextView;

public class LayoutInflater extends android.view.LayoutInflater {
	private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

	public LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
	}

	public static LayoutInflater from(Context context) {
		if (context instanceof SActivity) return ((SActivity) context).getLayoutInflater();
		return new LayoutInflater(android.view.LayoutInflater.from(context), context);
	}

	/** This library's widget for a plain tag name, or null. */
	public static View createWidget(String name, Context context, AttributeSet attrs) {
		switch (name) {
			case "Button": return new Button(context, attrs);
			case "TextView": return new TextView(context, attrs);
			case "Switch": return new Switch(context, attrs);
			default: return null;
		}
	}

	public View inflate(int resource) {
		return inflate(resource, null);
	}

	@Override public android.view.LayoutInflater cloneInContext(Context context) {
		return new LayoutInflater(this, context);
	}

	@Override public View onCreateView(Context context, View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
		View view = createWidget(name, context, attrs);
		return view != null ? view : super.onCreateView(context, parent, name, attrs);
	}

	@Override protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : PREFIXES) {
			try {
				return createView(name, prefix, attrs);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return super.onCreateView(name, attrs);
	}
}
