/*
 * Wraps a single offer id string so it can be passed inside an Android Parcel.
 */
package com.cysanex.dailyoffer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceOffer implements Parcelable {
    public String offerId;

    public PlaceOffer() {

    }

    /**
     * Reads back the one string writeToParcel writes. A null offerId survives the round trip as
     * null.
     */
    protected PlaceOffer(Parcel in) {
        offerId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
    }

    public static final Parcelable.Creator<PlaceOffer> CREATOR = new Parcelable.Creator<PlaceOffer>() {
        @Override
        public PlaceOffer createFromParcel(Parcel in) {
            return new PlaceOffer(in);
        }

        @Override
        public PlaceOffer[] newArray(int size) {
            return new PlaceOffer[size];
        }
    };
}
