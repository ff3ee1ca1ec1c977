package com.cysanex.dailyoffer.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.ItemList;

import org.apache.http.HttpStatus;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

// Shows a list of featured offers, offers or flyers
public class ItemListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, IRepository.IObserver {
	// keys of extra parameters (passed in intents)
	public final static String DATASOURCE_KEY = "DATASOURCE";

	public final static String DATASOURCE_FEATURED = "datasource_featured";
	public final static String DATASOURCE_OFFERS = "datasource_offers";
	public final static String DATASOURCE_FLYERS = "datasource_flyers";

	private final static String TAG = ItemListActivity.class.getName();

	private IRepository mRepository;
	private ItemList mViewModel;

	private View mNameView;

	// defines the content of the activity (FEATURED OFFERS, FLYERS, OFFERS)
	private DataSource mDataSource;

	// ///////////////////////////////////////////////
	// public section
	// ///////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);
		// Must run first: setupTitle, setupBinding and every later switch read mDataSource, which
		// stays FEATURED unless the intent names another source.
		setupDataSource();
		setupTitle();
		setupListeners();
		setupDate();
		setupBinding();
		// Runs after setupBinding because it counts the rows that setupBinding has just populated.
		setupScrollIcon();
	}

	@Override
	protected void onDestroy() {
		// A screen left during a sync, or after a failed one, is still registered.
		mRepository.removeObserver(IRepository.Entity.valueOf(mDataSource.name()), this);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from a detail screen, this restores the background of the title last marked
		// as tapped.
		unmarkTappedItem();
	}

	// handles list items clicks
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (startDetailActivity(position)) {
			markTappedItem(view);
		} else {
			Log.w(TAG, String.format(
					"onItemClick: position = %d is out of range", position));
		}
	}

	// receives the notification about the sync result
	@Override
	public void onResponseReady(int result) {
		// Both 200 and 304 mean the local store now holds current data. The view model update is
		// posted to the UI thread because it ends in a layout update.
		switch (result) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_NOT_MODIFIED:
			// loads the local data in case of success or if data on server
			// are not modified (HTTP 304)
			this.runOnUiThread(new SyncHandler());
			break;
		default:
			// TODO display some error message, data NOT updated
			Log.e(TAG, String.format("Sync failed, code: %d", result));
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	// ////////////////////////////////////////////////
	// internal section
	// ////////////////////////////////////////////////

	// called when result of sync is received to load the data
	// and populate the view model
	private void handleSuccessfulSync() {
		// The observer is removed after the first successful sync, so later syncs do not
		// repopulate this screen. mDataSource is never null here, so one of the cases always runs.
		switch (mDataSource) {
		case FEATURED:
			mViewModel.populateOffers(mRepository.getFeatured());
			mRepository.removeObserver(IRepository.Entity.FEATURED, this);
			break;
		case OFFERS:
			mViewModel.populateOffers(mRepository.getOffers());
			mRepository.removeObserver(IRepository.Entity.OFFERS, this);
			break;
		case FLYERS:
			mViewModel.populateFlyers(mRepository.getFlyers());
			mRepository.removeObserver(IRepository.Entity.FLYERS, this);
			break;
		}

		// explicitly notify observers triggering layout update after
		// lists object population
		mViewModel.rows.notifyObservers(null);
		setupScrollIcon();
	}

	// inspects the intent extras and sets the data source to use
	private void setupDataSource() {
		// default option
		mDataSource = DataSource.FEATURED;

		Bundle extras;

		// A missing extras bundle or key throws inside this block, and an unknown name matches no
		// branch; either way the FEATURED default is kept.
		try {
			extras = this.getIntent().getExtras();

			String dataSourceName = extras.getString(DATASOURCE_KEY);

			if (dataSourceName.equals(DATASOURCE_FEATURED)) {
				mDataSource = DataSource.FEATURED;
			} else if (dataSourceName.equals(DATASOURCE_OFFERS)) {
				mDataSource = DataSource.OFFERS;
			} else if (dataSourceName.equals(DATASOURCE_FLYERS)) {
				mDataSource = DataSource.FLYERS;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	// sets the correct title according to data source
	private void setupTitle() {
		ActionBar actionBar = this.getSupportActionBar();

		switch (mDataSource) {
		case FEATURED:
			actionBar.setTitle(R.string.title_featuredactivity);
			break;
		case OFFERS:
			actionBar.setTitle(R.string.title_offersactivity);
			break;
		case FLYERS:
			actionBar.setTitle(R.string.title_flyersactivity);
			break;
		}
	}

	// sets up listeners
	private void setupListeners() {
		try {
			ListView list = (ListView) findViewById(R.id.FEATURED_LV_ITEMS);
			list.setOnItemClickListener(this);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	// writes current date
	private void setupDate() {
		try {
			GregorianCalendar today = new GregorianCalendar();

			String day = Util.getLongDay(today);
			String month = Util.getLongMonth(today);
			// DAY_OF_MONTH is 1-based. With day 3, the text reads "<day name>, 3 <month name>",
			// both names taken from Util.
			int number = today.get(Calendar.DAY_OF_MONTH); // day of the
															// month
			String todayStr = String.format("%s, %d %s", day, number, month);

			TextView labelToday = (TextView) findViewById(R.id.FEATURED_TV_DATE);
			labelToday.setText(todayStr);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	// wires the view model to the layout
	// loads data from the repository unless a sync is in progress
	private void setupBinding() {
		mRepository = Factory.createRepository(this);
		mViewModel = new ItemList();

		switch (mDataSource) {
		case FEATURED:
			// subscribes to notifications about the sync process result
			mRepository.addObserver(IRepository.Entity.FEATURED, this);

			if (!mRepository.isSyncing(IRepository.Entity.FEATURED)) {
				// if no sync is in progress,
				// displays the DB data without subscribing to the result
				mRepository.removeObserver(IRepository.Entity.FEATURED, this);

				// populates with the offers in DB or empty list
				mViewModel.populateOffers(mRepository.getFeatured());
			}
			break;
		case OFFERS:
			// subscribes to notifications about the sync process result
			mRepository.addObserver(IRepository.Entity.OFFERS, this);

			if (!mRepository.isSyncing(IRepository.Entity.OFFERS)) {
				// if no sync is in progress,
				// displays the DB data without subscribing to the result
				mRepository.removeObserver(IRepository.Entity.OFFERS, this);

				// populates with the offers in DB or empty list
				mViewModel.populateOffers(mRepository.getOffers());
			}
			break;
		case FLYERS:
			// subscribes to notifications about the sync process result
			mRepository.addObserver(IRepository.Entity.FLYERS, this);

			if (!mRepository.isSyncing(IRepository.Entity.FLYERS)) {
				// if no sync is in progress,
				// displays the DB data without subscribing to the result
				mRepository.removeObserver(IRepository.Entity.FLYERS, this);

				// populates with the flyers in DB or empty list
				mViewModel.populateFlyers(mRepository.getFlyers());
			}
			break;
		}

		// actual data connection between view model and layout
		ModelBinder.bind(mViewModel, this.getWindow().getDecorView());
	}

	// eventually hides the bottom scroll icon when there are less than 4 items
	private void setupScrollIcon() {
		// With 3 or fewer rows, the divider and scroll icon are hidden. With 4 or more, they are
		// shown, also when a sync brings the rows after the screen was set up.
		int visibility = (mViewModel.rows.size() <= 3) ? View.INVISIBLE : View.VISIBLE;
		View labelDivider = findViewById(R.id.FEATURED_IV_DIVIDER);
		View labelScroll = findViewById(R.id.FEATURED_IV_SCROLL);

		if (labelDivider != null) {
			labelDivider.setVisibility(visibility);
		}

		if (labelScroll != null) {
			labelScroll.setVisibility(visibility);
		}
	}

	// provides the item with a different background (marks it as tapped)
	private void markTappedItem(View view) {
		// Only the last tapped title is remembered, so unmarkTappedItem restores just that one
		// view.
		mNameView = view.findViewById(R.id.ITEM_TV_TITLE);
		if (mNameView != null) {
			mNameView.setBackgroundResource(R.color.button_blue);
		}
	}

	// restores the item original background
	private void unmarkTappedItem() {
		if (mNameView != null) {
			mNameView.setBackgroundResource(R.color.deep_blue);
		}
	}

	// returns the number of items in the current list
	private int getItemCount() {
		// Counts the repository list, not the view model rows, so positions are checked against
		// the list that getDetailParams indexes. A null list counts as 0.
		int count = 0;

		List<Offer> offers;
		List<Flyer> flyers;

		switch (mDataSource) {
		case FEATURED:
			offers = mRepository.getFeatured();
			if (offers != null)
				count = offers.size();
			break;
		case OFFERS:
			offers = mRepository.getOffers();
			if (offers != null)
				count = offers.size();
			break;
		case FLYERS:
			flyers = mRepository.getFlyers();
			if (flyers != null)
				count = flyers.size();
			break;
		}

		return count;
	}

	// returns the parameters that must be used in the details activity
	private Bundle getDetailParams(int position) {
		Bundle result = new Bundle();

		Offer offer;
		Flyer flyer;

		switch (mDataSource) {
		case FEATURED:
			// get(position) relies on the range check in startDetailActivity and on the list
			// keeping the same order it had when the rows were built.
			offer = mRepository.getFeatured().get(position);
			result.putString("OFFERID", offer.getId());
			result.putBoolean("ISFEATURED", true);
			break;
		case OFFERS:
			offer = mRepository.getOffers().get(position);
			result.putString("OFFERID", offer.getId());
			result.putBoolean("ISFEATURED", false);
			break;
		case FLYERS:
			flyer = mRepository.getFlyers().get(position);
			// Flyers are passed whole as a Parcelable, while offers pass only their id and the
			// featured flag. The detail activities must read these exact keys.
			result.putParcelable("flyer", flyer);
			break;
		}

		return result;
	}

	// returns the details class
	private Class<?> getDetailClass() {
		// The initial value is the fallback when no case matches.
		Class<?> result = OfferDetailActivity.class;

		switch (mDataSource) {
		case FEATURED:
		case OFFERS:
			result = OfferDetailActivity.class;
			break;
		case FLYERS:
			result = FlyerDetailActivity.class;
			break;
		}

		return result;
	}

	// starts the details activity
	private boolean startDetailActivity(int position) {
		boolean result = false;

		int size = getItemCount();
		// Taps outside 0..size-1 start nothing and return false, and onItemClick then only logs a
		// warning.
		if (position >= 0 && position < size) {
			Bundle params = getDetailParams(position);
			Class<?> detail = getDetailClass();

			Util.startSimpleActivity(this, detail, params);
			result = true;
		}

		return result;
	}

	// ///////////////////////////////////////////////
	// inner types
	// ///////////////////////////////////////////////

	// enumeration of the data sources available for content
	private enum DataSource {
		FEATURED, OFFERS, FLYERS
	}

	// runs on the UI thread once the sync process has succeeded
	private class SyncHandler implements Runnable {
		public void run() {
			// Runs on the UI thread, posted from onResponseReady.
			handleSuccessfulSync();
		}
	}
}
