/*
 * Base response fields that Gson fills from JSON: action, date, status, error details and an
 * upgrade flag. Subclasses such as LinkMResponse extend it and parcel these fields before their
 * own.
 */
package com.teltelin.client.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

public class MResponse implements SerializedName, Parcelable {

    @SerializedName("action")
    public String action;
    @SerializedName("date")
    public String date;
    @SerializedName("status")
    public int status;
    @SerializedName("error")
    public String error;
    @SerializedName("errorType")
    public String errorType;
    @SerializedName("errorCode")
    public int errorCode;
    /**
     * Starts as false, so a response with no "upgrade" key reads as false when Gson builds it
     * through the no-argument constructor.
     */
    @SerializedName("upgrade")
    public boolean upgrade = false;

    public MResponse() { }

    /**
     * Gson serializes the runtime class, so a subclass instance also includes its own fields.
     */
    public String asJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * The read order must match writeToParcel and differs from the declaration order. Subclass
     * constructors call this first, so any change here shifts their fields too.
     */
    protected MResponse(Parcel in) {
        date = in.readString();
        action = in.readString();
        error = in.readString();
        errorCode = in.readInt();
        errorType = in.readString();
        status = in.readInt();
        upgrade = in.readByte() != 0;
    }

    public static final Creator<MResponse> CREATOR = new Creator<MResponse>() {
        @Override
        public MResponse createFromParcel(Parcel in) {
            return new MResponse(in);
        }

        @Override
        public MResponse[] newArray(int size) {
            return new MResponse[size];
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
        dest.writeInt(status);
        dest.writeByte((byte) (upgrade ? 1 : 0));
    }

    /**
     * These three methods exist because the class implements the SerializedName annotation
     * interface; they return null, an empty array and null.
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
