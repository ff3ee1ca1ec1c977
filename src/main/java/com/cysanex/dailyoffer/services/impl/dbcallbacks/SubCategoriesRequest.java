/*
 * Maps each result row to a SubCategory; the query must return id, name and category id as columns
 * 0, 1 and 2, and the rows are appended to the shared list in query order.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;

import com.cysanex.dailyoffer.models.SubCategory;

import java.util.List;

public class SubCategoriesRequest extends EntityRequest<SubCategory> {

    public SubCategoriesRequest(String sql, List<SubCategory> entities) {
        super(sql, entities);
    }

    @Override
    protected SubCategory extract(Cursor cursor) {
        SubCategory subCategory = new SubCategory();
        subCategory.setId(cursor.getInt(0));
        subCategory.setName(cursor.getString(1));
        subCategory.setCategoryId(cursor.getInt(2));

        return subCategory;
    }

}
