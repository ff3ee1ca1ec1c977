/*
 * Permission name strings declared for the app package, kept as constants for code to reference.
 */
package com.cysanex.dailyoffer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cysanex.dailyoffer.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.cysanex.dailyoffer.permission.MAPS_RECEIVE";
    }
}
