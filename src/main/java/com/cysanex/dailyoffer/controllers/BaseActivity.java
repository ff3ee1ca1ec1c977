package com.cysanex.dailyoffer.controllers;

import android.os.Bundle;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.actionbarsherlock.app.ActionBar;

/**
 * Base of the app's screens. The action bar's home button is enabled, so a click on it reaches
 * onOptionsItemSelected as android.R.id.home.
 */
public class BaseActivity extends SActivity
{
	protected static final String TAG = BaseActivity.class.getName();

	/**
	 * Done after onCreate, so subclasses can still request window features there.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
		}
	}
}
