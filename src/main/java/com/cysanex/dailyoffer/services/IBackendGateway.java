/*
 * Declares asynchronous backend calls that return nothing. Each fetch takes the last update time,
 * and user sends registration details. Every call reports its outcome only through the callback,
 * which receives a status code and the raw response body as a string.
 */
package com.cysanex.dailyoffer.services;

/**
 * Defines methods to exchange data with the backend.
 */
public interface IBackendGateway {

    interface IBackendResponseCallback {
        void onResponseReady(int statusCode, String responseBody);
    }

    void offers(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void featured(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void flyers(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void coupons(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void homeScreenImage(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void promoCategories(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void categories(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void products(long lastUpdateTime, IBackendResponseCallback backendResponseCallback);

    void user(String deviceId, String email, String loyaltyCard, String phoneNumber, boolean subscribe, IBackendResponseCallback backendResponseCallback);
}
