package com.zenrotia.sqlitehelper.services.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrotia.sqlitehelper.services.IDbProvider;

import java.util.concurrent.Semaphore;

public class SQLiteDataStore extends SQLiteOpenHelper implements IDbProvider {
	private static final String TAG = SQLiteDataStore.class.getName();
	private final IDbSchemaCallback mSchemaCallback;
	/**
	 * Static with one permit, so every instance shares it, whatever the database name. Only one
	 * request callback runs at a time in the process.
	 */
	private static final Semaphore sDatabaseLock = new Semaphore(1);

	public SQLiteDataStore(Context context, String databaseName,
			int databaseVersion) {
		this(context, databaseName, databaseVersion, null);
	}

	public SQLiteDataStore(Context context, String databaseName,
			int databaseVersion, IDbSchemaCallback callback) {
		// A null cursor factory means queries use the default cursor.
		super(context, databaseName, null, databaseVersion);
		mSchemaCallback = callback;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mSchemaCallback != null) {
			mSchemaCallback.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		if (mSchemaCallback != null) {
			mSchemaCallback.onUpgrade(db, oldv, newv);
		}
	}

	@Override
	public void requestDbAsync(final IDbRequestCallback callback) {
		if (callback != null) {
			// Each request gets a fresh thread. Concurrent requests run in whatever order they win
			// the lock.
			Thread thread = new Thread() {
				@Override
				public void run() {
					runCallback(callback);
				}
			};
			thread.start();
		}
	}

	@Override
	public void requestDbSync(final IDbRequestCallback callback) {
		if (callback != null) {
			runCallback(callback);
		}
	}

	private void runCallback(final IDbRequestCallback callback) {
		// stays true if acquire() is interrupted, so no permit is released then
		boolean interrupted = true;
		SQLiteDatabase db = null;
		try {
			sDatabaseLock.acquire();
			interrupted = false;
			db = getWritableDatabase();
			callback.onDbReady(db);
		} catch (Exception ex) {
			// Failures are only logged, and the caller gets no signal but a kept interrupt status.
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			// The database is closed once the callback returns or throws, so the callback must not
			// keep it or pass it to another thread.
			if (db != null) {
				db.close();
			}
			if (!interrupted) {
				sDatabaseLock.release();
			}
		}

	}
}
