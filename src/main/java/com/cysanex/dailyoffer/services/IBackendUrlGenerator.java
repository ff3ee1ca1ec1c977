/*
 * Builds the backend URL for each gateway call. Each fetch method embeds the last update time,
 * user takes no arguments, and resource builds a URL from an id, width, height, email and type
 * code.
 */
package com.cysanex.dailyoffer.services;

import java.net.URL;

/**
 * Provides API urls.
 */
public interface IBackendUrlGenerator {
    URL offers(long lastUpdateTime);

    URL featured(long lastUpdateTime);

    URL flyers(long lastUpdateTime);

    URL coupons(long lastUpdateTime);

    URL homeScreenImage(long lastUpdateTime);

    URL promoCategories(long lastUpdateTime);

    URL categories(long lastUpdateTime);

    URL products(long lastUpdateTime);

    URL user();

    URL resource(String id, int width, int height, String email, int type);
}
