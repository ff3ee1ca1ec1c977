/*
 * Describes a store: id, numeric type, coordinates, address parts, phone and a hidden flag. It
 * converts to and from a database row and a Parcel. The type picks the name string, map marker and
 * logo resources, and the address parts are joined into one display line.
 */
package com.cysanex.dailyoffer.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cysanex.dailyoffer.R;
import com.google.android.gms.maps.model.LatLng;

public class Store implements Parcelable {
    public long storeId;
    public int type;
    public double lat;
    public double lon;
    public String street;
    public String streetNbr;
    public String zipCode;
    public String city;
    public String phone;
    public boolean hidden;

    public Store() {

    }

    /**
     * Types 1, 2 and 3 each have their own string. Every other value, 0 and negative numbers
     * included, falls back to store_type_0.
     */
    public int getTypeName() {
        int typeName;

        switch (type) {
            case 1:
                typeName = R.string.store_type_1;
                break;
            case 2:
                typeName = R.string.store_type_2;
                break;
            case 3:
                typeName = R.string.store_type_3;
                break;
            default:
                typeName = R.string.store_type_0;
        }

        return typeName;
    }

    /**
     * There is no case for type 2, so type 2 gets the same marker as type 0 and as any unknown
     * type.
     */
    public int getTypeMarker() {
        int drawable;
        switch (type) {
            case 1:
                drawable = R.drawable.marker_store_type_1;
                break;
            case 3:
                drawable = R.drawable.marker_store_type_3;
                break;
            default:
                drawable = R.drawable.marker_store_type_0;
        }

        return drawable;
    }

    /**
     * Like the marker, type 2 and unknown types share the type 0 logo. Only types 1 and 3 get
     * their own.
     */
    public int getTypeLogo() {
        int drawable;
        switch (type) {
            case 1:
                drawable = R.drawable.logo_store_type_1;
                break;
            case 3:
                drawable = R.drawable.logo_store_type_3;
                break;
            default:
                drawable = R.drawable.logo_store_type_0;
        }

        return drawable;
    }

    /**
     * A separator goes in only when text is already present. Street "A", number "5", zip "100",
     * city "B" give "A 5, 100, B". Without a street the result is "5, 100, B". With every part
     * empty it is "". The phone is not included.
     */
    public String getAddress() {
        StringBuilder address = new StringBuilder();
        // TextUtils.isEmpty treats both null and "" as missing.
        if (!TextUtils.isEmpty(street)) {
            address.append(street);
        }

        if (!TextUtils.isEmpty(streetNbr)) {
            if (address.length() > 0) {
                address.append(" ");
            }
            address.append(streetNbr);
        }

        if (!TextUtils.isEmpty(zipCode)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(zipCode);
        }

        if (!TextUtils.isEmpty(city)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(city);
        }

        return address.toString();
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    /**
     * Reads the cursor's current row. hidden is true only for a stored 1. Null text columns stay
     * null, which getAddress then skips.
     */
    public Store(Cursor cursor) {
        storeId = cursor.getLong(cursor.getColumnIndex("store_id"));
        type = cursor.getInt(cursor.getColumnIndex("store_type"));
        lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
        street = cursor.getString(cursor.getColumnIndex("store_street"));
        streetNbr = cursor.getString(cursor.getColumnIndex("store_street_nbr"));
        zipCode = cursor.getString(cursor.getColumnIndex("store_zip_code"));
        city = cursor.getString(cursor.getColumnIndex("store_city"));
        phone = cursor.getString(cursor.getColumnIndex("store_phone"));
        hidden = cursor.getInt(cursor.getColumnIndex("hidden")) == 1;
    }

    /**
     * Uses the same column names the Cursor constructor reads, so a store survives a write and
     * read unchanged.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("store_id", this.storeId);
        values.put("store_type", this.type);
        values.put("latitude", this.lat);
        values.put("longitude", this.lon);
        values.put("store_street", this.street);
        values.put("store_street_nbr", this.streetNbr);
        values.put("store_zip_code", this.zipCode);
        values.put("store_city", this.city);
        values.put("store_phone", this.phone);
        values.put("hidden", this.hidden);
        return values;
    }

    /**
     * Must read in the same order writeToParcel writes: id, type, coordinates, the five strings,
     * then the hidden byte.
     */
    protected Store(Parcel in) {
        storeId = in.readLong();
        type = in.readInt();
        lat = in.readDouble();
        lon = in.readDouble();
        street = in.readString();
        streetNbr = in.readString();
        zipCode = in.readString();
        city = in.readString();
        phone = in.readString();
        hidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(storeId);
        dest.writeInt(type);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(street);
        dest.writeString(streetNbr);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeString(phone);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

}
