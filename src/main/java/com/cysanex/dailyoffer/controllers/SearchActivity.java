package com.cysanex.dailyoffer.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IMessenger;
import com.cysanex.dailyoffer.services.ISoundPlayer;
import com.cysanex.dailyoffer.services.IStringMatcher;
import com.cysanex.dailyoffer.util.ObservableArrayList;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.BrowseRow;
import com.cysanex.dailyoffer.viewmodels.SearchRows;

import java.util.Collections;
import java.util.List;

/**
 * The Search activity simply shows up the realtime view of the products to
 * add to a given shopping list.<br>
 * Moreover it is worth to mention that the shopping list to search in is
 * provided as parameters, thru the intent.
 *
 */
public class SearchActivity extends BaseListActivity implements MenuItem.OnActionExpandListener, 
													             SearchView.OnQueryTextListener, 
													             View.OnClickListener,
													             ModelBinder.OnModelChangeListener {
	private static final String TAG = SearchActivity.class.getName();
	
	private SearchView mSearchView;
	private ShoppingList mShoppingList;
	private SearchRows mViewModel;
	private View mEmptyMessage;
	private IDbRepository mRepository;
	private IStringMatcher mStringMatcher;
	/**
	 * Worker that fills the rows. A new one is started on every onStart.
	 */
	private Populator mPopulator;
	private ISoundPlayer mSoundPlayer;
	private IMessenger mMessenger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		setupListView();
		setupActionBar();
		
		mRepository = Factory.createDbRepository(getApplicationContext());
		mStringMatcher = Factory.createStringMatcher();
		mSoundPlayer = Factory.createSoundPlayer(this);
		mMessenger = Factory.createMessenger(this);
		
		// Leaves mShoppingList null on failure. The Populator constructor then throws, onStart
		// logs it, and the list stays empty.
		getShoppingList();
		
		mViewModel = new SearchRows();
		// The binding routes the row checkbox changes to onModelChanged.
		ModelBinder.bind(mViewModel, this.getWindow().getDecorView(), this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Internally it has the menu item, which might not be initialized at
		// onCreate() time.
		if (mSearchView != null) {
			mSearchView.setQuery("", false);
		}
		
		// A worker still loading from an earlier start stops, and what it already posted is dropped.
		if (mPopulator != null) {
			mPopulator.stopAsap();
		}
		try {
			// The constructor clears the rows and the unfiltered copy, and throws
			// IllegalArgumentException when the view model, repository or list is missing.
			mPopulator = new Populator();
			mPopulator.start();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_search, menu);
		
		MenuItem item = menu.findItem(R.id.MI_SEARCH);
		// Expanded at once so the search field is open. Collapsing it finishes the activity.
		item.expandActionView();
		item.setOnActionExpandListener(this);
		if (item.getActionView() instanceof SearchView) {
	 	   mSearchView = (SearchView) item.getActionView();
	 	}
		// Filtering starts disabled. The Populator enables it once unFilteredRows exists.
		setupFiltering();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
			default:
				return false;
		}

		return true;
	}
	
	/*
	 * Implementation of the OnClickListener interface
	 */

	@Override
	public void onClick(View target) {
		switch (target.getId()) {
			case R.id.ROWBROWSE_IB_OFFER:
				Object offerId = target.getTag();
				// Only a String tag is taken as the offer id. The instanceof test already rejects
				// null.
				if ((offerId != null) && (offerId instanceof String)) {
					Util.forwardToOfferDetailActivity(this, (String)offerId);
				}
				
				break;
		}
		
	}
	
	/*
	 * Implementation of the OnQueryTextListener interface
	 */

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Do nothing.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Until the Populator finishes, unFilteredRows is null and typing is ignored.
		if ((mViewModel == null) || (mStringMatcher == null) || 
		     (mViewModel.rows == null) || (mViewModel.unFilteredRows == null)) {
			return true;
		}
		
		// The rows are rebuilt from the unfiltered copy on every change, never filtered from
		// themselves.
		mViewModel.rows.clear();
		
		for (BrowseRow row : mViewModel.unFilteredRows) {
			if (mStringMatcher.isMatch(row.name, newText)) {
				mViewModel.rows.add(row);
			}
		}
		// The empty message shows only when no row matches.
		int visibility = (mViewModel.rows.size() != 0) ? View.GONE : View.VISIBLE;
		mEmptyMessage.setVisibility(visibility);
		mViewModel.rows.notifyObservers(null);
		
		return true;
	}

	/*
	 * Implementation of the ActionBar.OnActionExpandListener interface
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return false;
	}
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Closing the search view closes the screen.
		finish();
		return true;
	}
	
	/*
	 * Implementation of the OnModelChangeListener interface
	 */

	/**
	 * The activity listens to model changes, in order to update the shopping
	 * list model and the persisted database as well.<br>
	 * It is not worth to bind to the model directly (i.e.: implementing OnCheckedChangeListener
	 * in Rowbrowse) because the ShoppingList-related products that are updated must match
	 * with the effective checkbox view that has been clicked by the user.<br>
	 */
	@Override
	public void onModelChanged(View source, Object newValue) {
		// Only changes to the selection checkbox count.
		if ((mShoppingList == null) || (source == null) || (source.getId() != R.id.ROWBROWSE_CB_SELECTED)) {
			return;
		}
		
		Object sourceTag = source.getTag();
		// Needs an Integer product id in the tag and a Boolean value.
		if ((sourceTag == null) || (sourceTag instanceof Integer == false) || (newValue instanceof Boolean == false)) {
			return;
		}
		
		int productId = (Integer)sourceTag;
		boolean isAddPending = (Boolean)newValue;
		
		Log.i(TAG, String.format("List \"%s\": %s product #%s", 
										mShoppingList.getName(), isAddPending ? "Added" : "Removed", productId));
		
		if (isAddPending) {
			mShoppingList.addProductId(productId);
			mSoundPlayer.play(R.raw.itemadded);
			mMessenger.show(R.layout.toast_itemadded);
		}
		else {
			mShoppingList.removeProductId(productId);
			mSoundPlayer.play(R.raw.itemremoved);
			mMessenger.show(R.layout.toast_itemremoved);
		}
		
		// The list is saved after every single toggle.
		mRepository.save(mShoppingList);
		
		// Clear the query in order to be ready for new entries.
		if (mSearchView != null) {
			mSearchView.setQuery("", false);
		}
	}
	
	@Override
	public void finish() {
		// Waits at most 700 ms for the worker. If it is still running after that, the activity
		// finishes anyway.
		if ((mPopulator != null) && (mPopulator.isAlive())) {
			mPopulator.stopAsap();
			try {
				mPopulator.join(700);
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		super.finish();
	}

	/*
	 * Private methods
	 */
	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setIcon(R.drawable.ab_logo);
		}
	}
	
	private void setupListView() {
		mEmptyMessage = findViewById(R.id.SEARCH_IV_EMPTY);
	}
	
	private void getShoppingList() {
		try {
			Bundle extras = getIntent().getExtras();
			
			int listId = extras.getInt("shoppinglist_id");
			mShoppingList = mRepository.getShoppingListById(listId);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	private void setupFiltering() {
		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(this);
			// Disabled until the full product set is loaded.
			mSearchView.setEnabled(false);
		}
	}
	
	/**
	 * It is used to notify the availability of a new item to the binder, when
	 * produced in a worker thread.
	 * Basically it invokes the binder code onto the UI thread.
	 *
	 */
	private class Notification implements Runnable {
		private final BrowseRow mRow;
		private final Populator mSource;
		
		public Notification(BrowseRow row, Populator source) {
			mRow = row;
			mSource = source;
		}
		
		@Override
		public void run() {
			// Runs on the UI thread because the rows are bound to views. Rows of a replaced
			// worker are dropped.
			if (mSource != mPopulator) {
				return;
			}
			mViewModel.rows.add(mRow);
			mViewModel.rows.notifyObservers(null);
		}
		
	}
	
	/**
	 * It performs the Browse items fetching in a worker thread, then it
	 * notifies the consumers about the availability of new items,
	 * via the {@link Notification} internal class object.
	 *
	 */
	private class Populator extends Thread {
		private boolean mQuit;
		
		public Populator() {
			if ((mViewModel == null) || (mRepository == null) || (mShoppingList == null)) {
				throw new IllegalArgumentException();
			}
			
			// Runs on the calling thread, before the worker starts, so old rows are gone first.
			// Typing is ignored until this worker leaves a new unfiltered copy.
			mViewModel.rows.clear();
			mViewModel.unFilteredRows = null;
			mQuit = false;
		}
		
		@Override
		public void run() {
			List<Product> products = mRepository.getProductsForShow();
			for (Product product : products) {
				BrowseRow row = BrowseRow.from(product, mShoppingList);
				runOnUiThread( new Notification(row, this) );
				// Checked after posting, so one more row can still arrive after stopAsap.
				if (mQuit) {
					break;
				}
			}
			
			// This final step also runs after finish stops the worker, using whatever rows were
			// loaded; a worker replaced by a later start skips it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Populator.this != mPopulator) {
						return;
					}
					// A separate copy lets filtering clear the rows without losing the full set.
					// Only the copy is sorted.
					mViewModel.unFilteredRows = new ObservableArrayList<BrowseRow>(mViewModel.rows);
					Collections.sort(mViewModel.unFilteredRows);
					
					if (mSearchView != null) {
						mSearchView.setEnabled(true);
						CharSequence query = mSearchView.getQuery();
						// Reapplies the current query, so the shown rows become sorted and
						// filtered.
						onQueryTextChange(query.toString());
					}
				}
				
			});
		}
		
		public void stopAsap() {
			mQuit = true;
		}
	}
	
}
