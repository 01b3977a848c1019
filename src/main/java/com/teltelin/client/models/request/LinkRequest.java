/*
 * Carries the fields of a request keyed by email and password, with action, campaign and app
 * identifiers, and serializes them to JSON with Gson through asString. Compared with EmpRequest,
 * it has no pmid, arr or cellid fields. It implements the SerializedName annotation interface, and
 * its required methods return null or an empty array. It can also be passed as a Parcel, with the
 * Parcel constructor and writeToParcel using the same field order.
 */
package com.teltelin.client.models.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;

public class LinkRequest implements SerializedName, Parcelable {

    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;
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
    @SerializedName("cxid")
    public String cxid;

    public LinkRequest() {
    }

    /**
     * value and annotationType return null because the class does not describe any annotation.
     */
    @Override
    public String value() {
        return null;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }

    /**
     * Each call creates a new Gson instance, and fields left null are omitted from the JSON by
     * default.
     */
    public String asString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /*
                 Parcelable Members
   */
    protected LinkRequest(Parcel in) {
        // The eight strings are read in the same order that writeToParcel writes them; if one side
        // changes, the other must change the same way.
        email = in.readString();
        password = in.readString();
        action = in.readString();
        cv = in.readString();
        cmp = in.readString();
        appversion = in.readString();
        appid = in.readString();
        cxid = in.readString();
    }

    public static final Creator<LinkRequest> CREATOR = new Creator<LinkRequest>() {
        @Override
        public LinkRequest createFromParcel(Parcel in) {
            return new LinkRequest(in);
        }

        @Override
        public LinkRequest[] newArray(int size) {
            return new LinkRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: email, password, action, cv, cmp, appversion, appid, cxid.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(action);
        dest.writeString(cv);
        dest.writeString(cmp);
        dest.writeString(appversion);
        dest.writeString(appid);
        dest.writeString(cxid);
    }

    /**
     * Returns an empty array, so this instance gives no alternate names.
     */
    @Override
    public String[] alternate() {
        return new String[0];
    }
}
