/*
 * Exposes a list of BrowseGroup objects through a two-level list interface: groups are indexed in
 * productCategories, children are each group's rows, and registered observers can be notified.
 * productCategories must be assigned before any count or get call.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.IBilevelList;
import com.zenrotia.mvvmdroid.IObservable;

import java.util.LinkedList;
import java.util.List;

public class BrowseGroupList implements IBilevelList<BrowseGroup, BrowseRow>,
		IObservable {
	public List<BrowseGroup> productCategories;

	private final List<IObserver> mObservers = new LinkedList<IObserver>();

	public void addObserver(IObserver observer) {
		mObservers.add(observer);
	}

	public void removeObserver(IObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Null entries in the observer list are skipped instead of called.
	 */
	public void notifyObservers(Object data) {
		for (IObserver o : mObservers) {
			if (o != null) {
				o.onNotified(data);
			}
		}
	}

	public int getGroupCount() {
		return productCategories.size();
	}

	public int getChildCount(int groupIndex) {
		return productCategories.get(groupIndex).rows.size();
	}

	public BrowseGroup get(int groupIndex) {
		return productCategories.get(groupIndex);
	}

	public BrowseRow get(int groupIndex, int childIndex) {
		return get(groupIndex).rows.get(childIndex);
	}
}
