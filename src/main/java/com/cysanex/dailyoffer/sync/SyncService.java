package com.cysanex.dailyoffer.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the framework reaches SyncAdapter.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // One adapter for the whole process, as the framework may bind more than once.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
