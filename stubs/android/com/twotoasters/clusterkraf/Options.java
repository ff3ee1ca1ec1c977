/*
 * Stand-in for Clusterkraf's Options (not served by any repository), written from the app's calls.
 * Markers change without animation here, so the durations and the interpolator are not kept.
 */
package com.twotoasters.clusterkraf;

import android.view.animation.Interpolator;

public class Options {

    public enum ClusterClickBehavior {
        ZOOM_TO_BOUNDS
    }

    /** NO_OP: a single point's click does nothing beyond the downstream listener. */
    public enum SinglePointClickBehavior {
        NO_OP
    }

    int mPixelDistanceToJoinCluster = 100;
    int mZoomToBoundsPadding;
    ClusterClickBehavior mClusterClickBehavior = ClusterClickBehavior.ZOOM_TO_BOUNDS;
    OnMarkerClickDownstreamListener mOnMarkerClickDownstreamListener;
    MarkerOptionsChooser mMarkerOptionsChooser;

    public void setPixelDistanceToJoinCluster(int pixels) {
        mPixelDistanceToJoinCluster = pixels;
    }

    public void setZoomToBoundsPadding(int pixels) {
        mZoomToBoundsPadding = pixels;
    }

    public void setZoomToBoundsAnimationDuration(int millis) {
    }

    public void setTransitionDuration(int millis) {
    }

    public void setTransitionInterpolator(Interpolator interpolator) {
    }

    public void setClusterClickBehavior(ClusterClickBehavior behavior) {
        mClusterClickBehavior = behavior;
    }

    public void setSinglePointClickBehavior(SinglePointClickBehavior behavior) {
    }

    public void setOnMarkerClickDownstreamListener(OnMarkerClickDownstreamListener listener) {
        mOnMarkerClickDownstreamListener = listener;
    }

    public void setMarkerOptionsChooser(MarkerOptionsChooser chooser) {
        mMarkerOptionsChooser = chooser;
    }
}
