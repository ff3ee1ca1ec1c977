/*
 * Tests the local catalogue database through the app's Factory and Host helpers, with TestBackend
 * supplying the server data. The main test seeds the database with DbUpgradeService and lets
 * SplashActivity start a sync whose deltas DbUpdateService applies. It then checks rows, stored
 * last-update times and offer flags. Other tests build DbUpdateService intents by hand from
 * deserialized JSON and run the services directly. They check seed order, barcode lookup,
 * cascading deletes, custom product ids, and how one delta is split into categories, subcategories
 * and products. Each test works on the Application that Host.newProcess returns.
 */
package com.cysanex.dailyoffer.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.SplashActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.ShoppingListEntry;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IDbSynchronizer;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.services.IStatePreserver;
import com.cysanex.dailyoffer.services.IResponseDeserializer;
import com.cysanex.dailyoffer.services.impl.DbUpdateService;
import com.cysanex.dailyoffer.services.impl.DbUpgradeService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 13: the database is created and seeded from the asset, then updated from the server's deltas;
 * then the rules it rests on: seed order, barcode lookup, delete cascade, custom ids, the delta split.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void seededThenUpdatedFromDeltas() throws Exception {
        // The returned backend is unused; the call is made before the process and any sync are
        // created.
        TestBackend.get();
        Application app = Host.newProcess();
        IDbRepository db = Factory.createDbRepository(app);
        // Category 100000 exists as soon as the repository is created, before the upgrade service
        // has run.
        assertEquals("Τα προϊόντα μου", db.getCategoryById(100000).getName());
        // The upgrade service seeds the catalogue: afterwards six categories exist and barcode
        // 5200000010268 maps to product 1026.
        Host.runStartedService(DbUpgradeService.class);
        assertEquals(6, db.getCategories().size());
        assertEquals(1026, db.getProductByBarcode("5200000010268").getId());
        assertEquals("Γάλα φρέσκο πλήρες", db.getProductById(1010).getName());

        // Setting up the splash activity leads to a recorded start of the update service, which is
        // then run here. The wait ends once the synchronizer says it is no longer syncing.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.runStartedService(DbUpdateService.class);
        Host.waitFor(() -> !Factory.createDbSynchronizer(app).isSyncing());
        // After the deltas, one category has been added, subcategory 503 and product 1026 are
        // gone, and products 1010 and 1031 carry the delta's names.
        assertEquals(7, db.getCategories().size());
        assertEquals("Αρτοσκευάσματα & γλυκά", db.getSubCategoryById(102).getName());
        assertNull(db.getSubCategoryById(503));
        assertNull(db.getProductById(1026));
        assertEquals("Γάλα φρέσκο πλήρες 3,5%", db.getProductById(1010).getName());
        assertEquals("Φακές ψιλές", db.getProductById(1031).getName());
        IStatePreserver state = Factory.createStatePreserver(app);
        // Both times are read with 0 as the default, so a key that was never stored fails these
        // asserts.
        assertEquals(1400000000000L, state.getLong("categories_lastupdatetime", 0));
        assertEquals(1400000000000L, state.getLong("products_lastupdatetime", 0));

        IRepository repository = Factory.createRepository(app);
        // The offer asserts first wait until the repository has finished syncing PROMOCATEGORIES.
        Host.waitFor(() -> !repository.isSyncing(IRepository.Entity.PROMOCATEGORIES));
        assertTrue(db.getProductById(1013).isOnOffer());
        assertEquals("o-102", db.getProductById(1013).getOfferId());
        // The first product shown for subcategory 402 carries offer id f-1, product 1013 carries
        // o-102, and product 1001 is not on offer.
        assertEquals("f-1", db.getProductsForShowBySubCategoryId(402).get(0).getOfferId());
        assertFalse(db.getProductById(1001).isOnOffer());
    }

    /** A failed fetch ends its sync; each later sync updates the database once and reports once. */
    @Test
    public void syncsEndOnceEachAlsoAfterAFailedFetch() throws Exception {
        // An empty JSON object added to the products data makes the first sync report false. It is
        // removed in finally, so the later syncs read valid data.
        JsonObject broken = new JsonObject();
        TestBackend.get().data("products").add(broken);
        Application app = Host.newProcess();
        IDbSynchronizer synchronizer = Factory.createDbSynchronizer(app);
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        // Each sync reports a boolean to its observers. The synchronized list accepts reports from
        // whichever thread delivers them.
        synchronizer.addSyncObserver(results::add);
        try {
            synchronizer.sync();
            Host.waitFor(() -> results.size() == 1);
        } finally {
            TestBackend.get().data("products").remove(broken);
        }
        // sync declares InterruptedException, so syncs 2 and 3 are each started on a new thread
        // while this thread runs the update service they lead to.
        for (int i = 2; i <= 3; i++) {
            new Thread(() -> {
                try {
                    synchronizer.sync();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }).start();
            Host.runStartedService(DbUpdateService.class);
            // Copied into a final local so the lambda can read it; each wait ends once i reports
            // have arrived.
            final int syncs = i;
            Host.waitFor(() -> results.size() >= syncs);
        }
        // The failed fetch reported false and each later sync reported true exactly once. No
        // further service start is left recorded.
        assertEquals(Arrays.asList(false, true, true), results);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A delta without one of its lists reaches the update service through a parcel, as across processes. */
    @Test
    public void deltaWithoutAListCrossesAParcel() throws Exception {
        IDbRepository db = seeded();
        IResponseDeserializer json = Factory.createResponseDeserializer();
        // The products delta has only itemsUpdated, so its created list is absent when the intent
        // crosses the parcel.
        Intent intent = new Intent().setClassName("com.cysanex.dailyoffer", DbUpdateService.class.getName())
                .putExtra(DbUpdateService.CATEGORIES_KEY, json.toCategories("{'itemsCreated': [{'categoryId': 7, 'name': 'Κατεψυγμένα'}]}"))
                .putExtra(DbUpdateService.PRODUCTS_KEY, json.toProducts("{'itemsUpdated': []}"));
        // Writing the intent into a parcel and reading it back from position 0 makes the service
        // receive rebuilt extras, as it would from another process.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Host.runService(DbUpdateService.class, Intent.CREATOR.createFromParcel(parcel));
        assertNotNull(db.getCategoryById(7));
    }

    /**
     * Creates a repository in a new process, reads the categories once, and then runs the upgrade
     * service that seeds the database.
     */
    private static IDbRepository seeded() throws Exception {
        IDbRepository db = Factory.createDbRepository(Host.newProcess());
        db.getCategories();
        Host.runStartedService(DbUpgradeService.class);
        return db;
    }

    /**
     * Builds an unsaved product named p followed by its barcode, in subcategory 200000, with the
     * given type.
     */
    private static Product product(int type, String barcode) {
        Product product = new Product();
        product.setName("p" + barcode);
        product.setType(type);
        product.setBarcode(barcode);
        product.setSubCategoryId(200000);
        return product;
    }

    @Test
    public void seedKeepsWhatTheFirstSyncWroteBeforeIt() throws Exception {
        // On a first start the launcher's sync is the first to open the database.
        TestBackend.get();
        // Here the update service runs before the upgrade service. The asserts show that seeding
        // keeps what the sync wrote, such as product 1032 and the new name of subcategory 102.
        Application app = Host.newProcess();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.runStartedService(DbUpdateService.class);
        Host.runStartedService(DbUpgradeService.class);
        IDbRepository db = Factory.createDbRepository(app);
        assertEquals("Ψωμί χωριάτικο", db.getProductById(1001).getName());
        assertEquals("Αρτοσκευάσματα & γλυκά", db.getSubCategoryById(102).getName());
        assertEquals("Μπαγκέτα", db.getProductById(1032).getName());
    }

    @Test
    public void barcodeLookupGivesNullOnNoneOrSeveral() throws Exception {
        // Before the upgrade's unique index a barcode may be stored twice.
        IDbRepository db = Factory.createDbRepository(Host.newProcess());
        // The same barcode is saved twice. A lookup that finds two rows gives null, as one that
        // finds none does, and a single match gives its product.
        db.save(product(1, "5200000099991"));
        db.save(product(1, "5200000099991"));
        db.save(product(1, "5200000099992"));
        assertNull(db.getProductByBarcode("5200000099991"));
        assertNull(db.getProductByBarcode("5200000099993"));
        assertEquals("p5200000099992", db.getProductByBarcode("5200000099992").getName());
    }

    @Test
    public void deletingCategoriesAndSubCategoriesCascades() throws Exception {
        IDbRepository db = seeded();
        ShoppingList list = new ShoppingList();
        // Products 1001, 1010 and 1018 are put on one list. After the deletes, only 1018's entry
        // must remain.
        for (int id : new int[] {1001, 1010, 1018}) {
            list.addEntry(new ShoppingListEntry(id));
        }
        db.save(list);
        // Only the id is set on the deleted objects, and delete must return true for these seeded
        // ids.
        Category dairy = new Category();
        dairy.setId(3);
        assertTrue(db.delete(dairy));
        SubCategory bread = new SubCategory();
        bread.setId(101);
        assertTrue(db.delete(bread));

        // Deleting category 3 removed its subcategories and products such as 1010. Deleting
        // subcategory 101 removed 1001, while product 1004 is still found by its barcode.
        assertTrue(db.getCategoryById(3) == null && db.getSubCategoriesByCategoryId(3).isEmpty());
        assertTrue(db.getProductById(1010) == null && db.getSubCategoryById(101) == null && db.getProductById(1001) == null);
        assertEquals(1004, db.getProductByBarcode("5200000010046").getId());
        List<ShoppingListEntry> entries = db.getShoppingListById(list.getId()).getEntries();
        assertEquals(1, entries.size());
        assertEquals(1018, entries.get(0).getProductId());
    }

    @Test
    public void customProductsGetIdsAboveTheCatalogue() throws Exception {
        // Barcodes that sort before the catalogue's, as random ones may.
        IDbRepository db = seeded();
        // Barcodes 1 and 2 sort before every catalogue barcode, yet the ids come out as 1000001
        // and 1000002 in save order.
        Product first = product(Product.TYPE_USERGENERATED, "1");
        Product second = product(Product.TYPE_USERGENERATED, "2");
        db.save(first);
        db.save(second);
        assertEquals(1000001, first.getId());
        assertEquals(1000002, second.getId());
        assertEquals(2, db.getUserGeneratedProducts().size());
    }

    @Test
    public void deltasAreSplitIntoCategoriesSubCategoriesAndProducts() throws Exception {
        IDbRepository db = seeded();
        IResponseDeserializer json = Factory.createResponseDeserializer();
        Intent intent = new Intent().setClassName("com.cysanex.dailyoffer", DbUpdateService.class.getName());
        // One categories delta holds both kinds. Entry 7, with no parentCategoryId, becomes a
        // category, and entry 701, with parent 7, becomes a subcategory of 7.
        intent.putExtra(DbUpdateService.CATEGORIES_KEY, json.toCategories("{'itemsCreated': ["
                + "{'categoryId': 7, 'name': 'Κατεψυγμένα'}, {'categoryId': 701, 'name': 'Λαχανικά', 'parentCategoryId': 7}],"
                + "'itemsUpdated': [{'categoryId': 302, 'parentCategoryId': 3, 'hidden': true}]}"));
        // Product 1041 appears only in itemsUpdated and is not in the seeded database, and
        // afterwards it is still not found. Product 1011 is updated in place.
        intent.putExtra(DbUpdateService.PRODUCTS_KEY, json.toProducts("{'itemsCreated': ["
                + "{'productId': 1040, 'name': 'Αρακάς', 'barcode': '5200000010404', 'subCategoryId': 701, 'type': 1}],"
                + "'itemsUpdated': [{'productId': 1011, 'name': 'Γάλα', 'summary': '2 lt', 'barcode': '5200000010114', 'subCategoryId': 301, 'type': 2},"
                + "{'productId': 1041, 'name': 'Σπανάκι', 'barcode': '5200000010411', 'subCategoryId': 701, 'type': 1}]}"));
        Host.runService(DbUpdateService.class, intent);

        assertEquals("Κατεψυγμένα", db.getCategoryById(7).getName());
        assertNull(db.getSubCategoryById(7));
        assertEquals(7, db.getSubCategoryById(701).getCategoryId());
        assertNull(db.getCategoryById(701));
        // Subcategory 302 was updated with hidden set to true. Afterwards neither it nor product
        // 1013 is found.
        assertNull(db.getSubCategoryById(302));
        assertNull(db.getProductById(1013));
        assertEquals(1040, db.getProductsBySubCategoryId(701).get(0).getId());
        assertNull(db.getProductById(1041));
        Product milk = db.getProductById(1011);
        // Name, summary and type are joined so that one assert checks all three updated fields of
        // product 1011.
        assertEquals("Γάλα 2 lt 2", milk.getName() + " " + milk.getSummary() + " " + milk.getType());
    }
}
