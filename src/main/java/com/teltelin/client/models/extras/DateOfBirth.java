/*
 * Keeps the three date parts as strings, unparsed, so no calendar check is made here. Gson fills
 * them, and they move between components by serialization or as a Parcel in one fixed order.
 */
package com.teltelin.client.models.extras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member's date of birth, the "dob" object of the link and lookup answers.
 */
public class DateOfBirth implements Serializable, Parcelable {

    @SerializedName("year")
    public String year;
    @SerializedName("month")
    public String month;
    @SerializedName("day")
    public String day;

    public DateOfBirth() {
    }

    /**
     * The fields are read as year, month, day, matching writeToParcel. A missing part comes back
     * as null, just as it was written.
     */
    protected DateOfBirth(Parcel in) {
        year = in.readString();
        month = in.readString();
        day = in.readString();
    }

    public static final Creator<DateOfBirth> CREATOR = new Creator<DateOfBirth>() {
        @Override
        public DateOfBirth createFromParcel(Parcel in) {
            return new DateOfBirth(in);
        }

        @Override
        public DateOfBirth[] newArray(int size) {
            return new DateOfBirth[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(year);
        dest.writeString(month);
        dest.writeString(day);
    }
}
