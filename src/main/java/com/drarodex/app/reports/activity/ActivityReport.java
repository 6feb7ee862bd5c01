/*
 * Carries the values of one activity-report row exactly as they were passed to the constructor,
 * and exposes them only through getters. WriteExcel reads these values to build sheet rows and
 * treats the last instance in its list as the totals row. Text values arrive already formatted.
 * Break, total, offset and balance are integers that the writer formats or divides itself.
 */
package com.drarodex.app.reports.activity;

class ActivityReport {

    String dayName;
    String longDateS;

    String month;
    String date;
    String ownAccountS;
    /**
     * A value of -1 means no break, and WriteExcel then writes an empty cell in both break
     * columns. This initializer is always overwritten by the constructor argument.
     */
    int breakTime = -1;
    String activityName;

    String startTime;

    String endTime;
    /**
     * totalTime, offset and balance are written in three ways: through Util.convertPeriodToString
     * in ordinary rows, as raw integers in the minute columns, or divided by the day rate in the
     * totals row.
     */
    int totalTime;
    int offset;
    int balance;

    /**
     * Written verbatim into the amount column. In filtered reports the last row's amount also
     * becomes the heading total.
     */
    String amount;

    String multiPlier;
    String comments;
    String bonus;

    String condition1;
    String condition1From;
    String condition1Factor;

    String condition2;
    String condition2From;
    String condition2Factor;

    String applyBonus;

    /**
     * Stores each argument unchanged and without checks. The parameter order differs from the
     * field order (longDateS comes after date, multiPlier after breakTime), so callers must follow
     * this signature rather than the field list.
     */
    public ActivityReport(String dayName, String month, String date, String longDateS, String activityName, String startTime, String endTime, int breakTime, String multiPlier, int totalTime, String ownAccountS, int offset, int balance, String amount, String comments, String condition1, String condition1From, String condition1Factor, String condition2, String condition2From, String condition2Factor, String bonus, String applyBonus) {
        this.bonus = bonus;
        this.multiPlier = multiPlier;
        this.dayName = dayName;
        this.longDateS = longDateS;
        this.month = month;
        this.date = date;
        this.activityName = activityName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.breakTime = breakTime;
        this.totalTime = totalTime;
        this.offset = offset;
        this.balance = balance;
        this.amount = amount;
        this.comments = comments;
        this.ownAccountS = ownAccountS;

        this.condition1 = condition1;
        this.condition1From = condition1From;
        this.condition1Factor = condition1Factor;

        this.condition2 = condition2;
        this.condition2From = condition2From;
        this.condition2Factor = condition2Factor;
        this.applyBonus = applyBonus;

    }

    public String getBonus() {
        return bonus;
    }

    public String getDayName() {
        return dayName;
    }

    public String getOwnAccountS() {
        return ownAccountS;
    }

    public String getLongDateS() {
        return longDateS;
    }

    public String getComments() {
        return comments;
    }

    public String getMonth() {
        return month;
    }

    public String getDate() {
        return date;
    }

    /**
     * @return the activityName
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @return the breakTime
     */
    public int getBreakTime() {
        // Returns -1 when the row has no break.
        return breakTime;
    }


    /**
     * @return the totalTime
     */
    public int getTotalTime() {
        return totalTime;
    }

    /**
     * @return the offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @return the balance
     */
    public int getBalance() {
        return balance;
    }

    public String getAmount() {
        return amount;
    }

    public String getMultiPlier() {
        return multiPlier;
    }

    public String getCondition1() {
        return condition1;
    }

    public String getCondition1From() {
        return condition1From;
    }

    public String getCondition1Factor() {
        return condition1Factor;
    }

    public String getCondition2() {
        return condition2;
    }

    public String getCondition2From() {
        return condition2From;
    }

    public String getCondition2Factor() {
        return condition2Factor;
    }

    public String getApplyBonus() {
        return applyBonus;
    }
}
