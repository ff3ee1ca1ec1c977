/*
 * Exercises the shopping lists and my products screens through real clicks. Items are added
 * through a create activity obtained with Host.startNext, and the screen is then cycled back to
 * resumed. Edit mode swaps the Add button for per-row edit and delete buttons. A rename goes
 * through an edit activity that must show the old name. A delete goes through a confirmation
 * activity whose answer Host.confirm picks. The helpers build rows straight from the adapter with
 * getView, so names and buttons can be read without the ListView ever being laid out.
 */
package com.cysanex.dailyoffer.lists;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.CreateProductActivity;
import com.cysanex.dailyoffer.controllers.CreateShoppingListActivity;
import com.cysanex.dailyoffer.controllers.EditProductActivity;
import com.cysanex.dailyoffer.controllers.EditShoppingListActivity;
import com.cysanex.dailyoffer.controllers.MyProductsActivity;
import com.cysanex.dailyoffer.controllers.ShoppingListDetailActivity;
import com.cysanex.dailyoffer.controllers.ShoppingListListActivity;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.services.impl.DbUpgradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6 and 11: the shopping lists and my products screens add, rename and delete after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Test
    public void shoppingListsAreAddedRenamedDeletedAndOpened() throws Exception {
        // The exact-name asserts below need both screens to start with nothing stored.
        Host.newProcess();
        ActivityController<ShoppingListListActivity> controller = Robolectric.buildActivity(ShoppingListListActivity.class).setup();
        ShoppingListListActivity lists = controller.get();
        ListView list = lists.getListView();
        // Each pass first enters an empty name, which must leave the create screen open, then a
        // real name, which must finish it; the host is then cycled through restart and resume, as
        // when the create screen closes, before the next add or read.
        for (String name : new String[] {"Εβδομαδιαία", "Πάρτι"}) {
            lists.findViewById(R.id.SHOPPINGLISTLIST_BT_ADD).performClick();
            Activity create = Host.startNext(lists, CreateShoppingListActivity.class);
            Host.enterName(create, "");
            assertFalse(create.isFinishing());
            Host.enterName(create, name);
            assertTrue(create.isFinishing());
            controller.pause().stop().restart().resume();
        }
        // Names come back in the order they were created.
        assertEquals(asList("Εβδομαδιαία", "Πάρτι"), names(list, R.id.ROWSHOPPINGLISTS_TV_NAME));

        lists.findViewById(R.id.SHOPPINGLISTLIST_BT_EDIT).performClick();
        assertEquals(View.GONE, lists.findViewById(R.id.SHOPPINGLISTLIST_BT_ADD).getVisibility());
        // Row 0 is the first list created, so the edit screen must show its name before the new
        // one is entered.
        row(list, 0).findViewById(R.id.ROWSHOPPINGLISTS_IB_EDIT).performClick();
        rename(lists, EditShoppingListActivity.class, "Εβδομαδιαία", "Σαββατοκύριακο");
        controller.pause().stop().restart().resume();
        // Row 1 is first deleted with No, which must keep both rows, then with Yes; the single
        // remaining name proves that row 1 was the second list and that the rename kept row 0 in
        // place.
        row(list, 1).findViewById(R.id.ROWSHOPPINGLISTS_IB_DELETE).performClick();
        Activity confirmation = Host.confirm(lists, R.id.CONFIRMATION_BT_NO);
        assertEquals(lists.getString(R.string.dlg_delete_confirmation_message),
                ((TextView) confirmation.findViewById(R.id.CONFIRMATION_TV_MESSAGE)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).findViewById(R.id.ROWSHOPPINGLISTS_IB_DELETE).performClick();
        Host.confirm(lists, R.id.CONFIRMATION_BT_YES);
        assertEquals(asList("Σαββατοκύριακο"), names(list, R.id.ROWSHOPPINGLISTS_TV_NAME));

        // Leaving edit mode brings Add back, and a row click then opens the list's detail instead
        // of editing it.
        lists.findViewById(R.id.SHOPPINGLISTLIST_BT_RETURN).performClick();
        assertEquals(View.VISIBLE, lists.findViewById(R.id.SHOPPINGLISTLIST_BT_ADD).getVisibility());
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(ShoppingListDetailActivity.class.getName(), open.getComponent().getClassName());
        // The extra must carry the id of the first stored list, the row clicked; the default of -1
        // makes a missing extra fail.
        assertEquals(Factory.createDbRepository(lists).getShoppingLists().get(0).getId(),
                open.getIntExtra(ShoppingListDetailActivity.SHOPPINGLISTID_KEY, -1));
    }

    @Test
    public void myProductsAreAddedRenamedAndDeleted() throws Exception {
        Host.newProcess();
        ActivityController<MyProductsActivity> controller = Robolectric.buildActivity(MyProductsActivity.class).setup();
        MyProductsActivity screen = controller.get();
        // The upgrade service is run here, before any product is added or read.
        Host.runStartedService(DbUpgradeService.class);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        screen.findViewById(R.id.MYPRODUCTS_BT_ADD).performClick();
        Host.enterName(Host.startNext(screen, CreateProductActivity.class), "Τυρόπιτα");
        controller.pause().stop().restart().resume();
        assertEquals(asList("Τυρόπιτα"), names(list, R.id.ROWMYPRODUCT_TV_NAME));
        Product mine = Factory.createDbRepository(screen).getUserGeneratedProducts().get(0);
        // A user product gets an id over 1000000, subcategory 200000, and a barcode in the
        // hexadecimal 8-4-4-4-12 UUID layout.
        assertTrue(mine.getId() > 1000000);
        assertEquals(200000, mine.getSubCategoryId());
        assertTrue(mine.getBarcode().matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}"));

        screen.findViewById(R.id.MYPRODUCTS_BT_EDIT).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.MYPRODUCTS_BT_ADD).getVisibility());
        // In edit mode Return takes the place of Add.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.MYPRODUCTS_BT_RETURN).getVisibility());
        row(list, 0).findViewById(R.id.ROWMYPRODUCT_IB_EDIT).performClick();
        rename(screen, EditProductActivity.class, "Τυρόπιτα", "Σπανακόπιτα");
        controller.pause().stop().restart().resume();
        assertEquals(asList("Σπανακόπιτα"), names(list, R.id.ROWMYPRODUCT_TV_NAME));
        row(list, 0).findViewById(R.id.ROWMYPRODUCT_IB_DELETE).performClick();
        Host.confirm(screen, R.id.CONFIRMATION_BT_YES);
        // One Yes is enough: both the adapter and the repository must be empty afterwards.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Factory.createDbRepository(screen).getUserGeneratedProducts().isEmpty());
    }

    /**
     * Takes the next started activity of the given class, checks that its name field is prefilled
     * with the old name, enters the new one and expects the screen to finish.
     */
    private static void rename(Activity from, Class<? extends Activity> cls, String old, String name) {
        Activity edit = Host.startNext(from, cls);
        assertEquals(old, ((EditText) edit.findViewById(R.id.CREATEEDITENTITY_ET_NAME)).getText().toString());
        Host.enterName(edit, name);
        assertTrue(edit.isFinishing());
    }

    /**
     * A null convertView makes the adapter build a fresh row for that position on each call.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the name view of every adapter row in position order; an empty adapter gives an empty
     * list.
     */
    private static List<String> names(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(nameId)).getText().toString());
        }
        return names;
    }
}
