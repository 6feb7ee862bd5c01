/*
 * Shows a titled Dialog around a platform CalendarView built in onCreate and sends each tapped day
 * to the listener; createCalendarView and localMidnight are shared with CaldroidFragment.
 */
package com.caldroid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the caldroid calendar as a plain Dialog, which the library does not have. A plain
 * dialog with the platform CalendarView; a tap reports local midnight of the tapped day to the
 * listener, which dismisses the dialog. onChangeMonth is declared for the callers' listeners; the
 * platform calendar reports no month changes, so it is not called.
 */
public class CaldroidDialog extends Dialog {

    public interface CaldroidDialogListener {

        void onSelectDate(Date date, View view, CaldroidDialog dialog);

        void onChangeMonth(int month, int year);
    }

    private final String title;
    private final int month;
    private final int year;
    private Date selectedDate;
    private CaldroidDialogListener caldroidListener;

    private CaldroidDialog(Context context, String title, int month, int year) {
        super(context);
        this.title = title;
        this.month = month;
        this.year = year;
    }

    /**
     * month runs from 1 (January) to 12.
     */
    public static CaldroidDialog newInstance(Context context, String title, int month, int year) {
        return new CaldroidDialog(context, title, month, year);
    }

    /**
     * The calendar opens on fromDate; the platform calendar marks a single day, so toDate is not
     * shown.
     */
    public void setSelectedDates(Date fromDate, Date toDate) {
        selectedDate = fromDate;
    }

    /**
     * Read when a day is tapped, so it may be set after show().
     */
    public void setCaldroidListener(CaldroidDialogListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setContentView(createCalendarView(getContext(), month, year, selectedDate, (view, y, m, d) -> {
            if (caldroidListener != null) {
                caldroidListener.onSelectDate(localMidnight(y, m, d), view, this);
            }
        }));
    }

    /**
     * The calendar body of both stand-ins. It opens on the GMT date of selected (the app's dates
     * are midnight GMT), else on the first day of month/year. The platform calendar shows days in
     * the device zone, so the day is carried over field by field.
     */
    static CalendarView createCalendarView(Context context, int month, int year, Date selected,
                                           CalendarView.OnDateChangeListener listener) {
        Calendar shown = Calendar.getInstance();
        shown.clear();
        if (selected != null) {
            Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            gmt.setTime(selected);
            shown.set(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
        } else {
            shown.set(year, month - 1, 1);
        }
        CalendarView calendarView = new CalendarView(context);
        calendarView.setDate(shown.getTimeInMillis(), false, true);
        calendarView.setOnDateChangeListener(listener);
        return calendarView;
    }

    /**
     * month is zero-based, as the platform calendar reports it.
     */
    static Date localMidnight(int year, int month, int dayOfMonth) {
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(year, month, dayOfMonth);
        return local.getTime();
    }
}
