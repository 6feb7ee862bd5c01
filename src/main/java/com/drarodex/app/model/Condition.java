/*
 * Holds one working-day condition: its type, a clock time, an hour period and a factor, plus a row
 * id and a key. DailyParamHelper shows the time only for TIME and the hour only for HOUR, but both
 * are always kept and parceled, so switching type keeps the other value. The Parcel layout is id,
 * type ordinal, time, hour and factor, which Condition(Parcel) reads back in that order through
 * CREATOR.
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable condition, one row of condition_table. Key is not written to the parcel, so a copy
 * rebuilt from a parcel has a null key.
 */
public class Condition implements Parcelable {
    /**
     * Stored as its ordinal in the condition column and in backups, so the order must stay fixed.
     */
    public enum WorkingDayConditionType {
        CONDITION_NONE,
        CONDITION_TIME,
        CONDITION_HOUR
    }

    private String key;
    private int id = -1;
    private WorkingDayConditionType condition = WorkingDayConditionType.CONDITION_NONE;
    /**
     * -1 marks a time or hour that is not set; DailyParamHelper shows any value below 0 as a dash.
     */
    private int conditionTime = -1;
    private int conditionHour = -1;
    private float conditionFactor = 1;

    /**
     * Takes every field but the key, so DailyParamHelper can copy a condition field by field and
     * keep its id.
     */
    public Condition(int id, WorkingDayConditionType condition, int conditionTime, int conditionHour, float conditionFactor) {
        this.id = id;
        this.condition = condition;
        this.conditionTime = conditionTime;
        this.conditionHour = conditionHour;
        this.conditionFactor = conditionFactor;
    }

    /**
     * A new, unsaved condition (id -1) of type CONDITION_NONE with no time or hour and a factor
     * of 1.
     */
    public static Condition defaultCondition() {
        return new Condition(-1, WorkingDayConditionType.CONDITION_NONE, -1, -1, 1);
    }

    public void setKey(String key) { this.key = key; }

    public String getKey() { return key; }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public WorkingDayConditionType getCondition() {
        return condition;
    }

    public void setCondition(WorkingDayConditionType condition) {
        this.condition = condition;
    }

    public int getConditionTime() {
        return conditionTime;
    }

    public void setConditionTime(int conditionTime) {
        this.conditionTime = conditionTime;
    }

    public int getConditionHour() {
        return conditionHour;
    }

    public void setConditionHour(int conditionHour) {
        this.conditionHour = conditionHour;
    }

    public float getConditionFactor() {
        return conditionFactor;
    }

    public void setConditionFactor(float conditionFactor) {
        this.conditionFactor = conditionFactor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The id is written too, so a condition that comes back from a parcel still points at its row.
     * The read order in Condition(Parcel) must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The type travels as its ordinal, so it must be non-null here.
        dest.writeInt(condition.ordinal());
        dest.writeInt(conditionTime);
        dest.writeInt(conditionHour);
        // The factor travels as a float, so it comes back exactly as written.
        dest.writeFloat(conditionFactor);
    }

    /**
     * Android uses createFromParcel for one condition and newArray for a typed array.
     */
    public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
        @Override
        public Condition createFromParcel(Parcel in) {
            return new Condition(in);
        }

        @Override
        public Condition[] newArray(int size) {
            return new Condition[size];
        }
    };

    public Condition(Parcel in) {
        this.id = in.readInt();
        // values() is indexed directly, so the parcel must hold an ordinal from 0 to 2; any other
        // value throws ArrayIndexOutOfBoundsException.
        this.condition = WorkingDayConditionType.values()[in.readInt()];
        this.conditionTime = in.readInt();
        this.conditionHour = in.readInt();
        this.conditionFactor = in.readFloat();
    }
}
