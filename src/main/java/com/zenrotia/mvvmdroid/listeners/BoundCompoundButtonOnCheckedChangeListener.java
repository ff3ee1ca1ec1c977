/*
 * Copies a compound button's checked state into a model field through reflection, then notifies an
 * optional change listener with the button and its new state.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.widget.CompoundButton;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class BoundCompoundButtonOnCheckedChangeListener<T> implements CompoundButton.OnCheckedChangeListener {
    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundCompoundButtonOnCheckedChangeListener(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The field is written before the notification, so the listener already sees the new
        // value; a null listener is simply skipped.
        Util.setFieldValue(mModel, mField, isChecked);
        if (mOnModelChangeListener != null) {
            mOnModelChangeListener.onModelChanged(buttonView, isChecked);
        }
    }
}
