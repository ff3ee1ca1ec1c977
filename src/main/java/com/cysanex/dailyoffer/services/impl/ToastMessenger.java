package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.cysanex.dailyoffer.services.IMessenger;

/**
 * Toast implementation of messenger interface.
 * 
 * 
 */
public class ToastMessenger implements IMessenger
{
	private final Context mContext;

	/**
	 * Save context to later create views for the Toast's display.
	 * 
	 * @param context
	 *            the application's context.
	 */
	public ToastMessenger(Context context)
	{
		// Fails at construction instead of on the first show call.
		if (null == context)
			throw new IllegalArgumentException("context cannot be null");
		mContext = context;
	}

	/**
	 * @see IMessenger#show
	 */
	@Override
	public void show(int layoutId)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, layout parameters declared on the layout's top element are ignored.
		View layout = inflater.inflate(layoutId, null);

		Toast toast = new Toast(mContext);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchored to the bottom-right corner with no offset.
		toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		toast.show();
	}
}
