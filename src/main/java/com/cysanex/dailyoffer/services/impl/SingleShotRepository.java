/*
 * Keeps in-memory copies of offers, featured offers, flyers, coupons, promo categories and a
 * home-screen image, and refreshes each one from a backend gateway when sync is called for its
 * Entity. sync checks the entity's SyncInfo, marks it started, and then invokeEntityRequest passes
 * the entity's last update time and a new callback to the matching gateway method. On HTTP 200
 * each callback deserializes the response, records the new last update time, fills in image URLs
 * and updates the stored data. It then calls setCompleted, which clears the syncing flag, releases
 * the entity's semaphore and notifies that entity's observers with the response code. Only the
 * home-screen image's last update time is persisted through IStatePreserver; every other entity
 * starts from zero on each construction.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Coupon;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.models.PromoCategory;
import com.cysanex.dailyoffer.models.backend.HomeScreenImageResponse;
import com.cysanex.dailyoffer.models.backend.PromoCategoriesResponse;
import com.cysanex.dailyoffer.services.IBackendGateway;
import com.cysanex.dailyoffer.services.IBackendGateway.IBackendResponseCallback;
import com.cysanex.dailyoffer.services.IBackendUrlGenerator;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.services.IResponseDeserializer;
import com.cysanex.dailyoffer.services.IStatePreserver;
import com.cysanex.dailyoffer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Implementation of {@link IRepository} which does a synchronization every time
 * {@link #sync(com.cysanex.dailyoffer.services.IRepository.Entity)} is called and notifies observers through a callback.
 *
 */
public class SingleShotRepository implements IRepository
{
	private static final String TAG;
	/**
	 * Key for the persisted home-screen last update time. createSyncInfoMap reads it and
	 * downloadImage writes it.
	 */
	private static final String HOMESCREENIMAGELASTUPDATETIME_KEY = "homescreenimagelastupdatetime_key";

	/**
	 * Full-size dimensions used for offer and coupon image URLs. Thumbnail dimensions come from
	 * resources instead.
	 */
	private static final int IMAGE_WIDTH = 1600;
	private static final int IMAGE_HEIGHT = 2560;

	/**
	 * Read from integer resources in the constructor, so their values follow the device's resource
	 * configuration.
	 */
	private final int THUMBNAIL_WIDTH;
	private final int THUMBNAIL_HEIGHT;
	
	/**
	 * The callbacks change these lists in place. The getters return read-only views of them, so a
	 * caller holding a view sees the results of later syncs.
	 */
	private final List<Offer> mOffers;
	private final List<Offer> mFeatured;
	private final List<Flyer> mFlyers;
	/**
	 * Gains one drawable for each successful home-screen download, and getHomeScreenImage returns
	 * it directly.
	 */
	private final List<Drawable> mHomeScreenImage;
	private final List<PromoCategory> mPromoCategories;
	private final Context mContext;
	private final Resources mResources;
	private final IStatePreserver mStatePreserver;

	/**
	 * Stays null until the first non-empty coupon response arrives. Until then getCoupons returns
	 * null rather than an empty list.
	 */
	private List<Coupon> mCoupons;

	
	final private IBackendGateway mBackendGateway;
	final private IResponseDeserializer mResponseDeserializer;
	final private IBackendUrlGenerator mBackendUrlGenerator;

	/**
	 * Holds one SyncInfo for each of the six entities and is filled in the constructor. Every
	 * lookup uses get without a null check, so an entity missing from this map fails with a
	 * NullPointerException.
	 */
	final private Map<Entity, SyncInfo> mSyncInfos;
	
	static 
	{
		TAG = SingleShotRepository.class.getName();
	}

	public SingleShotRepository(Context context,
								IBackendGateway backendGateway,
								IResponseDeserializer responseDeserializer,
								IBackendUrlGenerator backendUrlGenerator,
								IStatePreserver statePreserver)
	{
		final Resources resources = context.getResources(); 
		THUMBNAIL_WIDTH = resources.getInteger(R.integer.thumbnail_width);
		THUMBNAIL_HEIGHT = resources.getInteger(R.integer.thumbnail_height);

		mOffers = new LinkedList<Offer>();
		mFeatured = new LinkedList<Offer>();
		mFlyers = new LinkedList<Flyer>();
		mHomeScreenImage = new LinkedList<Drawable>();
		mPromoCategories = new LinkedList<PromoCategory>();

		mContext = context;
		mResources = resources;

		mStatePreserver = statePreserver;

		mBackendGateway = backendGateway;
		mResponseDeserializer = responseDeserializer;
		mBackendUrlGenerator = backendUrlGenerator;

		// Needs the state preserver so that the home-image update time survives restarts.
		mSyncInfos = createSyncInfoMap(statePreserver);
	}

	
	@Override
	public List<Offer> getOffers() 
	{
		return Collections.unmodifiableList(mOffers);
	}

	@Override
	public List<Offer> getFeatured()
	{
		return Collections.unmodifiableList(mFeatured);
	}

	@Override
	public List<Flyer> getFlyers() 
	{
		return Collections.unmodifiableList(mFlyers);
	}
	
	@Override
	public List<Coupon> getCoupons()
	{
		// Unlike the other getters, this returns a fresh copy, so later coupon syncs do not change
		// a list the caller already holds.
		return (mCoupons != null) ? new LinkedList<Coupon>(mCoupons) : null;
	}

	@Override
	public List<PromoCategory> getPromoCategories()
	{
		return Collections.unmodifiableList(mPromoCategories);
	}

	@Override
	public List<Drawable> getHomeScreenImage()
	{
		return mHomeScreenImage;
	}

	@Override
	public void sync(Entity entity) throws InterruptedException 
	{
		// The flag is read here without the semaphore as a quick pre-check. setStarted checks it
		// again after acquiring, and the request is sent only if that check returns true.
		if (!isSyncing(entity))
		{
			final SyncInfo syncInfo = mSyncInfos.get(entity);

			if (syncInfo.setStarted(entity))
			{
				invokeEntityRequest(entity);
			}
		}
	}
	
	@Override
	public boolean isSyncing(Entity entity)
	{
		// Reads the flag without taking the semaphore.
		final SyncInfo syncInfo = mSyncInfos.get(entity);

		return syncInfo.isSyncing;
	}


	@Override
	public void addObserver(Entity entity, IObserver observer) 
	{
		final SyncInfo syncInfo = mSyncInfos.get(entity);

		// Observers are kept per entity until removed and are called on every completion, success
		// or failure.
		syncInfo.observable.addObserver(observer);
	}

	@Override
	public void removeObserver(Entity entity, IObserver observer) 
	{
		final SyncInfo syncInfo = mSyncInfos.get(entity);

		syncInfo.observable.deleteObserver(observer);
	}

	private IBackendResponseCallback createCallback(Entity entity)
	{
		// A new callback is built for every request. Each callback looks up its own entity's
		// SyncInfo when the response arrives. Any entity without a case here gets null.
		IBackendResponseCallback callback = null;

		switch (entity)
		{
			case OFFERS:
			{
				callback = new OffersCallback();
			}
			break;

			case FEATURED:
			{
				callback = new FeaturedCallback();
			}
			break;

			case FLYERS:
			{
				callback = new FlyersCallback();
			}
			break;

			case HOMESCREEN_IMAGE:
			{
				callback = new HomeScreenImageCallback();
			}
			break;

			case PROMOCATEGORIES:
			{
				callback = new PromoCategoriesCallback();
			}
			break;

			case COUPONS:
			{
				callback = new CouponsCallback();
			}
			break;

			default:
			break;
		}

		return callback;
	}

	private void invokeEntityRequest(Entity entity)
	{
		final SyncInfo syncInfo = mSyncInfos.get(entity);
		final IBackendResponseCallback callback = createCallback(entity);

		switch (entity)
		{
			case OFFERS:
			{
				// Each gateway call receives the entity's current lastUpdateTime. This is zero
				// until a response sets it, except for the home image, whose value is restored
				// from storage.
				mBackendGateway.offers(syncInfo.lastUpdateTime, callback);
			}
			break;

			case FEATURED:
			{
				mBackendGateway.featured(syncInfo.lastUpdateTime, callback);
			}
			break;

			case FLYERS:
			{
				mBackendGateway.flyers(syncInfo.lastUpdateTime, callback);
			}
			break;

			case HOMESCREEN_IMAGE:
			{
				mBackendGateway.homeScreenImage(syncInfo.lastUpdateTime, callback);
			}
			break;

			case PROMOCATEGORIES:
			{
				mBackendGateway.promoCategories(syncInfo.lastUpdateTime, callback);
			}
			break;

			case COUPONS:
			{
				mBackendGateway.coupons(syncInfo.lastUpdateTime, callback);
			}
			break;

			default:
			break;
		}
	}

	private void resolveOfferImageUrls(List<Offer> offers)
	{
		// Null lists and null entries are skipped, so both overloads accept partial deserializer
		// output.
		if (offers != null)
		{
			for (Offer offer : offers)
			{
				resolveOfferImageUrls(offer);
			}
		}
	}
	
	private void resolveOfferImageUrls(Offer offer)
	{
		if (offer != null)
		{
			final String itemId = offer.getId();
			// The last argument differs by item kind: offers pass 1, coupons 2 and flyers 3.
			// Offers get both a thumbnail URL and a full-size URL.
			final URL thumbnailUrl = mBackendUrlGenerator.resource(itemId, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, "", 1);
			final URL imageUrl = mBackendUrlGenerator.resource(itemId, IMAGE_WIDTH, IMAGE_HEIGHT, "", 1);

			offer.setThumbUrl(thumbnailUrl.toString());
			offer.setImageUrl(imageUrl.toString());
		}
	}

	private void resolveFlyerImageUrls(List<Flyer> flyers)
	{
		if (flyers != null)
		{
			for (Flyer flyer : flyers)
			{
				final String itemId = flyer.getId();
				// Flyers get only a thumbnail URL; no full image URL is set.
				final URL thumbnailUrl = mBackendUrlGenerator.resource(itemId, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, "", 3);

				flyer.setThumbUrl(thumbnailUrl.toString());
			}
		}
	}

	private void resolveCouponImageUrls(List<Coupon> coupons)
	{
		if (coupons != null)
		{
			for (Coupon coupon: coupons)
			{
				final String itemId = coupon.getId();
				final URL thumbnailUrl = mBackendUrlGenerator.resource(itemId, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, "", 2);
				final URL imageUrl = mBackendUrlGenerator.resource(itemId, IMAGE_WIDTH, IMAGE_HEIGHT, "", 2);

				coupon.setThumbUrl(thumbnailUrl.toString());
				coupon.setImageUrl(imageUrl.toString());
			}
		}
	}

	private class OffersCallback implements IBackendResponseCallback
	{
		@Override
		public void onResponseReady(int responseCode, String responseContent)
		{
			final SyncInfo syncInfo = mSyncInfos.get(Entity.OFFERS);

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				final List<Offer> offers = mResponseDeserializer.toOffers(responseContent);

				// getLastUpdateTime takes no argument, so it reports on the latest
				// deserialization. It must therefore follow toOffers and not come before it.
				syncInfo.lastUpdateTime = mResponseDeserializer.getLastUpdateTime();

				// A null or empty result keeps the previous offers, but the last update time above
				// has still advanced.
				if ((offers != null) && !offers.isEmpty())
				{
					resolveOfferImageUrls(offers);
					
					mOffers.clear();
					mOffers.addAll(offers);
				}
			}

			// Runs for every response code, so a failed request still clears the syncing flag and
			// observers receive the error code.
			syncInfo.setCompleted(responseCode);
		}		
	};

	private class FeaturedCallback implements IBackendResponseCallback
	{
		@Override
		public void onResponseReady(int responseCode, String responseContent)
		{
			final SyncInfo syncInfo = mSyncInfos.get(Entity.FEATURED);

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				final List<Offer> featured = mResponseDeserializer.toFeatured(responseContent);

				syncInfo.lastUpdateTime = mResponseDeserializer.getLastUpdateTime();

				// As with offers, an empty featured list leaves the old entries in place.
				if ((featured != null) && !featured.isEmpty())
				{
					resolveOfferImageUrls(featured);
					
					mFeatured.clear();
					mFeatured.addAll(featured);
				}
			}

			syncInfo.setCompleted(responseCode);
		}		
	};

	private class FlyersCallback implements IBackendResponseCallback
	{
		@Override
		public void onResponseReady(int responseCode, String responseContent)
		{
			final SyncInfo syncInfo = mSyncInfos.get(Entity.FLYERS);

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				final List<Flyer> flyers = mResponseDeserializer.toFlyers(responseContent);

				syncInfo.lastUpdateTime = mResponseDeserializer.getLastUpdateTime();

				// Replacement happens only when there is at least one flyer. The URLs are filled
				// in before the flyers become visible through the shared list.
				if ((flyers != null) && !flyers.isEmpty())
				{
					resolveFlyerImageUrls(flyers);
					
					mFlyers.clear();
					mFlyers.addAll(flyers);
				}
			}

			syncInfo.setCompleted(responseCode);
		}
	};

	private class CouponsCallback implements IBackendResponseCallback
	{
		@Override
		public void onResponseReady(int responseCode, String responseContent)
		{
			final SyncInfo syncInfo = mSyncInfos.get(Entity.COUPONS);

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				final List<Coupon> coupons = mResponseDeserializer.toCoupons(responseContent);

				syncInfo.lastUpdateTime = mResponseDeserializer.getLastUpdateTime();

				if ((coupons != null) && !coupons.isEmpty())
				{
					resolveCouponImageUrls(coupons);
					
					// Created lazily, which is what lets getCoupons return null before the first
					// successful coupon sync.
					if (mCoupons == null)
					{
						mCoupons = new LinkedList<Coupon>();
					}
					else
					{
						mCoupons.clear();
					}

					mCoupons.addAll(coupons);
				}
			}

			syncInfo.setCompleted(responseCode);
		}		
	};

	private class PromoCategoriesCallback implements IBackendResponseCallback
	{
		@Override
		public void onResponseReady(int responseCode, String responseContent)
		{
			final SyncInfo syncInfo = mSyncInfos.get(Entity.PROMOCATEGORIES);

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				final PromoCategoriesResponse promoCategories = mResponseDeserializer.toPromoCategories(responseContent);

				syncInfo.lastUpdateTime = mResponseDeserializer.getLastUpdateTime();

				// Categories are appended to the existing list. Unlike the other callbacks, this
				// one does not clear the list first, so entries from earlier syncs remain.
				if ((promoCategories != null) && (promoCategories.items != null))
				{
					for (PromoCategory category : promoCategories.items)
					{
						mPromoCategories.add(category);
					}
				}
			}

			syncInfo.setCompleted(responseCode);
		}
	};

	private class HomeScreenImageCallback implements IBackendResponseCallback
	{
		@Override
		public void onResponseReady(int responseCode, String responseContent)
		{
			final SyncInfo syncInfo = mSyncInfos.get(Entity.HOMESCREEN_IMAGE);

			// The destination file is resolved up front; it is used only if a bitmap was decoded.
			final File imageFile = Util.getHomeImageFile(mContext);
			Bitmap bitmap = null;

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				bitmap = downloadImage(responseContent);

				if (bitmap != null)
				{
					final Drawable drawable = new BitmapDrawable(mResources, bitmap);

					mHomeScreenImage.add(drawable);
				}
			}

			// Observers are notified before the bitmap is written to disk, so they can use the new
			// drawable without waiting for the save.
			syncInfo.setCompleted(responseCode);

			// A non-null bitmap already implies an HTTP 200 response. The save's boolean result is
			// not used.
			if ((responseCode == HttpURLConnection.HTTP_OK) && (bitmap != null))
			{
				saveImage(bitmap, imageFile);
			}
		}
		
		/**
		 * The response body holds only metadata: an image id and an update time. The bitmap itself
		 * is fetched with a second request built from that id.
		 */
		private Bitmap downloadImage(String responseContent)
		{
			Bitmap bitmap = null;

			final HomeScreenImageResponse response = mResponseDeserializer.toHomeScreenImageResponse(responseContent);

			if ((response != null) && (response.homeScreenId != null))
			{
				final SyncInfo syncInfo = mSyncInfos.get(Entity.HOMESCREEN_IMAGE);

				// The query carries the image id, an empty email field and a fixed type number.
				final String query = String.format("id=%s&email=%s&type=%d", response.homeScreenId, "", 7);
				InputStream stream = null;

				// Always update last update time
				mStatePreserver.putLong(HOMESCREENIMAGELASTUPDATETIME_KEY, response.lastUpdateTime);
				// Keeps the in-memory time equal to the persisted one, so the next request sends
				// the same value whether or not the app restarted.
				syncInfo.lastUpdateTime = response.lastUpdateTime;
	
				try
				{
					// Only the scheme and host of the configured backend URI are used. The path is
					// fixed, and any port or path in the property is dropped.
					final URI backend = URI.create(System.getProperty("dailyoffer.backend", "http://backend.example"));
					final URI uri = new URI(backend.getScheme(), backend.getHost(), "/rest/api/v4/resource", query, "");
					
					final URL url = uri.toURL(); 
					stream = url.openStream();
					// decodeStream returns null for data it cannot decode. In that case nothing is
					// added to the list and nothing is saved.
					bitmap = BitmapFactory.decodeStream(stream);
				} 
				catch (Exception e)
				{
					// Any failure, including a malformed URI or a network error, is logged and
					// leaves bitmap null.
					Log.e(TAG, e.getMessage(), e);
				} 
				finally
				{
					try
					{
						stream.close();
					}
					catch (Exception e)
					{
					}
				}
			}

			return bitmap;
		}
		
		/**
		 * Overwrites the file with a JPEG at quality 90 and returns whether writing finished
		 * without an exception.
		 */
		private boolean saveImage(Bitmap bitmap, File file)
		{
			boolean success = false;
			FileOutputStream stream = null;
			
			try
			{
				stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				
				stream.flush();

				success = true;
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
			
			return success;
		}
	};

	/**
	 * A minimal observer list that passes the response code to each observer.
	 */
	private static class SaneObservable
	{
		private final List<IObserver> mObservers;

		SaneObservable()
		{
			mObservers = new LinkedList<IObserver>();
		}

		public void setChangedAndNotify(int responseCode)
		{
			// Iterates over a snapshot, so an observer may add or remove observers during its
			// callback without a ConcurrentModificationException.
			List<IObserver> observers = new LinkedList<IObserver>(mObservers);

			for (IObserver observer : observers)
			{
				observer.onResponseReady(responseCode);
			}
		}

		public void addObserver(IObserver observer)
		{
			mObservers.add(observer);
		}

		public void deleteObserver(IObserver observer)
		{
			mObservers.remove(observer);
		}
	};

	/**
	 * Per-entity sync state: the time sent to the backend, the in-progress flag, the observers and
	 * a one-permit semaphore.
	 */
	private static class SyncInfo
	{
		Entity entity;
		long lastUpdateTime;
		boolean isSyncing;
		final SaneObservable observable;
		final Semaphore mutex;

		public SyncInfo()
		{
			this(0);
		}

		public SyncInfo(long lastUpdateTime)
		{
			this.observable = new SaneObservable();
			// The single permit is taken in setStarted and returned in setCompleted. A second
			// setStarted for the same entity therefore blocks in acquire until the running request
			// completes.
			this.mutex = new Semaphore(1);
			this.lastUpdateTime = lastUpdateTime;
		}

		public boolean setStarted(Entity entity) throws InterruptedException
		{
			boolean success = false;

			mutex.acquire();
			
			if (!isSyncing)
			{
				Log.i(TAG, "Starting " + entity.toString() + " sync");
				isSyncing = true;
				success = true;
				// Stored so that setCompleted can name the entity in its log line.
				this.entity = entity;
			}
			
			return success;
		}

		public void setCompleted(int responseCode)
		{
			// The flag is cleared and the permit released before observers run. An observer can
			// therefore call sync for the same entity from its callback without blocking.
			isSyncing = false;
			mutex.release();
			observable.setChangedAndNotify(responseCode);
			Log.i(TAG, entity.toString() + " sync complete");
		}
	}

	private static Map<Entity, SyncInfo> createSyncInfoMap(IStatePreserver statePreserver)
	{
		// Defaults to 0 when nothing has been saved, the same starting value every other entity
		// gets from the no-argument constructor.
		final long homeScreenImageLastUpdateTime = statePreserver.getLong(HOMESCREENIMAGELASTUPDATETIME_KEY, 0);

		Map<Entity, SyncInfo> syncInfoMap = new HashMap<Entity, SyncInfo>();

		syncInfoMap.put(Entity.OFFERS, new SyncInfo());
		syncInfoMap.put(Entity.FEATURED, new SyncInfo());
		syncInfoMap.put(Entity.FLYERS, new SyncInfo());
		syncInfoMap.put(Entity.HOMESCREEN_IMAGE, new SyncInfo(homeScreenImageLastUpdateTime));
		syncInfoMap.put(Entity.PROMOCATEGORIES, new SyncInfo());
		syncInfoMap.put(Entity.COUPONS, new SyncInfo());
		
		return syncInfoMap;
	}
}
