/*
 * Models a place as a circular geofence centred on its coordinates, with a fixed radius, belonging
 * to a region by regionId. It is built from a database row or a parcel, and written back as
 * ContentValues. The geofence id and radius are derived values: they are written to the row but
 * not read back, since getGeofenceId and getRadius recompute them.
 */
package com.cysanex.dailyoffer.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cysanex.dailyoffer.location.IGeofence;
import com.cysanex.dailyoffer.location.LocationUtils;
import com.google.android.gms.maps.model.LatLng;

public class Place implements Parcelable, IGeofence {
    public long placeId;
    public long regionId;
    public double lat;
    public double lon;
    public boolean hidden;

    public Place() {

    }

    /**
     * Reads the cursor's current row, so the caller must position it first. The hidden flag is
     * true only when the column holds exactly 1.
     */
    public Place(Cursor cursor) {
        placeId = cursor.getLong(cursor.getColumnIndex("place_id"));
        regionId = cursor.getLong(cursor.getColumnIndex("region_id"));
        lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
        hidden = cursor.getInt(cursor.getColumnIndex("hidden")) == 1;
    }

    /**
     * The order must stay identical to writeToParcel. The geofence id and radius are not
     * parcelled, because they are recomputed.
     */
    protected Place(Parcel in) {
        placeId = in.readLong();
        regionId = in.readLong();
        lat = in.readDouble();
        lon = in.readDouble();
        hidden = in.readByte() != 0;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("place_id", this.placeId);
        values.put("region_id", this.regionId);
        values.put("latitude", this.lat);
        values.put("longitude", this.lon);
        // Derived from placeId, for example "com.cysanex.dailyoffer.models.Place:42" for placeId
        // 42.
        values.put("geofence_id", this.getGeofenceId());
        // The stored radius is informational. getRadius returns the constant regardless of what
        // the row holds.
        values.put("geofence_radius", this.getRadius());
        values.put("hidden", this.hidden);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(placeId);
        dest.writeLong(regionId);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public long getOriginalId() {
        return placeId;
    }

    @Override
    public String getGeofenceId() {
        // The class-name prefix keeps a Place and a Region with the same numeric id from sharing a
        // geofence id.
        return Place.class.getName() + ":" + placeId;
    }

    @Override
    public float getRadius() {
        return LocationUtils.DEFAULT_GEOFENCE_RADIUS;
    }

    @Override
    public Location getCenterLocation() {
        // The Location's provider string is just the simple class name. Only latitude and
        // longitude are set.
        Location center = new Location(Place.class.getSimpleName());
        center.setLatitude(lat);
        center.setLongitude(lon);
        return center;
    }

    @Override
    public LatLng getCenterLatLng() {
        return new LatLng(lat, lon);
    }
}
