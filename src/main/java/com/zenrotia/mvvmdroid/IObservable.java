/*
 * Observer registry; the binding adapters subscribe to it and call notifyDataSetChanged on each
 * notification, ignoring the data passed.
 */
package com.zenrotia.mvvmdroid;

public interface IObservable
{
    interface IObserver
    {
        void onNotified(Object data);
    }
    void addObserver(IObserver observer);
    void removeObserver(IObserver observer);
    void notifyObservers(Object data);
}
