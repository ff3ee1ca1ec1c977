package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;

import com.cysanex.dailyoffer.util.Util;

/**
 * Launcher: starts the first sync, opens the home screen and closes.
 */
public class SplashActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Util.syncAll(this);
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
