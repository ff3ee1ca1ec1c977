/*
 * Shows product categories as an expandable list whose rows can be checked into or out of one
 * shopping list, chosen by the shoppinglist_id extra. onStart creates the repository and loads the
 * list, then fills the groups on a background thread. A group's products load only on its first
 * expand, through a worker thread that shows a progress dialog. Each finished load is handed back
 * to the UI thread, which replaces the view-model collection and calls notifyObservers. Checkbox
 * changes from the binder edit the loaded list and save it at once, while header buttons lead home
 * or to search.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IMessenger;
import com.cysanex.dailyoffer.services.ISoundPlayer;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.BrowseGroup;
import com.cysanex.dailyoffer.viewmodels.BrowseRow;
import com.cysanex.dailyoffer.viewmodels.CategorizedProductsList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BrowseActivity extends BaseActivity implements ModelBinder.OnModelChangeListener, View.OnClickListener, ExpandableListView.OnGroupExpandListener
{
	private static final String TAG = BrowseActivity.class.getName();
	
	/**
	 * Created in getShoppingList on each onStart and read by both the category thread and the
	 * product loader threads.
	 */
	private IDbRepository mRepository;
	/**
	 * Holds the groups and their rows; the loader threads build their lists apart and swap them in
	 * only on the UI thread.
	 */
	private CategorizedProductsList mViewModel;
	/**
	 * Null until loaded, and stays null if loading failed; while null, checkbox changes are
	 * ignored and search opens without a list id.
	 */
	private ShoppingList mShoppingList;
	private ISoundPlayer mSoundPlayer;
	private IMessenger mMessenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        setupActionBar();
        setupListeners();
        mSoundPlayer = Factory.createSoundPlayer(this);
        mMessenger = Factory.createMessenger(this);
    	mViewModel = new CategorizedProductsList();
    	// Binds the view model to the whole window, with this activity as the listener that
    	// receives onModelChanged.
    	ModelBinder.bind(mViewModel, getWindow().getDecorView(), this);
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Must run first because it creates mRepository, which the category thread reads; both run
    	// on every start, so returning to the screen reloads the list and the categories.
    	getShoppingList();
        populateCategories();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getSupportMenuInflater().inflate(R.menu.activity_browse, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) 
        {
        	finish();
        } 
		else if (id == R.id.action_search) 
		{
            Bundle bundle = new Bundle();
            if (mShoppingList != null)
            {
            	// Passed under the same key this screen reads its own list from.
            	bundle.putInt("shoppinglist_id", mShoppingList.getId());
            }
        	Util.startSimpleActivity(this, SearchActivity.class, bundle);
        } 
		else
		{
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /**
     * Only a row's selection checkbox is handled. Its tag must hold the product id as an Integer
     * and the value must be a Boolean. Each toggle updates the list, plays a sound, shows a toast
     * and saves the whole list; without a loaded list it does nothing.
     */
    public void onModelChanged(View view, Object value) 
    {
		if (mShoppingList != null && view != null && view.getId() == R.id.ROWBROWSE_CB_SELECTED)
		{
			Object tag = view.getTag();
			if (tag != null && tag instanceof Integer && value instanceof Boolean)
			{
				Boolean selected = (Boolean)value;
				Integer productId = (Integer)view.getTag();
				String logMessage = String.format("List \"%s\": %s product #%d", mShoppingList.getName(), (selected == true ? "Added" : "Removed"), productId);
				if (selected)
				{
					mShoppingList.addProductId(productId);
					mSoundPlayer.play(R.raw.itemadded);
					mMessenger.show(R.layout.toast_itemadded); 
				}
				else
				{
					mShoppingList.removeProductId(productId);
					mSoundPlayer.play(R.raw.itemremoved);
					mMessenger.show(R.layout.toast_itemremoved); 
				}
				Log.i(TAG, logMessage);
		    	mRepository.save(mShoppingList);
			}
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) 
	{
		// Empty rows mean the group has not been loaded yet; a category that yields no products
		// stays empty and is queried again on every expand.
		List<BrowseRow> rows = mViewModel.groupList.get(groupPosition).rows;
		if (rows.size() == 0)
		{
			// Constructed here on the UI thread, which is also where its progress dialog gets
			// created.
			ProductPopulator populator = new ProductPopulator(groupPosition);
			populator.start();
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The header buttons wired in setupActionBar and the offer button in each row all come
		// through this one handler.
		switch (v.getId())
		{
		    case R.id.ABBROWSE_BT_HOME:
		    	Util.returnToHome(this);
		    	break;
		    	
		    case R.id.ABBROWSE_BT_SEARCH:
	            Bundle bundle = new Bundle();
	            if (mShoppingList != null)
	            {
	            	bundle.putInt("shoppinglist_id", mShoppingList.getId());
	            }
	        	Util.startSimpleActivity(this, SearchActivity.class, bundle);
		    	break;
		    	
		    case R.id.ROWBROWSE_IB_OFFER:
	        	// The offer button's tag must be a String key for the offer detail screen; any
	        	// other tag is ignored.
	        	Object tag = v.getTag();
	        	if (tag != null && tag instanceof String)
	        	{
	        		Util.forwardToOfferDetailActivity(this, (String)tag);
	        	}
		    	break;
		}
	}
    
    private void setupActionBar()
    {
    	ActionBar actionBar = getSupportActionBar();
		View view = getLayoutInflater().inflate(R.layout.ab_browse);
		View menu = view.findViewById(R.id.ABBROWSE_BT_HOME);
		View search = view.findViewById(R.id.ABBROWSE_BT_SEARCH);
		if (menu != null)
		{
	    	menu.setOnClickListener(this);
		}
    	if (search != null)
		{
			search.setOnClickListener(this);
		}
    	actionBar.setCustomView(view);
		// Only the custom flag is set, so the default title and home display are turned off in
		// favor of the inflated header.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void setupListeners()
    {
    	View container = findViewById(R.id.BROWSE_XLV_CONTAINER);
    	if (container instanceof ExpandableListView)
    	{
    		ExpandableListView list = (ExpandableListView)container;
    		// Expanding a group triggers the lazy product load in onGroupExpand.
    		list.setOnGroupExpandListener(this);
    	}
    }
    
    /**
     * Any failure, such as a missing extras bundle, is only logged and leaves mShoppingList null.
     * The repository is created first, so the categories still load.
     */
    private void getShoppingList()
    {
    	try
    	{
    		Context context = getApplicationContext();
    		mRepository = Factory.createDbRepository(context);
    		int shoppingListId = getIntent().getExtras().getInt("shoppinglist_id");
    		mShoppingList = mRepository.getShoppingListById(shoppingListId);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, e.getMessage(), e);
    	}
    }
    
    private void populateCategories()
    {
    	Runnable populator = new Runnable() 
    	{
    		public void run()
    		{
    			// Runs off the UI thread; the new group list is built and sorted locally before
    			// anything visible changes.
    			List<Category> categories = mRepository.getCategories();
    			final List<BrowseGroup> groups = new LinkedList<BrowseGroup>();
    			for (Category category : categories)
    			{
    				BrowseGroup group = new BrowseGroup(category);
    				groups.add(group);
    			}
    			Collections.sort(groups);
    			Runnable update = new Runnable()
    			{
    				public void run()
    				{
    					// The live collection is replaced only here on the UI thread, followed by
    					// a single notify for the bound views.
    					mViewModel.groupList.productCategories.clear();
    	    			mViewModel.groupList.productCategories.addAll(groups);
    	    			mViewModel.groupList.notifyObservers(null);
    				}
    			};
    			runOnUiThread(update);
    		}
    	};
    	
    	Thread thread = new Thread(populator);
    	thread.start();
    }

    private class ProductPopulator extends Thread
    {
    	/**
    	 * Created in the constructor and shown in start before the thread runs, then dismissed on
    	 * the UI thread once the rows are in place.
    	 */
    	private ProgressDialog mDialog;
    	private final int mGroupPosition;
    	
    	ProductPopulator(int groupPosition)
    	{
    		super();
    		mGroupPosition = groupPosition;
    		mDialog = Util.createWaitDialog(BrowseActivity.this, "%1d%%");
    	}
    	
		public void run()
		{
			// Captured once so the update applies to the same view model and group the rows were
			// loaded for.
			final CategorizedProductsList viewModel = mViewModel;
			final BrowseGroup group = viewModel.groupList.get(mGroupPosition);
			int categoryId = group.category.getId();
			List<SubCategory> subCategories = mRepository.getSubCategoriesByCategoryId(categoryId);
			final List<BrowseRow> rows = getRows(subCategories);
			Runnable update = new Runnable()
			{
				public void run()
				{
					group.rows.clear();
	    			group.rows.addAll(rows);
	    			viewModel.groupList.notifyObservers(null);
	    			mDialog.dismiss();
				}
			};
			BrowseActivity.this.runOnUiThread(update);
		}

		/**
		 * Shows the dialog on the calling UI thread before the worker starts, so it is visible
		 * before any progress update.
		 */
		public void start()
		{
			mDialog.show();
			super.start();
		}
		
		private List<BrowseRow> getRows(List<SubCategory> subCategories)
		{
			List<BrowseRow> rows = new LinkedList<BrowseRow>();
			int productsCount = 0;
			int iteration = 0;
			for (int i = 0; i < subCategories.size(); i++)
			{
				SubCategory subCategory = subCategories.get(i);
				int subCategoryId = subCategory.getId();
				List<Product> products = mRepository.getProductsForShowBySubCategoryId(subCategoryId);
				productsCount += products.size();
				for (int j = 0; j < products.size(); j++)
				{
					Product product = products.get(j);
					BrowseRow row = BrowseRow.from(product, mShoppingList);
					// estimate the category total from the average product count of the sub categories seen so far
					int approximateProductTotalForCategory = productsCount / (i + 1) * subCategories.size();
					rows.add(row);
					iteration++;
					// With 3 sub categories and 4 products in the first, the estimate is 4 / 1 * 3
					// = 12 and the first row sets 1 * 100 / 12 = 8; the division truncates before
					// the multiply, so 5 products over 2 of 3 sub categories give 5 / 2 * 3 = 6.
					// The guard skips progress while every sub category so far was empty.
					// setProgress is called from the worker thread.
					if (approximateProductTotalForCategory > 0)
					{
						mDialog.setProgress(iteration * 100 / approximateProductTotalForCategory);
					}
				}
			}
			// Sorted once after all sub categories, so the final order comes from BrowseRow's
			// ordering rather than from load order.
			Collections.sort(rows);
			return rows;
		}
    }
}
