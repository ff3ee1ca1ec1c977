/*
 * Receives push messages from the Xtify SDK and turns each into a system notification. onMessage
 * reads the title, content and optional offer id from the message extras and passes them to
 * createNotification. That method builds the tap target through createTaskStackBuilder. The
 * registration and error callbacks only log. Exceptions while building the notification are logged
 * rather than thrown.
 */
package com.cysanex.dailyoffer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.xtify.sdk.api.XtifyBroadcastReceiver;
import com.xtify.sdk.api.XtifySDK;

public class XtifyNotifier extends XtifyBroadcastReceiver {
	private static final String TAG = XtifyNotifier.class.getName();

	/**
	 * Keys used to read the incoming message extras.
	 */
	private static final String TITLE_KEY = "com.xtify.sdk.NOTIFICATION_TITLE";
	private static final String CONTENT_KEY = "com.xtify.sdk.NOTIFICATION_CONTENT";
	/**
	 * Optional; when missing or empty, the notification opens the home screen instead of an offer.
	 */
	private static final String OFFERID_KEY = "data.offerId";
	
	@Override
	public void onMessage(Context context, Bundle data) {
		String title = data.getString(TITLE_KEY);
		String content = data.getString(CONTENT_KEY);
		String offerId = data.getString(OFFERID_KEY);

		String message = String.format("Notification received: " +
			"(title: \"%s\", message: \"%s\", offerId: %s)", title, content, offerId);

		Log.i(TAG, message);

		try {
    		createNotification(context, title, content, offerId);
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void onRegistered(Context context) {
		String message = String.format("SDK registered: (XID: %s, GCM id: %s)",
			XtifySDK.getXidKey(context), XtifySDK.getRegistrationId(context));

		Log.i(TAG, message);
	}
	
	@Override
	public void onC2dmError(Context context, String errorId) {
		Log.i(TAG, "ErrorId: " + errorId);
	}
	
	private void createNotification(Context context, String title, String content, String offerId) {
		try {
    		NotificationManager nm =
    			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    		NotificationCompat.Builder builder =
    			new NotificationCompat.Builder(context);
    
    		Resources res = context.getResources();

    		int smallIcon = R.drawable.notification_icon_small;
    		Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.icon);

    		TaskStackBuilder stackBuilder = createTaskStackBuilder(context, offerId);
    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
    		// extras, so a tap opens the offer from the latest message.
    		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    		Notification notification = builder
					.setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(smallIcon)
					.setLargeIcon(largeIcon)
					.setContentIntent(pendingIntent)
					.setOngoing(false)
					.setAutoCancel(true)
					.build();
			
    		// Every message uses notification id 0, so a new push replaces the one still shown
    		// rather than adding another.
    		nm.notify(0, notification);
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	private TaskStackBuilder createTaskStackBuilder(Context context, String offerId) {
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		
		Intent intent = null;
		if (offerId != null && offerId.length() > 0) {
			intent = new Intent(context, OfferDetailActivity.class);
			intent.putExtra(OfferDetailActivity.ISFEATURED_KEY, true);
			intent.putExtra(OfferDetailActivity.OFFERID_KEY, offerId);

			// Puts the detail screen's declared parent activities below it, so Back from the offer
			// leads into the app.
			stackBuilder.addParentStack(OfferDetailActivity.class);
		}
		else {
			intent = new Intent(context, HomeActivity.class);
		}
		
		// Set on both paths, so the opened screen can tell it was launched from a notification.
		intent.putExtra(HomeActivity.FROMNOTIFICATION_KEY, true);
		stackBuilder.addNextIntent(intent);

		return stackBuilder;
	}
}
