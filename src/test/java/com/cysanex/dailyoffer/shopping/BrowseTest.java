/*
 * Checks the category browser under Robolectric with a seeded product database. Group headings
 * load in the background, and a group's products load on its first expand under a progress dialog.
 * Each product's checkbox adds the product to or removes it from the shopping list passed by id,
 * with a toast and a sound. The action bar's search and home buttons are checked too. Without a
 * list id the categories still load and a checkbox click shows no toast; helpers build child rows
 * of group 2 and collect heading or product texts.
 */
package com.cysanex.dailyoffer.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.controllers.BrowseActivity;
import com.cysanex.dailyoffer.controllers.HomeActivity;
import com.cysanex.dailyoffer.controllers.SearchActivity;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void groupsLoadOnFirstExpandAndCheckboxesToggleTheList() throws Exception {
        // The seeded list starts with product 1001, as the later assertions show.
        IDbRepository db = ProductDb.seeded();
        ShoppingList list = ProductDb.list(db, 1001);
        // The device's media decoder: every sound can play; the created players are kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class)
                .putExtra("shoppinglist_id", list.getId());
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        ExpandableListView view = (ExpandableListView) activity.findViewById(R.id.BROWSE_XLV_CONTAINER);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // Groups load in the background, so the test waits until any group appears.
        Host.waitFor(() -> adapter.getGroupCount() > 0);
        assertEquals(Arrays.asList("Τα προϊόντα μου", "Αλλαντικά", "Άρτος", "Γαλακτοκομικά", "Είδη καθαρισμού", "Έλαια"),
                texts(view, -1, R.id.ROWGROUPBROWSE_TV_HEADING));

        // The bread group loads on its first expand, under the progress dialog.
        assertEquals(0, adapter.getChildrenCount(2));
        // Group 2 has no children until expanded; the expand starts the load and shows a
        // HoloEverywhere progress dialog.
        view.expandGroup(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        Host.waitFor(() -> adapter.getChildrenCount(2) > 0);
        // The dialog is closed once the children have arrived.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Κουλούρι Θεσσαλονίκης", "Κρουασάν βουτύρου", "Ψωμί τοστ", "Ψωμί χωριάτικο"),
                texts(view, 2, R.id.ROWBROWSE_TV_PRODUCT));

        // Row 2 holds an unchecked product; checking it appends 1002 after 1001, with the
        // item-added toast and a first sound.
        CheckBox toast = (CheckBox) child(view, 2).findViewById(R.id.ROWBROWSE_CB_SELECTED);
        assertFalse(toast.isChecked());
        toast.performClick();
        assertEquals(Arrays.asList(1001, 1002), db.getShoppingListById(list.getId()).getProductIds());
        assertEquals(activity.getString(R.string.item_added), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        assertTrue(players.size() == 1 && players.get(0).isPlaying());

        // Row 3 is product 1001, checked because it starts in the list; unchecking it removes it,
        // shows the item-removed toast and plays a second sound.
        CheckBox bread = (CheckBox) child(view, 3).findViewById(R.id.ROWBROWSE_CB_SELECTED);
        assertTrue(bread.isChecked());
        bread.performClick();
        assertEquals(Arrays.asList(1002), db.getShoppingListById(list.getId()).getProductIds());
        assertEquals(activity.getString(R.string.item_removed), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        assertTrue(players.size() == 2 && players.get(1).isPlaying());

        // The custom action bar: search opens with the list id, home returns to the home screen.
        View bar = activity.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.ABBROWSE_BT_SEARCH).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the same list id under shoppinglist_id.
        assertEquals(list.getId(), search.getIntExtra("shoppinglist_id", -1));
        bar.findViewById(R.id.ABBROWSE_BT_HOME).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAListTheCategoriesStillLoadAndCheckboxesChangeNothing() throws Exception {
        ProductDb.seeded();
        // Built with no shoppinglist_id extra.
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        ExpandableListView view = (ExpandableListView) activity.findViewById(R.id.BROWSE_XLV_CONTAINER);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        Host.waitFor(() -> adapter.getGroupCount() > 0);
        view.expandGroup(2);
        Host.waitFor(() -> adapter.getChildrenCount(2) > 0);
        child(view, 2).findViewById(R.id.ROWBROWSE_CB_SELECTED).performClick();
        // Without a list, the checkbox click shows neither toast.
        assertNull(ShadowToast.getLatestToast());
    }

    private static View child(ExpandableListView view, int position) {
        // Builds rows of group 2, the group these tests expand; the null convert view makes the
        // adapter create a new row on each call.
        return view.getExpandableListAdapter().getChildView(2, position, false, null, view);
    }

    /** The group headings (group -1) or the product names of one group. */
    private static List<String> texts(ExpandableListView view, int group, int id) {
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        // Group -1 walks the headings by group count; any other value walks that group's child
        // count, with rows built by child from group 2.
        for (int i = 0; i < (group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group)); i++) {
            View row = group < 0 ? adapter.getGroupView(i, false, null, view) : child(view, i);
            // Each row's text view is found by the given id.
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
