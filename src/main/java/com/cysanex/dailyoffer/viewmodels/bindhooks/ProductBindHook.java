/*
 * Binds a Product to a browse row. The offer button shows only for products on offer and carries
 * the offer id as its tag, while the selection checkbox carries the product id.
 */
package com.cysanex.dailyoffer.viewmodels.bindhooks;

import android.view.View;

import com.zenrotia.mvvmdroid.IBindHook;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Product;

public class ProductBindHook implements IBindHook
{
	@Override
	public void onBind(View vw, Object data)
	{
		if( !(data instanceof Product) )
			return;

		Product product = (Product) data;
		switch (vw.getId())
		{
		case R.id.ROWBROWSE_IB_OFFER:
			// INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
			// the product is on offer.
			vw.setVisibility( product.isOnOffer() ? View.VISIBLE : View.INVISIBLE );
			vw.setTag(product.getOfferId() );
			break;
		case R.id.ROWBROWSE_CB_SELECTED:
			vw.setTag(product.getId());
			break;
		default:
			// Not concerned by this view
			break;
		}
	}
}
