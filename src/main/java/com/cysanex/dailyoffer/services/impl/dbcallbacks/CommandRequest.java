/*
 * Runs one SQL statement when the database is ready, then reads SQLite's last_insert_rowid() on
 * the same connection and reports success or failure through the command callback; the id stays
 * readable afterwards through getLastInsertRowId.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrotia.sqlitehelper.services.IDbProvider;
import com.cysanex.dailyoffer.services.IDbRepository;

public class CommandRequest implements IDbProvider.IDbRequestCallback {


    private static final String TAG = CommandRequest.class.getName();

    private final String mSql;
    private final IDbRepository.ICommandCallback mCallback;

    /**
     * Holds 0 until a run reads a row id; if the statement inserted nothing, SQLite returns an
     * earlier insert's id on that connection, or 0.
     */
    private int mRowId;


    public CommandRequest(String sql, IDbRepository.ICommandCallback callback) {
        mSql = sql;
        mCallback = callback;
    }

    @Override
    public void onDbReady(SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            db.execSQL(mSql);

            cursor = db.rawQuery("select last_insert_rowid();", null);
            if (cursor.moveToFirst()) {
                mRowId = cursor.getInt(0);
            }

            // mRowId is assigned before this call, so the callback can already read
            // getLastInsertRowId.
            mCallback.onCommandComplete();
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            mCallback.onCommandFailed();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getLastInsertRowId() {
        return mRowId;
    }
}
