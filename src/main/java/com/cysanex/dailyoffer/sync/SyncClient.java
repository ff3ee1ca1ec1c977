/*
 * Declares the backend REST endpoints as a Retrofit interface and hands out implementations
 * through Provider. The stores, regions and places calls take a lastUpdateTime query parameter so
 * only newer changes are returned. The other calls return whole lists or, for home screens,
 * deliver the result asynchronously to a Callback.
 */
package com.cysanex.dailyoffer.sync;

import com.cysanex.dailyoffer.models.Contest;
import com.cysanex.dailyoffer.models.Place;
import com.cysanex.dailyoffer.models.PlaceOffer;
import com.cysanex.dailyoffer.models.Region;
import com.cysanex.dailyoffer.models.Store;
import com.cysanex.dailyoffer.models.backend.HomeScreenImageResponse;
import com.cysanex.dailyoffer.models.backend.Response;
import com.cysanex.dailyoffer.models.backend.SimpleResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;

public interface SyncClient {
    /**
     * The base URL comes from the dailyoffer.backend system property when that is set. Provider
     * appends "/" plus API_VERSION, so a property value B yields B + "/rest/api/v4".
     */
    String API_URL = System.getProperty("dailyoffer.backend", "https://api.example") + "/rest/api";
    String API_URL_EXPERIMENTAL = "https://staging.example/testrest/api";
    String API_VERSION = "v4";

    @GET("/stores")
    Response<Store> getStores(@retrofit.http.Query("lastUpdateTime") long lastUpdateTime);

    @GET("/regions")
    Response<Region> getRegions(@retrofit.http.Query("lastUpdateTime") long lastUpdateTime);

    @GET("/places")
    Response<Place> getPlaces(@retrofit.http.Query("lastUpdateTime") long lastUpdateTime);

    @GET("/places/{id}/offers")
    SimpleResponse<PlaceOffer> getPlaceOffers(@Path("id") long placeId);

    @GET("/contests")
    SimpleResponse<Contest> getContests();

    @GET("/homescreens?platform=android")
    void getHomescreens(Callback<HomeScreenImageResponse> callback);

    public class Provider {
        private static SyncClient CLIENT;
        private static RestAdapter ADAPTER;

        /**
         * Builds the adapter and client on the first call and returns that same instance
         * afterwards.
         */
        public static SyncClient get() {
            if (CLIENT == null) {
                ADAPTER = new RestAdapter.Builder()
                        .setServer(API_URL + "/" + API_VERSION)
                        .setLogLevel(RestAdapter.LogLevel.NONE)
                        .build();

                CLIENT = ADAPTER.create(SyncClient.class);
            }
            return CLIENT;
        }

        /**
         * Builds a new adapter and client on every call, pointed at the experimental base URL.
         */
        public static SyncClient getExperimental() {
            RestAdapter adapter = new RestAdapter.Builder()
                    .setServer(API_URL_EXPERIMENTAL + "/" + API_VERSION)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();

            return adapter.create(SyncClient.class);
        }
    }
}
