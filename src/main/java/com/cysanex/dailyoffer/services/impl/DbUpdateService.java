/*
 * Applies a backend sync to the local database on the IntentService worker thread. onHandleIntent
 * reads the parceled categories and products responses from the extras. It writes categories first
 * and then products, through a repository built in onCreate, and then sends the local completion
 * broadcast. The broadcast goes out whenever extras are present, even if a response is missing and
 * nothing was written. Each backend item becomes a save or a delete, and updated products are
 * merged into the stored product with the same id.
 */
package com.cysanex.dailyoffer.services.impl;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.models.backend.BackendCategory;
import com.cysanex.dailyoffer.models.backend.BackendProduct;
import com.cysanex.dailyoffer.models.backend.CategoriesResponse;
import com.cysanex.dailyoffer.models.backend.ProductsResponse;
import com.cysanex.dailyoffer.services.IDbRepository;

/**
 * Intent service for updating DB.
 */
public class DbUpdateService extends IntentService
{
    /**
     * Local broadcast action sent when an update finishes; the sync side registers for this same
     * action.
     */
    public static final String SERVICE_COMPLETION_EVENT = "db-sync-complete";
    /**
     * Extra keys shared with the code that builds the service intent.
     */
    public static final String CATEGORIES_KEY = "categories_key";
    public static final String PRODUCTS_KEY = "products_key";

    private static final String TAG = DbUpdateService.class.getName();
    private static final String SERVICE_NAME = "DB sync service";
    /**
     * Created in onCreate, so it is set before any onHandleIntent call runs.
     */
    private IDbRepository mDbRepository;

    public DbUpdateService()
    {
        // IntentService uses this name for its worker thread.
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mDbRepository = Factory.createDbBackend(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "Starting DB sync service");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "Destroying DB sync service");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();

        // Without extras, nothing is written and no completion broadcast is sent.
        if (bundle != null)
        {
            CategoriesResponse categories = bundle.getParcelable(CATEGORIES_KEY);
            ProductsResponse products = bundle.getParcelable(PRODUCTS_KEY);

            // Both responses are required; with only one, nothing is written but completion is
            // still broadcast.
            if (categories != null && products != null)
            {
                updateCategories(categories);
                updateProducts(products);
            }

            broadcastCompletion();
        }
    }

    /**
     * Created and updated categories go through the same save, so an update overwrites by id.
     * Always returns true.
     */
    private boolean updateCategories(CategoriesResponse response)
    {
        if (response != null)
        {
            // New items.
            if (response.itemsCreated != null)
            {
                for (BackendCategory backendCategory : response.itemsCreated)
                {
                    save(backendCategory);
                }
            }

            // Updated items.
            if (response.itemsUpdated != null)
            {
                for (BackendCategory backendCategory : response.itemsUpdated)
                {
                    save(backendCategory);
                }
            }
        }

        return true;
    }

    /**
     * New items start from an empty Product and updated items from the stored one; both get the
     * backend fields copied in save. Always returns true.
     */
    private boolean updateProducts(ProductsResponse response)
    {
        if (response != null)
        {
            // New items.
            if (response.itemsCreated != null)
            {
                for (BackendProduct backendProduct : response.itemsCreated)
                {
                    Product newProduct = create(backendProduct);
                    save(newProduct, backendProduct);
                }
            }

            // Updated items.
            if (response.itemsUpdated != null)
            {
                for (BackendProduct backendProduct : response.itemsUpdated)
                {
                    Product oldProduct = update(backendProduct);
                    save(oldProduct, backendProduct);
                }
            }
        }

        return true;
    }

    private void broadcastCompletion()
    {
        Intent intent = new Intent(SERVICE_COMPLETION_EVENT);
        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(this);
        broadcastMgr.sendBroadcast(intent);
    }

    private void save(BackendCategory backendCategory)
    {
        if (backendCategory != null)
        {
            // A parentCategoryId of 0 marks a top-level category, and any other value makes a
            // subcategory under that parent. For example, categoryId 7 with parent 3 becomes
            // subcategory 7 of category 3.
            if (backendCategory.parentCategoryId == 0)
            {
                Category category = new Category();
                category.setId(backendCategory.categoryId);
                category.setName(backendCategory.name);

                // A hidden item is deleted by id instead of stored, so a category the backend
                // hides disappears locally.
                if (!backendCategory.hidden)
                {
                    mDbRepository.save(category);
                }
                else
                {
                    mDbRepository.delete(category);
                }
            }
            else
            {
                SubCategory subCategory = new SubCategory();
                subCategory.setId(backendCategory.categoryId);
                subCategory.setName(backendCategory.name);
                subCategory.setCategoryId(backendCategory.parentCategoryId);

                if (!backendCategory.hidden)
                {
                    mDbRepository.save(subCategory);
                }
                else
                {
                    mDbRepository.delete(subCategory);
                }
            }
        }
    }

    private Product create(BackendProduct backendProduct)
    {
        return new Product();
    }

    /**
     * Returns the stored product with this id; if the lookup yields null, save skips the item and
     * the update writes nothing.
     */
    private Product update(BackendProduct backendProduct)
    {
        return mDbRepository.getProductById(backendProduct.productId);
    }

    /**
     * Copies id, name, barcode, summary, type and subcategory over the product. Any other field
     * keeps its value, so an updated product keeps its local ones.
     */
    private void save(Product product, BackendProduct backendProduct)
    {
        if (product != null && backendProduct != null)
        {
            product.setId(backendProduct.productId);
            product.setName(backendProduct.name);
            product.setBarcode(backendProduct.barcode);
            product.setSummary(backendProduct.summary);
            product.setType(backendProduct.type);
            product.setSubCategoryId(backendProduct.subCategoryId);
            mDbRepository.save(product);
        }
    }
}
