/*
 * Holds a flyer's id, title, URL, thumbnail, time window and FlyerPage list, and makes it
 * Parcelable so it can pass between Android components. The pages travel inside the same parcel,
 * so the FlyerPage list has to be Parcelable too.
 */
package com.cysanex.dailyoffer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Flyer implements Parcelable {
    private String id;
    private String title;
    private String androidUrl;
    private String thumbUrl;
    private long startTime;
    private long endTime;
    private List<FlyerPage> pages;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the androidUrl field. No other URL is kept.
     */
    public String getUrl() {
        return androidUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * The parcel carries the raw startTime, so a flyer that is parcelled and read back still gets
     * the six-hour shift only once, from this getter. For example, a stored 0 reads as 21600000.
     */
    public long getStartTime() {
        // shifted forward by six hours
        return startTime + 1000 * 60 * 60 * 6;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public List<FlyerPage> getPages() {
        return pages;
    }

    /**
     * The read order mirrors writeToParcel field for field. The page list is rebuilt with
     * FlyerPage.CREATOR.
     */
    protected Flyer(Parcel in) {
        id = in.readString();
        title = in.readString();
        androidUrl = in.readString();
        thumbUrl = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        pages = in.createTypedArrayList(FlyerPage.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(androidUrl);
        dest.writeString(thumbUrl);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // A null page list is written as a length marker and comes back as null, not as an empty
        // list.
        dest.writeTypedList(pages);
    }

    public static final Parcelable.Creator<Flyer> CREATOR = new Parcelable.Creator<Flyer>() {
        @Override
        public Flyer createFromParcel(Parcel in) {
            return new Flyer(in);
        }

        @Override
        public Flyer[] newArray(int size) {
            return new Flyer[size];
        }
    };
}
