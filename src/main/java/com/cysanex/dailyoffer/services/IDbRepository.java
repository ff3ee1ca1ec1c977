/*
 * Describes the local store for categories, subcategories, products and shopping lists. Save and
 * delete report success as a boolean, and the lookups return single items by id or barcode, or
 * filtered lists. The constants fix the database name and schema version, and reserve ids and a
 * display name for the category and subcategory that hold products the user creates.
 */
package com.cysanex.dailyoffer.services;

import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.SubCategory;

import java.util.List;

/**
 *
 *  Define the behavior of a local storage implementation for our application.
 */
public interface IDbRepository {
    // resources
    int MYPRODUCTS_CATEGORYID = 100000;
    /**
     * The subcategory id is distinct from the category id, so the two built-in entries never share
     * an id.
     */
    int MYPRODUCTS_SUBCATEGORYID = 200000;
    /**
     * The category and subcategory use the same display text.
     */
    String MYPRODUCT_CATEGORYNAME = "Τα προϊόντα μου";
    String MYPRODUCT_SUBCATEGORYNAME = "Τα προϊόντα μου";

    String DB_NAME = "dailyoffer_db";
    int DB_VERSION = 2;

    /**
     * Callbacks report either a list of results or a failure with no detail.
     */
    interface IQueryCallback<T> {
        void onQueryComplete(List<T> results);
        void onQueryFailed();
    }

    interface ICommandCallback {
        void onCommandComplete();
        void onCommandFailed();
    }

    boolean save(Category category);
    boolean save(SubCategory subCategory);
    boolean save(Product product);
    boolean save(ShoppingList shoppingList);

    boolean delete(Category category);
    boolean delete(SubCategory subCategory);
    boolean delete(Product product);
    boolean delete(ShoppingList shoppingList);


    List<Category> getCategories();

    List<SubCategory> getSubCategories();

    Category getCategoryById(int categoryId);

    SubCategory getSubCategoryById(int subCategoryId);

    Product getProductById(int productId);

    Product getProductByBarcode(String barCode);

    List<Product> getProductsBySubCategoryId(int subCategoryId);

    List<Product> getProductsForShow();

    List<Product> getProductsForShowBySubCategoryId(int subCategoryId);

    List<Product> getUserGeneratedProducts();

    List<SubCategory> getSubCategoriesByCategoryId(int categoryId);

    ShoppingList getShoppingListById(int shoppingListId);

    List<ShoppingList> getShoppingLists();



}
