/*
 * Shared base that gives both entry row kinds the RowInfo holder passed to their bind hooks.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.cysanex.dailyoffer.models.Product;

public class ShoppingListEntryRowBase {
	public class RowInfo {
		public Product product;
		public boolean marked;
		public View.OnClickListener clickListener;
	};
}
