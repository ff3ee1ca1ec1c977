/*
 * Serves the repository interface from a SQLite database whose tables for shopping lists,
 * categories, subcategories, products and list-to-product links are all created by this class.
 * Reads build a SQL string, pass it to a request object along with a list for it to fill, and run
 * it through mDbProvider.requestDbSync. Single-item lookups return an item only when exactly one
 * comes back. Saves use INSERT OR REPLACE and then copy the resulting row id back into the model.
 * Deletes remove dependent rows in code (subcategories, then products, then link rows) before
 * removing the row itself. DbSchemaCallback creates and seeds the schema and passes version
 * upgrades to mDbUpgrader.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrotia.sqlitehelper.factories.DbProviderFactory;
import com.zenrotia.sqlitehelper.services.IDbProvider;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Node;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.ShoppingListEntry;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IDbUpgrader;
import com.cysanex.dailyoffer.services.impl.dbcallbacks.CategoriesRequest;
import com.cysanex.dailyoffer.services.impl.dbcallbacks.CommandRequest;
import com.cysanex.dailyoffer.services.impl.dbcallbacks.ProductsRequest;
import com.cysanex.dailyoffer.services.impl.dbcallbacks.RowIdRequest;
import com.cysanex.dailyoffer.services.impl.dbcallbacks.ShoppingListsRequest;
import com.cysanex.dailyoffer.services.impl.dbcallbacks.SubCategoriesRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * Database backend implementation for SQLite.
 * <p>
 * Relations are implemented and managed manually by this backend.
 * <p>
 * Note that the product table has a lower off-limits bound of 1,000,000:
 * custom products get an id exceeding the off-limits reserved range. Id
 * generation for new user generated products is handled automatically by this
 * backend.
 * 
 */
public class SqliteBackend implements IDbRepository
{
	/**
	 * Log tag used when schema creation throws a SQLException.
	 */
	private static final String TAG = SqliteBackend.class.getName();

	// Tables
	final private String SHOPPINGLISTS = "shoppinglists";
	final private String CATEGORIES = "categories";
	final private String SUBCATEGORIES = "subcategories";
	final private String PRODUCTS = "products";
	final private String SHOPPINGLIST2PRODUCT = "shoppinglist2product";

	// Base tables
	final private String CREATE_SHOPPINGLISTS = new StringBuilder().append(String.format("CREATE TABLE IF NOT EXISTS %s(", SHOPPINGLISTS)).append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("name TEXT)").toString();

	/**
	 * Categories and subcategories use AUTOINCREMENT, so a row inserted with a null id gets a new
	 * id from SQLite.
	 */
	final private String CREATE_CATEGORIES = new StringBuilder().append(String.format("CREATE TABLE IF NOT EXISTS %s(", CATEGORIES)).append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("name TEXT)")
			.toString();

	// Secondary tables
	final private String CREATE_SUBCATEGORIES = new StringBuilder().append(String.format("CREATE TABLE IF NOT EXISTS %s(", SUBCATEGORIES)).append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("name TEXT,")
			.append(String.format("category_id INTEGER NOT NULL REFERENCES %s(id))", CATEGORIES)).toString();

	/**
	 * Unlike the other tables, product ids have no AUTOINCREMENT; user-generated products get ids
	 * assigned by getNextCustomProductId instead.
	 */
	final private String CREATE_PRODUCTS = new StringBuilder().append(String.format("CREATE TABLE IF NOT EXISTS %s(", PRODUCTS)).append("id INTEGER PRIMARY KEY,").append("name TEXT,")
			.append("type INTEGER,").append("barcode TEXT,").append("summary TEXT,").append(String.format("subcategory_id INTEGER NOT NULL REFERENCES %s(id))", SUBCATEGORIES)).toString();

	// Unifying tables
	final private String CREATE_SHOPPINGLIST2PRODUCT = new StringBuilder().append(String.format("CREATE TABLE IF NOT EXISTS %s(", SHOPPINGLIST2PRODUCT)).append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("marked INTEGER,").append(String.format("shoppinglist_id INTEGER NOT NULL REFERENCES %s(id),", SHOPPINGLISTS))
			.append(String.format("product_id INTEGER NOT NULL REFERENCES %s(id))", PRODUCTS)).toString();

	/**
	 * Provider that every query and command in this class runs through synchronously.
	 */
	final private IDbProvider mDbProvider;
	/**
	 * Used by DbSchemaCallback, both after the initial create and on version upgrades.
	 */
	final private IDbUpgrader mDbUpgrader;

	// Statements
	final private String INIT_CATEGORIES = String.format("INSERT INTO %s VALUES(%s, %s)", CATEGORIES, idToString(MYPRODUCTS_CATEGORYID), quoteAndEscape(MYPRODUCT_CATEGORYNAME));

	/**
	 * Seeds the subcategory row, pointing its category_id at the category inserted by
	 * INIT_CATEGORIES, so onCreate must run that insert first.
	 */
	final private String INIT_SUBCATEGORIES = String
			.format("INSERT INTO %s VALUES(%s, %s, %s)", SUBCATEGORIES, idToString(MYPRODUCTS_SUBCATEGORYID), quoteAndEscape(MYPRODUCT_SUBCATEGORYNAME), idToString(MYPRODUCTS_CATEGORYID));

	/**
	 * Creates the backend and opens its database provider.
	 * 
	 * @param context
	 *            the application's context.
	 * @param dbUpgrader
	 *            the upgrader that will be used internally, in order to update
	 *            the backend's internal representation, if needed.
	 */
	public SqliteBackend(Context context, IDbUpgrader dbUpgrader)
	{
		// Assigned before the provider is created, so it is already set if the provider calls the
		// schema callback during creation.
		mDbUpgrader = dbUpgrader;
		mDbProvider = DbProviderFactory.create(context, DB_NAME, DB_VERSION, new DbSchemaCallback());
	}

	/**
	 * @see IDbRepository#getCategories
	 */
	@Override
	public List<Category> getCategories()
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s", CATEGORIES);

		List<Category> innerResult = new LinkedList<Category>();
		// The request fills innerResult while requestDbSync runs; if there are no rows, the
		// returned list is empty rather than null.
		CategoriesRequest categoriesRequest = new CategoriesRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(categoriesRequest);

		return innerResult;
	}

	@Override
	public Category getCategoryById(int id)
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE id = %d LIMIT 1", CATEGORIES, id);

		List<Category> innerResult = new LinkedList<Category>();
		CategoriesRequest categoriesRequest = new CategoriesRequest(COMMANDTEXT, innerResult);

		Category result = null;

		mDbProvider.requestDbSync(categoriesRequest);

		// With LIMIT 1 the list holds zero or one item, so an id with no row yields null.
		if (1 == innerResult.size())
			result = innerResult.get(0);

		return result;
	}

	/**
	 * @see IDbRepository#getSubCategories
	 */
	@Override
	public List<SubCategory> getSubCategories()
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s", SUBCATEGORIES);

		List<SubCategory> innerResult = new LinkedList<SubCategory>();
		SubCategoriesRequest subcategoriesRequest = new SubCategoriesRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(subcategoriesRequest);

		return innerResult;
	}

	/**
	 * @see IDbRepository#getSubCategoriesByCategoryId
	 */
	@Override
	public List<SubCategory> getSubCategoriesByCategoryId(int categoryId)
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE category_id = %d", SUBCATEGORIES, categoryId);

		List<SubCategory> innerResult = new LinkedList<SubCategory>();
		SubCategoriesRequest subcategoriesRequest = new SubCategoriesRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(subcategoriesRequest);

		return innerResult;
	}

	@Override
	public SubCategory getSubCategoryById(int subCategoryId)
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE id = %d LIMIT 1", SUBCATEGORIES, subCategoryId);

		List<SubCategory> innerResult = new LinkedList<SubCategory>();
		SubCategoriesRequest subcategoriesRequest = new SubCategoriesRequest(COMMANDTEXT, innerResult);

		SubCategory result = null;
		mDbProvider.requestDbSync(subcategoriesRequest);

		if (1 == innerResult.size())
			result = innerResult.get(0);

		return result;
	}

	@Override
	public Product getProductById(int productId)
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE id = %d LIMIT 1", PRODUCTS, productId);

		List<Product> innerResult = new LinkedList<Product>();
		ProductsRequest productsRequest = new ProductsRequest(COMMANDTEXT, innerResult);
		Product result = null;

		mDbProvider.requestDbSync(productsRequest);

		if (1 == innerResult.size())
			result = innerResult.get(0);

		return result;
	}

	@Override
	public ShoppingList getShoppingListById(int shoppingListId)
	{
		final StringBuilder builder = new StringBuilder();
		// The LEFT OUTER JOIN keeps a list that has no entries, giving one row with null
		// product_id. ORDER BY keeps each list's joined rows next to each other.
		builder.append("SELECT %1$s.id, %1$s.name, %2$s.product_id, %2$s.marked ").append("FROM %1$s LEFT OUTER JOIN %2$s ").append("ON %1$s.id = %2$s.shoppinglist_id ")
				.append("WHERE %1$s.id = %3$d ").append("ORDER BY %1$s.id");

		final String COMMANDTEXT = String.format(builder.toString(), SHOPPINGLISTS, SHOPPINGLIST2PRODUCT, shoppingListId);

		List<ShoppingList> innerResult = new LinkedList<ShoppingList>();
		ShoppingListsRequest shoppingListsRequest = new ShoppingListsRequest(COMMANDTEXT, innerResult);
		ShoppingList result = null;

		mDbProvider.requestDbSync(shoppingListsRequest);

		// A list with three entries gives three joined rows, but a result is returned only when
		// the request turns them into exactly one ShoppingList.
		if (1 == innerResult.size())
			result = innerResult.get(0);

		return result;
	}

	/**
	 * @see IDbRepository#getShoppingLists
	 */
	@Override
	public List<ShoppingList> getShoppingLists()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("SELECT %1$s.id, %1$s.name, %2$s.product_id, %2$s.marked ").append("FROM %1$s LEFT OUTER JOIN %2$s ").append("ON %1$s.id = %2$s.shoppinglist_id ").append("ORDER BY %1$s.id");

		final String COMMANDTEXT = String.format(builder.toString(), SHOPPINGLISTS, SHOPPINGLIST2PRODUCT);

		List<ShoppingList> innerResult = new LinkedList<ShoppingList>();
		ShoppingListsRequest shoppingListsRequest = new ShoppingListsRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(shoppingListsRequest);

		return innerResult;
	}

	/**
	 * @see IDbRepository#getProductsBySubCategoryId
	 */
	@Override
	public List<Product> getProductsBySubCategoryId(int subcategoryId)
	{
		// Through idToString, a subcategoryId of -1 becomes "subcategory_id = null", which in SQL
		// matches no rows, so the list comes back empty.
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE subcategory_id = %s", PRODUCTS, idToString(subcategoryId));

		List<Product> innerResult = new LinkedList<Product>();
		ProductsRequest productsRequest = new ProductsRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(productsRequest);

		return innerResult;
	}

	@Override
	public List<Product> getProductsForShowBySubCategoryId(int subcategoryId)
	{
		// Restricts the subcategory's products to the user-generated and implicit types; products
		// of any other type are left out.
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE subcategory_id = %s AND (type = %d OR type = %d)", PRODUCTS, idToString(subcategoryId), Product.TYPE_USERGENERATED,
				Product.TYPE_IMPLICIT);

		List<Product> innerResult = new LinkedList<Product>();
		ProductsRequest productsRequest = new ProductsRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(productsRequest);

		return innerResult;
	}

	@Override
	public List<Product> getProductsForShow()
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE type = %d OR type = %d", PRODUCTS, Product.TYPE_USERGENERATED, Product.TYPE_IMPLICIT);

		List<Product> innerResult = new LinkedList<Product>();
		ProductsRequest productsRequest = new ProductsRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(productsRequest);

		return innerResult;
	}

	/**
	 * @see IDbRepository#getProductByBarcode
	 */
	@Override
	public Product getProductByBarcode(String barcode)
	{
		// A null barcode is quoted as empty text, matching products saved with a null barcode,
		// since save stores those as empty text too.
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE barcode = %s", PRODUCTS, quoteAndEscape(barcode));

		List<Product> innerResult = new LinkedList<Product>();
		ProductsRequest productsRequest = new ProductsRequest(COMMANDTEXT, innerResult);

		Product result = null;
		mDbProvider.requestDbSync(productsRequest);

		// There is no LIMIT here, so if two products share a barcode, the list holds two items and
		// null is returned.
		if (1 == innerResult.size())
			result = innerResult.get(0);

		return result;
	}

	/**
	 * @see IDbRepository#getUserGeneratedProducts
	 */
	@Override
	public List<Product> getUserGeneratedProducts()
	{
		final String COMMANDTEXT = String.format("SELECT * FROM %s WHERE type = %d", PRODUCTS, Product.TYPE_USERGENERATED);

		List<Product> innerResult = new LinkedList<Product>();
		ProductsRequest productsRequest = new ProductsRequest(COMMANDTEXT, innerResult);
		mDbProvider.requestDbSync(productsRequest);

		return innerResult;
	}

	/**
	 * @see IDbRepository#save
	 */
	@Override
	public boolean save(Category category)
	{
		boolean result = false;

		if (null != category)
		{
			// A category id of -1 is written as SQL null, so SQLite assigns a new id; an existing
			// id replaces the row with that id.
			final String COMMANDTEXT = String.format("INSERT OR REPLACE INTO %s VALUES(%s, %s)", CATEGORIES, idToString(category.getId()), quoteAndEscape(category.getName()));

			result = executeUpsertSql(COMMANDTEXT, category);
		}

		return result;
	}

	/**
	 * @see IDbRepository#save
	 */
	@Override
	public boolean save(SubCategory subCategory)
	{
		boolean result = false;

		if (null != subCategory)
		{
			final String COMMANDTEXT = String.format("INSERT OR REPLACE INTO %s VALUES(%s, %s, %s)", SUBCATEGORIES, idToString(subCategory.getId()), quoteAndEscape(subCategory.getName()),
					idToString(subCategory.getCategoryId()));

			result = executeUpsertSql(COMMANDTEXT, subCategory);
		}

		return result;
	}

	/**
	 * @see IDbRepository#save
	 */
	@Override
	public boolean save(Product product)
	{
		boolean result = false;

		if (null != product)
		{
			// Only user-generated products with id -1 get an id from the custom range. Any other
			// product with id -1 is inserted with a null id, and SQLite picks the next rowid.
			if (-1 == product.getId() && true == product.isUserGenerated())
			{
				product.setId(getNextCustomProductId());
			}

			final String COMMANDTEXT = String.format("INSERT OR REPLACE INTO %s VALUES(%s, %s, %s, %s, %s, %s)", PRODUCTS, idToString(product.getId()), quoteAndEscape(product.getName()),
					String.valueOf(product.getType()), quoteAndEscape(product.getBarcode()), quoteAndEscape(product.getSummary()), idToString(product.getSubCategoryId()));

			// executeUpsertSql also writes the stored row's id back into the product.
			result = executeUpsertSql(COMMANDTEXT, product);
		}

		return result;
	}

	/**
	 * @see IDbRepository#save
	 */
	@Override
	public boolean save(ShoppingList shoppingList)
	{
		boolean result = false;

		if (null != shoppingList)
		{
			final String COMMANDTEXT = String.format("INSERT OR REPLACE INTO %s VALUES(%s, %s)", SHOPPINGLISTS, idToString(shoppingList.getId()), quoteAndEscape(shoppingList.getName()));

			// Links are rebuilt only after the list row is written, because recreateAssociations
			// uses shoppingList.getId(). For a new list, executeUpsertSql has just set that id
			// from the insert.
			if (true == executeUpsertSql(COMMANDTEXT, shoppingList))
			{
				result = recreateAssociations(shoppingList);
			}
		}

		return result;
	}

	/**
	 * @see IDbRepository#delete
	 */
	@Override
	public boolean delete(Category category)
	{
		boolean result = false;

		if (null != category)
		{
			final String COMMANDTEXT = String.format("DELETE FROM %s WHERE id = %s", CATEGORIES, idToString(category.getId()));

			// Dependent rows go first. With &&, the category row is deleted only if every
			// dependent delete succeeded.
			result = deleteAssociations(category) && executeSql(COMMANDTEXT);
		}

		return result;
	}

	/**
	 * @see IDbRepository#delete
	 */
	@Override
	public boolean delete(SubCategory subCategory)
	{
		boolean result = false;

		if (null != subCategory)
		{
			final String COMMANDTEXT = String.format("DELETE FROM %s WHERE id = %s", SUBCATEGORIES, idToString(subCategory.getId()));

			result = deleteAssociations(subCategory) && executeSql(COMMANDTEXT);
		}

		return result;
	}

	/**
	 * @see IDbRepository#delete
	 */
	@Override
	public boolean delete(Product product)
	{
		boolean result = false;

		if (null != product)
		{
			final String COMMANDTEXT = String.format("DELETE FROM %s WHERE id = %s", PRODUCTS, idToString(product.getId()));

			// Removes this product's link rows first, so no shopping list keeps a product_id
			// pointing at a deleted product.
			result = deleteAssociations(product) && executeSql(COMMANDTEXT);
		}

		return result;
	}

	/**
	 * @see IDbRepository#delete
	 */
	@Override
	public boolean delete(ShoppingList shoppingList)
	{
		boolean result = false;

		if (null != shoppingList)
		{
			final String COMMANDTEXT = String.format("DELETE FROM %s WHERE id = %s", SHOPPINGLISTS, idToString(shoppingList.getId()));

			// Removes all of this list's entries before the list row itself.
			result = deleteAssociations(shoppingList) && executeSql(COMMANDTEXT);
		}

		return result;
	}

	/**
	 * Converts a database row id to a string, suitable to be added into a
	 * directly applicable SQL string.
	 * 
	 * @param id
	 *            Database id to be converted to a string.
	 * @return the string representation of the input id or 'null', if the
	 *         id is -1.
	 */
	private String idToString(int id)
	{
		// Examples: 42 becomes "42", and -1 becomes the SQL keyword null, which lets the database
		// assign an id on insert.
		String result = null;

		if (-1 != id)
			result = String.valueOf(id);
		else
			result = "null";

		return result;
	}

	/**
	 * Escape statement to secure against injections; quotes are added
	 * to a textual value, while textual quotation marks are escaped.
	 * 
	 * @param text
	 *            the text value that needs escaping and quoting.
	 * @return An escaped and quoted string.
	 */
	private String quoteAndEscape(String text)
	{
		String inputText = text;

		// Null is stored as quoted empty text, not SQL NULL.
		if (null == text)
			inputText = "";

		// sqlEscapeString wraps the text in single quotes and doubles any single quotes inside it.
		return DatabaseUtils.sqlEscapeString(inputText);
	}

	/**
	 * Call mDbProvider.requestDbSync on the command provided.
	 * 
	 * @param commandText
	 *            a SQL statement.
	 * 
	 * @return true on success, otherwise false.
	 * 
	 */
	private boolean executeSql(String commandText)
	{
		// The anonymous callback can only use final locals, so it reports through a field of a
		// final holder object. success starts as false, so false is returned unless
		// onCommandComplete runs.
		final ResultHacker result = new ResultHacker();
		final CommandRequest command = new CommandRequest(commandText, new ICommandCallback()
		{
			@Override
			public void onCommandFailed()
			{
				result.success = false;
			}

			@Override
			public void onCommandComplete()
			{
				result.success = true;
			}
		});

		// Runs synchronously, so the callback has set result.success by the time this call
		// returns.
		mDbProvider.requestDbSync(command);

		return result.success;
	}

	/**
	 * Call mDbProvider.requestDbSync on the command provided.
	 * 
	 * @param commandText
	 *            the sql statement to execute.
	 * @param node
	 *            gets the id of the last inserted row.
	 */
	private boolean executeUpsertSql(String commandText, Node node)
	{
		final ResultHacker result = new ResultHacker();
		final CommandRequest commandRequest = new CommandRequest(commandText, new ICommandCallback()
		{
			@Override
			public void onCommandFailed()
			{
				result.success = false;
			}

			@Override
			public void onCommandComplete()
			{
				result.success = true;
			}
		});

		mDbProvider.requestDbSync(commandRequest);

		// After the request has run, its last insert row id is copied into the model, so a row
		// inserted with a null id gets the id SQLite assigned.
		node.setId(commandRequest.getLastInsertRowId());

		return result.success;
	}

	/**
	 * Get the unused highest value for Product Ids.
	 */
	private int getNextCustomProductId()
	{
		// The outer MAX puts a floor of 1,000,000 under the table's highest id.
		final String COMMANDTEXT = String.format("SELECT MAX(1000000, MAX(id)) FROM %s", PRODUCTS);

		RowIdRequest rowIdRequest = new RowIdRequest(COMMANDTEXT);
		mDbProvider.requestDbSync(rowIdRequest);

		// Examples: a highest id of 1000042 gives 1000043, and a highest id of 500 gives 1000000 +
		// 1 = 1000001.
		return rowIdRequest.getId() + 1;
	}

	/**
	 * Deletes obsolete associations and then recreates them according to the
	 * input shopping list.
	 * 
	 * @param shoppingList
	 *            the shopping list containing new relations to be set up.
	 * 
	 */
	private boolean recreateAssociations(ShoppingList shoppingList)
	{
		// Starts as true, so a list with no entries succeeds once its old links are deleted.
		boolean result = true;

		if (deleteAssociations(shoppingList) == true)
		{
			for (ShoppingListEntry shoppingListEntry : shoppingList.getEntries())
			{
				// marked is stored as 1 or 0.
				int isActive = shoppingListEntry.getIsMarked() ? 1 : 0;
				// The null first value lets AUTOINCREMENT assign the link row id.
				String commandText = String.format("INSERT INTO %s VALUES(null, %d, %d, %d)", SHOPPINGLIST2PRODUCT, isActive, shoppingList.getId(), shoppingListEntry.getProductId());

				// Stops at the first failed insert; links inserted before it stay in the table.
				if (false == executeSql(commandText))
				{
					result = false;
					break;
				}
			}
		}
		else
			result = false;

		return result;
	}

	/**
	 * Deletes all sub-categories of the given category.
	 * 
	 * @param category
	 *            the category to remove dependencies from.
	 */
	private boolean deleteAssociations(Category category)
	{
		boolean result = true;
		// Each subcategory is deleted through delete(SubCategory), which in turn removes its
		// products and their links first.
		List<SubCategory> subCategories = getSubCategoriesByCategoryId(category.getId());

		for (SubCategory subCategory : subCategories)
		{
			// After the first failure, || short-circuits, so delete is not called for the
			// remaining subcategories. An empty list returns true.
			if (false == result || false == delete(subCategory))
				result = false;
			else
				result = true;
		}

		return result;
	}

	/**
	 * Deletes all products of the given sub category.
	 * 
	 * @param subCategory
	 *            the sub category to remove dependencies from.
	 */
	private boolean deleteAssociations(SubCategory subCategory)
	{
		boolean result = true;
		List<Product> products = getProductsBySubCategoryId(subCategory.getId());

		for (Product product : products)
		{
			// Same pattern as the category case: after one failed product delete, the remaining
			// products are left in place and false is returned.
			if (false == result || false == delete(product))
				result = false;
			else
				result = true;
		}

		return result;
	}

	/**
	 * Deletes associations between the given Product and all shopping lists.
	 * 
	 * @param product
	 *            the product to remove dependencies from.
	 */
	private boolean deleteAssociations(Product product)
	{
		// The id is formatted with %d, not idToString, so -1 becomes "product_id = -1" and matches
		// nothing.
		final String COMMANDTEXT = String.format("DELETE FROM %s WHERE product_id = %d", SHOPPINGLIST2PRODUCT, product.getId());

		return executeSql(COMMANDTEXT);
	}

	/**
	 * Deletes all associations between the given ShoppingList and all its
	 * products.
	 * 
	 * @param shoppingList
	 *            the shopping list to remove dependencies from.
	 */
	private boolean deleteAssociations(ShoppingList shoppingList)
	{
		final String COMMANDTEXT = String.format("DELETE FROM %s WHERE shoppinglist_id = %d", SHOPPINGLIST2PRODUCT, shoppingList.getId());

		// Called both by delete and by recreateAssociations, where it clears the old entries
		// before they are inserted again.
		return executeSql(COMMANDTEXT);
	}

	/**
	 * Mutable holder that lets the anonymous command callbacks pass a success flag back to the
	 * enclosing method.
	 */
	private static class ResultHacker
	{
		public boolean success;
	}

	/**
	 * Supplies the schema steps to the provider. onCreate creates every table, inserts the seed
	 * category and subcategory, and then runs the upgrader from version 1 to 2. onUpgrade passes
	 * the old and new versions to mDbUpgrader unchanged.
	 */
	private class DbSchemaCallback implements IDbProvider.IDbSchemaCallback
	{
		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase)
		{
			try
			{
				sqLiteDatabase.execSQL(CREATE_CATEGORIES);
				sqLiteDatabase.execSQL(CREATE_SUBCATEGORIES);
				sqLiteDatabase.execSQL(CREATE_PRODUCTS);
				sqLiteDatabase.execSQL(CREATE_SHOPPINGLISTS);
				sqLiteDatabase.execSQL(CREATE_SHOPPINGLIST2PRODUCT);

				// The seed subcategory refers to the seed category, so the category is inserted
				// first.
				sqLiteDatabase.execSQL(INIT_CATEGORIES);
				sqLiteDatabase.execSQL(INIT_SUBCATEGORIES);

				// A fresh database is built at version 1 here, and the upgrader brings it to
				// version 2.
				mDbUpgrader.upgrade(sqLiteDatabase, 1, 2);
			}
			catch (SQLException e)
			{
				// A SQLException is logged and swallowed, so onCreate returns normally and skips
				// any steps after the failing one.
				Log.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
		{
			mDbUpgrader.upgrade(sqLiteDatabase, oldVersion, newVersion);
		}
	}
}
