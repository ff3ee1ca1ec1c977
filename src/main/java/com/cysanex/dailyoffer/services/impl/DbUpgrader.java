/*
 * Hands SQLite upgrade requests to DbUpgradeService by starting it with the old and new versions
 * as extras; the db argument is unused, so the upgrade happens later on the service's worker
 * thread.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysanex.dailyoffer.services.IDbUpgrader;

public class DbUpgrader implements IDbUpgrader {

	private static final String TAG = DbUpgrader.class.getName();
	
	private final Context mContext;

	public DbUpgrader(Context context) {
		mContext = context;
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldv, int newv) {
		// Equal versions or a downgrade only log a warning.
		if (oldv < newv) {
			Intent i = new Intent(mContext, DbUpgradeService.class);
			
			i.putExtra(DbUpgradeService.OLDV_KEY, oldv);
			i.putExtra(DbUpgradeService.NEWV_KEY, newv);
			
			mContext.startService(i);
		} else {
			Log.w(TAG, "SQLite upgrade: oldv >= newv");
		}
	}
	
}
