/*
 * Describes a contest by id, type, active flag and a start/end time window in milliseconds. It
 * moves between three forms: a content provider row (written through getContentValues, read back
 * by getCurrent), an Android Parcel (writeToParcel and the Parcel constructor), and plain field
 * access. isRunning decides from the active flag and the device clock whether the contest is live
 * right now.
 */
package com.cysanex.dailyoffer.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.cysanex.dailyoffer.providers.LocationContract;

import java.util.Calendar;

public class Contest implements Parcelable {

    public String id;
    public String type;
    public boolean active;
    public long start;
    public long end;

    public Contest() {

    }

    /**
     * Both window bounds are inclusive: with start 1000 and end 2000, a time of exactly 2000 still
     * counts as running, and 2001 does not. An inactive contest is never running, whatever its
     * times.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean isRunning() {
        Calendar now = Calendar.getInstance();
        long time = now.getTimeInMillis();
        if (!this.active || time < start || time > end) {
            return false;
        }
        return true;
    }

    /**
     * The keys match the column names getCurrent reads, so a row stored from these values can be
     * loaded back into an equal Contest.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("contest_id", this.id);
        contentValues.put("contest_type", this.type);
        contentValues.put("contest_active", this.active);
        contentValues.put("contest_start", this.start);
        contentValues.put("contest_end", this.end);
        return contentValues;
    }

    /**
     * Takes the first row under the sort order below (active contests first), or returns null when
     * the query yields no rows.
     */
    public static Contest getCurrent(Context context) {
        Contest contest = null;
        ContentResolver resolver = context.getContentResolver();
        // Within the same active flag, rows are ordered by earliest start, and then by earliest
        // end when starts tie.
        Cursor cursor = resolver.query(LocationContract.Contests.CONTENT_URI, null, null, null,
                "contest_active DESC, contest_start ASC, contest_end ASC");
        if (cursor.moveToFirst()) {
            contest = new Contest();
            contest.id = cursor.getString(cursor.getColumnIndex("contest_id"));
            contest.type = cursor.getString(cursor.getColumnIndex("contest_type"));
            // The boolean is stored as an integer, so only a stored 1 maps back to true.
            contest.active = cursor.getInt(cursor.getColumnIndex("contest_active")) == 1;
            contest.start = cursor.getLong(cursor.getColumnIndex("contest_start"));
            contest.end = cursor.getLong(cursor.getColumnIndex("contest_end"));
        }
        cursor.close();
        return contest;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value.
     */
    protected Contest(Parcel in) {
        id = in.readString();
        type = in.readString();
        active = in.readByte() != 0;
        start = in.readLong();
        end = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        // A Parcel has no boolean writer, so the flag travels as a byte of 1 or 0 and is decoded
        // with != 0.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public static final Parcelable.Creator<Contest> CREATOR = new Parcelable.Creator<Contest>() {
        @Override
        public Contest createFromParcel(Parcel in) {
            return new Contest(in);
        }

        @Override
        public Contest[] newArray(int size) {
            return new Contest[size];
        }
    };
}
