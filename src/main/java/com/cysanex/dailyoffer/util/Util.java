package com.cysanex.dailyoffer.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.ConfirmationActivity;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.services.IDbSynchronizer;
import com.cysanex.dailyoffer.services.IRepository;

import java.io.File;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: starting activities, dialogs, the full sync, Greek date names
 * and accent-insensitive comparison.
 */
public class Util {

	private static final String TAG = Util.class.getName();

	/** The request code that the onActivityResult handlers of the confirmation screen read. */
	public static final int CONFIRMATION_REQUEST_CODE = 1234;

	private static final String[] DAYS = { "Κυριακή", "Δευτέρα", "Τρίτη", "Τετάρτη", "Πέμπτη", "Παρασκευή", "Σάββατο" };
	// Genitive, as a date reads: "Τρίτη, 3 Ιουνίου".
	private static final String[] MONTHS = { "Ιανουαρίου", "Φεβρουαρίου", "Μαρτίου", "Απριλίου", "Μαΐου", "Ιουνίου",
			"Ιουλίου", "Αυγούστου", "Σεπτεμβρίου", "Οκτωβρίου", "Νοεμβρίου", "Δεκεμβρίου" };

	private static final Pattern MARKS = Pattern.compile("\\p{M}");

	public static void startSimpleActivity(Activity activity, Class<?> cls) {
		startSimpleActivity(activity, cls, null);
	}

	public static void startSimpleActivity(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public static void startConfirmationActivity(Activity activity, int messageResId) {
		startConfirmationActivity(activity, null, messageResId);
	}

	/**
	 * The extras come back with the result, since ConfirmationActivity returns its own intent.
	 */
	public static void startConfirmationActivity(Activity activity, Bundle extras, int messageResId) {
		Intent intent = new Intent(activity, ConfirmationActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(ConfirmationActivity.MESSAGERESID_KEY, messageResId);
		activity.startActivityForResult(intent, CONFIRMATION_REQUEST_CODE);
	}

	/**
	 * Goes back to the running home screen, closing every screen above it.
	 */
	public static void returnToHome(Activity activity) {
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Only the offer id is passed, so OfferDetailActivity looks in featured first, then offers.
	 */
	public static void forwardToOfferDetailActivity(Activity activity, String offerId) {
		Intent intent = new Intent(activity, OfferDetailActivity.class);
		intent.putExtra(OfferDetailActivity.OFFERID_KEY, offerId);
		activity.startActivity(intent);
	}

	public static boolean isFromNotification(Intent intent) {
		return (intent != null) && intent.getBooleanExtra(HomeActivity.FROMNOTIFICATION_KEY, false);
	}

	/**
	 * Starts the sync of every repository entity and of the product database. The product
	 * database sync waits for a running one to finish, so it is started off the calling thread.
	 */
	public static void syncAll(Context context) {
		final Context appContext = context.getApplicationContext();
		IRepository repository = Factory.createRepository(appContext);
		IRepository.Entity[] entities = { IRepository.Entity.OFFERS, IRepository.Entity.FEATURED,
				IRepository.Entity.FLYERS, IRepository.Entity.PROMOCATEGORIES, IRepository.Entity.HOMESCREEN_IMAGE };

		try {
			for (IRepository.Entity entity : entities) {
				repository.sync(entity);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		new Thread() {
			@Override
			public void run() {
				IDbSynchronizer synchronizer = Factory.createDbSynchronizer(appContext);
				try {
					synchronizer.sync();
				} catch (InterruptedException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * A spinner with the wait message; the caller shows it.
	 */
	public static AlertDialog createWaitDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.please_wait_dlg_message));
		return dialog;
	}

	/**
	 * A horizontal bar of 0..100 whose number is shown with the given format; the caller shows it.
	 */
	public static ProgressDialog createWaitDialog(Context context, String progressFormat) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgressNumberFormat(progressFormat);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.please_wait_dlg_message));
		return dialog;
	}

	/**
	 * Shows a message with a single button; a null listener just closes it.
	 */
	public static AlertDialog createSimpleDialog(Context context, int messageResId, int buttonResId,
			DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(messageResId)
				.setPositiveButton(buttonResId, listener).create();
		dialog.show();
		return dialog;
	}

	public static String getLongDay(Calendar calendar) {
		return DAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}

	public static String getLongMonth(Calendar calendar) {
		return MONTHS[calendar.get(Calendar.MONTH) - Calendar.JANUARY];
	}

	/**
	 * Milliseconds since the epoch as 25/12/2014.
	 */
	public static String unixTimestampToShortString(long timestamp) {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(timestamp));
	}

	/**
	 * Milliseconds since the epoch as "Πέμπτη, 25 Δεκεμβρίου 2014".
	 */
	public static String unixTimestampToLongString(long timestamp) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp);
		return String.format("%s, %d %s %d", getLongDay(calendar), calendar.get(Calendar.DAY_OF_MONTH),
				getLongMonth(calendar), calendar.get(Calendar.YEAR));
	}

	/**
	 * Compares ignoring accents and case; null counts as empty.
	 */
	public static int compareWithoutAccents(String left, String right) {
		String l = removeAccents(left != null ? left : "");
		String r = removeAccents(right != null ? right : "");
		return l.compareToIgnoreCase(r);
	}

	/**
	 * Strips the accents (tonos, dialytika, ...) off the letters: "Ταΐζω" gives "Ταιζω".
	 */
	public static String removeAccents(String text) {
		return MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
	}

	/**
	 * Where the home screen image is kept on the device.
	 */
	public static File getHomeImageFile(Context context) {
		return new File(context.getFilesDir(), "home_image.jpg");
	}
}
