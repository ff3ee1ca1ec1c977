/*
 * Category record from the backend that Android can pass between components as a Parcelable.
 * writeToParcel writes id, name, parent id and hidden flag in that order, and the private
 * constructor, reached through CREATOR, reads them back in the same order, so adding a field means
 * changing both places together.
 */
package com.cysanex.dailyoffer.models.backend;

import android.os.Parcel;
import android.os.Parcelable;

public class BackendCategory implements Parcelable {
    public int categoryId;
    public String name;
    public int parentCategoryId;
    public boolean hidden;

    private BackendCategory(Parcel src) {
        this.categoryId = src.readInt();
        this.name = src.readString();
        this.parentCategoryId = src.readInt();
        // A byte other than 1 reads back as false.
        this.hidden = src.readByte() == 1;
    }

    public static final Creator<BackendCategory> CREATOR = new Creator<BackendCategory>() {
        @Override
        public BackendCategory createFromParcel(Parcel src) {
            return new BackendCategory(src);
        }

        @Override
        public BackendCategory[] newArray(int size) {
            return new BackendCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryId);
        dest.writeString(this.name);
        dest.writeInt(this.parentCategoryId);
        dest.writeByte((byte)(this.hidden ? 1 : 0));
    }
}
