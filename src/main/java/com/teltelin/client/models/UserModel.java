/*
 * Holds one user's profile and reward counters, mapped to and from JSON through the keys in the
 * SerializedName annotations. It can also be passed between Android components as a Parcel. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, because a Parcel
 * stores values by position and not by name. userLinkConvert builds an instance from a sign-up
 * request and a link response, and asJsonString turns the result back into JSON.
 */
package com.teltelin.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.teltelin.client.models.request.EmpRequest;
import com.teltelin.client.models.response.LinkMResponse;

import java.io.Serializable;

public class UserModel implements Serializable, Parcelable {

    @SerializedName("member_id")
    public int member_id;
    @SerializedName("dob")
    public String dob;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("gender")
    public String gender;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("zip")
    public String zip;
    @SerializedName("status")
    public int status;
    @SerializedName("swagbucks")
    public int swagbucks;
    @SerializedName("to_win")
    public int to_win;
    @SerializedName("user_name")
    public String user_name;
    @SerializedName("email_address")
    public String email_address;
    @SerializedName("profile")
    public String profile;
    @SerializedName("message")
    public String message;
    @SerializedName("country")
    public String country;
    @SerializedName("pmid")
    public String pmid;
    @SerializedName("mmid")
    public int mmid;
    @SerializedName("arr")
    public String arr;
    @SerializedName("daily_video_limit")
    public int daily_video_limit;
    @SerializedName("current_count")
    public int current_count;
    @SerializedName("bonus")
    public boolean bonus;
    @SerializedName("canRAF")
    public boolean canRAF;
    @SerializedName("canRedeem")
    public boolean canRedeem;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("country_code")
    public String country_code;

    @SerializedName("hashpass")
    public String hashpass;

    /**
     * Rebuilds the object by reading values in exactly the order writeToParcel wrote them; adding,
     * removing or reordering a field on only one side shifts every later value into the wrong
     * field.
     */
    protected UserModel(Parcel in) {
        member_id = in.readInt();
        dob = in.readString();
        first_name = in.readString();
        gender = in.readString();
        last_name = in.readString();
        zip = in.readString();
        status = in.readInt();
        swagbucks = in.readInt();
        to_win = in.readInt();
        user_name = in.readString();
        email_address = in.readString();
        profile = in.readString();
        message = in.readString();
        country = in.readString();
        pmid = in.readString();
        mmid = in.readInt();
        arr = in.readString();
        daily_video_limit = in.readInt();
        current_count = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true, which matches
        // the 1 or 0 written by writeToParcel.
        bonus = in.readByte() != 0;
        canRAF = in.readByte() != 0;
        canRedeem = in.readByte() != 0;
        city = in.readString();
        state = in.readString();
        country_code = in.readString();
        hashpass = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild UserModel objects from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public UserModel() {
    }

    /**
     * Takes only the email from signUpRequest and every other value from linkResponse; both
     * arguments are dereferenced, so a null for either throws a NullPointerException.
     */
    public static UserModel userLinkConvert(EmpRequest signUpRequest, LinkMResponse linkResponse) {

        UserModel um = new UserModel();
        // member_id and mmid both receive linkResponse.mmid, so the two fields start out equal.
        um.member_id = linkResponse.mmid;
        um.dob = linkResponse.getSimpleDob();
        um.email_address = linkResponse.email;
        // first_name and user_name come from the same helper applied to the request email; when
        // that email is null, both stay null.
        if (signUpRequest.email != null) {
            um.first_name = linkResponse.getSimpleUserName(signUpRequest.email);
            um.user_name = linkResponse.getSimpleUserName(signUpRequest.email);
        }
        // A null or empty gender falls back to "u", so an empty string "" is stored as "u".
        if (linkResponse.gender != null && linkResponse.gender.length() != 0) {
            um.gender = linkResponse.gender;
        } else {
            um.gender = "u";
        }
        // last_name is never null here, because a missing lname becomes "".
        um.last_name = linkResponse.lname != null ? linkResponse.lname : "";
        um.zip = linkResponse.getSimpleZip();
        // points.available overrides the flat balance whenever a Points object is present: with
        // availablePointBalance 50 and points.available 80, swagbucks ends at 80.
        um.swagbucks = linkResponse.availablePointBalance;
        if (linkResponse.points != null) {
            um.swagbucks = linkResponse.points.available;
        }

        um.city = linkResponse.getSimpleCity();
        um.state = linkResponse.getSimpleState();
        // An empty or null arr leaves the field null rather than "".
        if (linkResponse.arr != null && linkResponse.arr.length() > 0)
            um.arr = linkResponse.arr;
        um.pmid = linkResponse.pmid;
        um.mmid = linkResponse.mmid;
        um.hashpass = linkResponse.hashpass;
        um.canRAF = linkResponse.canRAF;
        um.canRedeem = linkResponse.canRedeem;
        um.profile = linkResponse.getSimpleProfile();
        // One getter feeds two fields: the false flag gives the country value and the true flag
        // gives country_code.
        um.country = linkResponse.getSimpleCountry(false);
        um.country_code = linkResponse.getSimpleCountry(true);
        um.current_count = linkResponse.current_count;
        um.to_win = linkResponse.to_win;
        um.daily_video_limit = linkResponse.daily_video_limit;
        // status is set to 200 for every converted user, while message and bonus keep their
        // defaults of null and false.
        um.status = 200;
        return um;
    }

    /**
     * Gson writes each field under its SerializedName key, leaves out static fields such as
     * CREATOR, and by default omits null fields.
     */
    public String asJsonString() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(this);
        return jsonString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

/**
 * Writes the fields in the same order the Parcel constructor reads them, with booleans as single 1
 * or 0 bytes.
 */
@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(member_id);
    dest.writeString(dob);
    dest.writeString(first_name);
    dest.writeString(gender);
    dest.writeString(last_name);
    dest.writeString(zip);
    dest.writeInt(status);
    dest.writeInt(swagbucks);
    dest.writeInt(to_win);
    dest.writeString(user_name);
    dest.writeString(email_address);
    dest.writeString(profile);
    dest.writeString(message);
    dest.writeString(country);
    dest.writeString(pmid);
    dest.writeInt(mmid);
    dest.writeString(arr);
    dest.writeInt(daily_video_limit);
    dest.writeInt(current_count);
    dest.writeByte((byte) (bonus ? 1 : 0));
    dest.writeByte((byte) (canRAF ? 1 : 0));
    dest.writeByte((byte) (canRedeem ? 1 : 0));
    dest.writeString(city);
    dest.writeString(state);
    dest.writeString(country_code);
    dest.writeString(hashpass);
}
}
