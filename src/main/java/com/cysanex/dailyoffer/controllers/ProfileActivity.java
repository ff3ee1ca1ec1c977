/*
 * Registration form that prefills email, card number, phone and subscribe fields from private
 * preferences. On submit it validates the fields and sends them with a device id through the
 * backend gateway. The gateway calls onResponseReady with an HTTP status. On success the values
 * are saved back, the user is marked registered and the screen closes, after a contest dialog if a
 * contest is running. A banner reflects the contest state and how many fields validate, and it
 * switches to an error after a failed submission.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.WazaBe.HoloEverywhere.widget.Switch;
import com.WazaBe.HoloEverywhere.widget.Toast;
import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Contest;
import com.cysanex.dailyoffer.services.IBackendGateway;
import com.cysanex.dailyoffer.services.IStatePreserver;
import com.cysanex.dailyoffer.services.IValidator;
import com.cysanex.dailyoffer.util.Util;

import org.apache.http.HttpStatus;

import java.util.UUID;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, IBackendGateway.IBackendResponseCallback {

	private static final String TAG = ProfileActivity.class.getName();
	private static final String PREFERENCES_NAME = "profile_preferences";
	private static final String PREFS_KEY_EMAIL = "email";
	private static final String PREFS_KEY_CARD = "card";
	private static final String PREFS_KEY_PHONE = "phone";
	private static final String PREFS_KEY_SUBSCRIBE = "subscribe";

	/**
	 * Private preferences holding the last successfully submitted form values and the
	 * per-installation id.
	 */
	SharedPreferences prefs;

	EditText inputEmail;
	EditText inputCard;
	EditText inputPhone;
	Switch inputSubscribe;
	/**
	 * Current contest, possibly null; every use checks for null and isRunning() first.
	 */
	Contest contest;
	TextView message;

	private IBackendGateway mBackendGateway;
	private IStatePreserver mStatePreserver;
	private IValidator mValidator;
	private ProgressDialog mProgressDialog;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		contest = Contest.getCurrent(this);
		message = (TextView)findViewById(R.id.message);

		inputEmail = (EditText) findViewById(R.id.LOGIN_ET_EMAIL);
		inputCard = (EditText) findViewById(R.id.LOGIN_ET_CARDNO);
		inputPhone = (EditText) findViewById(R.id.LOGIN_ET_PHONENO);
		inputSubscribe = (Switch) findViewById(R.id.LOGIN_SW_SUBSCRIBE);

		// Each field is prefilled only when a value was saved, so a fresh install keeps the
		// layout's defaults.
		if(prefs.contains(PREFS_KEY_EMAIL)) inputEmail.setText(prefs.getString(PREFS_KEY_EMAIL, null));
		if(prefs.contains(PREFS_KEY_CARD))  inputCard.setText(prefs.getString(PREFS_KEY_CARD, null));
		if(prefs.contains(PREFS_KEY_PHONE)) inputPhone.setText(prefs.getString(PREFS_KEY_PHONE, null));
		if(prefs.contains(PREFS_KEY_SUBSCRIBE)) inputSubscribe.setChecked(prefs.getBoolean(PREFS_KEY_SUBSCRIBE, false));

		// setupValidator must run before setupContestMessage, which validates the fields; the
		// fields are filled first so the banner reflects the saved values.
		setupButton();
		setupBackendGateway();
		setupValidator();
		setupStatePreserver();
		setupContestMessage(false);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				status = true;
				break;
		}
		return status;
	}

	@Override public void onClick(View v) {
		switch(v.getId()) {
			case R.id.LOGIN_BT_CANCEL:
				finish();
				break;
			case R.id.LOGIN_BT_SUBMIT:
				String email = getEmail();
				String cardNo = getCardNumber();
				String phoneNo = getPhoneNumber();

				// All three fields are validated before any error is shown, so every invalid field
				// is flagged at once and not just the first.
				boolean isEmailOK = mValidator.isEmailValid(email);
				boolean isCardNoOK = mValidator.isCardNumberValid(cardNo) ;
				boolean isPhoneNoOK = mValidator.isPhoneNumberValid(phoneNo);

				// Errors from the previous attempt are hidden first, so only this attempt's
				// failures end up showing.
				hideErrorMessages();

				if (!isEmailOK) showEmailErrorMessage();
				if (!isCardNoOK) showCardNoErrorMessage();
				if (!isPhoneNoOK) showPhoneNoErrorMessage();

				setupContestMessage(false);

				// Nothing is sent unless all three fields are valid; the progress dialog stays up
				// until onResponseReady hides it.
				if (isEmailOK && isCardNoOK && isPhoneNoOK) {
					showProgressDialog();
					mBackendGateway.user(getUniqueDeviceId(), email, cardNo, phoneNo, inputSubscribe.isChecked(), this);
				}

				break;
		}
	}

	@Override public void onResponseReady(int responseCode, String responseText) {
		hideProgressDialog();
		if (responseCode == HttpStatus.SC_OK) {
			setupContestMessage(false);
			showConfirmation();
			mStatePreserver.markAsRegistered();
			// The values saved are those still in the fields; commit writes synchronously before
			// the activity may finish.
			prefs.edit()
				.putString(PREFS_KEY_EMAIL, getEmail())
				.putString(PREFS_KEY_CARD, getCardNumber())
				.putString(PREFS_KEY_PHONE, getPhoneNumber())
				.putBoolean(PREFS_KEY_SUBSCRIBE, getSubscribe())
				.commit();

			// With a running contest, the activity closes only when the contest dialog is
			// dismissed or cancelled; otherwise it closes at once.
			if(contest != null && contest.isRunning()) {
				ContestDialogFragment dialog = ContestDialogFragment.newInstance();
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show(getSupportFragmentManager(), "contest_dialog");
			} else {
				finish();
			}
		} else {
			// -1 means no dialog. A 400 marks the email and card fields instead of showing a
			// message. 401, 409 and any other code each map to a message string, and unknown codes
			// are also logged.
			int errorStringId = -1;
			switch(responseCode) {
				case HttpStatus.SC_BAD_REQUEST:
					showEmailErrorMessage();
					showCardNoErrorMessage();
					break;
				case HttpStatus.SC_UNAUTHORIZED:
					errorStringId = R.string.email_already_in_use;
					break;
				case HttpStatus.SC_CONFLICT:
					errorStringId = R.string.registration_failed;
					break;
				default:
					errorStringId = R.string.contest_message_submission_error;
					Log.e(TAG, "Unknown response code: " + responseCode);
					break;
			}
			
			if(errorStringId != -1)
				Util.createSimpleDialog(this, errorStringId, R.string.no_connection_dlg_button_caption, null);
			
			// Any failure switches the banner to the submission-error state, replacing the state
			// set during submit.
			setupContestMessage(true);
		}
	}

	private void setupButton() {
		int ids[] = {R.id.LOGIN_BT_SUBMIT, R.id.LOGIN_BT_CANCEL};
		for (int id : ids) {
			View button = findViewById(id);
			if (button != null) button.setOnClickListener(this);
		}
	}

	private void setupBackendGateway() {
		mBackendGateway = Factory.createBackendGateway(this);
	}

	private void setupValidator() {
		mValidator = Factory.createValidator(this);
	}

	private void setupStatePreserver() {
		mStatePreserver = Factory.createStatePreserver(this);
	}
	
	/**
	 * serverError forces the error banner. Otherwise, with a running contest, the banner shows
	 * complete when all three fields validate, error when some do, and empty when none do. A valid
	 * email with a blank card and phone gives the error state. Without a running contest the
	 * banner is GONE.
	 */
	private void setupContestMessage(boolean serverError) {
		if(serverError) {
			message.setBackgroundResource(R.color.profile_message_error);
			message.setText(R.string.contest_message_submission_error);
			message.setVisibility(View.VISIBLE);
		} else {
			if(contest != null && contest.isRunning()) {
				boolean isEmailOK = mValidator.isEmailValid(getEmail());
				Log.d(TAG, "Email " + (isEmailOK ? "ok" : "not ok"));
				boolean isCardNoOK = mValidator.isCardNumberValid(getCardNumber()) ;
				Log.d(TAG, "Card " + (isCardNoOK ? "ok" : "not ok"));
				boolean isPhoneNoOK = mValidator.isPhoneNumberValid(getPhoneNumber());
				Log.d(TAG, "Phone " + (isPhoneNoOK ? "ok" : "not ok"));

				if(isEmailOK && isCardNoOK && isPhoneNoOK) {
					message.setBackgroundResource(R.color.profile_message_complete);
					message.setText(R.string.contest_message_complete);
				} else if (isEmailOK || isCardNoOK || isPhoneNoOK){
					message.setBackgroundResource(R.color.profile_message_error);
					message.setText(R.string.contest_message_error);
				} else {
					message.setBackgroundResource(R.color.profile_message_empty);
					message.setText(R.string.contest_message_empty);
				}
				message.setVisibility(View.VISIBLE);
			} else {
				message.setVisibility(View.GONE);
			}
		}
	}

	private void showEmailErrorMessage() {
		TextView errorView = (TextView) findViewById(R.id.LOGIN_TV_EMAILERRMSG);
		errorView.setVisibility(View.VISIBLE);
	}

	private void showCardNoErrorMessage() {
		TextView errorView = (TextView) findViewById(R.id.LOGIN_TV_CARDNOERRMSG);
		errorView.setVisibility(View.VISIBLE);
	}

	private void showPhoneNoErrorMessage() {
		TextView errorView = (TextView) findViewById(R.id.LOGIN_TV_PHONENOERRMSG);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the labels' space, so the form does not shift when an error
	 * appears.
	 */
	private void hideErrorMessages() {
		TextView emailError = (TextView) findViewById(R.id.LOGIN_TV_EMAILERRMSG);
		TextView cardNoError = (TextView) findViewById(R.id.LOGIN_TV_CARDNOERRMSG);
		TextView phoneNoError = (TextView) findViewById(R.id.LOGIN_TV_PHONENOERRMSG);

		emailError.setVisibility(View.INVISIBLE);
		cardNoError.setVisibility(View.INVISIBLE);
		phoneNoError.setVisibility(View.INVISIBLE);
	}

	private String getEmail() {
		return getEditTextContents(inputEmail);
	}

	private String getCardNumber() {
		return getEditTextContents(inputCard);
	}

	private String getPhoneNumber() {
		return getEditTextContents(inputPhone);
	}
	
	private boolean getSubscribe() {
		return inputSubscribe.isChecked();
	}

	/**
	 * Returns the raw text; nothing is trimmed before validation or saving.
	 */
	private String getEditTextContents(EditText editText) {
		return editText.getText().toString();
	}

	private void showConfirmation() {
		// The toast duration comes from an integer resource and is passed to Toast unchanged.
		int duration = getResources().getInteger(R.integer.toast_duration);
		Toast.makeText(this, R.string.user_registered, duration).show();
	}

	/**
	 * Not cancelable, so the back key cannot dismiss it while the request is pending.
	 */
	private void showProgressDialog() {
		String msg = getString(R.string.please_wait_dlg_message);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * A null or already-dismissed dialog makes this throw; the exception is logged and ignored.
	 */
	private void hideProgressDialog() {
		try {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Prefers the telephony device id. When that is null, a random UUID is generated once and
	 * committed to preferences, then returned on every later call, so the id stays stable per
	 * installation.
	 */
	private String getUniqueDeviceId() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String id = tManager.getDeviceId();
		if(id == null) {
			// Fall back to a per-installation UUID kept in the preferences
			if(prefs.contains("unique_installation_id")) {
				id = prefs.getString("unique_installation_id", "");
				Log.d(TAG, "Got existing UUID from preferences.");
			} else {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("unique_installation_id", id).commit();
				Log.d(TAG, "Created new UUID and saved it in preferences.");
			}
		} else {
			Log.d(TAG, "Got device id from TelephonyManager.");
		}
		return id;
	}

}
