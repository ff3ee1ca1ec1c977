/*
 * Root view-model for the browse screen: binds one BrowseGroupList to the expandable list view and
 * starts it with an empty group list, so counts return 0 before it is filled.
 */
package com.cysanex.dailyoffer.viewmodels;

import com.zenrotia.mvvmdroid.BindExpandableAdapterTo;
import com.cysanex.dailyoffer.R;

import java.util.LinkedList;

public class CategorizedProductsList {
	@BindExpandableAdapterTo(groupLayoutId = R.layout.rowgroup_browse, childLayoutId = R.layout.row_browse, viewId = R.id.BROWSE_XLV_CONTAINER)
	public BrowseGroupList groupList;

	public CategorizedProductsList() {
		groupList = new BrowseGroupList();
		groupList.productCategories = new LinkedList<BrowseGroup>();
	}
}
