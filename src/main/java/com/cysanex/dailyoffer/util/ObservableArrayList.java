/*
 * ArrayList that also keeps observers; changing the list notifies no one, so callers call
 * notifyObservers with the data to pass.
 */
package com.cysanex.dailyoffer.util;

import com.zenrotia.mvvmdroid.IObservable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ObservableArrayList<E> extends ArrayList<E> implements IObservable {

	private final List<IObserver> mObservers;
	
	public ObservableArrayList() {
		mObservers = new LinkedList<IObservable.IObserver>();
	}
	
	public ObservableArrayList(ObservableArrayList<E> other) {
		super(other);
		// The copy starts with the same observers, but later adds and removes affect only one
		// list.
		mObservers = new LinkedList<IObservable.IObserver>(other.mObservers);
	}
	
	@Override
	public void addObserver(IObserver observer) {
		// Duplicates are kept, so an observer added twice is notified twice.
		mObservers.add(observer);
	}

	@Override
	public void removeObserver(IObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void notifyObservers(Object data) {
		for (IObserver observer : mObservers) {
			if (observer == null) continue;
			observer.onNotified(data);
		}
	}
}
