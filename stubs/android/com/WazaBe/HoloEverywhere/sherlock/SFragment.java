// Stand-in for HoloEverywhere's SFragment: ActionBarSherlock's SherlockFragment whose view is built by
// onCreateView(this library's LayoutInflater, ...) and then prepareDecorView, and which reports
// onViewCreated(View).
package com.WazaBe.HoloEverywhere.sherlock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.WazaBe.HoloEverywhere.LayoutInflater;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SFragment extends SherlockFragment {

	public SherlockFragmentActivity getSupportActivity() {
		return getSherlockActivity();
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(getActivity());
	}

	@Override public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return prepareDecorView(onCreateView(getLayoutInflater(), container, savedInstanceState));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	protected View prepareDecorView(View view) {
		return view;
	}

	@Override public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewCreated(view);
	}

	public void onViewCreated(View view) {
	}
}
