/*
 * Menu screen with three buttons: one opens ProfileActivity and one opens MyProductsActivity, both
 * through Util.startSimpleActivity, and one closes this screen, as the action bar home item also
 * does.
 */
package com.cysanex.dailyoffer.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.util.Util;

public class ProfileMenuActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ProfileMenuActivity.class.getName();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilemenu);

		setupButtons();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				status = true;
				break;
		}
		return status;
	}

	@Override public void onClick(View view) {
		switch(view.getId()) {
			case R.id.PROFILEMENU_BT_EDITPROFILE:
				Util.startSimpleActivity(this, ProfileActivity.class);
				break;
			case R.id.PROFILEMENU_BT_MYPRODUCTS:
				Util.startSimpleActivity(this, MyProductsActivity.class);
				break;
			case R.id.PROFILEMENU_BT_RETURN:
				finish();
				break;
		}
	}

	/**
	 * One try covers the whole loop, so if an id is missing from the layout, the exception stops
	 * the wiring at that button and the buttons after it get no listener.
	 */
	private void setupButtons() {
		try {
			int ids[] = {
				R.id.PROFILEMENU_BT_EDITPROFILE,
				R.id.PROFILEMENU_BT_MYPRODUCTS,
				R.id.PROFILEMENU_BT_RETURN
			};
			for (int id : ids) {
				View v = findViewById(id);
				v.setOnClickListener(this);
			}
		} catch (Exception ex) {
			Log.w(TAG, "Could not find button");
		}
	}

}
