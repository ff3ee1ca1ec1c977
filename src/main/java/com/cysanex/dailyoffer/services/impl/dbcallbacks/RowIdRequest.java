/*
 * Reads the first column of the query's rows as integers; each row overwrites mId, so getId
 * returns the last row's value, or 0 when no row came back.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;

import java.util.LinkedList;

public class RowIdRequest extends EntityRequest<Integer> {

    private int mId;

    public RowIdRequest(String sql) {
        super(sql, new LinkedList<Integer>());
    }

    public int getId() {
        return mId;
    }

    @Override
    protected Integer extract(Cursor cursor) {
        mId = cursor.getInt(0);
        return mId;
    }
}
