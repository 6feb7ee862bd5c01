/*
 * Lets a boolean[] be put into a Parcel. writeToParcel stores the array with writeBooleanArray,
 * and CREATOR rebuilds it through the Parcel constructor with createBooleanArray. The write and
 * the read must stay in the same order.
 */
package com.drarodex.app.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper that lets a boolean[] travel in a Bundle. getBooleanArray returns the
 * wrapped array itself, not a copy.
 */
public class BooleanArray implements Parcelable {
    private boolean[] booleanArray;

    public BooleanArray(boolean[] booleanArray) {
        this.booleanArray = booleanArray;
    }

    public boolean[] getBooleanArray() {
        return booleanArray;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * writeBooleanArray carries a null array through, and createBooleanArray then returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(booleanArray);
    }

    public static final Parcelable.Creator<BooleanArray> CREATOR = new Parcelable.Creator<BooleanArray>() {
        @Override
        public BooleanArray createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads back exactly what writeToParcel
            // wrote.
            return new BooleanArray(in);
        }

        @Override
        public BooleanArray[] newArray(int size) {
            return new BooleanArray[size];
        }
    };

    public BooleanArray(Parcel in) {
        // Reads the single array written by writeToParcel. A field added later must be written and
        // read in the same position.
        this.booleanArray = in.createBooleanArray();
    }
}
