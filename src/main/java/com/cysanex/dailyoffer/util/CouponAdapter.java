/*
 * Feeds a list view with one row per coupon, showing its title rendered from HTML and its start to
 * end time range, recycling rows through convertView.
 */
package com.cysanex.dailyoffer.util;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter
{

	private final LayoutInflater mInflater;
	private final List<Coupon> mCoupons;

	public CouponAdapter(Context context, List<Coupon> coupons) {
		mInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is held by reference, so callers that change it must call notifyDataSetChanged.
		mCoupons = coupons;
	}

	@Override
	public int getCount() {
		return mCoupons.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_offer, null);
		}
		
		// Every field is set again, so a recycled row keeps nothing from the coupon it showed
		// before.
		populateView(convertView, mCoupons.get(position));
		
		return convertView;
	}
	
	private void populateView(View view, Coupon coupon) {
		TextView title = (TextView) view.findViewById(R.id.ITEM_TV_TITLE);
		TextView range = (TextView) view.findViewById(R.id.ITEM_TV_RANGE);


		String from = Util.unixTimestampToShortString(coupon.getStartTime());
		String until = Util.unixTimestampToShortString(coupon.getEndTime());
		// Both timestamps go through Util.unixTimestampToShortString and are joined as "from -
		// until".
		String duration = String.format("%s - %s", from, until);

		title.setText(Html.fromHtml(coupon.getTitle()));
		range.setText(duration);
	}

}
