/*
 * Models a region as a circular geofence with its own stored radius and name. It moves between a
 * database row, ContentValues and a Parcel. getGeofenceId derives a prefixed id from regionId, and
 * getRadius returns the stored radius, unlike Place, which uses a fixed one.
 */
package com.cysanex.dailyoffer.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cysanex.dailyoffer.location.IGeofence;
import com.google.android.gms.maps.model.LatLng;

public class Region implements Parcelable, IGeofence {
    public long regionId;
    public String name;
    public double lat;
    public double lon;
    public float radius;
    public boolean hidden;

    public Region() {

    }

    /**
     * Reads the cursor's current row. Unlike Place, the radius comes from the geofence_radius
     * column. hidden is true only for a stored 1.
     */
    public Region(Cursor cursor) {
        regionId = cursor.getLong(cursor.getColumnIndex("region_id"));
        name = cursor.getString(cursor.getColumnIndex("region_name"));
        lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
        radius = cursor.getFloat(cursor.getColumnIndex("geofence_radius"));
        hidden = cursor.getInt(cursor.getColumnIndex("hidden")) == 1;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("region_id", this.regionId);
        values.put("region_name", this.name);
        values.put("latitude", this.lat);
        values.put("longitude", this.lon);
        values.put("geofence_radius", this.radius);
        values.put("hidden", this.hidden);
        // Derived from regionId, for example "com.cysanex.dailyoffer.models.Region:7". It is not
        // read back in the Cursor constructor.
        values.put("geofence_id", this.getGeofenceId());
        return values;
    }

    /**
     * The read order must match writeToParcel exactly. The name is a nullable string between the
     * id and the coordinates.
     */
    protected Region(Parcel in) {
        regionId = in.readLong();
        name = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        radius = in.readFloat();
        hidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(regionId);
        dest.writeString(name);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeFloat(radius);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public long getOriginalId() {
        return regionId;
    }

    @Override
    public String getGeofenceId() {
        // For example, regionId 7 gives "com.cysanex.dailyoffer.models.Region:7". The prefix keeps
        // it apart from a Place with id 7.
        return Region.class.getName() + ":" + regionId;
    }

    @Override
    public float getRadius() {
        // Returns whatever was loaded or assigned. A Region created with the empty constructor has
        // radius 0 until set.
        return radius;
    }

    @Override
    public Location getCenterLocation() {
        // The provider string reuses Place's simple name, so a center location looks the same
        // whether it came from a Place or a Region.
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
