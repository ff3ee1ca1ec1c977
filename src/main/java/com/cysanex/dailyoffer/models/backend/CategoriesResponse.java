/*
 * Parcelable batch of category changes from the backend: categories created, categories updated,
 * and the time of this update. writeToParcel writes both arrays and then the long, and the private
 * constructor reads them back in the same order, turning each Parcelable[] into a
 * BackendCategory[] with castArray.
 */
package com.cysanex.dailyoffer.models.backend;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoriesResponse implements Parcelable {
    public BackendCategory[] itemsCreated;
    public BackendCategory[] itemsUpdated;
    public long lastUpdateTime;

    private CategoriesResponse(Parcel src) {
        // Passing the class loader of BackendCategory lets readParcelableArray load the element
        // class named in the parcel and find its CREATOR.
        ClassLoader classLoader = BackendCategory.class.getClassLoader();
        this.itemsCreated = this.castArray(src.readParcelableArray(classLoader));
        this.itemsUpdated = this.castArray(src.readParcelableArray(classLoader));
        // Read last because writeToParcel writes it after both arrays.
        this.lastUpdateTime = src.readLong();
    }

    public static final Creator<CategoriesResponse> CREATOR = new Creator<CategoriesResponse>() {
        @Override
        public CategoriesResponse createFromParcel(Parcel in) {
            return new CategoriesResponse(in);
        }

        @Override
        public CategoriesResponse[] newArray(int size) {
            return new CategoriesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written with its class name, so the reader can rebuild it.
        dest.writeParcelableArray(this.itemsCreated, flags);
        dest.writeParcelableArray(this.itemsUpdated, flags);
        dest.writeLong(this.lastUpdateTime);
    }

    /**
     * readParcelableArray returns Parcelable[], so each element is cast one by one. Any element
     * that is not a BackendCategory throws ClassCastException. A null array, as written for a missing
     * list, stays null.
     */
    private BackendCategory[] castArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        BackendCategory[] items = new BackendCategory[parcelables.length];
        for (int i = 0; i < parcelables.length; ++ i) {
            items[i] = (BackendCategory)parcelables[i];
        }
        return items;
    }
}
