package com.cysanex.dailyoffer.providers;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class LocationContract {
    private LocationContract() {}

    /* Special values for the "@SyncColumns.UPDATED" database field indicating a row entry that has
    * not received an update from the server. */
    public static final long UPDATED_NEVER = -2;
    /**
     * Both markers are negative, so they cannot be confused with each other in the UPDATED column.
     */
    public static final long UPDATED_UNKNOWN = -1;

    /* The authority for the location provider. */
    public static final String CONTENT_AUTHORITY = "com.cysanex.dailyoffer";

    /* The base content URI. */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /* Marks a URI as coming from the sync adapter, and detects that mark. */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        // buildUpon keeps the existing path and query, and only adds the marker parameter.
        return uri.buildUpon().appendQueryParameter(
                "caller_is_syncadapter", "true")
                .build();
    }
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        // TextUtils.equals accepts null, so a URI without the parameter gives false. Only the
        // exact value "true" counts.
        return TextUtils.equals("true", uri.getQueryParameter("caller_is_syncadapter"));
    }

    /* Path segment constants. */
    private  static final String PATH_STORES = "stores";
    private  static final String PATH_REGIONS = "regions";
    private  static final String PATH_PLACES = "places";
    private  static final String PATH_CONTESTS = "contests";

    /* Common application level visibility attribute. */
    interface CommonColumns {
        /**
         * HIDDEN is the column that SELECTION_VISIBLE filters on.
         */
        String HIDDEN = "hidden";
    }

    /* Used by synchronization adapter. */
    public interface SyncColumns {

        /**
         * Holds the server update value for a row, or UPDATED_NEVER / UPDATED_UNKNOWN.
         */
        String UPDATED = "updated";
    }

    /* Location and geofencing columns shared by all location and geofencing tables. */
    interface LocationColumns {

        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
    }

    /* Columns shared by the geofencing tables. */
    interface GeofenceColumns {

        String GEOFENCE_ID = "geofence_id";
        String GEOFENCE_RADIUS = "geofence_radius";
    }

    /* Columns related to the Carrefour stores table. */
    interface StoresColumns {

        String STORE_ID = "store_id";
        String STORE_TYPE = "store_type";
        String STORE_STREET = "store_street";
        String STORE_STREET_NBR = "store_street_nbr";
        String STORE_ZIP_CODE = "store_zip_code";
        String STORE_CITY = "store_city";
        String STORE_PHONE = "store_phone";
    }

    /**
     * DEFAULT_SORT orders by store type, then by store ID. Both are ascending, because SQL sorts
     * ascending by default.
     */
    public static class Stores implements StoresColumns, LocationColumns, CommonColumns, SyncColumns, BaseColumns {

        /* The MIME-types used to send data to Android subsystem. */
        public static final String DEFAULT_SORT = STORE_TYPE + " ASC, " + STORE_ID;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.carrefour.dailyoffer.store";
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.carrefour.dailyoffer.store";
        /**
         * These values go in the STORE_TYPE column, so DEFAULT_SORT lists type 0 first.
         */
        public static final int STORE_TYPE_CARREFOUR = 0;
        public static final int STORE_TYPE_MARINOPOULOS = 1;
        public static final int STORE_TYPE_FRANCHISE = 2;
        public static final int STORE_TYPE_EXPRESS = 3;
        /* Build a URI that can be used to access all db entries. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STORES).build();

        /* Build a URI to a specific store - appending store entry ID. */
        public static Uri buildStoreUri(String storeId) {
            return CONTENT_URI.buildUpon().appendPath(storeId).build();
        }

        /* Retrieve the store ID from a db URI. */
        public static String getStoreId(Uri uri) {
            // Index 1 assumes the path is stores/<id>, as buildStoreUri makes. The bare collection
            // URI has one segment and throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

    /* Columns related to the Carrefour place table. */
    interface PlacesColumns {

        String PLACE_ID = "place_id";
        String REGION_ID = "region_id";
    }

    public static class Places implements PlacesColumns, GeofenceColumns, LocationColumns, CommonColumns, SyncColumns, BaseColumns {

        /* The MIME-types used to send data to Android subsystem. */
        public static final String DEFAULT_SORT = PLACE_ID + " ASC";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.carrefour.dailyoffer.place";
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.carrefour.dailyoffer.place";

        /* Build a URI that can be used to access all db entries. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLACES).build();

        /* Build a URI to a specific place - appending place entry ID. */
        public static Uri buildPlaceUri(String placeId) {
            return CONTENT_URI.buildUpon().appendPath(placeId).build();
        }

        /* Retrieve the place ID from a db URI. */
        public static String getPlaceId(Uri uri) {
            // Index 1 assumes the path is places/<id>. The collection URI throws
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }

        /* Build a query parameter to sort by Euclidean distance given a current location. */
        public static String getSortByDistance(Location location) {
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            // The sign is chosen so the text never holds "--". For latitude -33.8 and longitude
            // 23.7 the clause is ((latitude+33.8)*(latitude+33.8)) +
            // ((longitude-23.7)*(longitude-23.7)) ASC. It sums squared degree differences without
            // scaling longitude, so the order only approximates nearest-first over short
            // distances.
            return "((" + LATITUDE + (currentLatitude > 0 ? "-" : "+") +  Math.abs(currentLatitude) + ")*(" + LATITUDE + (currentLatitude > 0 ? "-" : "+") +  Math.abs(currentLatitude) + ")) + " +
                    "((" + LONGITUDE + (currentLongitude > 0 ? "-" : "+") +  Math.abs(currentLongitude) + ")*(" + LONGITUDE + (currentLongitude > 0 ? "-" : "+") +  Math.abs(currentLongitude) + ")) ASC";
        }

        /* Build a query parameter to sort by Euclidean distance and limit the number of rows. */
        public static String getSortByDistance(Location location, int count) {
            // The LIMIT is glued onto the sort text, so this string only works where the sort
            // order ends the SQL statement. count is inserted as is; in SQLite a negative limit
            // means no limit.
            return getSortByDistance(location) + " LIMIT " + count;
        }
    }

    /* Columns related to the Carrefour regions table. */
    interface RegionsColumns {

        String REGION_ID = "region_id";
        String REGION_NAME = "region_name";
    }

    /**
     * getSortByDistance builds the same clause as in Places; keep the two in step.
     */
    public static class Regions implements RegionsColumns, GeofenceColumns, LocationColumns, CommonColumns, SyncColumns, BaseColumns {

        /* The MIME-types used to send data to Android subsystem. */
        public static final String DEFAULT_SORT = REGION_ID + " ASC";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.carrefour.dailyoffer.region";
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.carrefour.dailyoffer.region";

        /* Build a URI that can be used to access all db entries. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REGIONS).build();

        /* Build a URI to a specific region - appending region entry ID. */
        public static Uri buildRegionUri(String regionId) {
            return CONTENT_URI.buildUpon().appendPath(regionId).build();
        }

        /* Retrieve the region ID from a db URI. */
        public static String getRegionId(Uri uri) {
            // Index 1 assumes the path is regions/<id>. The collection URI throws
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }

        /* Build a query parameter to sort by Euclidean distance given a current location. */
        public static String getSortByDistance(Location location) {
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            return "((" + LATITUDE + (currentLatitude > 0 ? "-" : "+") +  Math.abs(currentLatitude) + ")*(" + LATITUDE + (currentLatitude > 0 ? "-" : "+") +  Math.abs(currentLatitude) + ")) + " +
                    "((" + LONGITUDE + (currentLongitude > 0 ? "-" : "+") +  Math.abs(currentLongitude) + ")*(" + LONGITUDE + (currentLongitude > 0 ? "-" : "+") +  Math.abs(currentLongitude) + ")) ASC";
        }

        /* Build a query parameter to sort by Euclidean distance and limit the number of rows. */
        public static String getSortByDistance(Location location, int count) {
            return getSortByDistance(location) + " LIMIT " + count;
        }
    }

    interface ContestColumns {

        String CONTEST_ID = "contest_id";
        String CONTEST_TYPE = "contest_type";
        String CONTEST_ACTIVE = "contest_active";
        String CONTEST_START = "contest_start";
        String CONTEST_END = "contest_end";
    }

    /**
     * Contests have no location or HIDDEN columns. DEFAULT_SORT puts lower contest_active values
     * first, then orders by start, then by end.
     */
    public static class Contests implements ContestColumns, SyncColumns, BaseColumns {

        /* The MIME-types used to send data to Android subsystem. */
        public static final String DEFAULT_SORT = CONTEST_ACTIVE + " ASC, "+ CONTEST_START + " ASC, " + CONTEST_END + " ASC";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.carrefour.dailyoffer.contest";
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.carrefour.dailyoffer.contest";

        /* Build a URI that can be used to access all db entries. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTESTS).build();

        /* Build a URI to a specific contest - appending contest entry ID. */
        public static Uri buildContestUri(String contestId) {
            return CONTENT_URI.buildUpon().appendPath(contestId).build();
        }

        /* Retrieve the contest ID from a db URI. */
        public static String getContestId(Uri uri) {
            // Index 1 assumes the path is contests/<id>. The collection URI throws
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Matches rows whose hidden column is 0; rows with a NULL hidden value are excluded too. It
     * only applies to stores, regions and places, because contests have no hidden column.
     */
    public static final String SELECTION_VISIBLE = CommonColumns.HIDDEN + "=0";
}
