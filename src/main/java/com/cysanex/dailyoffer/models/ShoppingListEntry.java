/*
 * Pairs a fixed product id with a marked flag that can change and starts out false.
 */
package com.cysanex.dailyoffer.models;

public class ShoppingListEntry {

    private final int mId;
    private boolean mIsMarked;

    public ShoppingListEntry(int productId) {
        mId = productId;
    }

    public int getProductId() {
        return mId;
    }

    public boolean getIsMarked() {
        return mIsMarked;
    }

    public void setIsMarked(boolean isMarked) {
        mIsMarked = isMarked;
    }
}
