/*
 * Stand-in for Google Play services' GooglePlayServicesClient (not served by any repository),
 * written from the app's calls: only the callbacks a client reports to.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
