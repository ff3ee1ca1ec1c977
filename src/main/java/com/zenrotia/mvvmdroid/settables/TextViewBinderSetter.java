/*
 * Binds a TextView both ways to a String model field read by reflection. bind shows the field's
 * text, then adds a watcher that copies edits back to the model and notifies the change listener.
 * rebind reapplies this for a new target with the stored field and listener.
 */
package com.zenrotia.mvvmdroid.settables;

import android.view.View;
import android.widget.TextView;

import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundTextWatcher;

import java.lang.reflect.Field;

public class TextViewBinderSetter<T> implements IBindable<T>, ISettable<T> {

	private final TextView mTextView;

	private Field mField;
	private ModelBinder.OnModelChangeListener mOnModelChangeListener;
	private BoundTextWatcher<T> mListener;

	public TextViewBinderSetter(View view) {
		if (view instanceof TextView)
			mTextView = (view instanceof TextView) ? (TextView) view : null;
		else
			throw new IllegalArgumentException();
	}

	@Override
	public void set(T target, Field field) {
		// Only fields declared exactly as String are shown; other types leave the text unchanged.
		if ((mTextView != null)
				&& (field.getType().equals(String.class))) {
			String value = (String) Util.getFieldValue(target, field);
			mTextView.setText(value);
		}
	}

	@Override
	public void bind(T target, Field field,
			ModelBinder.OnModelChangeListener onModelPropertychangeListener) {
		mField = field;
		mOnModelChangeListener = onModelPropertychangeListener;

		// A TextView can hold several watchers at once, so the old one must be removed here;
		// otherwise each rebind would stack another watcher, and setText below would feed the old
		// one.
		unbind();

		set(target, field);

		if (mTextView != null) {
			mListener = new BoundTextWatcher<T>(mTextView, target, field,
					onModelPropertychangeListener);
			mTextView.addTextChangedListener(mListener);
		}
	}

	@Override
	public void rebind(T target) {
		bind(target, mField, mOnModelChangeListener);
	}

	@Override
	public void unbind() {
		// Removes only the watcher this binder added, and leaves any other watchers on the view in
		// place.
		if ((mTextView != null) && (mListener != null)) {
			mTextView.removeTextChangedListener(mListener);
		}
	}
}
