/*
 * Tests LocationProvider directly, set up by Robolectric under the contract's authority, and each
 * test assumes it starts with no rows. It checks the MIME types and row URIs returned, that
 * unmatched URIs throw UnsupportedOperationException, how a row URI and a selection narrow query,
 * update and delete together, that the base URI deletes everything, and that applyBatch keeps no
 * part of a failing batch. store builds the minimal row values and count returns a query's row
 * count.
 */
package com.cysanex.dailyoffer.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cysanex.dailyoffer.providers.LocationContract;
import com.cysanex.dailyoffer.providers.LocationContract.Contests;
import com.cysanex.dailyoffer.providers.LocationContract.Stores;
import com.cysanex.dailyoffer.providers.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules the location sync rests on: LocationProvider's URI matching, selection and batches. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private final LocationProvider provider =
            Robolectric.setupContentProvider(LocationProvider.class, LocationContract.CONTENT_AUTHORITY);

    @Test
    public void urisMatchTheirTablesAndRows() {
        assertEquals(Stores.CONTENT_TYPE, provider.getType(Stores.CONTENT_URI));
        assertEquals(Contests.CONTENT_ITEM_TYPE, provider.getType(Contests.buildContestUri("c")));
        // Each insert answers with its own row's URI.
        assertEquals(Stores.buildStoreUri("7"), provider.insert(Stores.CONTENT_URI, store(7, 3)));
        ContentValues contest = new ContentValues();
        contest.put("updated", 1L);
        contest.put("contest_id", "contest-9");
        assertEquals(Contests.buildContestUri("contest-9"), provider.insert(Contests.CONTENT_URI, contest));

        // An unknown table, a path below a row, and another authority: each must be refused rather
        // than matched.
        for (Uri uri : new Uri[]{LocationContract.BASE_CONTENT_URI.buildUpon().appendPath("offers").build(),
                Stores.buildStoreUri("7").buildUpon().appendPath("x").build(), Uri.parse("content://other/stores")}) {
            try {
                provider.query(uri, null, null, null, null);
                fail("query matched " + uri);
            } catch (UnsupportedOperationException expected) {
            }
        }
        try {
            provider.insert(Stores.buildStoreUri("8"), store(8, 0));
            fail("insert into a row URI");
        } catch (UnsupportedOperationException expected) {
        }
        // Only store 7 is there; the refused insert of store 8 left no row.
        assertEquals(1, count(Stores.CONTENT_URI, null, null));
    }

    @Test
    public void rowUrisAndSelectionsNarrowEachOther() {
        for (int id = 1; id <= 4; id++) {
            // Types alternate by id % 2: stores 1 and 3 get type 1, stores 2 and 4 type 0.
            provider.insert(Stores.CONTENT_URI, store(id, id % 2));
        }
        // The row URI and the selection are both applied: store 3 has type 1, so asking for type 1
        // finds it and asking for type 0 finds nothing.
        assertEquals(1, count(Stores.buildStoreUri("3"), "store_type=?", new String[]{"1"}));
        assertEquals(0, count(Stores.buildStoreUri("3"), "store_type=?", new String[]{"0"}));
        ContentValues hide = new ContentValues();
        hide.put("hidden", true);
        // Store 4 has type 0, so the selection excludes it and nothing is updated; store 3 matches
        // and is hidden.
        assertEquals(0, provider.update(Stores.buildStoreUri("4"), hide, "store_type=1", null));
        assertEquals(1, provider.update(Stores.buildStoreUri("3"), hide, "store_type=1", null));
        // SELECTION_VISIBLE leaves out the now hidden store 3, so 3 of the 4 stores count.
        assertEquals(3, count(Stores.CONTENT_URI, LocationContract.SELECTION_VISIBLE, null));
        assertEquals(1, provider.delete(Stores.buildStoreUri("1"), null, null));
        // After store 1 is deleted, store_id > 2 removes stores 3 and 4, leaving only store 2.
        assertEquals(2, provider.delete(Stores.CONTENT_URI, "store_id>?", new String[]{"2"}));
        assertEquals(1, count(Stores.CONTENT_URI, null, null));
        // The base URI drops the whole database.
        assertEquals(1, provider.delete(LocationContract.BASE_CONTENT_URI, null, null));
        assertEquals(0, count(Stores.CONTENT_URI, null, null));
    }

    @Test
    public void aFailingOperationRollsTheBatchBack() throws Exception {
        provider.insert(Stores.CONTENT_URI, store(1, 0));
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(Stores.CONTENT_URI).withValues(store(2, 0)).build());
        ops.add(ContentProviderOperation.newUpdate(Stores.buildStoreUri("1")).withValue("store_phone", "1").build());
        // No "updated" value: the NOT NULL column refuses the row.
        ops.add(ContentProviderOperation.newInsert(Stores.CONTENT_URI).withValue("store_id", 3).build());
        try {
            provider.applyBatch(ops);
            fail("the batch went through");
        } catch (RuntimeException expected) {
        }
        // Store 1's phone is still null and store 2 was not kept, so the update and the first
        // insert were both undone with the failing insert.
        assertEquals(1, count(Stores.CONTENT_URI, "store_phone IS NULL", null));
        assertEquals(1, count(Stores.CONTENT_URI, null, null));
        // applyBatch takes an ArrayList, so the subList view is copied; the two valid operations
        // alone succeed.
        provider.applyBatch(new ArrayList<>(ops.subList(0, 2)));
        assertEquals(2, count(Stores.CONTENT_URI, null, null));
    }

    /**
     * Includes "updated" because the stores table refuses rows without it.
     */
    private static ContentValues store(int id, int type) {
        ContentValues values = new ContentValues();
        values.put("updated", 1L);
        values.put("store_id", id);
        values.put("store_type", type);
        values.put("hidden", false);
        return values;
    }

    private int count(Uri uri, String selection, String[] args) {
        // try-with-resources closes the cursor once the count is read.
        try (Cursor cursor = provider.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }
}
