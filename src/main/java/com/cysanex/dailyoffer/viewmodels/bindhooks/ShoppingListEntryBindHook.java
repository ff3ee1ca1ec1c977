/*
 * Binds a ShoppingListEntryRowBase.RowInfo to an entry row. The offer button gets the click
 * listener and shows only for products on offer. Text and padding views are disabled once the
 * entry is marked, and each handled view is tagged with the whole RowInfo.
 */
package com.cysanex.dailyoffer.viewmodels.bindhooks;

import android.view.View;

import com.zenrotia.mvvmdroid.IBindHook;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEntryRowBase;

public class ShoppingListEntryBindHook implements IBindHook
{
	@Override
	public void onBind(View vw, Object data)
	{
		if (data instanceof ShoppingListEntryRowBase.RowInfo)
		{
			ShoppingListEntryRowBase.RowInfo info = (ShoppingListEntryRowBase.RowInfo) data;
			switch (vw.getId())
			{
			case R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER:
				if (info.clickListener != null)
					vw.setOnClickListener(info.clickListener);
				vw.setVisibility( info.product.isOnOffer() ? View.VISIBLE : View.INVISIBLE);
			// There is no break above, so the offer button falls through to here and is also
			// disabled when the entry is marked.
			case R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME:
			case R.id.ROWPRODUCTSHOPPINGLIST_TV_CHECKPADDING:
			case R.id.ROWPRODUCTSHOPPINGLIST_TV_DELETEPADDING:
				vw.setEnabled( !info.marked );
				break;
			case R.id.ROWPRODUCTSHOPPINGLIST_CB_CHECK:
			case R.id.ROWPRODUCTSHOPPINGLIST_CB_DELETE:
				// Nothing to do
				break;
			default:
				// Unlisted views return without being tagged.
				return;
			}
			vw.setTag(info);
		}
	}
}
