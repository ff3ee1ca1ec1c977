// Stand-in for HoloEverywhere's ProgressDialog: this library's AlertDialog showing a platform
// ProgressBar (spinner or horizontal bar with a formatted number) and a message.
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends AlertDialog {
	public static final int STYLE_SPINNER = 0;
	public static final int STYLE_HORIZONTAL = 1;

	private int mStyle = STYLE_SPINNER;
	private boolean mIndeterminate;
	private int mMax = 100;
	private int mProgress;
	private String mNumberFormat = "%1d/%2d";
	private CharSequence mMessage;
	private ProgressBar mBar;
	private TextView mMessageView;
	private TextView mNumberView;
	// Setters may be called from any thread; the views are updated on the UI thread.
	private final Runnable mUpdate = new Runnable() {
		@Override public void run() {
			mBar.setIndeterminate(mIndeterminate || mStyle == STYLE_SPINNER);
			mBar.setMax(mMax);
			mBar.setProgress(mProgress);
			mMessageView.setText(mMessage);
			// In horizontal style only the count text is shown; the platform ProgressDialog also
			// shows a percentage beside it.
			mNumberView.setText(mStyle == STYLE_HORIZONTAL && mNumberFormat != null ? String.format(mNumberFormat, mProgress, mMax) : null);
		}
	};

	public ProgressDialog(Context context) {
		super(context);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		Context context = getContext();
		boolean horizontal = mStyle == STYLE_HORIZONTAL;
		mBar = new ProgressBar(context, null, horizontal ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
		mMessageView = new TextView(context);
		mNumberView = new TextView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		if (!horizontal) mMessageView.setPadding(padding, 0, 0, 0);
		if (horizontal) layout.addView(mMessageView);
		layout.addView(mBar);
		if (horizontal) layout.addView(mNumberView);
		else layout.addView(mMessageView);
		setView(layout);
		super.onCreate(savedInstanceState);
		mUpdate.run();
	}

	private void update() {
		if (mBar != null) mBar.post(mUpdate);
	}

	public void setProgressStyle(int style) {
		mStyle = style;
	}

	public void setProgressNumberFormat(String format) {
		mNumberFormat = format;
		update();
	}

	public void setIndeterminate(boolean indeterminate) {
		mIndeterminate = indeterminate;
		update();
	}

	public void setMax(int max) {
		mMax = max;
		update();
	}

	public void setProgress(int value) {
		mProgress = value;
		update();
	}

	@Override public void setMessage(CharSequence message) {
		mMessage = message;
		update();
	}
}
