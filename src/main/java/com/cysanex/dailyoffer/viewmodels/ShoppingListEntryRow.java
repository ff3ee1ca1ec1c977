/*
 * Normal-mode row for one shopping-list product. The name and checkbox are bound directly, and the
 * same checked value is also copied into RowInfo, with the product and listener, for the entry
 * bind hook on the offer button, name, padding and checkbox views.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindHook;
import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.viewmodels.bindhooks.ShoppingListEntryBindHook;

public class ShoppingListEntryRow extends ShoppingListEntryRowBase {
	public ShoppingListEntryRow(Product product, boolean checked, View.OnClickListener listener) {
		name = product.getName();
		this.checked = checked;

		rowInfo = new RowInfo();
		rowInfo.product = product;
		rowInfo.marked = checked;
		rowInfo.clickListener = listener;
	}

	@BindTo(R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME)
	public String name;

	@BindTo(R.id.ROWPRODUCTSHOPPINGLIST_CB_CHECK)
	public boolean checked;

	@BindHook(hook = ShoppingListEntryBindHook.class, viewId = {R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER,
			R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME, R.id.ROWPRODUCTSHOPPINGLIST_TV_CHECKPADDING,
			R.id.ROWPRODUCTSHOPPINGLIST_CB_CHECK})
	@SuppressWarnings("unused")
	public RowInfo rowInfo;
}
