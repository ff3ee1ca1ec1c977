/*
 * Builds shopping lists with their entries from a query whose rows each pair a list with at most
 * one product. Rows are grouped by list id in a SparseArray and then copied into the caller's
 * list; errors are only logged, and an empty result adds nothing.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.zenrotia.sqlitehelper.services.IDbProvider;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.ShoppingListEntry;

import java.util.List;

public class ShoppingListsRequest implements IDbProvider.IDbRequestCallback {

    private static final String TAG = ShoppingListsRequest.class.getName();

    private final String mSql;
    private final List<ShoppingList> mEntities;

    public ShoppingListsRequest(String sql, List<ShoppingList> entities) {
        mSql = sql;
        mEntities = entities;
    }

    @Override
    public void onDbReady(SQLiteDatabase db) {
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(mSql, null);
            if (cursor.moveToFirst()) {
                populate(cursor);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void populate(Cursor cursor) {
        SparseArray<ShoppingList> shoppingListSparseArray = extractSparseArray(cursor);
        // SparseArray keeps its keys sorted, so lists come out in ascending id order whatever
        // order the rows arrived in.
        for (int i = 0; i < shoppingListSparseArray.size(); i++) {
            int key = shoppingListSparseArray.keyAt(i);
            ShoppingList shoppingList = shoppingListSparseArray.get(key);
            mEntities.add(shoppingList);
        }
    }

    /**
     * Requires the cursor to already sit on the first row, since the loop reads before it
     * advances. The columns are list id, list name, product id and marked flag, and the last two
     * may be null. For rows (1,A,10,1), (1,A,11,null) and (2,B,null,null), list 1 gets entries 10
     * (marked) and 11, and list 2 gets none; each list's name comes from its first row.
     */
    private SparseArray<ShoppingList> extractSparseArray(Cursor cursor) {
        SparseArray<ShoppingList> shoppingListSparseArray = new SparseArray<>();

        do {
            // get columns.
            int listId = cursor.getInt(0);
            String listName = cursor.getString(1);

            ShoppingList shoppingList = shoppingListSparseArray.get(listId);
            if (shoppingList == null) {
                shoppingList = new ShoppingList();
                shoppingList.setId(listId);
                shoppingList.setName(listName);

                shoppingListSparseArray.put(listId, shoppingList);
            }

            if (!cursor.isNull(2)) { // entry present ?
                int productId = cursor.getInt(2);

                ShoppingListEntry shoppingListEntry = new ShoppingListEntry(productId);
                if (!cursor.isNull(3)) {
                    shoppingListEntry.setIsMarked(cursor.getInt(3) != 0);
                }

                shoppingList.addEntry(shoppingListEntry);
            }

        } while (cursor.moveToNext());

        return shoppingListSparseArray;
    }
}
