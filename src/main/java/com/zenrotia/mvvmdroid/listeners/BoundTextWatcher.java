/*
 * After each edit of the bound view, writes the view's whole current text into the given model
 * field through Util.setFieldValue. It then tells the change listener, passing the view and that
 * text. The other two TextWatcher callbacks do nothing.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

/**
 * Copies a TextView's text into a model field by reflection whenever it changes.
 */
public class BoundTextWatcher<T> implements TextWatcher {
    private final TextView mTextView;
    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundTextWatcher(TextView textView, T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mTextView = textView;
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // The full text is written on every change, not just the edited span, so the field mirrors
        // the view after each keystroke.
        Util.setFieldValue(mModel, mField, text);
        // The change listener may be null; the model field is still updated.
        if (mOnModelChangeListener != null) {
            mOnModelChangeListener.onModelChanged(mTextView, text);
        }
    }
}
