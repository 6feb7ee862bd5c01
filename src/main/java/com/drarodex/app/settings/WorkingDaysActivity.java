/*
 * Loads the weekday's template schedule and its time sheet entries in onResume and shows each
 * entry as one ViewPager page. All edits stay in the in-memory timeSheets list until onPause
 * writes the schedule and every entry back and closes the database. Because the database is open
 * only between onResume and onPause, every handler here, including removal, which deletes at once,
 * relies on running while the screen is resumed. currentPage decides which page is shown, and
 * every list change goes through updatePagerText, which refreshes the adapter and moves the pager.
 * Pickers and dialogs write straight into the TimeSheet objects held in timeSheets.
 */
package com.drarodex.app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.Settings;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.timesheet.ActivityList;
import com.drarodex.app.timesheet.CommentDialog;
import com.drarodex.app.timesheet.TimePickerFragment;
import com.drarodex.app.utils.Util;

import java.util.Vector;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Edits the entries of one weekday's template (the SettingsDayTemplate whose id is the weekday,
 * Sunday = 1), which the time sheet's weekday-template button copies into a day. The template and
 * its schedule are created on first use, the same way TimeSheetFragment creates them. Edits are
 * kept in memory and written in onPause.
 */
public class WorkingDaysActivity extends AbsFragmentActivity {

    /**
     * Indexed by weekday minus one, with Sunday first, matching the Sunday = 1 numbering of
     * daysId.
     */
    private static final int[] DAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    private DataBase database;
    private Schedule schedule;
    /**
     * The template's entries, reloaded on each resume. Page n of the pager shows element n.
     */
    private Vector<TimeSheet> timeSheets = new Vector<>();
    /**
     * All activities, so an entry whose activity was later disabled still shows its title and
     * mode.
     */
    private Vector<OvertimeActivity> activities = new Vector<>();
    /**
     * Only these are offered in the activity chooser.
     */
    private Vector<OvertimeActivity> enableActivities = new Vector<>();
    private ViewPager pager;
    private TextView pagerTv;
    private MyPagerAdapter pagerAdapter;
    /**
     * Kept across pause and resume. onResume clamps it if the reloaded list is shorter.
     */
    private int currentPage = 0;
    private int daysId;
    private int offsetTime;
    private int dayItemId;
    private int totalValueFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.working_days);

        // Defaults when no extra is passed: Sunday, offset 0 and no working day item (-1).
        daysId = getIntent().getIntExtra("days_id", 1);
        offsetTime = getIntent().getIntExtra("offset_time", 0);
        dayItemId = getIntent().getIntExtra("DAY_ITEM_ID", -1);
        totalValueFormat = manager.getTotalValueFormat();

        database = new DataBase(this);

        ((TextView) findViewById(R.id.workingDaysTitleTv)).setText(DAY_NAMES[(daysId - 1) % 7]);
        pager = findViewById(R.id.workingDaysPager);
        pagerTv = findViewById(R.id.pagerNumberTv);
        pagerAdapter = new MyPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Swipes update currentPage the same way the previous and next buttons do.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePagerText();
            }
        });
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
        // Open only between onResume and onPause, like TemplateDetailsActivity.
        database.open();
        // Reloaded every resume so changes made on the activity screens show up here.
        activities = database.getAllActivity();
        enableActivities = database.getAllEnabledActivity();

        SettingsDayTemplate dayTemplate = database.getSettingsDayTemplate(daysId);
        // No template for this weekday yet. A schedule with date -1 is stored first, because the
        // template row needs its id, and is then tied to the settings row.
        if (dayTemplate == null) {
            schedule = new Schedule(offsetTime, -1L);
            schedule.setWorkingDayItemId(dayItemId);
            // The returned schedule replaces the local one, since only it carries the new id.
            schedule = database.insertSchedule(schedule);
            Settings settings = database.getSettings();
            database.insertSettingsDayTemplate(new SettingsDayTemplate(daysId, daysId, true, schedule.getId(), settings.getId()));
        } else {
            schedule = database.getSchedule(dayTemplate.getScheduleId());
        }
        // The template follows the weekday's offset as it stands on the working-days page.
        schedule.setOffset(offsetTime);

        timeSheets = database.getAllTimeSheet(schedule);
        // For example, currentPage 3 with two entries left becomes 1; with none left it becomes 0.
        if (currentPage >= timeSheets.size()) {
            currentPage = Math.max(0, timeSheets.size() - 1);
        }
        updatePagerText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause but before close, since every write needs the open database.
        // The offset set in onResume is stored here.
        database.updateSchedule(schedule);
        for (TimeSheet timeSheet : timeSheets) {
            // Entries added on this screen still have id -1. Their new ids are not kept, but
            // onResume reloads the list from the database.
            if (timeSheet.getId() == -1) {
                database.insertTimesheet(timeSheet);
            } else {
                database.updateTimesheet(timeSheet);
            }
        }
        database.close();
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }

    public void onPagerPreviousBtnClicked(View v) {
        // At the first page the index stays 0, and the call still refreshes the pages.
        if (currentPage >= 1) {
            currentPage--;
        }
        updatePagerText();
    }

    public void onPagerNextBtnClicked(View v) {
        // The index stops at the last page. With no pages the count minus one is -1, so nothing
        // moves.
        if (pagerAdapter.getCount() - 1 > currentPage) {
            currentPage++;
        }
        updatePagerText();
    }

    public void onAddTimeSheetBtnClicked(View v) {
        // A new entry has no activity yet; its flat time starts at the day's offset, as in
        // TemplateDetailsActivity.
        timeSheets.add(new TimeSheet(-1f, "", -1, -1, schedule.getOffsetTime(), -1, 0, 0, schedule.getId(),
                TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY));
        // Jumps to the new entry, which is always the last page.
        currentPage = timeSheets.size() - 1;
        updatePagerText();
    }

    public void onRemoveTimeSheetBtnClicked(View v) {
        // Removal goes to the database at once, unlike other edits, which wait for onPause.
        if (timeSheets.size() >= 1) {
            database.deleteTimesheet(timeSheets.get(currentPage));
            timeSheets.remove(currentPage);
            // Stepping back keeps the index valid when the last page is removed. Removing page 0
            // keeps 0, which now shows the next entry or nothing.
            if (currentPage > 0) {
                currentPage--;
            }
        }
        updatePagerText();
    }

    private void updatePagerText() {
        // Runs before setCurrentItem so the pager knows the new count. Because getItemPosition
        // returns POSITION_NONE, every page is rebuilt.
        pagerAdapter.notifyDataSetChanged();
        // With an empty list there is no page to select.
        if (timeSheets.size() > currentPage) {
            pager.setCurrentItem(currentPage);
        }
        int count = pagerAdapter.getCount();
        // Shows the position counted from 1, for example 2/5, or 0/0 when there are no pages.
        pagerTv.setText((count > 0 ? currentPage + 1 : 0) + "/" + count);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        findViewById(R.id.removeTimeSheetbtn).setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Linear search by id. Returns null for an entry with no activity yet (-1) or an id not in the
     * list.
     */
    private OvertimeActivity getOvertimeActivity(int activityId) {
        for (OvertimeActivity activity : activities) {
            if (activity.getId() == activityId) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Hours 0–23 and minutes for the break, or hours 0–100 for flat time; OK writes the minutes
     * into the entry and rebuilds the pages.
     */
    private void showPeriodPicker(int layout, String title, int maxHours, int minutes, final TimeSheet timeSheet, final boolean isBreak) {
        View dialogView = getLayoutInflater().inflate(layout, null);
        final NumberPicker hourPicker = dialogView.findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = dialogView.findViewById(R.id.minNumberPicker);
        // Negative minutes, such as -1 for unset, are clamped to 0 so the pickers start at 0:00.
        int[] hm = Util.getHourMinute(Math.max(minutes, 0));
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(maxHours);
        hourPicker.setValue(hm[0]);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setValue(hm[1]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, 1 hour and 30 minutes give 90. The value goes only into the
                // in-memory entry.
                int total = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
                if (isBreak) {
                    timeSheet.setBreakTime(total);
                } else {
                    timeSheet.setFlatTime(total);
                }
                dialog.dismiss();
                // Rebuilds the pages so the new value shows; the database is written in onPause.
                pagerAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        builder.show();
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Tied to the live list, so every change to timeSheets must be followed by
            // notifyDataSetChanged.
            return timeSheets.size();
        }

        /**
         * One page per entry, built from the timesheet_input page of the time sheet. Pages are
         * rebuilt on every notifyDataSetChanged (POSITION_NONE), so the captured position always
         * matches the list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.timesheet_input, null);
            final TextView activityTv = page.findViewById(R.id.activityInputTv);
            TextView startTv = page.findViewById(R.id.startTv);
            TextView endTv = page.findViewById(R.id.endTv);
            TextView breakTv = page.findViewById(R.id.breakTv);
            TextView flatHoursTv = page.findViewById(R.id.flatHoursTv);
            final EditText amountEt = page.findViewById(R.id.amountTv);
            // A template entry has no day, check-in or check-out, and no activity settings.
            page.findViewById(R.id.nextTv).setVisibility(View.GONE);
            page.findViewById(R.id.checkInBtn).setVisibility(View.GONE);
            page.findViewById(R.id.checkOutBtn).setVisibility(View.GONE);
            page.findViewById(R.id.btn_activity_settings).setVisibility(View.GONE);

            // Captured per page. This stays correct because any list change rebuilds all pages.
            final TimeSheet timeSheet = timeSheets.get(position);
            OvertimeActivity activity = getOvertimeActivity(timeSheet.getActivityId());
            // The time fields stay disabled until an activity is chosen, because which rows apply
            // depends on its mode.
            startTv.setEnabled(activity != null);
            endTv.setEnabled(activity != null);
            breakTv.setEnabled(activity != null);
            if (activity != null) {
                activityTv.setText(activity.getTitle());
                boolean flat = activity.isFlatMode();
                page.findViewById(R.id.timesheetStartRelative).setVisibility(flat ? View.GONE : View.VISIBLE);
                page.findViewById(R.id.timesheetEndRelative).setVisibility(flat ? View.GONE : View.VISIBLE);
                // The break row shows only for activities that are not flat and have
                // isBreakFlatHours set.
                page.findViewById(R.id.timesheetBreakRelative).setVisibility(!flat && activity.isBreakFlatHours() ? View.VISIBLE : View.GONE);
                page.findViewById(R.id.timesheetFlatHrRelative).setVisibility(flat ? View.VISIBLE : View.GONE);
                page.findViewById(R.id.timesheetAmountRelative).setVisibility(activity.isShowAmount() ? View.VISIBLE : View.GONE);
                if (activity.isShowAmount()) {
                    // Starts with the activity's default amount. An amount set on the entry (not
                    // -1) overwrites it below.
                    amountEt.setText(activity.getAmount() + "");
                }
            }

            // Time style 0 means 12-hour; any other value means 24-hour.
            boolean is24Hours = manager.getTimeStyle() != 0;
            // -1 marks an unset value, so the field keeps its layout text.
            if (timeSheet.getStartTime() != -1) {
                startTv.setText(is24Hours ? Util.getTimeString(timeSheet.getStartTime()) : Util.getTimeStringIn12HourFormat(timeSheet.getStartTime()));
            }
            if (timeSheet.getEndTime() != -1) {
                endTv.setText(is24Hours ? Util.getTimeString(timeSheet.getEndTime()) : Util.getTimeStringIn12HourFormat(timeSheet.getEndTime()));
            }
            if (timeSheet.getBreakTime() != -1) {
                breakTv.setText(Util.convertPeriodToString(timeSheet.getBreakTime(), totalValueFormat));
            }
            if (timeSheet.getFlatTime() != -1) {
                flatHoursTv.setText(Util.convertPeriodToString(timeSheet.getFlatTime(), totalValueFormat));
            }
            if (timeSheet.getAmount() != -1f) {
                amountEt.setText(timeSheet.getAmount() + "");
            }

            // Added after the setText calls above, so filling the page does not write back. Empty
            // text leaves the previous amount, and text that does not parse, such as a lone '.',
            // is ignored.
            amountEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        try {
                            timeSheet.setAmount(Float.parseFloat(s.toString()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.activityInputTv:
                            // The chooser gets only the enabled activities, together with the page
                            // position, the list and the adapter.
                            new ActivityList(WorkingDaysActivity.this, activityTv, position, enableActivities,
                                    timeSheets, schedule, pagerAdapter)
                                    .show(getSupportFragmentManager(), "ActivityList");
                            break;
                        case R.id.startTv:
                            // Start and end use separate minute-interval preferences.
                            showTimePicker(v, timeSheet.getStartTime(), position, manager.getTimeIntervalStart());
                            break;
                        case R.id.endTv:
                            showTimePicker(v, timeSheet.getEndTime(), position, manager.getTimeIntervalEnd());
                            break;
                        case R.id.breakTv:
                            // The break label without its last character, as in TemplateDetailsActivity.
                            String title = getString(R.string.breakstring);
                            showPeriodPicker(R.layout.dialog_hourly_picker, title.substring(0, title.length() - 1), 23, timeSheet.getBreakTime(), timeSheet, true);
                            break;
                        case R.id.flatHoursTv:
                            // Flat time allows up to 100 hours, unlike the 23-hour cap on breaks.
                            showPeriodPicker(R.layout.number_picker_dialog, getString(R.string.flatTimeSelectMsg), 100, timeSheet.getFlatTime(), timeSheet, false);
                            break;
                        case R.id.commentBtn:
                            new CommentDialog(timeSheet).show(getSupportFragmentManager(), "Comment");
                            break;
                    }
                }
            };
            activityTv.setOnClickListener(onClickListener);
            startTv.setOnClickListener(onClickListener);
            endTv.setOnClickListener(onClickListener);
            breakTv.setOnClickListener(onClickListener);
            flatHoursTv.setOnClickListener(onClickListener);
            page.findViewById(R.id.commentBtn).setOnClickListener(onClickListener);

            // Index 0 in the container does not set the page order: the pager tracks pages by the
            // returned object, matched in isViewFromObject.
            container.addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Each change costs a rebuild of the live pages, but no page keeps a stale position
            // after a removal.
            return POSITION_NONE;
        }
    }

    private void showTimePicker(View v, int time, int position, int minuteInterval) {
        // An unset time (-1) opens the picker at 0:00.
        int[] hm = Util.getHourMinute(Math.max(time, 0));
        new TimePickerFragment(v, hm[0], hm[1], position, timeSheets, pagerAdapter, true, minuteInterval)
                .show(getSupportFragmentManager(), "timePicker");
    }
}
