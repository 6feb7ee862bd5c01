/*
 * Models one time-sheet entry: start, end, flat and break times, an amount with a flag marking it
 * as manually set, comments, links to an activity and a schedule, and the colours of the check-in
 * and check-out buttons. Three constructors build it from explicit values, and a fourth clones
 * another entry's times and settings under a different schedule id. writeToParcel and the Parcel
 * constructor form a pair that must keep the same thirteen fields in the same order. The key and
 * date live only in memory and are not parceled.
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TimeSheet  implements Parcelable {
    public enum CheckInOutButtonColor {
        GREY,
        GREEN,
        RED
    }

    /**
     * Neither the key nor the date is written to the parcel, so after a round trip both are null.
     */
    private String Key;
    private Date date;
    private int id = -1;
    private float amount = -1;
    private String comments = null;
    /**
     * Unlike most neighbouring ints, endTime and flatTime have no explicit default, so they start
     * at 0 rather than -1.
     */
    private int endTime;
    private int startTime = -1;
    private int flatTime;
    private int breakTime = -1;
    private int subsequence = -1;
    private int activityId = -1;
    private int scheduleId = -1;
    private boolean amountManual = false;

    /**
     * Both colours default to GREY, but the value constructors overwrite them, possibly with null.
     * writeToParcel calls ordinal() on each, so both must be non-null by the time the object is
     * parceled.
     */
    private CheckInOutButtonColor checkInBtnColor = CheckInOutButtonColor.GREY;
    private CheckInOutButtonColor checkOutBtnColor = CheckInOutButtonColor.GREY;

    public void setAmountManual(boolean amountManual) {
        this.amountManual = amountManual;
    }

    public boolean isAmountManual() {
        return amountManual;
    }

    public void setKey(String key) { Key = key; }

    public String getKey() { return Key; }

    /**
     * Sets every parceled field except amountManual, which keeps its false default until
     * setAmountManual is called.
     */
    public TimeSheet(int id, float amount, String comments, int endTime, int startTime,
                     int flatTime, int breakTime, int subsequence,
                     int activityId, int scheduleId, CheckInOutButtonColor checkInBtnColor, CheckInOutButtonColor checkOutBtnColor) {
        this.id = id;
        this.amount = amount;
        this.comments = comments;
        this.endTime = endTime;
        this.startTime = startTime;
        this.flatTime = flatTime;
        this.subsequence = subsequence;
        this.activityId = activityId;
        this.scheduleId = scheduleId;
        this.breakTime = breakTime;
        this.checkOutBtnColor = checkOutBtnColor;
        this.checkInBtnColor = checkInBtnColor;
    }

    /**
     * Copies the template's times, amount, comments, activity and button colours but swaps in the
     * given scheduleId. The id is not copied and stays -1, amountManual stays false, and the key
     * and date stay null. For example, copying a template with id 7 into schedule 3 gives an entry
     * with id -1 and scheduleId 3.
     */
    public TimeSheet(int scheduleId, TimeSheet template) {
        this.amount = template.getAmount();
        this.comments = template.getComments();
        this.endTime = template.getEndTime();
        this.startTime = template.getStartTime();
        this.flatTime = template.getFlatTime();
        this.subsequence = template.getSubsequence();
        this.activityId = template.getActivityId();
        this.scheduleId = scheduleId;
        this.breakTime = template.getBreakTime();
        this.checkInBtnColor = template.getCheckInBtnColor();
        this.checkOutBtnColor = template.getCheckOutBtnColor();
    }

    /**
     * For entries without an id yet: delegates with id -1 and otherwise behaves like the full
     * constructor.
     */
    public TimeSheet(float amount, String comments, int endTime, int startTime,
                     int flatTime, int breakTime, int subsequence, int activityId,
                     int scheduleId, CheckInOutButtonColor checkInBtnColor, CheckInOutButtonColor checkOutBtnColor) {
        this(-1, amount, comments, endTime, startTime, flatTime, breakTime,
                subsequence, activityId, scheduleId, checkInBtnColor, checkOutBtnColor);
    }

    public CheckInOutButtonColor getCheckInBtnColor() {
        return checkInBtnColor;
    }

    public void setCheckInBtnColor(CheckInOutButtonColor checkInBtnColor) {
        this.checkInBtnColor = checkInBtnColor;
    }

    public CheckInOutButtonColor getCheckOutBtnColor() {
        return checkOutBtnColor;
    }

    public void setCheckOutBtnColor(CheckInOutButtonColor checkOutBtnColor) {
        this.checkOutBtnColor = checkOutBtnColor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getFlatTime() {
        return flatTime;
    }

    public void setFlatTime(int flatTime) {
        this.flatTime = flatTime;
    }

    public int getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(int breakTime) {
        this.breakTime = breakTime;
    }

    public int getSubsequence() {
        return subsequence;
    }

    public void setSubsequence(int subsequence) {
        this.subsequence = subsequence;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(amount);
        dest.writeString(comments);
        dest.writeInt(endTime);
        dest.writeInt(startTime);
        dest.writeInt(flatTime);
        dest.writeInt(subsequence);
        dest.writeInt(activityId);
        dest.writeInt(scheduleId);
        dest.writeInt(breakTime);
        // Enums are stored by ordinal. GREY, GREEN and RED become 0, 1 and 2, so reordering or
        // inserting constants changes how already-written parcels are read.
        dest.writeInt(checkInBtnColor.ordinal());
        dest.writeInt(checkOutBtnColor.ordinal());
        // amountManual goes out as an int, not a byte, and the reader must match this width.
        dest.writeInt(amountManual ? 1 : 0);
    }

    public static final Parcelable.Creator<TimeSheet> CREATOR = new Parcelable.Creator<TimeSheet>() {
        @Override
        public TimeSheet createFromParcel(Parcel in) {
            return new TimeSheet(in);
        }

        @Override
        public TimeSheet[] newArray(int size) {
            return new TimeSheet[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. Note that subsequence and the other ids come before
     * breakTime here, unlike the constructor's parameter order.
     */
    public TimeSheet(Parcel in) {
        this.id = in.readInt();
        this.amount = in.readFloat();
        this.comments = in.readString();
        this.endTime = in.readInt();
        this.startTime = in.readInt();
        this.flatTime = in.readInt();
        this.subsequence = in.readInt();
        this.activityId = in.readInt();
        this.scheduleId = in.readInt();
        this.breakTime = in.readInt();
        // Maps the stored ordinal back through values(). An int outside 0 to 2 would throw
        // ArrayIndexOutOfBoundsException.
        this.checkInBtnColor = CheckInOutButtonColor.values()[in.readInt()];
        this.checkOutBtnColor = CheckInOutButtonColor.values()[in.readInt()];
        // Only the value 1 gives true.
        this.amountManual = in.readInt() == 1;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
