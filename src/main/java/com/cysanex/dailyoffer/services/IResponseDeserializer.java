/*
 * Turns raw backend response bodies into model objects. Offers, featured offers, coupons and
 * flyers become plain lists, while home screen images, promo categories, categories and products
 * come back as response wrapper types. The update time that getLastUpdateTime returns belongs to
 * whichever response was deserialized last, so read it right after the matching call.
 */
package com.cysanex.dailyoffer.services;

import com.cysanex.dailyoffer.models.Coupon;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.models.backend.CategoriesResponse;
import com.cysanex.dailyoffer.models.backend.HomeScreenImageResponse;
import com.cysanex.dailyoffer.models.backend.ProductsResponse;
import com.cysanex.dailyoffer.models.backend.PromoCategoriesResponse;

import java.util.List;

/**
 * Provides methods to convert backend's responses to user defined types
 */
public interface IResponseDeserializer {

    /**
     * Returns the latest update time, reported by the last deserialized response.
     */
    long getLastUpdateTime();

    List<Offer> toOffers(String responseBody);

    List<Offer> toFeatured(String responseBody);

    List<Coupon> toCoupons(String responseBody);

    HomeScreenImageResponse toHomeScreenImageResponse(String responseBody);

    List<Flyer> toFlyers(String responseBody);

    PromoCategoriesResponse toPromoCategories(String responseBody);

    CategoriesResponse toCategories(String responseBody);

    ProductsResponse toProducts(String responseBody);

}
