/*
 * Stand-in for Clusterkraf (not served by any repository), written from the app's calls. At the
 * map's current zoom it joins each input point to the first cluster whose first point lies closer
 * than the join distance in web-mercator pixels (256 px tiles), adds one marker per cluster through
 * the MarkerOptionsChooser, redoes this on every camera change, and passes marker clicks to the
 * downstream listener; an unconsumed click on a cluster zooms to its bounds.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Clusterkraf {
    private final GoogleMap mMap;
    private final Options mOptions;
    private final ArrayList<InputPoint> mPoints;
    private final Map<Marker, ClusterPoint> mClusters = new HashMap<Marker, ClusterPoint>();

    public Clusterkraf(GoogleMap map, Options options, ArrayList<InputPoint> points) {
        mMap = map;
        mOptions = options;
        mPoints = points;
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                showClusters();
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return onClick(marker);
            }
        });
        showClusters();
    }

    private void showClusters() {
        for (Marker marker : mClusters.keySet()) {
            marker.remove();
        }
        mClusters.clear();
        float zoom = mMap.getCameraPosition().zoom;
        List<ClusterPoint> clusters = new ArrayList<ClusterPoint>();
        for (InputPoint point : mPoints) {
            double[] p = pixels(point.mPosition, zoom);
            ClusterPoint join = null;
            for (ClusterPoint cluster : clusters) {
                double[] q = pixels(cluster.getPointAtOffset(0).mPosition, zoom);
                if (Math.hypot(p[0] - q[0], p[1] - q[1]) < mOptions.mPixelDistanceToJoinCluster) {
                    join = cluster;
                    break;
                }
            }
            if (join == null) {
                join = new ClusterPoint();
                clusters.add(join);
            }
            join.mPoints.add(point);
        }
        for (ClusterPoint cluster : clusters) {
            MarkerOptions markerOptions = new MarkerOptions().position(cluster.center());
            if (mOptions.mMarkerOptionsChooser != null) {
                mOptions.mMarkerOptionsChooser.choose(markerOptions, cluster);
            }
            mClusters.put(mMap.addMarker(markerOptions), cluster);
        }
    }

    private boolean onClick(Marker marker) {
        ClusterPoint cluster = mClusters.get(marker);
        if (cluster == null) {
            return false;
        }
        OnMarkerClickDownstreamListener downstream = mOptions.mOnMarkerClickDownstreamListener;
        if (downstream != null && downstream.onMarkerClick(marker, cluster)) {
            return true;
        }
        if (cluster.size() > 1 && mOptions.mClusterClickBehavior == Options.ClusterClickBehavior.ZOOM_TO_BOUNDS) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(cluster.bounds(), mOptions.mZoomToBoundsPadding));
        }
        return true;
    }

    /** World pixel position of a point at a zoom. */
    private static double[] pixels(LatLng position, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(position.latitude));
        return new double[] {
                (position.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size
        };
    }
}
