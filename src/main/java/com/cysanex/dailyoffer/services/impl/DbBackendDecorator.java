/*
 * Wraps a database repository and passes every call through to it, but marks products as on offer
 * before returning them. The promotion data comes from the second, non-database repository. Each
 * decorated read fetches the promo categories and looks up the product's subcategory in the
 * database. It sets the offer flag and promotion id when a promo category lists either the
 * subcategory id or that subcategory's parent category id. Products are changed in place, so the
 * objects returned by the wrapped repository carry the flags themselves.
 */
package com.cysanex.dailyoffer.services.impl;

import android.util.SparseArray;

import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.PromoCategory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IRepository;

import java.util.List;

public class DbBackendDecorator implements IDbRepository
{
    /**
     * Source of all stored data, including the subcategories used to find a product's parent
     * category.
     */
    private final IDbRepository mDbRepository;
    /**
     * Used only for getPromoCategories.
     */
    private final IRepository mRepository;

    public DbBackendDecorator(IDbRepository dbRepository, IRepository repository)
    {
        mDbRepository = dbRepository;
        mRepository = repository;
    }

    @Override
    public List<Category> getCategories()
    {
        return mDbRepository.getCategories();
    }

    @Override
    public Category getCategoryById(int id)
    {
        return mDbRepository.getCategoryById(id);
    }

    @Override
    public List<SubCategory> getSubCategories()
    {
        return mDbRepository.getSubCategories();
    }

    @Override
    public List<SubCategory> getSubCategoriesByCategoryId(int categoryId)
    {
        return mDbRepository.getSubCategoriesByCategoryId(categoryId);
    }

    @Override
    public SubCategory getSubCategoryById(int id)
    {
        return mDbRepository.getSubCategoryById(id);
    }

    @Override
    public Product getProductById(int id)
    {
        Product product = mDbRepository.getProductById(id);
        return decorateProduct(product);
    }

    @Override
    public List<Product> getProductsBySubCategoryId(int subCategoryId)
    {
        List<Product> products = mDbRepository.getProductsBySubCategoryId(subCategoryId);
        return decorateProducts(products);
    }

    @Override
    public List<Product> getProductsForShowBySubCategoryId(int subCategoryId)
    {
        List<Product> products = mDbRepository.getProductsForShowBySubCategoryId(subCategoryId);
        return decorateProducts(products);
    }

    @Override
    public ShoppingList getShoppingListById(int id)
    {
        return mDbRepository.getShoppingListById(id);
    }

    @Override
    public List<ShoppingList> getShoppingLists()
    {
        return mDbRepository.getShoppingLists();
    }

    @Override
    public List<Product> getProductsForShow()
    {
        List<Product> products = mDbRepository.getProductsForShow();
        return decorateProducts(products);
    }

    @Override
    public Product getProductByBarcode(String barcode)
    {
        // Barcode lookups return the stored product as is, with no offer status applied.
        return mDbRepository.getProductByBarcode(barcode);
    }

    @Override
    public List<Product> getUserGeneratedProducts()
    {
        List<Product> products = mDbRepository.getUserGeneratedProducts();
        return decorateProducts(products);
    }

    @Override
    public boolean save(Category category)
    {
        return mDbRepository.save(category);
    }

    @Override
    public boolean save(SubCategory subCategory)
    {
        return mDbRepository.save(subCategory);
    }

    @Override
    public boolean save(Product product)
    {
        return mDbRepository.save(product);
    }

    @Override
    public boolean save(ShoppingList shoppingList)
    {
        return mDbRepository.save(shoppingList);
    }

    @Override
    public boolean delete(Category category)
    {
        return mDbRepository.delete(category);
    }

    @Override
    public boolean delete(SubCategory subCategory)
    {
        return mDbRepository.delete(subCategory);
    }

    @Override
    public boolean delete(Product product)
    {
        return mDbRepository.delete(product);
    }

    @Override
    public boolean delete(ShoppingList shoppingList)
    {
        return mDbRepository.delete(shoppingList);
    }

    /**
     * Builds the subcategory map and fetches the promo categories once per list rather than once
     * per product, so n products cost two extra lookups instead of 2n. Returns the same list
     * object, and passes null through unchanged.
     */
    private List<Product> decorateProducts(List<Product> products)
    {
        if (products != null)
        {
            SparseArray<SubCategory> subCategoryMap = getSubCategoryIdMap();
            List<PromoCategory> promoCategories = mRepository.getPromoCategories();

            for (Product product : products)
            {
                // A product whose subcategory is not in the database gets null here, and
                // setOfferStatus then leaves that product unchanged.
                SubCategory subCategory = subCategoryMap.get(product.getSubCategoryId());
                setOfferStatus(product, subCategory, promoCategories);
            }

            return products;
        }

        return products;
    }

    /**
     * The single-product path fetches just one subcategory by id instead of building the whole
     * map.
     */
    private Product decorateProduct(Product product)
    {
        if (product == null)
        {
            return product;
        }

        List<PromoCategory> promoCategories = mRepository.getPromoCategories();
        SubCategory subCategory = mDbRepository.getSubCategoryById(product.getSubCategoryId());
        setOfferStatus(product, subCategory, promoCategories);
        return product;
    }

    /**
     * Maps each subcategory id to its subcategory. The map is empty when the repository returns
     * null, and for a duplicate id the later entry wins.
     */
    private SparseArray<SubCategory> getSubCategoryIdMap()
    {
        List<SubCategory> subCategories = mDbRepository.getSubCategories();
        SparseArray<SubCategory> subCategoryIdMap =
                new SparseArray<SubCategory>(subCategories != null ? subCategories.size() : 0);

        if (subCategories != null)
        {
            for (SubCategory subCategory : subCategories)
            {
                int id = subCategory.getId();
                subCategoryIdMap.put(id, subCategory);
            }

            return subCategoryIdMap;
        }

        return subCategoryIdMap;
    }

    /**
     * Takes the first match in promo-category order and copies its promotion id. For example, take
     * a product in subcategory 12 whose subcategory has categoryId 3, and a promo category listing
     * [3]. It matches on the parent and is marked on offer with that promo's promotion id. A
     * product with no match keeps whatever offer state it already had.
     */
    private void setOfferStatus(Product product, SubCategory subCategory, List<PromoCategory> promoCategories)
    {
        // Any missing input returns early, leaving the product untouched rather than clearing its
        // offer state.
        if (product == null || subCategory == null || promoCategories == null)
        {
            return;
        }

        boolean offerFound = false;

        for (PromoCategory promoCategory : promoCategories)
        {
            for (int promoCategoryId : promoCategory.getCategoryIds())
            {
                if (promoCategoryId == product.getSubCategoryId() || promoCategoryId == subCategory.getCategoryId())
                {
                    product.setIsOnOffer(true);
                    product.setOfferId(promoCategory.getPromotionId());
                    offerFound = true;
                    // The break only leaves the inner loop; the offerFound check below ends the
                    // outer one.
                    break;
                }
            }

            if (offerFound) break;
        }
    }
}
