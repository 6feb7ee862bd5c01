/*
 * Holds one per-day template setting: an id, a day number, an enabled flag, and the schedule and
 * settings it links to, with Parcelable support so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the same five fields in the same order. The
 * key is kept only in memory and does not travel in the parcel.
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsDayTemplate implements Parcelable {
    /**
     * Not written by writeToParcel, so a copy rebuilt from a Parcel always has a null key.
     */
    private String Key;
    /**
     * The -1 defaults are replaced by both constructors. They only remain if a value of -1 is
     * passed in or read from the parcel.
     */
    private int id = -1;
    private int day = -1;
    private boolean templateEnable = false;
    private int scheduleId = -1;
    private int settingsId = -1;

    public SettingsDayTemplate(int id, int day, boolean templateEnable, int scheduleId, int settingsId) {
        this.id = id;
        this.day = day;
        this.templateEnable = templateEnable;
        this.scheduleId = scheduleId;
        this.settingsId = settingsId;
    }

    public void setKey(String key) { Key = key; }

    public String getKey() { return Key; }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isTemplateEnable() {
        return templateEnable;
    }

    public void setTemplateEnable(boolean templateEnable) {
        this.templateEnable = templateEnable;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(int settingsId) {
        this.settingsId = settingsId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(day);
        // The boolean goes out as one byte, 1 for true and 0 for false. The Parcel constructor
        // reads it back by comparing with 1.
        dest.writeByte((byte) (templateEnable ? 1 : 0));
        dest.writeInt(scheduleId);
        dest.writeInt(settingsId);
    }

    public static final Parcelable.Creator<SettingsDayTemplate> CREATOR = new Parcelable.Creator<SettingsDayTemplate>() {
        @Override
        public SettingsDayTemplate createFromParcel(Parcel in) {
            return new SettingsDayTemplate(in);
        }

        @Override
        public SettingsDayTemplate[] newArray(int size) {
            return new SettingsDayTemplate[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them: id, day, flag, scheduleId,
     * settingsId. Adding or reordering a field on only one side shifts every later value.
     */
    public SettingsDayTemplate(Parcel in) {
        this.id = in.readInt();
        this.day = in.readInt();
        // Any byte other than 1 becomes false.
        this.templateEnable = in.readByte() == 1;
        this.scheduleId = in.readInt();
        this.settingsId = in.readInt();
    }
}
