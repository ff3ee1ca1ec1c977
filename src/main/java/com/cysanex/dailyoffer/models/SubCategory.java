/*
 * Extends Node with a settable category id, which is 0 until set.
 */
package com.cysanex.dailyoffer.models;

public class SubCategory extends Node {
    private int mCategoryId;

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }
}
