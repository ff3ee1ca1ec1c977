/*
 * Stores a RadioGroup's checked button id in a model field, then notifies the change listener with
 * the group and that id.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.widget.RadioGroup;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class BoundRadioGroupOnCheckedChangeListener<T> implements RadioGroup.OnCheckedChangeListener {
    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundRadioGroupOnCheckedChangeListener(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The stored value is the checked button's view id, not its index; when the group is
        // cleared, Android passes -1, which is stored as it is.
        Util.setFieldValue(mModel, mField, checkedId);
        mOnModelChangeListener.onModelChanged(group, checkedId);
    }
}
