/*
 * Creates a new shopping list from the typed name, starting with an empty field; an empty name
 * saves nothing and returns false, so the screen stays open.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Context;

import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;

public class CreateShoppingListActivity extends CreateEditShoppingListActivity 
{
	@Override
	protected String getInitialName()
	{
		return null;
	}
	
	@Override
	protected boolean saveEntity()
	{
		boolean success = false;
		String name = getEntityName();
		Context context = getApplicationContext();
		IDbRepository repository = Factory.createDbRepository(context);
		if (isNameValid(name))
		{
			ShoppingList list = new ShoppingList();
			list.setName(name);
			repository.save(list);
			success = true;
		}
		return success;
	}
}
