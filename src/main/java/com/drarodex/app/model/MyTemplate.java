/*
 * Holds a template's id, subSequence, name and schedule id. Only the name can change after
 * construction; the other three have getters but no setters. The Parcel layout is id, subSequence,
 * name and scheduleId, and CREATOR rebuilds a template through MyTemplate(Parcel).
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable named template, one row of my_template_table. Its entries hang off the schedule
 * that scheduleId points at.
 */
public class MyTemplate implements Parcelable {
    /**
     * No setter exists, so the id is fixed by the four-argument constructor or by the parcel.
     */
    private int id = -1;
    private int subSequence;
    private String name;
    private int scheduleId = -1;

    /**
     * The id keeps its default of -1 until the template is stored.
     */
    public MyTemplate(int subSequence, String name, int scheduleId) {
        this.subSequence = subSequence;
        this.name = name;
        this.scheduleId = scheduleId;
    }

    public MyTemplate(int id, int subSequence, String name, int scheduleId) {
        this.id = id;
        this.subSequence = subSequence;
        this.name = name;
        this.scheduleId = scheduleId;
    }

    public int getId() {
        return id;
    }

    public int getSubSequence() {
        return subSequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in MyTemplate(Parcel) must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(subSequence);
        // writeString carries a null name, which readString returns as null.
        dest.writeString(name);
        dest.writeInt(scheduleId);
    }

    public static final Parcelable.Creator<MyTemplate> CREATOR = new Parcelable.Creator<MyTemplate>() {
        @Override
        public MyTemplate createFromParcel(Parcel in) {
            return new MyTemplate(in);
        }

        @Override
        public MyTemplate[] newArray(int size) {
            return new MyTemplate[size];
        }
    };

    /**
     * Reads the four values in the order writeToParcel wrote them.
     */
    public MyTemplate(Parcel in) {
        this.id = in.readInt();
        this.subSequence = in.readInt();
        this.name = in.readString();
        this.scheduleId = in.readInt();
    }
}
