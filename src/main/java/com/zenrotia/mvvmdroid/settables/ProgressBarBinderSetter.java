/*
 * Binds a ProgressBar's progress to an integer-like model field. When the bar is a SeekBar, the
 * binding also runs the other way through a BoundSeekBarChangeListener. bind detaches any seek
 * listener, pushes the field value into the bar, then attaches a new listener, while a plain
 * ProgressBar only receives values. rebind reuses the field and change listener saved by the
 * previous bind.
 */
package com.zenrotia.mvvmdroid.settables;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundSeekBarChangeListener;

import java.lang.reflect.Field;

public class ProgressBarBinderSetter<T> implements ISettable<T>, IBindable<T> {
    private final ProgressBar mProgressBar;
    private Field mField;
    private ModelBinder.OnModelChangeListener mOnModelChangeListener;
    private BoundSeekBarChangeListener<T> mListener;

    public ProgressBarBinderSetter(View view) {
        if (!(view instanceof ProgressBar)) {
            throw new IllegalArgumentException();
        }
        mProgressBar = view instanceof ProgressBar ? (ProgressBar) view : null;
    }

    @Override
    public void bind(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mField = field;
        mOnModelChangeListener = onModelChangeListener;

        unbind();
        set(model, field);

        if (mProgressBar instanceof SeekBar) {
            final SeekBar seekBar = (SeekBar) mProgressBar;
            mListener = new BoundSeekBarChangeListener<>(model, field, onModelChangeListener);
            seekBar.setOnSeekBarChangeListener(mListener);
        }
    }

    @Override
    public void rebind(T model) {
        bind(model, mField, mOnModelChangeListener);
    }

    @Override
    public void unbind() {
        // A plain ProgressBar has no listener to clear, so for it unbind does nothing.
        if (mProgressBar instanceof SeekBar) {
            final SeekBar seekBar = (SeekBar) mProgressBar;
            seekBar.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void set(T model, Field field) {
        if (Conversion.isIntegerLike(field.getType())) {
            // The value is cast to Integer and unboxed, so a null field throws a
            // NullPointerException. setProgress clamps to the bar's range; for example, 150 on a
            // bar with max 100 shows 100.
            final int value = (Integer) Util.getFieldValue(model, field);
            mProgressBar.setProgress(value);
        }
    }
}
