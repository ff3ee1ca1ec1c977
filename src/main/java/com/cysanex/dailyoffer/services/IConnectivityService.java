package com.cysanex.dailyoffer.services;

/**
 * Checks if the app is connected to network
 */
public interface IConnectivityService {

    /**
     * Returns true if network is available, otherwise false.
     */
    boolean isNetworkAvailable();
}
