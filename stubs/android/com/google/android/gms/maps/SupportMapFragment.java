/*
 * Stand-in for Google Maps' SupportMapFragment (not served by any repository), written from the
 * app's calls: a support Fragment, inflated by class from a layout, whose view is a plain View and
 * whose map exists once that view does.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        if (mMap == null) {
            mMap = new GoogleMap(view);
        } else {
            mMap.mView = view;
        }
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
