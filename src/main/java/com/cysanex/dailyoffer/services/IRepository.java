package com.cysanex.dailyoffer.services;

import android.graphics.drawable.Drawable;

import com.cysanex.dailyoffer.models.Coupon;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.models.PromoCategory;

import java.util.List;

public interface IRepository {

    // Interface that clients should implement in order to be notified when synchronization completes.
    interface IObserver {
        /**
         * Receives the status code of the backend response for the entity.
         */
        void onResponseReady(int statusCode);
    }

    // Entities whose synchronization status can be tracked by clients.
    enum Entity {
        OFFERS,
        FEATURED,
        FLYERS,
        COUPONS,
        HOMESCREEN_IMAGE,
        PROMOCATEGORIES
    }

    /**
     * @return a cached list of offers
     */
    List<Offer> getOffers();

    /**
     * @return a cached list of featured offers
     */
    List<Offer> getFeatured();

    /**
     * @return a cached list of flyers
     */
    List<Flyer> getFlyers();

    /**
     * @return a cached list of coupons
     */
    List<Coupon> getCoupons();

    /**
     * @return a cached home screen image
     */
    List<Drawable> getHomeScreenImage();

    /**
     * @return a cached list of promo categories
     */
    List<PromoCategory> getPromoCategories();

    /**
     * Registers listener that will be notified when a particular entity synchronization is complete.
     *
     * @param entity The entity for which we want to be notified
     * @param observer Listener to be notified
     */
    void addObserver(Entity entity, IObserver observer);

    /**
     * Removes synchronization completion listener previously added.
     *
     * @param entity The entity for which we want to deregister
     * @param observer Listener to be removed
     */
    void removeObserver(Entity entity, IObserver observer);

    /**
     * Starts synchronizing the provided entity.
     */
    void sync(Entity entity) throws InterruptedException;

    /**
     * Tells whether the given entity is currently syncing.
     */
    boolean isSyncing(Entity entity);
}
