/*
 * Binds a RatingBar both ways to a float model field read by reflection. bind shows the field's
 * value as the rating, then installs a listener that writes user changes back and notifies the
 * change listener. rebind reuses the stored field and listener with a new target.
 */
package com.zenrotia.mvvmdroid.settables;

import android.view.View;
import android.widget.RatingBar;

import com.zenrotia.mvvmdroid.Conversion;
import com.zenrotia.mvvmdroid.IBindable;
import com.zenrotia.mvvmdroid.ISettable;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.zenrotia.mvvmdroid.Util;
import com.zenrotia.mvvmdroid.listeners.BoundRatingBarChangeListener;

import java.lang.reflect.Field;

public class RatingBarBinderSetter<T> implements ISettable<T>, IBindable<T> {
	private final RatingBar mRatingBar;

	private Field mField;
	private ModelBinder.OnModelChangeListener mOnModelChangeListener;
	
	public RatingBarBinderSetter(View v) {
		if (v instanceof RatingBar)
			mRatingBar = (v instanceof RatingBar) ? (RatingBar) v : null;
		else
			throw new IllegalArgumentException();
	}

	@Override
	public void bind(T target, Field field,
			ModelBinder.OnModelChangeListener onModelPropertychangeListener) {
		mField = field;
		mOnModelChangeListener = onModelPropertychangeListener;

		// Clearing the listener before set keeps the setRating call below from being reported
		// through the previous binding.
		unbind();

		set(target, field);

		// The listener is kept only locally, because unbind clears whatever listener the bar
		// holds.
		RatingBar.OnRatingBarChangeListener listener = new BoundRatingBarChangeListener<T>(
				target, field, onModelPropertychangeListener);

		mRatingBar.setOnRatingBarChangeListener(listener);
	}
	
	@Override
	public void rebind(T target) {
		bind(target, mField, mOnModelChangeListener);
	}

	@Override
	public void unbind() {
		mRatingBar.setOnRatingBarChangeListener(null);
	}

	@Override
	public void set(T target, Field field) {
		// Only float-like fields are applied, as the star rating itself; other types leave the bar
		// unchanged.
		if (Conversion.isFloatLike(field.getType()))
		{
			Float f = (Float)Util.getFieldValue(target, field);
			mRatingBar.setRating(f);
		}
	}
}
