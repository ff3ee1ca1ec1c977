package com.cysanex.dailyoffer.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cysanex.dailyoffer.services.impl.BackendUrlGenerator;

import java.net.URL;

/**
 * One page of a flyer, read from the flyers JSON and passed between components as a Parcelable.
 */
public class FlyerPage implements Parcelable {
    private String id;

    /**
     * The page image is the backend resource of the page id; null when the URL cannot be built.
     */
    public String getImageUrl(Context context) {
        URL url = new BackendUrlGenerator(context).flyerPage(id);
        return (url != null) ? url.toString() : null;
    }

    protected FlyerPage(Parcel in) {
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Parcelable.Creator<FlyerPage> CREATOR = new Parcelable.Creator<FlyerPage>() {
        @Override
        public FlyerPage createFromParcel(Parcel in) {
            return new FlyerPage(in);
        }

        @Override
        public FlyerPage[] newArray(int size) {
            return new FlyerPage[size];
        }
    };
}
