/*
 * Keeps a ListView's checked items in sync with a model field in both directions but leaves the
 * adapter alone. The constructor rejects views that are not ListViews and logs a warning unless
 * the choice mode is single or multiple. bind detaches the click listener, pushes the field into
 * the checked items, then attaches a BoundOnItemClickListener that writes the checks back on each
 * click. rebind repeats bind for a new model, using the field and change listener saved by the
 * previous bind.
 */
package com.zenrotia.mvvmdroid.settables;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundOnItemClickListener;

import java.lang.reflect.Field;

public class ListViewBinderSetter<T> implements IBindable<T>, ISettable<T> {
    private static final String TAG = ListViewBinderSetter.class.getName();

    private final ListView mListView;
    private Field mField;
    private ModelBinder.OnModelChangeListener mOnModelChangeListener;
    private BoundOnItemClickListener<T> mListener;

    public ListViewBinderSetter(View view) {
        if (!(view instanceof ListView)) {
            throw new IllegalArgumentException();
        }
        mListView = view instanceof ListView ? (ListView) view : null;
        final int choiceMode = mListView.getChoiceMode();
        if (choiceMode != ListView.CHOICE_MODE_SINGLE &&
                choiceMode != ListView.CHOICE_MODE_MULTIPLE) {
            Log.w(TAG, Util.Warnings.LISTVIEW_CHOICEMODE_NONE_BOUND);
        }
    }

    @Override
    public void bind(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mField = field;
        mOnModelChangeListener = onModelChangeListener;

        unbind();
        set(model, field);

        mListener = new BoundOnItemClickListener<>(model, field, onModelChangeListener);
        mListView.setOnItemClickListener(mListener);
    }

    @Override
    public void rebind(T model) {
        bind(model, mField, mOnModelChangeListener);
    }

    @Override
    public void unbind() {
        mListView.setOnItemClickListener(null);
    }

    @Override
    public void set(T model, Field field) {
        final Class<?> fieldType = field.getType();
        // In single mode an integer-like field gives the position to check, and in multiple mode a
        // SparseBooleanArray field gives per-position flags. Other modes or field types leave the
        // list unchanged.
        switch (mListView.getChoiceMode()) {
            case ListView.CHOICE_MODE_SINGLE:
                if (Conversion.isIntegerLike(fieldType)) {
                    final int position = (int) Util.getFieldValue(model, field);
                    mListView.setItemChecked(position, true);
                }
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                if (fieldType.equals(SparseBooleanArray.class)) {
                    final SparseBooleanArray checked = (SparseBooleanArray) Util.getFieldValue(model, field);
                    // Positions missing from the array, or all positions when it is null, are
                    // unchecked; with three items and the array {1: true}, only item 1 ends up
                    // checked.
                    for (int i = 0; i < mListView.getCount(); i++) {
                        mListView.setItemChecked(i, checked != null && checked.get(i, false));
                    }
                }
                break;
        }
    }
}
