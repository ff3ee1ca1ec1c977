/*
 * Builds database providers backed by the SQLite store. The shorter overload passes no schema
 * callback.
 */
package com.zenrotia.sqlitehelper.factories;

import android.content.Context;

import com.zenrotia.sqlitehelper.services.IDbProvider;
import com.zenrotia.sqlitehelper.services.impl.SQLiteDataStore;

public class DbProviderFactory {

	public static IDbProvider create(Context context, String name, int version)
	{
		return create(context, name, version, null);
	}
	
	/**
	 * With a null callback, the store's create and upgrade hooks do nothing.
	 */
	public static IDbProvider create(Context context, String name, int version, IDbProvider.IDbSchemaCallback callback)
	{
		return new SQLiteDataStore(context, name, version, callback);
	}
}
