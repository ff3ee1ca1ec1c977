/*
 * Writes labels, in child order, onto the radio buttons inside a RadioGroup and skips children
 * that are not RadioButtons.
 */
package com.zenrotia.mvvmdroid.labelables;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrotia.mvvmdroid.Labelable;

/**
 * Provides labeling functionality for {@link RadioGroup}s.
 */
public class RadioGroupLabelable implements Labelable {
    private final RadioGroup mRadioGroup;

    public RadioGroupLabelable(View view) {
        mRadioGroup = view instanceof RadioGroup ? (RadioGroup) view : null;
    }

    @Override
    public void label(String[] labels) {
        if (mRadioGroup != null) {
            int j = 0;
            // i walks every child while j counts only radio buttons; with children TextView,
            // RadioButton, RadioButton and labels {"a"}, only the first button gets "a" and the
            // loop stops, leaving the second button's text as it was.
            for (int i = 0; i < mRadioGroup.getChildCount() && j < labels.length; i++) {
                View view = mRadioGroup.getChildAt(i);
                if (view instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) view;
                    radioButton.setText(labels[j++]);
                }
            }
        }
    }
}
