package com.cysanex.dailyoffer.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the table and where clause of a query, update or delete. Each where clause is joined to
 * the earlier ones with AND, and its arguments are appended in order.
 */
public class SelectionBuilder {

	private String mTable;
	private final StringBuilder mSelection = new StringBuilder();
	private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * An empty selection adds nothing; arguments without a selection are an error.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			if (selectionArgs != null && selectionArgs.length > 0) {
				throw new IllegalArgumentException("selection arguments without a selection");
			}
			return this;
		}

		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append('(').append(selection).append(')');
		if (selectionArgs != null) {
			Collections.addAll(mSelectionArgs, selectionArgs);
		}
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		return (mSelection.length() > 0) ? mSelection.toString() : null;
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.isEmpty() ? null : mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}
}
