/*
 * Fills the product list view bound to row_myproduct: populate clears the rows, adds one
 * MyProductRow per product in input order with the same click listener, and notifies observers a
 * single time at the end.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindAdapterTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.util.ObservableArrayList;

import java.util.List;

public class MyProductList {
	@BindAdapterTo(layoutId = R.layout.row_myproduct, viewId = android.R.id.list)
	public final ObservableArrayList<MyProductRow> rows = new ObservableArrayList<MyProductRow>();

	public void populate(List<Product> products, View.OnClickListener listener) {
		rows.clear();
		for (Product product : products) {
			MyProductRow row = new MyProductRow(product, listener);
			rows.add(row);
		}
		rows.notifyObservers(null);
	}
}
