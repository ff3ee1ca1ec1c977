/*
 * Binds a RadioGroup both ways to a model field read by reflection. bind writes the field's value
 * into the group as the checked id, then installs a listener that carries user changes back to the
 * model and reports them through the change listener. rebind repeats this for a new target with
 * the stored field and listener.
 */
package com.zenrotia.mvvmdroid.settables;

import android.view.View;
import android.widget.RadioGroup;

import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundRadioGroupOnCheckedChangeListener;

import java.lang.reflect.Field;

public class RadioGroupBinderSetter<T> implements ISettable<T>, IBindable<T> {
	private final RadioGroup mRadioGroup;

	/**
	 * Stored by bind so that rebind can reuse them, which means rebind needs an earlier bind.
	 */
	private Field mField;
	private ModelBinder.OnModelChangeListener mOnModelChangeListener;
	private BoundRadioGroupOnCheckedChangeListener<T> mListener;

	public RadioGroupBinderSetter(View v) {
		if (v instanceof RadioGroup)
			mRadioGroup = (v instanceof RadioGroup) ? (RadioGroup) v
					: null;
		else
			throw new IllegalArgumentException();
	}

	@Override
	public void bind(T target, Field field,
			ModelBinder.OnModelChangeListener onModelPropertychangeListener) {
		mField = field;
		mOnModelChangeListener = onModelPropertychangeListener;

		// The previous listener is detached before set, so the check below is not reported through
		// a listener tied to an older target.
		unbind();

		set(target, field);

		mListener = new BoundRadioGroupOnCheckedChangeListener<T>(target, field,
				onModelPropertychangeListener);

		mRadioGroup.setOnCheckedChangeListener(mListener);
	}
	
	@Override
	public void rebind(T target) {
		bind(target, mField, mOnModelChangeListener);
	}

	@Override
	public void unbind() {
		mRadioGroup.setOnCheckedChangeListener(null);
	}

	@Override
	public void set(T target, Field field) {
		// Only integer-like fields are applied, taken as the id of the button to check; any other
		// field type leaves the group as it is.
		if (Conversion.isIntegerLike(field.getType())) {
			Integer i = (Integer) Util.getFieldValue(target, field);
			mRadioGroup.check(i);
		}
	}
}
