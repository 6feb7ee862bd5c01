/*
 * Keeps home-screen time-tracking widgets in step with the database and lets a widget check in and
 * out. onStartCommand first goes foreground, then sends update and reload intents to updateWidget
 * and button intents to updateCheckInState, which writes or closes a timesheet and then redraws
 * through updateWidget. updateWidget picks the day's schedule, fills a fresh RemoteViews and calls
 * estimateIndicators to total balances and bonuses. While checked in, a Timer calls updateWidget
 * every second; check-out, the not-checked-in branch and onDestroy cancel it. The
 * PreferenceManager field, set in onStartCommand, carries the checked-in sheet id and the check-in
 * moment between calls.
 */
package com.drarodex.app.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.notification.AlertNotificationUpdater;
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WidgetUpdateService extends Service {

    /**
     * Action of the reload button's PendingIntent; onStartCommand answers it with a plain redraw
     * of the one widget named in the extra.
     */
    public static String WIDGET_RELOAD_BUTTON = "com.drarodex.app.WIDGET_RELOAD_BUTTON";
    /**
     * Action of the check-in button and the indicator image; onStartCommand sends it to
     * updateCheckInState, which checks in or out depending on the stored state.
     */
    public static String WIDGET_BUTTON = "com.drarodex.app.WIDGET_BUTTON";
    /**
     * Handled exactly like WIDGET_BUTTON: it also toggles the check-in state.
     */
    public static String WIDGET_BUTTON_PLAY_PAUSE = "com.drarodex.app.WIDGET_BUTTON_PLAY_PAUSE";

    /**
     * Action whose extra carries an int array of widget ids; each id is redrawn and an empty array
     * stops the service.
     */
    public static final String ACTION_UPDATE = "com.drarodex.app.widget.ACTION_UPDATE";

    /**
     * Shared by every PendingIntent built here; the reload and check-in intents still stay
     * separate because their actions differ.
     */
    private static final int REQUEST_CODE_UPDATE = 100;
    /**
     * Apart from the status notification's 101, so neither replaces the other.
     */
    private static final int FOREGROUND_ID = 102;
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used to step a day back from a midnight value
     * or a calendar.
     */
    protected static final int singleDayMillis = 86400000;
    /**
     * Repeating one-second refresh while checked in; null when no refresh runs, which the code
     * checks before creating one so timers don't pile up.
     */
    private Timer widgetTimer;
    /**
     * Assigned in onStartCommand before any handler runs; getSetAppLanguage, updateCheckInState
     * and the check-in helpers read this field, so they need that call to have happened first.
     */
    private PreferenceManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NewWidgetProvider starts this service with startForegroundService, so it goes foreground
        // at once, before any branch can return.
        startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, "com.drarodex.app.normal_ticker.new1")
                .setSmallIcon(R.drawable.ic_stat_notification).setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notify_widget_running)).build());
        // Neither a null intent nor a null action carries a widget id, so nothing is drawn; the
        // service has still gone foreground.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Must be set here because the handlers below use the field rather than fetching the
        // preferences themselves.
        manager = PreferenceManager.getInstance(getBaseContext());

        if (intent.getAction().equals(ACTION_UPDATE)) {
            // Reading the ids before stopSelf matters only for the empty case; with ids present
            // the loop redraws each widget in turn.
            int[] arr = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // The provider forwards every broadcast, also those after the last widget was removed.
            if (arr.length == 0) {
                // The loop below then runs zero times, so nothing else happens for this intent.
                stopSelf();
            }
            for (int widgetId : arr) {
                updateWidget(widgetId);
            }
        } else if (intent.getAction().equals(WIDGET_BUTTON)) {
            // The button intents store one int under the ids key, so it is read back as a single
            // int; 0 is the fallback when the extra is missing.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 0);
            updateCheckInState(widgetId);
        } else if (intent.getAction().equals(WIDGET_BUTTON_PLAY_PAUSE)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 0);
            updateCheckInState(widgetId);
        } else if (intent.getAction().equals(WIDGET_RELOAD_BUTTON)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 0);
            updateWidget(widgetId);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a running per-second refresh from calling updateWidget after the
        // service is gone.
        super.onDestroy();
        if (widgetTimer != null) {
            widgetTimer.cancel();
            widgetTimer = null;
        }
    }

    /**
     * Builds the whole widget from scratch for one id and pushes it with updateAppWidget. It
     * chooses which day to show, resets every optional view to a baseline, then fills one of three
     * states: sheets exist for the day, a schedule with no sheets, or no schedule at all. Runs
     * both from intents and from the Timer thread, opening and closing its own DataBase each time.
     */
    private void updateWidget(final int widgetId) {

        Context context = getApplicationContext();
        final DataBase db = new DataBase(context);

        // Closed only after all queries and estimateIndicators have run.
        db.open();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Sets the language before any strings are read so labels and the date format match the
        // chosen locale.
        getSetAppLanguage(remoteViews);

        // From Android M on, the PendingIntent is marked immutable; older versions get only
        // FLAG_UPDATE_CURRENT.
        remoteViews.setOnClickPendingIntent(R.id.widgetReload,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getService(context, REQUEST_CODE_UPDATE, new Intent(this, WidgetUpdateService.class)
                        .setAction(WIDGET_RELOAD_BUTTON).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.getService(context, REQUEST_CODE_UPDATE, new Intent(this, WidgetUpdateService.class)
                        .setAction(WIDGET_RELOAD_BUTTON).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId), PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent PendingIntentCheckIn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getService(context, REQUEST_CODE_UPDATE, new Intent(this, WidgetUpdateService.class)
                .setAction(WIDGET_BUTTON).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(context, REQUEST_CODE_UPDATE, new Intent(this, WidgetUpdateService.class)
                .setAction(WIDGET_BUTTON).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId), PendingIntent.FLAG_UPDATE_CURRENT);

        // Both the text button and the indicator image trigger the same check-in toggle.
        remoteViews.setOnClickPendingIntent(R.id.fastCheckInBtn, PendingIntentCheckIn);
        remoteViews.setOnClickPendingIntent(R.id.iv_checkin_indicator, PendingIntentCheckIn);

        // The fields are cleared to the start of today, then the zone is switched to GMT, so the
        // schedule key is computed from that calendar date's midnight in GMT.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        long time = calendar.getTimeInMillis();

        Schedule schedule;
        // Looks one day back: if yesterday's last sheet has no end time (-1) the user is still
        // checked in past midnight, so yesterday's schedule is the one shown.
        schedule = db.getSchedule(time - singleDayMillis);
        if (schedule != null) {
            Vector<TimeSheet> timeSheets = db.getAllTimeSheet(schedule);
            if (timeSheets.size() > 0) {
                if (timeSheets.get(timeSheets.size() - 1).getEndTime() == -1) {
                    time = calendar.getTimeInMillis() - singleDayMillis;
                }
            }
        }

        PreferenceManager manager = PreferenceManager.getInstance(context);
        int minuteDisplay = manager.getTotalValueFormat();

        boolean is24Hour;
        // Any time style other than 0 shows 24-hour clock values; 0 uses the 12-hour format.
        if (manager.getTimeStyle() != 0) {
            is24Hour = true;
        } else {
            is24Hour = false;
        }

        // A stored sheet id of -1 means no open check-in.
        boolean isCheckedIn = manager.getCheckedInId() != -1;

        schedule = db.getSchedule(time);

        // A fresh RemoteViews starts from the layout, so every view the states below may toggle is
        // first put into a known baseline.
        remoteViews.setViewVisibility(R.id.form, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.errorLinear, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_time_counter, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_expected_balance, View.GONE);
        remoteViews.setViewVisibility(R.id.linear_default_flat_time, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_daily_bonus_msg, View.GONE);
        remoteViews.setViewVisibility(R.id.fastCheckInBtn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.iv_checkin_indicator, View.GONE);

        if (!manager.getAppLanguage().equalsIgnoreCase("default")) {
            Log.d("applang", "@widgetupdateservice 1");
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            String langLocale = manager.getAppLanguage();
            // chinese simplified and traditional use their own predefined locales
            conf.locale = langLocale.equals("zh_CN") ? Locale.SIMPLIFIED_CHINESE : (langLocale.equals("zh_TW")) ? Locale.TRADITIONAL_CHINESE : new Locale(langLocale);
            res.updateConfiguration(conf, dm);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //number of cells
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Widget option values are in dp; only the minimum width is passed on to
            // getCellsForSize.
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            getCellsForSize(width);
        } else {
            Log.d("applang", "@widgetupdateservice 2");
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // fall back to the device's default language
            conf.locale = new Locale(Locale.getDefault().getLanguage());
            res.updateConfiguration(conf, dm);
        }

        if (schedule != null) {
            // The daily offset is the planned work time for the day, shown in both offset views in
            // the user's minute format.
            remoteViews.setTextViewText(R.id.dailyOffsetTv, Util.convertPeriodToString(schedule.getOffsetTime(), minuteDisplay));
            remoteViews.setTextViewText(R.id.offsetTv, Util.convertPeriodToString(schedule.getOffsetTime(), minuteDisplay));
            Vector<TimeSheet> timeSheets;

            timeSheets = db.getAllTimeSheet(schedule);
            Vector<OvertimeActivity> activityList = db.getAllActivity();

            Calendar cal = Calendar.getInstance();

            Log.d("Asish", "TimeSheet Size:" + timeSheets.size());
            // With sheets, the widget shows the newest one: its times, the check-in indicator and
            // the balances.
            if (timeSheets.size() > 0) {
                TimeSheet timeSheet = timeSheets.get(timeSheets.size() - 1);

                remoteViews.setViewVisibility(R.id.dateTv, View.GONE);
                remoteViews.setViewVisibility(R.id.showCaseOffset, View.GONE);
                remoteViews.setViewVisibility(R.id.offsetLinear, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.fastCheckInBtn, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_checkin_indicator, View.VISIBLE);

                long startTime = timeSheet.getStartTime();
                Calendar startTimeCalendar = Calendar.getInstance();
                // Sheet times are minutes since midnight, so 510 is hour 8, minute 30.
                int hour = timeSheet.getStartTime() / 60;
                // If the start hour is later than the current hour the shift began yesterday; with
                // start 1320 (22:00) at 01:00 the calendar moves back a day before 22:00 is set.
                if (startTimeCalendar.get(Calendar.HOUR_OF_DAY) < hour) {
                    startTimeCalendar.setTimeInMillis(startTimeCalendar.getTimeInMillis() - singleDayMillis);
                }
                startTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
                startTimeCalendar.set(Calendar.MINUTE, (int) (startTime % (60)));

                // Elapsed seconds since the rounded start minute.
                long timeOffset = (cal.getTimeInMillis() - startTimeCalendar.getTimeInMillis()) / 1000;

                // doCheckIn stores the real check-in moment in milliseconds, which overrides the
                // rounded start so the counter runs from the actual tap; -1 means nothing stored.
                if (manager.getWidgetCheckInTime() != -1) {
                    timeOffset = (cal.getTimeInMillis() - manager.getWidgetCheckInTime()) / 1000;
                }

                boolean decimalEnabled;
                // Only style 2 shows durations as decimals.
                if (manager.getTimeStyle() == 2) {
                    decimalEnabled = true;
                } else {
                    decimalEnabled = false;
                }

                OvertimeActivity overtimeActivity = getActivity(timeSheet.getActivityId(), activityList);
                remoteViews.setTextViewText(R.id.lastInTime, is24Hour ? Util.getTimeString(timeSheet.getStartTime()) : Util.getTimeStringIn12HourFormat(timeSheet.getStartTime()));
                // An open sheet has end time -1; its text is set but the out-time row is hidden in
                // the checked-in branch.
                remoteViews.setTextViewText(R.id.lastOutTime, is24Hour ? Util.getTimeString(timeSheet.getEndTime()) : Util.getTimeStringIn12HourFormat(timeSheet.getEndTime()));

                // Checked in: show the in-time row, the stop icon and the running counter, and
                // hide the balance rows.
                if (isCheckedIn) {
                    remoteViews.setViewVisibility(R.id.lastInBalanceLinear, View.GONE);
                    remoteViews.setViewVisibility(R.id.dailyBalanceLinear, View.GONE);
                    remoteViews.setViewVisibility(R.id.lastInTimeLinear, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.lastOutTimeLinear, View.GONE);
                    remoteViews.setInt(R.id.iv_checkin_indicator, "setBackgroundResource", R.drawable.stop_btn);

                    // time counter
                    remoteViews.setViewVisibility(R.id.tv_time_counter, View.VISIBLE);
                    // For example 3725 seconds since check-in show as 01:02:05.
                    remoteViews.setTextViewText(R.id.tv_time_counter, getTimeString(timeOffset));

                    // expected balance
                    if (!overtimeActivity.isBreakFlatHours()) {
                        remoteViews.setViewVisibility(R.id.tv_expected_balance, View.VISIBLE);
                    }

                    // set timer to update the time counter every second
                    if (widgetTimer == null) {
                        TimerTask myTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                updateWidget(widgetId);
                            }
                        };

                        widgetTimer = new Timer();
                        widgetTimer.schedule(myTimerTask, 0, 1000);
                    }
                } else {
                    // Not checked in: show the balance rows, the last out time and the play icon.
                    remoteViews.setViewVisibility(R.id.lastInBalanceLinear, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.dailyBalanceLinear, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.lastInTimeLinear, View.GONE);
                    remoteViews.setViewVisibility(R.id.lastOutTimeLinear, View.VISIBLE);
                    remoteViews.setInt(R.id.iv_checkin_indicator, "setBackgroundResource", R.drawable.play_btn);

                    if (overtimeActivity.isBreakFlatHours()) {
                        // Break-flat-hours activities show the sheet's break time in this row.
                        remoteViews.setViewVisibility(R.id.linear_default_flat_time, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_default_flat_time, Util.convertPeriodToString(timeSheet.getBreakTime(), decimalEnabled, minuteDisplay));
                    }

                    // stop timer if it is running
                    if (widgetTimer != null) {
                        widgetTimer.cancel();
                        widgetTimer = null;
                    }
                }

                // The balance views are filled on every pass; timeOffset feeds the expected
                // balance shown while checked in.
                estimateIndicators(timeSheets, schedule, activityList, remoteViews, timeOffset);
            } else {
                // A schedule with no sheets yet shows today's date and the planned offset instead
                // of balances.
                Log.d("Asish", "Showing initial:" + timeSheets.size());
                Date dt = new Date();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy",
                        context.getResources().getConfiguration().locale);
                String dateStr = simpleDateFormat.format(dt);

                remoteViews.setTextViewText(R.id.dateTv, dateStr);
                remoteViews.setViewVisibility(R.id.dateTv, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.showCaseOffset, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.offsetLinear, View.GONE);
                remoteViews.setViewVisibility(R.id.lastInTimeLinear, View.GONE);
                remoteViews.setViewVisibility(R.id.lastOutTimeLinear, View.GONE);
                remoteViews.setViewVisibility(R.id.lastInBalanceLinear, View.GONE);
                remoteViews.setViewVisibility(R.id.dailyBalanceLinear, View.GONE);
                remoteViews.setTextViewText(R.id.offsetTv, Util.convertPeriodToString(schedule.getOffset(), minuteDisplay));
            }
        } else {
            // No schedule for the day: today's working-day template supplies the planned offset,
            // looked up by DAY_OF_WEEK.
            Calendar calendar1 = Calendar.getInstance();
            int day = calendar1.get(Calendar.DAY_OF_WEEK);

            WorkingDayItem workingDayItem = MyOvertimeApplication.get().getDbManager()
                    .getWorkingDayItem(calendar1.get(Calendar.DAY_OF_WEEK));
            Date dt = new Date();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy",
                    context.getResources().getConfiguration().locale);
            String dateStr = simpleDateFormat.format(dt);

            remoteViews.setTextViewText(R.id.offsetTv, Util.convertPeriodToString(workingDayItem.getOffset(), minuteDisplay));
            remoteViews.setTextViewText(R.id.dateTv, dateStr);
            remoteViews.setViewVisibility(R.id.dateTv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.showCaseOffset, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.offsetLinear, View.GONE);
            remoteViews.setViewVisibility(R.id.lastInTimeLinear, View.GONE);
            remoteViews.setViewVisibility(R.id.lastOutTimeLinear, View.GONE);
            remoteViews.setViewVisibility(R.id.lastInBalanceLinear, View.GONE);
            remoteViews.setViewVisibility(R.id.dailyBalanceLinear, View.GONE);
            remoteViews.setTextViewText(R.id.fastCheckInBtn, context.getString(R.string.fastCheckIn));
        }

        // Closed before the push; the RemoteViews already holds every value read.
        db.close();

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Applies the stored app language, or the device's language when it is "default", to the
     * service's resources, then fills every static label from those resources. Must run before
     * other strings are read so the whole widget uses one language.
     */
    private void getSetAppLanguage(RemoteViews remoteViews) {

        if (!manager.getAppLanguage().equalsIgnoreCase("default")) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            String langLocale = manager.getAppLanguage();
            // chinese simplified and traditional use their own predefined locales
            conf.locale = langLocale.equals("zh_CN") ? Locale.SIMPLIFIED_CHINESE : (langLocale.equals("zh_TW")) ? Locale.TRADITIONAL_CHINESE : new Locale(langLocale);
            res.updateConfiguration(conf, dm);
        } else {
            Resources res = getResources();

            DisplayMetrics dm = res.getDisplayMetrics();

            Configuration conf = res.getConfiguration();
            // fall back to the device's default language

            conf.locale = new Locale(Locale.getDefault().getLanguage());

            res.updateConfiguration(conf, dm);
        }
        // Labels are set here instead of relying on the layout so they follow the locale just
        // applied.
        remoteViews.setTextViewText(R.id.offSetTv, getResources().getString(R.string.offset));
        remoteViews.setTextViewText(R.id.Tvoffset, getResources().getString(R.string.offset));
        remoteViews.setTextViewText(R.id.TvendTime, getResources().getString(R.string.out_since));
        remoteViews.setTextViewText(R.id.TvDuration, getResources().getString(R.string.widget_last_in_balance_msg));
        remoteViews.setTextViewText(R.id.TvTotalDailyBalance, getResources().getString(R.string.widget_today_balance_msg));
        remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.TvStartTime, getResources().getString(R.string.in_since));
        remoteViews.setTextViewText(R.id.tv_expected_balance, getResources().getString(R.string.expected_balance));
        remoteViews.setTextViewText(R.id.fastCheckInBtn, getResources().getString(R.string.fastCheckIn));
        remoteViews.setTextViewText(R.id.tv_daily_bonus_msg, getResources().getString(R.string.widget_bonus_message));
    }

    // convert seconds to time string
    public static String getTimeString(long seconds) {
        // hours = seconds / 3600
        int hours = (int) (seconds / 3600);

        // minutes = (seconds % 3600) / 60
        int minutes = (int) ((seconds % 3600) / 60);

        // second = seconds % 60
        int secs = (int) (seconds % 60);

        // Each part is padded to two digits; hours above 99 keep all their digits, e.g. 360000
        // seconds give 100:00:00.
        String timeString = "";
        if (hours > 9) {
            timeString = "" + hours;
        } else {
            timeString = "0" + hours;
        }

        timeString += ":";
        if (minutes > 9) {
            timeString += minutes;
        } else {
            timeString += "0" + minutes;
        }

        timeString += ":";
        if (secs > 9) {
            timeString += secs;
        } else {
            timeString += "0" + secs;
        }

        return timeString;
    }

    /**
     * Toggles the fast check-in for one widget. It ensures today's schedule exists, creating it
     * from the weekday template if needed, decides between check-in and check-out from the stored
     * sheet id, and then redraws, or shows the error panel when the fast check-in activity can't
     * be used or the check-in fails.
     */
    private void updateCheckInState(final int widgetId) {
        Context context = getApplicationContext();
        final DataBase db = new DataBase(context);
        Schedule schedule;

        db.open();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK (1 = Sunday to 7 = Saturday) of the local date; index 0 of the list is
        // Sunday.
        WorkingDayItem workingDayItem = MyOvertimeApplication.get().getDbManager()
                .getAllWorkingDayItemsLimit10().get(calendar.get(Calendar.DAY_OF_WEEK) - 1);

        Date date = calendar.getTime();
        long time = date.getTime();

        schedule = db.getSchedule(time);
        if (schedule == null) {
            // A new schedule copies the weekday template: both conditions are inserted first so
            // their new ids can be written into the working-day copy, which is then inserted and
            // attached before the schedule itself.
            int offset = workingDayItem.getOffset();
            schedule = new Schedule(offset, time);
            Condition condition1 = workingDayItem.getCondition1();
            Condition condition2 = workingDayItem.getCondition2();

            int insertId = (int) MyOvertimeApplication.get().getDbManager().insertCondition(condition1);
            condition1.setId(insertId);
            insertId = (int) MyOvertimeApplication.get().getDbManager().insertCondition(condition2);
            condition2.setId(insertId);
            workingDayItem.setCondition1Id(condition1.getId());
            workingDayItem.setCondition2Id(condition2.getId());

            insertId = (int) MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(workingDayItem);
            workingDayItem.setId(insertId);
            schedule.setWorkingDayItem(workingDayItem);
            schedule = db.insertSchedule(schedule);
        }

        // check whether it is Check-in or Check-out
        boolean isCheckIn = false;
        // No open sheet id means this tap checks in; otherwise it checks out.
        if (manager.getCheckedInId() == -1) {
            isCheckIn = true;
        }

        // Checked before either path, so a missing or flat-mode fast check-in activity blocks both
        // check-in and check-out.
        boolean canCheck = canCheckFromWidget(db);
        if (canCheck) {
            if (isCheckIn) {
                boolean checkInSuccess = doCheckIn(schedule, db);
                if (checkInSuccess) {
                    // stop timer if it is running
                    if (widgetTimer != null) {
                        widgetTimer.cancel();
                        widgetTimer = null;
                    }

                    // set timer to update the time counter every second
                    TimerTask myTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            updateWidget(widgetId);
                        }
                    };

                    widgetTimer = new Timer();
                    widgetTimer.schedule(myTimerTask, 0, 1000);

                    // The status notification is refreshed after every successful state change so
                    // it matches the widget.
                    AlertNotificationUpdater.getInstance().update(this, db, schedule);
                } else {
                    showError(context, widgetId);
                }
            } else {
                boolean checkOutSuccess = doCheckOut(db);

                if (checkOutSuccess) {
                    // stop timer if it is running
                    if (widgetTimer != null) {
                        widgetTimer.cancel();
                        widgetTimer = null;
                    }

                    AlertNotificationUpdater.getInstance().update(this, db, schedule);
                }
            }

            // Redrawn after either path; a failed check-out leaves the stored state as is and just
            // redraws.
            updateWidget(widgetId);
        } else {
            showError(context, widgetId);
        }

        db.close();
    }

    /**
     * The fast check-in activity must exist and not be in flat mode; flat activities record a
     * fixed time rather than a start and end.
     */
    private boolean canCheckFromWidget(DataBase db) {
        OvertimeActivity activity = db.getActivity(manager.getFastCheckInActivityId());
        if (activity == null) {
            return false;
        } else {
            if (activity.isFlatMode()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Records a check-in at the current minute rounded by the start interval and rounding option,
     * inserts an open timesheet for the fast check-in activity, stores its id and the exact
     * check-in moment in preferences, and vibrates. Returns false only when the activity is
     * missing or in flat mode.
     */
    private boolean doCheckIn(Schedule schedule, DataBase db) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        int currentMinute = hour * 60 + minute;

        // consider time interval and check in rounding option
        int timeInterval = manager.getTimeIntervalStart();
        int roundingOption = manager.getRoundingOptionStart();

        int timeUnitCount = 0;
        // Worked for 08:07 (487) with a 15-minute interval: nearest gives 32 units, 480 (08:00);
        // floor also gives 480; ceil gives 33 units, 495 (08:15). An exact multiple stays, so
        // 08:00 stays 08:00. Rounding up near midnight can reach 1440, e.g. 23:53 with nearest
        // gives 1440.
        if (roundingOption == 2) {
            // nearest
            float n = (float) currentMinute / (float) timeInterval;
            timeUnitCount = (int) (0.5 + n);
        } else if (roundingOption == 1) {
            // floor
            timeUnitCount = (int) ((float) currentMinute / (float) timeInterval);
        } else {
            // ceil
            timeUnitCount = (int) Math.ceil((float) currentMinute / (float) timeInterval);
        }
        currentMinute = timeUnitCount * timeInterval;

        // do check in
        OvertimeActivity activity = db.getActivity(manager.getFastCheckInActivityId());
        if (activity == null || activity.isFlatMode()) {
            return false;
        }

        // Break-flat-hours activities get their default break up front; other activities use -1.
        int breakTimeInMinute = -1;

        int offset = schedule.getOffset();

        if (activity.isBreakFlatHours()) {
            breakTimeInMinute = activity.getBreakDefault();
        } else {
            breakTimeInMinute = -1;
        }

        int averageTimeInMinute = 0;
        String comment = "";
        int scheduleId = schedule.getId();


        TimeSheet timeSheet = new TimeSheet(-1, comment, -1, currentMinute, offset, breakTimeInMinute,
                averageTimeInMinute, -1, scheduleId, TimeSheet.CheckInOutButtonColor.GREEN,
                TimeSheet.CheckInOutButtonColor.GREY);
        timeSheet.setActivityId(activity.getId());
        // The inserted sheet supplies the id that marks the user as checked in.
        TimeSheet insertedSheet = db.insertTimesheet(timeSheet);

        // save this check in data to preference manager so that next check out
        // can get correct info
        manager.setCheckIn(insertedSheet.getId());
        // Stored unrounded, in milliseconds, so updateWidget's counter starts at the real tap
        // rather than the rounded minute.
        manager.setWidgetCheckInTime(cal.getTimeInMillis());

        Vibrator v = (Vibrator) getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // A 500 ms vibration confirms the check-in.
        v.vibrate(500);

        return true;
    }

    // return true if check out successful
    private boolean doCheckOut(DataBase db) {
        // The open sheet is found through the id stored at check-in; if it can't be loaded the
        // check-out fails and preferences are left unchanged.
        TimeSheet timeSheet = db.getTimeSheet(manager.getCheckedInId());
        if (timeSheet == null) {
            return false;
        }

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        int currentMinute = hour * 60 + minute;

        // consider time interval and check out rounding option
        int timeInterval = manager.getTimeIntervalEnd();
        int roundingOption = manager.getRoundingOptionEnd();

        int timeUnitCount = 0;
        // Same rounding as check-in but with the end settings: 17:52 (1072) at a 15-minute
        // interval gives 1080 (18:00) with ceil, and 1065 (17:45) with floor or nearest.
        if (roundingOption == 2) {
            // nearest
            float n = (float) currentMinute / (float) timeInterval;
            timeUnitCount = (int) (0.5 + n);
        } else if (roundingOption == 1) {
            // floor
            timeUnitCount = (int) ((float) currentMinute / (float) timeInterval);
        } else {
            // ceil
            timeUnitCount = (int) Math.ceil((float) currentMinute / (float) timeInterval);
        }
        currentMinute = timeUnitCount * timeInterval;

        // Setting the end closes the sheet; estimateIndicators counts only sheets with both times
        // non-negative.
        timeSheet.setEndTime(currentMinute);
        timeSheet.setCheckOutBtnColor(TimeSheet.CheckInOutButtonColor.RED);
        timeSheet.setCheckInBtnColor(TimeSheet.CheckInOutButtonColor.GREY);

        db.updateTimesheet(timeSheet);

        // Clearing both values returns the widget to the not-checked-in state on the next redraw.
        manager.setCheckIn(-1);
        manager.setWidgetCheckInTime(-1);

        return true;
    }

    /**
     * Replaces the widget with a fresh layout that hides the form and shows only the error panel.
     */
    private void showError(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        remoteViews.setViewVisibility(R.id.form, View.GONE);
        remoteViews.setViewVisibility(R.id.errorLinear, View.VISIBLE);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Totals the day's sheets into the last-in balance, the daily balance and the expected
     * balance, then writes them into the views. Only estimate-mode activities count; flat ones add
     * or subtract their flat time, others add their span minus break, scaled by the hourly rate.
     * Time bonuses come per sheet, an hour bonus once from the total, and the offset is subtracted
     * at display.
     */
    protected void estimateIndicators(Vector<TimeSheet> timeSheets, Schedule schedule, Vector<OvertimeActivity> activityList,
                                      RemoteViews remoteViews, long timeOffsetInSecond) {
        int offset = schedule.getOffset();

        WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
        Condition condition1 = null;
        Condition condition2 = null;
        if (workingDayItem != null) {
            condition1 = workingDayItem.getCondition1();
            condition2 = workingDayItem.getCondition2();
        }

        // Holds the mark for the last estimate-mode sheet only: "*" when its hourly rate is above
        // 1.
        String hourlyRateAppend = "";

        // last check-in balance
        int lastInBalance = 0;

        // daily balance without considering the expected balance
        int dailyBalance = 0;

        // total bonus and condition warnings
        int timeBonus = 0;
        boolean workingHourConditionViolated = false;

        for (int i = 0; i < timeSheets.size(); i++) {
            TimeSheet timeSheet = timeSheets.get(i);
            OvertimeActivity overtimeActivity = getActivity(timeSheet.getActivityId(), activityList);
            if (overtimeActivity != null) {
                if (overtimeActivity.isEstimateMode()) {
                    if (overtimeActivity.getHourlyRate() > 1) {
                        hourlyRateAppend = "*";
                    } else {
                        hourlyRateAppend = "";
                    }

                    if (overtimeActivity.isFlatMode()) {
                        timeSheet.getFlatTime();
                    } else {
                        // determine which condition is used
                        if (condition1 != null && condition2 != null) {
                            // Condition1 is checked first; condition2 is used only when condition1
                            // isn't a time condition. The flag keeps the result of the last sheet
                            // evaluated, true when that sheet started after the condition time.
                            if (condition1.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
                                if (timeSheet.getStartTime() <= condition1.getConditionTime()) {
                                    workingHourConditionViolated = false;
                                } else {
                                    workingHourConditionViolated = true;
                                }
                            } else if (condition2.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
                                if (timeSheet.getStartTime() <= condition2.getConditionTime()) {
                                    workingHourConditionViolated = false;
                                } else {
                                    workingHourConditionViolated = true;
                                }
                            }
                        }

                        // there should be no negative number
                        if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0) {
                            continue;
                        }
                    }
                    if (overtimeActivity.isEstimateMode()) {
                        if (overtimeActivity.isFlatMode()) {
                            // calculate current usage balance
                            if (overtimeActivity.isOvertimeReduce()) {
                                dailyBalance -= timeSheet.getFlatTime();
                            } else {
                                dailyBalance += timeSheet.getFlatTime();
                            }
                        } else {
                            if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                                // An end before the start means the shift crossed midnight. Start
                                // 1320 (22:00) and end 90 (01:30) give 1440 - 1320 + 90 = 210
                                // minutes, which are then scaled by the hourly rate. The compound
                                // assignment narrows the float result back to int; the last-in
                                // balance is this sheet's own value, as in the branch below.
                                dailyBalance += (float) (24 * 60 - timeSheet.getStartTime() + timeSheet.getEndTime()) * overtimeActivity.getHourlyRate();
                                lastInBalance = (int) ((float) (24 * 60 - timeSheet.getStartTime() + timeSheet.getEndTime()) * overtimeActivity.getHourlyRate());
                            } else {
                                dailyBalance += (float) (timeSheet.getEndTime() - timeSheet.getStartTime()) * overtimeActivity.getHourlyRate();
                                lastInBalance = (int) ((float) (timeSheet.getEndTime() - timeSheet.getStartTime()) * overtimeActivity.getHourlyRate());
                            }

                            // Breaks are scaled by the same rate: a 540-minute shift at rate 1
                            // with a 30-minute break adds 510.
                            if (timeSheet.getBreakTime() > 0) {
                                dailyBalance -= (float) timeSheet.getBreakTime() * overtimeActivity.getHourlyRate();
                            }

                            // calculate time bonus
                            if (condition1 != null && condition2 != null) {
                                // hour bonus is not calculated here
                                timeBonus += TimeBonusCalculator.getInstance().calculateBonus(condition1, condition2, timeSheet.getStartTime(), timeSheet.getEndTime(), timeSheet.getBreakTime());
                            }
                        }
                    }
                }
            }
        }

        // calculate hour bonus
        if (condition1 != null && condition2 != null) {
            // The hour bonus depends on the day's total, so it is added once after the loop
            // instead of per sheet.
            timeBonus += HourBonusCalculator.getInstance().calculateBonus(condition1, condition2, dailyBalance);
        }

        // display daily bonus message
        if (timeBonus > 0 || workingHourConditionViolated) {
            remoteViews.setViewVisibility(R.id.tv_daily_bonus_msg, View.VISIBLE);
        }

        dailyBalance += timeBonus;

        // convert to string and display on UI
        boolean decimal = manager.getTimeStyle() == 2;
        int format = manager.getTotalValueFormat();

        remoteViews.setTextViewText(R.id.lastInBalance, Util.convertPeriodToString(lastInBalance, decimal, format));
        // With 510 worked and an offset of 480 the daily balance shows 30.
        remoteViews.setTextViewText(R.id.dailyBalance, Util.convertPeriodToString(dailyBalance - offset, decimal, format));
        String balanceStr;
        // Adds the running minutes of the open sheet: with the same day and 2700 seconds checked
        // in, 510 - 480 + 45 gives 75.
        balanceStr = getApplicationContext().getString(R.string.expected_balance) + " "
                + Util.convertPeriodToString(dailyBalance - offset + timeOffsetInSecond / 60, decimal, format)
                + hourlyRateAppend;

        remoteViews.setTextViewText(R.id.tv_expected_balance, balanceStr);

    }

    /**
     * Linear search returning the first activity with the id, or null when none matches.
     */
    private OvertimeActivity getActivity(int id, Vector<OvertimeActivity> activityList) {
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getId() == id) {
                return activityList.get(i);
            }
        }

        return null;
    }

    /**
     * Grows n until 70 * n - 30 reaches the width and returns n - 1; a width of 180 stops at n = 3
     * and gives 2, a width of 100 stops at n = 2 and gives 1.
     */
    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }
}
