/*
 * Copies a SeekBar's progress into a model field for changes the user makes and notifies the
 * change listener. Touch start and stop are ignored, so the model updates continuously while the
 * thumb is dragged, not once on release.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.widget.SeekBar;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class BoundSeekBarChangeListener<T> implements SeekBar.OnSeekBarChangeListener {
    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundSeekBarChangeListener(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code report fromUser as false, so values pushed from the model
        // are not echoed back into it.
        if (fromUser) {
            Util.setFieldValue(mModel, mField, progress);
            mOnModelChangeListener.onModelChanged(seekBar, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
