/*
 * Shared start-up and list helpers for the offer tests. launch goes through the splash screen to
 * home and then blocks until the repository has stopped syncing all five entities the home lists
 * use. openList and tap then reach an ItemListActivity and click one of its rows.
 */
package com.cysanex.dailyoffer.offers;

import static com.cysanex.dailyoffer.services.IRepository.Entity.*;

import android.widget.ListView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.ItemListActivity;
import com.cysanex.dailyoffer.controllers.SplashActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.services.IRepository;

import org.robolectric.Robolectric;

import java.util.stream.Stream;

/** The app's start against the stub backend, and the lists of its home screen. */
final class App {
    private App() {
    }

    /** The home screen, once the launcher's first sync has answered. */
    static HomeActivity launch() {
        TestBackend.get();
        // Started through the splash screen, so the launcher's own path issues the first sync
        // rather than a direct home start.
        HomeActivity home = Host.startNext(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        IRepository repository = Factory.createRepository(home);
        // Polls until none of the five entities is still syncing; any list a test reads must
        // belong to this set, or it may be read half synced.
        Host.waitFor(() -> Stream.of(OFFERS, FEATURED, FLYERS, PROMOCATEGORIES, HOMESCREEN_IMAGE)
                .noneMatch(repository::isSyncing));
        return home;
    }

    static ItemListActivity openList(HomeActivity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        return Host.startNext(home, ItemListActivity.class);
    }

    static void tap(ItemListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.FEATURED_LV_ITEMS);
        // The row view is built from the adapter, and the position is passed as both position and
        // id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }
}
