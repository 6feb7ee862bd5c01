/*
 * Holds the settings of one activity, along with a row id and a key. Objects come from the
 * constructors, from fromJson on an empty instance, or from the Parcel constructor through
 * CREATOR. Apart from the key, only the amount style has a setter; every other field is fixed once
 * a constructor, fromJson or the parcel has set it. The parcel carries every field but the key in
 * one fixed order that the Parcel constructor mirrors.
 */
package com.drarodex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable activity, one row of activity_table. Key is not written to the parcel, so a copy
 * rebuilt from a parcel has a null key.
 */
public class OvertimeActivity implements Parcelable {
    /**
     * Stored as its ordinal in amount_style and in backups, so the order must stay fixed. HOURLY
     * is 0, the column default, so a NULL read with getInt comes back as HOURLY.
     */
    public enum AmountStyle {
        HOURLY,
        LUMP_SUM
    }

    private String key;
    private int id = -1;
    private String title;
    /**
     * Allowance and amount are floats; fromJson narrows the JSON doubles to float.
     */
    private float allowance;
    private float amount;
    private boolean estimateMode;
    private boolean flatMode;
    private boolean enable;
    private int offsetValue;
    private boolean overtimeReduce;
    private boolean showAmount;
    private int subsequence;
    private boolean userDefault;
    private boolean breakFlatHours;
    private boolean ownAccount;
    /**
     * A multiplier of 1 by default; fromJson uses the same fallback.
     */
    private float hourlyRate = 1;
    /**
     * -1 by default, which fromJson also uses when the backup has no allowanceDays.
     */
    private float allowanceDays = -1;
    /**
     * The field default is LUMP_SUM while fromJson falls back to HOURLY, so an activity built in
     * code and one read from a backup without the key differ unless the style is set.
     */
    private AmountStyle amountStyle = AmountStyle.LUMP_SUM;
    /**
     * 30 unless the 18-argument constructor or fromJson sets it.
     */
    private int breakDefault = 30;

    /**
     * Empty activity, filled afterwards by fromJson.
     */
    public OvertimeActivity() {
    }

    /**
     * The id stays -1. Amount style, allowance days and default break keep their defaults of
     * LUMP_SUM, -1 and 30.
     */
    public OvertimeActivity(String title, float allowance, float amount, boolean estimateMode, boolean flatMode,
                            boolean enable, int offsetValue, boolean overtimeReduce, boolean showAmount, int subsequence,
                            boolean userDefault, boolean breakFlatHours, boolean ownAccount, float hourlyRate) {
        this(-1, title, allowance, amount, estimateMode, flatMode, enable, offsetValue, overtimeReduce, showAmount,
                subsequence, userDefault, breakFlatHours, ownAccount, hourlyRate);
    }

    /**
     * Takes no amount style, so it stays LUMP_SUM. Callers that need HOURLY set it afterwards.
     */
    public OvertimeActivity(int id, String title, float allowance, float amount, boolean estimateMode, boolean flatMode,
                            boolean enable, int offsetValue, boolean overtimeReduce, boolean showAmount, int subsequence,
                            boolean userDefault, boolean breakFlatHours, boolean ownAccount, float hourlyRate) {
        this.id = id;
        this.title = title;
        this.allowance = allowance;
        this.amount = amount;
        this.estimateMode = estimateMode;
        this.flatMode = flatMode;
        this.enable = enable;
        this.offsetValue = offsetValue;
        this.overtimeReduce = overtimeReduce;
        this.showAmount = showAmount;
        this.subsequence = subsequence;
        this.userDefault = userDefault;
        this.breakFlatHours = breakFlatHours;
        this.ownAccount = ownAccount;
        this.hourlyRate = hourlyRate;
    }

    /**
     * The only constructor that sets the amount style, allowance days and default break.
     */
    public OvertimeActivity(int id, String title, float allowance, float amount, boolean estimateMode, boolean flatMode,
                            boolean enable, int offsetValue, boolean overtimeReduce, boolean showAmount, int subsequence,
                            boolean userDefault, boolean breakFlatHours, boolean ownAccount, float hourlyRate,
                            float allowanceDays, AmountStyle amountStyle, int breakDefault) {
        // Runs the 15-argument constructor first, then overwrites the three defaults it leaves.
        this(id, title, allowance, amount, estimateMode, flatMode, enable, offsetValue, overtimeReduce, showAmount,
                subsequence, userDefault, breakFlatHours, ownAccount, hourlyRate);
        this.allowanceDays = allowanceDays;
        this.amountStyle = amountStyle;
        this.breakDefault = breakDefault;
    }

    /**
     * Reads the keys written by DataBackupUtil.createDataString. The identifier is not read, so
     * the id stays -1 until the activity is inserted. Keys that older backups may lack are read
     * with the column defaults. hasOffsets is not used for any key here.
     */
    public void fromJson(JSONObject json, boolean hasOffsets) throws JSONException {
        // These keys are read with get methods, which throw JSONException when a key is missing or
        // has the wrong type; fields assigned before the throw stay changed.
        title = json.getString("activityTitle");
        allowance = (float) json.getDouble("allowance");
        amount = (float) json.getDouble("amount");
        estimateMode = json.getBoolean("estimateMode");
        flatMode = json.getBoolean("flatMode");
        // Several JSON names differ from the fields: activityTitle, isEnabled, useDefault,
        // breakFlatHrs and hourlyRateMultiplier fill title, enable, userDefault, breakFlatHours
        // and hourlyRate.
        enable = json.getBoolean("isEnabled");
        offsetValue = json.getInt("offsetValue");
        overtimeReduce = json.getBoolean("overtimeReduce");
        showAmount = json.getBoolean("showAmount");
        subsequence = json.getInt("subSequence");
        userDefault = json.getBoolean("useDefault");
        // A missing breakFlatHrs means true, a missing ownAccount false.
        breakFlatHours = json.optBoolean("breakFlatHrs", true);
        ownAccount = json.optBoolean("ownAccount", false);
        // optDouble returns the fallback when the key is missing or is not a number.
        hourlyRate = (float) json.optDouble("hourlyRateMultiplier", 1);
        allowanceDays = (float) json.optDouble("allowanceDays", -1);
        // An ordinal outside values() falls back to HOURLY instead of throwing.
        int style = json.optInt("amountStyle", AmountStyle.HOURLY.ordinal());
        // A stored 1 gives LUMP_SUM; 0, a missing key, -1 or 5 give HOURLY.
        amountStyle = style >= 0 && style < AmountStyle.values().length
                ? AmountStyle.values()[style] : AmountStyle.HOURLY;
        // A missing breakDefault gives 30, the same as the field default.
        breakDefault = json.optInt("breakDefault", 30);
    }

    public void setKey(String key) { this.key = key; }

    public String getKey() { return key; }

    /**
     * With no setter, an activity filled by fromJson keeps -1; only a constructor or a parcel
     * gives an id.
     */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public float getAllowance() {
        return allowance;
    }

    public float getAmount() {
        return amount;
    }

    public boolean isEstimateMode() {
        return estimateMode;
    }

    public boolean isFlatMode() {
        return flatMode;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getOffsetValue() {
        return offsetValue;
    }

    public boolean isOvertimeReduce() {
        return overtimeReduce;
    }

    public boolean isShowAmount() {
        return showAmount;
    }

    public int getSubsequence() {
        return subsequence;
    }

    public boolean isUserDefault() {
        return userDefault;
    }

    public boolean isBreakFlatHours() {
        return breakFlatHours;
    }

    public boolean isOwnAccount() {
        return ownAccount;
    }

    public float getHourlyRate() {
        return hourlyRate;
    }

    public float getAllowanceDays() {
        return allowanceDays;
    }

    public AmountStyle getAmountStyle() {
        return amountStyle;
    }

    public void setAmountStyle(AmountStyle amountStyle) {
        this.amountStyle = amountStyle;
    }

    public int getBreakDefault() {
        return breakDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes must match the reads in OvertimeActivity(Parcel) exactly. Title may be
     * null, which writeString and readString carry through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first and read first; the key is left out.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeFloat(allowance);
        dest.writeFloat(amount);
        // Each boolean is one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (estimateMode ? 1 : 0));
        dest.writeByte((byte) (flatMode ? 1 : 0));
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(offsetValue);
        dest.writeByte((byte) (overtimeReduce ? 1 : 0));
        dest.writeByte((byte) (showAmount ? 1 : 0));
        dest.writeInt(subsequence);
        dest.writeByte((byte) (userDefault ? 1 : 0));
        dest.writeByte((byte) (breakFlatHours ? 1 : 0));
        dest.writeByte((byte) (ownAccount ? 1 : 0));
        dest.writeFloat(hourlyRate);
        // Floats travel as floats, so -1 for allowance days comes back unchanged.
        dest.writeFloat(allowanceDays);
        // The style travels as its ordinal, so it must be non-null here.
        dest.writeInt(amountStyle.ordinal());
        dest.writeInt(breakDefault);
    }

    /**
     * Android uses createFromParcel for one activity and newArray for a typed array.
     */
    public static final Parcelable.Creator<OvertimeActivity> CREATOR = new Parcelable.Creator<OvertimeActivity>() {
        @Override
        public OvertimeActivity createFromParcel(Parcel in) {
            return new OvertimeActivity(in);
        }

        @Override
        public OvertimeActivity[] newArray(int size) {
            return new OvertimeActivity[size];
        }
    };

    /**
     * Reads each value in the exact order writeToParcel wrote it, so a new field has to go at the
     * same place in both.
     */
    public OvertimeActivity(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.allowance = in.readFloat();
        this.amount = in.readFloat();
        // Only a byte of 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        this.estimateMode = in.readByte() == 1;
        this.flatMode = in.readByte() == 1;
        this.enable = in.readByte() == 1;
        this.offsetValue = in.readInt();
        this.overtimeReduce = in.readByte() == 1;
        this.showAmount = in.readByte() == 1;
        this.subsequence = in.readInt();
        this.userDefault = in.readByte() == 1;
        this.breakFlatHours = in.readByte() == 1;
        this.ownAccount = in.readByte() == 1;
        this.hourlyRate = in.readFloat();
        this.allowanceDays = in.readFloat();
        // Unlike fromJson there is no range check here, so an ordinal other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        this.amountStyle = AmountStyle.values()[in.readInt()];
        this.breakDefault = in.readInt();
    }
}
