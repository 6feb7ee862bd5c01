/*
 * Builds an on-screen overtime report for a date range and keeps a text copy of every row for
 * export. onCreate reads the range, the selected activities and the column flags from the intent.
 * onResume opens the database and starts ReportGenerateAsync, which loads schedules and activities
 * while holding the database lock, then posts generateReportView to the UI thread.
 * generateReportView sums each schedule's time sheets into in-range figures and running balances,
 * adds one row view per time sheet plus day totals and footers, and fills activityReports. The
 * email button passes that list to GenerateEmailFileTask after a purchase check and, on some API
 * levels, a storage permission check. onPause cancels the load and closes the database.
 */
package com.drarodex.app.reports.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarodex.app.AbsActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.PInfo;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.settings.ExportMailActivity;
import com.drarodex.app.utils.BooleanArray;
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Several fields are shared between threads: the load task writes schedules and activities on a
 * background thread, and generateReportView then reads them on the UI thread. activityReports
 * gains one record per rendered row, in display order, and the export task reads that list.
 */
public class ActivityReportActivity extends AbsActivity {

    /**
     * Request code for opening ExportMailActivity; onActivityResult only uses it to refresh the
     * email button icon, because that screen can change the save-locally and mail app settings.
     */
    final int REPORT_SETTINGS_RQST = 90;
    /**
     * Request code matched in onRequestPermissionsResult to continue the export after the storage
     * permission dialog.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Deprecated
    public static final String KEY_FILTERED = "jakls_nfld";
    /**
     * Intent extra keys read in onCreate: KEY_ID holds a parcelable list of the chosen activities,
     * the two millisecond values bound the range, and KEY_ENABLED holds a BooleanArray of column
     * flags.
     */
    public static final String KEY_ID = "idslajl";
    public static final String KEY_START_DATE_MILI = "key_start_day_milli";
    public static final String KEY_END_DATE_MILI = "key_end_date_milli";
    public static final String KEY_ENABLED = "key_enable_field";
    private Vector<OvertimeActivity> activities;
    private Vector<Schedule> schedules;
    private DataBase dataBase;
    private Date fromDate, toDate;
    private ArrayList<OvertimeActivity> mActivities;
    /**
     * The KEY_ENABLED flags with every entry inverted. The same array goes to every row view and
     * to the export task, so both read the flags the same way.
     */
    private boolean[] optionIndex;
    private LinearLayout reportRootLayout;
    private TextView balanceRangeTv = null, balanceStartRangeTv = null, balanceEndRangeTv = null;
    private View reportView, progressView;
    private int totalValueFormat, ROW_PADDING = 0;
    private String totalString, totalAmountString;
    /**
     * True when the caller passed at least one activity. It switches generateReportView to title
     * filtering, hides the balance figures and changes how the title column width is measured.
     */
    private boolean isFilterResult = false;
    private OvertimeActivity filterActivity = null;
    private ReportGenerateAsync async;
    private String activityNames;
    private ImageButton imageButtonDropboxBackup;
    protected DateFormat formatter;
    /**
     * Rebuilt on each load: cleared in the task, then filled with one record per time sheet row,
     * per day total row and per footer row, in the order they are added to the layout.
     */
    private ArrayList<ActivityReport> activityReports = new ArrayList<ActivityReport>();
    private boolean is24HourMode = false, isDecimal = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        formatter = Util.getDateShortFormat();
        ROW_PADDING = (int) Util.convertPixelsToDp(3, this);
        dataBase = new DataBase(this);
        // Time style 0 means 12-hour display, and any other value means 24-hour. Style 2 also
        // selects decimal output for totals, so 2 gives 24-hour rows with decimal totals.
        is24HourMode = manager.getTimeStyle() != 0;
        isDecimal = manager.getTimeStyle() == 2;
        totalValueFormat = manager.getTotalValueFormat();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromDate = new Date(bundle.getLong(KEY_START_DATE_MILI));
            toDate = new Date(bundle.getLong(KEY_END_DATE_MILI));
            mActivities = bundle.getParcelableArrayList(KEY_ID);
            // An empty list means no filter, and every activity is reported with the balance
            // figures shown.
            isFilterResult = mActivities.size() > 0;
            // The array is cloned before the flags are flipped, so the BooleanArray taken from the
            // extras keeps its original values. A true in the extras becomes false here.
            optionIndex = ((BooleanArray) bundle.getParcelable(KEY_ENABLED)).getBooleanArray().clone();
            for (int i = 0; i < optionIndex.length; i++)
                optionIndex[i] = !optionIndex[i];
        }

        // initView formats fromDate and toDate and reads mActivities, so it must run after the
        // extras are read.
        initView();

    }

    @Override
    protected void onResume() {
        // The base class field view is assigned before super.onResume() runs.
        view = findViewById(R.id.rootlinear);
        super.onResume();
        // The database is opened on every resume because onPause closes it. The report is rebuilt
        // from scratch each time, which also picks up changes made on the settings screen.
        dataBase.open();
        // A new task is created each time, because an AsyncTask can only be executed once. The
        // reference is kept so onPause can cancel it.
        async = new ReportGenerateAsync();
        async.execute();
    }

    @Override
    protected void onPause() {
        // The load task is cancelled before the database is closed, and the close waits for a
        // background query already running, so no query runs against a closed database.
        if (async != null) {
            async.cancel(true);
            async = null;
        }
        synchronized (dataBase) {
            dataBase.close();
        }
        super.onPause();
    }

    /**
     * Binds the header views, shows the range dates and sets up the button listeners. It also
     * chooses which summary views are visible, depending on whether a filter is active.
     */
    private void initView() {
        TextView fromTextView = findViewById(R.id.fromDateTextView);
        TextView toTextView = findViewById(R.id.toDateTextView);
        balanceRangeTv = findViewById(R.id.balanceRangeTextView);
        balanceStartRangeTv = findViewById(R.id.balanceStartRangeTextView);
        balanceEndRangeTv = findViewById(R.id.balanceEndRangeTextView);
        imageButtonDropboxBackup = findViewById(R.id.ibtn_dropbox_backup);
        reportView = findViewById(R.id.activityReportBaseRelative);
        progressView = findViewById(R.id.progressView);
        reportRootLayout = findViewById(R.id.activityReportLinear);
        // Clears any leftover rows before the load task adds new ones.
        reportRootLayout.removeAllViews();
        fromTextView.setText(formatter.format(fromDate));
        toTextView.setText(formatter.format(toDate));
        // The button is hidden, but its listener is still set. That listener starts the export
        // task with the final argument true, while the email button passes the save-locally
        // setting instead.
        imageButtonDropboxBackup.setVisibility(View.GONE);
        imageButtonDropboxBackup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new GenerateEmailFileTask(ActivityReportActivity.this, activityReports,
                        balanceStartRangeTv.getText().toString(), balanceEndRangeTv.getText().toString(), balanceRangeTv.getText().toString(),
                        fromDate, toDate, mActivities, optionIndex, true).execute();

            }
        });

        // With a filter, the activity name row is shown and the three balance values and their
        // labels are hidden. The balances are still computed in generateReportView but not
        // displayed.
        if (isFilterResult) {
            TextView activityNameTv = findViewById(R.id.activityNameTv);
            // Joins the selected titles as "A, B, " and then cuts off the last two characters. For
            // example, titles Work and Trip give "Work, Trip", and a single title Work gives
            // "Work".
            String s = "";
            for (OvertimeActivity activity : mActivities) {
                String text = activity.getTitle();
                s = s+text+", ";
            }
            s = s.substring(0, s.length()-2);
            activityNameTv.setText(activityNames = s);
            findViewById(R.id.activityNameLinear).setVisibility(View.VISIBLE);
            findViewById(R.id.balanceEndRangeTextView).setVisibility(View.GONE);
            findViewById(R.id.text5).setVisibility(View.GONE);
            findViewById(R.id.balanceStartRangeTextView).setVisibility(View.GONE);
            findViewById(R.id.text4).setVisibility(View.GONE);
            findViewById(R.id.balanceRangeTextView).setVisibility(View.GONE);
            findViewById(R.id.text3).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activityNameLinear).setVisibility(View.GONE);
            findViewById(R.id.balanceEndRangeTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.text5).setVisibility(View.VISIBLE);
            findViewById(R.id.balanceStartRangeTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.text4).setVisibility(View.VISIBLE);
            findViewById(R.id.balanceRangeTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.text3).setVisibility(View.VISIBLE);
        }

        ImageButton imageButtonEmail = findViewById(R.id.ibtn_email);
        // The export button shows a download icon when reports are saved locally. Otherwise it
        // shows the icon of the package named by the second element of the selected mail app
        // setting, and it keeps the layout's icon if that lookup returns null.
        if (manager.isSaveReportToLocalEnabled()) {
            imageButtonEmail.setImageResource(R.drawable.ic_download);
        } else {
            PInfo pInfo = Util.getPInfo(manager.getSelectedMailApp()[1], this);
            if (pInfo != null) {
                imageButtonEmail.setImageDrawable(pInfo.icon);
            }
        }

        // Opens the export settings screen for a result, so the icon can be refreshed on return.
        findViewById(R.id.ibtn_report_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityReportActivity.this, ExportMailActivity.class);
                startActivityForResult(intent, REPORT_SETTINGS_RQST);
            }
        });

    }

    /**
     * Callers pass the schedule's date first, then the range start and end. It returns true when
     * start <= date <= end, with both ends inclusive. For example, a range 100..200 gives true for
     * 100 and 200, and false for 99 and 201.
     */
    private boolean datesBetweenDate(long fromDate, Date toDate, Date compareDate) {
        if (fromDate < toDate.getTime())
            return false;

        if (fromDate > compareDate.getTime())
            return false;
        return true;
    }

    /**
     * Runs on the UI thread after schedules and activities are loaded. It first measures column
     * widths, then walks every schedule and its time sheets twice: once for sums limited to the
     * range and once for sums over every loaded schedule. It adds row views and records, then
     * writes the three balances and the footer rows.
     */
    private void generateReportView() {
        // Minimum widths for the title and comment columns in pixels, converted from dp. They are
        // wider when the portrait_only resource is false.
        int widthMax = Util.convertDpToPixel(65, this), amountMax = Util.convertDpToPixel(75, this);
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            widthMax = Util.convertDpToPixel(85, this);
            amountMax = Util.convertDpToPixel(110, this);
        }
        // A throwaway TextView with the report text size, used only for its Paint, so measured
        // widths match the rendered rows.
        TextView textView = new TextView(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.report_text_size));
        textView.setSingleLine(true);
        Paint pp = textView.getPaint();
        // With a filter, only the selected titles widen the column. Without one, every title
        // referenced by a time sheet is measured, which needs an extra database query per
        // schedule.
        if (isFilterResult)
            for (OvertimeActivity activity : mActivities) {
                int len = (int) pp.measureText(activity.getTitle(), 0, activity.getTitle().length());
                if ((widthMax) < len)
                    widthMax = len;
            }
        else
            for (int i = 0; i < schedules.size(); i++) {
                Schedule schedule = schedules.get(i);
                Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
                for (int j = 0; j < timeSheets.size(); j++) {
                    OvertimeActivity activity = getActivity(timeSheets.get(j));
                    if (activity == null)
                        continue;
                    int len = (int) pp.measureText(activity.getTitle(), 0, activity.getTitle().length());
                    if ((widthMax) < len)
                        widthMax = len;
                }
            }
        // Widens the comment column to the longest comment among time sheets that pass the filter.
        // Twenty pixels are added to each measurement, so a 100-pixel comment needs 120.
        for (int i = 0; i < schedules.size(); i++) {
            Schedule schedule = schedules.get(i);
            Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
            for (int j = 0; j < timeSheets.size(); j++) {
                TimeSheet timeSheet = timeSheets.get(j);
                OvertimeActivity activity = getActivity(timeSheet);
                boolean isFound = false;
                if (isFilterResult) {
                    for (OvertimeActivity activity2 : mActivities) {
                        if (activity != null && activity2.getTitle().equals(activity.getTitle()))
                            isFound = true;
                    }

                } else
                    isFound = true;
                if (!isFound)
                    continue;
                if (activity != null) {
                    int len = (int) pp.measureText(timeSheet.getComments(), 0, timeSheet.getComments().length()) + 20;
                    if ((amountMax) < len)
                        amountMax = len;
                }
            }
        }
        // Extra 15 dp margin added once, after the maximum is found.
        amountMax += Util.convertDpToPixel(15, getApplicationContext());
        LinearLayout linearLayout = findViewById(R.id.activityReportHeaderLinear);
        linearLayout.removeAllViews();
        reportRootLayout.removeAllViews();
        // The header row uses the same widths as the body rows, so the columns line up.
        ActivityReportRowView headerView = new ActivityReportRowView(this, activities, isFilterResult, optionIndex,
                widthMax, amountMax);
        headerView.bindDataForHeaderView();
        linearLayout.addView(headerView.getHeaderView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View vView = new View(this);
        vView.setBackgroundColor(getResources().getColor(R.color.border_color));
        linearLayout.addView(vView, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        // Range accumulators (tvalue, tbreak, rangeBalance, totalAmount, totalOwnAmount, tbonus,
        // totalOffset, amount) only grow for schedules inside the range. totalBalance grows for
        // every schedule the query returns. The start balance is later derived from the difference
        // between the two.
        int tvalue = 0, maxLen = 0, tbreak = 0, totalBalance = 0, rangeBalance = 0, maxAmountLen = 0,
                totalAmount = 0, totalOwnAmount = 0, tbonus = 0, totalOffset = 0;
        float amount = 0;

        for (int i = 0; i < schedules.size(); i++) {
            Schedule scheduleO = schedules.get(i);
            // Decides whether this schedule is drawn and counted in the range figures. Schedules
            // outside the range still feed totalBalance.
            boolean isDateIn = datesBetweenDate(scheduleO.getScheduleDate(), fromDate, toDate);
            Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(scheduleO);
            WorkingDayItem itemO = scheduleO.getWorkingDayItem();
            Condition condition1 = null, condition2 = null;
            if (itemO != null) {
                condition1 = itemO.getCondition1();
                condition2 = itemO.getCondition2();
            }
            // Per-schedule sums. total, min, bonus and offset cover the in-range figures only.
            // totalLocal, bonusMin, bonusTotal, amountTotal and offsetLocal are always updated and
            // feed the running balance and the day total row.
            int total = 0, offset = 0, min = 0, bonusMin = 0, totalLocal = 0, offsetLocal = 0,
                    amountTotal = 0, bonusTotal = 0, bonus = 0;
            float amount1 = 0;
            boolean isFirst = true;
            boolean isView = false;
            // a day total row is only added when the day has more than one row
            boolean isMultiRow = false;
            for (int j = 0; j < timeSheets.size(); j++) {
                TimeSheet timeSheet = timeSheets.get(j);
                OvertimeActivity activity = getActivity(timeSheet);
                // A time sheet whose activity id matches no loaded activity is skipped entirely:
                // it gets no row and adds nothing to any sum.
                if (activity == null)
                    continue;
                boolean isFound = false;
                // The filter compares activities by title, not by id, so two activities with the
                // same title are both included.
                if (isFilterResult) {
                    for (OvertimeActivity activity2 : mActivities) {
                        if (activity2.getTitle().equals(activity.getTitle()))
                            isFound = true;
                    }

                } else
                    isFound = true;
                if (!isFound)
                    continue;
                if (isDateIn)
                    if (timeSheet.getComments().length() > maxLen)
                        maxLen = timeSheet.getComments().length();
                // Estimate-mode activities count toward the worked totals and the balance.
                // Non-estimate activities only add to the own-account figures in the else branch.
                if (activity.isEstimateMode()) {

                    if (isDateIn) {
                        if (!activity.isFlatMode()) {
                            // A negative start or end time ends this iteration. The time sheet
                            // then contributes nothing and gets no row view.
                            if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                                continue;

                            // Times are minutes since midnight, so an end before the start means
                            // the shift crosses midnight. For example, 22:00 (1320) to 02:00 (120)
                            // gives 1440 - 1320 + 120 = 240 minutes. The duration is weighted by
                            // the activity's hourly rate in the amount sums, while min keeps the
                            // raw minutes.
                            if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                                if (!activity.isOwnAccount()) {
                                    total += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();
                                    min += 1440 - timeSheet.getStartTime() + timeSheet.getEndTime();
                                    totalAmount += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();
                                } else
                                    totalOwnAmount += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();
                            } else {
                                if (!activity.isOwnAccount()) {
                                    total += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                                    min += timeSheet.getEndTime() - timeSheet.getStartTime();
                                    totalAmount += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                                } else
                                    totalOwnAmount += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                            }
                            // Breaks are only subtracted when the activity deducts them.
                            // Own-account activities take them from their own amount, and others
                            // take them from the worked totals and minutes.
                            if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                                if (activity.isOwnAccount()) {
                                    totalOwnAmount -= timeSheet.getBreakTime() * activity.getHourlyRate();
                                } else {
                                    total -= timeSheet.getBreakTime() * activity.getHourlyRate();
                                    min -= timeSheet.getBreakTime();
                                    totalAmount -= timeSheet.getBreakTime() * activity.getHourlyRate();
                                }
                                tbreak += timeSheet.getBreakTime();
                            }
                            // The per-sheet time bonus needs both conditions of the working day,
                            // and it is only computed for activities that are not own-account.
                            if (!activity.isOwnAccount())
                                if (condition1 != null && condition2 != null)
                                    bonus += TimeBonusCalculator.getInstance().calculateBonus(condition1, condition2, timeSheet.getStartTime(),
                                            timeSheet.getEndTime(), timeSheet.getBreakTime());
                        } else {
                            // A flat entry either reduces or adds its flat time, weighted by the
                            // hourly rate. min changes by the raw flat minutes.
                            if (activity.isOvertimeReduce()) {
                                if (!activity.isOwnAccount()) {
                                    total -= timeSheet.getFlatTime() * activity.getHourlyRate();
                                    min -= timeSheet.getFlatTime();
                                    totalAmount -= timeSheet.getFlatTime() * activity.getHourlyRate();
                                } else
                                    totalOwnAmount -= timeSheet.getFlatTime() * activity.getHourlyRate();
                            } else {
                                if (!activity.isOwnAccount()) {
                                    total += timeSheet.getFlatTime() * activity.getHourlyRate();
                                    min += timeSheet.getFlatTime();
                                    totalAmount += timeSheet.getFlatTime() * activity.getHourlyRate();
                                } else
                                    totalOwnAmount += timeSheet.getFlatTime() * activity.getHourlyRate();
                            }
                            if (activity.isShowAmount()) {
                                String s = String.format("%.02f", timeSheet.getAmount());
                                if (s.length() > maxAmountLen)
                                    maxAmountLen = s.length();
                            }
                        }

                    }
                    // Second pass over the same time sheet, done for every schedule whether it is
                    // in range or not. It builds the running balance sums and the values shown in
                    // the day total row.
                    if (activity.isFlatMode()) {
                        if (activity.isOvertimeReduce()) {
                            if (activity.isOwnAccount())
                                amountTotal -= timeSheet.getFlatTime() * activity.getHourlyRate();
                            else {
                                totalLocal -= timeSheet.getFlatTime() * activity.getHourlyRate();
                                bonusMin -= timeSheet.getFlatTime();
                            }
                        } else {
                            if (activity.isOwnAccount())
                                amountTotal += timeSheet.getFlatTime() * activity.getHourlyRate();
                            else {
                                totalLocal += timeSheet.getFlatTime() * activity.getHourlyRate();
                                bonusMin += timeSheet.getFlatTime();
                            }
                        }

                        if (activity.isShowAmount())
                            amount1 += timeSheet.getAmount();
                    } else {

                        // This check repeats the in-range one, so for out-of-range schedules it is
                        // the only guard that stops negative times.
                        if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                            continue;

                        if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                            if (!activity.isOwnAccount()) {
                                totalLocal += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();
                                bonusMin += 1440 - timeSheet.getStartTime() + timeSheet.getEndTime();
                            } else
                                amountTotal += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();

                        } else {
                            if (!activity.isOwnAccount()) {
                                totalLocal += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                                bonusMin += timeSheet.getEndTime() - timeSheet.getStartTime();
                            } else
                                amountTotal += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                        }
                        if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                            if (activity.isOwnAccount()) {
                                amountTotal -= timeSheet.getBreakTime() * activity.getHourlyRate();
                            } else {
                                totalLocal -= timeSheet.getBreakTime() * activity.getHourlyRate();
                                bonusMin -= timeSheet.getBreakTime();
                            }
                            tbreak += timeSheet.getBreakTime() * activity.getHourlyRate();
                        }
                        if (activity.isShowAmount()) {
                            amount1 += timeSheet.getAmount();
                        }
                        // Bonus time from the working day's two conditions is collected in
                        // bonusTotal and applied after the loop, together with the hour-based
                        // bonus.
                        if (!activity.isOwnAccount()) {
                            if (condition1 != null && condition2 != null) {
                                float bonusTime = TimeBonusCalculator.getInstance().calculateBonus(condition1, condition2, timeSheet.getStartTime(),
                                        timeSheet.getEndTime(), timeSheet.getBreakTime());
                                bonusTotal += bonusTime;
                            }
                        }
                    }
                } else {
                    if (isDateIn) {
                        if (activity.isFlatMode()) {
                            if (activity.isOvertimeReduce()) {
                                if (activity.isOwnAccount())
                                    totalOwnAmount -= timeSheet.getFlatTime() * activity.getHourlyRate();
                            } else {
                                if (activity.isOwnAccount())
                                    totalOwnAmount += timeSheet.getFlatTime() * activity.getHourlyRate();
                            }

                            if (activity.isShowAmount()) {
                                String s = String.format("%.02f", timeSheet.getAmount());
                                if (s.length() > maxAmountLen)
                                    maxAmountLen = s.length();
                            }
                        } else {

                            if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                                continue;

                            if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                                if (activity.isOwnAccount())
                                    totalOwnAmount += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();
                            } else {
                                if (activity.isOwnAccount())
                                    totalOwnAmount += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                            }
                            if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                                if (activity.isOwnAccount())
                                    totalOwnAmount -= timeSheet.getBreakTime() * activity.getHourlyRate();
                                tbreak += timeSheet.getBreakTime() * activity.getHourlyRate();
                            }
                        }
                    }
                    // Out-of-range counterpart for non-estimate activities: only amountTotal and
                    // tbreak change, and only for own-account entries.
                    if (!activity.isFlatMode()) {
                        if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                            continue;

                        if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                            if (activity.isOwnAccount())
                                amountTotal += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();

                        } else {
                            if (activity.isOwnAccount())
                                amountTotal += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                        }
                        if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                            if (activity.isOwnAccount())
                                amountTotal -= timeSheet.getBreakTime() * activity.getHourlyRate();
                            tbreak += timeSheet.getBreakTime() * activity.getHourlyRate();
                        }
                    } else {
                        if (activity.isOvertimeReduce()) {
                            if (activity.isOwnAccount())
                                amountTotal -= timeSheet.getFlatTime() * activity.getHourlyRate();
                        } else {
                            if (activity.isOwnAccount())
                                amountTotal += timeSheet.getFlatTime() * activity.getHourlyRate();
                        }
                        if (activity.isShowAmount())
                            amount1 += timeSheet.getAmount();
                    }

                }
                // The schedule's offset is taken once, on the first time sheet that reaches this
                // point. A schedule whose time sheets were all skipped subtracts no offset from
                // either balance.
                if (isFirst) {
                    if (isDateIn) {
                        offset = scheduleO.getOffset();
                        totalOffset += scheduleO.getOffset();
                    }
                    offsetLocal = scheduleO.getOffset();
                    isFirst = false;
                }
                // Row views and export records are only created for schedules inside the range.
                if (isDateIn) {
                    ActivityReportRowView viewRow = new ActivityReportRowView(this, activities, isFilterResult, optionIndex,
                            widthMax, amountMax);
                    // The first shown row of a day is bound with its date. Later rows of the same
                    // day are bound without it and mark the day as multi-row. A day whose full
                    // time sheet list has exactly one entry is marked as a header row.
                    if (!isView) {
                        if (timeSheets.size() == 1)
                            viewRow.isHeader = true;

                        viewRow.set24HourMode(is24HourMode);
                        viewRow.bindDataToView(scheduleO, timeSheet, timeSheets.size() == 1, itemO);
                        // tvalue adds both totals reported by each row view. It becomes the "total
                        // activity" string built after the loop.
                        tvalue = tvalue + viewRow.totalValue + viewRow.totalValue2;
                        isView = true;
                    } else {
                        viewRow.currentOffset = scheduleO.getOffset();
                        viewRow.set24HourMode(is24HourMode);
                        viewRow.bindTimeSheetToView(timeSheet, itemO);
                        tvalue = tvalue + viewRow.totalValue + viewRow.totalValue2;
                        isMultiRow = true;
                    }
                    // Copies the row's displayed text and numbers into an ActivityReport, so the
                    // export shows exactly what the screen shows.
                    String _mon = viewRow.monthString;
                    String _day = viewRow.dayLabel.getText().toString();
                    String _date = viewRow.dateString;
                    String _activity = viewRow.activityLabel.getText().toString();
                    String _start = viewRow.startLabel.getText().toString();
                    String _end = viewRow.endLabel.getText().toString();
                    int _break = viewRow.breakTime;
                    int _total = viewRow.total;
                    int _offset = viewRow.offset;
                    int _balance = viewRow.balance;
                    String _ownAccont = viewRow.ownAccountLabel.getText().toString();
                    String _amount = viewRow.amountLabel.getText().toString();
                    String _comments = viewRow.commentsLabel.getText().toString();
                    String _multi = viewRow.hourlyMultiplierlabel.getText().toString();
                    String _condition1 = viewRow.condition1Label.getText().toString();
                    String _condition1From = viewRow.condition1FromLabel.getText().toString();
                    String _condition1Factor = viewRow.condition1FactorLabel.getText().toString();
                    String _condition2 = viewRow.condition2Label.getText().toString();
                    String _condition2From = viewRow.condition2FromLabel.getText().toString();
                    String _condition2Factor = viewRow.condition2FactorLabel.getText().toString();
                    String _bonus = viewRow.bonusLabel.getText().toString();
                    String _applyBonus = viewRow.applyBonusLabel.getText().toString();
                    ActivityReport activityReport = new ActivityReport(_day, _mon, _date, viewRow.longDateString,
                            _activity, _start, _end, _break, _multi, _total, _ownAccont, _offset, _balance, _amount, _comments,
                            _condition1, _condition1From, _condition1Factor,
                            _condition2, _condition2From, _condition2Factor, _bonus, _applyBonus);
                    activityReports.add(activityReport);
                    reportRootLayout.addView(viewRow.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    View view = new View(this);
                    // isView is already true at this point, so the result depends only on the
                    // index. A solid line follows the last time sheet in the list, and dashed
                    // lines separate rows within a day.
                    if (!isView || j >= timeSheets.size() - 1) {
                        view.setBackgroundColor(getResources().getColor(R.color.border_color));
                    } else {
                        // The dashed drawable is drawn with a software layer, because
                        // hardware-accelerated views do not render dashed strokes.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        view.setBackgroundResource(R.drawable.dashed_border);
                    }
                    reportRootLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
                }

            }

            // After the in-range sheets are summed, the hour-based bonus is computed on the day's
            // net minutes. When the working day adds bonus to the balance, that bonus goes into
            // both total and totalAmount.
            if (isDateIn) {
                if (condition1 != null && condition2 != null) {
                    float bonusTime = HourBonusCalculator.getInstance().calculateBonus(condition1, condition2, min);
                    bonus += bonusTime;
                }
                Log.d(getClass().getName(), "In Range Bonus:" + bonus);
                if (itemO != null && itemO.shouldAddToBalance()) {
                    total += bonus;
                    totalAmount += bonus;
                }
                amount += amount1;
                tbonus += bonus;
                // The in-range day balance is the worked value minus the offset. For example, a
                // total of 480 with an offset of 420 adds 60.
                rangeBalance += total - offset;
            }

            // The same hour-based bonus computed on the all-schedule minutes, added to the
            // per-sheet bonus time from the second pass.
            if (condition1 != null && condition2 != null) {
                float bonusTime = HourBonusCalculator.getInstance().calculateBonus(condition1, condition2, bonusMin);
                bonusTotal += bonusTime;
            }
            Log.d(getClass().getName(), "Bonus:" + bonusTotal);
            if (itemO != null && itemO.shouldAddToBalance()) {
                totalLocal += bonusTotal;
            }
            // totalBalance collects every returned schedule, including those before fromDate. That
            // lets the start balance be derived from it below.
            totalBalance += totalLocal - offsetLocal;
            // The day total row shows the all-schedule sums for this schedule (totalLocal,
            // amountTotal, bonusTotal) plus amount1. Its values are captured as a record just like
            // the time sheet rows.
            if (isDateIn && isMultiRow) {
                ActivityReportRowView totalView = new ActivityReportRowView(this, activities, isFilterResult, optionIndex,
                        widthMax, amountMax);
                totalView.bindTotalToView(scheduleO, totalLocal, amountTotal, amount1, bonusTotal, itemO);
                reportRootLayout.addView(totalView.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                View vView2 = new View(this);
                vView2.setBackgroundColor(getResources().getColor(R.color.border_color));
                reportRootLayout.addView(vView2, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
                String _mon = totalView.monthString;
                String _day = totalView.dayLabel.getText().toString();
                String _date = totalView.dateString;
                String _activity = totalView.activityLabel.getText().toString();
                String _start = totalView.startLabel.getText().toString();
                String _end = totalView.endLabel.getText().toString();
                int _break = totalView.breakTime;
                int _total = totalView.total;
                int _offset = totalView.offset;
                int _balance = totalView.balance;
                String _amount = totalView.amountLabel.getText().toString();
                String _comments = totalView.commentsLabel.getText().toString();
                String _ownAccont = totalView.ownAccountLabel.getText().toString();
                String _multi = totalView.hourlyMultiplierlabel.getText().toString();
                String _condition1 = totalView.condition1Label.getText().toString();
                String _condition1From = totalView.condition1FromLabel.getText().toString();
                String _condition1Factor = totalView.condition1FactorLabel.getText().toString();
                String _condition2 = totalView.condition2Label.getText().toString();
                String _condition2From = totalView.condition2FromLabel.getText().toString();
                String _condition2Factor = totalView.condition2FactorLabel.getText().toString();
                String _bonus = totalView.bonusLabel.getText().toString();
                String _applyBonus = totalView.applyBonusLabel.getText().toString();
                ActivityReport activityReport = new ActivityReport(_day, _mon, _date, totalView.longDateString,
                        _activity, _start, _end, _break, _multi, _total, _ownAccont, _offset, _balance, _amount, _comments,
                        _condition1, _condition1From, _condition1Factor,
                        _condition2, _condition2From, _condition2Factor, _bonus, _applyBonus);
                activityReports.add(activityReport);
            }
        }
        // Net footer balance passed to the footer's export record: the in-range worked amount
        // minus the in-range offsets.
        int summv = totalAmount - totalOffset;
        // rangeBalance covers only the range, and totalBalance covers everything the query
        // returned. The difference is the balance before the range. For example, a totalBalance of
        // 600 with a rangeBalance of 150 shows 450 at the start and 600 at the end.
        balanceRangeTv.setText(Util.convertPeriodToString(rangeBalance, isDecimal, totalValueFormat));
        balanceStartRangeTv.setText(Util.convertPeriodToString(totalBalance - rangeBalance, isDecimal, totalValueFormat));
        balanceEndRangeTv.setText(Util.convertPeriodToString(totalBalance, isDecimal, totalValueFormat));
        // Formatted with the same decimal flag and value format as the balances, then prefixed
        // with the localized label.
        totalString = Util.convertPeriodToString(tvalue, isDecimal, totalValueFormat);
        totalString = getString(R.string.TOTAL_ACTIVITY_RESULT) + totalString;
        totalAmountString = String.format("%.02f", amount);
        ActivityReportRowView footerView = new ActivityReportRowView(this, activities, isFilterResult, optionIndex,
                widthMax, amountMax);
        // The footer row is bound from the range totals, breaks, bonus and entered amounts.
        footerView.bindFooterToViewwithHours(totalAmount, totalOwnAmount, totalOffset, rangeBalance, amount, tbreak, tbonus);
        reportRootLayout.addView(footerView.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View vView2 = new View(this);
        vView2.setBackgroundColor(getResources().getColor(R.color.border_color));
        reportRootLayout.addView(vView2, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        String _mon = footerView.monthString;
        String _day = footerView.dayLabel.getText().toString();
        String _date = footerView.dateString;
        String _activity = footerView.activityLabel.getText().toString();
        String _start = footerView.startLabel.getText().toString();
        String _end = footerView.endLabel.getText().toString();
        int _break = footerView.breakTime;
        String _ownAccont = footerView.ownAccountLabel.getText().toString();
        String _amount = footerView.amountLabel.getText().toString();
        String _comments = footerView.commentsLabel.getText().toString();
        String _multi = footerView.hourlyMultiplierlabel.getText().toString();
        String _condition1 = footerView.condition1Label.getText().toString();
        String _condition1From = footerView.condition1FromLabel.getText().toString();
        String _condition1Factor = footerView.condition1FactorLabel.getText().toString();
        String _condition2 = footerView.condition2Label.getText().toString();
        String _condition2From = footerView.condition2FromLabel.getText().toString();
        String _condition2Factor = footerView.condition2FactorLabel.getText().toString();
        String _bonus = footerView.bonusLabel.getText().toString();
        String _applyBonus = footerView.applyBonusLabel.getText().toString();
        // The footer record takes its total, offset and balance from the computed sums
        // (totalAmount, totalOffset, summv) rather than from the footer view.
        ActivityReport activityReport = new ActivityReport(_day, _mon, _date, footerView.longDateString,
                _activity, _start, _end, _break, _multi, totalAmount, _ownAccont, totalOffset, summv, _amount, _comments,
                _condition1, _condition1From, _condition1Factor,
                _condition2, _condition2From, _condition2Factor, _bonus, _applyBonus);
        activityReports.add(activityReport);
        // An optional extra footer converts the range totals to days using the configured day
        // rate. Its record is appended after the main footer record.
        if (manager.isShowHourToDayReportEnable()) {
            ActivityReportRowView totalDaysView = new ActivityReportRowView(this, activities, isFilterResult, optionIndex,
                    widthMax, amountMax);
            totalDaysView.bindFooterInTotalDays(totalAmount, totalOwnAmount, totalOffset, rangeBalance, tbreak, tbonus, manager.getFormulaDayRate());
            reportRootLayout.addView(totalDaysView.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            vView2 = new View(this);
            vView2.setBackgroundColor(getResources().getColor(R.color.border_color));
            reportRootLayout.addView(vView2, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
            _mon = totalDaysView.monthString;
            _day = totalDaysView.dayLabel.getText().toString();
            _date = totalDaysView.dateString;
            _activity = totalDaysView.activityLabel.getText().toString();
            _start = totalDaysView.startLabel.getText().toString();
            _end = totalDaysView.endLabel.getText().toString();
            _break = totalDaysView.breakTime;
            _ownAccont = totalDaysView.ownAccountLabel.getText().toString();
            _amount = footerView.amountLabel.getText().toString();
            _comments = footerView.commentsLabel.getText().toString();
            _multi = footerView.hourlyMultiplierlabel.getText().toString();
            _condition1 = footerView.condition1Label.getText().toString();
            _condition1From = footerView.condition1FromLabel.getText().toString();
            _condition1Factor = footerView.condition1FactorLabel.getText().toString();
            _condition2 = footerView.condition2Label.getText().toString();
            _condition2From = footerView.condition2FromLabel.getText().toString();
            _condition2Factor = footerView.condition2FactorLabel.getText().toString();
            _bonus = totalDaysView.bonusLabel.getText().toString();
            _applyBonus = totalDaysView.applyBonusLabel.getText().toString();
            activityReport = new ActivityReport(_day, _mon, _date, footerView.longDateString,
                    _activity, _start, _end, _break, _multi, totalAmount, _ownAccont, totalOffset, summv, _amount, _comments,
                    _condition1, _condition1From, _condition1Factor,
                    _condition2, _condition2From, _condition2Factor, _bonus, _applyBonus);
            activityReports.add(activityReport);
        }

    }

    /**
     * Linear search for the first activity whose id equals the time sheet's activity id. It
     * returns null when none matches, and every caller skips such time sheets.
     */
    private OvertimeActivity getActivity(TimeSheet timeSheet) {
        OvertimeActivity activity = null;
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getId() == timeSheet.getActivityId()) {
                activity = activities.get(i);
                break;
            }
        }
        return activity;
    }

    /**
     * Button handler, presumably wired from the layout, that behaves like the system back action.
     */
    public void onBackBtnClicked(View view) {
        onBackPressed();
    }

    /**
     * Without the export purchase flag, the handler shows a dialog: "later" only dismisses it, and
     * the other button opens the purchase screen. With the flag set, it exports.
     */
    public void onEmailBtnClicked(View view) {
        if (!manager.isPurchasedItem2_EXPORT()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.PRODUCT_INAPP_HEADER));
            alert.setMessage(getString(R.string.PRODUCT_INAPP_MESSAGE));
            alert.setPositiveButton(getString(R.string.LATER), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alert.setNegativeButton(getString(R.string.TAKE_ME_THERE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(ActivityReportActivity.this, PurchaseActivity.class));
                }
            });
            alert.show();
        } else {
            // The runtime write-storage check only happens on API levels 23 through 30. On all
            // other levels the export starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                boolean hasWritePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (hasWritePermission) {
                    generateEmailFiles();
                } else {
                    requestWriteStoragePermission();
                }
            } else {
                generateEmailFiles();
            }
        }
    }

    /**
     * Starts the export task with the captured rows, the three balance strings as currently
     * displayed, the range and the filter, and passes the save-locally setting as the final
     * argument.
     */
    private void generateEmailFiles() {
        // Until the load has built the rows there is nothing to export, not even the totals row.
        if (activityReports.isEmpty())
            return;
        new GenerateEmailFileTask(this, activityReports,
                balanceStartRangeTv.getText().toString(), balanceEndRangeTv.getText().toString(),
                balanceRangeTv.getText().toString(), fromDate, toDate, mActivities, optionIndex,
                manager.isSaveReportToLocalEnabled())
                .execute();
    }

    /**
     * Computes one schedule's balance from its estimate-mode time sheets only. Flat time is added
     * or removed as raw minutes, while timed entries are weighted by the hourly rate and breaks
     * are deducted when the activity allows it. The result is that sum minus the schedule's
     * offset, plus the time and hour bonuses when the working day adds bonus to the balance.
     */
    private long getBalanceForSchedule(Schedule scheduleO) {
        Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(scheduleO);
        int offset = scheduleO.getOffset(), min = 0, bonus = 0;
        WorkingDayItem itemO = scheduleO.getWorkingDayItem();
        Condition condition1 = null, condition2 = null;
        if (itemO != null) {
            condition1 = itemO.getCondition1();
            condition2 = itemO.getCondition2();
        }
        for (int j = 0; j < timeSheets.size(); j++) {
            TimeSheet timeSheet = timeSheets.get(j);
            OvertimeActivity activity = getActivity(timeSheet);
            if (activity == null)
                continue;
            // Non-estimate activities are skipped, as are flat entries with negative flat time and
            // timed entries with a negative start or end.
            if (activity.isEstimateMode())
                if (activity.isFlatMode()) {
                    if (timeSheet.getFlatTime() < 0)
                        continue;
                } else {
                    if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                        continue;
                }
            else continue;
            if (activity.isEstimateMode())
                if (activity.isFlatMode()) {
                    if (activity.isOvertimeReduce()) {
                        min -= timeSheet.getFlatTime();
                    } else
                        min += timeSheet.getFlatTime();
                } else {
                    // Same midnight wrap as in the report: 1320 to 120 gives 240 minutes before
                    // the rate is applied.
                    if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                        min += (1440 - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate();
                    } else {
                        min += (timeSheet.getEndTime() - timeSheet.getStartTime()) * activity.getHourlyRate();
                    }
                    if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                        min -= timeSheet.getBreakTime() * activity.getHourlyRate();
                    }
                    if (condition1 != null && condition2 != null)
                        bonus += TimeBonusCalculator.getInstance().calculateBonus(condition1, condition2, timeSheet.getStartTime(),
                                timeSheet.getEndTime(), timeSheet.getBreakTime());
                }
        }
        if (condition1 != null && condition2 != null) {
            float bonusTime = HourBonusCalculator.getInstance().calculateBonus(condition1, condition2, min);
            bonus += bonusTime;
        }
        // The bonus is collected even when it is not added, and only the return value depends on
        // shouldAddToBalance.
        if(itemO != null && itemO.shouldAddToBalance())
            return min - offset + bonus;

        return min - offset;
    }

    /**
     * Sums getBalanceForSchedule for the schedules that the ascending query returns for newDate
     * and that fall strictly before it.
     */
    private int getBalanceForStartRange(Date newDate) {
        int start = 0;
        Vector<Schedule> schedulesLocal = dataBase.getAllSchedule(newDate.getTime(), "ASC");
        for (Schedule scheduleO : schedulesLocal) {
            // The loop stops at the first schedule on or after newDate, so it depends on the
            // ascending order requested above.
            if (scheduleO.getScheduleDate() >= newDate.getTime())
                break;
            start += getBalanceForSchedule(scheduleO);
        }
        return start;
    }


    /**
     * Any return from the settings screen refreshes the export icon the same way initView does,
     * whatever the result code. onResume then rebuilds the report.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REPORT_SETTINGS_RQST) {
            ImageButton imageButtonEmail = findViewById(R.id.ibtn_email);
            if (manager.isSaveReportToLocalEnabled()) {
                imageButtonEmail.setImageResource(R.drawable.ic_download);
            } else {
                PInfo pInfo = Util.getPInfo(manager.getSelectedMailApp()[1], this);
                if (pInfo != null) {
                    imageButtonEmail.setImageDrawable(pInfo.icon);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Loads data off the UI thread while the progress view is shown. View building is posted back
     * to the UI thread, because generateReportView creates and adds views.
     */
    class ReportGenerateAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            reportView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A sort order setting of 0 lists schedules newest first, and any other value lists
            // them oldest first.
            String order = "DESC";
            if (manager.getSortOrder() != 0)
                order = "ASC";
            // Shares the lock with onPause. If onPause has already cancelled the task, the task
            // returns before querying a database that is being closed.
            synchronized (dataBase) {
                if (isCancelled())
                    return null;
                schedules = dataBase.getAllSchedule(toDate.getTime(), order);
                activities = dataBase.getAllActivity();
            }
            // Clears the previous load's records, so a second resume does not duplicate the rows.
            activityReports.clear();
            // The cancel check runs again when the posted work executes, so a report is not built
            // after onPause has cancelled the task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled())
                        generateReportView();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            reportView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Asks for write access to external storage; the answer arrives in onRequestPermissionsResult
     * with REQUEST_WRITE_STORAGE.
     */
    private void requestWriteStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
    }

    /**
     * Handles the result of the storage permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty result array, which occurs when the request is interrupted, counts as a
            // denial. Only a grant of the first permission continues with the export.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generateEmailFiles();
            } else {
                // On denial, a non-cancelable dialog explains that the permission is required. Its
                // OK button only dismisses it, and no export happens.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_required)
                        .setMessage(R.string.permission_required_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        }
    }
}
