/*
 * Stand-in for Clusterkraf's OnMarkerClickDownstreamListener (not served by any repository),
 * written from the app's calls: hears a marker click first; true consumes it.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickDownstreamListener {
    boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint);
}
