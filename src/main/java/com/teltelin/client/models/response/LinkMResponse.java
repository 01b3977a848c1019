/*
 * Holds the profile, point balance and bonus or video counters from a response. Gson fills it from
 * JSON through each SerializedName key, and Android passes it between components as a Parcel. The
 * parcel layout is the MResponse fields first, then this class's fields in one fixed order shared
 * by the Parcel constructor and writeToParcel. The getSimple helpers turn the nested Address and
 * DateOfBirth objects and the name and email fields into plain strings.
 */
package com.teltelin.client.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltelin.client.models.extras.Address;
import com.teltelin.client.models.extras.DateOfBirth;
import com.teltelin.client.models.extras.Points;

import java.io.Serializable;

public class LinkMResponse extends MResponse implements Serializable, Parcelable {

    @SerializedName("points")
    public Points points;
    /**
     * Filled from the JSON key "foundbyid"; the annotation, not the field name, decides the key.
     */
    @SerializedName("foundbyid")
    public boolean foundbyfbid;
    @SerializedName("pmid")
    public String pmid;
    @SerializedName("mmid")
    public int mmid;
    @SerializedName("availablePointBalance")
    public int availablePointBalance;
    @SerializedName("address")
    public Address address;
    @SerializedName("email")
    public String email;
    @SerializedName("dob")
    public DateOfBirth dob;
    @SerializedName("gender")
    public String gender;
    @SerializedName("lname")
    public String lname;
    @SerializedName("fname")
    public String fname;
    @SerializedName("profile")
    public String profile;
    @SerializedName("hashpass")
    public String hashpass;
    @SerializedName("createDate")
    public String createDate;
    @SerializedName("canRedeem")
    public boolean canRedeem;
    @SerializedName("hasEMV")
    public boolean hasEMV;
    @SerializedName("canRAF")
    public boolean canRAF;
    @SerializedName("arr")
    public String arr;
    @SerializedName("to_win")
    public int to_win;
    @SerializedName("bonus")
    public boolean bonus;
    @SerializedName("was_in_bonus")
    public boolean was_in_bonus;
    @SerializedName("daily_video_limit")
    public int daily_video_limit;
    /**
     * The JSON key is "award_amount", which differs from the field name.
     */
    @SerializedName("award_amount")
    public int awards_amount;
    @SerializedName("bonus_today")
    public int bonus_today;
    @SerializedName("current_count")
    public int current_count;
    @SerializedName("logged_in")
    public boolean logged_in;

    /**
     * Gson can use this no-argument constructor; fields keep Java defaults (null, 0, false) until
     * set.
     */
    public LinkMResponse() { }

    /**
     * super(in) must run first because writeToParcel writes the MResponse fields before these.
     * Every read after it must match the write order and type exactly, or later fields are read
     * from the wrong bytes. A boolean travels as one byte, and any non-zero byte reads as true.
     */
    protected LinkMResponse(Parcel in) {
        super(in);
        arr = in.readString();
        foundbyfbid = in.readByte() != 0;
        address = in.readParcelable(Address.class.getClassLoader());
        availablePointBalance = in.readInt();
        canRAF = in.readByte() != 0;
        canRedeem = in.readByte() != 0;
        dob = in.readParcelable(DateOfBirth.class.getClassLoader());
        email = in.readString();
        fname = in.readString();
        gender = in.readString();
        hasEMV = in.readByte() != 0;
        hashpass = in.readString();
        lname = in.readString();
        points = in.readParcelable(Points.class.getClassLoader());
        pmid = in.readString();
        mmid = in.readInt();
        createDate = in.readString();
        profile = in.readString();
        to_win = in.readInt();
        bonus = in.readByte() != 0;
        was_in_bonus = in.readByte() != 0;
        daily_video_limit = in.readInt();
        awards_amount = in.readInt();
        bonus_today = in.readInt();
        current_count = in.readInt();
        logged_in = in.readByte() != 0;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, mirroring super(in); a field added here must be read at
        // the same position in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(arr);
        dest.writeByte((byte) (foundbyfbid ? 1 : 0));
        dest.writeParcelable(address, flags);
        dest.writeInt(availablePointBalance);
        dest.writeByte((byte) (canRAF ? 1 : 0));
        dest.writeByte((byte) (canRedeem ? 1 : 0));
        dest.writeParcelable(dob, flags);
        dest.writeString(email);
        dest.writeString(fname);
        dest.writeString(gender);
        dest.writeByte((byte) (hasEMV ? 1 : 0));
        dest.writeString(hashpass);
        dest.writeString(lname);
        dest.writeParcelable(points, flags);
        dest.writeString(pmid);
        dest.writeInt(mmid);
        dest.writeString(createDate);
        dest.writeString(profile);
        dest.writeInt(to_win);
        dest.writeByte((byte) (bonus ? 1 : 0));
        dest.writeByte((byte) (was_in_bonus ? 1 : 0));
        dest.writeInt(daily_video_limit);
        dest.writeInt(awards_amount);
        dest.writeInt(bonus_today);
        dest.writeInt(current_count);
        dest.writeByte((byte) (logged_in ? 1 : 0));
    }

    /**
     * Declaring CREATOR here, instead of inheriting MResponse's, makes unparceling rebuild a
     * LinkMResponse with all its fields rather than a bare MResponse.
     */
    public static final Creator<LinkMResponse> CREATOR = new Creator<LinkMResponse>() {
        @Override
        public LinkMResponse createFromParcel(Parcel in) {
            return new LinkMResponse(in);
        }

        @Override
        public LinkMResponse[] newArray(int size) {
            return new LinkMResponse[size];
        }
    };
    /**
     * Always returns an empty string and reads no field.
     */
    public String getSimpleProfile() {
        return "";
    }

    /**
     * Callers get an empty string instead of null when the response carried no hash.
     */
    public String getHashPass() {
        if (hashpass != null) {
            return hashpass;
        } else {
            return "";
        }
    }

    /**
     * The result is an empty string when dob is null; otherwise it is dob.year + dob.month +
     * dob.day, in that order.
     */
    public String getSimpleDob() {

        String sDob = "";

        if (dob != null) {
            sDob = dob.year+dob.month+dob.day;
        }

        return sDob;
    }

    /**
     * Returns address.postalCode as stored when an address exists; it falls back to an empty
     * string only when address itself is null.
     */
    public String getSimpleZip() {
        String zip = "";
        if (address != null) {
            zip = address.postalCode;
        }
        return zip;
    }

    /**
     * Returns fixed values and reads no field: "US" when returnCode is true, "USA" otherwise.
     */
    public String getSimpleCountry(boolean returnCode) {
        if (returnCode) {
            return "US";
        } else {
            return "USA";
        }
    }

    /**
     * Empty string when either the address or its city is missing.
     */
    public String getSimpleCity() {
        if (address != null && address.city != null) {
            return address.city;
        } else {
            return "";
        }
    }

    public String getSimpleState() {
        if (address != null && address.state != null) {
            return address.state;
        } else {
            return "";
        }
    }

    public String getSimpleUserName(String inEmail) {

        if (email == null) {
            email = inEmail;
        }

        String[] emailArray = email.split("@");

        // Falls back to the text before the first '@' when fname is null or empty, and then
        // returns the whole email if there is no '@'.
        if (fname == null && emailArray.length > 1) {

            return emailArray[0];

        } else if (fname == null || fname.length() == 0) {

            return emailArray[0];

        }

        return fname;

    }
}
