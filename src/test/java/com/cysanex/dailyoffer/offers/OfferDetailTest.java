/*
 * Tests the offer detail pager. Its arrows move between pages and hide at either end, the map menu
 * item opens the stores map, and a page image opens full screen. Without ISFEATURED, the offer's
 * list is chosen by looking in featured before offers. Opened from a notification while the sync
 * is held at the backend, the screen shows a wait dialog and replaces the pager's adapter once
 * featured answers.
 */
package com.cysanex.dailyoffer.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.FullScreenImageActivity;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.ItemListActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.cysanex.dailyoffer.controllers.StoresMapActivity;
import com.cysanex.dailyoffer.util.ItemListAdapter;
import com.cysanex.dailyoffer.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the offer detail pager. */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailTest {

    @Test
    public void pagerButtonsMapAndFullScreenImage() {
        ItemListActivity offers = App.openList(App.launch(), R.id.HOME_BT_OFFERS);
        App.tap(offers, 1);
        OfferDetailActivity detail = Host.startNext(offers, OfferDetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.OFFERDETAIL_VP_OFFERS);
        View left = detail.findViewById(R.id.OFFERDETAIL_IB_LEFT);
        View right = detail.findViewById(R.id.OFFERDETAIL_IB_RIGHT);
        // The numbers are View visibilities, 0 visible and 4 invisible: row 1 opens item 1 of 3
        // with both arrows shown, one right click reaches item 2 and hides right, and two left
        // clicks reach item 0 and hide left.
        assertEquals("1 of 3, left 0, right 0", state(pager, left, right));
        right.performClick();
        assertEquals("2 of 3, left 0, right 4", state(pager, left, right));
        left.performClick();
        left.performClick();
        assertEquals("0 of 3, left 4, right 0", state(pager, left, right));

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_map));
        assertEquals(StoresMapActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The adapter's item 0 is a page fragment whose view is already built; the first offer's
        // title is "Φέτα -20%".
        View page = ((ItemListAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals("Φέτα -20%", ((TextView) page.findViewById(R.id.ITEMDETAIL_TV_TITLE)).getText().toString());
        page.findViewById(R.id.ITEMDETAIL_IV_IMAGE).performClick();
        FullScreenImageActivity full = Host.startNext(detail, FullScreenImageActivity.class);
        // The full-screen image URL names the stub's resource for o-101, the offer on page 0.
        assertTrue(full.getIntent().getStringExtra("extra_image_url").contains("/rest/api/v4/resource?id=o-101&"));
        ImageView image = (ImageView) full.findViewById(R.id.FULLSCREENIMAGE_IV_IMAGE);
        Host.waitFor(() -> image.getDrawable() != null);
    }

    /** Without ISFEATURED (the offer buttons of the shopping screens) featured is searched first, then offers. */
    @Test
    public void offerListChosenWithoutIsFeatured() {
        HomeActivity home = App.launch();
        // Pairs of offer id and expected pager state: o-103 is only in offers, at index 2 of 3;
        // f-2 is found in featured, at index 1 of 2; o-104 is in neither list, so the pager gets
        // no adapter.
        String[] expected = { "o-103", "2 of 3", "f-2", "1 of 2", "o-104", "no pages" };
        for (int i = 0; i < expected.length; i += 2) {
            Util.forwardToOfferDetailActivity(home, expected[i]);
            ViewPager pager = (ViewPager) Host.startNext(home, OfferDetailActivity.class).findViewById(R.id.OFFERDETAIL_VP_OFFERS);
            assertEquals(expected[i + 1], pager.getAdapter() == null ? "no pages"
                    : pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        }
    }

    /** Opened from a push message it waits for the sync and rebuilds the pager when featured answers. */
    @Test
    public void fromNotificationWaitsForTheFeaturedSync() {
        App.launch();
        Intent intent = new Intent().putExtra("OFFERID", "f-2").putExtra("ISFEATURED", true)
                .putExtra("FROMNOTIFICATION", true);
        ViewPager pager;
        Object first;
        // Holding the backend's lock keeps the sync started by the notification open unanswered,
        // so the wait dialog must be showing.
        synchronized (TestBackend.get()) {
            pager = (ViewPager) Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get()
                    .findViewById(R.id.OFFERDETAIL_VP_OFFERS);
            first = pager.getAdapter();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        Dialog wait = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !wait.isShowing());
        // Once the dialog closes the pager must have a new adapter, positioned at f-2's index 1.
        assertNotSame(first, pager.getAdapter());
        assertEquals(1, pager.getCurrentItem());
    }

    private static String state(ViewPager pager, View left, View right) {
        return pager.getCurrentItem() + " of " + pager.getAdapter().getCount() + ", left " + left.getVisibility()
                + ", right " + right.getVisibility();
    }
}
