package com.cysanex.dailyoffer.offers;

import static com.cysanex.dailyoffer.services.IRepository.Entity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.ItemListActivity;
import com.cysanex.dailyoffer.controllers.SplashActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.services.IRepository;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The app's start against the stub backend, and the host's part (following started activities, idling). */
final class App {
    private App() {
    }

    /** The home screen, once the launcher's first sync has answered. */
    static HomeActivity launch() {
        TestBackend.get();
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        IRepository repository = Factory.createRepository(home);
        await("first sync", () -> Stream.of(OFFERS, FEATURED, FLYERS, PROMOCATEGORIES, HOMESCREEN_IMAGE)
                .noneMatch(repository::isSyncing));
        return home;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ItemListActivity openList(HomeActivity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        return follow(home, ItemListActivity.class);
    }

    static void tap(ItemListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.FEATURED_LV_ITEMS);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Idles the main looper until done, for at most 30 s. */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
