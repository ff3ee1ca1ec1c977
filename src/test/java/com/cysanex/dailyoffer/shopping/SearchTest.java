/*
 * Drives SearchActivity over a seeded product database, reading its rows through the list adapter.
 * It walks the view tree to find the action bar's home button and search view, types queries, and
 * checks the matching rows and the empty indicator. The first test checks case- and
 * accent-insensitive filtering, that ticking a row saves its product into the list and clears the
 * query, and that the home button finishes the activity. The second stops and restarts the
 * activity while its mPopulator thread loads, joining that thread after each start, to check that
 * each product shows once and that later typing filters the full set.
 */
package com.cysanex.dailyoffer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.SearchActivity;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFiltersIgnoringAccentsAndCheckboxAddsAndClearsTheQuery() throws Exception {
        IDbRepository db = ProductDb.seeded();
        // No product ids: the list is saved only so it has an id the intent can carry.
        ShoppingList list = ProductDb.list(db);
        // The unfiltered row count, used later to check that clearing the query brings back every
        // product and no duplicates.
        int shown = db.getProductsForShow().size();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("shoppinglist_id", list.getId());
        // setup() runs create, start, resume and visible, so the options menu and its search view
        // exist before the tree is walked.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The menu's search view is open in the action bar, next to its collapse button.
        List<View> bar = new ArrayList<>();
        // find adds views in tree order, and the test relies on the home button coming first and
        // the search view second; the cast at index 1 fails otherwise.
        find(activity.getWindow().getDecorView(), bar);
        SearchView search = (SearchView) bar.get(1);
        ListView view = activity.getListView();
        // Typing filters once every product is loaded: upper case and no accents still match.
        Host.waitFor(() -> {
            // Setting the empty text first makes each retry a real change of query, so the filter
            // runs again over whatever products have loaded by then.
            search.setQuery("", false);
            search.setQuery("ΓΑΛΑ", false);
            return view.getAdapter().getCount() == 2;
        });
        View empty = activity.findViewById(R.id.SEARCH_IV_EMPTY);
        assertEquals(Arrays.asList("Γάλα ελαφρύ 1,5%", "Γάλα φρέσκο πλήρες"), ProductDb.texts(view, R.id.ROWBROWSE_TV_PRODUCT));
        assertEquals(View.GONE, empty.getVisibility());
        // Once the load is done, filtering happens inside setQuery, so the checks follow without
        // waiting.
        search.setQuery("καφές", false);
        assertEquals(0, view.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        search.setQuery("ψωμι", false);
        assertEquals(Arrays.asList("Ψωμί τοστ", "Ψωμί χωριάτικο"), ProductDb.texts(view, R.id.ROWBROWSE_TV_PRODUCT));
        // Row 1 is "Ψωμί χωριάτικο"; clicking its checkbox adds product 1001 to the list.
        view.getAdapter().getView(1, null, view).findViewById(R.id.ROWBROWSE_CB_SELECTED).performClick();
        // The list is reread from the database, so this proves the click saved it and didn't only
        // change the row.
        assertEquals(Arrays.asList(1001), db.getShoppingListById(list.getId()).getProductIds());
        assertEquals("", search.getQuery().toString());
        assertEquals(shown, view.getAdapter().getCount());

        bar.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Leaving and coming back while the products load: each shows once, and typing waits for the load. */
    @Test
    public void returningWhileProductsLoadShowsEachOnce() throws Exception {
        IDbRepository db = ProductDb.seeded();
        int shown = db.getProductsForShow().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("shoppinglist_id", ProductDb.list(db).getId());
        // Only create and start, so onStart's loader runs before the activity is resumed.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).create().start();
        loaded(controller);
        // A second start begins a second load over the same adapter; the count check below would
        // catch rows added twice.
        controller.stop().start();
        loaded(controller);
        // visible() shows the window, which find needs because it skips views that are not
        // visible.
        controller.resume().visible();
        ShadowLooper.idleMainLooper();
        ListView view = controller.get().getListView();
        assertEquals(shown, view.getAdapter().getCount());

        List<View> bar = new ArrayList<>();
        find(controller.get().getWindow().getDecorView(), bar);
        SearchView search = (SearchView) bar.get(1);
        // A third load, started after the search view was taken; the query must still filter the
        // reloaded products.
        controller.pause().stop().start();
        loaded(controller);
        search.setQuery("ΓΑΛΑ", false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Γάλα ελαφρύ 1,5%", "Γάλα φρέσκο πλήρες"), ProductDb.texts(view, R.id.ROWBROWSE_TV_PRODUCT));
        search.setQuery("", false);
        // Clearing the query gives exactly the original count, so none of the three loads left
        // duplicates.
        assertEquals(shown, view.getAdapter().getCount());
    }

    /** Waits until the worker that onStart began has handed on all it loaded. */
    private static void loaded(ActivityController<SearchActivity> controller) throws InterruptedException {
        ((Thread) ReflectionHelpers.getField(controller.get(), "mPopulator")).join(30000);
    }

    /** Collects the shown home (collapse) button of the action bar and the search view. */
    private static void find(View view, List<View> found) {
        // A hidden view and its whole subtree are skipped, so a collapsed search view or hidden
        // home button is not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The home view is matched by class-name suffix because it is a nested class inside the
        // library's action bar view; matching views are not searched further.
        if (view instanceof SearchView || view.getClass().getName().endsWith("ActionBarView$HomeView")) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
