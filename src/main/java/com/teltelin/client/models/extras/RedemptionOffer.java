/*
 * Describes one redemption choice, with its name, point cost, denomination, image and alternate
 * text, read from JSON keys by Gson and passed between Android components as a Parcel. The Parcel
 * constructor and writeToParcel rely on the same field order.
 */
package com.teltelin.client.models.extras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedemptionOffer implements Serializable,Parcelable {

    @SerializedName("name")
    public String name;
    @SerializedName("points")
    public int points;
    @SerializedName("cell")
    public String cell;
    @SerializedName("denomination")
    public int denomination;
    @SerializedName("image")
    public String image;
    @SerializedName("altText")
    public String altText;

    public RedemptionOffer() {

    }

    /**
     * Reads strings and ints in the exact order writeToParcel writes them; any change to one side
     * must be copied to the other, or values land in the wrong fields.
     */
    protected RedemptionOffer(Parcel in) {
        name = in.readString();
        points = in.readInt();
        cell = in.readString();
        denomination = in.readInt();
        image = in.readString();
        altText = in.readString();
    }

    public static final Creator<RedemptionOffer> CREATOR = new Creator<RedemptionOffer>() {
        @Override
        public RedemptionOffer createFromParcel(Parcel in) {
            return new RedemptionOffer(in);
        }

        @Override
        public RedemptionOffer[] newArray(int size) {
            return new RedemptionOffer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: name, points, cell, denomination, image, altText.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeInt(points);
        parcel.writeString(cell);
        parcel.writeInt(denomination);
        parcel.writeString(image);
        parcel.writeString(altText);
    }
}
