/*
 * Builds an overtime balance report for the date range passed in the launching intent, shows it as
 * a table of per-day rows with a totals footer, and lets the user export it. onCreate reads
 * settings, opens the database and starts an AsyncTask that loads every schedule up to the end
 * date plus all activities. The task then queues generateReportView on the UI thread, which draws
 * the header and hands over to displayFetchedData. displayFetchedData computes the range totals
 * and the end balance, then calls bindDataToView once per in-range day; both share the
 * cumulativeBalance and totalBreakTime fields. Each row, plus a final total, is appended to the
 * overtimes list that the export task reads. The export button checks for a purchase and, on some
 * Android versions, for storage permission first.
 */
package com.drarodex.app.reports.myovertime;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class MyOvertimeActivity extends AbsActivity {

    /**
     * Intent extra keys holding the range bounds as epoch milliseconds. Both are needed: initView
     * formats fromDate and toDate, and the background query uses toDate.
     */
    public final static String KEY_START_DATE_MILI = "key_start_day_mili";
    public final static String KEY_END_DATE_MILI = "key_end_date_mili";
    /**
     * Request code for the report-settings screen, matched in onActivityResult to refresh the
     * export button icon.
     */
    final int REPORT_SETTINGS_RQST = 90;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Formatted balances filled at the end of displayFetchedData and passed to the export task.
     * range is the in-range balance after offsets, startRange is the balance before fromDate, and
     * endRange is the balance through toDate.
     */
    private String range = "";
    private String startRange = "0";
    private String endRange = "";
    /**
     * Display format setting, passed to Util.convertPeriodToString with isDecimal for every cell
     * the report shows.
     */
    private int totalValueFormat;
    /**
     * Range bounds; datesBetweenDate treats both ends as inclusive.
     */
    private Date fromDate, toDate;
    private TextView balanceRangeTv = null;
    private TextView balanceStartRangeTv = null;
    private TextView balanceEndRangeTv = null;
    private LinearLayout parentLayout = null;
    private LinearLayout titleLinear = null;
    /**
     * Every schedule up to toDate, loaded on the background thread and then read on the UI thread
     * by displayFetchedData.
     */
    private Vector<Schedule> schedules;
    /**
     * Base column unit in pixels, set in generateReportView; each cell width is a multiple of it.
     */
    int width = 0;
    /**
     * All activities, loaded with the schedules; getActivity looks up each timesheet's activity in
     * this list.
     */
    private Vector<OvertimeActivity> activities;
    private int ROW_PADDING = 0;
    private int ROW_PADDING_HORIZONTAL = 0;
    protected DateFormat formatter;
    /**
     * Export rows: one per displayed day, added in display order by bindDataToView, then the total
     * row appended last by displayFetchedData.
     */
    private ArrayList<MyOvertime> overtimes = new ArrayList<MyOvertime>();
    /**
     * True when the time style setting equals 2; it switches the period formatting used for every
     * value.
     */
    private boolean isDecimal = false;
    /**
     * Running balance shared by displayFetchedData, which seeds it, and bindDataToView, which
     * steps it once per row.
     */
    private int cumulativeBalance = 0;
    /**
     * Sum of the per-row break times; displayFetchedData resets it before the rows are built, and
     * the footer and total export row show it.
     */
    private int totalBreakTime = 0;
    /**
     * Kept so onDestroy can cancel the load.
     */
    private AsyncTask<Void, Void, Void> reportAsync;
    private DataBase dataBase;
    private View reportView;
    private View progressView;

    @Override
    protected void onResume() {
        // The inherited view field is set before super.onResume() runs, so it already points at
        // the report root when the base implementation runs.
        view = findViewById(R.id.rootlinear);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_overtime);
        reportView = findViewById(R.id.rootlinear);
        progressView = findViewById(R.id.progressView);

        // Settings are read before initView and the report run, because the formatter and both
        // flags are used while the table is built.
        isDecimal = manager.getTimeStyle() == 2;
        totalValueFormat = manager.getTotalValueFormat();
        formatter = Util.getDateShortFormat();
        // Row padding, applied on all four sides of every header, data and footer row.
        ROW_PADDING = (int) Util.convertPixelsToDp(2, this);
        ROW_PADDING_HORIZONTAL = (int) Util.convertPixelsToDp(2, this);
        dataBase = new DataBase(this);
        // Without extras fromDate and toDate stay null, so the launcher must pass both keys.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromDate = new Date(extras.getLong(KEY_START_DATE_MILI));
            toDate = new Date(extras.getLong(KEY_END_DATE_MILI));
        }

        // initView formats fromDate and toDate with formatter, so it has to run after both are set
        // above.
        initView();

        // The database stays open for the whole life of the activity; onDestroy closes it.
        dataBase.open();
        runReportAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel comes first and close happens under the same lock as the background query. A
        // query already running finishes before close, and a later one sees isCancelled and
        // returns without touching the closed database.
        if (reportAsync != null) {
            reportAsync.cancel(true);
        }
        synchronized (dataBase) {
            dataBase.close();
        }
    }

    private void runReportAsync() {
        // The load runs off the UI thread. Only the database reads happen in doInBackground; all
        // view work is posted back to the UI thread.
        reportAsync = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hides the table and shows the spinner while the data loads; hideProgressView
                // reverses this.
                reportView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Sort setting 0 means newest first; the same setting picks how cumulativeBalance
                // is walked in displayFetchedData.
                final String sortOrder = manager.getSortOrder() == 0 ? "DESC" : "ASC";

                // The lower bound is the current moment moved to a fixed early year, so the query
                // covers the full history up to toDate. That history is needed for the end
                // balance, not just the visible range.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 2003);
                synchronized (dataBase) {
                    // Checked inside the lock so a cancel from onDestroy, which closes the
                    // database under this lock, skips the query.
                    if (isCancelled())
                        return null;
                    schedules = dataBase.getAllScheduleDESC(calendar.getTimeInMillis(), toDate.getTime(), sortOrder);
                    activities = dataBase.getAllActivity();
                }

                // Building the table touches views, so it is posted to the UI thread. It is queued
                // before doInBackground returns, so it is queued ahead of onPostExecute, and it is
                // skipped if the task was cancelled meanwhile.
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
            protected void onPostExecute(Void aVoid) {
                // Reveals the table once the load is done.
                hideProgressView();
                super.onPostExecute(aVoid);
            }
        };

        reportAsync.execute();
    }

    private void hideProgressView() {
        // Retrieve and cache the system's default "short" animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // On newer versions the spinner fades out over the system short animation time; on older
        // versions the two views are simply swapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The spinner is made visible before its alpha animates to 0. The listener swaps the
            // views only when the fade ends.
            progressView.setVisibility(View.VISIBLE);
            progressView.animate()
                    .setDuration(shortAnimTime)
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(View.GONE);
                            reportView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            progressView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
        }
    }


    public void onEmailBtnClicked(View v) {
        // Export is locked behind a purchase; without it the user is offered the purchase screen
        // or can dismiss the dialog.
        if (!manager.isPurchasedItem2_EXPORT()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.PRODUCT_INAPP_HEADER));
            builder.setMessage(getString(R.string.PRODUCT_INAPP_MESSAGE));
            builder.setPositiveButton(getString(R.string.LATER), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.TAKE_ME_THERE), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(MyOvertimeActivity.this, PurchaseActivity.class));
                }
            });
            builder.show();
        } else {
            // Write permission is checked only on API 23 up to, but not including, API 31 (S).
            // Below that range it is granted at install, and from S onward the export runs without
            // asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (hasPermission) {
                    generateEmailFiles();
                } else {
                    requestWriteStoragePermission();
                }
            } else {
                generateEmailFiles();
            }
        }
    }

    private void generateEmailFiles() {
        // The export waits for the report: before it is built, overtimes is empty and the range
        // strings hold their initial values.
        if (overtimes.isEmpty())
            return;
        // The task gets the live overtimes list and the range strings as they stand after the
        // report was built.
        new GenerateEmailFileTask(this, overtimes, startRange, endRange, range, fromDate, toDate, manager.isSaveReportToLocalEnabled()).execute();
    }


    private void generateReportView() {
        // The padding is read before the table is cleared. It is used to take both side margins
        // off the screen width.
        int ptL = parentLayout.getPaddingLeft();
        parentLayout.removeAllViews();
        RelativeLayout rl = findViewById(R.id.overtimeBaseRelative);

        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            // Screen width less both paddings, split into 7 units. Example: 1080 px wide with 20
            // px padding gives (1080 - 40) / 7 = 148 after integer division.
            width = ((size.x - ptL * 2) / 7);
        } else {
            width = ((display.getWidth() - ptL * 2) / 7);
        }
        // A small margin is taken off each unit so the cells fit across the screen.
        width = width - (int) Util.convertPixelsToDp(10, this);

        LinearLayout linear = new LinearLayout(this);
        linear.setPadding(ROW_PADDING_HORIZONTAL, ROW_PADDING, ROW_PADDING_HORIZONTAL, ROW_PADDING);

        linear.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView date = getTextView(getString(R.string.REPORT_BALANCE_HISTORY));
        date.setGravity(Gravity.LEFT);
        // The first header cell spans the day and date columns of the rows, which are 1.3 and 1.1
        // units wide.
        date.setWidth((int) (width * 2.2f));
        linear.addView(date, params);

        TextView realTime = getTextView(getString(R.string.BALANCE_REPORT_HEADER_TOTAL));
        realTime.setWidth((int) (width * 1.0f));
        linear.addView(realTime, params);

        TextView takenoffTv = getTextView(getString(R.string.BALANCE_REPORT_HEADER_OFFSET));
        takenoffTv.setWidth((int) (width * 1.0f));
        linear.addView(takenoffTv, params);

        TextView balanceTv = getTextView(" " + getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE));
        balanceTv.setGravity(Gravity.RIGHT);
        balanceTv.setWidth((int) (width * 1.0f));
        linear.addView(balanceTv, params);

        TextView cumulativeTv = getTextView(" " + getString(R.string.ACTIVITY_REPORT_HEADER_CUMULATIVE));
        cumulativeTv.setGravity(Gravity.RIGHT);
        cumulativeTv.setWidth((int) (width * 1.0f));
        linear.addView(cumulativeTv, params);

        TextView breakTv = getTextView(" " + getString(R.string.ACTIVITY_REPORT_HEADER_BREAK));
        breakTv.setGravity(Gravity.RIGHT);
        breakTv.setWidth((int) (width * 1.0f));
        linear.addView(breakTv, params);

        // A full-width line under the header row.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = new View(this);
        // Translucent black (alpha 105 of 255) for the header separator.
        v.setBackgroundColor(Color.argb(105, 0, 0, 0));
        titleLinear.addView(linear, params);
        // The separator is 3 pixels high.
        titleLinear.addView(v, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 3));

        // The header is in place before the rows and footer are computed and added.
        displayFetchedData(fromDate, toDate);
    }

    /**
     * Inclusive on both ends. A schedule exactly at fromDate or exactly at toDate is in range; one
     * a millisecond before fromDate is not.
     */
    private boolean datesBetweenDate(long scheduleDate, Date fromDate, Date toDate) {
        if (scheduleDate < fromDate.getTime()) {
            return false;
        }
        if (scheduleDate <= toDate.getTime()) {
            return true;
        }
        return false;
    }

    private void displayFetchedData(Date fromDate, Date toDate) {
        boolean isDesc = manager.getSortOrder() == 0;
        int offsetRangeValue = 0;
        // Balance of every schedule before fromDate; it is shown as startRange and seeds the
        // cumulative column in ascending order.
        int startRangeBalance = getBalanceForStartRange(fromDate);
        // balanceRangeValue sums every loaded schedule, including those before fromDate, so it
        // ends up as the balance through toDate. totalTimeAccourded sums accrued time for in-range
        // schedules only.
        int balanceRangeValue = 0;
        int totalRealTime = 0;
        int totalTimeAccourded = 0;
        int totalBalance = 0;

        // In-range schedules that have at least one valid timesheet, kept in query order; only
        // these get table rows.
        ArrayList<Schedule> dateToDisplay = new ArrayList<Schedule>();
        for (int i = 0; i < schedules.size(); i++) {
            Schedule schedule = schedules.get(i);
            Log.d("Date", "" + new Date(schedule.getScheduleDate()));
            boolean isInRange = datesBetweenDate(schedule.getScheduleDate(), fromDate, toDate);

            // Timesheets are fetched per schedule here on the UI thread, and again in the row loop
            // below.
            Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
            if (timeSheets.size() <= 0) continue;

            int scheduleRealTime = 0;
            int scheduleTimeAccourded = 0;
            int totalScheduleBonus = 0;
            int scheduleBonus = 0;
            int scheduleTimeWorked = 0;
            // Set to 1 once a timesheet passes the validity checks. A schedule with none is
            // skipped entirely, so its offset counts nowhere.
            int isAdded = 0;
            boolean bFirst = true;

            WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
            Condition condition1 = null;
            Condition condition2 = null;
            if (workingDayItem != null) {
                condition1 = workingDayItem.getCondition1();
                condition2 = workingDayItem.getCondition2();
            }

            int offset = schedule.getOffset();
            for (int j = 0; j < timeSheets.size(); j++) {
                TimeSheet timeSheet = timeSheets.get(j);

                OvertimeActivity activity = getActivity(timeSheet);
                // A timesheet counts only if its activity is known and its times are not negative:
                // the flat time in flat mode, or both start and end otherwise.
                if (activity == null) continue;
                if (activity.isFlatMode()) {
                    if (timeSheet.getFlatTime() < 0) continue;
                } else {
                    if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                        continue;
                }

                // The schedule is listed once, on its first valid timesheet.
                if (isInRange) {
                    if (bFirst) {
                        dateToDisplay.add(schedule);
                        bFirst = false;
                    }
                }

                float val = 0;
                float val2 = 0;
                // Only estimate-mode activities add time. Valid timesheets of other activities
                // still set isAdded, so the schedule's offset is still counted.
                if (activity.isEstimateMode()) {
                    // This first pass runs only for in-range schedules. It builds on the running
                    // totalTimeAccourded across schedules, not on a per-schedule value.
                    if (isInRange) {
                        if (activity.isFlatMode()) {
                            // In flat mode the flat time times the rate is added, or subtracted
                            // when the activity reduces overtime.
                            if (activity.isOvertimeReduce()) {
                                val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                                val = totalTimeAccourded - val2;
                                scheduleTimeAccourded -= timeSheet.getFlatTime();

                            } else {
                                val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                                val = totalTimeAccourded + val2;
                                scheduleTimeAccourded += timeSheet.getFlatTime();
                            }
                        } else {
                            // Start and end are minutes since midnight, as the 24*60 wrap shows;
                            // an end before the start means the shift crosses midnight. Example:
                            // 1320 to 360 gives 1440 - 1320 + 360 = 480 minutes.
                            if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                                int minutes = 24 * 60 - timeSheet.getStartTime() + timeSheet.getEndTime();
                                scheduleTimeAccourded += minutes;
                                // The minutes are scaled by the activity's rate. Example: 480
                                // minutes at rate 1.5 gives 720.
                                float timeInHours = minutes * activity.getHourlyRate();
                                val = totalTimeAccourded + timeInHours;
                            } else {
                                int minutes = timeSheet.getEndTime() - timeSheet.getStartTime();
                                scheduleTimeAccourded += minutes;
                                float timeInHours = (minutes) * activity.getHourlyRate();
                                val = totalTimeAccourded + timeInHours;
                            }
                            //Calculating for Breaks
                            if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                                scheduleTimeAccourded -= timeSheet.getBreakTime();
                                float timeInHours = timeSheet.getBreakTime() * activity.getHourlyRate();
                                // val is truncated before the break is taken off. Example: 100.6
                                // with a 30-minute break at rate 1.0 gives 100 - 30 = 70.
                                val = (int) val - timeInHours;
                            }
                            // The time-of-day bonus is computed per timesheet, only when the
                            // working day has both conditions. Adding the float to an int
                            // truncates it.
                            if (condition1 != null && condition2 != null) {
                                TimeBonusCalculator timeBonusCalculator = TimeBonusCalculator.getInstance();
                                float bonus = timeBonusCalculator.calculateBonus(condition1, condition2, timeSheet.getStartTime(), timeSheet.getEndTime(), timeSheet.getBreakTime());
                                totalScheduleBonus += bonus;
                            }
                        }

                        // Truncated to whole minutes after each timesheet, so fractions never
                        // carry over.
                        totalTimeAccourded = (int) val;
                    }
                    // The second pass runs for every schedule, in range or not, and yields this
                    // schedule's own time for the overall balance.
                    val = 0;
                    if (activity.isFlatMode()) {
                        if (activity.isOvertimeReduce()) {
                            val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                            val = scheduleRealTime - val2;
                            scheduleTimeWorked -= timeSheet.getFlatTime();
                        } else {
                            val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                            val = scheduleRealTime + val2;
                            scheduleTimeWorked += timeSheet.getFlatTime();
                        }
                    } else {
                        //Calculating for Hours
                        if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                            int minutes = 24 * 60 - timeSheet.getStartTime() + timeSheet.getEndTime();
                            scheduleTimeWorked += minutes;
                            float timeInHours = (minutes) * activity.getHourlyRate();
                            val = scheduleRealTime + timeInHours;
                        } else {
                            int minutes = timeSheet.getEndTime() - timeSheet.getStartTime();
                            scheduleTimeWorked += minutes;
                            float timeInHours = (minutes) * activity.getHourlyRate();
                            val = scheduleRealTime + timeInHours;
                        }
                        //Calculating for Breaks
                        if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                            scheduleTimeWorked -= timeSheet.getBreakTime();
                            float timeInHours = timeSheet.getBreakTime() * activity.getHourlyRate();
                            val = (int) val - timeInHours;
                        }

                        if (condition1 != null && condition2 != null) {
                            TimeBonusCalculator timeBonusCalculator = TimeBonusCalculator.getInstance();
                            float bonus = timeBonusCalculator.calculateBonus(condition1, condition2, timeSheet.getStartTime(), timeSheet.getEndTime(), timeSheet.getBreakTime());
                            scheduleBonus += bonus;
                        }
                    }

                    scheduleRealTime = (int) val;

                }
                isAdded = 1;
            }

            // A schedule with no valid timesheet adds nothing to any total, and its offset is
            // ignored.
            if (isAdded != 1) continue;
            if (isInRange){
                // The taken-off total counts in-range schedules only; it is later taken off the
                // range total.
                offsetRangeValue += schedule.getOffset();
            }

            // The hours-based bonus is computed once per schedule from its net worked minutes.
            // Like the time bonus, it is added to the schedule balance only when the working day
            // says so.
            if (condition1 != null && condition2 != null) {
                HourBonusCalculator hourBonusCalculator = HourBonusCalculator.getInstance();
                float bonus = hourBonusCalculator.calculateBonus(condition1, condition2, scheduleTimeWorked);
                scheduleBonus += bonus;
            }

            // Day balance is its time minus the offset. Example: 480 worked with 60 taken off
            // gives 420, plus any bonus the working day allows.
            int total = scheduleRealTime - offset;
            if (workingDayItem != null && workingDayItem.shouldAddToBalance()) {
                total += scheduleBonus;
            }
            balanceRangeValue += total;

            if (isInRange) {
                if (condition1 != null && condition2 != null) {
                    HourBonusCalculator hourBonusCalculator = HourBonusCalculator.getInstance();
                    // The same hours bonus for the range total, based on the in-range minutes. It
                    // joins the per-timesheet time bonuses already held in totalScheduleBonus.
                    float bonus = hourBonusCalculator.calculateBonus(condition1, condition2, scheduleTimeAccourded);
                    totalScheduleBonus += bonus;
                }
                if (workingDayItem != null) {
                    if (workingDayItem.shouldAddToBalance()) {
                    }
                }
                if (workingDayItem != null && workingDayItem.shouldAddToBalance()) {
                    totalTimeAccourded += totalScheduleBonus;
                }
            }
        }

        // Descending rows start at the end balance and step back; ascending rows start at the
        // opening balance and step forward. Example: start 100 and days of +30 and +20 show 130
        // then 150 ascending; descending shows 150 then 130.
        if (isDesc) {
            cumulativeBalance = balanceRangeValue;
        } else {
            cumulativeBalance = startRangeBalance;
        }
        // Reset here because bindDataToView only adds to it.
        totalBreakTime = 0;
        for (Schedule schedule : dateToDisplay) {

            Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
            if (timeSheets.size() <= 0) continue;

            // bindDataToView returns each day's offset, so totalBalance is the sum of displayed
            // offsets; it is only logged.
            totalBalance += bindDataToView(schedule, timeSheets, isDesc);
        }
        Log.d(getClass().getSimpleName(), "Main:" + offsetRangeValue + " Sub:" + totalBalance);
        // Footer total column shows accrued time before offsets; the balance column shows it
        // after.
        totalRealTime = totalTimeAccourded;
        totalTimeAccourded = totalTimeAccourded - offsetRangeValue;

        // The three summary strings live in fields so a later export can reuse them.
        endRange = Util.convertPeriodToString(balanceRangeValue, isDecimal, totalValueFormat);
        range = Util.convertPeriodToString(totalTimeAccourded, isDecimal, totalValueFormat);
        startRange = Util.convertPeriodToString(startRangeBalance, isDecimal, totalValueFormat);

        balanceEndRangeTv.setText(endRange);
        balanceRangeTv.setText(range);
        balanceStartRangeTv.setText(startRange);

        TextView summaryTv = getFooterTextView();
        summaryTv.setGravity(Gravity.LEFT);
        summaryTv.setText(getString(R.string.BALANCE_REPORT_HEADER_TOTAL));

        TextView totalAccourdedView = getFooterTextView();
        TextView totalRealTimeView = getFooterTextView();
        TextView totalTimeTakenOffView = getFooterTextView();
        TextView breakTotalView = getFooterTextView();

        // The total row goes in after all day rows, so the export sees it last.
        MyOvertime myOvertime = new MyOvertime(getString(R.string.BALANCE_REPORT_HEADER_TOTAL), "", totalRealTime, offsetRangeValue, totalTimeAccourded, totalBreakTime, "");
        overtimes.add(myOvertime);

        totalRealTimeView.setText("" + Util.convertPeriodToString(totalRealTime, isDecimal, totalValueFormat));
        totalTimeTakenOffView.setText("" + Util.convertPeriodToString(offsetRangeValue, isDecimal, totalValueFormat));
        totalAccourdedView.setText("" + Util.convertPeriodToString(totalTimeAccourded, isDecimal, totalValueFormat));
        breakTotalView.setText("" + Util.convertPeriodToString(totalBreakTime, isDecimal, totalValueFormat));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // Footer widths match the header columns: 2.2 units for the label, 1 unit for each value.
        summaryTv.setWidth((int) (width * 2.2));
        totalRealTimeView.setWidth((int) (width * 1.0f));
        totalTimeTakenOffView.setWidth((int) (width * 1.0f));
        totalAccourdedView.setWidth((int) (width * 1.0f));
        breakTotalView.setWidth((int) (width * 1.0f));

        LinearLayout summaryLinear = new LinearLayout(this);
        summaryLinear.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        summaryLinear.setOrientation(LinearLayout.HORIZONTAL);
        summaryLinear.setPadding(ROW_PADDING_HORIZONTAL, ROW_PADDING, ROW_PADDING_HORIZONTAL, ROW_PADDING);

        summaryLinear.addView(summaryTv, params);
        summaryLinear.addView(totalRealTimeView, params);
        summaryLinear.addView(totalTimeTakenOffView, params);
        summaryLinear.addView(totalAccourdedView, params);
        // The cumulative cell stays empty but keeps the break total under its own header.
        TextView cumulativeTotalView = getFooterTextView();
        cumulativeTotalView.setWidth((int) (width * 1.0f));
        summaryLinear.addView(cumulativeTotalView, params);
        summaryLinear.addView(breakTotalView, params);
        summaryLinear.setBackgroundResource(R.drawable.footer_bg);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.addView(summaryLinear, params);

    }

    /**
     * Opening balance: the sum of getBalanceForSchedule over every schedule dated before
     * startDate.
     */
    private int getBalanceForStartRange(Date startDate) {
        int startRangeBalance = 0;
        // Results are asked for in ascending order; the loop stops at the first schedule on or
        // after startDate, which relies on that order.
        List<Schedule> schedules = dataBase.getAllSchedule(startDate.getTime(), "ASC");
        for (Schedule schedule : schedules) {
            if (schedule.getScheduleDate() >= startDate.getTime()){
                break;
            }
            // The long result is narrowed to int by the compound assignment.
            long balance = getBalanceForSchedule(schedule);
            startRangeBalance += balance;
        }
        return startRangeBalance;
    }

    /**
     * Builds one table row for a schedule, records its export entry, and steps cumulativeBalance
     * in the direction the sort order needs. It returns the schedule's offset.
     */
    private int bindDataToView(Schedule schedule, Vector<TimeSheet> timeSheets, boolean desc) {
        LayoutParams layoutParams;
        Locale currentLocale = getResources().getConfiguration().locale;
        // The weekday name is formatted in GMT, not in the device time zone.
        final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", currentLocale);
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final Date date = new Date(schedule.getScheduleDate());
        TextView dayTv = getReportTextView();
        // Row cell widths in units: day 1.3, date 1.1, accrued 0.8, and 1 for each remaining
        // column.
        dayTv.setWidth((int) (width * 1.3));

        TextView dateTv = getReportTextView();
        dateTv.setWidth((int) (width * 1.1));

        TextView breakTv = getReportTextView();
        breakTv.setGravity(Gravity.RIGHT);
        breakTv.setWidth(width * 1);

        TextView takenoff = getReportTextView();
        takenoff.setWidth(width * 1);
        takenoff.setGravity(Gravity.RIGHT);

        TextView accourded = getReportTextView();
        accourded.setGravity(Gravity.RIGHT);
        accourded.setWidth((int) (width * 0.8));

        TextView balance = getReportTextView();
        balance.setGravity(Gravity.RIGHT);
        balance.setWidth(width * 1);

        TextView cumulativeTv = getReportTextView();
        cumulativeTv.setGravity(Gravity.RIGHT);
        cumulativeTv.setWidth(width * 1);

        dayTv.setGravity(Gravity.LEFT);
        String dayString = dayFormat.format(date);
        dayString = Util.firstCharterToUpper(dayString);
        dayTv.setText("" + dayString);
        String dateString = "" + formatter.format(date);
        dateTv.setText(dateString);

        // The offset is taken as is. displayFetchedData only passes schedules that have a valid
        // timesheet, which keeps this in line with its totals.
        int takenOffValue = schedule.getOffset();
        int realTimeValue = 0;
        int timeAccourdedValue = 0;
        int balanceValue = 0;
        int scheduleBonus = 0;

        WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
        Condition condition1 = null;
        Condition condition2 = null;
        if (workingDayItem != null) {
            condition1 = workingDayItem.getCondition1();
            condition2 = workingDayItem.getCondition2();
        }
        int scheduleTimeWorked = 0;
        int scheduleTimeBreak = 0;

        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet timeSheet = timeSheets.get(i);
            OvertimeActivity activity = getActivity(timeSheet);
            if (activity == null) continue;
            if (activity.isFlatMode()) {
                if (timeSheet.getFlatTime() < 0) continue;
            } else {
                if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                    continue;
            }

            float val = 0;
            float val2 = 0;
            if (activity.isEstimateMode()) {

                // Breaks are counted only for estimate-mode timesheets. A flat break adds its own
                // length; otherwise the gap to the next timesheet counts. Example: end 720 and
                // next start 780 add 60.
                if (activity.isBreakFlatHours()) {
                    if (timeSheet.getBreakTime() > 0) {
                        scheduleTimeBreak += timeSheet.getBreakTime();
                    }
                } else {
                    // The next timesheet is taken by index, whether or not it would pass the
                    // checks itself.
                    if (i + 1 < timeSheets.size() && timeSheet.getEndTime() > 0 && timeSheets.get(i + 1).getStartTime() > 0) {
                        int breakTime = timeSheets.get(i + 1).getStartTime() - timeSheet.getEndTime();
                        scheduleTimeBreak += breakTime;
                    }
                }

                // Same accrual arithmetic as the per-schedule pass in displayFetchedData,
                // including the overnight wrap and the truncations.
                if (activity.isFlatMode()) {
                    if (activity.isOvertimeReduce()) {
                        val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                        val = timeAccourdedValue - val2;
                        scheduleTimeWorked -= timeSheet.getFlatTime();
                    } else {
                        val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                        val = timeAccourdedValue + val2;
                        scheduleTimeWorked += timeSheet.getFlatTime();
                    }
                } else {
                    //Calculating for hours
                    if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                        int minutes = 24 * 60 - timeSheet.getStartTime() + timeSheet.getEndTime();
                        scheduleTimeWorked += minutes;
                        float timeInHours = (minutes) * activity.getHourlyRate();
                        val = timeAccourdedValue + timeInHours;
                    } else {
                        int minutes = timeSheet.getEndTime() - timeSheet.getStartTime();
                        scheduleTimeWorked += minutes;
                        float timeInHours = (minutes) * activity.getHourlyRate();
                        val = timeAccourdedValue + timeInHours;
                    }
                    //Calculating for Breaks
                    if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                        scheduleTimeWorked -= timeSheet.getBreakTime();
                        float timeInHours = timeSheet.getBreakTime() * activity.getHourlyRate();
                        val = (int) val - timeInHours;
                    }

                    if (condition1 != null && condition2 != null) {
                        TimeBonusCalculator timeBonusCalculator = TimeBonusCalculator.getInstance();
                        float bonus = timeBonusCalculator.calculateBonus(condition1, condition2, timeSheet.getStartTime(), timeSheet.getEndTime(), timeSheet.getBreakTime());
                        scheduleBonus += bonus;
                    }
                }
                timeAccourdedValue = (int) val;

            }
        }

        // The hours bonus is based on the net worked minutes. It joins the time bonuses, but only
        // reaches the row when the working day adds bonus to the balance.
        if (condition1 != null && condition2 != null) {
            HourBonusCalculator hourBonusCalculator = HourBonusCalculator.getInstance();
            float bonus = hourBonusCalculator.calculateBonus(condition1, condition2, scheduleTimeWorked);
            scheduleBonus += bonus;
        }
        if (workingDayItem != null) {
            if (workingDayItem.shouldAddToBalance()) {
                timeAccourdedValue += scheduleBonus;
            }
        }

        realTimeValue = timeAccourdedValue;
        // Row balance is accrued time minus the offset, matching the total computed for this
        // schedule in displayFetchedData.
        balanceValue = realTimeValue - takenOffValue;

        // In ascending order the running total is updated before it is shown, so each row includes
        // its own balance.
        if (!desc) {
            cumulativeBalance += balanceValue;
        }

        // Adds this row's break minutes to the footer total.
        totalBreakTime += scheduleTimeBreak;
        takenoff.setText("" + Util.convertPeriodToString(takenOffValue, isDecimal, totalValueFormat));
        accourded.setText("" + Util.convertPeriodToString(timeAccourdedValue, isDecimal, totalValueFormat));
        balance.setText("" + Util.convertPeriodToString(balanceValue, isDecimal, totalValueFormat));

        cumulativeTv.setText("" + Util.convertPeriodToString(cumulativeBalance, isDecimal, totalValueFormat));
        // The break view is added last to the row, so it lines up under the break header.
        breakTv.setText("" + Util.convertPeriodToString(scheduleTimeBreak, isDecimal, totalValueFormat));

        // The export entry carries the cumulative value already formatted, as shown in the row.
        MyOvertime myOvertime = new MyOvertime(Util.firstCharterToUpper(dayFormat.format(date)), formatter.format(date), timeAccourdedValue, takenOffValue, balanceValue, scheduleTimeBreak, Util.convertPeriodToString(cumulativeBalance, isDecimal, totalValueFormat));
        overtimes.add(myOvertime);
        // In descending order the row shows the total including itself, then steps back so the
        // next, older row shows the balance before this day.
        if (desc) {
            cumulativeBalance -= balanceValue;
        }
        LinearLayout linear = new LinearLayout(this);
        linear.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setPadding(ROW_PADDING_HORIZONTAL, ROW_PADDING, ROW_PADDING_HORIZONTAL, ROW_PADDING);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Column order here must match the header: day and date under the first header cell, then
        // total, offset, balance, cumulative and break.
        linear.addView(dayTv, layoutParams);
        linear.addView(dateTv, layoutParams);
        linear.addView(accourded, layoutParams);
        linear.addView(takenoff, layoutParams);
        linear.addView(balance, layoutParams);
        linear.addView(cumulativeTv, layoutParams);
        linear.addView(breakTv, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.addView(linear, layoutParams);
        View divider = new View(this);
        divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Util.convertDpToPixel(2, this)));
        divider.setBackgroundColor(getResources().getColor(R.color.border_color));

        // These params are passed to addView and take the place of those set on the divider, so
        // the line is 2 pixels high.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2);
        parentLayout.addView(divider, layoutParams);
        // Only the offset is returned to the caller.
        return takenOffValue;
    }

    /**
     * Linear search by id. A null result makes every caller skip the timesheet.
     */
    private OvertimeActivity getActivity(TimeSheet timeSheet) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getId() == timeSheet.getActivityId()) {
                return activities.get(i);
            }

        }

        return null;
    }

    private void initView() {

        // Binds the summary views and header controls, and shows both range dates in the short
        // date format.
        TextView fromDateTv = findViewById(R.id.fromDateTextView);
        TextView toDateTv = findViewById(R.id.toDateTextView);
        balanceRangeTv = findViewById(R.id.balanceRangeTextView);
        balanceStartRangeTv = findViewById(R.id.balanceStartRangeTextView);
        balanceEndRangeTv = findViewById(R.id.balanceEndRangeTextView);
        parentLayout = findViewById(R.id.myOverTimeBookLinearLayout);
        titleLinear = findViewById(R.id.title_linear);

        fromDateTv.setText(formatter.format(fromDate));
        toDateTv.setText(formatter.format(toDate));

        findViewById(R.id.ibtn_dropbox_backup).setVisibility(View.GONE);
        findViewById(R.id.ibtn_dropbox_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GenerateEmailFileTask(MyOvertimeActivity.this, overtimes, startRange, endRange, range, fromDate, toDate, true).execute();
            }
        });

        // The export button shows a download icon when reports are saved locally, otherwise the
        // icon of the selected mail app.
        ImageButton ibtn = findViewById(R.id.ibtn_email);
        if (manager.isSaveReportToLocalEnabled()) {
            ibtn.setImageResource(R.drawable.ic_download);
        } else {
            // The app is looked up from element 1 of the stored selection. If no package info is
            // found, the layout's default icon stays.
            PInfo pInfo = Util.getPInfo(manager.getSelectedMailApp()[1], this);
            if (pInfo != null) {
                ibtn.setImageDrawable(pInfo.icon);
            }
        }
        // Opened for a result so the icon can be refreshed on return.
        findViewById(R.id.ibtn_report_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MyOvertimeActivity.this, ExportMailActivity.class), REPORT_SETTINGS_RQST);
            }
        });
    }

    /**
     * Header cell: a single line, right-aligned unless the caller overrides it, with the text size
     * taken as raw pixels from the dimension resource.
     */
    private TextView getTextView(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);

        tv.setGravity(Gravity.RIGHT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.report_text_size));

        tv.setSingleLine(true);
        return tv;
    }

    /**
     * Data cell: a single line, centred by default, at the same pixel text size as the header.
     */
    private TextView getReportTextView() {
        TextView reportTV = new TextView(this);
        reportTV.setSingleLine(true);
        reportTV.setGravity(Gravity.CENTER);
        reportTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.report_text_size));
        reportTV.setSingleLine(true);
        return reportTV;
    }

    /**
     * Footer cell: bold and right-aligned, at the report text size.
     */
    private TextView getFooterTextView() {
        TextView balanceTv = new TextView(this);
        balanceTv.setGravity(Gravity.RIGHT);
        balanceTv.setTypeface(null, Typeface.BOLD);
        balanceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.report_text_size));
        return balanceTv;
    }

    public void onBackBtnClicked(View view) {
        onBackPressed();
    }

    /**
     * Same arithmetic as bindDataToView without break time or views. It returns accrued time (plus
     * bonus when added to the balance) minus the schedule's offset; as in displayFetchedData, the
     * offset counts only once the schedule has a valid timesheet.
     */
    private long getBalanceForSchedule(Schedule schedule) {
        // Timesheets are read here on whichever thread calls getBalanceForStartRange; in this
        // class that is the UI thread, through displayFetchedData.
        Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);

        int realTimeValue = 0;
        int takenOffValue = 0;
        int timeAccourdedValue = 0;
        int balanceValue = 0;
        int totalValue = 0;
        int scheduleBonus = 0;

        WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
        Condition condition1 = null;
        Condition condition2 = null;
        if (workingDayItem != null) {
            condition1 = workingDayItem.getCondition1();
            condition2 = workingDayItem.getCondition2();
        }
        int scheduleTimeWorked = 0;

        for (int j = 0; j < timeSheets.size(); j++) {
            TimeSheet timeSheet = timeSheets.get(j);

            OvertimeActivity activity = getActivity(timeSheet);
            if (activity == null) continue;
            if (activity.isFlatMode()) {
                if (timeSheet.getFlatTime() < 0) continue;
            } else {
                if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0)
                    continue;
            }
            takenOffValue = schedule.getOffset();

            float val = 0;
            float val2 = 0;
            // As in the other passes, only estimate-mode timesheets accrue time, and each step
            // truncates to whole minutes.
            if (activity.isEstimateMode()) {
                if (activity.isFlatMode()) {
                    if (activity.isOvertimeReduce()) {
                        val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                        val = timeAccourdedValue - val2;
                        scheduleTimeWorked -= timeSheet.getFlatTime();
                    } else {
                        val2 = timeSheet.getFlatTime() * activity.getHourlyRate();
                        val = timeAccourdedValue + val2;
                        scheduleTimeWorked += timeSheet.getFlatTime();
                    }
                } else {

                    //Calculating for hours
                    if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                        int minutes = 24 * 60 - timeSheet.getStartTime() + timeSheet.getEndTime();
                        scheduleTimeWorked += minutes;
                        float timeInHours = (minutes) * activity.getHourlyRate();
                        val = timeAccourdedValue + timeInHours;
                    } else {
                        int minutes = timeSheet.getEndTime() - timeSheet.getStartTime();
                        scheduleTimeWorked += minutes;
                        float timeInHours = (minutes) * activity.getHourlyRate();
                        val = timeAccourdedValue + timeInHours;
                    }
                    //Calculating for Breaks
                    if (timeSheet.getBreakTime() > 0 && activity.isBreakFlatHours()) {
                        scheduleTimeWorked -= timeSheet.getBreakTime();
                        float timeInHours = timeSheet.getBreakTime() * activity.getHourlyRate();
                        val = (int) val - timeInHours;
                    }
                    if (condition1 != null && condition2 != null) {
                        TimeBonusCalculator timeBonusCalculator = TimeBonusCalculator.getInstance();
                        float bonus = timeBonusCalculator.calculateBonus(condition1, condition2, timeSheet.getStartTime(), timeSheet.getEndTime(), timeSheet.getBreakTime());
                        scheduleBonus += bonus;
                    }
                }
                timeAccourdedValue = (int) val;

            }
        }
        // The hours bonus is based on the schedule's net worked minutes, then added only if the
        // working day adds bonus to the balance.
        if (condition1 != null && condition2 != null) {
            HourBonusCalculator hourBonusCalculator = HourBonusCalculator.getInstance();
            float bonus = hourBonusCalculator.calculateBonus(condition1, condition2, scheduleTimeWorked);
            scheduleBonus += bonus;
        }
        if (workingDayItem != null) {
            if (workingDayItem.shouldAddToBalance()) {
                timeAccourdedValue += scheduleBonus;
            }
        }

        realTimeValue = timeAccourdedValue;
        totalValue = realTimeValue;
        // With no valid timesheet both accrued time and offset stay 0, so the schedule contributes
        // 0.
        balanceValue = totalValue - takenOffValue;
        return balanceValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The icon is refreshed whatever the result code, since settings may have changed either
        // way.
        if (requestCode == REPORT_SETTINGS_RQST) {
            ImageButton ibtn = findViewById(R.id.ibtn_email);
            if (manager.isSaveReportToLocalEnabled()) {
                ibtn.setImageResource(R.drawable.ic_download);
            } else {
                PInfo pInfo = Util.getPInfo(manager.getSelectedMailApp()[1], this);
                if (pInfo != null) {
                    ibtn.setImageDrawable(pInfo.icon);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestWriteStoragePermission() {
        // The answer arrives in onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // A single permission was requested, so only the first result is checked; an empty
            // array, as on an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generateEmailFiles();
            } else {
                // On denial a dialog explains the need. Its only button closes it without
                // retrying, so the user has to tap export again.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_required)
                        .setMessage(R.string.permission_required_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    }
}
