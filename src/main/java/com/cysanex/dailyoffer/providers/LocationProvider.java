/*
 * Exposes four local tables (stores, regions, places and contests) through content URIs. Each
 * table has a collection form and a single-item form whose last path segment is the row id. Every
 * entry point first maps the URI to an integer code with the shared static matcher. That code
 * becomes a SelectionBuilder bound to the table and, for item URIs, an id clause; the caller's
 * selection is then added before the query, update or delete runs. Writes send a change
 * notification that asks for a network sync unless the URI marks the caller as the sync adapter,
 * and applyBatch runs several operations through these same methods inside one transaction.
 */
package com.cysanex.dailyoffer.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cysanex.dailyoffer.util.SelectionBuilder;

import java.util.ArrayList;

/**
 * Provides access to the local database.
 */
public class LocationProvider extends ContentProvider {

    /**
     * Every URI dispatch in this class goes through this one matcher. A URI it does not recognise
     * returns NO_MATCH, which falls to a switch default and throws.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * deleteDatabase replaces this helper, so each method reads the field afresh on every call
     * instead of keeping its own reference.
     */
    private SQLiteOpenHelper mHelper;
    /**
     * Match codes use one hundred per table, with the item form one above the collection form: 100
     * is all stores, 101 is a single store.
     */
    private static final int STORES = 100;
    private static final int STORES_ID = 101;

    private static final int REGIONS = 200;
    private static final int REGIONS_ID= 201;

    private static final int PLACES = 300;
    private static final int PLACES_ID = 301;

    private static final int CONTESTS = 400;
    private static final int CONTESTS_ID = 401;

    @Override
    public boolean onCreate() {
        // This only constructs the helper. SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call, so returning true does not depend on
        // the database being usable yet.
        mHelper = new LocationDatabase(getContext());
        return true;
    }


    /**
     * Deletes the local database and resets the helper.
     */
    private void deleteDatabase() {
        // The helper is closed before the file is removed so no open connection keeps using it. A
        // new helper is then installed so later calls open a freshly created database rather than
        // the closed one.
        mHelper.close();
        Context context = getContext();
        LocationDatabase.deleteDatabase(context);
        mHelper = new LocationDatabase(getContext());
    }

    /**
     * Build and return a {@link UriMatcher} that catches all {@link Uri}
     * variations supported by this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = LocationContract.CONTENT_AUTHORITY;

        // The * matches exactly one path segment, so stores/42 maps to STORES_ID, while
        // stores/42/x matches nothing and is rejected by the switches.
        matcher.addURI(authority, "stores", STORES);
        matcher.addURI(authority, "stores/*", STORES_ID);

        matcher.addURI(authority, "regions", REGIONS);
        matcher.addURI(authority, "regions/*", REGIONS_ID);

        matcher.addURI(authority, "places", PLACES);
        matcher.addURI(authority, "places/*", PLACES_ID);

        matcher.addURI(authority, "contests", CONTESTS);
        matcher.addURI(authority, "contests/*", CONTESTS_ID);

        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes return the directory MIME type and item codes return the single-item
        // type. Unknown URIs throw instead of returning null.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case STORES:
                return LocationContract.Stores.CONTENT_TYPE;
            case STORES_ID:
                return LocationContract.Stores.CONTENT_ITEM_TYPE;

            case REGIONS:
                return LocationContract.Regions.CONTENT_TYPE;
            case REGIONS_ID:
                return LocationContract.Regions.CONTENT_ITEM_TYPE;

            case PLACES:
                return LocationContract.Places.CONTENT_TYPE;
            case PLACES_ID:
                return LocationContract.Places.CONTENT_ITEM_TYPE;

            case CONTESTS:
                return LocationContract.Contests.CONTENT_TYPE;
            case CONTESTS_ID:
                return LocationContract.Contests.CONTENT_ITEM_TYPE;

            default:
                throw new UnsupportedOperationException("Unsupported URI: " + uri);
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Reads build their selection with buildExpandedSelection, which maps the same eight codes
        // as buildSimpleSelection. Any other code throws before the database is touched.
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder = buildExpandedSelection(uri, match);
        // The caller's selection and arguments are added to the builder after the table and any id
        // clause are set.
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri result;
        // This is true unless the URI carries the sync-adapter caller marker, so rows written by
        // the sync adapter itself do not request another network sync.
        boolean syncToNetwork = !LocationContract.hasCallerIsSyncAdapterParameter(uri);
        // Only collection URIs accept inserts. An item URI such as stores/42 reaches the default
        // branch and throws.
        switch (match) {
            case STORES:
                // insertOrThrow raises an SQLException on a constraint failure instead of
                // returning -1, so the notification and result below happen only after a
                // successful insert.
                db.insertOrThrow(LocationDatabase.Tables.STORES, null, values);
                notifyChange(uri, syncToNetwork);
                // The returned item URI is built from the id column in the inserted values, not
                // from the SQLite row id, so that column must be present for the URI to name the
                // new row.
                result=LocationContract.Stores.buildStoreUri(values.getAsString(LocationContract.Stores.STORE_ID));
                break;

            case REGIONS:
                db.insertOrThrow(LocationDatabase.Tables.REGIONS, null, values);
                notifyChange(uri, syncToNetwork);
                result=LocationContract.Regions.buildRegionUri(values.getAsString(LocationContract.Regions.REGION_ID));
                break;

            case PLACES:
                db.insertOrThrow(LocationDatabase.Tables.PLACES, null, values);
                notifyChange(uri, syncToNetwork);
                result=LocationContract.Places.buildPlaceUri(values.getAsString(LocationContract.Places.PLACE_ID));
                break;

            case CONTESTS:
                db.insertOrThrow(LocationDatabase.Tables.CONTESTS, null, values);
                notifyChange(uri, syncToNetwork);
                result=LocationContract.Contests.buildContestUri(values.getAsString(LocationContract.Contests.CONTEST_ID));
                break;

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        // Both collection and item URIs are accepted. For an item URI, the update is limited to
        // the row whose id column equals the id taken from the URI.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // The notification is sent even when no row changed.
        notifyChange(uri, !LocationContract.hasCallerIsSyncAdapterParameter(uri));
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int retVal;
        // Only the bare base URI wipes the whole database; any table or item URI deletes rows
        // through the selection instead.
        if (LocationContract.BASE_CONTENT_URI.equals(uri)) {
            // Handle whole database deletes
            deleteDatabase();
            // A wipe never requests a network sync, and it always reports 1 whatever was removed.
            notifyChange(uri, false);
            retVal = 1;
        } else {
            // Delete the rows selected by the uri and selection
            final SQLiteDatabase db = mHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSimpleSelection(uri);
            retVal = builder.where(selection, selectionArgs).delete(db);
            notifyChange(uri, !LocationContract.hasCallerIsSyncAdapterParameter(uri));
        }
        return retVal;
    }


    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside
     * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
     * any single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation calls back into this provider's insert, update or delete. Those fetch the
        // writable database from the same helper, so their writes join this transaction.
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the results array lets a later operation back-reference earlier results,
                // such as a URI just inserted. If any operation throws, setTransactionSuccessful
                // is skipped and endTransaction rolls every change back. Change notifications are
                // still sent as each operation runs, before the commit.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Sends a content change notification.
     *
     * @param uri               the affected uri
     * @param syncToNetwork     indicates whether or not this should be synced to the network
     */
    private void notifyChange(Uri uri, boolean syncToNetwork) {
        Context context = getContext();
        // Passing no observer means none is excluded from the notification. syncToNetwork tells
        // the resolver whether the change should also trigger an upload sync.
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }

    /**
     * Apply the given {@link SelectionBuilder} to the given {@link Uri},
     * matching only a single row for single-item URIs.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Used by update and delete. Item cases pass the id from the URI as a bound argument, so
        // it is never spliced into the SQL text.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {

            case STORES: {
                return builder.table(LocationDatabase.Tables.STORES);
            }
            case STORES_ID: {
                String storeId = LocationContract.Stores.getStoreId(uri);
                return builder.table(LocationDatabase.Tables.STORES)
                        .where(LocationContract.Stores.STORE_ID + "=?", storeId);
            }

            case REGIONS: {
                return builder.table(LocationDatabase.Tables.REGIONS);
            }
            case REGIONS_ID: {
                String regionId = LocationContract.Regions.getRegionId(uri);
                return builder.table(LocationDatabase.Tables.REGIONS)
                        .where(LocationContract.Regions.REGION_ID + "=?", regionId);
            }

            case PLACES: {
                return builder.table(LocationDatabase.Tables.PLACES);
            }
            case PLACES_ID: {
                String placeId = LocationContract.Places.getPlaceId(uri);
                return builder.table(LocationDatabase.Tables.PLACES)
                        .where(LocationContract.Places.PLACE_ID + "=?", placeId);
            }

            case CONTESTS: {
                return builder.table(LocationDatabase.Tables.CONTESTS);
            }
            case CONTESTS_ID: {
                String contestId = LocationContract.Contests.getContestId(uri);
                return builder.table(LocationDatabase.Tables.CONTESTS)
                        .where(LocationContract.Contests.CONTEST_ID + "=?", contestId);
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Builds a SelectionBuilder for the given uri and match.
     *
     * @param uri        the current uri
     * @param match      the match produced for the current uri
     *
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        // Unlike buildSimpleSelection, this takes the code already computed by query instead of
        // matching again. A new table needs a case here as well as in buildSimpleSelection,
        // getType, insert and buildUriMatcher.
        switch (match) {
            case PLACES: {
                return builder.table(LocationDatabase.Tables.PLACES);
            }
            case PLACES_ID: {
                String placeId = LocationContract.Places.getPlaceId(uri);
                return builder.table(LocationDatabase.Tables.PLACES)
                        .where(LocationContract.Places.PLACE_ID + "=?", placeId);
            }

            case STORES: {
                return builder.table(LocationDatabase.Tables.STORES);
            }
            case STORES_ID: {
                String storeId = LocationContract.Stores.getStoreId(uri);
                return builder.table(LocationDatabase.Tables.STORES)
                        .where(LocationContract.Stores.STORE_ID + "=?", storeId);
            }

            case REGIONS: {
                return builder.table(LocationDatabase.Tables.REGIONS);
            }
            case REGIONS_ID: {
                String regionId = LocationContract.Regions.getRegionId(uri);
                return builder.table(LocationDatabase.Tables.REGIONS)
                        .where(LocationContract.Regions.REGION_ID + "=?", regionId);
            }

            case CONTESTS: {
                return builder.table(LocationDatabase.Tables.CONTESTS);
            }
            case CONTESTS_ID: {
                String contestId = LocationContract.Contests.getContestId(uri);
                return builder.table(LocationDatabase.Tables.CONTESTS)
                        .where(LocationContract.Contests.CONTEST_ID + "=?", contestId);
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
