/*
 * Exercises ModelBinder under Robolectric by building views in code, binding annotated model
 * objects to them and checking values in both directions. The first test binds a Row to an
 * EditText and a CheckBox whose ids match its @BindTo ids, edits the views, and then rebinds the
 * returned ViewHolder to a second Row. The list tests use Tree and Choices, whose
 * SparseBooleanArray fields share LIST_ID with the adapter or labels annotation. One list view
 * therefore gets both its rows and its checked positions from one model. The helpers list and
 * layOut prepare such a view with an id, multiple-choice mode and an 800 by 800 layout.
 */
package com.cysanex.dailyoffer.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenrotia.mvvmdroid.BindExpandableAdapterTo;
import com.zenrotia.mvvmdroid.BindTo;
import com.zenrotia.mvvmdroid.IBilevelList;
import com.zenrotia.mvvmdroid.LabelsFor;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The view binding library (job 20): a model's annotated fields bound to a text field and a
 * checkbox, both ways; a list's and an expandable list's checked rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelBinderTest {
    /**
     * Ids given to the views with setId. They equal the annotation values on the models, and the
     * tests rely on the binder finding each field's view by this id.
     */
    private static final int NAME_ID = 1;
    private static final int CHECKED_ID = 2;
    private static final int LIST_ID = 3;

    /**
     * Model for the two-way test: name goes to the view with NAME_ID and checked to the view with
     * CHECKED_ID.
     */
    static class Row {
        @BindTo(NAME_ID)
        public String name;

        @BindTo(CHECKED_ID)
        public boolean checked;

        Row(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }
    }

    @Test
    public void textFieldAndCheckboxBindBothWays() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        EditText nameView = new EditText(context);
        nameView.setId(NAME_ID);
        CheckBox checkedView = new CheckBox(context);
        checkedView.setId(CHECKED_ID);
        root.addView(nameView);
        root.addView(checkedView);
        final List<Object> changes = new ArrayList<>();

        Row first = new Row("Γάλα", true);
        // The listener records each change as a pair: the sending view, then the second argument.
        // The asserts show that this argument is the new field value, not the Row, so one text
        // edit and one click leave four entries.
        ViewHolder<Row> holder = ModelBinder.bind(first, root, new ModelBinder.OnModelChangeListener() {
            @Override
            public void onModelChanged(View sender, Object model) {
                changes.add(sender);
                changes.add(model);
            }
        });
        // Model to views.
        assertEquals("Γάλα", nameView.getText().toString());
        assertTrue(checkedView.isChecked());

        // Views to model, each change also reported to the listener.
        changes.clear();
        // Changes were cleared just above, so entries 0 to 3 below are exactly this text edit
        // followed by the click, in that order.
        nameView.setText("Ψωμί");
        // The box starts checked from the model's true, so this click turns it false, and false is
        // written back into the model.
        checkedView.performClick();
        assertEquals("Ψωμί", first.name);
        assertFalse(first.checked);
        assertSame(nameView, changes.get(0));
        assertEquals("Ψωμί", changes.get(1));
        assertSame(checkedView, changes.get(2));
        assertEquals(false, changes.get(3));

        // Rebound to another model, the views show it and write only to it.
        Row second = new Row("Τυρί", true);
        // rebind keeps the same views but points them at second. The asserts on first afterwards
        // show that later edits no longer reach the old model.
        holder.rebind(second);
        assertEquals("Τυρί", nameView.getText().toString());
        assertTrue(checkedView.isChecked());
        nameView.setText("Αυγά");
        checkedView.performClick();
        assertEquals("Αυγά", second.name);
        assertFalse(second.checked);
        assertEquals("Ψωμί", first.name);
        assertFalse(first.checked);
    }

    /** A group row (its name) and its child rows, which are groups with no rows. */
    public static class Group {
        /**
         * text1 is the text view inside the platform's simple list item layouts, which the Tree
         * binding uses for both group and child rows.
         */
        @BindTo(android.R.id.text1)
        public String name;
        final List<Group> rows = new ArrayList<>();

        /**
         * Each child name becomes a Group with an empty varargs, so children have no rows of their
         * own.
         */
        Group(String name, String... rows) {
            this.name = name;
            for (String row : rows) {
                this.rows.add(new Group(row));
            }
        }
    }

    /**
     * Serves the groups through IBilevelList for the expandable adapter binding: the group count,
     * the child count per group, and a child by group and child index.
     */
    public static class Groups extends ArrayList<Group> implements IBilevelList<Group, Group> {
        public int getGroupCount() { return size(); }
        public int getChildCount(int group) { return get(group).rows.size(); }
        public Group get(int group, int child) { return get(group).rows.get(child); }
    }

    /** An expandable list's groups and its checked rows (flat positions). */
    public static class Tree {
        /**
         * Same view id as checked below, so the adapter and the checked rows are bound to one
         * ExpandableListView.
         */
        @BindExpandableAdapterTo(viewId = LIST_ID, groupLayoutId = android.R.layout.simple_expandable_list_item_1,
                childLayoutId = android.R.layout.simple_list_item_1)
        public Groups groups = new Groups();
        @BindTo(LIST_ID)
        public SparseBooleanArray checked = new SparseBooleanArray();

        /**
         * Three groups: the first has two children and the others none. Collapsed, the flat rows
         * are 0, 1 and 2, one per group. With the first group open they are group, child, child,
         * group, group, at 0 to 4.
         */
        Tree() {
            groups.add(new Group("Γαλακτοκομικά", "Γάλα", "Τυρί"));
            groups.add(new Group("Κρέας"));
            groups.add(new Group("Φρούτα"));
        }
    }

    /** A multiple-choice list's labels and its checked rows. */
    public static class Choices {
        /**
         * The labels fill the rows of the list with LIST_ID, and checked below holds which of
         * those rows are checked.
         */
        @LabelsFor(LIST_ID)
        public String[] labels = {"Γάλα", "Τυρί", "Ψωμί"};
        @BindTo(LIST_ID)
        public SparseBooleanArray checked = new SparseBooleanArray();
    }

    /**
     * Gives a list the shared LIST_ID and multiple-choice mode. In ListView's default choice mode
     * no checked state is kept, so isItemChecked would stay false.
     */
    private static <T extends ListView> T list(T list) {
        list.setId(LIST_ID);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return list;
    }

    /**
     * Measures and lays out the view at exactly 800 by 800 pixels so the list places its rows as
     * it would on screen. The test calls it again after a group is expanded.
     */
    private static void layOut(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 800, 800);
    }

    @Test
    public void expandableListChecksStayOnTheirRowsWhenAGroupOpens() {
        ExpandableListView view = list(new ExpandableListView(RuntimeEnvironment.getApplication()));
        Tree tree = new Tree();
        // While every group is collapsed, position 2 is the third group.
        tree.checked.put(2, true);
        ModelBinder.bind(tree, view);
        layOut(view);
        assertTrue(view.isItemChecked(2));

        // Opening the first group moves the third group from row 2 to row 4; its check follows it.
        view.expandGroup(0);
        // After expansion the two children of the first group take rows 1 and 2. Row 2 now shows a
        // child and must not keep the third group's check.
        layOut(view);
        assertTrue(view.isItemChecked(4));
        assertFalse(view.isItemChecked(0));
        assertFalse(view.isItemChecked(2));
    }

    @Test
    public void unboundListsNoLongerWriteClicksToTheModel() {
        Context context = RuntimeEnvironment.getApplication();
        ListView view = list(new ListView(context));
        Choices choices = new Choices();
        // unbind is called right after bind, so the click below may change only the view's own
        // check state.
        ModelBinder.bind(choices, view).unbind();
        // In multiple-choice mode, clicking position 1 toggles that row's check; the null view and
        // the id are not needed for that.
        view.performItemClick(null, 1, 1);
        assertTrue(view.isItemChecked(1));
        assertFalse(choices.checked.get(1));

        ExpandableListView tree = list(new ExpandableListView(context));
        ModelBinder.bind(new Tree(), tree).unbind();
        // For the expandable list, the asserted result of unbind is that the view has no item
        // click listener left.
        assertNull(tree.getOnItemClickListener());
    }

    @Test
    public void nullCheckedRowsLeaveEveryRowUnchecked() {
        Context context = RuntimeEnvironment.getApplication();
        ExpandableListView view = list(new ExpandableListView(context));
        Tree tree = new Tree();
        // Row 1 is the second group while collapsed, and the bind shows this check without any
        // layout.
        tree.checked.put(1, true);
        ViewHolder<Tree> holder = ModelBinder.bind(tree, view);
        assertTrue(view.isItemChecked(1));
        Tree other = new Tree();
        // Rebinding to a model whose checked array is null must clear the earlier check on row 1
        // instead of keeping it.
        other.checked = null;
        holder.rebind(other);
        assertFalse(view.isItemChecked(1));

        // A list bound to no checks still writes the rows the user checks into the model.
        ListView list = list(new ListView(context));
        Choices choices = new Choices();
        // Starting from null, the binder has to create an array to store the click, which is why
        // the last assert guards against null.
        choices.checked = null;
        ModelBinder.bind(choices, list);
        list.performItemClick(null, 1, 1);
        assertTrue(choices.checked != null && choices.checked.get(1));
    }
}
