/*
 * Opens an OvertimeTimePickerDialog at hour and min. On confirm, it stores the value from
 * Util.getHoursToMinute as the start or end of the entry at index in timeSheets. onCreateDialog
 * takes the clock style and minute step from PreferenceManager unless the caller fixed them.
 * onTimeSet writes the entry, rewrites the tapped TextView, refreshes the pager and then calls the
 * listener.
 */
package com.drarodex.app.timesheet;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.drarodex.app.R;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.view.OvertimeTimePickerDialog;

import java.util.Vector;

/**
 * Picks the start or end of one entry. The picked time is written into the shared entry list, the
 * tapped field and the pager are refreshed, then the listener (if any) is told.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface onSelectTimeListener {
        void onTimeSet(TimePicker view, int hour, int min);
    }

    private View timeView;
    private int hour;
    private int min;
    /**
     * Index into timeSheets of the entry being edited.
     */
    private int index;
    private Vector<TimeSheet> timeSheets;
    private PagerAdapter pagerAdapter;
    /**
     * True: the clock follows the time style setting. False: always 24 hours.
     */
    private boolean useTimeStyle;
    /**
     * 0: the start or end interval of the settings.
     */
    private int minuteInterval;
    private onSelectTimeListener listener;
    private boolean isStart;

    public TimePickerFragment() {
    }

    /**
     * The start or end is chosen by the id of v (startTv or endTv).
     */
    public TimePickerFragment(View v, int hour, int min, int index, Vector<TimeSheet> timeSheets,
                              PagerAdapter pagerAdapter, boolean useTimeStyle, int minuteInterval) {
        // isStart comes from the view id, so any view other than startTv edits the end time.
        // minuteInterval is assigned after the delegated call because the other constructor has no
        // such parameter and leaves it 0.
        this(v, hour, min, index, timeSheets, pagerAdapter, useTimeStyle, null, v.getId() == R.id.startTv);
        this.minuteInterval = minuteInterval;
    }

    public TimePickerFragment(View v, int hour, int min, int index, Vector<TimeSheet> timeSheets,
                              PagerAdapter pagerAdapter, boolean useTimeStyle, onSelectTimeListener listener,
                              boolean isStart) {
        this.timeView = v;
        this.hour = hour;
        this.min = min;
        this.index = index;
        this.timeSheets = timeSheets;
        this.pagerAdapter = pagerAdapter;
        this.useTimeStyle = useTimeStyle;
        this.listener = listener;
        this.isStart = isStart;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without the entries it edits: nothing to show.
        if (timeSheets == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PreferenceManager manager = PreferenceManager.getInstance(requireActivity());
        // With useTimeStyle false the dialog always uses a 24-hour clock. With it true, only time
        // style 0 gives 12 hours. Example: useTimeStyle true and style 0 give false, while style 1
        // gives true.
        boolean is24HourView = !useTimeStyle || manager.getTimeStyle() != 0;
        int interval = minuteInterval;
        // 0 means no fixed step, so the start or end interval from the settings is used. The
        // second constructor never sets minuteInterval, so it always takes this path.
        if (interval == 0) {
            interval = isStart ? manager.getTimeIntervalStart() : manager.getTimeIntervalEnd();
        }
        return new OvertimeTimePickerDialog(requireActivity(), this, hour, min, is24HourView, interval);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // timeView must be a TextView for the cast below. The field text is built from this same
        // time value, so the field and the entry agree.
        int time = Util.getHoursToMinute(hourOfDay, minute);
        TimeSheet timeSheet = timeSheets.get(index);
        if (isStart) {
            timeSheet.setStartTime(time);
        } else {
            timeSheet.setEndTime(time);
        }

        // Same text as the pages show: time style 0 is the 12-hour clock.
        boolean is24Hours = PreferenceManager.getInstance(requireActivity()).getTimeStyle() != 0;
        ((TextView) timeView).setText(is24Hours ? Util.getTimeString(time) : Util.getTimeStringIn12HourFormat(time));
        pagerAdapter.notifyDataSetChanged();

        // Runs last, with the raw hour and minute from the picker, after the entry, the field and
        // the pager are updated.
        if (listener != null) {
            listener.onTimeSet(view, hourOfDay, minute);
        }
    }
}
