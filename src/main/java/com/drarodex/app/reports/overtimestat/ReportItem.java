/*
 * Holds one row of the overtime summary: a title, a subtitle and three int values (at start, in
 * range, total). All five are set once in the constructor and read through getters by the report
 * writers.
 */
package com.drarodex.app.reports.overtimestat;

class ReportItem {
    private int atStart;
    private int range;
    private int total;
    private String title;
    private String subTitle;

    public ReportItem(int atStart, int range, int total, String title, String subTitle)
    {
        this.atStart = atStart;
        this.range = range;
        this.total = total;
        this.title = title;
        this.subTitle = subTitle;
    }
    public int getAtStart() { return atStart; }
    public int getRange()
    {
        return range;
    }
    public int getTotal()
    {
        return total;
    }
    public String getTitle()
    {
        return title;
    }
    public String getSubTitle()
    {
        return subTitle;
    }

    /**
     * Formats a signed count as hours:minutes, taking 60 units to the hour and padding minutes
     * below 10 with a zero. The sign is removed first and added back as a leading minus, so -75
     * gives "-1:15", 125 gives "2:05" and 0 gives "0:00".
     */
    private String convertPeriodToString(int period)
    {
        String formattedPeriod = "";
        //----------if negative--------
        if (period < 0)
        {
            period *= -1;
            // Dividing by 60.0 and truncating gives the whole hours; minute is the remainder after
            // those hours are taken out.
            double dHour = period/60.0;
            int hour = (int)dHour;
            int minute = period - hour * 60;
            if(minute < 10)
            {
                formattedPeriod = "-" + hour + ":0" + minute;
            }
            else
            {
                formattedPeriod = "-" + hour + ":" + minute;
            }
        }
        else
        {
            double dHour = period/60.0;
            int hour = (int)dHour;
            int minute = period - hour * 60;
            if(minute < 10)
            {
                formattedPeriod = hour + ":0" + minute;
            }
            else
            {
                formattedPeriod = hour + ":"+minute;
            }
        }
        return formattedPeriod;
    }
}
