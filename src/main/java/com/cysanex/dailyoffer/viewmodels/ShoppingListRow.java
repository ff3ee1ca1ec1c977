/*
 * Row for one shopping list. The list name is bound to a text view, and the list and click
 * listener are bundled in RowInfo for the bind hook on the name, delete and edit views. The name
 * is read once at construction, so a later rename shows only after the rows are rebuilt.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindHook;
import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.viewmodels.bindhooks.ShoppingListBindHook;

public class ShoppingListRow {
	@SuppressWarnings("unused")
	public class RowInfo {
		public ShoppingList shoppingList;
		public View.OnClickListener clickListener;
	}

	public ShoppingListRow(ShoppingList shoppingList, View.OnClickListener listener) {
		name = shoppingList.getName();

		rowInfo = new RowInfo();
		rowInfo.shoppingList = shoppingList;
		rowInfo.clickListener = listener;
	}

	@BindTo(R.id.ROWSHOPPINGLISTS_TV_NAME)
	public String name;

	@BindHook(hook = ShoppingListBindHook.class, viewId = {R.id.ROWSHOPPINGLISTS_TV_NAME,
			R.id.ROWSHOPPINGLISTS_IB_DELETE, R.id.ROWSHOPPINGLISTS_IB_EDIT})
	@SuppressWarnings("unused")
	public RowInfo rowInfo;
}
