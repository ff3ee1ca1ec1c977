/*
 * Renames an existing product whose id comes from the PRODUCTID_KEY extra. getInitialName runs
 * while the screen is built and loads the repository and the product, then fills the field with
 * the current name. saveEntity sets the new name and returns the repository's save result. Without
 * extras or a matching product the field starts empty and saving returns false, so OK never closes
 * the screen.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.services.IDbRepository;

public class EditProductActivity extends CreateEditProductActivity 
{
	private static final String TAG = EditProductActivity.class.getName();
    public static final String PRODUCTID_KEY = "productid";
    private IDbRepository mRepository;
    private Product mProduct;
    
	@Override
	protected String getInitialName()
	{
		mRepository = Factory.createDbRepository(getApplicationContext());
		mProduct = getProduct(getIntent(), mRepository);
		return mProduct != null ? mProduct.getName() : null;
	}
	
	private static Product getProduct(Intent intent, IDbRepository repository)
	{
		Product item = null;
		if (intent != null && repository != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// getInt yields 0 when the key is absent, and that id is looked up like any other.
				int id = bundle.getInt(PRODUCTID_KEY);
				item = repository.getProductById(id);
			}
		}
		return item;
	}
	
	@Override
	protected boolean saveEntity()
	{
		boolean success = false;
		String name = getEntityName();
		if (mRepository != null && mProduct != null && isNameValid(name))
		{
			mProduct.setName(name);
			success = mRepository.save(mProduct);
			if (!success)
				Log.i(TAG, String.format("List #%d: Renamed to \"%s\"", mProduct.getId(), name));
		}
		return success;
	}
}
