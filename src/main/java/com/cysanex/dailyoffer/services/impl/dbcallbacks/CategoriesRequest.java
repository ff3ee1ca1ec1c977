/*
 * Builds a Category from a cursor row, taking the id from the first column and the name from the
 * second, for the SQL passed to the base request.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;

import com.cysanex.dailyoffer.models.Category;

import java.util.List;

public class CategoriesRequest extends EntityRequest<Category> {

    public CategoriesRequest(String sql, List<Category> entities) {
        super(sql, entities);
    }

    @Override
    protected Category extract(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getInt(0));
        category.setName(cursor.getString(1));

        return category;
    }

}
