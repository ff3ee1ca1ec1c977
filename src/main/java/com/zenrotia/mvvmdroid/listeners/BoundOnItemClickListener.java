/*
 * On an item click, reads the ListView's current checked state and stores it in a model field: the
 * checked position in single-choice mode, or the checked-positions array in multiple-choice mode.
 * It then reports the clicked position to the change listener. Any exception, including a parent
 * that is not a ListView, is logged and not rethrown.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class BoundOnItemClickListener<T> implements AdapterView.OnItemClickListener {
    private static final String TAG = BoundOnItemClickListener.class.getName();

    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundOnItemClickListener(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            final ListView listView = (ListView) parent;
            // In any other choice mode the field is left untouched, but the listener is still
            // notified of the clicked position.
            switch (listView.getChoiceMode()) {
                case ListView.CHOICE_MODE_SINGLE:
                    Util.setFieldValue(mModel, mField, listView.getCheckedItemPosition());
                    break;
                case ListView.CHOICE_MODE_MULTIPLE:
                    Util.setFieldValue(mModel, mField, listView.getCheckedItemPositions());
                    break;
            }
            mOnModelChangeListener.onModelChanged(parent, position);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
