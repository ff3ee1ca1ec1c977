/*
 * Migrates an existing SQLite database in place from oldVersion to newVersion.
 */
package com.cysanex.dailyoffer.services;

import android.database.sqlite.SQLiteDatabase;

public interface IDbUpgrader {
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
