/*
 * Fills a ListView with the given label strings through an ArrayAdapter whose row layout matches
 * the list's choice mode. The constructor keeps the view only if it is a ListView, so for any
 * other view label does nothing.
 */
package com.zenrotia.mvvmdroid.labelables;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenrotia.mvvmdroid.Labelable;

/**
 * Provides labeling functionality for {@link android.widget.ListView}s.
 */
public class ListViewLabelable implements Labelable {

    private final ListView mListView;

    public ListViewLabelable(View view) {
        mListView = view instanceof ListView ? (ListView) view : null;
    }

    @Override
    public void label(String[] labels) {
        if (mListView != null) {
            int layoutId;
            // Each call replaces the list's adapter. Modes other than single or multiple choice,
            // such as multiple-modal, fall back to the plain one-line row used for no-choice
            // lists.
            switch (mListView.getChoiceMode()) {
                case ListView.CHOICE_MODE_NONE:
                    layoutId = android.R.layout.simple_list_item_1;
                    break;
                case ListView.CHOICE_MODE_SINGLE:
                    layoutId = android.R.layout.simple_list_item_single_choice;
                    break;
                case ListView.CHOICE_MODE_MULTIPLE:
                    layoutId = android.R.layout.simple_list_item_multiple_choice;
                    break;
                default:
                    layoutId = android.R.layout.simple_list_item_1;
            }
            ListAdapter adapter = new ArrayAdapter<>(mListView.getContext(), layoutId, android.R.id.text1, labels);
            mListView.setAdapter(adapter);
        }
    }
}
