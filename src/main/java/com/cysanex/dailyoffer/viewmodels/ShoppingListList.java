/*
 * Fills the shopping-lists view: populate clears the rows, appends one ShoppingListRow per list in
 * input order with the shared click listener, and sends a single null notification to observers
 * after the loop.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindAdapterTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.util.ObservableArrayList;

import java.util.List;

public class ShoppingListList {
	@BindAdapterTo(layoutId = R.layout.row_shoppinglist, viewId = android.R.id.list)
	public final ObservableArrayList<ShoppingListRow> rows = new ObservableArrayList<ShoppingListRow>();

	public void populate(List<ShoppingList> shoppingLists, View.OnClickListener listener) {
		rows.clear();
		for (ShoppingList shoppingList : shoppingLists) {
			ShoppingListRow row = new ShoppingListRow(shoppingList, listener);
			rows.add(row);
		}
		rows.notifyObservers(null);
	}
}
