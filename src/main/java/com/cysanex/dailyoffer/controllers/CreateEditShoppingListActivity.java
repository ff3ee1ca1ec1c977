/*
 * Shopping-list base for the name screen: it supplies the list name label and accepts any
 * non-empty name, including one of only spaces.
 */
package com.cysanex.dailyoffer.controllers;

import com.cysanex.dailyoffer.R;

abstract class CreateEditShoppingListActivity extends CreateEditEntityActivity
{
	@Override
	protected int getLabelResourceId()
	{
		return R.string.label_shoppinglist_name;
	}

	protected boolean isNameValid(String normalizedName) 
	{
		return normalizedName != null && normalizedName.length() > 0;
	}
}
