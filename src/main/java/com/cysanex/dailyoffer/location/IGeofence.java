package com.cysanex.dailyoffer.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

/**
 * A circular area with an id, a center and a radius that can be registered as a geofence.
 */
public interface IGeofence {

    String getGeofenceId();

    long getOriginalId();

    Location getCenterLocation();

    LatLng getCenterLatLng();

    float getRadius();

    class IGeofenceComparator implements Comparator<IGeofence> {

        private Location location;

        public IGeofenceComparator(Location location) {
            this.location = location;
        }

        /**
         * Example with location L. A: center 100 m from L, radius 150 (inside). B: center 50 m
         * from L, radius 20 (outside). A comes first. If both are outside, with A 300 m away and
         * radius 100 (200 m from its fence) and B 250 m away and radius 200 (50 m from its fence),
         * B comes first.
         */
        @Override
        public int compare(IGeofence lhs, IGeofence rhs) {
            // a geofence containing the location comes before one that doesn't;
            // when both are outside, the one whose fence is closer comes first,
            // otherwise the one whose center is closer

            int result;

            // Boxed as Float so compareTo can be used. The final else also covers both-inside and
            // exactly-on-radius cases.
            Float distanceFromCenterLhs = lhs.getCenterLocation().distanceTo(location);
            Float distanceFromCenterRhs = rhs.getCenterLocation().distanceTo(location);

            if (distanceFromCenterLhs > lhs.getRadius() && distanceFromCenterRhs > rhs.getRadius()) {
                // both lhs & rhs are outside their circles
                Float distanceFromFenceLhs = distanceFromCenterLhs - lhs.getRadius();
                Float distanceFromFenceRhs = distanceFromCenterRhs - rhs.getRadius();

                // return the one closest to the fence
                result = distanceFromFenceLhs.compareTo(distanceFromFenceRhs);

            } else if (distanceFromCenterLhs < lhs.getRadius() && distanceFromCenterRhs > rhs.getRadius()) {
                // lhs is inside the circle, rhs is outside
                // lhs has priority
                result = -1;

            } else if (distanceFromCenterLhs > lhs.getRadius() && distanceFromCenterRhs < rhs.getRadius()) {
                // the opposite of the above
                result = 1;

            } else {
                // return the one closest to the center
                result = distanceFromCenterLhs.compareTo(distanceFromCenterRhs);

            }

            return result;
        }
    }
}
