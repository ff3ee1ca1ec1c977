/*
 * Dialog fragment that shows a fixed contest layout in a styled dialog, which closes on an outside
 * touch. It passes dismiss and cancel events on to optional listeners set by the host. On platform
 * versions before Honeycomb it also adjusts the window size and margin.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.WazaBe.HoloEverywhere.LayoutInflater;
import com.WazaBe.HoloEverywhere.app.Dialog;
import com.WazaBe.HoloEverywhere.app.DialogFragment;
import com.cysanex.dailyoffer.R;

public class ContestDialogFragment extends DialogFragment 
{

	/**
	 * Optional; when null, dismissal is not forwarded. It is read at dismiss time, so setting it
	 * after the dialog is shown still takes effect.
	 */
	protected DialogInterface.OnDismissListener mOnDismissListener;
	protected DialogInterface.OnCancelListener mOnCancelListener;
	
	public static ContestDialogFragment newInstance() {
		
		return new ContestDialogFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Built from the host activity each time the fragment asks for its dialog; the fragment
		// keeps no other state than the two listeners.
		Dialog dialog = new Dialog(getSupportActivity(), R.style.ContestDialogStyle);
		View layout = LayoutInflater.from(getSupportActivity()).inflate(R.layout.fragment_dialog_contest);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		// Before Honeycomb, the window is forced to full width, wrap-content height and centered.
		// The margin of 24 is scaled by screen density, giving 48 at density 2.0, and passed as the
		// fraction of the screen width that horizontalMargin takes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{
		    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		    layoutParams.gravity = Gravity.CENTER;
		    layoutParams.horizontalMargin = 24 * getResources().getDisplayMetrics().density
		            / getResources().getDisplayMetrics().widthPixels;
		    dialog.getWindow().setAttributes(layoutParams);
		}
		return dialog;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mOnCancelListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base handling runs before the listener, so the fragment has done its own dismiss
		// work when the host is told.
		super.onDismiss(dialog);
		if(mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Likewise, the base cancel runs before the host's listener.
		super.onCancel(dialog);
		if(mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}
}
