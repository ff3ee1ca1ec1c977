/*
 * Row for one user product. The name is bound to a text view, while the product and the click
 * listener travel together in Info to a bind hook attached to the delete and edit button views.
 */
package com.cysanex.dailyoffer.viewmodels;

import android.view.View;

import com.zenrotia.mvvmdroid.BindHook;
import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.viewmodels.bindhooks.MyProductBindHook;

public class MyProductRow {
	@SuppressWarnings("unused")
	public class Info {
		public Product product;
		public View.OnClickListener clickListener;
	}

	public MyProductRow(Product product, View.OnClickListener listener) {
		name = product.getName();

		info = new Info();
		info.product = product;
		info.clickListener = listener;
	}

	@BindTo(R.id.ROWMYPRODUCT_TV_NAME)
	public String name;

	@BindHook(hook = MyProductBindHook.class, viewId = {R.id.ROWMYPRODUCT_IB_DELETE, R.id.ROWMYPRODUCT_IB_EDIT})
	@SuppressWarnings("unused")
	public Info info;
}
