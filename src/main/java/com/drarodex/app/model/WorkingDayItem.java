/*
 * Describes one working-day entry: whether the day is shown, an offset, two conditions and two
 * alerts, and whether the day adds to the balance. Both the numeric ids and the resolved Condition
 * and Alert objects are kept. The constructor sets only the ids, and the objects must be attached
 * later through the setters. Parceling carries the objects rather than the ids, so the two sides
 * of the pair differ in what survives a round trip.
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkingDayItem implements Parcelable {

    private String key;
    private int id;
    private boolean showDay;
    private int offset;
    /**
     * Each condition and alert appears twice: as an object here and as an int id below. The fields
     * are not kept in sync by this class.
     */
    private Condition condition1;
    private Condition condition2;
    private int condition1Id ;
    private int condition2Id ;
    private int alert1Id;
    private int alert2Id;
    private Alert alert1;
    private Alert alert2;
    private boolean addToBalance;

    /**
     * Leaves condition1, condition2, alert1 and alert2 null, and there is no setter for the alert
     * ids after construction.
     */
    public WorkingDayItem(int id, boolean showDay, int offset, int condition1Id, int condition2Id, boolean addToBalance, int alert1Id, int alert2Id) {
        this.id = id;
        this.showDay = showDay;
        this.offset = offset;
        this.condition1Id = condition1Id;
        this.condition2Id = condition2Id;
        this.addToBalance = addToBalance;
        this.alert1Id = alert1Id;
        this.alert2Id = alert2Id;
    }

    /**
     * Plain getter for addToBalance, named as a question for callers that decide whether to count
     * the day.
     */
    public boolean shouldAddToBalance() {
        return addToBalance;
    }

    public void setAddToBalance(boolean addToBalance) {
        this.addToBalance = addToBalance;
    }

    public void setCondition1Id(int condition1Id) {
        this.condition1Id = condition1Id;
    }

    public void setCondition2Id(int condition2Id) {
        this.condition2Id = condition2Id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isShowDay() {
        return showDay;
    }

    public int getOffset() {
        return offset;
    }

    public Condition getCondition1() {
        return condition1;
    }

    public Condition getCondition2() {
        return condition2;
    }

    public void setShowDay(boolean showDay) {
        this.showDay = showDay;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCondition1(Condition condition1) {
        this.condition1 = condition1;
    }

    public void setCondition2(Condition condition2) {
        this.condition2 = condition2;
    }

    public int getCondition1Id() {
        return condition1Id;
    }

    public int getCondition2Id() {
        return condition2Id;
    }

    public int getAlert1Id() {
        return alert1Id;
    }

    public int getAlert2Id() {
        return alert2Id;
    }

    public Alert getAlert1() {
        return alert1;
    }

    public void setAlert1(Alert alert1) {
        this.alert1 = alert1;
    }

    public Alert getAlert2() {
        return alert2;
    }

    public void setAlert2(Alert alert2) {
        this.alert2 = alert2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The key and all four ids are not written, so an item rebuilt from a Parcel has ids of 0
        // and a null key, keeping only what the attached objects hold.
        dest.writeInt(id);
        dest.writeByte((byte) (showDay ? 1 : 0));
        dest.writeInt(offset);
        // writeParcelable accepts null and records it as such, so a condition or alert never
        // attached comes back as null.
        dest.writeParcelable(condition1, flags);
        dest.writeParcelable(condition2, flags);
        dest.writeByte((byte) (addToBalance ? 1 : 0));
        dest.writeParcelable(alert1, flags);
        dest.writeParcelable(alert2, flags);
    }

    public static final Parcelable.Creator<WorkingDayItem> CREATOR = new Parcelable.Creator<WorkingDayItem>() {
        @Override
        public WorkingDayItem createFromParcel(Parcel in) {
            return new WorkingDayItem(in);
        }

        @Override
        public WorkingDayItem[] newArray(int size) {
            return new WorkingDayItem[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel: id, showDay, offset, two conditions, the balance
     * flag, then two alerts.
     */
    public WorkingDayItem(Parcel in) {
        this.id = in.readInt();
        this.showDay = in.readByte() == 1;
        this.offset = in.readInt();
        // The class's own loader is passed so the nested Parcelable's CREATOR can be found when
        // unparceling.
        this.condition1 = in.readParcelable(Condition.class.getClassLoader());
        this.condition2 = in.readParcelable(Condition.class.getClassLoader());
        // Like showDay, the flag is true only when the stored byte equals 1.
        this.addToBalance = in.readByte() == 1;
        this.alert1 = in.readParcelable(Alert.class.getClassLoader());
        this.alert2 = in.readParcelable(Alert.class.getClassLoader());
    }

    public void setKey(String key) { this.key = key; }

    public String getKey() { return key; }
}
