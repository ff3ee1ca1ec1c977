/*
 * Holds one category, its display name copied from that category at construction, and a mutable
 * list of BrowseRow children for the expandable browse list, and orders groups by
 * accent-insensitive name.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.BindTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.util.Util;

import java.util.LinkedList;
import java.util.List;

public class BrowseGroup implements Comparable<BrowseGroup> {
	@BindTo(R.id.ROWGROUPBROWSE_TV_HEADING)
	public String name;

	public Category category;

	public List<BrowseRow> rows;

	public BrowseGroup(Category category) {
		this.category = category;
		this.name = category.getName();
		this.rows = new LinkedList<BrowseRow>();
	}

	/**
	 * A tie from the accent-insensitive comparison stays 0. Otherwise the fixed heading tested
	 * below overrides the result: it gives -1 when it is on the left and 1 when it is on the
	 * right.
	 */
	public int compareTo(BrowseGroup another) {
		int r = Util.compareWithoutAccents(name, another.name);
		// The user's own products group is always sorted first.
		if (r != 0) {
			if (name.equals("\u03a4\u03b1 \u03c0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03b1 \u03bc\u03bf\u03c5")) {
				r = -1;
			}
			if ("\u03a4\u03b1 \u03c0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03b1 \u03bc\u03bf\u03c5".equals(another.name)) {
				r = 1;
			}
		}
		return r;
	}
}
