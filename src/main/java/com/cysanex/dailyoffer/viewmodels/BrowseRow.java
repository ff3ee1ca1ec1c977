/*
 * View-model row for one product. Its name, offer flag and shopping-list membership are bound to
 * views, and the product itself goes to a bind hook for the offer and checkbox views.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.BindHook;
import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.bindhooks.ProductBindHook;

public class BrowseRow implements Comparable<BrowseRow> {
	@BindTo(R.id.ROWBROWSE_TV_PRODUCT)
	public String name;

	@BindTo(R.id.ROWBROWSE_IB_OFFER)
	public boolean isOnOffer;

	@BindTo(R.id.ROWBROWSE_CB_SELECTED)
	public boolean belongsToShoppingList;

	@BindHook(hook = ProductBindHook.class, viewId = {R.id.ROWBROWSE_IB_OFFER, R.id.ROWBROWSE_CB_SELECTED})
	public Product product;

	/**
	 * Returns null for a null product. With a null list, belongsToShoppingList keeps its default
	 * false; otherwise it is true when the list's product ids contain this product's id.
	 */
	public static BrowseRow from(Product product, ShoppingList list) {
		BrowseRow row = null;
		if (product != null) {
			row = new BrowseRow();
			if (list != null) {
				row.belongsToShoppingList = list.getProductIds().contains(product.getId());
			}
			row.name = product.getName();
			row.isOnOffer = product.isOnOffer();
			row.product = product;
		}
		return row;
	}

	/**
	 * Sorts by the product's current name, not the cached name field, so both rows need a non-null
	 * product.
	 */
	public int compareTo(BrowseRow another) {
		String left = product.getName();
		String right = another.product.getName();
		return Util.compareWithoutAccents(left, right);
	}
}
