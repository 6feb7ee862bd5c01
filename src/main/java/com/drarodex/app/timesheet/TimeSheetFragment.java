/*
 * Shows and edits one day's time entries, one pager page per entry, and keeps that day's totals,
 * bonus and balance current. The shown day is held in currentDate as a midnight-GMT key.
 * jumpToDate or updatePagerView loads the day's Schedule, creating one if needed, and fills the
 * static timeSheets list that the pager adapter reads. Every edit ends in estimateIndicators,
 * which recomputes the indicators and then calls updateDataSet to write the schedule and entries
 * back and broadcast a change. Day changes and date picks save the current list, then clear it and
 * load the new day, and that order must be kept; onPause saves before closing the database.
 */
package com.drarodex.app.timesheet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldroid.CaldroidFragment;
import com.caldroid.CaldroidListener;
import com.drarodex.app.AbsFragment;
import com.drarodex.app.Global;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.tables.WorkingDayItemTable;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.helper.DailyParamHelper;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.Settings;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.notification.AlertNotificationUpdater;
import com.drarodex.app.settings.EditOvertimeActActivity;
import com.drarodex.app.settings.OvertimeActListActivity;
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import net.simonvt.numberpicker.NumberPicker;

public class TimeSheetFragment extends AbsFragment implements View.OnClickListener {

    /**
     * Set in initView on the root layout; it hands each touch to gestureDetector, whose onFling
     * changes the day.
     */
    View.OnTouchListener gestureListener;
    /**
     * Broadcast at the end of every updateDataSet. It differs from the action dbUpdateReceiver is
     * registered for, so the fragment's own saves do not loop back into loadDataSet.
     */
    public static final String ACTION_DB_UPDATE = "com.drarodex.app.timesheet.dbupdate";
    /**
     * Boolean extra read from the hosting activity's intent on first launch; when true it forces
     * the purchase alert even inside the first twelve days after install.
     */
    public static final String KEY_TIMESHEET_DELETED = "timeSheet_deleted";
    public static final int ALARM_REQUEST_ALERT1 = 19;
    public static final int ALARM_REQUEST_ALERT2 = 20;
    /**
     * Request code passed with the activity editor opened from a page's settings button.
     */
    final int ACTIVITY_UPDATE_RQST = 99;
    /**
     * One day in milliseconds, 86,400,000, which still fits in an int. Days are stepped by adding
     * or subtracting it from midnight-GMT keys, and GMT has no daylight saving shift, so each step
     * lands on the next midnight key.
     */
    protected static final int singleDayMillis = 60 * 60 * 1000 * 24;
    /**
     * Fling limits in pixels and pixels per second: a fling drifting more than 250 vertically is
     * ignored; otherwise it needs over 120 of horizontal travel and a horizontal speed above 200.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    protected final int ANIM_DURATION = 500;
    /**
     * Direction of the last day change, true after moving forward; updatePagerView reads it so
     * skipping hidden days keeps going the same way.
     */
    protected boolean rightslide = false;
    TextView dailyBonusTv;
    TextView dailyTotalWithBonus;

    protected TextView dateTv;
    protected TextView dayTv;
    protected TextView offsetTv;
    protected TextView totalTv;
    protected TextView balanceTv;
    protected Button currentDayTemplateBtn = null;
    protected TextView titleTv;
    /**
     * All activities, searched by getActivity(int). enableActivities holds the enabled ones,
     * searched by getEnableActivity and offered when choosing an activity. loadDataSet reloads
     * both.
     */
    protected Vector<OvertimeActivity> activities = new Vector<>();
    protected Vector<OvertimeActivity> enableActivities = new Vector<>();
    /**
     * Schedule row of currentDate. jumpToDate and updatePagerView replace it, inserting a row when
     * the date has none, so later code reads it without null checks.
     */
    protected Schedule schedule;
    protected TextView pagerTv;
    protected DateFormat formatter;
    /**
     * Shown day as the local calendar date at 00:00 GMT, the same form as schedule keys and the
     * value isToday compares against.
     */
    protected Date currentDate = null;
    /**
     * Index of the selected page. It becomes -1 after loading an empty day, which updatePagerText
     * shows as 0/0.
     */
    protected int currentPage = 0;
    protected DataBase database;
    protected LinearLayout buttonLinear;
    protected LinearLayout baseView;
    protected ViewPager pager;
    /**
     * Static, so every instance of the fragment shares one adapter and one entry list; initView
     * replaces the adapter each time the view is built.
     */
    protected static MyPagerAdapter pagerAdapter;
    /**
     * Entries of the shown day in page order. An entry with id -1 is not stored yet; an entry with
     * activity id -1 is skipped by updateDataSet.
     */
    protected static Vector<TimeSheet> timeSheets = new Vector<>();
    private GestureDetector gestureDetector;
    private View timesheetSaveBtn;
    /**
     * Display format for periods, read once in onViewCreated and passed to each
     * Util.convertPeriodToString call.
     */
    private int totalValueFormat;
    private Context mContext;

    /**
     * Registered in onResume and unregistered in onPause, so it only reloads while the fragment is
     * in the foreground.
     */
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads activities and the shown day from the database, replacing any in-memory
            // list.
            loadDataSet();
        }
    };

    // region LifeCycle

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_sheet, container, false);
    }

    /**
     * The database is opened and the activities loaded before initView because initView already
     * looks up yesterday's schedule and its activity. The remainder runs once per process, guarded
     * by Global.isFirstLaunch: the missing-day reminder, first-install setup, the rating prompt
     * and the purchase alert.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        totalValueFormat = manager.getTotalValueFormat();

        // Kept open while the fragment is shown; onPause closes it and onResume opens it again.
        database = new DataBase(getActivity());
        database.open();
        // initView's getActivity(int) searches this list, so it must be filled first.
        activities = database.getAllActivity();
        initView(view);

        Calendar calendar = Calendar.getInstance();
        Date current = new Date();
        calendar.setTime(current);

        Date lastBackup = new Date(manager.getLastBackup());
        calendar = Calendar.getInstance();
        current = new Date();
        calendar.setTime(current);

        // Cleared at once, so a recreated fragment in the same process shows none of these dialogs
        // again.
        if (Global.isFirstLaunch) {
            Global.isFirstLaunch = false;
            if (manager.isDateMissingReminder()) {
                ArrayList<Date> dateList = null;

                // Walks back one day at a time from yesterday until seven days enabled in
                // getShowDaysBol are collected; hidden days are stepped over and do not count
                // toward the seven.
                int dateCount = 0;
                Date currentDate = new Date();
                Date dateBeforeOne = new Date(currentDate.getTime() - singleDayMillis);

                // Yesterday's local date with all time fields zeroed, then read in GMT, which
                // yields the same midnight-GMT key form used by currentDate and the schedules.
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTime(dateBeforeOne);
                dayCalendar.set(Calendar.MILLISECOND, 0);
                dayCalendar.set(Calendar.SECOND, 0);
                dayCalendar.set(Calendar.MINUTE, 0);
                dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                dayCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));

                currentDate = dayCalendar.getTime();

                dateBeforeOne = new Date(currentDate.getTime());
                int currentDayIndex;

                // collect the last seven days that are shown in the timesheet
                dateList = new ArrayList<Date>();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                while (dateCount < 7) {

                    calendar.setTime(dateBeforeOne);
                    // DAY_OF_WEEK runs Sunday 1 to Saturday 7. Subtracting 2 gives Monday 0
                    // through Saturday 5, and Sunday's -1 becomes 6, the index order of
                    // getShowDaysBol.
                    currentDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
                    currentDayIndex -= 2;
                    if (currentDayIndex < 0) {
                        currentDayIndex = 6;
                    }

                    if (manager.getShowDaysBol()[currentDayIndex]) {
                        dateCount++;

                        dateList.add(dateBeforeOne);
                    }
                    dateBeforeOne = new Date(dateBeforeOne.getTime() - singleDayMillis);
                }

                // A day counts as missing when it has no schedule row or its schedule has no
                // entries.
                ArrayList<Date> missingDate = new ArrayList<>();
                for (Date date : dateList) {
                    Schedule s = database.getSchedule(date.getTime());
                    if (s != null) {
                        Vector<TimeSheet> timeSheets = database.getAllTimeSheet(s);
                        if (timeSheets.size() > 0) {
                            // found timesheet on date then ignore
                        } else {
                            missingDate.add(date);
                        }
                    } else {
                        missingDate.add(date);
                    }
                }

                // No dialog when every collected day has entries; otherwise one alert lists them
                // all.
                if (missingDate.size() > 0) {
                    showDateReminderAlert(missingDate);
                }

            }

            // A negative install date marks the first run after install: the date is recorded, the
            // limitation notice shown, the sheet counter reset and the home directory marked as
            // no-media.
            if (manager.getInstallDate() < 0) {
                manager.setInstallDate(new Date().getTime());
                showDayLimitationAlertMsg();
                manager.setTimeSheetCount(0);

                Util.markHomeDirectoryAsNoMedia();
            }

            if (!manager.isAppRated()) {
                int count = manager.getTimeSheetCount();
                int milCount = manager.getTimeMilestoneCount();
                // The milestone moves to count + 10 only when the prompt shows. For example, count
                // 25 with milestone 20 prompts now and sets the next milestone to 35.
                if (count >= milCount) {
                    manager.setTimeMileStoneSheetCount(count + 10);
                    String message = getString(R.string.APPIRATER_MESSAGE);
                    new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.APPIRATER_MESSAGE_TITLE))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.APPIRATER_RATE_LATER), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })

                            .setNegativeButton(getString(R.string.APPIRATER_RATE_BUTTON), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.drarodex.app"));

                                    startActivity(i);
                                    // Opening the store page marks the app rated, which stops
                                    // future prompts; the other button only closes the dialog, and
                                    // the milestone has already moved.
                                    manager.setAppRated(true);
                                }
                            })
                            .show();
                }
            }

            // Do in-app purchased alert

            if (!manager.isPurchasedItem1_TIMESHEET()) {
                // The alert is skipped only while both hold: install is under twelve days ago and
                // the flag is false. Any schedule that getAllSchedule returns for the time twelve
                // days back with at least one entry sets the flag, as does the intent extra. For
                // example, installed five days ago with one entry yesterday, the flag is set and
                // the alert shows.
                long dateTime = manager.getInstallDate();
                Date installDate = new Date(dateTime);
                calendar = Calendar.getInstance();
                // calendar is reused: first it gives twelve days before now, then twelve days
                // after the install date.
                calendar.add(Calendar.DATE, -12);

                Date twelveDaysAgoDate = calendar.getTime();
                // Extras may be absent; the flag then starts false.
                Bundle extras = getActivity().getIntent().getExtras();

                boolean isTimeSheetDeleted = false;

                if (extras != null) {
                    isTimeSheetDeleted = extras.getBoolean(KEY_TIMESHEET_DELETED);
                }

                Vector<Schedule> scheduleVector = database.getAllSchedule(twelveDaysAgoDate.getTime());

                for (int i = 0; i < scheduleVector.size(); i++) {
                    Schedule schedule = scheduleVector.get(i);
                    Vector<TimeSheet> sheets = database.getAllTimeSheet(schedule);

                    if (sheets.size() > 0) {
                        isTimeSheetDeleted = true;

                        break;
                    }
                }

                calendar.setTime(installDate);
                calendar.add(Calendar.DATE, 12);

                Date twelveDaysAfter = calendar.getTime();
                Date currentDate = new Date();

                if (twelveDaysAfter.getTime() > currentDate.getTime() && !isTimeSheetDeleted) {
                    //Skip alert
                } else {
                    showInappAlert();
                }
            }
        }
    }
    // endregion

    public void onDailyParamBtnClicked(View view) {
        // Opens the daily parameter dialog on the working day item of this day's schedule, so its
        // conditions drive the bonus calculation.
        WorkingDayItem item;

        // The working day item comes from the loaded object, else from the row its id refers to.
        // Failing both, it is a fresh copy of the default for currentDate's weekday.
        if (schedule.getWorkingDayItem() == null) {
            int workingDayItemId = schedule.getWorkingDayItemId();
            item = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(workingDayItemId);

        } else {
            item = schedule.getWorkingDayItem();
        }

        // Fallback when neither the loaded object nor the stored id gives an item: the weekday
        // default's two conditions and the item are inserted as new rows, the returned ids are set
        // on them, and the schedule is pointed at the new item id.
        if (item == null) {
            // The weekday is read in GMT because currentDate is a midnight-GMT key; read in a zone
            // west of GMT it would fall on the previous day.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTime(currentDate);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            item = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(dayOfWeek);

            Condition condition1 = item.getCondition1();
            Condition condition2 = item.getCondition2();

            long lCondition1Id = MyOvertimeApplication.get().getDbManager().insertCondition(condition1);
            condition1.setId((int) lCondition1Id);

            long lCondition2Id = MyOvertimeApplication.get().getDbManager().insertCondition(condition2);
            condition2.setId((int) lCondition2Id);

            item.setCondition1Id(condition1.getId());
            item.setCondition2Id(condition2.getId());

            long lItemId = MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(item);
            item.setId((int) lItemId);

            schedule.setWorkingDayItem(item);
            schedule.setWorkingDayItemId(item.getId());
        }

        DailyParamHelper dailyParamHelper = new DailyParamHelper(getActivity(), item);
        // On dismiss every entry's manual amount flag is cleared so estimateIndicators recomputes
        // hourly amounts with the new conditions, then saves and redraws.
        dailyParamHelper.setOnDismissListener(() -> {
            for (int i = 0; i < timeSheets.size(); i++) {
                TimeSheet timeSheet = timeSheets.get(i);
                timeSheet.setAmountManual(false);
            }

            estimateIndicators();
        });

        dailyParamHelper.showDialog();
    }

    private void showDayLimitationAlertMsg() {

        String message = getString(R.string.timesheet_limitation_msg);
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.alert))
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Offers the purchase screen; the Later button only closes the dialog.
     */
    private void showInappAlert() {
        String message = getString(R.string.PRODUCT_INAPP_MESSAGE2);
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.PRODUCT_INAPP_HEADER2))
                .setMessage(message)
                .setPositiveButton(getString(R.string.LATER), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getString(R.string.TAKE_ME_THERE), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(mContext, PurchaseActivity.class));
                    }
                })
                .show();

        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
    }

    /**
     * Shows the purchase alert when the app is not purchased and the shown day lies more than
     * eleven days before or after now. Called at the start of the template, copy and check-in
     * shortcuts.
     */
    private void checkInApp() {
        if (!manager.isPurchasedItem1_TIMESHEET()) {

            Date current = new Date();
            // Eleven days is 950,400,000 ms, which still fits in the int product. A day twelve
            // days back is below minus11days and prompts; ten days back does not.
            long plus11days = current.getTime() + 11 * 24 * 60 * 60 * 1000;
            long minus11days = current.getTime() - 11 * 24 * 60 * 60 * 1000;
            if (currentDate.getTime() > plus11days || currentDate.getTime() < minus11days) {
                showInappAlert();
            }
        }
    }

    /**
     * Registers the receiver, reopens the database closed in onPause, applies the heading and
     * shortcut button preferences, and reloads the day so changes made elsewhere appear.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(dbUpdateReceiver, new IntentFilter("com.drarodex.app.notification.dbupdate"));

        // Must happen before loadDataSet, which queries the database.
        database.open();

        // The title changes only when a name or company is set; otherwise the layout's text stays.
        // With only a company set, the text begins with a space.
        if (manager.getHeadingUserName().length() > 0 || manager.getHeadingCompanyName().length() > 0) {

            String combined = manager.getHeadingUserName() + " " + manager.getHeadingCompanyName();
            titleTv.setText(combined);
        }

        // Each shortcut button's visibility follows its preference on every resume, so changes in
        // settings apply on return.
        if (manager.isShowDayTemplateEnable()) {
            getView().findViewById(R.id.currentDayTemplateBtn).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.currentDayTemplateBtn).setVisibility(View.GONE);
        }

        if (manager.isShowMyTemplateEnable()) {
            getView().findViewById(R.id.inserMyTemplateBtn).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.inserMyTemplateBtn).setVisibility(View.GONE);
        }

        if (manager.isShowCopyLastSheetEnable()) {
            getView().findViewById(R.id.copyLastSheetBtn).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.copyLastSheetBtn).setVisibility(View.GONE);
        }

        if (manager.isFastCheckInEnable()) {
            getView().findViewById(R.id.fastChecInBtn).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.fastChecInBtn).setVisibility(View.GONE);
        }

        if (manager.isShowMyActivityEnable()) {
            getView().findViewById(R.id.btn_my_activity_short_cut).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.btn_my_activity_short_cut).setVisibility(View.GONE);
        }

        loadDataSet();

        if (!manager.isPurchasedItem1_TIMESHEET()) {
            // view here is the root layout stored by initView.
            view.findViewById(R.id.tv_free_version_warning).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tv_free_version_warning).setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the receiver first, then saves while the database is still open, and closes the
     * database last.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(dbUpdateReceiver);

        updateDataSet();
        database.close();
        super.onPause();
    }

    /**
     * Writes the schedule and entries back. Entries whose activity id is -1 are left out.
     */
    private void updateDataSet() {
        database.updateSchedule(schedule);

        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet newTimesheet = timeSheets.get(i);
            if (newTimesheet.getActivityId() != -1) {
                if (newTimesheet.getId() == -1) {
                    // The returned object replaces the new entry in the list, so the next save
                    // updates it instead of inserting it again.
                    TimeSheet timesheetFromDb = database.insertTimesheet(newTimesheet);
                    timeSheets.set(i, timesheetFromDb);
                } else {
                    database.updateTimesheet(newTimesheet);
                }
            }
        }

        // For today only, the list is reloaded from the database and the check-in marker follows
        // the last entry. The marker is that entry's id while its end is -1, otherwise -1. Entries
        // still without activity are not stored, so they go back to their places afterwards.
        if (isToday()) {
            Vector<TimeSheet> shown = timeSheets;
            timeSheets = database.getAllTimeSheet(schedule);

            if (timeSheets.size() > 0) {
                TimeSheet lastTimeSheet = timeSheets.get(timeSheets.size() - 1);

                if (lastTimeSheet != null && lastTimeSheet.getEndTime() == -1) {
                    manager.setCheckIn(lastTimeSheet.getId());
                } else {
                    manager.setCheckIn(-1);
                }
            } else {
                manager.setCheckIn(-1);
            }

            // A blank entry goes back at its old index, clamped to the new size. For example,
            // three shown entries with the blank at index 2 and two stored ones reload to two, and
            // the blank is added back at index 2.
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).getActivityId() == -1) {
                    timeSheets.add(Math.min(i, timeSheets.size()), shown.get(i));
                }
            }
        }

        // Sent on every save; since estimateIndicators ends in a save, listeners hear of every
        // edit.
        getActivity().sendBroadcast(new Intent(ACTION_DB_UPDATE));
    }

    /**
     * Reloads both activity lists, loads currentDate with jumpToDate, and selects the last page,
     * or 0 when the day is empty.
     */
    private void loadDataSet() {
        activities = database.getAllActivity();
        enableActivities = database.getAllEnabledActivity();

        jumpToDate(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);

        currentPage = timeSheets.size() - 1;

        if (timeSheets.size() > 0) {
            currentPage = timeSheets.size() - 1;
        } else {
            currentPage = 0;
        }
        pagerAdapter.notifyDataSetChanged();
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * Sets the starting day, binds views and listeners, and creates the pager adapter.
     */
    private void initView(View view) {
        view.findViewById(R.id.btn_st_share).setVisibility(View.GONE);
        dailyBonusTv = view.findViewById(R.id.tv_dailybonus_timesheet);
        dailyTotalWithBonus = view.findViewById(R.id.tv_daily_total_timesheet);
        view.findViewById(R.id.btn_daily_parameter).setOnClickListener(this);

        Calendar current = Calendar.getInstance();
        current.set(Calendar.MILLISECOND, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.HOUR_OF_DAY, 0);
        // Setting GMT after zeroing the fields keeps today's local date and reads it as a GMT
        // midnight, the form every schedule key uses.
        current.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentDate = current.getTime();

        // stay on yesterday while its last timed entry is still checked in
        Schedule schedule = database.getSchedule(currentDate.getTime() - singleDayMillis);
        if (schedule != null) {
            Vector<TimeSheet> timeSheets = database.getAllTimeSheet(schedule);
            if (timeSheets.size() > 0) {
                TimeSheet timeSheet = timeSheets.get(timeSheets.size() - 1);
                OvertimeActivity activity = getActivity(timeSheet.getActivityId());
                if (activity != null) {
                    // Activities in flat mode or with break flat hours never keep yesterday, nor
                    // does an entry whose activity is unknown; only a timed entry whose end is
                    // still -1 does.
                    if (activity.isBreakFlatHours() || activity.isFlatMode()) {
                    } else {
                        if (timeSheet.getEndTime() == -1) {
                            currentDate = new Date(currentDate.getTime() - singleDayMillis);
                        }
                    }
                }
            }
        }

        formatter = Util.getLongDateFormat(getActivity());
        // this.view is the root layout; the gesture listener and all shortcut buttons are bound
        // through it.
        this.view = view.findViewById(R.id.rootlinear);
        dateTv = view.findViewById(R.id.timesheetDatePickerTv);
        baseView = view.findViewById(R.id.timesheetLinearLayout);
        pager = view.findViewById(R.id.timesheetPager);
        buttonLinear = view.findViewById(R.id.timesheetBtnLinear);
        pagerTv = view.findViewById(R.id.pagerNumberTv);
        currentDayTemplateBtn = view.findViewById(R.id.currentDayTemplateBtn);
        offsetTv = view.findViewById(R.id.offsetTv);
        dayTv = view.findViewById(R.id.timesheetDayTv);
        totalTv = view.findViewById(R.id.timesheetTotalTv);
        balanceTv = view.findViewById(R.id.timesheetBalanceTv);
        titleTv = view.findViewById(R.id.pageTitleTv);
        timesheetSaveBtn = view.findViewById(R.id.timesheetSaveBtn);

        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", getResources().getConfiguration().locale); // the day of the week spelled out completely
        weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The new adapter replaces the static one and reads the static entry list.
        pagerAdapter = new MyPagerAdapter();
        pager.setAdapter(pagerAdapter);

        String thisWeekDay = weekdayFormat.format(currentDate);
        dayTv.setText(thisWeekDay);
        // Set again with the localised template label once a day is loaded.
        currentDayTemplateBtn.setText(weekdayFormat.format(currentDate.getTime()) + " Template");

        dateTv.setText(formatter.format(currentDate));
        // From Android M on, a date picker dialog opens on today's date; older versions show a
        // month calendar dialog fragment that reports through calendarListener.
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker arg0, int year, int month, int date) {
                            Calendar current = Calendar.getInstance();
                            current.setTimeZone(TimeZone.getTimeZone("GMT"));

                            current.set(Calendar.MILLISECOND, 0);
                            current.set(Calendar.SECOND, 0);
                            current.set(Calendar.MINUTE, 0);
                            current.set(Calendar.HOUR_OF_DAY, 0);
                            // Time fields are zeroed and the date set, all in GMT; the dd-MM-yyyy
                            // format and parse round trip in GMT then gives midnight GMT of the
                            // chosen day.
                            current.set(Calendar.YEAR, year);
                            current.set(Calendar.MONTH, month);
                            current.set(Calendar.DATE, date);

                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                            String strDate = sdf.format(current.getTime());

                            Date reDate;
                            try {
                                reDate = sdf.parse(strDate);
                                currentDate = reDate;
                                String thisDate = formatter.format(currentDate);

                                dateTv.setText(thisDate);
                                Schedule schedule = TimeSheetFragment.this.schedule;
                                // The day being left is saved before the list is cleared; this
                                // loop also inserts entries with no activity, unlike
                                // updateDataSet.
                                database.updateSchedule(schedule);

                                for (int i = 0; i < timeSheets.size(); i++) {
                                    TimeSheet newTimesheet = timeSheets.get(i);
                                    if (newTimesheet.getId() == -1) {
                                        database.insertTimesheet(newTimesheet);
                                    } else {
                                        database.updateTimesheet(newTimesheet);
                                    }
                                }

                                timeSheets.clear();
                                jumpToDate(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
                                pagerAdapter.notifyDataSetChanged();
                                // jumpToDate replaced the list, so this selects the new day's last
                                // page, or -1 on an empty day.
                                currentPage = timeSheets.size() - 1;
                                updatePagerText(pagerAdapter, currentPage);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTime(currentDate);
                    // The calendar dialog takes a 1-based month, hence MONTH + 1.
                    CaldroidFragment caldroidFragment = CaldroidFragment.newInstance(mContext, getString(R.string.dateSelectMsg), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
                    c.setTimeZone(TimeZone.getDefault());
                    // The shown day is marked as both start and end of the selection.
                    caldroidFragment.setSelectedDates(c.getTime(), c.getTime());
                    caldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");

                    caldroidFragment.setCaldroidListener(calendarListener);
                }
            }
        });

        // Edits the offset of the schedule current at click time, read through
        // TimeSheetFragment.this.
        offsetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOffsetPicker(offsetTv, TimeSheetFragment.this.schedule);

            }
        });

        // Keeps currentPage and the page counter in step with swipes inside the pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePagerText(pagerAdapter, currentPage);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Gesture detection
        gestureDetector = new GestureDetector(mContext, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };

        this.view.setOnTouchListener(gestureListener);

        // add actionListener
        this.view.findViewById(R.id.timesheetPrevBtn).setOnClickListener(this);
        this.view.findViewById(R.id.timesheetNxtBtn).setOnClickListener(this);
        this.view.findViewById(R.id.fastChecInBtn).setOnClickListener(this);
        this.view.findViewById(R.id.btn_my_activity_short_cut).setOnClickListener(this);
        this.view.findViewById(R.id.currentDayTemplateBtn).setOnClickListener(this);
        this.view.findViewById(R.id.inserMyTemplateBtn).setOnClickListener(this);
        this.view.findViewById(R.id.copyLastSheetBtn).setOnClickListener(this);
        this.view.findViewById(R.id.timesheetSaveBtn).setOnClickListener(this);
        this.view.findViewById(R.id.leftArrow).setOnClickListener(this);
        this.view.findViewById(R.id.pagerNextBtn).setOnClickListener(this);
        this.view.findViewById(R.id.addTimeSheetBtn).setOnClickListener(this);
        this.view.findViewById(R.id.removeTimeSheetbtn).setOnClickListener(this);
        this.view.findViewById(R.id.btn_st_share).setOnClickListener(this);
    }

    // region Invoke Handler

    public void onTimeSheetSaveBtnClicked(View view) {
        // Saving as a template needs at least one entry; otherwise a toast explains why nothing
        // happens.
        if (timeSheets.size() > 0) {
            showTimeSheetSaveDialog();
        } else {
            Util.showShortToast(getString(R.string.time_sheet_save_error_msg), mContext);
        }
    }

    /**
     * Asks whether to store the shown entries as this weekday's template or as a named template;
     * each button closes the dialog after starting its action.
     */
    private void showTimeSheetSaveDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vertical_btn_dialog);
        dialog.show();

        TextView titleTv = dialog.findViewById(R.id.dialogTitleTv);
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        Button positiveBtn = dialog.findViewById(R.id.positiveBtn);
        Button defaultBtn = dialog.findViewById(R.id.defaultBtn);

        titleTv.setText(R.string.time_sheet_save_title);
        cancelBtn.setText(R.string.cancel);
        positiveBtn.setText(R.string.dayTemplate);
        defaultBtn.setText(R.string.settingsMyTemplate);

        defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplateInsertDialog();
                dialog.dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertWorkingDayTemplate();
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the shown entries as the template of currentDate's weekday, read in GMT.
     */
    private void insertWorkingDayTemplate() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(currentDate);

        int day = c.get(Calendar.DAY_OF_WEEK);
        Settings settings = database.getSettings();
        Schedule schedule;
        SettingsDayTemplate dayTemplate = database.getSettingsDayTemplate(day);

        int prevScheduleId;
        // Without a template, a schedule with the current offset and time -1L is inserted and a
        // template row pointing at it is created.
        if (dayTemplate == null) {
            schedule = new Schedule(this.schedule.getOffsetTime(), -1L);
            schedule = database.insertSchedule(schedule);
            prevScheduleId = schedule.getId();
            dayTemplate = new SettingsDayTemplate(day, day, true, prevScheduleId, settings.getId());
            database.insertSettingsDayTemplate(dayTemplate);
        } else {
            // With a template, its schedule's entries are deleted first, so the template is
            // replaced rather than extended.
            schedule = database.getSchedule(dayTemplate.getScheduleId());
            Vector<TimeSheet> timesheet = database.getAllTimeSheet(schedule);
            prevScheduleId = schedule.getId();
            for (TimeSheet t : timesheet) {
                database.deleteTimesheet(t);
            }

        }

        for (TimeSheet timeSheet : timeSheets) {
            // Each entry is inserted again under the template's schedule id through the copying
            // constructor; the shown entries keep their own schedule.
            TimeSheet nTimeSheet = new TimeSheet(prevScheduleId, timeSheet);
            database.insertTimesheet(nTimeSheet);
        }
    }

    /**
     * Names a template and stores the shown entries under it: a new schedule with the current
     * offset, a template row pointing at it, then a copy of each entry.
     */
    private void showTemplateInsertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.kAddName);

        // Set up the input
        final EditText input = new EditText(mContext);
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name stores nothing and shows an error toast.
                String name = input.getText().toString();
                if (name.length() > 0) {
                    Schedule schedule = new Schedule(TimeSheetFragment.this.schedule.getOffsetTime(), -1L);
                    schedule = database.insertSchedule(schedule);
                    int prevScheduleId = schedule.getId();
                    MyTemplate myTemplate = new MyTemplate(0, name, prevScheduleId);
                    database.insertMyTemplate(myTemplate);
                    for (TimeSheet timeSheet : timeSheets) {
                        TimeSheet nTimeSheet = new TimeSheet(prevScheduleId, timeSheet);
                        database.insertTimesheet(nTimeSheet);
                    }

                    Util.showShortToast(getString(R.string.template_insert_msg), mContext);
                } else {
                    Util.showShortToast(getString(R.string.empty_text_error_msg), mContext);
                }
            }
        });
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void onAddTimeSheetBtnClicked(View view) {
        // Switches from the empty-day buttons to the pager when the first entry is added.
        if (buttonLinear.getVisibility() == View.VISIBLE) {
            buttonLinear.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }

        // A new blank entry is refused while the last one is unfinished: no activity yet, or a
        // timed activity whose start or end is still -1 or below.
        if (timeSheets.size() > 0) {
            TimeSheet tm = timeSheets.get(timeSheets.size() - 1);

            if (tm.getActivityId() == -1) {
                Toast toast = Toast.makeText(getContext(), R.string.no_activity_added_msg, Toast.LENGTH_LONG);
                toast.show();
                return;
            } else if (tm.getStartTime() <= -1 && !getActivity(tm.getActivityId()).isFlatMode()) {
                Toast toast = Toast.makeText(getContext(), R.string.no_start_time_added_msg, Toast.LENGTH_LONG);
                toast.show();
                return;
            } else if (tm.getEndTime() <= -1 && !getActivity(tm.getActivityId()).isFlatMode()) {
                Toast toast = Toast.makeText(getContext(), R.string.no_end_time_added_msg, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        // addView appends a blank entry and selects it; nothing is stored until an activity is set
        // and a save runs.
        pagerAdapter.addView();
        updatePagerText(pagerAdapter, currentPage);
    }

    public void onPagerPreviousBtnClicked(View view) {
        if (pagerAdapter.getCount() >= 1) {
            // Steps back without going below 0; next stops at the last page.
            if (currentPage >= 1) {
                currentPage--;
            }
        }
        updatePagerText(pagerAdapter, currentPage);
    }

    public void onPagerNextBtnClicked(View view) {
        if (pagerAdapter.getCount() - 1 > currentPage) {
            currentPage++;
        }
        updatePagerText(pagerAdapter, currentPage);
    }

    public void onRemoveTimeSheetBtnClicked(View view) {
        // deleteTimesheet runs only on Yes; No just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.DELETE)
                .setMessage(R.string.delete_timesheet_msg)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTimesheet();
                    }
                })

                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Deletes the entry on the current page from the database and the list, then selects the page
     * before it, or stays at 0.
     */
    private void deleteTimesheet() {
        if (timeSheets.size() >= 1) {
            if (currentPage >= 0 && currentPage < timeSheets.size()) {
                database.deleteTimesheet(timeSheets.get(currentPage));
                timeSheets.remove(currentPage);
                if (currentPage > 0) {
                    currentPage--;
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }

        // Once the day is empty the offset returns to the weekday's default and is stored, and the
        // empty-day buttons replace the pager.
        if (pagerAdapter.getCount() == 0) {
            buttonLinear.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTime(currentDate);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            WorkingDayItem item = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(calendar.get(Calendar.DAY_OF_WEEK));
            schedule.setOffset(item.getOffset());
            database.updateSchedule(schedule);
            offsetTv.setText(Util.convertPeriodToString(schedule.getOffset(), totalValueFormat));

            pager.setVisibility(View.GONE);
        }
        updatePagerText(pagerAdapter, currentPage);
        // Recalculates without the deleted entry; this also saves the day.
        estimateIndicators();
    }

    /**
     * Animates and moves one day back; onNextBtnClicked moves one day forward.
     */
    public void onPrevBtnClicked(View view) {
        baseView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_to_left));
        rotate_to_right_left("left");
    }

    public void onNextBtnClicked(View view) {
        baseView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_to_right));
        rotate_to_right_left("right");
    }

    /**
     * Saves the day being left, clears the list, moves currentDate one day in the given direction
     * and loads the new day with updatePagerView. That method keeps going the same way past hidden
     * days without entries: from Friday moving right with Saturday and Sunday hidden and empty,
     * the day lands on Monday.
     */
    private void rotate_to_right_left(String which) {
        Schedule schedule = this.schedule;
        database.updateSchedule(schedule);

        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet newTimesheet = timeSheets.get(i);
            if (newTimesheet.getId() == -1) {
                database.insertTimesheet(newTimesheet);
            } else {
                database.updateTimesheet(newTimesheet);
            }
        }

        // Cleared after saving, so no entry of the old day shows while the new one loads.
        timeSheets.clear();

        if (which.equalsIgnoreCase("right")) {
            rightslide = true;

            currentDate = new Date(currentDate.getTime() + singleDayMillis);

        } else if (which.equalsIgnoreCase("left")) {
            rightslide = false;
            currentDate = new Date(currentDate.getTime() - singleDayMillis);
        }

        updatePagerView(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
        pagerAdapter.notifyDataSetChanged();
        // -1 on an empty day, shown as 0/0.
        currentPage = timeSheets.size() - 1;
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * Lets the user pick a named template and copies it into the shown day.
     */
    public void onInsertTemplateBtnClicked(View view) {
        checkInApp();

        Vector<MyTemplate> myTemplates = database.getAllTemplates();
        final TemplateList templateList = new TemplateList(mContext, myTemplates);
        templateList.show(getActivity().getSupportFragmentManager(), "ActivityList");
        templateList.setTemplateListListerner(new TemplateList.TemplateListListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                MyTemplate e = myTemplates.get(position);
                if (e != null) {
                    // The template's working day item, if loaded, is inserted as new condition and
                    // item rows and linked to this day's schedule; the offset is copied and the
                    // schedule saved before the entries are inserted.
                    Schedule schedule = database.getSchedule(e.getScheduleId());
                    Vector<TimeSheet> timesheet = database.getAllTimeSheet(schedule);
                    if (timesheet != null && timesheet.size() > 0) {
                        WorkingDayItem item = schedule.getWorkingDayItem();

                        if (item != null) {
                            Condition condition1 = item.getCondition1();
                            Condition condition2 = item.getCondition2();

                            long co1Id = MyOvertimeApplication.get().getDbManager().insertCondition(condition1);
                            condition1.setId((int) co1Id);

                            long co2Id = MyOvertimeApplication.get().getDbManager().insertCondition(condition2);
                            condition2.setId((int) co2Id);

                            item.setCondition1Id(condition1.getId());
                            item.setCondition2Id(condition2.getId());

                            long id1 = MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(item);
                            item.setId((int) id1);

                            TimeSheetFragment.this.schedule.setWorkingDayItemId(item.getId());
                        }

                        TimeSheetFragment.this.schedule.setOffset(schedule.getOffset());
                        database.updateSchedule(TimeSheetFragment.this.schedule);

                        for (int i = 0; i < timesheet.size(); i++) {
                            TimeSheet t = timesheet.get(i);
                            // Template entries are passed to insertTimesheet with this day's
                            // schedule id; updatePagerView then reloads the day from the database.
                            t.setScheduleId(TimeSheetFragment.this.schedule.getId());

                            database.insertTimesheet(t);
                        }

                        // the first copied entry, as in onCopyLastSheetBtnClicked (a day change leaves -1 on an empty day)
                        currentPage = 0;
                        updatePagerView(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
                        pagerAdapter.notifyDataSetChanged();
                        updatePagerText(pagerAdapter, currentPage);

                    } else {
                        // An empty template adds a blank entry instead.
                        onAddTimeSheetBtnClicked(view);
                    }
                }
            }
        });
    }

    /**
     * Finds the nearest earlier day, up to 30 days back, that has entries, and copies its offset
     * and entries into the shown day.
     */
    public void onCopyLastSheetBtnClicked(View view) {
        checkInApp();

        currentPage = 0;

        Vector<TimeSheet> prevTimesheet = new Vector<>();
        int maxPrev = 30;
        long currentDateValue = currentDate.getTime();
        for (int i = 1; i <= maxPrev; i++) {
            // 24L keeps the product in long: 30 days is 2,592,000,000 ms, beyond the int limit of
            // 2,147,483,647, which int arithmetic would pass from day 25.
            Schedule schedule = database.getSchedule(currentDateValue - 24L * 60 * 60 * 1000 * i);
            if (schedule != null) {

                prevTimesheet = database.getAllTimeSheet(schedule);
                if (prevTimesheet != null && prevTimesheet.size() > 0) {
                    // The offset is copied and saved before the entries are inserted under this
                    // day's schedule.
                    this.schedule.setOffset(schedule.getOffset());
                    database.updateSchedule(this.schedule);

                    if (buttonLinear.getVisibility() == View.VISIBLE) {
                        buttonLinear.setVisibility(View.GONE);
                        pager.setVisibility(View.VISIBLE);
                    }

                    for (int z = 0; z < prevTimesheet.size(); z++) {
                        TimeSheet t = prevTimesheet.get(z);
                        t.setScheduleId(this.schedule.getId());

                        database.insertTimesheet(t);
                    }

                    updatePagerView(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
                    pagerAdapter.notifyDataSetChanged();
                    updatePagerText(pagerAdapter, currentPage);
                    // Stops at the first day with entries.
                    break;
                }

            }
        }

        // When no day in range had entries, a blank entry is added instead.
        if (prevTimesheet == null || prevTimesheet.size() <= 0) {
            onAddTimeSheetBtnClicked(view);
        }
    }

    /**
     * Checks in only while the empty-day buttons are shown, which the load methods do when the day
     * has no entries.
     */
    public void onFastCheckinBtnClicked(View view) {
        checkInApp();

        if (buttonLinear.getVisibility() == View.VISIBLE) {
            fastCheckIn();
        }
    }

    /**
     * Creates a checked-in entry for the fast check-in activity at the rounded current time,
     * stores it, and records its id as the check-in marker.
     */
    private void fastCheckIn() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int entered = hour * 60 + min;
        int start = -1;
        int interval = manager.getTimeIntervalStart();
        int roundingType = manager.getRoundingOptionStart();

        // 2 rounds to nearest, 1 rounds down, anything else rounds up
        if (roundingType == 2) {
            // With interval 15 and 08:07 (487 minutes), type 2 gives 32.97, truncated to 32, so
            // 480 (08:00). Type 1 gives 32, so 480. Any other type rounds 32.47 up to 33, so 495
            // (08:15), and keeps an exact multiple, so 08:00 stays 08:00. Near midnight it can
            // reach 1440: 23:55 gives 96 × 15. An interval of 0 gives 0 rather than an exception,
            // because float division yields Infinity or NaN and multiplying by 0 gives 0.
            int division = (int) (entered / (float) interval + .5);
            start = interval * division;
        } else if (roundingType == 1) {
            int division = (int) (entered / (float) interval);
            start = interval * division;
        } else {
            int division = (int) Math.ceil(entered / (float) interval);
            start = interval * division;
        }

        // Only an enabled activity is used; a disabled or unset one gives the warning toast, after
        // the existing entries' buttons have been greyed.
        OvertimeActivity activity = getEnableActivity(manager.getFastCheckInActivityId());
        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet timeSheet = timeSheets.get(i);
            timeSheet.setCheckInBtnColor(TimeSheet.CheckInOutButtonColor.GREY);
            timeSheet.setCheckOutBtnColor(TimeSheet.CheckInOutButtonColor.GREY);
        }

        if (activity == null) {
            Util.showShortToast(getString(R.string.null_fast_check_in_waring), mContext);

            return;
        }

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTime(currentDate);
        int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);

        int overTimeOffset = schedule.getOffset();

        // A break default is set only for activities with break flat hours; otherwise -1 stands
        // for no break.
        int breakTime = -1;
        if (activity.isBreakFlatHours()) {
            breakTime = activity.getBreakDefault();
        }

        int scheduleId = schedule.getId();
        TimeSheet timesheet = new TimeSheet(-1, "", -1, -1, overTimeOffset, breakTime, 0, -1, scheduleId, TimeSheet.CheckInOutButtonColor.GREEN, TimeSheet.CheckInOutButtonColor.GREY);
        timesheet.setActivityId(activity.getId());
        buttonLinear.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        timesheet.setStartTime(start);
        // The widget keeps the actual time of the tap, not the rounded start.
        manager.setWidgetCheckInTime(calendar.getTimeInMillis());
        database.updateSchedule(schedule);
        // Inserted at once so the marker can hold the database id.
        timesheet = database.insertTimesheet(timesheet);
        manager.setCheckIn(timesheet.getId());
        timeSheets.add(timesheet);
        currentPage = timeSheets.size() - 1;
        pagerAdapter.notifyDataSetChanged();
        updatePagerText(pagerAdapter, currentPage);
        estimateIndicators();

    }

    /**
     * Copies this weekday's saved template into the shown day: its offset, the weekday's default
     * working day item inserted as new rows, and its entries. Without a template, or with an empty
     * one, a blank entry is added.
     */
    public void onTodayTemplateBtnClicked(View view) {
        checkInApp();

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTime(currentDate);
        // Weekday read in GMT from the midnight-GMT key, the same number used to find the template
        // and the default item.
        int day = c.get(Calendar.DAY_OF_WEEK);

        Vector<TimeSheet> prevTimesheet = new Vector<>();
        SettingsDayTemplate dayTemplate = database.getSettingsDayTemplate(day);
        WorkingDayItem item1 = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(day);
        if (dayTemplate != null) {
            Schedule schedule = database.getSchedule(dayTemplate.getScheduleId());
            this.schedule.setOffset(schedule.getOffset());

            Condition condition1 = item1.getCondition1();
            Condition condition2 = item1.getCondition2();

            long l = MyOvertimeApplication.get().getDbManager().insertCondition(condition1);
            condition1.setId((int) l);

            long l1 = MyOvertimeApplication.get().getDbManager().insertCondition(condition2);
            condition2.setId((int) l1);

            item1.setCondition1Id(condition1.getId());
            item1.setCondition2Id(condition2.getId());
            long dayItemId = MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(item1);

            item1.setId((int) dayItemId);

            this.schedule.setWorkingDayItem(item1);
            this.schedule.setWorkingDayItemId(item1.getId());

            database.updateSchedule(this.schedule);

            // The entries are inserted under this day's schedule id and then reloaded by
            // updatePagerView.
            if (schedule != null) {
                prevTimesheet = database.getAllTimeSheet(schedule);
                if (prevTimesheet != null && prevTimesheet.size() > 0) {

                    for (int i = 0; i < prevTimesheet.size(); i++) {
                        TimeSheet t = prevTimesheet.get(i);
                        t.setScheduleId(this.schedule.getId());

                        database.insertTimesheet(t);
                    }

                    // the first copied entry, as in onCopyLastSheetBtnClicked (a day change leaves -1 on an empty day)
                    currentPage = 0;
                    updatePagerView(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
                    pagerAdapter.notifyDataSetChanged();
                    updatePagerText(pagerAdapter, currentPage);

                }
            }
        }

        if (prevTimesheet == null || prevTimesheet.size() <= 0) {
            onAddTimeSheetBtnClicked(view);
        }
    }

    // endregion

    // region Calendar

    final CaldroidListener calendarListener = new CaldroidListener() {
        // Handles a date picked in the calendar dialog like the date picker: normalise to midnight
        // GMT, save the day being left, clear, load the new day, then dismiss the dialog.
        @Override
        public void onSelectDate(Date date, View view, CaldroidFragment caldroidFragment) {
            Calendar current = Calendar.getInstance();
            current.setTime(date);
            current.setTimeZone(TimeZone.getTimeZone("GMT"));

            current.set(Calendar.MILLISECOND, 0);
            current.set(Calendar.SECOND, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.HOUR_OF_DAY, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            String strDate = sdf.format(current.getTime());
            Date reDate;

            try {
                reDate = sdf.parse(strDate);
                currentDate = reDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String thisDate = formatter.format(currentDate);

            dateTv.setText(thisDate);
            Schedule schedule = TimeSheetFragment.this.schedule;
            database.updateSchedule(schedule);

            for (int i = 0; i < timeSheets.size(); i++) {
                TimeSheet newTimesheet = timeSheets.get(i);
                if (newTimesheet.getId() == -1) {
                    database.insertTimesheet(newTimesheet);
                } else {
                    database.updateTimesheet(newTimesheet);
                }
            }

            // Cleared after saving so jumpToDate starts from the new day's stored entries.
            timeSheets.clear();

            jumpToDate(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
            pagerAdapter.notifyDataSetChanged();
            currentPage = timeSheets.size() - 1;
            updatePagerText(pagerAdapter, currentPage);
            Dialog d = caldroidFragment.getDialog();
            d.dismiss();
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // Month changes are only logged.
            Util.Log("month: " + month + " year: " + year);
        }
    };

    // endregion

    public void showTimePickerDialog(View v, int hour, int min, int timesheetIndex, boolean hasChanged, boolean isStart) {
        // The picker edits entry timesheetIndex in the shared list and refreshes the adapter; this
        // callback records the widget time for a start and recalculates, which saves.
        final TimePickerFragment timePickerFragment = new TimePickerFragment(v, hour, min, timesheetIndex, timeSheets, pagerAdapter,
                hasChanged, new TimePickerFragment.onSelectTimeListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int min) {
                if (isStart) {
                    // For a start time, the widget check-in time becomes today's date at the
                    // picked hour and minute, keeping the current seconds.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);

                    manager.setWidgetCheckInTime(calendar.getTimeInMillis());
                }

                estimateIndicators();
            }
        }, isStart
        );

        timePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    public void showTimePickerDialog(View v, int time, int timesheetIndex, boolean hasChanged, boolean isStart) {
        // This overload takes a stored time and splits it with Util.getHourMinute into the hour
        // and minute the picker opens on.
        int[] hm = Util.getHourMinute(time);
        final TimePickerFragment timePickerFragment = new TimePickerFragment(v, hm[0], hm[1], timesheetIndex, timeSheets, pagerAdapter,
                hasChanged, new TimePickerFragment.onSelectTimeListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int min) {
                if (isStart) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    manager.setWidgetCheckInTime(calendar.getTimeInMillis());
                }
                estimateIndicators();
            }
        }, isStart
        );

        timePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onClick(View v) {
        // Routes every button bound in initView by view id; an id not listed does nothing.
        switch (v.getId()) {
            case R.id.addTimeSheetBtn:
                onAddTimeSheetBtnClicked(v);
                break;
            case R.id.btn_daily_parameter:
                onDailyParamBtnClicked(v);
                break;
            case R.id.btn_my_activity_short_cut:
                onMyActivityBtnClicked(v);
                break;
            case R.id.btn_st_share:
                onSTShareBtnClicked(v);
                break;
            case R.id.copyLastSheetBtn:
                onCopyLastSheetBtnClicked(v);
                break;
            case R.id.currentDayTemplateBtn:
                onTodayTemplateBtnClicked(v);
                break;
            case R.id.fastChecInBtn:
                onFastCheckinBtnClicked(v);
                break;
            case R.id.inserMyTemplateBtn:
                onInsertTemplateBtnClicked(v);
                break;
            case R.id.leftArrow:
                onPagerPreviousBtnClicked(v);
                break;
            case R.id.pagerNextBtn:
                onPagerNextBtnClicked(v);
                break;
            case R.id.removeTimeSheetbtn:
                onRemoveTimeSheetBtnClicked(v);
                break;
            case R.id.timesheetNxtBtn:
                onNextBtnClicked(v);
                break;
            case R.id.timesheetPrevBtn:
                onPrevBtnClicked(v);
                break;
            case R.id.timesheetSaveBtn:
                onTimeSheetSaveBtnClicked(v);
                break;
        }
    }

    /**
     * Opens the link from Util.getSTLink in a viewer; initView hides this button.
     */
    private void onSTShareBtnClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Util.getSTLink(getContext())));
        startActivity(intent);
    }

    /**
     * Adds an entry with the rounded current time as start and no activity, then opens the
     * activity list for it. The entry is not inserted here; updateDataSet stores it once an
     * activity is set.
     */
    private void onMyActivityBtnClicked(View view) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int entered = hour * 60 + min;
        int start = -1;
        int interval = manager.getTimeIntervalStart();
        int roundingType = manager.getRoundingOptionStart();

        // Same rounding as fastCheckIn, using the start interval and rounding option.
        if (roundingType == 2) {
            int division = (int) (entered / (float) interval + .5);
            start = interval * division;
        } else if (roundingType == 1) {
            int division = (int) (entered / (float) interval);
            start = interval * division;
        } else {
            int division = (int) Math.ceil(entered / (float) interval);
            start = interval * division;
        }

        int overTimeOffset = schedule.getOffset();

        int scheduleId = schedule.getId();
        TimeSheet timesheet = new TimeSheet(-1, "", -1, -1, overTimeOffset, -1, 0, -1, scheduleId, TimeSheet.CheckInOutButtonColor.GREEN, TimeSheet.CheckInOutButtonColor.GREY);
        buttonLinear.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        timesheet.setStartTime(start);
        manager.setWidgetCheckInTime(calendar.getTimeInMillis());
        timeSheets.add(timesheet);
        currentPage = timeSheets.size() - 1;
        pagerAdapter.notifyDataSetChanged();
        updatePagerText(pagerAdapter, currentPage);

        ActivityList activityList = new ActivityList(mContext, null, 0, enableActivities, timeSheets,
                schedule, pagerAdapter,
                new ActivityList.OnSelectActivityListener() {

                    @Override
                    public void onSelect(OvertimeActivity activity) {
                        estimateIndicators();
                    }
                });
        activityList.show(getActivity().getSupportFragmentManager(), "ActivityList");
    }

    /**
     * Starts a new entry after the last one, carrying its amount, flat time, break, activity and
     * schedule, with the rounded current time as start and end -1, inserted at once. An empty day
     * is left unchanged.
     */
    private void copyLastTimeSheet() {
        if (timeSheets.size() <= 0) {
            return;
        }

        TimeSheet lastTimesheet = timeSheets.get(timeSheets.size() - 1);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int entered = hour * 60 + min;
        int start = -1;
        int interval = manager.getTimeIntervalStart();
        int roundingType = manager.getRoundingOptionStart();

        if (roundingType == 2) {
            int division = (int) (entered / (float) interval + .5);
            start = interval * division;
        } else if (roundingType == 1) {
            int division = (int) (entered / (float) interval);
            start = interval * division;
        } else {
            int division = (int) Math.ceil(entered / (float) interval);
            start = interval * division;
        }

        float amount = lastTimesheet.getAmount();
        int flatTime = lastTimesheet.getFlatTime();
        int breakTime = lastTimesheet.getBreakTime();
        int activityId = lastTimesheet.getActivityId();
        int scheduleId = lastTimesheet.getScheduleId();

        TimeSheet timesheet = new TimeSheet(amount, "", -1, start, flatTime, breakTime, 0, activityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREEN,
                TimeSheet.CheckInOutButtonColor.GREY);
        // Inserted before joining the list, so it already has its database id.
        timesheet = database.insertTimesheet(timesheet);

        buttonLinear.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        timeSheets.add(timesheet);
        currentPage = timeSheets.size() - 1;
        // estimateIndicators refreshes the adapter and saves before the page counter is updated.
        estimateIndicators();
        updatePagerText(pagerAdapter, currentPage);
    }

    /**
     * True when currentDate equals today's local date at 00:00 GMT. Check-in controls, the next
     * button and notification updates depend on it.
     */
    private boolean isToday() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

        return currentDate.getTime() == calendar.getTimeInMillis();
    }

    /**
     * Edits the flat time of entry index; OK writes it to the entry and the text view, then
     * recalculates, which saves.
     */
    public void showNumberPicker(View view, int flatTime, final int index) {
        final TextView tv = (TextView) view;

        LayoutInflater factory = LayoutInflater.from(mContext);
        View numberPickerView = factory.inflate(R.layout.number_picker_dialog, null);
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final NumberPicker hourNumberPicker = numberPickerView.findViewById(R.id.hourNumberPicker);
        final NumberPicker minuteNumberPicker = numberPickerView.findViewById(R.id.minNumberPicker);

        int[] hm = Util.getHourMinute(flatTime);

        // Hours run 0 to 999, so flat times well beyond one day can be entered; minutes run 0 to
        // 59.
        hourNumberPicker.setMaxValue(999);
        hourNumberPicker.setMinValue(0);
        hourNumberPicker.setValue(hm[0]);
        minuteNumberPicker.setMaxValue(59);
        minuteNumberPicker.setMinValue(0);
        minuteNumberPicker.setValue(hm[1]);

        //Add title
        builder.setTitle(getString(R.string.flatTimeSelectMsg));

        //Add action buttons
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hour = hourNumberPicker.getValue();
                int min = minuteNumberPicker.getValue();
                int entered = hour * 60 + min;
                String hourString = Util.convertPeriodToString(entered, totalValueFormat);
                TimeSheet timesheet = timeSheets.get(index);

                timesheet.setFlatTime(Util.getHoursToMinute(hour, min));
                tv.setText(hourString);

                estimateIndicators();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(numberPickerView);

        dialog = builder.show();
    }

    /**
     * Lists each missing date on its own line under the reminder text, in the order collected,
     * newest first.
     */
    private void showDateReminderAlert(ArrayList<Date> list) {
        String message = getString(R.string.REMINDER_MESSAGE_CONTENT);

        for (Date date : list) {
            message += "\n";
            message += Util.getLongDateFormat(mContext).format(date);
        }

        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.alert))
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Loads currentDate into the views and the shared list. Unlike jumpToDate it first skips
     * hidden days without entries, one day at a time in the rightslide direction, through
     * recursion.
     */
    protected void updatePagerView(TextView dateTv, TextView dayTv,
                                   Button currentDayTemplateBtn, LinearLayout buttonLinear,
                                   ViewPager pager) {
        String thisDate;

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTime(currentDate);

        // Same Monday 0 to Sunday 6 index as in onViewCreated.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 2;
        if (dayOfWeek < 0) {
            dayOfWeek = 6;
        }

        // skip hidden days that have no timesheets, in the direction of the slide
        if (!manager.getShowDaysBol()[dayOfWeek]) {
            schedule = database.getSchedule(currentDate.getTime());
            if (schedule == null || database.getAllTimeSheet(schedule).size() <= 0) {
                if (rightslide) {
                    currentDate = new Date(currentDate.getTime() + singleDayMillis);
                } else {
                    currentDate = new Date(currentDate.getTime() - singleDayMillis);
                }
                // The recursive call loads the next day; back in this frame the code below loads
                // currentDate again, which is by then the day reached, so the result matches.
                updatePagerView(dateTv, dayTv, currentDayTemplateBtn, buttonLinear, pager);
                pagerAdapter.notifyDataSetChanged();
                updatePagerText(pagerAdapter, currentPage);
            }
        }

        // Looked up by the midnight-GMT time of currentDate.
        schedule = database.getSchedule(currentDate.getTime());

        thisDate = formatter.format(currentDate.getTime());
        dateTv.setText(thisDate);

        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", getResources().getConfiguration().locale); // the day of the week spelled out completely
        weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Capitalises the first letter, since some locales, such as French, spell weekday names in
        // lower case.
        char[] chars = weekdayFormat.format(currentDate.getTime()).toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        String dayString = new String(chars);
        dayTv.setText(dayString);
        currentDayTemplateBtn.setText(dayString + " " + getString(R.string.TEMPLATE));

        // A day without a schedule gets one: the weekday default's conditions and item are
        // inserted as new rows and a schedule with the default offset is inserted for this date.
        if (schedule == null) {
            WorkingDayItem item = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(c.get(Calendar.DAY_OF_WEEK));
            int offset = item.getOffset();
            Condition condition1 = item.getCondition1();
            Condition condition2 = item.getCondition2();

            long l = MyOvertimeApplication.get().getDbManager().insertCondition(condition1);
            condition1.setId((int) l);

            long l1 = MyOvertimeApplication.get().getDbManager().insertCondition(condition2);
            condition2.setId((int) l1);

            item.setCondition1Id(condition1.getId());
            item.setCondition2Id(condition2.getId());

            long dayItemId = MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(item);

            item.setId((int) dayItemId);

            schedule = database.insertSchedule(
                    new Schedule(-1, offset, currentDate.getTime(), item.getId()));
        }

        // Replaces the shared list, so unsaved entries of the previous day must be saved before
        // this call.
        timeSheets = database.getAllTimeSheet(schedule);

        offsetTv.setText(Util.convertPeriodToString(
                schedule.getOffset(), totalValueFormat));

        // The pager shows only when the day has entries; otherwise the shortcut buttons replace it
        // and the delete button is hidden.
        if (timeSheets.size() > 0) {
            buttonLinear.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.removeTimeSheetbtn).setVisibility(View.VISIBLE);
        } else {
            buttonLinear.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            getView().findViewById(R.id.removeTimeSheetbtn).setVisibility(View.INVISIBLE);
        }

        // estimateIndicators then saves, writing the freshly loaded day back.
        estimateIndicators();
    }

    /**
     * Loads exactly currentDate into the views and the shared list, with no skipping of hidden
     * days.
     */
    protected void jumpToDate(TextView dateTv, TextView dayTv,
                              Button currentDayTemplateBtn, LinearLayout buttonLinear,
                              ViewPager pager) {
        String thisDate;
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTime(currentDate);

        int day = c.get(Calendar.DAY_OF_WEEK);
        schedule = database.getSchedule(currentDate.getTime());

        thisDate = formatter.format(currentDate.getTime());
        dateTv.setText(thisDate);

        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", getResources().getConfiguration().locale); // the day of the week spelled out completely
        weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        char[] chars = weekdayFormat.format(currentDate.getTime()).toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        String dayString = new String(chars);
        dayTv.setText(dayString);
        currentDayTemplateBtn.setText(dayString + " " + getString(R.string.TEMPLATE));

        if (schedule == null) {
            WorkingDayItem item = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(c.get(Calendar.DAY_OF_WEEK));
            int offset = 0;

            // A missing weekday item rebuilds the working day table and is read again; the offset
            // stays 0 in that branch.
            if (item == null) {
                // Update Working Day Table
                WorkingDayItemTable.addUpdateWorkingDayTable(database.getDatabase(), getActivity());

                item = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(c.get(Calendar.DAY_OF_WEEK));
            } else {
                offset = item.getOffset();
            }

            Condition condition1 = item.getCondition1();
            Condition condition2 = item.getCondition2();

            long l = MyOvertimeApplication.get().getDbManager().insertCondition(condition1);
            condition1.setId((int) l);

            long l1 = MyOvertimeApplication.get().getDbManager().insertCondition(condition2);
            condition2.setId((int) l1);

            item.setCondition1Id(condition1.getId());
            item.setCondition2Id(condition2.getId());

            long dayItemId = MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(item);

            item.setId((int) dayItemId);

            // The new schedule's date is currentDate's midnight-GMT time, so later lookups by that
            // key find it.
            schedule = database.insertSchedule(
                    new Schedule(-1, offset, currentDate.getTime(), item.getId()));
        }

        timeSheets = database.getAllTimeSheet(schedule);

        offsetTv.setText(Util.convertPeriodToString(
                schedule.getOffset(), totalValueFormat));

        if (timeSheets.size() > 0) {
            buttonLinear.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.removeTimeSheetbtn).setVisibility(View.VISIBLE);
        } else {
            buttonLinear.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            getView().findViewById(R.id.removeTimeSheetbtn).setVisibility(View.INVISIBLE);
        }

        estimateIndicators();
    }

    /**
     * Opens DatePickerFragment on today's date as read in GMT.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment dialogFragment = new DatePickerFragment();
        dialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    // region Money Indicator

    protected void estimateIndicators() {
        // Totals the shown day, shows the indicators, then saves. amount sums each counted entry's
        // minutes times its activity's hourly rate, truncated to int after each step; balance sums
        // raw minutes and feeds the day bonus.
        int amount = 0;

        int balance = 0;
        int offset = schedule.getOffset();
        int totalBonus = 0;

        boolean isAnyActivityProcessed = false;
        boolean isAmountUpdated = false;
        Condition condition1 = null;
        Condition condition2 = null;
        // Conditions come from the schedule's loaded working day item; both stay null when it is
        // not loaded, which skips every bonus.
        WorkingDayItem dayItem = schedule.getWorkingDayItem();
        if (dayItem != null) {
            condition1 = dayItem.getCondition1();
            condition2 = dayItem.getCondition2();
        }

        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet t = timeSheets.get(i);
            OvertimeActivity activity = getActivity(t.getActivityId());
            // Only entries whose activity is known and in estimate mode count.
            if (activity == null || !activity.isEstimateMode()) {
                continue;
            }

            // timed entries count only once both start and end are set
            if (!activity.isFlatMode()) {
                if (t.getStartTime() < 0 || t.getEndTime() < 0) {
                    continue;
                }
            }

            // Set for the first counted entry; without any, the totals show 0 and the balance
            // shows minus the offset.
            isAnyActivityProcessed = true;

            if (activity.isEstimateMode()) {
                if (activity.isFlatMode()) {
                    // Overtime-reduce flat activities subtract: 120 flat minutes at rate 1 take
                    // 120 from both amount and balance.
                    if (activity.isOvertimeReduce()) {
                        amount = (int) (amount - (t.getFlatTime() * activity.getHourlyRate()));
                        balance -= t.getFlatTime();
                    } else {
                        amount = (int) (amount + (t.getFlatTime() * activity.getHourlyRate()));
                        balance += t.getFlatTime();
                    }

                    // For an hourly amount not set by hand, flat minutes times the rate plus the
                    // hour bonus are converted with Util.convertMinToHour and multiplied by the
                    // activity's amount.
                    if (activity.isShowAmount()) {
                        if (activity.getAmountStyle() == OvertimeActivity.AmountStyle.HOURLY) {
                            if (!t.isAmountManual()) {
                                int amountFlat = (int) (t.getFlatTime() * activity.getHourlyRate());
                                float bonus = HourBonusCalculator.getInstance().calculateBonus(condition1, condition2, amountFlat);
                                amountFlat += bonus;
                                float amountFlatF = Util.convertMinToHour(amountFlat);
                                t.setAmount(amountFlatF * activity.getAmount());
                                isAmountUpdated = true;
                            }
                        }
                    }
                } else {
                    int startTime = t.getStartTime();
                    int endTime = t.getEndTime();
                    int timeSheetDuration;
                    // An end before the start crosses midnight: 22:00 (1320) to 06:00 (360) gives
                    // 1440 - 1320 + 360 = 480 minutes.
                    if (endTime < startTime) {
                        timeSheetDuration = 24 * 60 - startTime + endTime;
                    } else {
                        timeSheetDuration = endTime - startTime;
                    }

                    // A positive break is taken off only for activities with break flat hours: 480
                    // with a 30 break gives 450, which at rate 1.5 adds 675 to amount.
                    if (t.getBreakTime() > 0) {
                        if (activity.isBreakFlatHours()) {
                            timeSheetDuration = timeSheetDuration - t.getBreakTime();
                        }
                    }

                    amount = (int) (amount + activity.getHourlyRate() * timeSheetDuration);
                    balance += timeSheetDuration;

                    // The time bonus goes into the day's total bonus and this entry's duration,
                    // but not into amount or balance; the raised duration only feeds the entry's
                    // hourly amount below.
                    if (condition1 != null && condition2 != null) {
                        float activityBonus = TimeBonusCalculator.getInstance().calculateBonus(condition1, condition2, t.getStartTime(), t.getEndTime(), t.getBreakTime());
                        totalBonus += activityBonus;
                        timeSheetDuration += activityBonus;
                    }

                    if (activity.isShowAmount()) {
                        if (activity.getAmountStyle() == OvertimeActivity.AmountStyle.HOURLY) {
                            if (!t.isAmountManual()) {
                                float amountF = Util.convertMinToHour(timeSheetDuration);
                                t.setAmount(amountF * activity.getAmount());
                                isAmountUpdated = true;
                            }
                        }
                    }
                }
            }
        }

        // The save-as-template button shows only when the day has entries.
        if (timeSheets.size() > 0) {
            timesheetSaveBtn.setVisibility(View.VISIBLE);
        } else {
            timesheetSaveBtn.setVisibility(View.GONE);
        }

        // The day bonus is worked out from balance, the raw minutes, not from amount.
        if (condition1 != null && condition2 != null) {
            float dayBonus = HourBonusCalculator.getInstance().calculateBonus(condition1, condition2, balance);
            totalBonus += dayBonus;
        }

        // Without a view nothing is shown, saved or refreshed.
        if (getView() == null) {
            return;
        }

        // The bonus rows hide with no conditions or when both are CONDITION_NONE; when only one is
        // null their visibility stays as it was.
        if (condition1 == null && condition2 == null) {
            getView().findViewById(R.id.daily_bonus_linear).setVisibility(View.GONE);
            getView().findViewById(R.id.hours_worked_linear).setVisibility(View.GONE);
        } else if (condition1 != null && condition2 != null) {
            if (condition1.getCondition() == Condition.WorkingDayConditionType.CONDITION_NONE &&
                    condition2.getCondition() == Condition.WorkingDayConditionType.CONDITION_NONE) {
                getView().findViewById(R.id.daily_bonus_linear).setVisibility(View.GONE);
                getView().findViewById(R.id.hours_worked_linear).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.daily_bonus_linear).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.hours_worked_linear).setVisibility(View.VISIBLE);
            }
        }

        boolean isHighFormat = manager.getTimeStyle() == 2;
        // The bonus is still shown when the day item says it is not added to the balance; it is
        // then left out of the two totals.
        int totalBonusToBalance = totalBonus;
        if (dayItem != null && !dayItem.shouldAddToBalance()) {
            totalBonusToBalance = 0;
        }

        // Example: amount 480, bonus 60 added to the balance, offset 450 show total 480, bonus 60,
        // total with bonus 540 and balance 90.
        if (isAnyActivityProcessed) {
            totalTv.setText(Util.convertPeriodToString(amount, isHighFormat, totalValueFormat));
            dailyBonusTv.setText(Util.convertPeriodToString(totalBonus, isHighFormat, totalValueFormat));
            int totalWithBonus = totalBonusToBalance + amount;
            dailyTotalWithBonus.setText(Util.convertPeriodToString(totalWithBonus, isHighFormat, totalValueFormat));
            balanceTv.setText(Util.convertPeriodToString(totalWithBonus - offset, isHighFormat, totalValueFormat));
        } else {
            totalTv.setText(Util.convertPeriodToString(0, isHighFormat, totalValueFormat));
            dailyBonusTv.setText(Util.convertPeriodToString(0, isHighFormat, totalValueFormat));
            dailyTotalWithBonus.setText(Util.convertPeriodToString(0, isHighFormat, totalValueFormat));
            balanceTv.setText(Util.convertPeriodToString(0 - offset, isHighFormat, totalValueFormat));
        }

        offsetTv.setText(Util.convertPeriodToString(offset, totalValueFormat));

        // With a single entry and an amount just recomputed, that entry's amount becomes the day's
        // amount plus all bonuses in hours times its activity's amount. The activity is non-null
        // here because only a counted entry sets isAmountUpdated and it is the only one.
        if (isAmountUpdated && timeSheets.size() == 1) {
            TimeSheet ts = timeSheets.get(0);
            OvertimeActivity at = getActivity(ts.getActivityId());
            float amountF = Util.convertMinToHour(amount + totalBonus);
            ts.setAmount(amountF * at.getAmount());
        }

        // Every recalculation saves the schedule and entries, rebuilds all pages and updates the
        // notification for today.
        updateDataSet();
        pagerAdapter.notifyDataSetChanged();
        updateNotificationService();
    }

    /**
     * Notifications follow today's schedule only.
     */
    private void updateNotificationService() {
        if (!isToday()) {
            return;
        }

        AlertNotificationUpdater.getInstance().update(getActivity(), database, schedule);
    }

    /**
     * Turns a horizontal fling on the root layout into a day change. Any exception is swallowed
     * and the fling is never reported as consumed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                // Too much vertical drift means a scroll, not a swipe.
                if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // A finger moving right to left goes to the next day.
                    Animation right_to_left_slidein_animation = AnimationUtils.loadAnimation(mContext, R.anim.left_to_right);
                    Animation right_to_left_slideout_animation = AnimationUtils.loadAnimation(mContext, R.anim.right_to_left);
                    baseView.startAnimation(right_to_left_slidein_animation);
                    rotate_to_right_left("right");
                } else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Animation left_to_right_slidein_animation = AnimationUtils.loadAnimation(mContext, R.anim.left_to_right);
                    Animation left_to_right_slideout_animation = AnimationUtils.loadAnimation(mContext, R.anim.right_to_left);
                    baseView.startAnimation(left_to_right_slideout_animation);
                    rotate_to_right_left("left");
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Date dialog opening on today's date as read in GMT.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public DatePickerFragment() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT"));

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

        }
    }

    /**
     * Pages are the entries of the shared static list, in order. getItemPosition returns
     * POSITION_NONE, so each notifyDataSetChanged rebuilds every page from the list.
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Appends a blank entry and selects it; callers update the page counter.
         */
        public void addView() {
            timeSheets.add(getNewTimesheet());
            notifyDataSetChanged();
            currentPage = getCount() - 1;
        }

        /**
         * Blank entry for the shown schedule: no id, no activity, no times, both buttons grey.
         */
        public TimeSheet getNewTimesheet() {
            int overTimeOffset = schedule.getOffset();

            int prevScheduleId = schedule.getId();
            return new TimeSheet(-1, "", -1, -1, overTimeOffset, -1, 0, -1, prevScheduleId, TimeSheet.CheckInOutButtonColor.GREY,
                    TimeSheet.CheckInOutButtonColor.GREY);
        }

        @Override
        public int getCount() {
            return timeSheets.size();
        }

        public TimeSheet getItem(int index) {
            return timeSheets.get(index);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            LayoutInflater li = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Builds the page of entry position. Some listeners use the entry read here, others
            // read the list again by position when clicked.
            final View v = li.inflate(R.layout.timesheet_input, null);
            final TextView activityTv = v.findViewById(R.id.activityInputTv);
            final TextView startTv = v.findViewById(R.id.startTv);
            final TextView endTv = v.findViewById(R.id.endTv);
            final TextView breakTv = v.findViewById(R.id.breakTv);
            final TextView flatHoursBtn = v.findViewById(R.id.flatHoursTv);
            final TextView nextBtn = v.findViewById(R.id.nextTv);
            final EditText amountEt = v.findViewById(R.id.amountTv);
            final Button checkInBtn = v.findViewById(R.id.checkInBtn);
            final Button checkOutBtn = v.findViewById(R.id.checkOutBtn);
            final Button commentBtn = v.findViewById(R.id.commentBtn);
            final Button activitySettingsBtn = v.findViewById(R.id.btn_activity_settings);

            final TimeSheet timeSheet = getItem(position);
            String comment = timeSheet.getComments();
            if (TextUtils.isEmpty(comment)) {
                commentBtn.setBackgroundResource(R.drawable.comment_inactive);
            } else {
                commentBtn.setBackgroundResource(R.drawable.comment_normal);
            }

            // Check-in, check-out and activity settings appear only on today.
            if (isToday()) {
                checkInBtn.setVisibility(View.VISIBLE);
                checkOutBtn.setVisibility(View.VISIBLE);
                activitySettingsBtn.setVisibility(View.VISIBLE);

                // An entry with a start above 0 and an end below 0 is checked in, so only
                // check-out is offered. Both tests need values above 0, so a time of exactly 0
                // counts as unset here.
                if (timeSheet.getStartTime() > 0 && timeSheet.getEndTime() < 0) {
                    checkInBtn.setVisibility(View.INVISIBLE);
                } else {
                    checkInBtn.setVisibility(View.VISIBLE);
                }

                // A finished entry hides check-out and shows the green next button.
                if (timeSheet.getEndTime() > 0 && timeSheet.getStartTime() > 0) {
                    checkOutBtn.setVisibility(View.INVISIBLE);
                    nextBtn.setBackgroundResource(R.drawable.next_green);
                } else {
                    nextBtn.setBackgroundResource(R.drawable.next);
                    checkOutBtn.setVisibility(View.VISIBLE);
                }

                // Grey and green both draw the green overlay; only red differs.
                if (timeSheet.getCheckInBtnColor().equals(TimeSheet.CheckInOutButtonColor.GREY)) {
                    checkInBtn.setBackgroundResource(R.drawable.overlay_green);
                } else if (timeSheet.getCheckInBtnColor().equals(TimeSheet.CheckInOutButtonColor.GREEN)) {
                    checkInBtn.setBackgroundResource(R.drawable.overlay_green);
                } else if (timeSheet.getCheckInBtnColor().equals(TimeSheet.CheckInOutButtonColor.RED)) {
                    checkInBtn.setBackgroundResource(R.drawable.overlay_red);
                }

                if (timeSheet.getCheckOutBtnColor().equals(TimeSheet.CheckInOutButtonColor.GREY)) {
                    checkOutBtn.setBackgroundResource(R.drawable.overlay_green);
                } else if (timeSheet.getCheckOutBtnColor().equals(TimeSheet.CheckInOutButtonColor.GREEN)) {
                    checkOutBtn.setBackgroundResource(R.drawable.overlay_green);
                } else if (timeSheet.getCheckOutBtnColor().equals(TimeSheet.CheckInOutButtonColor.RED)) {
                    checkOutBtn.setBackgroundResource(R.drawable.overlay_red);
                }

                // Opens the editor on the entry's enabled activity, or the activity list when it
                // is disabled or unset.
                activitySettingsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeSheet timeSheet1 = timeSheets.get(position);
                        OvertimeActivity activity = getEnableActivity(timeSheet1.getActivityId());
                        if (activity == null) {
                            startActivity(new Intent(getActivity(), OvertimeActListActivity.class));
                            return;
                        }

                        Intent i = new Intent(getActivity(), EditOvertimeActActivity.class);
                        i.putExtra("DefineOvertimeActivityAddActivity_key", activity);
                        i.putExtra("TIME_SHEET", timeSheet1);
                        startActivityForResult(i, ACTIVITY_UPDATE_RQST);
                    }
                });
            } else {
                activitySettingsBtn.setVisibility(View.INVISIBLE);
                checkInBtn.setVisibility(View.GONE);
                checkOutBtn.setVisibility(View.GONE);
            }

            // On screens 480 pixels wide or less the settings button is hidden, today or not.
            if (TimeSheetFragment.this.isSmallDevice()) {
                activitySettingsBtn.setVisibility(View.GONE);
            }

            if (timeSheet != null) {
                OvertimeActivity activity = getActivity(timeSheet.getActivityId());
                // Without a known activity the time fields stay disabled until one is chosen.
                if (activity == null) {
                    v.findViewById(R.id.startTv).setEnabled(false);
                    v.findViewById(R.id.endTv).setEnabled(false);
                    v.findViewById(R.id.breakTv).setEnabled(false);
                } else {
                    activityTv.setText(activity.getTitle());
                    v.findViewById(R.id.startTv).setEnabled(true);
                    v.findViewById(R.id.endTv).setEnabled(true);
                    v.findViewById(R.id.breakTv).setEnabled(true);
                    // Flat activities show only the flat hours field; timed ones show start and
                    // end, plus break for break flat hours.
                    if (activity.isFlatMode()) {
                        v.findViewById(R.id.timesheetStartRelative).setVisibility(View.GONE);
                        v.findViewById(R.id.timesheetEndRelative).setVisibility(View.GONE);
                        v.findViewById(R.id.timesheetBreakRelative).setVisibility(View.GONE);
                        v.findViewById(R.id.timesheetFlatHrRelative).setVisibility(View.VISIBLE);

                        if (activity.isUserDefault()) {
                            flatHoursBtn.setText(Util.convertPeriodToString(timeSheet.getFlatTime(), false,
                                    totalValueFormat));
                        }

                        v.findViewById(R.id.timesheetBreakRelative).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.timesheetFlatHrRelative).setVisibility(View.GONE);
                        v.findViewById(R.id.timesheetStartRelative).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.timesheetEndRelative).setVisibility(View.VISIBLE);

                        if (activity.isBreakFlatHours()) {
                            v.findViewById(R.id.timesheetBreakRelative).setVisibility(View.VISIBLE);
                        } else {
                            v.findViewById(R.id.timesheetBreakRelative).setVisibility(View.GONE);
                        }
                    }

                    // The activity's amount is shown first and replaced below by the entry's own
                    // amount unless that is -1.
                    if (activity.isShowAmount()) {
                        v.findViewById(R.id.timesheetAmountRelative).setVisibility(View.VISIBLE);
                        amountEt.setText(String.format("%.02f", activity.getAmount()));
                    } else {
                        v.findViewById(R.id.timesheetAmountRelative).setVisibility(View.GONE);
                    }

                    // The next button appears only on today's last page, and only for timed
                    // activities without break flat hours.
                    if (!activity.isFlatMode() && !activity.isBreakFlatHours()) {
                        if (isToday() && position == getCount() - 1) {
                            nextBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }

                TimeSheet ts = getItem(position);
                int startTime = ts.getStartTime();
                // Time style 0 shows 12-hour times; any other value 24-hour.
                boolean is24Hours = manager.getTimeStyle() != 0;
                if (startTime != -1) {
                    startTv.setText(is24Hours ? Util.getTimeString(startTime) :
                            Util.getTimeStringIn12HourFormat(startTime));
                }

                int endTime = ts.getEndTime();

                if (endTime != -1) {
                    endTv.setText((is24Hours ? Util.getTimeString(endTime) :
                            Util.getTimeStringIn12HourFormat(endTime)));
                }

                int breakTime = ts.getBreakTime();
                if (breakTime != -1) {
                    breakTv.setText(Util.convertPeriodToString(breakTime, totalValueFormat));
                }

                int flatTime = ts.getFlatTime();
                if (flatTime != -1) {
                    flatHoursBtn.setText(Util.convertPeriodToString(flatTime, totalValueFormat));
                }

                float amount = ts.getAmount();
                if (amount != -1) {
                    amountEt.setText(String.format("%.02f", amount));
                }
            }

            checkInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a finished entry, check-in starts a copy after the last entry; otherwise
                    // it sets this entry's start to the rounded current time.
                    if (timeSheet.getStartTime() >= 0 && timeSheet.getEndTime() >= 0) {
                        //show timesheet copy
                        Date currentDate = new Date();
                        manager.setWidgetCheckInTime(currentDate.getTime());
                        copyLastTimeSheet();

                    } else {
                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int entered = hour * 60 + min;
                        int start = -1;
                        int interval = manager.getTimeIntervalStart();
                        int roundingType = manager.getRoundingOptionStart();

                        if (roundingType == 2) {
                            int division = (int) (entered / (float) interval + .5);
                            start = interval * division;
                        } else if (roundingType == 1) {
                            int division = (int) (entered / (float) interval);
                            start = interval * division;
                        } else {
                            int division = (int) Math.ceil(entered / (float) interval);
                            start = interval * division;
                        }

                        TimeSheet item = getItem(position);
                        // An entry without activity takes the fast check-in activity when that is
                        // enabled, with its break default for break flat hours, else -1.
                        if (item.getActivityId() == -1) {
                            OvertimeActivity activity = getEnableActivity(TimeSheetFragment.this.manager.getFastCheckInActivityId());
                            if (activity != null) {
                                getItem(position).setActivityId(activity.getId());
                                if (activity.isBreakFlatHours()) {
                                    getItem(position).setBreakTime(activity.getBreakDefault());
                                } else {
                                    getItem(position).setBreakTime(-1);
                                }
                            }
                        }
                        getItem(position).setStartTime(start);
                        manager.setWidgetCheckInTime(calendar.getTimeInMillis());
                        getItem(position).setCheckInBtnColor(TimeSheet.CheckInOutButtonColor.GREEN);
                        estimateIndicators();
                    }
                }
            });

            // Sets the end to the current time rounded with the end interval and option, greys
            // check-in and marks check-out red.
            checkOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int entered = hour * 60 + min;
                    int end = -1;
                    int interval = manager.getTimeIntervalEnd();
                    int roundingType = manager.getRoundingOptionEnd();

                    if (roundingType == 2) {
                        int division = (int) (entered / (float) interval + .5);
                        end = interval * division;
                    } else if (roundingType == 1) {
                        int division = (int) (entered / (float) interval);
                        end = interval * division;
                    } else {
                        int division = (int) Math.ceil(entered / (float) interval);
                        end = interval * division;
                    }

                    getItem(position).setEndTime(end);
                    getItem(position).setCheckInBtnColor(TimeSheet.CheckInOutButtonColor.GREY);
                    getItem(position).setCheckOutBtnColor(TimeSheet.CheckInOutButtonColor.RED);
                    estimateIndicators();
                }
            });

            // Added after the amount is filled in, so filling it does not mark it manual.
            amountEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        try {
                            // String.format follows the default locale and may write a comma, so
                            // commas are read as the decimal point: 12,5 becomes 12.5. A valid
                            // number is stored and marked manual, so estimateIndicators stops
                            // overwriting it; empty or unparsable text changes nothing.
                            float newAmount = Float.parseFloat(amountEt.getText().toString().replace(",", "."));

                            timeSheets.get(position).setAmount(newAmount);
                            timeSheets.get(position).setAmountManual(true);
                        } catch (NumberFormatException e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    switch (v.getId()) {
                        case R.id.activityInputTv:
                            // Choosing an activity clears the manual flag so the amount is
                            // recomputed.
                            ActivityList activityList = new ActivityList(mContext, activityTv, position, enableActivities, timeSheets,
                                    schedule, pagerAdapter,
                                    new ActivityList.OnSelectActivityListener() {

                                        @Override
                                        public void onSelect(OvertimeActivity activity) {
                                            timeSheets.get(position).setAmountManual(false);
                                            estimateIndicators();
                                        }
                                    });
                            activityList.show(getActivity().getSupportFragmentManager(), "ActivityList");
                            break;
                        case R.id.startTv:
                            // An unset start, 0 or below, opens the picker at the current hour and
                            // minute, otherwise at the stored time; the end works the same way.
                            if (timeSheet.getStartTime() <= 0) {
                                showTimePickerDialog(v, calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE), position, true, true);
                            } else {
                                showTimePickerDialog(v, timeSheet.getStartTime(), position, true, true);
                            }
                            break;
                        case R.id.endTv:
                            if (timeSheet.getEndTime() <= 0) {
                                showTimePickerDialog(v, calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE), position, true, false);
                            } else {
                                showTimePickerDialog(v, timeSheet.getEndTime(), position, true, false);
                            }
                            break;
                        // The break picker writes straight to this entry and the tapped text view.
                        case R.id.breakTv:
                            TextView breakTv = (TextView) v;
                            TimeSheet item = getItem(position);
                            showBreakTimePicker(breakTv, item.getBreakTime(), item);
                            break;
                        case R.id.commentBtn:
                            CommentDialog dialog = new CommentDialog(
                                    timeSheets.get(position), pagerAdapter);
                            dialog.show(getActivity().getSupportFragmentManager(), getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS));
                            break;
                        case R.id.flatHoursTv:
                            showNumberPicker(v, getItem(position).getFlatTime(), position);
                            break;
                        case R.id.nextTv:
                            // Next always acts on the last entry: it closes it at the rounded
                            // current time when no end is set, then starts a copy after it.
                            TimeSheet ts = timeSheets.get(timeSheets.size() - 1);
                            if (ts.getEndTime() <= 0) {
                                Calendar ca = Calendar.getInstance();
                                int hour = ca.get(Calendar.HOUR_OF_DAY);
                                int min = ca.get(Calendar.MINUTE);
                                int entered = hour * 60 + min;
                                int end = -1;
                                int interval = manager.getTimeIntervalEnd();
                                int roundingType = manager.getRoundingOptionEnd();

                                if (roundingType == 2) {
                                    int division = (int) (entered / (float) interval + .5);
                                    end = interval * division;
                                } else if (roundingType == 1) {
                                    int division = (int) (entered / (float) interval);
                                    end = interval * division;
                                } else {
                                    int division = (int) Math.ceil(entered / (float) interval);
                                    end = interval * division;
                                }

                                ts.setEndTime(end);
                            }
                            //show timesheet copy
                            Date currentDate = new Date();
                            manager.setWidgetCheckInTime(currentDate.getTime());
                            copyLastTimeSheet();
                            break;
                    }
                }
            };

            activityTv.setOnClickListener(listener);
            startTv.setOnClickListener(listener);
            endTv.setOnClickListener(listener);
            breakTv.setOnClickListener(listener);
            commentBtn.setOnClickListener(listener);
            flatHoursBtn.setOnClickListener(listener);
            nextBtn.setOnClickListener(listener);
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * No state is saved; pages are rebuilt from the list.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Moves the pager to position when the list has it and shows the 1-based page over the count:
     * position 2 of 3 shows 3/3, position -1 on an empty day shows 0/0.
     */
    protected void updatePagerText(PagerAdapter pagerAdapter, int position) {
        if (timeSheets.size() > position) {
            pager.setCurrentItem(position);
        }

        if (pagerAdapter.getCount() > 0) {
            position++;
        }

        String pageTitle = position == -1 ? "0" : "" + position;
        pageTitle += "/" + pagerAdapter.getCount();

        pagerTv.setText(pageTitle);

        // The delete button follows the pager's visibility.
        if (pager.getVisibility() != View.VISIBLE) {
            getView().findViewById(R.id.removeTimeSheetbtn).setVisibility(View.INVISIBLE);
        } else {
            getView().findViewById(R.id.removeTimeSheetbtn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search of all activities by id, null when none matches, including for -1. This
     * overloads Fragment.getActivity(), which takes no argument.
     */
    protected OvertimeActivity getActivity(int id) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getId() == id) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Same search restricted to enabled activities.
     */
    protected OvertimeActivity getEnableActivity(int id) {
        for (int i = 0; i < enableActivities.size(); i++) {
            if (enableActivities.get(i).getId() == id) {
                return enableActivities.get(i);
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // endregion

    private void showOffsetPicker(final View v, final Schedule schedule) {
        // Edits the schedule's offset with hours 0 to 999 and minutes 0 to 59; OK sets it on the
        // schedule and recalculates, which saves it.
        LayoutInflater factory = getActivity().getLayoutInflater();
        View numberPickerView = factory.inflate(R.layout.number_picker_dialog, null);

        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final NumberPicker hourNumberPicker = numberPickerView.findViewById(R.id.hourNumberPicker);
        final NumberPicker minuteNumberPicker = numberPickerView.findViewById(R.id.minNumberPicker);
        final TextView tv = (TextView) v;

        //Add title
        builder.setTitle(getString(R.string.offset));

        int[] hm = Util.getHourMinute(schedule.getOffset());
        hourNumberPicker.setMaxValue(999);
        hourNumberPicker.setMinValue(0);
        hourNumberPicker.setValue(hm[0]);
        minuteNumberPicker.setMaxValue(59);
        minuteNumberPicker.setMinValue(0);
        minuteNumberPicker.setValue(hm[1]);

        //Add action buttons
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hour = hourNumberPicker.getValue();
                int min = minuteNumberPicker.getValue();
                int minute = Util.getHoursToMinute(hour, min);
                String timeString = Util.convertPeriodToString(minute, totalValueFormat);
                tv.setText(timeString);
                schedule.setOffset(minute);
                estimateIndicators();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(numberPickerView);

        dialog = builder.show();
    }

    /**
     * Reads the full display width including system bars: raw width by reflection on API 14 to 16,
     * real size by reflection from API 17, plain metrics otherwise or when reflection fails. Small
     * means 480 pixels wide or less.
     */
    private boolean isSmallDevice() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int mWidthPixels = metrics.widthPixels;
        int mHeightPixels = metrics.heightPixels;
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception ignored) {
            }

        return mWidthPixels <= 480;
    }

    /**
     * Edits an entry's break with hours up to 23 and minutes up to 59; OK writes it to the entry
     * and the text view, closes the dialog, then recalculates.
     */
    private void showBreakTimePicker(final TextView tv,
                                     int breakTime, final TimeSheet timeSheet) {

        LayoutInflater factory = getActivity().getLayoutInflater();
        View dialogView = factory.inflate(R.layout.dialog_hourly_picker, null);

        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        NumberPicker hourNumberPicker = dialogView.findViewById(R.id.hourNumberPicker);

        NumberPicker minuteNumberPicker = dialogView.findViewById(R.id.minNumberPicker);
        int[] hm = Util.getHourMinute(breakTime);
        hourNumberPicker.setMaxValue(23);
        minuteNumberPicker.setMaxValue(59);
        hourNumberPicker.setValue(hm[0]);
        minuteNumberPicker.setValue(hm[1]);

        //Add title
        String title = getString(R.string.breakstring);
        // The title is the break label without its last character.
        builder.setTitle(title.substring(0, title.length() - 1));

        //Add action buttons
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hour = hourNumberPicker.getValue();
                int min = minuteNumberPicker.getValue();
                int minute = Util.getHoursToMinute(hour, min);
                String timeString = Util.convertPeriodToString(minute, totalValueFormat);
                tv.setText(timeString);
                timeSheet.setBreakTime(minute);
                dialog.dismiss();
                estimateIndicators();
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        dialog = builder.show();
    }


}
