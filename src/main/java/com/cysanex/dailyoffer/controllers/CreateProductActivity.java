/*
 * Creates a user product from the typed name, starting with an empty field. The new product gets a
 * random UUID string as its barcode and is filed under IDbRepository.MYPRODUCTS_SUBCATEGORYID.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Context;

import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.services.IDbRepository;

import java.util.UUID;

public class CreateProductActivity extends CreateEditProductActivity 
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
			Product product = new Product();
			product.setName(name);
			// A fresh random UUID gives the product a distinct barcode value without a scanned
			// one.
			product.setBarcode(UUID.randomUUID().toString());
			product.setSubCategoryId(IDbRepository.MYPRODUCTS_SUBCATEGORYID);
			repository.save(product);
			success = true;
		}
		return success;
	}
}
