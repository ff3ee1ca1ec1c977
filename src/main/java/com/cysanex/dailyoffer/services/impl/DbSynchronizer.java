/*
 * Runs a two-stage database sync. sync() requests categories and products from the backend. Each
 * callback parses its response and stores the last update time, and the second callback to finish
 * hands both parsed responses to DbUpdateService. Completion comes back through a local broadcast
 * to ServiceCompleteReceiver, which ends the sync and notifies observers. The single-permit
 * semaphore, the pending-fetch counter and the syncing flag are shared by sync(), both callbacks
 * and the receiver.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cysanex.dailyoffer.models.backend.CategoriesResponse;
import com.cysanex.dailyoffer.models.backend.ProductsResponse;
import com.cysanex.dailyoffer.services.IBackendGateway;
import com.cysanex.dailyoffer.services.IDbSynchronizer;
import com.cysanex.dailyoffer.services.IResponseDeserializer;
import com.cysanex.dailyoffer.services.IStatePreserver;

import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Default implementation of IDbSynchronizer.
 */
public class DbSynchronizer implements IDbSynchronizer
{
    private static final String TAG = DbSynchronizer.class.getName();

    /**
     * Fallback passed to getLong for the products timestamp when none is stored; the categories
     * timestamp falls back to 0.
     */
    private static final long PRODUCTS_LASTUPDATETIME_DEFAULT = 1371051020000L;
    /**
     * Keys under which each callback stores the last update time that came with its response; the
     * next sync sends that value back.
     */
    private static final String CATEGORIES_LASTUPDATETIME_KEY = "categories_lastupdatetime";
    private static final String PRODUCTS_LASTUPDATETIME_KEY = "products_lastupdatetime";

    private final Context mContext;
    private final IBackendGateway mBackendGateway;
    private final IStatePreserver mStatePreserver;
    private final SaneObservable mSyncObservable;
    /**
     * Single permit, acquired in sync() and released by ServiceCompleteReceiver, or by
     * updateSyncFlags when a fetch failed, so a second sync() blocks until this sync ends.
     */
    private final Semaphore mMutex;
    private final IResponseDeserializer mResponseDeserializer;

    /**
     * True only from startSyncService until the completion broadcast, so it is still false while
     * the two fetches run.
     */
    private boolean mDbIsSyncing;
    /**
     * Start time for the elapsed-time log lines; set again when the service starts.
     */
    private long mSyncStart;

    /**
     * Parsed responses of the current sync; each stays null until its fetch returns 200 and
     * parses.
     */
    private CategoriesResponse mCategories;
    private ProductsResponse mProducts;
    /**
     * Fetches of the running sync that have not answered yet.
     */
    private int mPendingFetches;

    public DbSynchronizer(
            Context context,
            IBackendGateway backendGateway,
            IStatePreserver statePreserver,
            IResponseDeserializer responseDeserializer)
    {
        mContext = context;
        mMutex = new Semaphore(1);
        mSyncObservable = new SaneObservable();
        mBackendGateway = backendGateway;
        mStatePreserver = statePreserver;
        mResponseDeserializer = responseDeserializer;
    }

    @Override
    public void sync() throws InterruptedException
    {
        if (!isSyncing())
        {
            // Blocks here while another sync holds the permit.
            mMutex.acquire();

            if (isSyncing())
            {
                return; // Quick exit if a sync is already running.
            }

            mSyncStart = System.currentTimeMillis();
            // Each sync uses only its own responses.
            mCategories = null;
            mProducts = null;
            // Set before either request starts, because a callback may run before the second
            // request is issued.
            mPendingFetches = 2;

            // Sync categories and products.
            long categoriesLastUpdateTime = mStatePreserver.getLong(CATEGORIES_LASTUPDATETIME_KEY, 0);
            mBackendGateway.categories(categoriesLastUpdateTime, new CategoriesCallback());

            long productsLastUpdateTime = mStatePreserver.getLong(PRODUCTS_LASTUPDATETIME_KEY, PRODUCTS_LASTUPDATETIME_DEFAULT);
            mBackendGateway.products(productsLastUpdateTime, new ProductsCallback());
        }
    }

    @Override
    public boolean isSyncing()
    {
        return mDbIsSyncing;
    }

    @Override
    public void addSyncObserver(IDbSynchronizer.IObserver observer)
    {
        mSyncObservable.addObserver(observer);
    }

    @Override
    public void removeSyncObserver(IDbSynchronizer.IObserver observer)
    {
        mSyncObservable.deleteObserver(observer);
    }

    /**
     * Called by both callbacks, so the second response to arrive starts the update. If either
     * fetch failed, the sync ends there: the mutex is released and observers get success = false.
     */
    private void updateSyncFlags()
    {
        // For example, if products answer first, 2 becomes 1 and this returns; categories then
        // bring it to 0 and the checks below run.
        if (--mPendingFetches > 0)
        {
            return;
        }
        // Both must have parsed; a non-200 status or an unparsable body leaves that field null and
        // the sync fails.
        if (mCategories != null && mProducts != null)
        {
            // Update DB.
            setupCompletionHandler();
            // The receiver is registered before the service starts, so the completion broadcast
            // cannot arrive before anything listens for it.
            startSyncService();
        }
        else
        {
            mMutex.release();
            mSyncObservable.setChangedAndNotify(false);
        }
    }

    /**
     * Registers a new receiver on each sync that reaches the database update; it unregisters
     * itself when the broadcast arrives.
     */
    private void setupCompletionHandler()
    {
        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(mContext);
        BroadcastReceiver receiver = new ServiceCompleteReceiver();
        IntentFilter filter = new IntentFilter(DbUpdateService.SERVICE_COMPLETION_EVENT);
        broadcastMgr.registerReceiver(receiver, filter);
    }

    private void startSyncService()
    {
        Intent serviceIntent = new Intent(mContext, DbUpdateService.class);

        // Set here rather than in sync(), so isSyncing only turns true once the database update
        // begins.
        mDbIsSyncing = true;
        mSyncStart = System.currentTimeMillis();
        Log.i(TAG, "Starting DB sync");

        Bundle bundle = new Bundle();
        // Both responses go to the service as Parcelables in the intent extras, under the keys
        // that DbUpdateService reads.
        bundle.putParcelable(DbUpdateService.CATEGORIES_KEY, mCategories);
        bundle.putParcelable(DbUpdateService.PRODUCTS_KEY, mProducts);
        serviceIntent.putExtras(bundle);

        mContext.startService(serviceIntent);
    }

    private class CategoriesCallback implements IBackendGateway.IBackendResponseCallback
    {
        @Override
        public void onResponseReady(int status, String body)
        {
            // Any other status leaves mCategories null, which makes updateSyncFlags end the sync
            // as failed.
            if (status == HttpURLConnection.HTTP_OK)
            {
                mCategories = mResponseDeserializer.toCategories(body);

                if (mCategories != null)
                {
                    // Read right after toCategories, so the timestamp belongs to this body; it is
                    // stored before the database update runs.
                    long lastUpdateTime = mResponseDeserializer.getLastUpdateTime();
                    mStatePreserver.putLong(CATEGORIES_LASTUPDATETIME_KEY, lastUpdateTime);
                }
            }

            Log.i(TAG, String.format("Category fetch complete (%d msecs)", System.currentTimeMillis() - mSyncStart));
            updateSyncFlags();
        }
    }

    private class ProductsCallback implements IBackendGateway.IBackendResponseCallback
    {
        @Override
        public void onResponseReady(int status, String body)
        {
            if (status == HttpURLConnection.HTTP_OK)
            {
                // Same flow as the categories callback, using the products key.
                mProducts = mResponseDeserializer.toProducts(body);

                if (mProducts != null)
                {
                    long lastUpdateTime = mResponseDeserializer.getLastUpdateTime();
                    mStatePreserver.putLong(PRODUCTS_LASTUPDATETIME_KEY, lastUpdateTime);
                }
            }

            Log.i(TAG, String.format("Product fetch complete (%d msecs)", System.currentTimeMillis() - mSyncStart));
            updateSyncFlags();
        }
    }

    /**
     * A minimal observer list with no changed flag: each notify reaches every observer registered
     * at that moment.
     */
    private static class SaneObservable
    {
        private final List<IObserver> mObservers;
        
        public SaneObservable()
        {
            mObservers = new LinkedList<IObserver>();
        }
        
        public void setChangedAndNotify(boolean success)
        {
            // Looping over a copy lets an observer add or remove observers inside onSyncComplete
            // without a ConcurrentModificationException.
            List<IObserver> observersCopy = new LinkedList<IObserver>(mObservers);
            
            for (IObserver observer : observersCopy)
            {
                observer.onSyncComplete(success);
            }
        }
        
        public void addObserver(IObserver observer)
        {
            mObservers.add(observer);
        }
        
        public void deleteObserver(IObserver observer)
        {
            mObservers.remove(observer);
        }
    }
    
    /**
     * Clears the flag before releasing the mutex, so a thread waking in sync() sees no sync in
     * progress. Observers receive success = true. Each sync registers its own receiver, which
     * unregisters itself here.
     */
    private class ServiceCompleteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            Log.i(TAG, String.format("DB sync complete (%d msecs)", System.currentTimeMillis() - mSyncStart));
            mDbIsSyncing = false;
            mMutex.release();
            mSyncObservable.setChangedAndNotify(true);
        }
    }
}
