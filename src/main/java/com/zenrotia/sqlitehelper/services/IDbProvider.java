/*
 * A provider that hands an open database to a request callback, on a new thread or on the caller's
 * thread, with hooks for creating and upgrading the schema.
 */
package com.zenrotia.sqlitehelper.services;

import android.database.sqlite.SQLiteDatabase;

public interface IDbProvider {

	public interface IDbSchemaCallback {
		public void onCreate(SQLiteDatabase db);
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV);
	}
	
	public interface IDbRequestCallback {
		public void onDbReady(SQLiteDatabase db);
	}
	
	public void requestDbAsync(IDbRequestCallback callback);
	public void requestDbSync(IDbRequestCallback callback);
}
