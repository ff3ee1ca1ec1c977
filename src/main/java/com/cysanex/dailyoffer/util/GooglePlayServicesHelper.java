package com.cysanex.dailyoffer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.SplashActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Simple check for Google Play Services and support for notifying on error state, with consistent
 * request codes for the whole application.
 */
public class GooglePlayServicesHelper {

	/**
	 * The same number serves as notification id and request code. The two do not clash: one
	 * identifies the notification, the other the PendingIntent.
	 */
	private static final int NOTIFICATION_GOOGLE_PLAY_SERVICES = 121314;
	private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 121314;

	private Context mContext;
	private NotificationManager mNotificationManager;

	public GooglePlayServicesHelper(Context context) {
	    this.mContext = context;
    }

	/**
	 * Checks the status of the Google Play services and shows an error notification if needed.
	 * 
	 * @return true if all goes well
	 */
	public boolean isGooglePlayServicesAvailable() {
		// Shows the error notification when services are unavailable.
		return isGooglePlayServicesAvailable(true);
	}

	/**
	 * Checks the status of the Google Play services and optionally shows an error notification if needed.
	 * 
	 * @param displayDialog
	 *            show a notification in order to allow the user to take action
	 * @return true if Google Play services are available.
	 */
	public boolean isGooglePlayServicesAvailable(boolean displayDialog) {

		// check if the device supports Google Play Services;
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		// if everything is ok
		boolean available = (ConnectionResult.SUCCESS == statusCode);
				
		// displayDialog shows a notification, not a dialog. Because the notification id is fixed,
		// repeated errors replace one notification.
		if (!available && displayDialog) {
			notifyForError(statusCode);
		}

		return available;
	}

	private void notifyForError(int errorCode) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		
		String tickerText = mContext.getString(R.string.notif_google_play_services_ticker);
		String contentTitle = mContext.getString(R.string.notif_google_play_services_title);
		String contentText = mContext.getString(R.string.notif_google_play_services_text);

		builder.setTicker(tickerText);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		
		// DEFAULT_ALL adds the default sound, vibration and lights.
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setSmallIcon(android.R.drawable.stat_notify_error);

		PendingIntent errorPendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(errorCode,
				mContext, REQUEST_CODE_GOOGLE_PLAY_SERVICES);

		// No resolution intent exists for this code, so tapping the notification opens
		// SplashActivity instead.
		if (errorPendingIntent == null) {
			Intent intent = new Intent(mContext.getApplicationContext(), SplashActivity.class);
			// Needed because the activity may start outside an existing task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			errorPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		builder.setContentIntent(errorPendingIntent);

		getNotificationManager().notify(NOTIFICATION_GOOGLE_PLAY_SERVICES, builder.build());
	}

	/**
	 * Created on first use so that constructing the helper does no system lookup.
	 */
	private NotificationManager getNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return mNotificationManager;
	}
	
	/**
	 * Sanity cleanup of the notification(s) used in this class.
	 */
	public void cancelNotifications() {
		// Removes only the notification posted by notifyForError, found by its fixed id.
		getNotificationManager().cancel(NOTIFICATION_GOOGLE_PLAY_SERVICES);
	}
}
