/*
 * Carries the fields of a request keyed by email and password, together with tracking and app
 * identifiers, and asString turns them into a JSON string with Gson. The class can be passed
 * between Android components as a Parcel, and the Parcel constructor and writeToParcel use the
 * same field order. It also implements the SerializedName annotation interface, so it has to
 * supply value, alternate and annotationType. These three methods return null or an empty array
 * rather than any key.
 */
package com.teltelin.client.models.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

/**
 * Implementing the SerializedName interface obliges the class to define value, alternate and
 * annotationType.
 */
public class EmpRequest implements SerializedName, Parcelable {

    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;
    @SerializedName("pmid")
    public String pmid;
    @SerializedName("arr")
    public String arr;
    @SerializedName("action")
    public String action;
    @SerializedName("cv")
    public String cv;
    @SerializedName("cmp")
    public String cmp;
    @SerializedName("appversion")
    public String appversion;
    @SerializedName("appid")
    public String appid;
    @SerializedName("cellid")
    public String cellid;
    @SerializedName("cxid")
    public String cxid;

    public EmpRequest() {
    }

    /*
               Parcelable Support
     */

    protected EmpRequest(Parcel in) {
        // The eleven strings are read in the same order that writeToParcel writes them, from email
        // through cxid.
        email = in.readString();
        password = in.readString();
        pmid = in.readString();
        arr = in.readString();
        action = in.readString();
        cv = in.readString();
        cmp = in.readString();
        appversion = in.readString();
        appid = in.readString();
        cellid = in.readString();
        cxid = in.readString();
    }

    public static final Creator<EmpRequest> CREATOR = new Creator<EmpRequest>() {
        @Override
        public EmpRequest createFromParcel(Parcel in) {
            return new EmpRequest(in);
        }

        @Override
        public EmpRequest[] newArray(int size) {
            return new EmpRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The password is written along with the other fields, and any field added to the class has to
     * be added here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(pmid);
        dest.writeString(arr);
        dest.writeString(action);
        dest.writeString(cv);
        dest.writeString(cmp);
        dest.writeString(appversion);
        dest.writeString(appid);
        dest.writeString(cellid);
        dest.writeString(cxid);
    }

    /**
     * value, alternate and annotationType exist to meet the annotation interface; they return
     * null, an empty array and null.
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

    /**
     * Gson names each field by its SerializedName key and, by default, leaves out fields that are
     * null.
     */
    public String asString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
