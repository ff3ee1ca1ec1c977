/*
 * Binds a Spinner to an integer model field read by reflection, treating the value as the selected
 * position. bind writes the position, installs an adapter built from the target and field when one
 * is available, and listens for selections to write back and report through the change listener.
 * rebind repeats this with the stored field and listener.
 */
package com.zenrotia.mvvmdroid.settables;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundOnItemSelectedListener;

import java.lang.reflect.Field;

public class SpinnerBinderSetter<T> implements IBindable<T>, ISettable<T> {
	private final Spinner mSpinner;
	
	private Field mField;
	private ModelBinder.OnModelChangeListener mOnModelChangeListener;

	private BoundOnItemSelectedListener<T> mListener;
	
	public SpinnerBinderSetter(View v)
	{
		if (v instanceof Spinner)
			mSpinner = (v instanceof Spinner) ? (Spinner) v : null;
		else
			throw new IllegalArgumentException();
	}
	
	@Override
	public void bind(T target, Field field,
			ModelBinder.OnModelChangeListener onModelPropertychangeListener) {
		mField = field;
		mOnModelChangeListener = onModelPropertychangeListener;

		// Detached first, so the selection set just below is not sent to the listener of a
		// previous binding.
		unbind();
		
		set(target, field);

		BaseAdapter adapter = Util.getAdapter(mSpinner.getContext(), target, field, onModelPropertychangeListener);
		// With no adapter from the helper, the spinner keeps the adapter it already has.
		if (adapter != null)
			mSpinner.setAdapter(adapter);
		
		mListener = new BoundOnItemSelectedListener<T>(target, field, onModelPropertychangeListener);

		mSpinner.setOnItemSelectedListener(mListener);
	}
	
	@Override
	public void rebind(T target) {
		bind(target, mField, mOnModelChangeListener);
	}
	
	@Override
	public void unbind() {
		mSpinner.setOnItemSelectedListener(null);
	}
	
	@Override
	public void set(T target, Field field) {
		// An integer-like field value is used directly as the position index.
		if (Conversion.isIntegerLike(field.getType())) {
			Integer i = (Integer) Util.getFieldValue(target, field);
			mSpinner.setSelection(i);
		}
	}
}
