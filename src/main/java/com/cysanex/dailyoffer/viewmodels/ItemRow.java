/*
 * Both public constructors extract a title and start and end timestamps, then delegate to one
 * private constructor that formats the date range.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.util.Util;

public class ItemRow {
	public ItemRow(Offer offer) {
		this(offer.getTitle(), offer.getThumbUrl(), offer.getStartTime(), offer.getEndTime());
	}

	public ItemRow(Flyer flyer) {
		this(flyer.getTitle(), flyer.getThumbUrl(), flyer.getStartTime(), flyer.getEndTime());
	}

	private ItemRow(String title, String thumbUrl, long startTime, long endTime) {
		String startString = Util.unixTimestampToShortString(startTime);
		String endString = Util.unixTimestampToShortString(endTime);
		// The range shows start, the fixed word and end on three separate lines, each date
		// formatted by Util.unixTimestampToShortString.
		range = String.format("%s\nέως\n%s", startString, endString);
		this.title = title;
	}

	@BindTo(R.id.ITEM_TV_RANGE)
	public String range;

	@BindTo(R.id.ITEM_TV_TITLE)
	public String title;
}
