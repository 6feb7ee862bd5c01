/*
 * Builds its dialog from CaldroidDialog's calendar body; newInstance fills plain fields, not
 * fragment arguments, so a system re-creation leaves month at 0.
 */
package com.caldroid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

/**
 * Stand-in for the calendar dialog fragment of the caldroid library, which is not served in the
 * form the app uses (androidx, Context in newInstance, three-argument listener). A plain dialog
 * with the platform CalendarView; a tap reports local midnight of the tapped day. The caller
 * dismisses it.
 */
public class CaldroidFragment extends DialogFragment {

    private String title;
    private int month;
    private int year;
    private Date selectedDate;
    private CaldroidListener caldroidListener;

    public CaldroidFragment() {
    }

    /**
     * month runs from 1 (January) to 12.
     */
    public static CaldroidFragment newInstance(Context context, String title, int month, int year) {
        CaldroidFragment fragment = new CaldroidFragment();
        fragment.title = title;
        fragment.month = month;
        fragment.year = year;
        return fragment;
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
    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without its fields and listener: nothing to show.
        if (month == 0) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setTitle(title);
        dialog.setContentView(CaldroidDialog.createCalendarView(requireActivity(), month, year, selectedDate,
                (view, y, m, d) -> {
                    if (caldroidListener != null) {
                        caldroidListener.onSelectDate(CaldroidDialog.localMidnight(y, m, d), view, this);
                    }
                }));
        return dialog;
    }
}
