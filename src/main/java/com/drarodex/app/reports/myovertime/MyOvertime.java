/*
 * Immutable value object: every field is set once in the constructor and only read back through
 * getters, so a row cannot change after it is built. Most values are plain minutes, but the
 * cumulative value comes already formatted as text.
 */
package com.drarodex.app.reports.myovertime;

/**
 * One row of the my overtime report as shown on screen and exported: a day, or the total row
 * (empty date and cumulative). Times are minutes.
 */
class MyOvertime {

    private final String weekday;
    private final String date;
    private final int total;
    private final int offset;
    private final int balance;
    private final int breakTime;
    /**
     * Kept as ready-made text rather than minutes, so a row shows it exactly as the builder
     * formatted it.
     */
    private final String cumulativeString;

    /**
     * The argument order matches the field order. total, offset, balance and breakTime are all
     * ints, so swapping two of them still compiles.
     */
    MyOvertime(String weekday, String date, int total, int offset, int balance, int breakTime,
               String cumulativeString) {
        this.weekday = weekday;
        this.date = date;
        this.total = total;
        this.offset = offset;
        this.balance = balance;
        this.breakTime = breakTime;
        this.cumulativeString = cumulativeString;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public int getBalance() {
        return balance;
    }

    public int getBreakTime() {
        return breakTime;
    }

    public String getCumulativeString() {
        return cumulativeString;
    }
}
