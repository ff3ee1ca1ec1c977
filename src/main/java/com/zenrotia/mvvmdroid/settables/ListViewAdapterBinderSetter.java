/*
 * Gives a ListView an adapter built from a model field, without syncing checked items or listening
 * for clicks. The constructor rejects views that are not ListViews and logs a warning unless the
 * choice mode is single or multiple. bind saves the field and change listener for rebind, then
 * installs whatever adapter Util.getAdapter returns; unbind and set do nothing.
 */
package com.zenrotia.mvvmdroid.settables;

import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class ListViewAdapterBinderSetter<T> implements IBindable<T>, ISettable<T> {
    private static final String TAG = ListViewAdapterBinderSetter.class.getName();

    private final ListView mListView;
    private Field mField;
    private ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public ListViewAdapterBinderSetter(View view) {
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

        final BaseAdapter adapter = Util.getAdapter(mListView.getContext(), model, field, onModelChangeListener);
        // A null adapter leaves the list's current adapter in place, so a rebind with a model that
        // yields none keeps showing the previous rows.
        if (adapter != null) {
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void rebind(T model) {
        bind(model, mField, mOnModelChangeListener);
    }

    @Override
    public void unbind() {
    }

    @Override
    public void set(T model, Field field) {

    }
}
