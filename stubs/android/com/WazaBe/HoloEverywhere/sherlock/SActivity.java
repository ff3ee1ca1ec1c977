// Stand-in for HoloEverywhere's SActivity: ActionBarSherlock's SherlockFragmentActivity whose layouts
// get this library's widgets and whose getLayoutInflater() is this library's LayoutInflater.
package com.WazaBe.HoloEverywhere.sherlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.WazaBe.HoloEverywhere.LayoutInflater;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SActivity extends SherlockFragmentActivity {
	private LayoutInflater mInflater;

	@Override public LayoutInflater getLayoutInflater() {
		if (mInflater == null) mInflater = new LayoutInflater(super.getLayoutInflater(), this);
		return mInflater;
	}

	@Override public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = LayoutInflater.createWidget(name, context, attrs);
		return view != null ? view : super.onCreateView(name, context, attrs);
	}

	/** Fragment tags too reach the support FragmentActivity's factory, not the platform's fragments. */
	@Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}
}
