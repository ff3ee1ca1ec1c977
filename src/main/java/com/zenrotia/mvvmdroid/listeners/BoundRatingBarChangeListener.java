/*
 * Copies a RatingBar's rating into a model field and notifies the change listener, but only for
 * changes made by the user.
 */
package com.zenrotia.mvvmdroid.listeners;

import android.widget.RatingBar;

import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;

import java.lang.reflect.Field;

public class BoundRatingBarChangeListener<T> implements RatingBar.OnRatingBarChangeListener {
    private final T mModel;
    private final Field mField;
    private final ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public BoundRatingBarChangeListener(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mModel = model;
        mField = field;
        mOnModelChangeListener = onModelChangeListener;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Calls to setRating from code report fromUser as false and are skipped, so values pushed
        // from the model into the bar are not written back into the model.
        if (fromUser) {
            Util.setFieldValue(mModel, mField, rating);
            mOnModelChangeListener.onModelChanged(ratingBar, rating);
        }
    }
}
