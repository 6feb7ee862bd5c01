/*
 * Carries one alert's id, type and target hours, and moves them across a Parcel as three ints: the
 * id, the type ordinal and the target hours. CREATOR rebuilds an alert through Alert(Parcel),
 * which reads those ints back in the same order.
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable alert, one row of alert_table. Key is not written to the parcel, so a copy rebuilt
 * from a parcel has a null key.
 */
public class Alert implements Parcelable {
    /**
     * Stored as its ordinal in alert_type and in backups, so the order must stay fixed.
     */
    public enum AlertType {
        NONE,
        OFFSET,
        HOURS
    }

    private String key;
    private int id = -1;
    private AlertType alertType = AlertType.NONE;
    private int targetHours;

    public Alert(int id, AlertType alertType, int targetHours) {
        this.id = id;
        this.alertType = alertType;
        this.targetHours = targetHours;
    }

    /**
     * Neither constructor fills the key; only setKey does.
     */
    public void setKey(String key) { this.key = key; }

    public String getKey() { return key; }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public int getTargetHours() {
        return targetHours;
    }

    public void setTargetHours(int targetHours) {
        this.targetHours = targetHours;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The id is written too, so an alert that comes back from a parcel still points at its row.
     * The read order in Alert(Parcel) must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The type travels as its ordinal, so it must be non-null here.
        dest.writeInt(alertType.ordinal());
        dest.writeInt(targetHours);
    }

    /**
     * Android calls createFromParcel to rebuild a single alert, and newArray when it needs a typed
     * Alert array.
     */
    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    public Alert(Parcel in) {
        this.id = in.readInt();
        // values() is indexed directly, so the parcel must hold an ordinal from 0 to 2; any other
        // value throws ArrayIndexOutOfBoundsException.
        this.alertType = AlertType.values()[in.readInt()];
        this.targetHours = in.readInt();
    }
}
