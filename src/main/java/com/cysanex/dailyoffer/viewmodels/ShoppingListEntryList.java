/*
 * Normal-mode view of a shopping list's products: populate rebuilds the rows, one
 * ShoppingListEntryRow per product with its checked state taken from the list's entries, and
 * notifies observers once after the loop.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindAdapterTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.ShoppingListEntry;
import com.cysanex.dailyoffer.util.ObservableArrayList;

import java.util.List;

public class ShoppingListEntryList {
	@BindAdapterTo(layoutId = R.layout.row_shoppinglistentry, viewId = android.R.id.list)
	public final ObservableArrayList<ShoppingListEntryRow> rows = new ObservableArrayList<ShoppingListEntryRow>();

	public void populate(List<Product> products, ShoppingList shoppingList, View.OnClickListener listener) {
		rows.clear();
		for (Product product : products) {
			boolean checked = isProductChecked(shoppingList, product);
			ShoppingListEntryRow row = new ShoppingListEntryRow(product, checked, listener);
			rows.add(row);
		}
		rows.notifyObservers(null);
	}

	/**
	 * Returns the marked flag of the first entry whose product id equals the product's, or false
	 * when nothing matches. Both arguments must be non-null, and the scan runs once per product,
	 * so populate costs products times entries.
	 */
	private static boolean isProductChecked(ShoppingList shoppingList, Product product) {
		boolean checked = false;
		List<ShoppingListEntry> entries = shoppingList.getEntries();
		int productId = product.getId();
		for (ShoppingListEntry entry : entries) {
			if (entry.getProductId() == productId) {
				checked = entry.getIsMarked();
				break;
			}
		}
		return checked;
	}
}
