/*
 * Renames an existing shopping list whose id comes from the SHOPPINGLISTID_KEY extra.
 * getInitialName runs while the screen is built and loads the repository and the list, then shows
 * the current name. saveEntity applies the typed name and returns the repository's save result.
 * Without extras or a matching list the field starts empty and saving returns false, so the screen
 * stays open.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;

public class EditShoppingListActivity extends CreateEditShoppingListActivity 
{
	private static final String TAG = EditShoppingListActivity.class.getName();
    public static final String SHOPPINGLISTID_KEY = "shoppinglistid";
    private IDbRepository mRepository;
    /**
     * Loaded in getInitialName; stays null when the id was missing or not found, which blocks
     * every save.
     */
    private ShoppingList mShoppingList;
    
	@Override
	protected String getInitialName()
	{
		mRepository = Factory.createDbRepository(getApplicationContext());
		mShoppingList = getShoppingList(getIntent(), mRepository);
		return mShoppingList != null ? mShoppingList.getName() : null;
	}
	
	private static ShoppingList getShoppingList(Intent intent, IDbRepository repository)
	{
		ShoppingList item = null;
		if (intent != null && repository != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// getInt yields 0 when the key is absent, and that id is looked up like any other.
				int id = bundle.getInt(SHOPPINGLISTID_KEY);
				item = repository.getShoppingListById(id);
			}
		}
		return item;
	}
	
	@Override
	protected boolean saveEntity()
	{
		boolean success = false;
		String name = getEntityName();
		if (mRepository != null && mShoppingList != null && isNameValid(name))
		{
			mShoppingList.setName(name);
			success = mRepository.save(mShoppingList);
			if (!success)
				Log.i(TAG, String.format("List #%d: Renamed to \"%s\"", mShoppingList.getId(), name));
		}
		return success;
	}
}
