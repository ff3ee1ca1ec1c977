/*
 * Shows the entries of one shopping list, whose id arrives in the starting intent, as rows sorted
 * by category name and then product name, and lets the user tick entries or delete them. The setup
 * steps in onCreate create the repository, load the list, set the title and build two view models.
 * repopulate reloads the list, resolves each entry to its product and category through getData,
 * sorts the rows with RowDataComparator and fills both view models in the same product order.
 * Normal mode binds mViewModel and saves check marks at once. Edit mode binds mViewModelEdit,
 * where deleteMarkedEntries removes flagged rows from both models and saves the list; mInEditMode
 * decides which behavior onModelChanged and rowSetChecked follow.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.ShoppingListEntry;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEntryEditList;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEntryEditRow;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEntryList;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEntryRow;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEntryRowBase;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShoppingListDetailActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ModelBinder.OnModelChangeListener {
	
	/*--------------------------------------------------------------------------
	 * Constants
	 *--------------------------------------------------------------------------*/
	public static final String SHOPPINGLISTID_KEY = "shoppinglist_id";
	private static final String TAG = ShoppingListDetailActivity.class.getName();
	
	/*--------------------------------------------------------------------------
	 * Member properties (View model, data model)
	 *--------------------------------------------------------------------------*/
	boolean mInEditMode;
	/**
	 * Rows for normal mode; bound to the window at creation and again by exitEditMode.
	 */
	ShoppingListEntryList mViewModel;
	/**
	 * Rows for edit mode, filled by repopulate with the same products as mViewModel and bound only
	 * by enterEditMode.
	 */
	ShoppingListEntryEditList mViewModelEdit;
	/**
	 * Replaced with a fresh copy from the repository on every repopulate; stays null if the intent
	 * carried no extras.
	 */
	ShoppingList mShoppingList;
	IDbRepository mRepository;
	
	/*--------------------------------------------------------------------------
	 * Member classes
	 *--------------------------------------------------------------------------*/
	private static class RowData {
		/**
		 * The product and the category found through its subcategory, the two values
		 * RowDataComparator sorts by.
		 */
		public Product product;
		public Category category;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppinglist_detail);
		setupListeners();
		// Order matters: setupShoppingList creates mRepository and loads mShoppingList, which
		// setupActionBar reads for the title and setupViewModel's repopulate uses for its id.
		setupShoppingList();
		setupActionBar();
		setupViewModel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, by closing the screen; other items return false so the
		// caller can handle them.
		boolean handled = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onClick(final View sender) {
		switch (sender.getId()) {
		case R.id.SHOPPINGLISTDETAIL_BT_BROWSE:
			startShoppingListActivity(BrowseActivity.class);
			break;
			
		case R.id.SHOPPINGLISTDETAIL_BT_SCAN:
			startShoppingListActivity(ScanActivity.class);
			break;
			
		case R.id.SHOPPINGLISTDETAIL_BT_DELETE:
			enterEditMode();
			break;
			
		case R.id.SHOPPINGLISTDETAIL_BT_CANCEL:
			exitEditMode();
			break;
			
		case R.id.SHOPPINGLISTDETAIL_BT_DELETEFINAL:
			deleteMarkedEntries();
			break;
			
		case R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER:
			// The offer button's tag holds the row's RowInfo; only a product with an offer id
			// opens the offer detail screen, so taps on other products do nothing.
			if (sender.getTag() instanceof ShoppingListEntryRowBase.RowInfo) {
				final ShoppingListEntryRowBase.RowInfo info = (ShoppingListEntryRowBase.RowInfo) sender.getTag();
				final String offerId = info.product.getOfferId();
				if (offerId != null) {
					Util.forwardToOfferDetailActivity(this, offerId);
				}
			}
			break;
        default:
            break;
		}
	}
	
	/**
	 * Row taps are ignored; rows respond through their own check boxes and offer buttons.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onModelChanged(final View sender, final Object data) {
        final Object tag = sender.getTag();
		// Called by ModelBinder when a bound view changes; only a CheckBox whose tag is a RowInfo
		// and whose new value is a Boolean is handled, everything else is ignored.
		if (sender instanceof CheckBox && tag instanceof ShoppingListEntryRowBase.RowInfo && data instanceof Boolean) {
			final CheckBox checkBox = (CheckBox) sender;
			final boolean checked = (Boolean) data;
			final ShoppingListEntryRowBase.RowInfo info = (ShoppingListEntryRowBase.RowInfo) tag;
			// In normal mode a check change is written to the list and saved immediately; in edit
			// mode it only sets the row's marked flag and nothing is stored.
			if (!mInEditMode) {
				mShoppingList.setProductMark(info.product.getId(), checked);
				mRepository.save(mShoppingList);
			}
			info.marked = checked;
			
			// Update the enabled state of the row's views to reflect the check mark.
			rowSetChecked((View) checkBox.getParent(), checked);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from the repository so changes saved while this screen was stopped are shown.
		repopulate();
	}
	
	/**
	 * Configures the handlers
	 */
	private void setupListeners() {
		// Views missing from the layout are skipped.
		final int[] resourceIds = new int[] {
			R.id.SHOPPINGLISTDETAIL_BT_BROWSE,
			R.id.SHOPPINGLISTDETAIL_BT_SCAN,
			R.id.SHOPPINGLISTDETAIL_BT_DELETE,
			R.id.SHOPPINGLISTDETAIL_BT_CANCEL,
			R.id.SHOPPINGLISTDETAIL_BT_DELETEFINAL
		};
		
		for (int resourceId : resourceIds) {
			final View view = findViewById(resourceId);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}
	
	private void setupShoppingList() {
		final Intent intent = getIntent();
		
		// Created before the list lookup; all later loading and saving goes through this
		// repository.
		mRepository = Factory.createDbRepository(this);
		
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing key yields -1, which is passed to the repository unchanged.
				int shoppingListId = bundle.getInt(SHOPPINGLISTID_KEY, -1);
				mShoppingList = mRepository.getShoppingListById(shoppingListId);
			}
		}
	}
	
	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		if (mShoppingList != null) {
			bar.setTitle(mShoppingList.getName());
		}
	}
	
	private void setupViewModel() {
		// Create viewmodels and repopulate the data model
		mViewModel = new ShoppingListEntryList();
		mViewModelEdit = new ShoppingListEntryEditList();
		// Filled before binding, so the first bind already sees the rows.
		repopulate();
		
		// Bind it to the parent view.
        ModelBinder.bind(mViewModel, getWindow().getDecorView(), this);
	}
	
	/**
	 * Converts the ShoppingList object in a collection of RowData objects.
	 */
	private List<RowData> getData() {
		final List<RowData> list = new LinkedList<RowData>();
		// Lookups are cached by id: ten products in the same subcategory cost one subcategory
		// query and one category query instead of ten of each.
		SparseArray<Category> categoryCache = new SparseArray<Category>();
		SparseArray<SubCategory> subCategoryCache = new SparseArray<SubCategory>();
		
		for (ShoppingListEntry entry : mShoppingList.getEntries()) {
			// Products are not cached, so each entry costs one product query.
			final Product product = mRepository.getProductById(entry.getProductId());
			final int subCategoryId = product.getSubCategoryId();

			SubCategory subCategory = subCategoryCache.get(subCategoryId);
			if (subCategory == null) {
				subCategory = mRepository.getSubCategoryById(subCategoryId);
				// Entries whose subcategory or category cannot be found are dropped, so fewer rows
				// can be shown than the list has entries.
				if (subCategory == null) {
					continue;
				}
				subCategoryCache.put(subCategoryId, subCategory);
			}
			
			final int categoryId = subCategory.getCategoryId();
			Category category = categoryCache.get(categoryId);
			if (category == null) {
				category = mRepository.getCategoryById(categoryId);
				if (category == null) {
					continue;
				}
				categoryCache.put(categoryId, category);
			}
			
			RowData rowData = new RowData();
			rowData.category = category;
			rowData.product = product;
			list.add(rowData);
		}
		
		return list;
	}
	
	/**
	 * Sorts the given list in place and returns it; null passes through unsorted.
	 */
	private List<RowData> sortData(List<RowData> list) {
		if (list != null) {
			Collections.sort(list, new RowDataComparator());
		}
		return list;
	}
	
	private static class RowDataComparator implements Comparator<RowData> {

		@Override
		public int compare(RowData lhs, RowData rhs) {
			int result = 0;

			String str1 = lhs.category.getName();
			String str2 = rhs.category.getName();
			result = Util.compareWithoutAccents(str1, str2);
			// The MYPRODUCTS rule applies only when the category names differ: e.g. lhs category
			// "Fruit" against rhs MYPRODUCTS named "Apples" compares positive, then the rhs check
			// sets -1, so Fruit sorts first. If both categories share a name the rule is skipped.
			if (result != 0) {
				// Category 100000 is always sorted last
				if (rhs.category.getId() == IDbRepository.MYPRODUCTS_CATEGORYID)
					result = -1;
				if (lhs.category.getId() == IDbRepository.MYPRODUCTS_CATEGORYID)
					result = 1;
			}
			
			// Rows whose category names compare equal, including rows of the same category, are
			// ordered by product name without regard to accents.
			if (result == 0) {
				str1 = lhs.product.getName();
				str2 = rhs.product.getName();
				result = Util.compareWithoutAccents(str1, str2);
			}
	
			return result;
		}
	};
	
	private void repopulate() {
		try {
			// Reloads by id first, so getData works on the stored entries; any exception,
			// including one from a null list, is logged and stops the refresh.
			mShoppingList = mRepository.getShoppingListById(mShoppingList.getId());

			final List<RowData> data = getData();
			sortData(data);
			
			// Products are taken in sorted order, so both view models list rows identically.
			final List<Product> products = new LinkedList<Product>();
			for (RowData rowData : data) {
				products.add(rowData.product);
			}
			
			// Populate the viewmodel
			mViewModel.populate(products, mShoppingList, this);
			mViewModelEdit.populate(products, mShoppingList, this);
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	private void startShoppingListActivity(Class<? extends SActivity> cls) {
		final Bundle extras = new Bundle();
		// The started activity receives this list's id under SHOPPINGLISTID_KEY.
		extras.putInt(SHOPPINGLISTID_KEY, mShoppingList.getId());
		Util.startSimpleActivity(this, cls, extras);
	}
	
	private void enterEditMode() {
		final View btnBrowse = findViewById(R.id.SHOPPINGLISTDETAIL_BT_BROWSE);
		final View btnScan = findViewById(R.id.SHOPPINGLISTDETAIL_BT_SCAN);
		final View btnDelete = findViewById(R.id.SHOPPINGLISTDETAIL_BT_DELETE);
		final View btnCancel = findViewById(R.id.SHOPPINGLISTDETAIL_BT_CANCEL);
		final View btnDeleteFinal = findViewById(R.id.SHOPPINGLISTDETAIL_BT_DELETEFINAL);

		// Browse, scan and delete give way to cancel and final delete, then the window is rebound
		// to the edit rows.
		setVisibilityOnView(btnBrowse, View.GONE);
		setVisibilityOnView(btnScan, View.GONE);
		setVisibilityOnView(btnDelete, View.GONE);
		setVisibilityOnView(btnCancel, View.VISIBLE);
		setVisibilityOnView(btnDeleteFinal, View.VISIBLE);
		
		ModelBinder.bind(mViewModelEdit, getWindow().getDecorView(), this);
		
		mInEditMode = true;
	}
	
	private void exitEditMode() {
		final View btnBrowse = findViewById(R.id.SHOPPINGLISTDETAIL_BT_BROWSE);
		final View btnScan = findViewById(R.id.SHOPPINGLISTDETAIL_BT_SCAN);
		final View btnDelete = findViewById(R.id.SHOPPINGLISTDETAIL_BT_DELETE);
		final View btnCancel = findViewById(R.id.SHOPPINGLISTDETAIL_BT_CANCEL);
		final View btnDeleteFinal = findViewById(R.id.SHOPPINGLISTDETAIL_BT_DELETEFINAL);

		// Restores the normal buttons and rebinds the window to the normal rows; marks set in edit
		// mode are not saved here.
		setVisibilityOnView(btnBrowse, View.VISIBLE);
		setVisibilityOnView(btnScan, View.VISIBLE);
		setVisibilityOnView(btnDelete, View.VISIBLE);
		setVisibilityOnView(btnCancel, View.GONE);
		setVisibilityOnView(btnDeleteFinal, View.GONE);
		
		ModelBinder.bind(mViewModel, getWindow().getDecorView(), this);
		
		mInEditMode = false;
	}
	
	private void rowSetChecked(final View rowView, final boolean checked) {
		final View productName = rowView.findViewById(R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME);
		final View productOffer = rowView.findViewById(R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER);
		// A checked row has its name and offer button disabled, an unchecked one enabled.
		productName.setEnabled(!checked);
		productOffer.setEnabled(!checked);
		// Which padding view is toggled depends on mInEditMode: the check padding in normal mode,
		// the delete padding in edit mode.
		if (!mInEditMode) {
			final View checkPadding = rowView.findViewById(R.id.ROWPRODUCTSHOPPINGLIST_TV_CHECKPADDING);
			checkPadding.setEnabled(!checked);
		}
		else {
			final View deletePadding = rowView.findViewById(R.id.ROWPRODUCTSHOPPINGLIST_TV_DELETEPADDING);
			deletePadding.setEnabled(!checked);
		}
	}
	
	private void setVisibilityOnView(View view, int visibility) {
		// Null views are ignored.
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
	
	private void deleteMarkedEntries() {
		final Iterator<ShoppingListEntryEditRow> shoppingListEntryRowIt = mViewModelEdit.rows.iterator();
		while (shoppingListEntryRowIt.hasNext()) {
			final ShoppingListEntryEditRow row = shoppingListEntryRowIt.next();
			// Each edit row flagged deleted is removed from the list, from the edit rows through
			// the iterator, and from the normal rows; the screen stays in edit mode afterwards.
			if (row.deleted) {
				final int productId = row.rowInfo.product.getId();
				mShoppingList.removeProductId(productId);
				shoppingListEntryRowIt.remove();
				deleteEntryByProductId(productId);
			}
		}
		
		// Observers are notified once after all removals, and the list is saved once.
		mViewModelEdit.rows.notifyObservers(null);
		mViewModel.rows.notifyObservers(null);
		mRepository.save(mShoppingList);
	}
	
	private void deleteEntryByProductId(int productId) {
		final Iterator<ShoppingListEntryRow> it = mViewModel.rows.iterator();
		while (it.hasNext()) {
			final ShoppingListEntryRow row = it.next();
			// Every normal row with this product id is removed, not just the first.
			if (row.rowInfo.product.getId() == productId) {
				it.remove();
			}
		}
	}
}
