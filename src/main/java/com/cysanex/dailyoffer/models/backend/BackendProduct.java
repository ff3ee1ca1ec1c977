/*
 * Product record from the backend, passed between Android components as a Parcelable.
 * writeToParcel writes eight fields, and the private constructor, reached through CREATOR, reads
 * them in the identical order: id, name, summary, barcode, sub-category id, type, hidden flag,
 * resource type.
 */
package com.cysanex.dailyoffer.models.backend;

import android.os.Parcel;
import android.os.Parcelable;

public class BackendProduct implements Parcelable {
    public int productId;
    public String name;
    public String summary;
    public String barcode;
    public int subCategoryId;
    public int type;
    public boolean hidden;
    public int resourceType;

    private BackendProduct(Parcel src) {
        this.productId = src.readInt();
        // The three strings may be null, since Parcel carries a null string and returns null for
        // it.
        this.name = src.readString();
        this.summary = src.readString();
        this.barcode = src.readString();
        this.subCategoryId = src.readInt();
        this.type = src.readInt();
        // Hidden travels as a single byte written as 1 or 0, and only 1 reads back as true.
        this.hidden = src.readByte() == 1;
        this.resourceType = src.readInt();
    }

    public static final Creator<BackendProduct> CREATOR = new Creator<BackendProduct>() {
        @Override
        public BackendProduct createFromParcel(Parcel src) {
            return new BackendProduct(src);
        }

        @Override
        public BackendProduct[] newArray(int size) {
            return new BackendProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productId);
        dest.writeString(this.name);
        dest.writeString(this.summary);
        dest.writeString(this.barcode);
        dest.writeInt(this.subCategoryId);
        dest.writeInt(this.type);
        dest.writeByte((byte)(this.hidden ? 1 : 0));
        dest.writeInt(this.resourceType);
    }
}
