/*
 * Drives the app's location services under Robolectric, which records service starts, boot
 * broadcasts and notifications. The test starts each recorded service itself through start or
 * service. The first test syncs offers, places the device in region 1 and then at place 101, and
 * waits out the dwell delay on the main looper. It then runs the place handler at a chosen local
 * time and checks the notification and its activity stack. Other tests check the place
 * notification's day, hour and interval rules, when a region event leads to a start of
 * GeofenceService, the comparator's order, the path from boot to LocationHandlerService, and the
 * notice shown when Play services are missing. Every service built through service is kept in
 * started and destroyed after the test.
 */
package com.cysanex.dailyoffer.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.cysanex.dailyoffer.controllers.SplashActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.location.GeofenceService;
import com.cysanex.dailyoffer.location.IGeofence;
import com.cysanex.dailyoffer.location.LocationHandlerService;
import com.cysanex.dailyoffer.location.LocationService;
import com.cysanex.dailyoffer.location.LocationUtils;
import com.cysanex.dailyoffer.location.PlaceGeofenceHandlerService;
import com.cysanex.dailyoffer.location.RegionGeofenceHandlerService;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.models.Region;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.sync.SyncAdapter;
import com.cysanex.dailyoffer.util.AccountHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Jobs 16 (geofencing), 17 (location updates and boot) and 19 (Play services check). Robolectric
 * is the host: the test delivers what it records (boot broadcast, service starts, the requested
 * sync); the Play services stand-in plays the device's location service.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    /**
     * Geofence ids are a model class name, a colon and the model's id. The handlers receive these
     * strings in EXTRA_GEOFENCE_IDS.
     */
    private static final String REGION_1 = "com.cysanex.dailyoffer.models.Region:1";
    private static final String PLACE_101 = "com.cysanex.dailyoffer.models.Place:101";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Controllers of the services built during one test, destroyed in stopServices.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<?> controller : started) {
            controller.destroy();
        }
    }

    @Test
    public void dwellingInsideAPlaceNotifiesItsOffer() throws Exception {
        TestBackend.get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        final IRepository repository = Factory.createRepository(app);
        // Waits until offers are loaded and the FEATURED sync has ended, because the assert on the
        // notification text reads offer o-101 from the repository.
        Host.waitFor(() -> repository.getOffers().size() > 0 && !repository.isSyncing(IRepository.Entity.FEATURED));

        // GeofenceService was asked for during the activity setup; start runs it from that
        // recorded intent.
        GeofenceService service = start(GeofenceService.class);
        LocationClient device = service.getLocationClient();
        device.setMockMode(true);
        device.setMockLocation(location(37.985, 23.725)); // in region 1, away from its places
        sync(); // the sync HomeActivity requested, run as the framework would
        // The sync has made region 1, which contains the device's location, the tracked region.
        assertEquals(REGION_1, LocationUtils.getTrackedRegionGeofenceId(app));

        device.setMockLocation(location(37.9755, 23.7348)); // at place 101
        // No dwell is sent within 19 seconds of arriving, but one has been sent 2 seconds later,
        // so the dwell delay lies between 19 and 21 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(recorded(PlaceGeofenceHandlerService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Taken before the handler runs, so the stored notification time must fall between this
        // value and the time after.
        long before = System.currentTimeMillis();
        Intent dwell = recorded(PlaceGeofenceHandlerService.class);
        assertNotNull(dwell);
        // Wednesday at 12:00 falls inside the allowed days and hours, and no earlier notification
        // time is stored at this point.
        handleAt(Calendar.WEDNESDAY, 12, 0, dwell);

        Notification n = shadowOf(nm).getNotification("geofence_notification", 555);
        assertNotNull(n);
        assertEquals(offer(repository, "o-101").getDescription(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent carries a stack: HomeActivity first and OfferDetailActivity last,
        // with the offer id and the two flags.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent open = stack[stack.length - 1];
        assertEquals(OfferDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("o-101", open.getStringExtra("OFFERID"));
        assertFalse(open.getBooleanExtra("ISFEATURED", true));
        assertTrue(open.getBooleanExtra("FROMNOTIFICATION", false));
        long stored = prefs().getLong(LocationUtils.PREF_TIME_OF_LAST_NOTIFICATION, 0);
        assertTrue(before <= stored && stored <= System.currentTimeMillis());
    }

    /** Monday to Saturday, 9:00 to 21:59, more than 24 h after the last one. */
    @Test
    public void placeNotificationDayHourAndIntervalRules() throws Exception {
        TestBackend.get();
        sync();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        // 8:59 is the last minute before the window and 21:59 the last inside it, while 22:00 and
        // any Sunday fall outside. A last time of 0 leaves the interval rule out of these cases.
        assertFalse(notifiesAt(Calendar.MONDAY, 8, 59, 0));
        assertTrue(notifiesAt(Calendar.MONDAY, 9, 0, 0));
        assertTrue(notifiesAt(Calendar.SATURDAY, 21, 59, 0));
        assertFalse(notifiesAt(Calendar.TUESDAY, 22, 0, 0));
        assertFalse(notifiesAt(Calendar.SUNDAY, 12, 0, 0));
        // A notification one minute less than a day ago blocks a new one; one minute more than a
        // day ago allows it.
        assertFalse(notifiesAt(Calendar.FRIDAY, 12, 0, System.currentTimeMillis() - day + 60000));
        assertTrue(notifiesAt(Calendar.FRIDAY, 12, 0, System.currentTimeMillis() - day - 60000));
    }

    @Test
    public void regionHandlerUpdatesTrackingOnExitOrUntrackedEntry() throws Exception {
        assertFalse(GeofenceService.isAlive()); // so an update shows as a start of the service
        LocationUtils.setTrackedRegionGeofenceId(app, REGION_1);
        String other = "com.cysanex.dailyoffer.models.Region:2";
        // Entering the region already tracked leads to no start. Entering another region, or
        // exiting any region, leads to a start. An event carrying an error code leads to none.
        assertFalse(regionEventUpdatesTracking(Geofence.GEOFENCE_TRANSITION_ENTER, REGION_1, false));
        assertTrue(regionEventUpdatesTracking(Geofence.GEOFENCE_TRANSITION_ENTER, other, false));
        assertTrue(regionEventUpdatesTracking(Geofence.GEOFENCE_TRANSITION_EXIT, REGION_1, false));
        assertTrue(regionEventUpdatesTracking(Geofence.GEOFENCE_TRANSITION_EXIT, other, false));
        assertFalse(regionEventUpdatesTracking(Geofence.GEOFENCE_TRANSITION_ENTER, other, true));
    }

    /** Containing fences first, then the nearest fence edge while both are outside, else the nearest center. */
    @Test
    public void comparatorOrdersContainingThenNearestFence() {
        Location here = location(38, 23);
        Region farInside = region(1, 100, 150);
        Region nearOutside = region(2, 50, 20);
        Region nearEdge = region(3, 300, 250);
        Region nearCenter = region(4, 200, 50);
        Region nearInside = region(5, 60, 80);
        // Distances from here: region 5 (center 60 m, radius 80) and region 1 (100 m, 150) contain
        // it, and the nearer center comes first. Outside ones go by edge distance: 2 at 30 m, 3 at
        // 50 m, 4 at 150 m. Region 4's center at 200 m is nearer than region 3's at 300 m, but it
        // still comes last.
        List<Region> regions = new ArrayList<>(Arrays.asList(nearCenter, nearOutside, nearEdge, farInside, nearInside));
        Collections.sort(regions, new IGeofence.IGeofenceComparator(here));
        assertEquals(Arrays.asList(nearInside, farInside, nearOutside, nearEdge, nearCenter), regions);
    }

    @Test
    public void afterBootLocationUpdatesReachTheHandler() throws Exception {
        // A GPS location at place 101's coordinates is given to the location manager before boot,
        // so the handler can log these coordinates.
        Location fix = location(37.9755, 23.7348);
        fix.setProvider(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The boot broadcast must lead to a recorded GeofenceService start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNotNull(recorded(GeofenceService.class));

        // LocationService is run from its recorded start. Idling the main looper then lets it
        // request LocationHandlerService, which is run until it stops itself.
        start(LocationService.class);
        ShadowLooper.idleMainLooper();
        runToEnd(start(LocationHandlerService.class));
        boolean logged = false;
        // The handler logs the location under the tag LocationHandler as (lat,lon); any log line
        // containing it passes.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocationHandler")) {
            logged |= item.msg.contains("(37.9755,23.7348)");
        }
        assertTrue(logged);
    }

    @Test
    public void unavailablePlayServicesNotifyAndTrackNothing() throws Exception {
        // With SERVICE_MISSING set, both the boot handling and the service start below see Play
        // services as unavailable.
        GooglePlayServicesUtil.setStatusCode(app, ConnectionResult.SERVICE_MISSING);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        GeofenceService service = start(GeofenceService.class);

        // The notice has id 121314 and opens SplashActivity. The location client stays
        // disconnected and no last location is kept.
        Notification n = shadowOf(nm).getNotification(121314);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(service.getLocationClient().isConnected());
        assertNull(GeofenceService.getLastLocation());
    }

    /**
     * Stores the given last notification time, cancels earlier notifications, and handles a dwell
     * at place 101 at the given local time. It reports whether the place notification was posted.
     */
    private boolean notifiesAt(int weekday, int hour, int minute, long last) throws Exception {
        prefs().edit().putLong(LocationUtils.PREF_TIME_OF_LAST_NOTIFICATION, last).commit();
        nm.cancelAll();
        Intent dwell = new Intent(app, PlaceGeofenceHandlerService.class)
                .putExtra(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_DWELL)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] {PLACE_101});
        handleAt(weekday, hour, minute, dwell);
        return shadowOf(nm).getNotification("geofence_notification", 555) != null;
    }

    private boolean regionEventUpdatesTracking(int transition, String id, boolean error) throws Exception {
        // Recorded starts are cleared first, so a GeofenceService start found afterwards came from
        // this event.
        shadowOf(app).clearStartedServices();
        Intent event = new Intent(app, RegionGeofenceHandlerService.class)
                .putExtra(LocationClient.EXTRA_TRANSITION, transition)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] {id});
        if (error) {
            // With an error code present, the asserts expect the handler to leave tracking alone.
            event.putExtra(LocationClient.EXTRA_ERROR_CODE, 1000);
        }
        runToEnd(service(RegionGeofenceHandlerService.class, event));
        ShadowLooper.idleMainLooper();
        return recorded(GeofenceService.class) != null;
    }

    private void sync() {
        // Runs the sync adapter directly, as the framework would, then idles the main looper so
        // that work posted to it runs.
        new SyncAdapter(app, true).onPerformSync(AccountHelper.getAccount(app), new Bundle(),
                "com.cysanex.dailyoffer", null, new SyncResult());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the place handler while local time is the given weekday and time. The app reads them
     * from Calendar.getInstance(), i.e. the real clock in the default time zone: the zone is set
     * to the offset that makes local time so.
     */
    private void handleAt(int weekday, int hour, int minute, Intent intent) throws Exception {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        // Moves 0 to 6 days forward to the wanted weekday. For example, from Tuesday (3) to Monday
        // (2) gives (2 − 3 + 7) % 7 = 6 days.
        c.add(Calendar.DAY_OF_MONTH, (weekday - c.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        TimeZone zone = TimeZone.getDefault();
        // The raw offset is the target minus now. If now is 10:00 UTC and the target is 12:00 the
        // same day, the offset is +2 h, so the local clock reads 12:00 while the real clock is
        // unchanged.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "local"));
        try {
            runToEnd(service(PlaceGeofenceHandlerService.class, intent));
        } finally {
            // The default zone is restored even when the handler fails, so later code sees the
            // real zone.
            TimeZone.setDefault(zone);
        }
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static Offer offer(IRepository repository, String id) {
        for (Offer offer : repository.getOffers()) {
            if (offer.getId().equals(id)) {
                return offer;
            }
        }
        // A missing offer fails the test with its id as the message.
        throw new AssertionError(id);
    }

    private static Location location(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** A region whose center lies the given distance north of (38, 23). */
    private static Region region(long id, double meters, float radius) {
        Region r = new Region();
        r.regionId = id;
        // One degree of latitude is taken as 111,000 m, so 100 m moves the center about 0.0009
        // degrees north.
        r.lat = 38 + meters / 111000;
        r.lon = 23;
        r.radius = radius;
        return r;
    }

    /** The last recorded start of the service class, or null. */
    private Intent recorded(Class<? extends Service> type) {
        Intent found = null;
        // Later matches overwrite earlier ones, so the last matching start in the list is
        // returned.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Starts the service as the host does for its recorded start request. */
    private <T extends Service> T start(Class<T> type) {
        Intent intent = recorded(type);
        assertNotNull("no start of " + type.getSimpleName(), intent);
        return service(type, intent);
    }

    private <T extends Service> T service(Class<T> type, Intent intent) {
        // create and then startCommand, with flags 0 and start id 1, run onCreate and
        // onStartCommand as the system would for a start.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        started.add(controller);
        return controller.get();
    }

    /** Waits for an IntentService to stop itself after its work. */
    private static void runToEnd(final Service service) {
        Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }
}
