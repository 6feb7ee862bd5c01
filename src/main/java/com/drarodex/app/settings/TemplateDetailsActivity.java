/*
 * Lets the user edit a saved template: it loads the template's schedule and that schedule's
 * timesheets from DataBase on resume, shows one timesheet per ViewPager page, and writes the name,
 * schedule and every sheet back on pause. Page views are built by the inner pager adapter straight
 * from the static timeSheets vector, and the picker dialogs change those TimeSheet objects (or the
 * schedule) in place before refreshing the pager. The index currentPage is shared by the
 * page-change listener, the previous/next/add/remove handlers and the legacy time listener, so it
 * must stay a valid index into timeSheets. The database is opened in onResume and closed at the
 * end of onPause, so its calls belong between those two.
 */
package com.drarodex.app.settings;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.help.NewFaqActivity;
import com.drarodex.app.helper.DailyParamHelper;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.timesheet.ActivityList;
import com.drarodex.app.timesheet.CommentDialog;
import com.drarodex.app.timesheet.TimePickerFragment;
import com.drarodex.app.utils.Util;

import java.util.Vector;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Implements OnClickListener so initView can register the activity itself on the daily-parameter
 * button; onClick reacts only to that id.
 */
public class TemplateDetailsActivity extends AbsFragmentActivity implements
        OnClickListener {
    /**
     * Same value as the literal key onCreate reads the template parcel from, so callers can put
     * the extra under this constant.
     */
    public static final String KEY_TEMPLATE = "template_id";
    /**
     * Static, so each onCreate replaces it and the listeners, dialogs and fragments handed it all
     * refresh the same adapter.
     */
    private static MyPagerAdapter pagerAdapter;
    /**
     * Static and shared: the adapter reads it on every call, and ActivityList and
     * TimePickerFragment receive it directly. updateView replaces the whole vector with the
     * schedule's stored sheets.
     */
    protected static Vector<TimeSheet> timeSheets = new Vector<>();
    private DataBase database;
    private ViewPager pager;
    private TextView timePickerView;
    private TextView offsetTv;
    private Schedule schedule;
    /**
     * Starts at 0, so initView first shows a zero period until updateView copies the schedule's
     * offset into it on resume.
     */
    private int offsetTime = 0;
    protected TextView pagerTv;
    /**
     * Index of the page in view; the remove button deletes the sheet at this index and the legacy
     * time listener edits it.
     */
    private int currentPage = 0;
    /**
     * The time given to the latest showTimePickerDialog, read back by onCreateDialog and
     * onPrepareDialog for the legacy dialog.
     */
    private int timePickerTime;
    private MyTemplate template;
    /**
     * Every activity, used to show a sheet's activity title and mode; enableActivities is the
     * subset offered for choosing and editing.
     */
    protected Vector<OvertimeActivity> activities = new Vector<>();
    protected Vector<OvertimeActivity> enableActivities = new Vector<>();
    private EditText nameEt;
    /**
     * Display format setting handed to every Util.convertPeriodToString call on this screen.
     */
    private int totalValueFormat;
    /**
     * Id under which the legacy TimePickerDialog is created and prepared via showDialog.
     */
    static final int TIME_DIALOG_ID = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_details);

        // The template is read from a Parcelable extra; without extras the activity is finished.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            template = bundle.getParcelable("template_id");
        }else
            this.finish();
        // Read before initView, which already formats the offset text with it.
        totalValueFormat = manager.getTotalValueFormat();

        // Only constructed here; onResume opens it and onPause closes it.
        database = new DataBase(this);

        initView();
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
        // Reopened on each resume to pair with the close at the end of onPause.
        database.open();
        // Both activity lists are reloaded on every resume, so changes made while this screen was
        // paused show up in the pages.
        activities = database.getAllActivity();
        enableActivities = database.getAllEnabledActivity();
        schedule = database.getSchedule(template.getScheduleId());
        updateView();
        // Run after updateView so the counter and pages reflect the freshly loaded timesheets.
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * Reloads the schedule and its timesheets from the database and shows the template name and
     * offset. currentPage is not reset here; updatePagerText only moves the pager when that index
     * is still inside the new list.
     */
    private void updateView() {
        nameEt.setText(template.getName());

        schedule = database.getSchedule(template.getScheduleId());
        // Swaps in a new vector; the adapter reads the static field on each call, so it picks up
        // the new list without being rebuilt.
        timeSheets = database.getAllTimeSheet(schedule);

        offsetTime = schedule.getOffset();
        offsetTv.setText(Util.convertPeriodToString(offsetTime,
                totalValueFormat));
        nameEt.setText(template.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        String name = nameEt.getText().toString();

        // Stores any offset set on schedule by showOffsetPicker or the legacy time listener.
        database.updateSchedule(schedule);
        template.setName(name);
        database.updateMyTemplate(template);

        // Sheets whose id is -1 are inserted, all others are updated, so every sheet in the list
        // is written on each pause.
        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet tpp = timeSheets.get(i);
            if (tpp.getId() == -1) {
                database.insertTimesheet(tpp);
            } else {
                database.updateTimesheet(tpp);
            }
        }

        // Closed last so every write above runs on the open connection.
        database.close();
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }

    private void initView() {
        nameEt = findViewById(R.id.templateNameEt);
        offsetTv = findViewById(R.id.offsetTv);
        pager = findViewById(R.id.templatePager);
        pagerTv = findViewById(R.id.pagerNumberTv);

        offsetTv.setText(Util.convertPeriodToString(offsetTime,
                totalValueFormat));

        // One adapter per creation, stored in the static field the dialogs and fragments refresh.
        pagerAdapter = new MyPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // A swipe moves currentPage too, so removing deletes the sheet on screen.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePagerText(pagerAdapter, currentPage);
            }
        });

        // The offset text opens the hour/minute picker bound to whichever schedule is loaded at
        // click time.
        offsetTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showOffsetPicker(offsetTv, schedule);
            }
        });
        findViewById(R.id.btn_daily_parameter).setOnClickListener(this);
    }

    /**
     * Scrolls to current when that index exists, shows "page/count", hides the remove button when
     * there are no sheets and rebuilds the pages. E.g. 3 sheets with current 1 shows "2/3"; with
     * no sheets and current 0 it shows "0/0".
     */
    protected void updatePagerText(PagerAdapter pagerAdapter, int current) {
        // Guards setCurrentItem so an index left over from a longer list is not passed to the
        // pager.
        if (timeSheets.size() > current) {
            pager.setCurrentItem(current);
        }
        int temp;
        if (pagerAdapter.getCount() > 0) {
            temp = current + 1;
        } else {
            temp = current;
        }
        pagerTv.setText(temp + "/" + pagerAdapter.getCount());

        if (timeSheets.size() <= 0) {
            findViewById(R.id.removeTimeSheetbtn).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.removeTimeSheetbtn).setVisibility(View.VISIBLE);
        }

        // Because getItemPosition returns POSITION_NONE, this destroys and recreates every page,
        // so edits in the sheets become visible.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search of all activities by id; returns the first match, or null when no activity has
     * that id.
     */
    protected OvertimeActivity getOvertimeActivity(int activityId) {
        OvertimeActivity overtimeActivity = null;
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getId() == activityId) {
                overtimeActivity = activities.get(i);
                return overtimeActivity;
            }
        }
        return overtimeActivity;
    }

    /**
     * Steps back only from page 1 or later, so on page 0 it stays at 0 and just refreshes.
     */
    public void onPagerPreviousBtnClicked(View view) {
        if (pagerAdapter.getCount() >= 1 && currentPage >= 1) {
            currentPage--;
        }
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * Steps forward only while a later page exists: with 3 sheets currentPage stops at 2.
     */
    public void onPagerNextBtnClicked(View view) {
        if ((pagerAdapter.getCount() - 1) > currentPage) {
            currentPage++;
        }
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * addView moves currentPage to the new last index, and updatePagerText then scrolls there.
     */
    public void onAddTimeSheetBtnClicked(View view) {
        pagerAdapter.addView();
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * Deletes the sheet from the database at once, then from the list, and moves back one page
     * unless already on the first. E.g. with 3 sheets on page 2, index 2 is removed and page 1 is
     * shown; on page 0 the former second sheet becomes page 0.
     */
    public void onRemoveTimeSheetBtnClicked(View view) {
        if (timeSheets.size() >= 1) {
            database.deleteTimesheet(timeSheets.get(currentPage));
            timeSheets.remove(currentPage);
            if (currentPage > 0)
                currentPage--;
            pagerAdapter.notifyDataSetChanged();
        }
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * Shows an hour/minute picker preset from _breakTime; OK stores the total in the sheet, shows
     * it in breakTime and refreshes the pager, while Cancel changes nothing.
     */
    private void showBreakTimePicker(final TextView breakTime,
                                     final int _breakTime, final TimeSheet timeSheet) {
        View view = getLayoutInflater().inflate(R.layout.dialog_hourly_picker,
                null);
        Builder builder = new Builder(this);
        final NumberPicker hourPicker = (NumberPicker) view
                .findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = (NumberPicker) view
                .findViewById(R.id.minNumberPicker);

        int[] pos = Util.getHourMinute(_breakTime);

        // Hours are capped at 23, so a break picked here is at most 23 hours 59 minutes.
        hourPicker.setMaxValue(23);
        minPicker.setMaxValue(59);
        hourPicker.setValue(pos[0]);
        minPicker.setValue(pos[1]);

        String title = getString(R.string.breakstring);

        // The title is the break label with its last character removed.
        builder.setTitle(title.substring(0, title.length() - 1));
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hr = hourPicker.getValue();
                        int min = minPicker.getValue();

                        int total = Util.getHoursToMinute(hr, min);
                        breakTime.setText(Util.convertPeriodToString(total,
                                totalValueFormat));
                        timeSheet.setBreakTime(total);
                        dialog.dismiss();
                        // Pages are rebuilt so every view of this sheet shows the new break.
                        pagerAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setView(view);
        builder.show();
    }

    /**
     * Builds plain page views from the static timeSheets vector; nothing is cached or saved, so
     * every refresh rebuilds pages from the current sheet data.
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Appends a fresh sheet and points currentPage at it; the caller must still call
         * updatePagerText to scroll there.
         */
        public void addView() {
            timeSheets.add(getNewTimesheet());
            notifyDataSetChanged();
            currentPage = getCount() - 1; // moves to NEW view
        }

        /**
         * Needs schedule loaded (it is set in onResume), since the new sheet takes the schedule's
         * id and offset time; both check-in/out colours start grey.
         */
        public TimeSheet getNewTimesheet() {
            int defaultEndOffset = schedule.getOffsetTime();
            int scheduleId = schedule.getId();
            TimeSheet.CheckInOutButtonColor checkInButtonColor = TimeSheet.CheckInOutButtonColor.GREY;
            TimeSheet.CheckInOutButtonColor checkOutButtonColor = TimeSheet.CheckInOutButtonColor.GREY;
            return new TimeSheet(-1f, "", -1, -1, defaultEndOffset, -1, 0, 0, scheduleId, checkInButtonColor, checkOutButtonColor);
        }

        @Override
        public int getCount() {
            return timeSheets.size();
        }

        public TimeSheet getItem(int position) {
            return timeSheets.get(position);
        }

        /**
         * Only delegates to the base class.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Inflates a timesheet form for the sheet at position, hides the next-day label and
         * check-in/out buttons, shows rows to suit the sheet's activity, fills in stored values
         * and wires edit listeners that capture position.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.timesheet_input, null);
            final TextView activityTv = (TextView) view
                    .findViewById(R.id.activityInputTv);
            final TextView startTv = view.findViewById(R.id.startTv);
            final TextView endTv = view.findViewById(R.id.endTv);
            final TextView breakTv = view.findViewById(R.id.breakTv);
            final TextView flatHoursTv = (TextView) view
                    .findViewById(R.id.flatHoursTv);
            final EditText amountEt = (EditText) view
                    .findViewById(R.id.amountTv);
            TextView nextDayTv = view.findViewById(R.id.nextTv);
            nextDayTv.setVisibility(View.GONE);
            view.findViewById(R.id.checkInBtn).setVisibility(View.GONE);
            view.findViewById(R.id.checkOutBtn).setVisibility(View.GONE);
            Button commentBtn = view.findViewById(R.id.commentBtn);

            Button settingsBtn = (Button) view
                    .findViewById(R.id.btn_activity_settings);

            // On screens 480 pixels wide or narrower, the activity settings button is hidden.
            if (isSmallDevice())
                settingsBtn.setVisibility(View.GONE);

            final TimeSheet sheets = getItem(position);
            if (sheets != null) {
                final OvertimeActivity activity = getOvertimeActivity(sheets
                        .getActivityId());
                settingsBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Looks only among enabled activities, so a sheet whose activity is
                        // disabled or unknown opens the activity list instead of the editor.
                        OvertimeActivity overtimeActivity = getEnableActivity(sheets
                                .getActivityId());
                        if (overtimeActivity == null) {
                            startActivity(new Intent(
                                    TemplateDetailsActivity.this,
                                    OvertimeActListActivity.class));
                        } else {
                            Intent intent = new Intent(
                                    TemplateDetailsActivity.this,
                                    EditOvertimeActActivity.class);
                            intent.putExtra(
                                    "DefineOvertimeActivityAddActivity_key",
                                    overtimeActivity);
                            startActivity(intent);
                        }
                    }
                });
                // When the sheet's activity is not found, the time fields stay disabled and the
                // activity title is left as laid out.
                if (activity == null) {
                    view.findViewById(R.id.startTv).setEnabled(false);
                    view.findViewById(R.id.endTv).setEnabled(false);
                    view.findViewById(R.id.breakTv).setEnabled(false);
                } else {
                    activityTv.setText(activity.getTitle());
                    view.findViewById(R.id.startTv).setEnabled(true);
                    view.findViewById(R.id.endTv).setEnabled(true);
                    view.findViewById(R.id.breakTv).setEnabled(true);
                    // Flat mode shows only the flat-hours row; the start, end and break rows are
                    // hidden.
                    if (activity.isFlatMode()) {
                        view.findViewById(R.id.timesheetStartRelative)
                                .setVisibility(View.GONE);
                        view.findViewById(R.id.timesheetEndRelative)
                                .setVisibility(View.GONE);
                        view.findViewById(R.id.timesheetBreakRelative)
                                .setVisibility(View.GONE);
                        view.findViewById(R.id.timesheetFlatHrRelative)
                                .setVisibility(View.VISIBLE);
                        // Only for user-default flat activities is the flat time written here; the
                        // later hours check writes it again for any value other than -1.
                        if (activity.isUserDefault()) {
                            flatHoursTv.setText(Util.convertPeriodToString(
                                    sheets.getFlatTime(), false,
                                    totalValueFormat));
                        }
                    } else {
                        view.findViewById(R.id.timesheetFlatHrRelative)
                                .setVisibility(View.GONE);
                        view.findViewById(R.id.timesheetStartRelative)
                                .setVisibility(View.VISIBLE);
                        view.findViewById(R.id.timesheetEndRelative)
                                .setVisibility(View.VISIBLE);
                        // In time mode the break row appears only when the activity's
                        // break-flat-hours flag is set.
                        if (activity.isBreakFlatHours()) {
                            view.findViewById(R.id.timesheetBreakRelative)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.timesheetBreakRelative)
                                    .setVisibility(View.GONE);
                        }
                    }
                    if (activity.isShowAmount()) {
                        view.findViewById(R.id.timesheetAmountRelative)
                                .setVisibility(View.VISIBLE);
                        // The activity's amount is shown first; a sheet amount other than -1
                        // replaces it below.
                        amountEt.setText(activity.getAmount() + "");
                    } else {
                        view.findViewById(R.id.timesheetAmountRelative)
                                .setVisibility(View.GONE);
                    }
                }
                // The same object as sheets, fetched again by position.
                TimeSheet tpp = getItem(position);
                int start = tpp.getStartTime();
                int end = tpp.getEndTime();
                int _break = tpp.getBreakTime();
                int hours = tpp.getFlatTime();
                float amount = tpp.getAmount();

                // A time style of 0 means 12-hour display; any other value means 24-hour.
                int timeStyle = manager.getTimeStyle();
                boolean is24Hours = false;
                if (timeStyle != 0) {
                    is24Hours = true;
                }

                // A value of -1 marks an unset field, which keeps the layout's own text.
                if (start != -1) {
                    startTv.setText(is24Hours ? Util.getTimeString(start) : Util
                            .getTimeStringIn12HourFormat(start));
                }
                if (end != -1) {
                    endTv.setText(is24Hours ? Util.getTimeString(end) : Util
                            .getTimeStringIn12HourFormat(end));
                }
                if (_break != -1) {
                    breakTv.setText(Util.convertPeriodToString(_break,
                            totalValueFormat));
                }
                if (hours != -1) {
                    flatHoursTv.setText(Util.convertPeriodToString(hours,
                            totalValueFormat));
                }
                if (amount != -1f) {
                    amountEt.setText(amount + "");
                }
            }

            // Added after the amount text is set, so filling the field does not write back. Each
            // change parses the text into the sheet at this page's position; empty text leaves the
            // stored amount, and text that fails to parse is logged and ignored.
            amountEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (s.length() > 0) {
                        try {
                            float amount = Float.parseFloat(amountEt.getText()
                                    .toString());
                            timeSheets.get(position).setAmount(amount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // One listener for the page's fields dispatches on view id, and the captured position
            // makes each page edit its own sheet.
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    switch (v.getId()) {
                        case R.id.activityInputTv:
                            // The dialog offers only enabled activities.
                            new ActivityList(
                                    TemplateDetailsActivity.this,
                                    activityTv,
                                    position,
                                    enableActivities,
                                    timeSheets,
                                    schedule, pagerAdapter)
                                    .show(getSupportFragmentManager(),"ActivityList");
                            break;
                        // Passing true lets the legacy dialog follow the user's 12/24-hour
                        // setting; the minute step comes from manager's start interval, or the end
                        // interval for the end field.
                        case R.id.startTv:
                            showTimePickerDialog(
                                    v,
                                    getItem(position).getStartTime(),
                                    position,
                                    true,
                                    manager.getTimeIntervalStart());
                            break;

                        case R.id.endTv:
                            showTimePickerDialog(v,
                                    getItem(position).getEndTime(),
                                    position,
                                    true,
                                    manager.getTimeIntervalEnd());
                            break;
                        case R.id.breakTv:
                            // Breaks use the hour/minute number picker, not a clock, and the sheet
                            // object itself is handed over for updating.
                            showBreakTimePicker(
                                    (TextView) v,
                                    getItem(position).getBreakTime(),
                                    getItem(position));
                            break;
                        case R.id.commentBtn:
                            // The dialog receives the sheet object, so comments are saved with it
                            // on pause.
                            new CommentDialog(timeSheets.get(position))
                                    .show(getSupportFragmentManager(), "Comment");
                            break;
                        case R.id.flatHoursTv:
                            // Flat hours use the number picker, which writes into timeSheets at
                            // this position.
                            showNumberPicker(v, getItem(position)
                                    .getFlatTime(), position);
                            break;

                        default:
                            break;
                    }
                }

            };
            activityTv.setOnClickListener(onClickListener);
            startTv.setOnClickListener(onClickListener);
            endTv.setOnClickListener(onClickListener);
            breakTv.setOnClickListener(onClickListener);
            commentBtn.setOnClickListener(onClickListener);
            flatHoursTv.setOnClickListener(onClickListener);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * Nothing is saved, so after a restore the pages come only from timeSheets.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be destroyed and rebuilt on each notifyDataSetChanged, which is
            // how dialog edits reach the visible pages.
            return POSITION_NONE;
        }

    }

    /**
     * Lets the user pick 0-100 hours and 0-59 minutes; OK stores the total in the sheet at index
     * and shows a zero-padded "hh : mm" text. E.g. 7 h 5 min shows "07 : 05" and 100 h shows "100
     * : 00"; the pager is not refreshed here.
     */
    public void showNumberPicker(final View button, int hours, final int index) {
        final TextView tv = (TextView) button;
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog,
                null);
        Builder builder = new Builder(this);
        final NumberPicker hourPicker = (NumberPicker) view
                .findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = (NumberPicker) view
                .findViewById(R.id.minNumberPicker);

        builder.setTitle(getString(R.string.flatTimeSelectMsg));

        int[] pos = Util.getHourMinute(hours);
        hourPicker.setMaxValue(100);
        hourPicker.setMinValue(0);
        hourPicker.setValue(pos[0]);
        minPicker.setMaxValue(59);
        minPicker.setMinValue(0);
        minPicker.setValue(pos[1]);

        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hr = hourPicker.getValue();
                        int min = minPicker.getValue();
                        String hr1 = hr > 9 ? hr + "" : ("0" + hr);
                        String min1 = min > 9 ? min + "" : ("0" + min);
                        String wholeTime = hr1 + " : " + min1;
                        timeSheets.get(index)
                                .setFlatTime(Util.getHoursToMinute(hr, min));
                        tv.setText(wholeTime);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setView(view);
        builder.show();
    }

    /**
     * Same search as getOvertimeActivity but over enabled activities only; null when the id is not
     * among them.
     */
    protected OvertimeActivity getEnableActivity(int activityId) {
        OvertimeActivity overtimeActivity = null;
        for (int i = 0; i < enableActivities.size(); i++) {
            if (enableActivities.get(i).getId() == activityId) {
                overtimeActivity = enableActivities.get(i);
                return overtimeActivity;
            }
        }
        return overtimeActivity;
    }

    /**
     * Presets the picker from the schedule's offset and allows 0-999 hours; OK writes the total
     * into that schedule and the text, and onPause stores it.
     */
    private void showOffsetPicker(final View button, final Schedule schedule) {
        final TextView tv = (TextView) button;
        View view = getLayoutInflater().inflate(R.layout.number_picker_dialog,
                null);
        Builder builder = new Builder(this);
        final NumberPicker hourPicker = (NumberPicker) view
                .findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = (NumberPicker) view
                .findViewById(R.id.minNumberPicker);

        builder.setTitle(getString(R.string.offset));

        int[] pos = Util.getHourMinute(schedule.getOffset());
        hourPicker.setMaxValue(999);
        hourPicker.setMinValue(0);
        hourPicker.setValue(pos[0]);
        minPicker.setMaxValue(59);
        minPicker.setMinValue(0);
        minPicker.setValue(pos[1]);

        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int total = Util.getHoursToMinute(hourPicker.getValue(),
                                minPicker.getValue());
                        String offsetText = Util.convertPeriodToString(total,
                                totalValueFormat);
                        tv.setText(offsetText);
                        schedule.setOffset(total);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setView(view);
        builder.show();
    }

    /**
     * When false, the legacy dialog is forced to 24-hour mode; callers in this class pass true.
     */
    private boolean checkTimeFormat = true;

    /**
     * On Honeycomb or later, a TimePickerFragment receives the list, position and adapter and
     * handles the result itself. Otherwise the view and time are kept in fields for the legacy
     * dialog, whose listener edits the sheet at currentPage.
     */
    public void showTimePickerDialog(View v, int time, int position,
                                     boolean timeStyle, int minuteInterval) {

        int[] pos = Util.getHourMinute(time);
        timePickerView = (TextView) v;
        timePickerTime = time;

        if (Util.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
            new TimePickerFragment(v, pos[0], pos[1], position, timeSheets,
                    pagerAdapter, timeStyle, minuteInterval)
                    .show(getSupportFragmentManager(), "timePicker");
        } else {
            checkTimeFormat = timeStyle;
            showDialog(TIME_DIALOG_ID);
        }
    }

    /**
     * Builds the legacy dialog once for its id; it is 24-hour unless checkTimeFormat is set and
     * manager's time style is 0.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                // set time picker as current time
                boolean mode24Hour = true;
                if (checkTimeFormat)
                    mode24Hour = manager.getTimeStyle() != 0;
                int[] pos = Util.getHourMinute(timePickerTime);
                return new TimePickerDialog(this, timePickerListener, pos[0],
                        pos[1], mode24Hour);

        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // showDialog reuses the dialog made first, so each showing gets the time it was given.
        if (id == TIME_DIALOG_ID) {
            int[] pos = Util.getHourMinute(timePickerTime);
            ((TimePickerDialog) dialog).updateTime(pos[0], pos[1]);
        }
    }

    /**
     * Applies the legacy dialog's result to the field remembered in timePickerView; sheet fields
     * are changed on the sheet at currentPage, not on the page that opened the dialog.
     */
    private OnTimeSetListener timePickerListener = new OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            switch (timePickerView.getId()) {
                case R.id.breakTv:
                    timeSheets.get(currentPage)
                            .setBreakTime(
                                    Util.getHoursToMinute(selectedHour,
                                            selectedMinute));
                case R.id.flatHoursTv:
                    timeSheets.get(currentPage).setFlatTime(
                            Util.getHoursToMinute(selectedHour, selectedMinute));
                // For the offset text the schedule is updated and the text set directly, e.g. 2:15
                // shows 2 * 60 + 15 = 135 minutes formatted; the early return skips the pager
                // refresh.
                case R.id.offsetTv:
                    if (schedule != null) {
                        schedule.setOffset(Util.getHoursToMinute(selectedHour,
                                selectedMinute));
                        timePickerView
                                .setText(Util.convertPeriodToString(selectedHour
                                                * 60 + selectedMinute,
                                        totalValueFormat));
                        return;
                    }
                    break;
                case R.id.endTv:
                    timeSheets.get(currentPage)
                            .setEndTime(
                                    Util.getHoursToMinute(selectedHour,
                                            selectedMinute));
                    break;
                case R.id.startTv:
                    timeSheets.get(currentPage).setStartTime(
                            Util.getHoursToMinute(selectedHour, selectedMinute));
                    break;
                default:
                    break;
            }
            // Rebuilds the pages so the changed start or end time is shown.
            pagerAdapter.notifyDataSetChanged();
        }
    };

    public void onInfoBtnClicked(View v) {
        Intent intent = new Intent(this, NewFaqActivity.class);
        startActivity(intent);
    }

    /**
     * Creates the schedule's working-day item on first use, then opens the daily-parameter dialog
     * for it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_daily_parameter:
                WorkingDayItem workingDayItem;
                workingDayItem = schedule.getWorkingDayItem();
                if (workingDayItem == null) {
                    // Two default conditions are inserted first so their new ids can be stored in
                    // the working-day item.
                    Condition condition1 = Condition.defaultCondition();
                    Condition condition2 = Condition.defaultCondition();
                    condition1.setId((int) MyOvertimeApplication.get()
                            .getDbManager().insertCondition(condition1));
                    condition2.setId((int) MyOvertimeApplication.get()
                            .getDbManager().insertCondition(condition2));
                    // An id of -1 is treated as a failed insert, and the dialog is then not shown.
                    if (condition1.getId() == -1 || condition2.getId() == -1)
                        break;
                    workingDayItem = new WorkingDayItem(-1, true,
                            schedule.getOffset(), condition1.getId(),
                            condition2.getId(),
                            true, -1, -1);
                    workingDayItem.setCondition1(condition1);
                    workingDayItem.setCondition2(condition2);
                    // The item takes the id its insert returns and is attached to the schedule in
                    // memory, so later clicks reuse it.
                    workingDayItem.setId((int) MyOvertimeApplication.get()
                            .getDbManager().insertWorkingDayItem(workingDayItem));
                    schedule.setWorkingDayItem(workingDayItem);
                }
                final DailyParamHelper dailyParamHelper = new DailyParamHelper(
                        this, workingDayItem);
                dailyParamHelper.showDialog();
                break;
        }
    }

    /**
     * Reports whether the display is at most 480 pixels wide. The width starts from the window
     * metrics; on API 14-16 the raw width and on API 17+ the real size are read by reflection
     * instead, and a failing call keeps the earlier value. E.g. a 480x800 display returns true.
     */
    private boolean isSmallDevice() {
        Display dm = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dm.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth")
                        .invoke(dm);
                heightPixels = (Integer) Display.class
                        .getMethod("getRawHeight").invoke(dm);
            } catch (Exception e) {
                /* ignore */
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(dm,
                        realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception e) {
                /* ignore */
            }
        }
        return widthPixels <= 480;
    }

    /**
     * Returns the diagonal in inches from pixel size and density: for 1080x1920 at 480 dpi,
     * sqrt(2.25² + 4²) = sqrt(21.0625) ≈ 4.59.
     */
    public double getDisplaySizeAsInch() {
        DisplayMetrics dm = new DisplayMetrics();
        // ACTUAL DIMENSIONS
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int x = dm.widthPixels; // Pixel dimensions of your drawing surface
        int y = dm.heightPixels; // Pixel dimensions of your drawing surface
        int densityDpi = dm.densityDpi; // Screen density in dots per inch
        double displaySize = Math.sqrt(Math.pow((double) x / densityDpi, 2d)
                + Math.pow((double) y / densityDpi, 2d));
        return displaySize;
    }
}
