/*
 * Keeps a shopping list's entries as an ordered list of ShoppingListEntry items, at most one per
 * product id. addEntry merges a duplicate into the existing entry. Callers read entries through an
 * unmodifiable view and change them only through the add, remove, mark and clear methods.
 */
package com.cysanex.dailyoffer.models;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShoppingList extends Node {

    /**
     * Insertion order is kept. Uniqueness by product id holds because addEntry is the only path
     * that adds entries.
     */
    private final List<ShoppingListEntry> mEntries = new LinkedList<>();

    /**
     * Builds a new list on each call, so later changes to the shopping list do not show up in it.
     */
    public List<Integer> getProductIds() {
        List<Integer> productIds = new LinkedList<>();
        for (ShoppingListEntry item : mEntries) {
            productIds.add(item.getProductId());
        }

        return productIds;
    }

    /**
     * A read-only view that still reflects later additions and removals.
     */
    public List<ShoppingListEntry> getEntries() {
        return Collections.unmodifiableList(mEntries);
    }

    public void addProductId(int id) {
        ShoppingListEntry entry = new ShoppingListEntry(id);
        addEntry(entry);
    }

    /**
     * On a duplicate id, only the mark is copied, and the passed entry is dropped. For example,
     * adding id 5 marked true when 5 already exists unmarked leaves one entry for 5, now marked.
     */
    public void addEntry(ShoppingListEntry entry) {
        boolean hasId = false;
        for (ShoppingListEntry item : mEntries) {
            if (entry.getProductId() == (item.getProductId())) {
                item.setIsMarked(entry.getIsMarked());
                hasId = true;
                break;
            }
        }

        if (!hasId) {
            mEntries.add(entry);
        }
    }

    /**
     * Stops after the first match, which is the only one, since ids are unique. An absent id
     * changes nothing.
     */
    public void removeProductId(int id) {
        Iterator<ShoppingListEntry> iterator = mEntries.iterator();
        while (iterator.hasNext()) {
            ShoppingListEntry current = iterator.next();
            if (id == current.getProductId()) {
                iterator.remove();
                break;
            }
        }
    }

    public void setProductMark(int productId, boolean isMarked) {
        for (ShoppingListEntry item : mEntries) {
            if (item.getProductId() == productId) {
                item.setIsMarked(isMarked);
            }
        }
    }

    public void clear() {
        mEntries.clear();
    }
}
