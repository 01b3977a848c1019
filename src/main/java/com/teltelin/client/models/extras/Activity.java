/*
 * Holds one entry of the account's activity. Gson fills it from the JSON keys named in the
 * annotations. It can travel between Android components either by Java serialization or as a
 * Parcel, and the parcel constructor reads the four fields in the order writeToParcel writes them.
 */
package com.teltelin.client.models.extras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the account's activity (points.activity and the statement's history).
 */
public class Activity implements Serializable, Parcelable {

    @SerializedName("description")
    public String description;
    @SerializedName("action")
    public String action;
    @SerializedName("points")
    public int points;
    @SerializedName("date")
    public String date;

    public Activity() {
    }

    /**
     * Reads description, action, points and date in exactly the order writeToParcel writes them.
     * Changing either side alone shifts every later field, so points would be read from the wrong
     * slot.
     */
    protected Activity(Parcel in) {
        description = in.readString();
        action = in.readString();
        points = in.readInt();
        date = in.readString();
    }

    /**
     * Android uses this to rebuild entries from a Parcel, one at a time or as an array of the
     * requested size.
     */
    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(action);
        dest.writeInt(points);
        dest.writeString(date);
    }
}
