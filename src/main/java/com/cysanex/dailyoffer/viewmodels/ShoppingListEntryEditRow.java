/*
 * Edit-mode row for one shopping-list product: binds the name and a delete checkbox, and hands the
 * product, marked state and listener to the entry bind hook through the inherited RowInfo type.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindHook;
import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.viewmodels.bindhooks.ShoppingListEntryBindHook;

public class ShoppingListEntryEditRow extends ShoppingListEntryRowBase {
	/**
	 * checked reaches only rowInfo.marked; the bound deleted checkbox always starts false.
	 */
	public ShoppingListEntryEditRow(Product product, boolean checked, View.OnClickListener listener) {
		name = product.getName();
		deleted = false;

		rowInfo = new RowInfo();
		rowInfo.product = product;
		rowInfo.marked = checked;
		rowInfo.clickListener = listener;
	}

	@BindTo(R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME)
	public String name;

	@BindTo(R.id.ROWPRODUCTSHOPPINGLIST_CB_DELETE)
	public boolean deleted;

	@BindHook(hook = ShoppingListEntryBindHook.class, viewId = {R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER,
			R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME, R.id.ROWPRODUCTSHOPPINGLIST_TV_DELETEPADDING,
			R.id.ROWPRODUCTSHOPPINGLIST_CB_DELETE})
	@SuppressWarnings("unused")
	public RowInfo rowInfo;
}
