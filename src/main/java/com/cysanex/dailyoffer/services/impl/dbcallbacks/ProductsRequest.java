/*
 * Maps each result row to a Product, so the query must select id, name, type, barcode, summary and
 * sub-category id as columns 0 to 5, in that order, with the ids and type readable as integers.
 */
package com.cysanex.dailyoffer.services.impl.dbcallbacks;

import android.database.Cursor;

import com.cysanex.dailyoffer.models.Product;

import java.util.List;

public class ProductsRequest extends EntityRequest<Product> {

    public ProductsRequest(String sql, List<Product> entities) {
        super(sql, entities);
    }

    @Override
    protected Product extract(Cursor cursor) {
        Product product = new Product();
        product.setId(cursor.getInt(0));
        product.setName(cursor.getString(1));
        product.setType(cursor.getInt(2));
        product.setBarcode(cursor.getString(3));
        product.setSummary(cursor.getString(4));
        product.setSubCategoryId(cursor.getInt(5));

        return product;
    }

}
