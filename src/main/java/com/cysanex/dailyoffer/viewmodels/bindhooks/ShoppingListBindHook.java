/*
 * Binds a ShoppingListRow.RowInfo to a shopping-list row. The edit and delete buttons get the
 * row's click listener when one is set, and the name, edit and delete views are tagged with the
 * shopping list.
 */
package com.cysanex.dailyoffer.viewmodels.bindhooks;

import android.view.View;

import com.zenrotia.mvvmdroid.IBindHook;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.viewmodels.ShoppingListRow;

public class ShoppingListBindHook implements IBindHook
{
	@Override
	public void onBind(View vw, Object item)
	{
		if( item instanceof ShoppingListRow.RowInfo)
		{
			ShoppingListRow.RowInfo info = (ShoppingListRow.RowInfo) item;
			switch( vw.getId() )
			{
				case R.id.ROWSHOPPINGLISTS_TV_NAME:
					// Do nothing
					break;
				case R.id.ROWSHOPPINGLISTS_IB_EDIT:
				case R.id.ROWSHOPPINGLISTS_IB_DELETE:
					if (info.clickListener != null)
						vw.setOnClickListener(info.clickListener);
					break;
				default:
					// Views not listed return here, so they are left without the shopping-list tag
					// set below.
					return;
			}
			vw.setTag(info.shoppingList);
		}
	}
}
