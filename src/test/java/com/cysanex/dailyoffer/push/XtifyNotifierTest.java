/*
 * Sends push message broadcasts to the app under Robolectric and checks both the notification its
 * receiver posts and the activity stack that notification opens. receive builds the broadcast and
 * idles the main looper so the receiver runs. It then checks the single notification's title, text
 * and auto-cancel flag, and returns the pending intent's saved intents. The second test also
 * starts the home screen from the notification's intent, checks the analytics click event, and
 * waits for the SDK registration line logged under the notifier's tag.
 */
package com.cysanex.dailyoffer.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.cysanex.dailyoffer.util.XtifyNotifier;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.xtify.sdk.api.XtifySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/**
 * Push messages (job 18): the SDK's message broadcast reaches the manifest's XtifyNotifier, whose
 * notification opens the offer, or the home screen when the message has no offer id.
 */
@RunWith(RobolectricTestRunner.class)
public class XtifyNotifierTest {

    @Test
    public void messageWithOfferIdOpensTheOffer() {
        // With an offer id, the stack holds the home screen below the offer detail, so Back from
        // the offer returns home.
        Intent[] stack = receive("17");
        assertEquals(2, stack.length);
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent offer = stack[1];
        assertEquals(OfferDetailActivity.class.getName(), offer.getComponent().getClassName());
        // The detail screen gets the id as a string, plus flags marking the offer as featured and
        // opened from a notification.
        assertEquals("17", offer.getStringExtra("OFFERID"));
        assertTrue(offer.getBooleanExtra("ISFEATURED", false));
        assertTrue(offer.getBooleanExtra("FROMNOTIFICATION", false));
    }

    @Test
    public void messageWithoutOfferIdOpensHomeWhichReportsTheClick() throws Exception {
        // A first message is posted so the second must replace it: receive still expects exactly
        // one notification.
        receive("17");
        Intent[] stack = receive(null);
        assertEquals(1, stack.length);
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        assertTrue(stack[0].getBooleanExtra("FROMNOTIFICATION", false));

        // Obtains the stub backend before the home screen is created from the notification intent.
        TestBackend.get();
        EasyTracker tracker = EasyTracker.getInstance(RuntimeEnvironment.getApplication());
        // The earlier count is kept so that only the hit added by the home screen is checked.
        int sent = tracker.getSentHits().size();
        Robolectric.buildActivity(HomeActivity.class, stack[0]).setup();
        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals(sent + 1, hits.size());
        // The new hit must be an event with category notification and action click, with no label
        // or value.
        assertEquals(MapBuilder.createEvent("notification", "click", null, null).build(), hits.get(sent));

        // Online, the home screen starts the SDK, whose registration reaches the notifier.
        Application app = RuntimeEnvironment.getApplication();
        String registered = "SDK registered: (XID: ";
        // The registration line may be logged later, so the test waits for its prefix before
        // reading the XID.
        Host.waitFor(() -> logs().contains(registered));
        assertNotNull(XtifySDK.getXidKey(app));
        // The full line must end in the key the SDK now reports; the logs serve as the failure
        // message.
        assertTrue(logs(), logs().contains(registered + XtifySDK.getXidKey(app)));
    }

    private static String logs() {
        // All log entries for the notifier's class-name tag, joined into one string for substring
        // checks.
        return ShadowLog.getLogsForTag(XtifyNotifier.class.getName()).toString();
    }

    /** Broadcasts a message as the SDK does and returns the intents its notification opens. */
    private static Intent[] receive(String offerId) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's own package; title and content carry the offer id
        // so the messages can be told apart, with "null" when there is none.
        Intent message = new Intent("com.xtify.sdk.MESSAGE").setPackage(app.getPackageName())
                .putExtra("com.xtify.sdk.NOTIFICATION_TITLE", "Title " + offerId)
                .putExtra("com.xtify.sdk.NOTIFICATION_CONTENT", "Content " + offerId);
        // Without an offer id the extra is left out entirely rather than set empty.
        if (offerId != null) {
            message.putExtra("data.offerId", offerId);
        }
        app.sendBroadcast(message);
        // Runs the broadcast's delivery to the receiver before the notification is read.
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Reads the notification posted with id 0 and no tag.
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("Title " + offerId, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Content " + offerId, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Auto-cancel makes a tap remove the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The saved intents of the content pending intent, in stack order.
        return shadowOf(notification.contentIntent).getSavedIntents();
    }
}
