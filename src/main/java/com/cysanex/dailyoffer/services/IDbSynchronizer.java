package com.cysanex.dailyoffer.services;

/**
 * Defines methods for a class to sync additional data from the back end.
 */
public interface IDbSynchronizer {

    interface IObserver {
        /**
         * The flag reports whether the last command of the sync succeeded.
         */
        void onSyncComplete(boolean lastCommandSuccessfull);
    }

    /**
     * Tells whether a sync is already running.
     */
    boolean isSyncing();

    /**
     * Starts syncing data with the back end.
     * @throws InterruptedException if syncing cannot be started.
     */
    void sync()  throws InterruptedException;

    /**
     * Adds the observer to notify when syncing is completed.
     */
    void addSyncObserver(IObserver observer);

    /**
     * Removes an observer previously added.
     */
    void removeSyncObserver(IObserver observer);
}
