/*
 * Stand-in for Google Maps' GoogleMap (not served by any repository), written from the app's and
 * the Clusterkraf stand-in's calls. Nothing is rendered: the map keeps its markers, its camera and
 * its listeners, and takes its size from the fragment's view. The camera moves at once and the
 * camera-change listener hears each change. getMarkers, click and clickMarker are the stand-in's
 * own: what the user sees and taps on a real map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    View mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapClickListener mMapClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Before layout the map takes the screen's size. */
    public void animateCamera(CameraUpdate update) {
        int width = mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
        int height = mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
        CameraPosition next = update.apply(width, height);
        if (next.zoom == mCamera.zoom && next.target.latitude == mCamera.target.latitude
                && next.target.longitude == mCamera.target.longitude) {
            return;
        }
        mCamera = next;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(next);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** Stand-in only: the markers shown. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /** Stand-in only: a tap on the map away from any marker. */
    public void click(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    /** Stand-in only: a tap on a shown marker; true when a listener consumed it. */
    public boolean clickMarker(Marker marker) {
        return mMarkers.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }
}
