/*
 * Backs the featured list view with ItemRow entries; each populate call clears the rows and
 * rebuilds them in input order from either offers or flyers.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.BindAdapterTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.util.ObservableArrayList;

import java.util.List;

public class ItemList {
	@BindAdapterTo(layoutId = R.layout.row_offer, viewId = R.id.FEATURED_LV_ITEMS)
	public final ObservableArrayList<ItemRow> rows = new ObservableArrayList<ItemRow>();

	/**
	 * A null offers list throws only after the rows have already been cleared.
	 */
	public void populateOffers(List<Offer> offers) {
		rows.clear();
		for (Offer offer : offers) {
			ItemRow row = new ItemRow(offer);
			rows.add(row);
		}
	}

	public void populateFlyers(List<Flyer> flyers) {
		rows.clear();
		for (Flyer flyer : flyers) {
			ItemRow row = new ItemRow(flyer);
			rows.add(row);
		}
	}
}
