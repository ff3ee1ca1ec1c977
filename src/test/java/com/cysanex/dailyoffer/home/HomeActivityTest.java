/*
 * Drives HomeActivity under Robolectric in two ways. The online start must request one manual sync
 * for the app's account and start the geofence service if it was not already alive. It must also
 * open a bug-report session that destroy closes, and show no dialog. Each of the six buttons must
 * then start its own screen, which the helper checks through the next started intent's component
 * and DATASOURCE extra. The offline start, with no active network, must show a message dialog
 * whose positive button finishes the activity.
 */
package com.cysanex.dailyoffer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bugsense.trace.BugSenseHandler;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.ItemListActivity;
import com.cysanex.dailyoffer.controllers.ProfileMenuActivity;
import com.cysanex.dailyoffer.controllers.ShoppingListListActivity;
import com.cysanex.dailyoffer.controllers.StoresMapActivity;
import com.cysanex.dailyoffer.location.GeofenceService;
import com.cysanex.dailyoffer.util.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home screen (job 1): its start, its six buttons, and the no-connection dialog offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startAndButtonsOpenTheirScreens() {
        TestBackend.get();
        Application app = RuntimeEnvironment.getApplication();
        // Read before setup because the service can be expected among the started services only
        // when it was not already running; a service left alive by an earlier test in the same
        // process would otherwise fail the check below.
        boolean geofenceAlive = GeofenceService.isAlive();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Runs work posted to the main thread during the start, so the sync request and any dialog
        // exist before the asserts read them.
        ShadowLooper.idleMainLooper();

        // The shadow content resolver counts requestSync calls per account and authority; exactly
        // one request is expected, and it must be flagged manual.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(
                AccountHelper.getAccount(app), "com.cysanex.dailyoffer");
        assertEquals(1, sync.syncRequests);
        assertTrue(sync.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        if (!geofenceAlive) {
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(GeofenceService.class.getName(), service.getComponent().getClassName());
        }
        assertTrue(BugSenseHandler.isSessionOpen());
        // The default shadow connectivity reports an active network, so no connection dialog may
        // appear here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The three item lists share ItemListActivity and differ only in the DATASOURCE extra; the
        // other three screens carry none, so null is expected for them.
        assertOpens(home, R.id.HOME_BT_FEATURED, ItemListActivity.class, "datasource_featured");
        assertOpens(home, R.id.HOME_BT_OFFERS, ItemListActivity.class, "datasource_offers");
        assertOpens(home, R.id.HOME_BT_FLYERS, ItemListActivity.class, "datasource_flyers");
        assertOpens(home, R.id.HOME_BT_SHOPPINGLISTS, ShoppingListListActivity.class, null);
        assertOpens(home, R.id.HOME_BT_PROFILE, ProfileMenuActivity.class, null);
        assertOpens(home, R.id.HOME_BT_STORES, StoresMapActivity.class, null);

        // Running the rest of the lifecycle is what closes the session opened at start.
        controller.pause().stop().destroy();
        assertFalse(BugSenseHandler.isSessionOpen());
    }

    @Test
    public void offlineDialogButtonFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the activity must read as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.no_connection_dlg_message),
                shadowOf(dialog).getMessage().toString());
        // Still running before the click, so the later finish is caused by the button and not by
        // showing the dialog.
        assertFalse(home.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect may be posted, so the looper is idled before the finish is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so consecutive
     * calls check consecutive buttons; a click that starts nothing yields null and fails the test
     * on getComponent.
     */
    private static void assertOpens(HomeActivity home, int buttonId, Class<?> screen, String datasource) {
        home.findViewById(buttonId).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(datasource, started.getStringExtra("DATASOURCE"));
    }
}
