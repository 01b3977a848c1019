/*
 * Holds the current and next lists of redemption offers plus status and error fields, read from
 * JSON. It is parcelled with the error and numeric fields first and the two typed lists after
 * them.
 */
package com.teltelin.client.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltelin.client.models.extras.RedemptionOffer;

import java.io.Serializable;
import java.util.ArrayList;

public class RedemptionResponse implements Serializable, Parcelable {
    @SerializedName("error")
    public String error;
    @SerializedName("offers")
    public ArrayList<RedemptionOffer> offers;
    @SerializedName("next")
    public ArrayList<RedemptionOffer> next;
    @SerializedName("status")
    public int status;
    @SerializedName("errorCode")
    public int errorCode;

    /**
     * Each list is rebuilt through RedemptionOffer.CREATOR, and a list that writeTypedList wrote
     * as null comes back null rather than empty. The read order must match writeToParcel.
     */
    protected RedemptionResponse(Parcel in) {
        error = in.readString();
        status = in.readInt();
        errorCode = in.readInt();
        offers = in.createTypedArrayList(RedemptionOffer.CREATOR);
        next = in.createTypedArrayList(RedemptionOffer.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
        dest.writeInt(status);
        dest.writeInt(errorCode);
        // Each offer is written through its own writeToParcel, so RedemptionOffer's write order
        // must match what its CREATOR reads.
        dest.writeTypedList(offers);
        dest.writeTypedList(next);
    }

    public static final Creator<RedemptionResponse> CREATOR = new Creator<RedemptionResponse>() {
        @Override
        public RedemptionResponse createFromParcel(Parcel in) {
            return new RedemptionResponse(in);
        }

        @Override
        public RedemptionResponse[] newArray(int size) {
            return new RedemptionResponse[size];
        }
    };
}
