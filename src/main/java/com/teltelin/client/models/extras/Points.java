/*
 * Holds a user's point totals (redeemed, lifetime, available, pending) and a nested Activity
 * object, filled from JSON by Gson and passed between components as a Parcel. The copy constructor
 * duplicates the counts but shares the Activity instance with the source.
 */
package com.teltelin.client.models.extras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Points implements Serializable,Parcelable {

    @SerializedName("redeemed")
    public int redeemed;
    @SerializedName("lifetime")
    public int lifetime;
    @SerializedName("available")
    public int available;
    @SerializedName("pending")
    public int pending;
    @SerializedName("activity")
    public Activity activity;

    public Points() {
    }

    /**
     * Makes a shallow copy: the four ints are copied, but activity points to the same Activity
     * object as bean, and a null bean throws a NullPointerException.
     */
    public Points(Points bean) {
        redeemed = bean.redeemed;
        lifetime = bean.lifetime;
        available = bean.available;
        pending = bean.pending;
        activity = bean.activity;
    }

    protected Points(Parcel in) {
        redeemed = in.readInt();
        lifetime = in.readInt();
        available = in.readInt();
        pending = in.readInt();
        // The nested Activity is read with its own class loader, so it must be written with
        // writeParcelable in the same position; a null activity is written as null and read back
        // as null.
        activity = in.readParcelable(Activity.class.getClassLoader());
    }

    public static final Creator<Points> CREATOR = new Creator<Points>() {
        @Override
        public Points createFromParcel(Parcel in) {
            return new Points(in);
        }

        @Override
        public Points[] newArray(int size) {
            return new Points[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor: four ints, then the nested Activity.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(redeemed);
        parcel.writeInt(lifetime);
        parcel.writeInt(available);
        parcel.writeInt(pending);
        parcel.writeParcelable(activity, flags);
    }
}
