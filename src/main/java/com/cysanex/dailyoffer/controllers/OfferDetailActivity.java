/*
 * Shows a swipeable pager of offer details, opened with an offer id and an optional featured flag
 * in its intent extras. onCreate finds which repository list holds that id and builds one
 * ItemDetailFragment page per offer from Bundles of the offer's fields. It opens the pager on the
 * matching page and keeps the left and right arrow buttons in step with the current page. When the
 * intent counts as coming from a notification, a wait dialog stays up while a full sync runs. On
 * success the inner Observer rebuilds the pager, and either onStop or the observer's callback
 * dismisses the dialog and unregisters.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.util.ItemListAdapter;
import com.cysanex.dailyoffer.util.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.apache.http.HttpStatus;

import java.util.LinkedList;
import java.util.List;

public class OfferDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private static final String TAG = OfferDetailActivity.class.getName();

	/**
	 * Intent extra keys: OFFERID_KEY holds the id of the offer to open, and the optional boolean
	 * under ISFEATURED_KEY says which repository list to search.
	 */
	public static final String OFFERID_KEY = "OFFERID";
	public static final String ISFEATURED_KEY = "ISFEATURED";

	private ViewPager mPager;
	private IRepository mRepository;
	/**
	 * The wait dialog and the sync observer are set only on a notification launch;
	 * cleanupAsyncTasks relies on them staying null otherwise.
	 */
	private AlertDialog mWaitDialog;
	private IRepository.IObserver mSyncObserver;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_detail);

		// Order matters: the repository and any sync start first, then the pager is built from
		// whatever data exists now. updateSwipeButtons needs the pager and its adapter to be in
		// place already.
		setupRepository();
		setupViewPager();
		setupButtons();
		updateSwipeButtons();
		
		Intent intent = getIntent();
		// The offer id from the extras becomes the event label, so notification clicks are
		// recorded per offer.
		if(intent.getBooleanExtra("FROMNOTIFICATION", false))
		{
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder
				      .createEvent("notification",     // Event category (required)
				                   "click",  // Event action (required)
				                   tryGetItemId(),   // Event label
				                   null)            // Event value
				      .build()
				  );
		}
			
	}

	/**
	 * Leaving the screen dismisses the wait dialog and unregisters the sync observer, so a late
	 * sync response no longer reaches this activity.
	 */
	@Override protected void onStop() {
		super.onStop();
		cleanupAsyncTasks();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_offer_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				status = true;
				break;
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing map activity forward by clearing the
			// activities above it, rather than stacking a new one.
			case R.id.action_map:
				Intent intent = new Intent(this, StoresMapActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				status = true;
				break;
		}
		// Unhandled items return false without calling super.
		return status;
	}

	@Override public void onClick(View v) {
		// Moving one page fires onPageSelected, which refreshes the arrows; they are hidden at
		// either end, so these steps stay inside the page range.
		int currentItem = mPager.getCurrentItem();
		switch(v.getId()) {
			case R.id.OFFERDETAIL_IB_LEFT:
				mPager.setCurrentItem(currentItem - 1, true);
				break;
			case R.id.OFFERDETAIL_IB_RIGHT:
				mPager.setCurrentItem(currentItem + 1, true);
				break;
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override public void onPageScrollStateChanged(int state) {}

	@Override public void onPageSelected(int position) {
		updateSwipeButtons();
	}

	private void setupRepository() {
		mRepository = Factory.createRepository(this);
		
		// Only a notification launch syncs first. The observer listens for the FEATURED entity,
		// and Util.syncAll starts the sync whose status arrives in Observer.onResponseReady.
		if (Util.isFromNotification(getIntent())) {
			mWaitDialog = Util.createWaitDialog(this);
			mWaitDialog.show();
			mSyncObserver = new Observer();
			mRepository.addObserver(IRepository.Entity.FEATURED, mSyncObserver);
			Util.syncAll(this);
		}
	}

	private void cleanupAsyncTasks() {
		if (mWaitDialog != null) mWaitDialog.dismiss();
		if (mSyncObserver != null) mRepository.removeObserver(IRepository.Entity.FEATURED, mSyncObserver);
	}

	private void setupViewPager() {
		mPager = (ViewPager) findViewById(R.id.OFFERDETAIL_VP_OFFERS);
		FragmentStatePagerAdapter pagerAdapter = createPagerAdapter();
		// The adapter is null when no list contains the id, and activeItem is -1 when the id is
		// not found or the lookup throws.
		int activeItem = tryGetActiveItemIndex();
		if (mPager != null) {
			mPager.setAdapter(pagerAdapter);
			mPager.setCurrentItem(activeItem);
			// The activity itself is the page listener, so every page change reaches
			// onPageSelected.
			mPager.setOnPageChangeListener(this);
		} else Log.w(TAG, "Could not find pager");
	}

	private void setupButtons() {
		View left = findViewById(R.id.OFFERDETAIL_IB_LEFT);
		View right = findViewById(R.id.OFFERDETAIL_IB_RIGHT);
		if (left != null) left.setOnClickListener(this);
		if (right != null) right.setOnClickListener(this);
	}

	private FragmentStatePagerAdapter createPagerAdapter() {
		FragmentStatePagerAdapter adapter = null;
		List<Offer> items = tryGetItemsList();
		// A null or empty list yields no adapter; updateSwipeButtons then fails on the null
		// adapter, logs the error, and leaves the arrows as they are.
		if (items != null && items.size() > 0) {
			List<Class<? extends Fragment>> classes = new LinkedList<Class<? extends Fragment>>();
			Bundle[] itemBundles = createOfferBundles(items);
			// Every page uses the same fragment class, and classes, bundles and items line up by
			// index.
			for (int i = 0; i < items.size(); i++) classes.add(ItemDetailFragment.class);
			adapter = new ItemListAdapter(
				getSupportFragmentManager(), classes.toArray(new Class[items.size()]), itemBundles
			);
		}
		return adapter;
	}

	private Bundle[] createOfferBundles(List<Offer> items) {
		Bundle bundles[] = null;
		// An empty list returns null rather than an empty array; createPagerAdapter only calls
		// this with a non-empty list.
		if (items.size() > 0) {
			bundles = new Bundle[items.size()];
			for (int i = 0; i < items.size(); i++) {
				Offer item = items.get(i);
				Bundle bundle = createPagerFragmentBundle(item);
				bundles[i] = bundle;
			}
		}
		return bundles;
	}

	private Bundle createPagerFragmentBundle(Offer offer) {
		// These key strings are the contract with whatever reads the bundles, so renaming one here
		// means renaming it there too.
		Bundle bundle = new Bundle();
		bundle.putString("item_title", offer.getTitle());
		bundle.putString("item_description", offer.getDescription());
		bundle.putString("item_imageurl", offer.getImageUrl());
		bundle.putLong("item_starttime", offer.getStartTime());
		bundle.putLong("item_endtime", offer.getEndTime());
		bundle.putString("item_linkurl", offer.getLinkUrl());
		return bundle;
	}

	/**
	 * Returns the position of the requested offer within the list tryGetItemsList picks. It
	 * returns -1 when the offer is absent or anything throws, for example on the null list
	 * returned when no list holds the id.
	 */
	private int tryGetActiveItemIndex() {
		int index = -1;
		try {
			String targetItemId = tryGetItemId();
			List<Offer> items = tryGetItemsList();
			index = getItemIndexById(items, targetItemId);
		} catch (Exception ignored) {
			Log.w(TAG, "Could not read active item index");
		}
		return index;
	}

	private List<Offer> tryGetItemsList() {
		List<Offer> items = null;
		try {
			IRepository repository = Factory.createRepository(this);
			IdFlag flag = getIdFlag();
			// With the flag set, the list is picked without checking that the id is in it. Without
			// the flag, featured offers are searched first, then the others. An id found only in
			// getOffers() selects that list, while an id in neither list, or a null id, gives
			// null.
			if (flag != IdFlag.UNSPECIFIED) {
				if (flag == IdFlag.IS_FEATURED) {
					items = repository.getFeatured();
				} else {
					items = repository.getOffers();
				}
			} else {
				String id = tryGetItemId();
				items = repository.getFeatured();
				if (getItemIndexById(items, id) == -1) {
					items = repository.getOffers();
					if (getItemIndexById(items, id) == -1) {
						items = null;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

		return items;
	}

	private String tryGetItemId() {
		String id = null;
		try {
			// Missing extras make getExtras() return null; the resulting exception is logged and
			// the id stays null.
			id = getIntent().getExtras().getString(OFFERID_KEY);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return id;
	}

	/**
	 * An absent ISFEATURED_KEY gives UNSPECIFIED, true gives IS_FEATURED and false gives IS_OTHER.
	 */
	private IdFlag getIdFlag() {
		IdFlag flag = IdFlag.UNSPECIFIED;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(ISFEATURED_KEY)) {
				boolean isFeatured = extras.getBoolean(ISFEATURED_KEY);
				if (isFeatured) flag = IdFlag.IS_FEATURED;
				else flag = IdFlag.IS_OTHER;
			}
		}
		return flag;
	}

	/**
	 * Linear search for the first offer whose id equals targetId, returning -1 when none does.
	 * items and each offer's id must be non-null, or this throws.
	 */
	private int getItemIndexById(List<Offer> items, String targetId) {
		int result = -1;
		for (int i = 0; i < items.size(); i++) {
			Offer item = items.get(i);
			if (item.getId().equals(targetId)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * The left arrow shows unless on the first page, and the right arrow unless on the last. With
	 * 3 pages, page 0 hides the left arrow and page 2 hides the right. INVISIBLE keeps their space
	 * in the layout.
	 */
	private void updateSwipeButtons() {
		try {
			int index = mPager.getCurrentItem();
			int numItems = mPager.getAdapter().getCount();
			View left = findViewById(R.id.OFFERDETAIL_IB_LEFT);
			View right = findViewById(R.id.OFFERDETAIL_IB_RIGHT);
			left.setVisibility((index > 0 ? View.VISIBLE : View.INVISIBLE));
			right.setVisibility((index >= numItems - 1 ? View.INVISIBLE : View.VISIBLE));
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	private enum IdFlag {
		IS_FEATURED,
		IS_OTHER,
		UNSPECIFIED
	}

	/**
	 * Receives the sync's HTTP status. On 200 the pager is rebuilt on the UI thread from the fresh
	 * data, then the arrows are updated and the dialog and observer cleaned up. Any other code
	 * only cleans up and leaves the current pages in place.
	 */
	private class Observer implements IRepository.IObserver {
		@Override public void onResponseReady(int code) {
			if (code == HttpStatus.SC_OK) {
				OfferDetailActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						setupViewPager();
						updateSwipeButtons();
						cleanupAsyncTasks();
					}
				});
			} else {
				cleanupAsyncTasks();
			}
		}
	}

}
