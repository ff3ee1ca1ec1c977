/*
 * Holds the bound search result rows plus a second, unfiltered list. The constructor creates only
 * rows, so unFilteredRows stays null until it is assigned.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.BindAdapterTo;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.util.ObservableArrayList;

public class SearchRows {
	@BindAdapterTo(layoutId = R.layout.row_browse, viewId = android.R.id.list)
	public ObservableArrayList<BrowseRow> rows;

	public ObservableArrayList <BrowseRow> unFilteredRows;

	public SearchRows(){
		rows = new ObservableArrayList<BrowseRow>();
	}
}
