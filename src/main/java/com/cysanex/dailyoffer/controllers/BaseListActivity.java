package com.cysanex.dailyoffer.controllers;

import android.widget.ListView;

/**
 * Base of the screens whose layout holds a list with the id @android:id/list.
 */
public class BaseListActivity extends BaseActivity
{
	/**
	 * Null until the content view is set.
	 */
	public ListView getListView()
	{
		return (ListView) findViewById(android.R.id.list);
	}
}
