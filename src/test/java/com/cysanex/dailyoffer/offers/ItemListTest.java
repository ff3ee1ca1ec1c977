/*
 * Checks the featured, offers and flyers lists after a synced launch. rows flattens each row into
 * its title and its date range, and range builds the range text for a day span relative to today.
 * started reduces the next started intent to its simple class name, offer id and featured flag.
 * The offers part opens the list while a fresh start's sync is held at the backend, and then waits
 * for the rows to arrive.
 */
package com.cysanex.dailyoffer.offers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.FlyerDetailActivity;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.ItemListActivity;
import com.cysanex.dailyoffer.controllers.SplashActivity;
import com.cysanex.dailyoffer.models.Flyer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 3: the featured offers, offers and flyers lists. */
@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

    @Test
    public void listsShowTheSyncedItemsAndOpenTheirDetail() {
        HomeActivity home = App.launch();
        ItemListActivity featured = App.openList(home, R.id.HOME_BT_FEATURED);
        // Today's full weekday and month name in Greek, e.g. "EEEE, d MMMM" gives the weekday, a
        // comma, the day number and the month.
        assertEquals(DateTimeFormatter.ofPattern("EEEE, d MMMM", new Locale("el")).format(LocalDate.now()),
                ((TextView) featured.findViewById(R.id.FEATURED_TV_DATE)).getText().toString());
        // Titles and ranges alternate; range(-1, 6) is an item that started yesterday and ends six
        // days from today.
        assertEquals("[Ελαιόλαδο 1+1 δώρο, " + range(-1, 6) + ", -30% σε όλα τα τυριά, " + range(0, 3) + "]",
                rows(featured).toString());
        App.tap(featured, 1);
        // Row 1 of featured opens OfferDetailActivity for f-2 with ISFEATURED true.
        assertEquals("OfferDetailActivity f-2 true", started(featured));

        // Opened while the next start's sync waits for the server, the list fills in when it answers.
        final ItemListActivity offers;
        // With the backend locked, the new splash start's sync cannot be answered, so the offers
        // list opened meanwhile must start empty.
        synchronized (TestBackend.get()) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            offers = App.openList(home, R.id.HOME_BT_OFFERS);
            assertEquals(0, rows(offers).size());
        }
        Host.waitFor(() -> rows(offers).size() > 0);
        assertEquals("[Φέτα -20%, " + range(-2, 5) + ", Γιαούρτι στραγγιστό 2+1, " + range(-1, 2)
                + ", Χαρτί κουζίνας 12 ρολά, " + range(0, 10) + "]", rows(offers).toString());
        App.tap(offers, 2);
        // Row 2 of offers is o-103, and offers from this list carry ISFEATURED false.
        assertEquals("OfferDetailActivity o-103 false", started(offers));

        ItemListActivity flyers = App.openList(home, R.id.HOME_BT_FLYERS);
        // Six strings are three flyers, two strings per row.
        assertEquals(6, rows(flyers).size());
        App.tap(flyers, 0);
        // The tapped flyer travels as the "flyer" parcelable extra; three is the page count of the
        // first flyer.
        Flyer flyer = Host.startNext(flyers, FlyerDetailActivity.class).getIntent().getParcelableExtra("flyer");
        assertEquals("Φυλλάδιο εβδομάδας 3", flyer.getTitle() + " " + flyer.getPages().size());
    }

    /** The started activity with its offer id and featured flag. */
    private static String started(ItemListActivity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The regex strips the package, leaving the simple class name; get on the extras prints a
        // missing flag as null.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("OFFERID")
                + " " + intent.getExtras().get("ISFEATURED");
    }

    /** A row's range for an item the stub runs from startDay to endDay (days from today). */
    private static String range(int startDay, int endDay) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return LocalDate.now().plusDays(startDay).format(format) + "\nέως\n" + LocalDate.now().plusDays(endDay).format(format);
    }

    /**
     * Two strings per row, title then range, so the size is twice the row count.
     */
    private static List<String> rows(ItemListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.FEATURED_LV_ITEMS);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            texts.add(((TextView) row.findViewById(R.id.ITEM_TV_TITLE)).getText().toString());
            texts.add(((TextView) row.findViewById(R.id.ITEM_TV_RANGE)).getText().toString());
        }
        return texts;
    }
}
