/*
 * Parcelable event carrying a sync type string and a timestamp, so it can be written into a Parcel
 * such as an Intent extra.
 */
package com.cysanex.dailyoffer.sync;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncCompleteEvent implements Parcelable {

    public static String ACTION_EVENT_RECEIVED =
            "com.cysanex.dailyoffer.sync.ACTION_EVENT_RECEIVED";
    public static String EXTRA_EVENT =
            "com.cysanex.dailyoffer.sync.EXTRA_EVENT";

    /**
     * Required by Parcelable to rebuild single events and arrays of events from a Parcel.
     */
    public static final Creator<SyncCompleteEvent> CREATOR
            = new Creator<SyncCompleteEvent>() {

        @Override
        public SyncCompleteEvent createFromParcel(Parcel in) {
            return new SyncCompleteEvent(in);
        }

        @Override
        public SyncCompleteEvent[] newArray(int size) {
            return new SyncCompleteEvent[size];
        }
    };

    public String type;
    public long when;

    public SyncCompleteEvent() {
    }

    public SyncCompleteEvent(String type, long when) {
        this.type = type;
        this.when = when;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, string then long; changing one
     * side alone would misread the data.
     */
    protected SyncCompleteEvent(Parcel in) {
        this.type = in.readString();
        this.when = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeLong(this.when);
    }
}
