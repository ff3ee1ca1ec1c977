/*
 * Reports whether the device has a connected active network, using the connectivity manager
 * fetched once at construction.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysanex.dailyoffer.services.IConnectivityService;

/**
 * Asks the ConnectivityManager for the active network on every call.
 */
public class ConnectivityService implements IConnectivityService {

    private final ConnectivityManager mConnectivityManager;

    public ConnectivityService(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives null, and a network that exists but is still connecting gives
        // false; both count as unavailable.
        return (networkInfo != null) && networkInfo.isConnected();
    }
}
