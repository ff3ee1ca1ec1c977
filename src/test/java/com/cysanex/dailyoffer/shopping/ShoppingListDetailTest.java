/*
 * Opens ShoppingListDetailActivity for a saved shopping list over a seeded product database and
 * checks its rows through the adapter and the stored list. The first test marks an entry, follows
 * the offer, browse and scan buttons to the activities they start, and deletes an entry in delete
 * mode, rereading the stored list after each step. It sets up the stub backend and syncs promo
 * categories first so the offer button can be matched. The second test adds a category, a
 * subcategory and two products, then checks the order in which the rows appear.
 */
package com.cysanex.dailyoffer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.TestBackend;
import com.cysanex.dailyoffer.controllers.BrowseActivity;
import com.cysanex.dailyoffer.controllers.OfferDetailActivity;
import com.cysanex.dailyoffer.controllers.ScanActivity;
import com.cysanex.dailyoffer.controllers.ShoppingListDetailActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Category;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.models.SubCategory;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListDetailTest {
    /**
     * The product name text view of each row, read by ProductDb.texts and checked for its enabled
     * state.
     */
    private static final int NAME = R.id.ROWPRODUCTSHOPPINGLIST_TV_NAME;

    @Test
    public void detailSavesMarksDeletesAndOpensBrowseScanAndOffer() throws Exception {
        TestBackend.get();
        IDbRepository db = ProductDb.seeded();
        IRepository repository = Factory.createRepository(RuntimeEnvironment.getApplication());
        // The sync finishes in the background, so the test waits for promo categories; without
        // them no row would show its offer button.
        repository.sync(IRepository.Entity.PROMOCATEGORIES);
        Host.waitFor(() -> !repository.getPromoCategories().isEmpty());
        // Stored in the order feta, yoghurt, bread (1015, 1014, 1001), yet shown bread, yoghurt,
        // feta: the screen sorts the rows rather than keeping the stored order.
        ShoppingList list = ProductDb.list(db, 1015, 1014, 1001);

        ShoppingListDetailActivity activity = open(list);
        ListView view = activity.getListView();
        assertEquals(Arrays.asList("Ψωμί χωριάτικο", "Γιαούρτι πρόβειο", "Φέτα"), ProductDb.texts(view, NAME));

        // Checking the bread saves its mark and disables its row.
        View bread = row(view, 0);
        bread.findViewById(R.id.ROWPRODUCTSHOPPINGLIST_CB_CHECK).performClick();
        // marks follows the stored order, so the bread (1001, stored third) shows as the third
        // flag: false, false, true.
        assertEquals(Arrays.asList(false, false, true), marks(db, list));
        assertFalse(bread.findViewById(NAME).isEnabled());

        // The yoghurt is on offer (promo category 302 of the stub backend): its button opens it.
        View offer = row(view, 1).findViewById(R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // The feta's button is INVISIBLE rather than GONE, so it still takes up its space in the
        // row.
        assertEquals(View.INVISIBLE, row(view, 2).findViewById(R.id.ROWPRODUCTSHOPPINGLIST_IB_OFFER).getVisibility());
        offer.performClick();
        // The shadow hands out started intents one at a time, so each later call sees the next
        // activity started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("o-102", started.getStringExtra(OfferDetailActivity.OFFERID_KEY));

        int[] buttons = {R.id.SHOPPINGLISTDETAIL_BT_BROWSE, R.id.SHOPPINGLISTDETAIL_BT_SCAN};
        Class<?>[] screens = {BrowseActivity.class, ScanActivity.class};
        // buttons and screens are paired by index; each started intent must carry the list id, and
        // the default -1 makes a missing extra fail.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(list.getId(), started.getIntExtra(ShoppingListDetailActivity.SHOPPINGLISTID_KEY, -1));
        }

        // Delete mode: the marked feta goes on the final delete, and the list is saved.
        activity.findViewById(R.id.SHOPPINGLISTDETAIL_BT_DELETE).performClick();
        // The delete checkbox of row 2, the feta, is only acted on after the delete button has
        // switched the screen into delete mode.
        row(view, 2).findViewById(R.id.ROWPRODUCTSHOPPINGLIST_CB_DELETE).performClick();
        activity.findViewById(R.id.SHOPPINGLISTDETAIL_BT_DELETEFINAL).performClick();
        // The remaining ids keep their stored order: 1015 goes and 1014, 1001 stay.
        assertEquals(Arrays.asList(1014, 1001), db.getShoppingListById(list.getId()).getProductIds());
        assertEquals(Arrays.asList("Ψωμί χωριάτικο", "Γιαούρτι πρόβειο"), ProductDb.texts(view, NAME));
    }

    /**
     * Category names compare without accents (Αλλαντικά before Άρτος, Είδη before Έλαια), "my
     * products" comes last even after a later name, and products sort by name within a category.
     */
    @Test
    public void entriesSortByCategoryWithMyProductsLastThenByProduct() throws Exception {
        IDbRepository db = ProductDb.seeded();
        Category fruit = new Category();
        // A new category 7 with subcategory 701 gives the apple a category of its own, "Φρούτα".
        fruit.setId(7);
        fruit.setName("Φρούτα");
        db.save(fruit);
        SubCategory apples = new SubCategory();
        apples.setId(701);
        apples.setCategoryId(7);
        db.save(apples);
        Product apple = product("Μήλα Ζαγοράς", Product.TYPE_IMPLICIT, 701, "5200000011005");
        apple.setId(1100);
        db.save(apple);
        // No id is set, so own.getId() below depends on save giving the product its id.
        Product own = product("Ανανάς", Product.TYPE_USERGENERATED, 200000, "2000000000015");
        db.save(own);

        // The ids go in shuffled; by name alone "Ανανάς" would come first, so its last place shows
        // that "my products" outranks name order.
        ShoppingList list = ProductDb.list(db, own.getId(), 1100, 1020, 1024, 1001, 1008, 1006);
        assertEquals(Arrays.asList("Ζαμπόν μπούτι", "Λουκάνικα χωριάτικα", "Ψωμί χωριάτικο", "Χαρτί κουζίνας",
                "Ηλιέλαιο", "Μήλα Ζαγοράς", "Ανανάς"), ProductDb.texts(open(list).getListView(), NAME));
    }

    /**
     * Builds an unsaved product with no id; the caller sets one where the list needs a fixed id.
     */
    private static Product product(String name, int type, int subCategoryId, String barcode) {
        Product product = new Product();
        product.setName(name);
        product.setType(type);
        product.setSubCategoryId(subCategoryId);
        product.setBarcode(barcode);
        return product;
    }

    private static ShoppingListDetailActivity open(ShoppingList list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingListDetailActivity.class)
                .putExtra(ShoppingListDetailActivity.SHOPPINGLISTID_KEY, list.getId());
        return Robolectric.buildActivity(ShoppingListDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the marks in stored entry order; the result is a List, so assertEquals compares it
     * element by element with Arrays.asList.
     */
    private static Object marks(IDbRepository db, ShoppingList list) {
        return db.getShoppingListById(list.getId()).getEntries().stream().map(e -> e.getIsMarked()).toList();
    }

    /**
     * A null convertView makes the adapter build a new row view on each call.
     */
    private static View row(ListView view, int position) {
        return view.getAdapter().getView(position, null, view);
    }
}
