package com.cysanex.dailyoffer.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrotia.mvvmdroid.BindTo;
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
 * checkbox, both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelBinderTest {
    private static final int NAME_ID = 1;
    private static final int CHECKED_ID = 2;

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
        nameView.setText("Ψωμί");
        checkedView.performClick();
        assertEquals("Ψωμί", first.name);
        assertFalse(first.checked);
        assertSame(nameView, changes.get(0));
        assertEquals("Ψωμί", changes.get(1));
        assertSame(checkedView, changes.get(2));
        assertEquals(false, changes.get(3));

        // Rebound to another model, the views show it and write only to it.
        Row second = new Row("Τυρί", true);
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
}
