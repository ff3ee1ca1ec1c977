/*
 * Stores an AdapterView's selected position in a model field and notifies the change listener.
 * When the selection is cleared, the model keeps the last position.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class BoundOnItemSelectedListener<T> implements AdapterView.OnItemSelectedListener {
    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundOnItemSelectedListener(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Util.setFieldValue(mModel, mField, position);
        // The reported view is the selected item's own view, not the AdapterView parent, and a
        // null change listener is not guarded against here.
        mOnModelChangeListener.onModelChanged(view, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
