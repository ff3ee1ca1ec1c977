/*
 * Product base for the name screen: it supplies the product name label and accepts any non-empty
 * name, including one of only spaces.
 */
package com.cysanex.dailyoffer.controllers;

import com.cysanex.dailyoffer.R;

abstract class CreateEditProductActivity extends CreateEditEntityActivity
{
	@Override
	protected int getLabelResourceId()
	{
		return R.string.label_product_name;
	}

	protected boolean isNameValid(String normalizedName) 
	{
		return normalizedName != null && normalizedName.length() > 0;
	}
}
