/*
 * Parcelable batch of product changes from the backend: products created, products updated, and
 * the time of this update. writeToParcel writes the two arrays and then the long, and the private
 * constructor reads them in that same order, converting each Parcelable[] into a BackendProduct[]
 * through castArray.
 */
package com.cysanex.dailyoffer.models.backend;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductsResponse implements Parcelable {
    public BackendProduct[] itemsCreated;
    public BackendProduct[] itemsUpdated;
    public long lastUpdateTime;

    private ProductsResponse(Parcel src) {
        // The class loader of BackendProduct is handed to readParcelableArray so it can load the
        // element class named in the parcel and find its CREATOR.
        ClassLoader classLoader = BackendProduct.class.getClassLoader();
        this.itemsCreated = this.castArray(src.readParcelableArray(classLoader));
        this.itemsUpdated = this.castArray(src.readParcelableArray(classLoader));
        // Must stay after the two array reads to match the write order.
        this.lastUpdateTime = src.readLong();
    }

    public static final Creator<ProductsResponse> CREATOR = new Creator<ProductsResponse>() {
        @Override
        public ProductsResponse createFromParcel(Parcel in) {
            return new ProductsResponse(in);
        }

        @Override
        public ProductsResponse[] newArray(int size) {
            return new ProductsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element goes into the parcel with its class name ahead of its fields.
        dest.writeParcelableArray(this.itemsCreated, flags);
        dest.writeParcelableArray(this.itemsUpdated, flags);
        dest.writeLong(this.lastUpdateTime);
    }

    /**
     * readParcelableArray returns Parcelable[], so each element is cast one by one. Any element
     * that is not a BackendProduct throws ClassCastException. A null array, as written for a missing
     * list, stays null.
     */
    private BackendProduct[] castArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        BackendProduct[] items = new BackendProduct[parcelables.length];
        for (int i = 0; i < parcelables.length; ++ i) {
            items[i] = (BackendProduct)parcelables[i];
        }
        return items;
    }
}
