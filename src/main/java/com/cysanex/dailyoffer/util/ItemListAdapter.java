/*
 * Pager adapter that builds one fragment per given class up front and serves them by position;
 * getCount is the number of classes.
 */
package com.cysanex.dailyoffer.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class ItemListAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = ItemListAdapter.class.getName();

	private final Fragment[] mFragments;

	public ItemListAdapter(FragmentManager fm, Class<? extends Fragment>[] fragments) {
	    this(fm, fragments, null);
    }

	/**
	 * Instantiates the given fragment classes, optionally passing each one
	 * its {@link Fragment#setArguments(Bundle)} bundle.
	 */
	public ItemListAdapter(FragmentManager fm, Class<? extends Fragment>[] fragments, Bundle[] arguments) {
		super(fm);

		// An empty class array is rejected.
		if (fragments != null && fragments.length == 0) {
			throw new IllegalArgumentException();
		}

		mFragments = new Fragment[fragments.length];
		for (int i = 0; i < fragments.length; i++) {
			try {
				// newInstance needs a public no-argument constructor; if it throws, the error is
				// logged and that slot stays null.
				mFragments[i] = fragments[i].newInstance();

				// Arguments pair with fragments by index; a shorter arguments array leaves the
				// remaining fragments without arguments.
				if (arguments != null && i < arguments.length) {
					mFragments[i].setArguments(arguments[i]);
				}
			}
			catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

}
