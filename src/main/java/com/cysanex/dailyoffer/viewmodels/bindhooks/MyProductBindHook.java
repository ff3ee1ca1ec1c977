/*
 * Binds a MyProductRow.Info to a product row. The edit and delete buttons share the row's click
 * listener and carry the product as their tag, so one listener can tell which product was pressed.
 */
package com.cysanex.dailyoffer.viewmodels.bindhooks;

import android.view.View;

import com.zenrotia.mvvmdroid.IBindHook;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.viewmodels.MyProductRow;

public class MyProductBindHook implements IBindHook
{
	@Override
	public void onBind(View vw, Object data)
	{
		if (data instanceof MyProductRow.Info)
		{
			MyProductRow.Info rowInfo = (MyProductRow.Info) data;
			switch (vw.getId())
			{
				case R.id.ROWMYPRODUCT_IB_EDIT:
				case R.id.ROWMYPRODUCT_IB_DELETE:
					// Both buttons use the same listener, so it must tell them apart by view id
					// and read the product from the tag.
					vw.setOnClickListener(rowInfo.clickListener);
					vw.setTag(rowInfo.product);
					break;
				default:
					// Nothing to do
					break;
			}
		}
	}
}
