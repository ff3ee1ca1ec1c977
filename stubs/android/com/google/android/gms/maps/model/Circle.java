/*
 * Stand-in for Google Maps' Circle (not served by any repository), written from the app's calls:
 * the app only removes circles and never adds one, so no map holds any.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private Circle() {
    }

    public void remove() {
    }
}
