/*
 * Holds the result of a redemption: status and error details plus the updated point balance and
 * hash. It is filled from the JSON keys in its SerializedName annotations and carried as a Parcel
 * in one fixed field order.
 */
package com.teltelin.client.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

public class RedeemedModel implements SerializedName, Parcelable {
    @SerializedName("action")
    public String action;
    @SerializedName("date")
    public String date;
    /**
     * Unlike in MResponse, status is a String here, so it is parcelled with writeString and
     * readString.
     */
    @SerializedName("status")
    public String status;
    @SerializedName("error")
    public String error;
    @SerializedName("errorType")
    public String errorType;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("availablePointBalance")
    public int availablePointBalance;
    @SerializedName("hashpass")
    public String hashpass;

    /**
     * This is the only constructor. Its reads must follow the order in writeToParcel, with
     * availablePointBalance and hashpass last.
     */
    protected RedeemedModel(Parcel in) {
        date = in.readString();
        action = in.readString();
        error = in.readString();
        errorCode = in.readInt();
        errorType = in.readString();
        status = in.readString();
        availablePointBalance = in.readInt();
        hashpass = in.readString();
    }

    public static final Creator<RedeemedModel> CREATOR = new Creator<RedeemedModel>() {
        @Override
        public RedeemedModel createFromParcel(Parcel in) {
            return new RedeemedModel(in);
        }

        @Override
        public RedeemedModel[] newArray(int size) {
            return new RedeemedModel[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(action);
        dest.writeString(error);
        dest.writeInt(errorCode);
        dest.writeString(errorType);
        dest.writeString(status);
        dest.writeInt(availablePointBalance);
        dest.writeString(hashpass);
    }

    /**
     * Required by the SerializedName annotation interface the class implements; with alternate and
     * annotationType below it returns null, an empty array and null.
     */
    @Override
    public String value() {
        return null;
    }

    @Override
    public String[] alternate() {
        return new String[0];
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }

}
