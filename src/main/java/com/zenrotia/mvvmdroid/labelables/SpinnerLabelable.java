/*
 * Replaces a Spinner's adapter with an ArrayAdapter over the labels using the platform spinner
 * row; for views that are not Spinners, label does nothing.
 */
package com.zenrotia.mvvmdroid.labelables;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.zenrotia.mvvmdroid.Labelable;

/**
 * Provides labeling functionality for {@link android.widget.Spinner}s.
 */
public class SpinnerLabelable implements Labelable {
    private final Spinner mSpinner;

    public SpinnerLabelable(View view) {
        mSpinner = view instanceof Spinner ? (Spinner) view : null;
    }

    @Override
    public void label(String[] labels) {
        if (mSpinner != null) {
            // With no separate dropdown resource set, ArrayAdapter uses simple_spinner_item for
            // the dropdown rows as well.
            SpinnerAdapter adapter = new ArrayAdapter<>(mSpinner.getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, labels);
            mSpinner.setAdapter(adapter);
        }
    }

}
