/*
 * Tests the repository's sync rules against the stub backend. A start whose server answers with
 * empty offers and flyers must leave the previously synced lists unchanged. A direct coupon sync
 * must fill the coupons. The stub's arrays are copied, cleared and restored under the backend's
 * lock so the tests that run later see the full data.
 */
package com.cysanex.dailyoffer.offers;

import static org.junit.Assert.assertEquals;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Coupon;
import com.cysanex.dailyoffer.models.Flyer;
import com.cysanex.dailyoffer.models.Offer;
import com.cysanex.dailyoffer.services.IRepository;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Collectors;

import stubbackend.StubBackend;

/** The repository's sync rules. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /** A start whose server has no offers or flyers keeps the lists of the last sync. */
    @Test
    public void emptyAnswerKeepsTheLastLists() {
        IRepository repository = Factory.createRepository(App.launch());
        String lists = "[o-101, o-102, o-103] [f-1, f-2] [fl-1, fl-2, fl-3]";
        // Offers, featured and flyers ids in that order, as ids prints them.
        assertEquals(lists, ids(repository));

        StubBackend backend = TestBackend.get();
        JsonArray offers;
        JsonArray flyers;
        synchronized (backend) {
            // Copies are kept before the arrays are cleared; asList is a view, so clearing it
            // empties the backend's own arrays.
            offers = backend.data("offers").deepCopy();
            flyers = backend.data("flyers").deepCopy();
            backend.data("offers").asList().clear();
            backend.data("flyers").asList().clear();
        }
        // Restored in finally, so a failing launch still leaves the stub's data whole for the
        // tests that run afterwards.
        try {
            App.launch();
        } finally {
            synchronized (backend) {
                backend.data("offers").addAll(offers);
                backend.data("flyers").addAll(flyers);
            }
        }
        // The same repository is read again after the empty sync and must still hold the earlier
        // ids.
        assertEquals(lists, ids(repository));
    }

    @Test
    public void couponsAreFetchedOnSync() throws Exception {
        TestBackend.get();
        IRepository repository = Factory.createRepository(RuntimeEnvironment.getApplication());
        repository.sync(IRepository.Entity.COUPONS);
        // Only the coupons sync is awaited; no launch runs in this test.
        Host.waitFor(() -> !repository.isSyncing(IRepository.Entity.COUPONS));
        assertEquals("[c-1, c-2]", repository.getCoupons().stream().map(Coupon::getId).collect(Collectors.toList()).toString());
    }

    /**
     * Formats three id lists separated by spaces, e.g. "[o-101] [f-1] [fl-1]".
     */
    private static String ids(IRepository repository) {
        return repository.getOffers().stream().map(Offer::getId).collect(Collectors.toList()) + " "
                + repository.getFeatured().stream().map(Offer::getId).collect(Collectors.toList()) + " "
                + repository.getFlyers().stream().map(Flyer::getId).collect(Collectors.toList());
    }
}
