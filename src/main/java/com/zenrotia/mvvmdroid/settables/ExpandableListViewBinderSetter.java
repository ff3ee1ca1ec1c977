/*
 * Binds an ExpandableListView's choice state to a model field and, when that field is an annotated
 * bilevel list, also supplies the list's adapter. bind clears the click listener, pushes the field
 * into the checked items, installs an adapter built from the field when one can be made, and then
 * attaches a click listener that writes the checked state back. rebind replays bind with the field
 * and change listener saved by the previous bind.
 */
package com.zenrotia.mvvmdroid.settables;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenrotia.mvvmdroid.BindExpandableAdapterTo;
import com.zenrotia.mvvmdroid.BindingExpandableAdapter;
import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBilevelList;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundOnItemClickListener;

import java.lang.reflect.Field;

public class ExpandableListViewBinderSetter<T> implements IBindable<T>, ISettable<T>{
    private static final String TAG = ExpandableListViewBinderSetter.class.getName();

    private final ExpandableListView mListView;
    private Field mField;
    private ModelBinder.OnModelChangeListener mOnModelChangeListener;
    private BoundOnItemClickListener<T> mListener;

    public ExpandableListViewBinderSetter(View view) {
        if (!(view instanceof ExpandableListView)) {
            throw new IllegalArgumentException();
        }
        mListView = (ExpandableListView) view;
        final int choiceMode = mListView.getChoiceMode();
        if (choiceMode != ExpandableListView.CHOICE_MODE_SINGLE &&
                choiceMode != ExpandableListView.CHOICE_MODE_MULTIPLE) {
            // Lists in other modes are still bound, but set pushes nothing to them and the click
            // listener notifies without writing the field.
            Log.w(TAG, Util.Warnings.LISTVIEW_CHOICEMODE_NONE_BOUND);
        }
    }

    @Override
    public void bind(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mField = field;
        mOnModelChangeListener = onModelChangeListener;

        unbind();
        set(model, field);

        final BaseExpandableListAdapter adapter = getExpandableAdapter(model, field, onModelChangeListener);
        if (adapter != null) {
            mListView.setAdapter(adapter);
        }
        mListener = new BoundOnItemClickListener<>(model, field, onModelChangeListener);
        mListView.setOnItemClickListener(mListener);
    }

    private BaseExpandableListAdapter getExpandableAdapter(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        BaseExpandableListAdapter adapter = null;
        // An adapter is built only when the field carries BindExpandableAdapterTo and its declared
        // type is an IBilevelList; the annotation supplies the group and child row layouts. A null
        // list or any exception while reading it yields null, and bind then keeps the existing
        // adapter.
        final BindExpandableAdapterTo ba = field.getAnnotation(BindExpandableAdapterTo.class);
        if (ba != null && IBilevelList.class.isAssignableFrom(field.getType())) {
            try {
                final IBilevelList<?,?> models = (IBilevelList<?,?>) Util.getFieldValue(model, field);
                if (models != null) {
                    adapter= new BindingExpandableAdapter<>(mListView.getContext(), models,
                            ba.groupLayoutId(), ba.childLayoutId(), onModelChangeListener);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return adapter;
    }

    @Override
    public void rebind(T model) {
        bind(model, mField, mOnModelChangeListener);
    }

    @Override
    public void unbind() {
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
        }
    }

    @Override
    public void set(T model, Field field) {
        if (mListView != null) {
            final Class<?> fieldType = field.getType();
            // The choice mode decides what the field means: in single mode an integer-like field
            // holds the checked position, and in multiple mode a SparseBooleanArray holds
            // per-position flags. Any other combination of mode and type changes nothing.
            switch (mListView.getChoiceMode()) {
                case ExpandableListView.CHOICE_MODE_SINGLE:
                    if (Conversion.isIntegerLike(fieldType)) {
                        final int position = (int) Util.getFieldValue(model, field);
                        // In single-choice mode, checking one item unchecks the previous one, so
                        // no explicit clear is needed.
                        mListView.setItemChecked(position, true);
                    }
                    break;
                case ExpandableListView.CHOICE_MODE_MULTIPLE:
                    if (fieldType.equals(SparseBooleanArray.class)) {
                        final SparseBooleanArray checked = (SparseBooleanArray) Util.getFieldValue(model, field);
                        // Every position below getCount is set explicitly, so positions missing
                        // from the array, or all positions when it is null, become unchecked. For
                        // example, with four items and only key 2 true, item 2 is checked and
                        // items 0, 1 and 3 are cleared.
                        for (int i = 0; i < mListView.getCount(); i++) {
                            mListView.setItemChecked(i, checked != null && checked.get(i, false));
                        }
                    }
                    break;
            }
        }
    }
}
