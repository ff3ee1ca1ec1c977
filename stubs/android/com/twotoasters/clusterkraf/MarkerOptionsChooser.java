/*
 * Stand-in for Clusterkraf's MarkerOptionsChooser (not served by any repository), written from the
 * app's calls: fills in the options of a cluster's marker.
 */
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.MarkerOptions;

public interface MarkerOptionsChooser {
    void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint);
}
