/*
 * Base for read requests: runs a query when the database is ready and turns every row into an
 * entity through the subclass's extract, appending each one to a list that the caller supplies and
 * reads afterwards.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrotia.sqlitehelper.services.IDbProvider;

import java.util.List;

public abstract class EntityRequest<T> implements IDbProvider.IDbRequestCallback {

    private static final String TAG = EntityRequest.class.getName();

    private final String mSql;
    private final List<T> mEntities;

    public EntityRequest(String sql, List<T> entities) {
        mSql = sql;
        mEntities = entities;
    }

    @Override
    public void onDbReady(SQLiteDatabase db) {
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(mSql, null);
            // An empty result leaves the list untouched; if an exception is thrown, rows added
            // before it stay in the list and only the log reports the error.
            if (cursor.moveToFirst()) {
                do {
                    T entity = extract(cursor);
                    mEntities.add(entity);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected abstract T extract(Cursor cursor);

}
