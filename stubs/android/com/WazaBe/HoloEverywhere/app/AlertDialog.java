// Stand-in for HoloEverywhere's AlertDialog: the platform AlertDialog, with a Builder that creates
// this class.
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {
	public AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveText = mContext.getText(textId);
			mPositiveListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			if (mTitle != null) dialog.setTitle(mTitle);
			if (mMessage != null) dialog.setMessage(mMessage);
			if (mPositiveText != null) dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			dialog.setCancelable(mCancelable);
			dialog.setOnCancelListener(mOnCancelListener);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
