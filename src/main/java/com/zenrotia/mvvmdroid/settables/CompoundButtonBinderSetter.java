/*
 * Binds a CompoundButton to a boolean model field in both directions. bind first removes any
 * checked listener, then pushes the field value into the button, and only then installs a new
 * listener, so the initial setChecked is not written back to the model. rebind applies a new model
 * with the field and change listener saved by the last bind, so bind must have run at least once
 * before it.
 */
package com.zenrotia.mvvmdroid.settables;

import android.view.View;
import android.widget.CompoundButton;

import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundCompoundButtonOnCheckedChangeListener;

import java.lang.reflect.Field;

public class CompoundButtonBinderSetter<T> implements ISettable<T>, IBindable<T> {
    private final CompoundButton mCompoundButton;
    private Field mField;
    private ModelBinder.OnModelChangeListener mOnModelChangeListener;

    public CompoundButtonBinderSetter(View view) {
        if (!(view instanceof CompoundButton)) {
            throw new IllegalArgumentException();
        }
        mCompoundButton = view instanceof CompoundButton ? (CompoundButton) view : null;
    }

    @Override
    public void bind(T model, Field field, ModelBinder.OnModelChangeListener onModelChangeListener) {
        mField = field;
        mOnModelChangeListener = onModelChangeListener;

        unbind();
        set(model, field);

        if (mCompoundButton != null) {
            final BoundCompoundButtonOnCheckedChangeListener<T> listener =
                    new BoundCompoundButtonOnCheckedChangeListener<>(model, field, onModelChangeListener);
            mCompoundButton.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void rebind(T model) {
        bind(model, mField, mOnModelChangeListener);
    }

    @Override
    public void unbind() {
        mCompoundButton.setOnCheckedChangeListener(null);
    }

    @Override
    public void set(T model, Field field) {
        // Only boolean-like field types are pushed, and for any other type the button keeps its
        // state. The value is cast to Boolean and unboxed, so a null field value throws a
        // NullPointerException.
        if (Conversion.isBooleanLike(field.getType())) {
            final boolean value = (Boolean) Util.getFieldValue(model, field);
            mCompoundButton.setChecked(value);
        }
    }
}
