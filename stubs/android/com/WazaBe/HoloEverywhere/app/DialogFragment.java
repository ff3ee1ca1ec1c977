// Stand-in for HoloEverywhere's DialogFragment: ActionBarSherlock's SherlockDialogFragment.
package com.WazaBe.HoloEverywhere.app;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class DialogFragment extends SherlockDialogFragment {
	public SherlockFragmentActivity getSupportActivity() {
		return getSherlockActivity();
	}
}
