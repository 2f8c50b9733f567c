/*
 * Declares a Parcelable with no fields: the constructor reads nothing and writeToParcel writes
 * nothing, so a round trip yields an empty instance.
 */
package com.obbedex.bugfly.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Tombstone implements Parcelable {
    /**
     * Parcelable factory that hands every parcel to the empty protected constructor.
     */
    public static final Creator<Tombstone> CREATOR = new Creator<Tombstone>() {
        @Override
        public Tombstone createFromParcel(Parcel in) {
            return new Tombstone(in);
        }

        @Override
        public Tombstone[] newArray(int size) {
            return new Tombstone[size];
        }
    };

    protected Tombstone(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
