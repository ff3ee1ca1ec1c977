/*
 * Shows the first label as a TextView's text and ignores any further labels.
 */
package com.zenrotia.mvvmdroid.labelables;

import android.view.View;
import android.widget.TextView;

import com.zenrotia.mvvmdroid.Labelable;

/**
 * Provides labeling functionality for {@link TextView}s.
 */
public class TextViewLabelable implements Labelable {
    private final TextView mTextView;

    public TextViewLabelable(View view) {
        mTextView = view instanceof TextView ? (TextView) view : null;
    }

    @Override
    public void label(String[] labels) {
        // An empty array leaves the current text unchanged, and a view that is not a TextView
        // makes this a no-op.
        if (mTextView != null && labels.length > 0) {
            mTextView.setText(labels[0]);
        }
    }
}
