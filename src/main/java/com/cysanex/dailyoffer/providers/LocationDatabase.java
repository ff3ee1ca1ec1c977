/*
 * SQLite helper for the local location cache, with four tables for stores, regions, places and
 * contests whose column names come from LocationContract. Each table has an autoincrement _id, a
 * non-null updated column and a unique backend id set to ON CONFLICT REPLACE, so writing a row
 * whose id already exists replaces the old row. When the version rises, onUpgrade cancels pending
 * syncs, drops and recreates every table, then asks for a manual sync to refill them.
 */
package com.cysanex.dailyoffer.providers;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

public class LocationDatabase extends SQLiteOpenHelper {
    private static final String TAG = LocationDatabase.class.getName();

    /* Local cache of the location-related data from the backend: stores, regions (with their geofences),
    * places and contests. */

    /* Interface to hide the details of the underlying database. */
    interface Tables {
        /**
         * Table names are the same strings as the URI path segments in LocationContract.
         */
        String STORES = "stores";
        String REGIONS = "regions";
        String PLACES = "places";
        String CONTESTS = "contests";
    }

    /* Database instance information. */
    private static final String DATABASE_NAME = "carrefour_location.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes every cached row.
     */
    private static final int DATABASE_VERSION = 2;

    /* Constructor. */
    public LocationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Example: inserting store_id 7 when a row with store_id 7 exists deletes the old row and
        // inserts the new one under a fresh _id, so one row per store remains. HIDDEN is declared
        // BOOLEAN, which SQLite stores as a number, and SELECTION_VISIBLE matches only rows where
        // it is 0, not NULL.
        db.execSQL("CREATE TABLE " + Tables.STORES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LocationContract.Stores.UPDATED + " INTEGER NOT NULL,"
                + LocationContract.Stores.STORE_ID + " INTEGER NOT NULL,"
                + LocationContract.Stores.STORE_TYPE + " INTEGER,"
                + LocationContract.Stores.LATITUDE + " DOUBLE,"
                + LocationContract.Stores.LONGITUDE + " DOUBLE,"
                + LocationContract.Stores.STORE_STREET + " TEXT,"
                + LocationContract.Stores.STORE_STREET_NBR + " TEXT,"
                + LocationContract.Stores.STORE_ZIP_CODE + " TEXT,"
                + LocationContract.Stores.STORE_CITY + " TEXT,"
                + LocationContract.Stores.STORE_PHONE + " TEXT,"
                + LocationContract.Stores.HIDDEN + " BOOLEAN,"
                + "UNIQUE (" + LocationContract.Stores.STORE_ID + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.REGIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LocationContract.Regions.UPDATED + " INTEGER NOT NULL,"
                + LocationContract.Regions.REGION_ID + " INTEGER NOT NULL,"
                + LocationContract.Regions.REGION_NAME + " TEXT,"
                + LocationContract.Regions.GEOFENCE_ID + " TEXT,"
                + LocationContract.Regions.GEOFENCE_RADIUS + " FLOAT,"
                + LocationContract.Regions.LATITUDE + " DOUBLE,"
                + LocationContract.Regions.LONGITUDE + " DOUBLE,"
                + LocationContract.Regions.HIDDEN + " BOOLEAN,"
                + "UNIQUE (" + LocationContract.Regions.REGION_ID + ") ON CONFLICT REPLACE)");

        // REGION_ID ties a place to a region by value; no foreign key is declared.
        db.execSQL("CREATE TABLE " + Tables.PLACES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LocationContract.Places.UPDATED + " INTEGER NOT NULL,"
                + LocationContract.Places.PLACE_ID + " INTEGER NOT NULL,"
                + LocationContract.Places.REGION_ID + " INTEGER NOT NULL,"
                + LocationContract.Places.GEOFENCE_ID + " TEXT,"
                + LocationContract.Places.GEOFENCE_RADIUS + " FLOAT,"
                + LocationContract.Places.LATITUDE + " DOUBLE,"
                + LocationContract.Places.LONGITUDE + " DOUBLE,"
                + LocationContract.Places.HIDDEN + " BOOLEAN,"
                + "UNIQUE (" + LocationContract.Places.PLACE_ID + ") ON CONFLICT REPLACE)");

        // Unlike the other tables, the contest id is TEXT and there are no hidden or location
        // columns.
        db.execSQL("CREATE TABLE " + Tables.CONTESTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LocationContract.Contests.UPDATED + " INTEGER NOT NULL,"
                + LocationContract.Contests.CONTEST_ID + " TEXT NOT NULL,"
                + LocationContract.Contests.CONTEST_TYPE + " TEXT,"
                + LocationContract.Contests.CONTEST_ACTIVE + " INTEGER,"
                + LocationContract.Contests.CONTEST_START + " INTEGER,"
                + LocationContract.Contests.CONTEST_END + " INTEGER,"
                + "UNIQUE (" + LocationContract.Contests.CONTEST_ID + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version rise takes this one path; the old and new numbers are only logged.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data.");

        // Cancel all sync scheduled I/O.
        Log.i(TAG, "Cancelling any pending syncs.");
        Account account = new  Account("Carrefour Daily Offer", "dailyoffer.cysanex.com");
        // Pending syncs are cancelled before the tables are dropped, so none stays queued against
        // tables about to be emptied.
        ContentResolver.cancelSync(account, LocationContract.CONTENT_AUTHORITY);

        // Drop all previous tables on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.STORES);
        // IF EXISTS keeps these drops from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.REGIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PLACES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTESTS);

        // Re-create database.
        onCreate(db);

        // Initiate a full sync of data.
        final Bundle bundle = new Bundle();
        // Marking the request manual makes the system run it regardless of the user's sync
        // settings and backoff.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, LocationContract.CONTENT_AUTHORITY, bundle);
    }

    public static void deleteDatabase(Context context) {
        // Removes the whole database file, so the next open through this helper runs onCreate and
        // starts with empty tables.
        context.deleteDatabase(DATABASE_NAME);
    }

}
