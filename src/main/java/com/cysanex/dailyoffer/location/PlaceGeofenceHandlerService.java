/*
 * Handles geofence intents for places: it drops error intents and every transition other than
 * dwell, loads the Place rows whose geofence_id matches the triggering geofences, picks one and
 * may post one offer notification. A notification goes out only outside Sunday, from 9:00 to
 * 21:59, and when more than a day has passed since the time stored under
 * PREF_TIME_OF_LAST_NOTIFICATION, which handlePlace rewrites after each attempt. The offer id
 * comes from the backend's place offers first, then from the local repository's featured or normal
 * offers. Tapping the notification opens that offer's details or the home screen.
 */
package com.cysanex.dailyoffer.location;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.bugsense.trace.BugSenseHandler;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.models.Place;
import com.cysanex.dailyoffer.models.PlaceOffer;
import com.cysanex.dailyoffer.models.backend.SimpleResponse;
import com.cysanex.dailyoffer.providers.LocationContract;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.sync.SyncClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

public class PlaceGeofenceHandlerService extends IntentService {

    /**
     * Tag and id together name the notification, so each new post replaces the previous geofence
     * notification rather than adding another.
     */
    public static final String GEOFENCE_NOTIFICATION_TAG = "geofence_notification";
    public static final int GEOFENCE_NOTIFICATION_ID = 555;
    private static final String TAG = "PlaceGeofenceHandlerService";
    /**
     * Null until getSharedPreferences first runs, then cached for this service instance.
     */
    private SharedPreferences mSharedPreferences;

    public PlaceGeofenceHandlerService() {
        super("PlaceGeofenceHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "[GEO] Geofence handler started.");
        long t0 = System.currentTimeMillis();

        // First check for errors
        if (LocationClient.hasError(intent)) {
            int errCode = LocationClient.getErrorCode(intent);
            Log.d(TAG, "[GEO] Received geofence error intent with error code: " + errCode);
            return;
        }

        // Get the type of transition
        int transitionType = LocationClient.getGeofenceTransition(intent);
        // Enter and exit transitions end here; only dwell events go on to place lookup.
        if (transitionType != Geofence.GEOFENCE_TRANSITION_DWELL) {
            Log.d(TAG, "[GEO] Only handling DWELL events for this geofence. Skipping.");
            return;
        }

        // Get crossed geofences
        List<Geofence> geofences = LocationClient.getTriggeringGeofences(intent);
        if (geofences != null && geofences.size() != 0) {
            Log.d(TAG, "[GEO] Found " + geofences.size() + " triggering geofences.");

            // Get the most appropriate place for crossed geofences
            Place place = getAppropriatePlace(geofences);
            if (place == null) {
                Log.d(TAG, "[GEO] Cannot handle null place. Skipping.");
                return;
            }

            // Handle place
            handlePlace(place);

            long dt = System.currentTimeMillis() - t0;
            Log.d(TAG, "[GEO] Geofence handling lasted " + dt + " millis.");
        } else {
            Log.d(TAG, "[GEO] No geofences included in this event. Wtf?!");
        }
    }

    /**
     * Returns null for no geofences or no matching rows. Otherwise it returns the first place
     * after sorting with IGeofence.IGeofenceComparator built from GeofenceService.getLastLocation,
     * or the first row in cursor order when that location is null.
     */
    private Place getAppropriatePlace(List<Geofence> geofences) {
        if (geofences == null || geofences.size() == 0) {
            Log.d(TAG, "[GEO] No geofences included in this event. Wtf?!");
            return null;
        }

        // Retrieve Place objects from provider
        List<Place> places = new ArrayList<Place>();
        // Builds one placeholder per geofence; for three geofences the builder holds "?,?,?" and
        // the clause becomes geofence_id IN (?,?,?). The size argument only sets the initial
        // capacity.
        StringBuilder builder = new StringBuilder(geofences.size());
        builder.append("?");
        for (int i = 1; i < geofences.size(); i++) {
            builder.append(",?");
        }
        String whereClause = "geofence_id IN ("
                + builder.toString()
                + ")";
        String[] whereParams = new String[geofences.size()];
        // Each request id fills its placeholder in the same order, so rows are matched by geofence
        // request id without putting ids into the SQL text.
        for (int i = 0; i < whereParams.length; i++) {
            whereParams[i] = geofences.get(i).getRequestId();
        }

        Cursor cursor = getContentResolver().query(
                LocationContract.Places.CONTENT_URI,
                null,
                whereClause,
                whereParams,
                null
        );
        while (cursor.moveToNext()) {
            // Each matching row is turned into a Place through its Cursor constructor.
            Place place = new Place(cursor);
            places.add(place);
        }
        cursor.close();

        if (places.size() == 0) {
            Log.d(TAG, "[GEO] No matching place was found. Returning null.");
            return null;
        }

        Location lastLocation = GeofenceService.getLastLocation();
        if (lastLocation == null) {
            return places.get(0);
        }

        Collections.sort(places, new IGeofence.IGeofenceComparator(lastLocation));
        return places.get(0);
    }

    /**
     * The day/time check runs before the interval check, and the stored time is written only once
     * both pass, so skipped dwell events do not restart the one-day wait. The time is still
     * written if notify throws.
     */
    private void handlePlace(Place place)   {
        // If it's not a nice time to notify, skip
        if (!isNotificationAppropriate()) {
            Log.d(TAG, "[GEO] Notification at this day/time is not appropriate. Skipping.");
            return;
        }
        // If not enough time has passed from last notification, skip
        if (!hasEnoughTimePassedSinceLastNotification())   {
            Log.d(TAG, "[GEO] Not enough time has passed since last notification. Skipping.");
            return;
        }
        Log.d(TAG, "[GEO] Place's geofence was crossed. Notifying...");

        // Create notification alert
        String tickerText = getString(R.string.notif_geofence_ticker);
        String contentTitle = getString(R.string.notif_geofence_content_title);
        String contentText = getString(R.string.notif_geofence_content_text);

        // Try to fetch special offer
        String offerId = getOfferId(place.placeId);
        // If special offer could not be retrieved, show a random offer
        if(offerId == null) {
            offerId = getRandomOfferId();
        }

        // Try to fetch offer information
        Offer offer = getOfferById(offerId);
        // When no local offer has this id, the default content text from resources stays.
        if(offer != null) {
            contentText = offer.getDescription();
        }

        Log.d(TAG, "[GEO] Notifying for offer " + offerId);

        TaskStackBuilder stackBuilder = createTaskStackBuilder(this, offerId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the tap target matches the latest notification.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.notification_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(resultPendingIntent);

        // Submit to NotificationManager service
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(GEOFENCE_NOTIFICATION_TAG, GEOFENCE_NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Log.d(TAG, "[GEO] Could not send notification.");
            BugSenseHandler.sendException(e);
        }

        // Update "last notification time" in shared preferences
        getSharedPreferences().edit().putLong(LocationUtils.PREF_TIME_OF_LAST_NOTIFICATION, System.currentTimeMillis()).commit();
    }

    /**
     * Uses the first PlaceOffer returned for the place. A RetrofitError is swallowed and gives
     * null, so the caller falls back to a local offer.
     */
    private String getOfferId(long placeId) {
        String offerId = null;
        try {
            SimpleResponse<PlaceOffer> offers = SyncClient.Provider.get().getPlaceOffers(placeId);
            offerId = offers != null &&
                    offers.items != null &&
                    offers.items.size() > 0
                    ? offers.items.get(0).offerId
                    : null;
        } catch (RetrofitError retrofitError) {
            //no-op
        }

        return offerId;
    }

    /**
     * Prefers featured offers and reads normal offers only when the featured list is null or
     * empty. Returns the first offer's id, or null when both are empty; a null id later sends the
     * tap to HomeActivity.
     */
    private String getRandomOfferId() {
        Log.d(TAG, "[GEO] Getting random offer id.");

        // Get a random offer id
        IRepository repo = Factory.createRepository(this);
        List<Offer> offers = repo.getFeatured();
        if(offers == null || offers.size() == 0) {
            offers = repo.getOffers();
        }

        return offers != null && offers.size() > 0
                ? offers.get(0).getId()
                : null;
    }

    /**
     * Marks the offer as featured when its id appears among the repository's featured offers. The
     * flag is passed to the detail screen as ISFEATURED_KEY.
     */
    private TaskStackBuilder createTaskStackBuilder(Context context, String offerId) {
        // Create the back stack builder for "up" navigation
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        boolean isFeatured = false;

        // Find out if this is a featured offer
        IRepository repo = Factory.createRepository(this);
        List<Offer> featuredOffers = repo.getFeatured();
        for (Offer offer : featuredOffers) {
            if(TextUtils.equals(offer.getId(), offerId)) {
                isFeatured = true;
                break;
            }
        }

        // Create the top level Intent
        Intent activityIntent;
        // A null or empty id opens HomeActivity with no parent stack. Otherwise the detail
        // activity's declared parents go below it, so Up navigation works.
        if(!TextUtils.isEmpty(offerId)) {
            activityIntent = new Intent(context, OfferDetailActivity.class);
            activityIntent.putExtra(OfferDetailActivity.ISFEATURED_KEY, isFeatured);
            activityIntent.putExtra(OfferDetailActivity.OFFERID_KEY, offerId);
            stackBuilder.addParentStack(OfferDetailActivity.class); // use "up" navigation behavior
        } else {
            activityIntent = new Intent(context, HomeActivity.class);
        }
        // Include information that this is called from notification
        activityIntent.putExtra(HomeActivity.FROMNOTIFICATION_KEY, true);
        stackBuilder.addNextIntent(activityIntent);

        return stackBuilder;
    }

    /**
     * Searches featured offers before normal ones and returns the first id match. TextUtils.equals
     * treats two nulls as equal, so a null offerId can match an offer whose id is null.
     */
    private Offer getOfferById(String offerId) {
        IRepository repo = Factory.createRepository(this);
        List<Offer> featured = repo.getFeatured();
        for (Offer offer : featured) {
            if(TextUtils.equals(offer.getId(), offerId)) {
                return offer;
            }
        }

        List<Offer> normal = repo.getOffers();
        for (Offer offer : normal) {
            if(TextUtils.equals(offer.getId(), offerId)) {
                return offer;
            }
        }

        return null;
    }

    protected boolean hasEnoughTimePassedSinceLastNotification() {
        long timeOfLastNotification = getSharedPreferences().getLong(LocationUtils.PREF_TIME_OF_LAST_NOTIFICATION, 0);
        // With no stored time the default 0 makes the difference the current epoch millis, far
        // above one day, so the first notification passes. For example, a notification at 10:00
        // Monday and a dwell at 09:59 Tuesday gives 86,340,000, which is rejected; the gap must be
        // strictly over 86,400,000.
        return System.currentTimeMillis() - timeOfLastNotification > LocationUtils.GEOFENCE_NOTIFICATION_INTERVAL;
    }

    protected boolean isNotificationAppropriate() {
        Calendar calendar = Calendar.getInstance();
        boolean isAppropriateDay = calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
        // HOUR_OF_DAY from 9 to 21 inclusive covers 09:00 through 21:59 in device local time.
        boolean isAppropriateTime = calendar.get(Calendar.HOUR_OF_DAY) >= 9 && calendar.get(Calendar.HOUR_OF_DAY) <= 21;
        return isAppropriateDay && isAppropriateTime;
    }

    /**
     * Lazily gets the HoloEverywhere default preferences for the application context and reuses
     * them on later calls.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return mSharedPreferences;
    }
}
