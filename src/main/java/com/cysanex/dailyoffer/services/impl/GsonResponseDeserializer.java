/*
 * Parses backend JSON strings into model lists or response objects with Gson and records the
 * lastUpdateTime carried by the most recent successful parse, which getLastUpdateTime returns.
 * Each to* method returns null when the JSON is null or Gson throws; it logs the exception and
 * leaves the stored time unchanged. The four list methods parse into a private container holding
 * an items array plus the time, then wrap the array with Arrays.asList. The four response methods
 * read the time straight from the response object. Because every method writes the same field,
 * callers should read the time right after the call whose data it belongs to.
 */
package com.cysanex.dailyoffer.services.impl;

import android.util.Log;

import com.cysanex.dailyoffer.models.Coupon;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.models.backend.CategoriesResponse;
import com.cysanex.dailyoffer.models.backend.HomeScreenImageResponse;
import com.cysanex.dailyoffer.models.backend.ProductsResponse;
import com.cysanex.dailyoffer.models.backend.PromoCategoriesResponse;
import com.cysanex.dailyoffer.services.IResponseDeserializer;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class GsonResponseDeserializer implements IResponseDeserializer {
	
	private static final String TAG = GsonResponseDeserializer.class.getName();
	
	/**
	 * Shared by all parsers; it stays 0 until the first successful parse.
	 */
	private long mLastUpdateTime;

	@Override
	public List<Offer> toOffers(String json) {
		List<Offer> offers = null;
		
		if (json != null) {
			OffersContainer container = null;
			
			try {
				Gson gson = new Gson();
				// Gson returns null for empty input, so an empty string also yields null, but
				// without an error log.
				container = gson.fromJson(json, OffersContainer.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (container != null) {
				// Arrays.asList gives a fixed-size list backed by the parsed array, so callers
				// cannot add or remove items.
				offers = Arrays.asList(container.items);
				mLastUpdateTime = container.lastUpdateTime;
			}
		}

		return offers;
	}

    @Override
    public List<Offer> toFeatured(String json) {
        List<Offer> featured = null;

        if (json != null) {
            FeaturedContainer container = null;

            try {
                Gson gson = new Gson();
                container = gson.fromJson(json, FeaturedContainer.class);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            if (container != null) {
                // Featured items use the Offer model but come from their own container type.
                featured = Arrays.asList(container.items);
                mLastUpdateTime = container.lastUpdateTime;
            }
        }

        return featured;
    }

	@Override
	public List<Flyer> toFlyers(String json) {
		List<Flyer> flyers = null;
		
		if (json != null) {
			FlyersContainer container = null;
			
			try {
				Gson gson = new Gson();
				container = gson.fromJson(json, FlyersContainer.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (container != null) {
				flyers = Arrays.asList(container.items);
				mLastUpdateTime = container.lastUpdateTime;
			}
		}

		return flyers;
	}

	@Override
	public List<Coupon> toCoupons(String json) {
		List<Coupon> coupons = null;
		
		if (json != null) {
			CouponsContainer container = null;
			
			try {
				Gson gson = new Gson();
				container = gson.fromJson(json, CouponsContainer.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (container != null) {
				coupons = Arrays.asList(container.items);
				mLastUpdateTime = container.lastUpdateTime;
			}
		}
		
		return coupons;
	}

	@Override
	public CategoriesResponse toCategories(String json) {
		CategoriesResponse response = null;
		
		if (json != null) {
			try {
				Gson gson = new Gson();
				
				// The response type carries lastUpdateTime itself, so no container is needed here.
				response = gson.fromJson(json, CategoriesResponse.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (response != null) {
				mLastUpdateTime = response.lastUpdateTime;
			}
		}
		
		return response;
	}

	@Override
	public ProductsResponse toProducts(String json) {
		ProductsResponse response = null;
		
		if (json != null) {
			try {
				Gson gson = new Gson();
				
				response = gson.fromJson(json, ProductsResponse.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (response != null) {
				mLastUpdateTime = response.lastUpdateTime;
			}
		}
		
		return response;
	}

	@Override
	public PromoCategoriesResponse toPromoCategories(String json) {
		PromoCategoriesResponse response = null;
		
		if (json != null) {
			try {
				Gson gson = new Gson();
				
				response = gson.fromJson(json, PromoCategoriesResponse.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (response != null) {
				mLastUpdateTime = response.lastUpdateTime;
			}
		}
		
		return response;
	}

	@Override
	public HomeScreenImageResponse toHomeScreenImageResponse(String json) {
		HomeScreenImageResponse response = null;
		
		if (json != null) {
			try {
				Gson gson = new Gson();
				
				response = gson.fromJson(json, HomeScreenImageResponse.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			if (response != null) {
				mLastUpdateTime = response.lastUpdateTime;
			}
		}
		
		return response;
	}

	@Override
	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}
	
	/**
	 * Gson fills fields by name, so the JSON must use the keys items and lastUpdateTime; a missing
	 * lastUpdateTime stays 0.
	 */
	private class OffersContainer {
		public Offer[] items;
		public long lastUpdateTime;
	}

    private class FeaturedContainer {
        public Offer[] items;
        public long lastUpdateTime;
    }

	private class FlyersContainer {
		public Flyer[] items;
		public long lastUpdateTime;
	}

	private class CouponsContainer {
		public Coupon[] items;
		public long lastUpdateTime;
	}
	
}
