/*
 * Carries the member's postal code, city and state as plain strings, filled by Gson and passed
 * between components by serialization or as a Parcel. The parcel read and write follow one fixed
 * field order.
 */
package com.teltelin.client.models.extras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member's postal address, the "address" object of the link and lookup answers.
 */
public class Address implements Serializable, Parcelable {

    @SerializedName("postalCode")
    public String postalCode;
    @SerializedName("city")
    public String city;
    @SerializedName("state")
    public String state;

    public Address() {
    }

    /**
     * The fields are read as postal code, city, state, the same order writeToParcel writes them.
     * Both sides must change together.
     */
    protected Address(Parcel in) {
        postalCode = in.readString();
        city = in.readString();
        state = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(state);
    }
}
