/*
 * Keeps an ongoing foreground notification that shows today's offset, start time, a running
 * check-in counter and an estimated balance, and lets the user check in or out from its button.
 * startNotificationService starts the service, and onStartCommand first posts a bare notification
 * through showNotification to enter the foreground. updateView then reads the day's schedule,
 * timesheets and activities from DataBase and reposts the full view under the same ID. While the
 * user is checked in and the last timesheet is open, a shared static Timer refreshes the view
 * every second; below Android O it redraws only a cloned counter and rebuilds fully on every 60th
 * count. A tap on the button comes back as CHECK_OUT_IN_ACTION, and updateCheckInState creates the
 * day's schedule if needed, inserts or closes a timesheet with rounded times and stores the
 * check-in state in PreferenceManager.
 */
package com.drarodex.app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NotificationService extends Service {

    /**
     * Broadcast once at the end of every updateCheckInState call, whatever its outcome;
     * dbUpdateReceiver in this class listens to a different action string.
     */
    public static final String ACTION_DB_UPDATE = "com.drarodex.app.notification.dbupdate";
    /**
     * Used as the ID for startForeground and for every nm.notify call, so each repost replaces the
     * foreground notification instead of adding a second one.
     */
    public static int FOREGROUND_SERVICE = 101;

    /**
     * Set in startNotificationService before the service is created and again in onCreate, and
     * cleared in onDestroy; each timer tick checks it and does nothing once it is false.
     */
    public static boolean running = false;
    final String TAG = "NotificationService";
    /**
     * Static, so one Timer is shared across service instances. It is non-null only while
     * per-second ticks are scheduled, and every cancel path sets it back to null so that
     * updateView can create a new one.
     */
    private static Timer timer = null;
    /**
     * 86,400,000 ms, subtracted from midnight keys to step back one calendar day.
     */
    protected static final int singleDayMillis = 1000 * 60 * 60 * 24;

    private PreferenceManager manager;
    /**
     * STARTFOREGROUND_ACTION makes onStartCommand build the notification, CHECK_OUT_IN_ACTION is
     * what the notification button sends back to the service, and MAIN_ACTION is set on the intent
     * that opens MainActivity.
     */
    public final static class Constants {
        public static int FOREGROUND_SERVICE = 101;
        public static String STARTFOREGROUND_ACTION = "com.drarodex.app.notification.action.startforeground";
        public static String MAIN_ACTION = "com.drarodex.app.notification.action.main";
        public static String CHECK_OUT_IN_ACTION = "com.drarodex.app.notification.action.check_in_out_activity";
    }

    /**
     * Counts timer ticks below Android O; it is reset to 0 wherever the timer is cancelled and at
     * each full rebuild on the 60th count.
     */
    private int timerCounter = 0;
    /**
     * The full view updateView last posted. Below O the counter ticks between rebuilds redraw a
     * copy of it.
     */
    private RemoteViews lastViews;

    /**
     * Stops the per-second refresh and its thread; the notification keeps its last posted content
     * until something calls updateView again.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (timer != null) {
            timerCounter = 0;
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public static void stopNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        context.stopService(intent);
    }

    /**
     * From Android O, a service started with startForegroundService must call startForeground soon
     * after, which onStartCommand does through showNotification.
     */
    public static void startNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(NotificationService.Constants.STARTFOREGROUND_ACTION);
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The two receivers registered here are unregistered in onDestroy, so any receiver added here
     * must also be removed there.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        registerReceiver(dbUpdateReceiver, new IntentFilter("com.drarodex.app.timesheet.dbupdate"));
        IntentFilter idleFilter = new IntentFilter();
        idleFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        idleFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        idleFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        idleFilter.addAction(Intent.ACTION_SCREEN_ON);
        idleFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(idleModeReceiver, idleFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dbUpdateReceiver);
        unregisterReceiver(idleModeReceiver);

        running = false;
        // Cancel the shared timer so that no tick calls updateView after the service is gone.
        if (timer != null) {
            timerCounter = 0;
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if(manager == null) {
            manager = PreferenceManager.getInstance(NotificationService.this);
        }
        // With the timer preference on, the notification is posted again during teardown, so it
        // stays visible with the latest values.
        if(manager.isTimerEnabled()) {
            showNotification();
            updateView();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; in that case nothing is redrawn until
        // another start command or broadcast arrives.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(Constants.STARTFOREGROUND_ACTION)) {
                // showNotification must run first, because it calls startForeground with a minimal
                // view; updateView then replaces that notification's content under the same ID.
                showNotification();
                updateView();
            }
            else if (intent.getAction().equals(Constants.CHECK_OUT_IN_ACTION)) {
                // Sent by the notification's play/stop button. It is handled in onStartCommand on
                // the main thread, including the database writes.
                updateCheckInState(getApplicationContext());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Any timesheet update broadcast triggers a full rebuild, which also starts or stops the timer
     * according to the current check-in state.
     */
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    /**
     * Only the screen events change behaviour here; headset and power events are just logged.
     */
    private BroadcastReceiver idleModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            if(manager == null) {
                manager = PreferenceManager.getInstance(context);
            }

            if(manager == null) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.d(TAG, "Headset Plugin ");
            } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                Log.d(TAG, "Power Connected  ");
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                Log.d(TAG, "Power Disconnected  ");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // On screen-on, rebuild only when the service is running and the timer preference
                // is on; the rebuild starts ticking again if the user is still checked in with an
                // open sheet.
                if(running && manager.isTimerEnabled()) {
                    updateView();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off stops the per-second updates, so no ticks run until a later
                // updateView starts a new timer.
                if(timer != null) {
                    timerCounter = 0;
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        }
    };

    /**
     * Posts a bare notification with only the play icon and the two click intents, and promotes
     * the service to the foreground with it.
     */
    private void showNotification() {
        manager = PreferenceManager.getInstance(getApplicationContext());
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_bar);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale is built straight from the stored language string here, while
        // setSetAppLanguage also handles "default" and the two Chinese variants.
        conf.locale = new Locale(manager.getAppLanguage());
        res.updateConfiguration(conf, dm);

        views.setImageViewResource(R.id.iv_checkin_out, R.drawable.play_btn);

        // Set the action to open to main activity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constants.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = null;

        // From Android M the intents are created immutable. Both use request code 0, so repeated
        // calls with an equal intent get the same PendingIntent back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        // The button intent targets this service rather than an activity, so a tap arrives in
        // onStartCommand with CHECK_OUT_IN_ACTION.
        Intent checkinOutIntent = new Intent(this, NotificationService.class);
        checkinOutIntent.setAction(Constants.CHECK_OUT_IN_ACTION);
        PendingIntent pendingIntent1 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent1 = PendingIntent.getService(this, 0, checkinOutIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent1 = PendingIntent.getService(this, 0, checkinOutIntent, 0);
        }

        views.setOnClickPendingIntent(R.id.iv_checkin_out, pendingIntent1);
        // Before Honeycomb the notification is built by hand, and FLAG_NO_CLEAR keeps clear-all
        // from removing it; later versions use NotificationCompat with setOngoing(true).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Notification noti = new Notification(R.drawable.ic_stat_notification, "Ticker",
                    System.currentTimeMillis());
            noti.contentView = views;
            noti.contentIntent = pendingIntent;
            noti.flags |= Notification.FLAG_NO_CLEAR;
            noti.defaults |= Notification.DEFAULT_LIGHTS;

            startForeground(FOREGROUND_SERVICE, noti);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.drarodex.app.normal_ticker.new1");
            builder.setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(false).setOngoing(true)
                    .setContentIntent(pendingIntent).setContent(views).setTicker("Ticker");
            startForeground(FOREGROUND_SERVICE, builder.build());
        }
    }

    /**
     * Rebuilds the whole notification from the database and posts it, and is the only place that
     * starts the per-second timer. It is called on the main thread from onStartCommand and the
     * receivers, and on the Timer thread from ticks.
     */
    private void updateView() {
        if(manager == null) {
            manager = PreferenceManager.getInstance(getApplicationContext());
        }
        Context context = getApplicationContext();
        // Each call opens its own DataBase connection and closes it before the notification is
        // posted.
        DataBase db = new DataBase(context);
        db.open();
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.MILLISECOND, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        // The fields are set to 00:00 of the local date and the zone is switched to GMT before the
        // millis are read, so the key is computed from these fields in GMT; updateCheckInState
        // builds its key the same way.
        todayCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // If yesterday's last timesheet still has end time -1, the session has crossed midnight
        // and yesterday's schedule is shown. Example: checked in at 22:00 and now 01:00,
        // yesterday's sheet is open, so todayCal moves back one day.
        Schedule yesterdaySchedule = db.getSchedule(todayCal.getTimeInMillis() - singleDayMillis);
        if (yesterdaySchedule != null) {
            Vector<TimeSheet> yesterdayTimesheetList = db.getAllTimeSheet(yesterdaySchedule);
            if (yesterdayTimesheetList.size() > 0
                    && yesterdayTimesheetList.get(yesterdayTimesheetList.size() - 1).getEndTime() == -1) {
                todayCal.setTimeInMillis(todayCal.getTimeInMillis() - singleDayMillis);
            }
        }
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_bar);
        // Must run before any resource string is read, because it switches the Resources locale;
        // it also fills the three label texts.
        setSetAppLanguage(views);
        int valueFormat = manager.getTotalValueFormat();
        boolean timeStyleType = manager.getTimeStyle() != 0;
        // A checked-in id of -1 means the user is checked out.
        final boolean currentSelectedIsCheckedIn = manager.getCheckedInId() != -1;
        Schedule todaySchedule = db.getSchedule(todayCal.getTimeInMillis());

        if (todaySchedule != null) {
            // When the schedule has no timesheets, this text is replaced further down.
            views.setTextViewText(R.id.tv_offset,
                    Util.convertPeriodToString(todaySchedule.getOffsetTime(), valueFormat));
            Vector<TimeSheet> timeSheetList = db.getAllTimeSheet(todaySchedule);
            Vector<OvertimeActivity> activityList = db.getAllActivity();
            Calendar now = Calendar.getInstance();

            if (timeSheetList.size() > 0) {
                // Only the last timesheet of the schedule drives the start time, the counter and
                // the timer.
                TimeSheet timeSheet = timeSheetList.get(timeSheetList.size() - 1);
                // Start times are minutes since midnight; for example, 545 gives hour 9 and minute
                // 5, i.e. 09:05.
                long startMinute = (timeSheet.getStartTime() % 60);
                Calendar tmpCal = Calendar.getInstance();
                int hour = timeSheet.getStartTime() / 60;
                // If the current hour is before the start hour, the start belongs to the previous
                // day. Example: start 23:30 (1410) and now 00:15, so 0 < 23 and tmpCal moves back
                // 24 h, giving a diff of about 2700 s.
                if (tmpCal.get(Calendar.HOUR_OF_DAY) < hour) {
                    tmpCal.setTimeInMillis(tmpCal.getTimeInMillis() - singleDayMillis);
                }
                tmpCal.set(Calendar.HOUR_OF_DAY, hour);
                tmpCal.set(Calendar.MINUTE, (int) startMinute);
                long diff = (now.getTimeInMillis() - tmpCal.getTimeInMillis()) / 1000;
                // When doCheckIn has stored the tap time, it takes precedence, so the counter runs
                // from the actual tap rather than from the rounded start time.
                if (manager.getWidgetCheckInTime() != -1) {
                    diff = (now.getTimeInMillis() - manager.getWidgetCheckInTime()) / 1000;
                }
                OvertimeActivity currActivity = getActivity(timeSheet.getActivityId(), activityList);
                views.setTextViewText(R.id.tv_start_time,
                        timeStyleType ? Util.getTimeString(timeSheet.getStartTime()) : Util.getTimeStringIn12HourFormat(timeSheet.getStartTime()));
                if (currentSelectedIsCheckedIn) {
                    views.setViewVisibility(R.id.tv_time_counter, View.VISIBLE);
                    views.setImageViewResource(R.id.iv_checkin_out, R.drawable.stop_btn);
                    views.setTextViewText(R.id.tv_time_counter, getTimeString(diff));
                    // The expected-balance row is shown unless the activity uses flat break hours;
                    // nothing hides it here, because every rebuild starts from a fresh layout.
                    if (currActivity != null && !currActivity.isBreakFlatHours()) {
                        views.setViewVisibility(R.id.tv_expected_balance, View.VISIBLE);
                    }
                    // The timer is created only for an open sheet and only when none exists;
                    // because it is static, repeated rebuilds never schedule a second one.
                    if (timer == null && (timeSheet.getEndTime() == -1)) {
                        timer = new Timer();
                        // Runs on the Timer thread every 1000 ms, starting at once. From Android O
                        // every tick rebuilds fully. Below O, counts 0 to 59 redraw only the
                        // counter; at 60 the count resets to 0, a rebuild runs, and the increment
                        // makes it 1, so later cycles have 59 counter ticks and one rebuild.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (running) {
                                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                                        updateView();
                                    } else {
                                        if (timerCounter == 60) {
                                            timerCounter = 0;
                                            updateView();
                                        } else {
                                            updateTimeCounter();
                                        }
                                    }
                                    timerCounter++;
                                }
                            }
                        }, 0, 1000);
                    }
                } else {
                    views.setViewVisibility(R.id.tv_time_counter, View.GONE);
                    views.setImageViewResource(R.id.iv_checkin_out, R.drawable.play_btn);
                    // cancel timer if already existing
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        timerCounter = 0;
                    }
                }
                // The balance covers all of the schedule's sheets; diff counts only when some
                // estimated sheet is still open.
                estimateIndicators(timeSheetList, todaySchedule, activityList, views, diff);
            } else {
                views.setTextViewText(R.id.tv_start_time,
                        context.getString(R.string.dash));
                views.setTextViewText(R.id.tv_balance, context.getString(R.string.dash));
                // Without timesheets, the offset is shown from getOffset instead of from
                // getOffsetTime as set above.
                views.setTextViewText(R.id.tv_offset,
                        Util.convertPeriodToString(todaySchedule.getOffset(), valueFormat));
                views.setViewVisibility(R.id.tv_time_counter, View.GONE);
            }
        } else {
            // No schedule exists yet, so the offset comes from the working-day item for this
            // weekday, looked up by the Calendar.DAY_OF_WEEK value (Sunday is 1).
            int dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK);
            WorkingDayItem currDayItem = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(dayOfWeek);
            views.setTextViewText(R.id.tv_start_time,
                    context.getString(R.string.dash));
            views.setTextViewText(R.id.tv_balance,
                    context.getString(R.string.dash));
            views.setTextViewText(R.id.tv_offset,
                    Util.convertPeriodToString(currDayItem.getOffset(), valueFormat));
            views.setViewVisibility(R.id.tv_time_counter, View.GONE);
        }
        db.close();

        // Use the NotificationManager to show the notification
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Set the action to open to main activity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constants.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        Intent checkinOutIntent = new Intent(this, NotificationService.class);
        checkinOutIntent.setAction(Constants.CHECK_OUT_IN_ACTION);
        PendingIntent pendingIntent1 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent1 = PendingIntent.getService(this, 0, checkinOutIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent1 = PendingIntent.getService(this, 0, checkinOutIntent, 0);
        }

        views.setOnClickPendingIntent(R.id.iv_checkin_out, pendingIntent1);
        // Kept so that updateTimeCounter can redraw a copy between rebuilds; it is stored before
        // posting, whichever branch posts.
        lastViews = views;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Notification noti = new Notification(R.drawable.ic_stat_notification, "Ticker",
                    System.currentTimeMillis());
            noti.contentView = views;
            noti.contentIntent = pendingIntent;
            noti.flags |= Notification.FLAG_NO_CLEAR;
            noti.defaults |= Notification.DEFAULT_LIGHTS;

            nm.notify(FOREGROUND_SERVICE, noti);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            NotificationCompat.Builder compactBuilder = new NotificationCompat.Builder(this, "com.drarodex.app.normal_ticker.new1");
            compactBuilder.setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(false).setOngoing(true)
                    .setContentIntent(pendingIntent).setContent(views).setTicker("Ticker");
            nm.notify(FOREGROUND_SERVICE, compactBuilder.build());
        }

    }

    /**
     * Below Android O, redraws between rebuilds: it changes only the counter text on a copy of the
     * last full view and reposts it under the same ID.
     */
    private void updateTimeCounter() {
        // calculate timeWorkedInSecs
        Calendar now = Calendar.getInstance();
        long timeWorkedInSecs = 0;
        // Cloning leaves lastViews untouched, so every tick starts again from the full view rather
        // than from the previous tick's copy.
        RemoteViews views = lastViews != null ? lastViews.clone() : null;
        // Nothing is drawn unless a widget check-in time is stored and updateView has posted a
        // full view. The counter is the elapsed time since then.
        if (manager.getWidgetCheckInTime() != -1 && views != null) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Set the action to open to main activity
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Constants.MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            Intent checkinOutIntent = new Intent(this, NotificationService.class);
            checkinOutIntent.setAction(Constants.CHECK_OUT_IN_ACTION);
            PendingIntent pendingIntent1 = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent1 = PendingIntent.getService(this, 0, checkinOutIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent1 = PendingIntent.getService(this, 0, checkinOutIntent, 0);
            }

            views.setOnClickPendingIntent(R.id.iv_checkin_out, pendingIntent1);
            // Example: a tap stored at 08:00:00 with now at 09:02:05 gives 3725 s, which is shown
            // as 01:02:05.
            timeWorkedInSecs = (now.getTimeInMillis() - manager.getWidgetCheckInTime()) / 1000;
            views.setTextViewText(R.id.tv_time_counter, getTimeString(timeWorkedInSecs));
            // The sound is set on every redraw; on the builder path, setOnlyAlertOnce stops it
            // from playing again while the notification is already showing.
            Uri soundUri = Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.oc_checkin);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Notification noti = new Notification(R.drawable.ic_stat_notification, "Ticker",
                        System.currentTimeMillis());
                noti.contentView = views;
                noti.contentIntent = pendingIntent;
                noti.flags |= Notification.FLAG_NO_CLEAR;
                noti.defaults |= Notification.DEFAULT_LIGHTS;
                noti.sound = soundUri;

                nm.notify(FOREGROUND_SERVICE, noti);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.drarodex.app.normal_ticker.new1");
                builder.setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(false).setOngoing(true)
                        .setContentIntent(pendingIntent).setContent(views).setTicker("Ticker").setSound(soundUri)
                        .setOnlyAlertOnce(true);
                nm.notify(FOREGROUND_SERVICE, builder.build());
            }
        }
    }

    /**
     * Changes the locale of the Resources returned by getResources before the three label strings
     * are read. With "default", only the device's language code is used and its country is
     * dropped.
     */
    private void setSetAppLanguage(RemoteViews views) {
        if (!manager.getAppLanguage().equalsIgnoreCase("default")) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            String abb = manager.getAppLanguage();
            Locale locale = null;
            // zh_CN and zh_TW map to the Locale constants, because new Locale("zh_CN") would take
            // the whole string as a language code.
            if (abb.equals("zh_CN"))
                locale = Locale.SIMPLIFIED_CHINESE;
            else if (abb.equals("zh_TW"))
                locale = Locale.TRADITIONAL_CHINESE;
            else
                locale = new Locale(abb);

            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(Locale.getDefault().getLanguage());
            res.updateConfiguration(conf, dm);
        }
        views.setTextViewText(R.id.tv_offset_label, getResources().getString(R.string.offset));
        views.setTextViewText(R.id.tv_start_time_label, getResources().getString(R.string.in_since));
        views.setTextViewText(R.id.tv_balance_label, getResources().getString(R.string.widget_today_balance_msg));
    }

    /**
     * Formats seconds as hh:mm:ss with each part padded to two digits; hours are not capped, so
     * 3725 gives 01:02:05 and 360000 gives 100:00:00.
     */
    public static String getTimeString(long seconds) {
        String timeCounterString = "";
        int hrs = (int) (seconds / 3600);
        int min = (int) ((seconds % 3600) / 60);
        int sec = (int) (seconds % 60);
        if (hrs > 9)
            timeCounterString += hrs;
        else
            timeCounterString += "0" + hrs;
        timeCounterString += ":";
        if (min > 9)
            timeCounterString += min;
        else
            timeCounterString += "0" + min;
        timeCounterString += ":";
        if (sec > 9)
            timeCounterString += sec;
        else
            timeCounterString += "0" + sec;
        return timeCounterString;
    }

    /**
     * Handles a tap on the notification button: it makes sure today's schedule exists, checks in
     * or out with the fast check-in activity, and then broadcasts ACTION_DB_UPDATE.
     */
    private void updateCheckInState(Context context) {
        if(manager == null) {
            manager = PreferenceManager.getInstance(context);
        }
        DataBase db = new DataBase(context);
        db.open();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Working-day items are read by DAY_OF_WEEK minus one, so Sunday (1) uses index 0 and
        // Saturday (7) uses index 6.
        WorkingDayItem workingDay = MyOvertimeApplication.get().getDbManager().getAllWorkingDayItems()
                .get(cal.get(Calendar.DAY_OF_WEEK) - 1);
        Date currentDate = cal.getTime();
        Schedule todaySchedule = db.getSchedule(currentDate.getTime());
        // With no schedule for today, both conditions and the working-day item are inserted first,
        // so their new ids are set on the working-day item before the schedule that holds it is
        // inserted.
        if (todaySchedule == null) {
            int offset = workingDay.getOffset();
            todaySchedule = new Schedule(offset, currentDate.getTime());
            Condition condition1 = workingDay.getCondition1();
            Condition condition2 = workingDay.getCondition2();
            condition1.setId((int) MyOvertimeApplication.get().getDbManager().insertCondition(condition1));
            condition2.setId((int) MyOvertimeApplication.get().getDbManager().insertCondition(condition2));
            workingDay.setCondition1Id(condition1.getId());
            workingDay.setCondition2Id(condition2.getId());
            workingDay.setId((int) MyOvertimeApplication.get().getDbManager().insertWorkingDayItem(workingDay));
            todaySchedule.setWorkingDayItem(workingDay);
            todaySchedule = db.insertSchedule(todaySchedule);
        }

        final boolean isCheckedOut = manager.getCheckedInId() == -1;
        // Now we have today's schedule. Begin operations
        if (canCheckFromWidget(db)) {
            if (isCheckedOut) {
                if (doCheckIn(todaySchedule, db)) {
                    // After a successful check-in the service is started again, which reposts the
                    // notification and, through updateView, starts the timer.
                    startNotificationService(context);
                    AlertNotificationUpdater.getInstance().update(context, db, todaySchedule);
                } else {
                    showError(context);
                }
            } else if (doCheckOut(db)) {
                // After check-out the service is stopped; onDestroy reposts the notification when
                // the timer preference is on.
                stopNotificationService(context);
                AlertNotificationUpdater.getInstance().update(context, db, todaySchedule);
            }
        } else {
            showError(context);
        }
        db.close();
        // Send broadcast
        Intent intent = new Intent(ACTION_DB_UPDATE);
        sendBroadcast(intent);
    }

    /**
     * True only when the fast check-in activity exists and is not in flat mode.
     */
    private boolean canCheckFromWidget(DataBase db) {
        OvertimeActivity activity = db.getActivity(manager.getFastCheckInActivityId());
        return activity != null && !activity.isFlatMode();
    }

    /**
     * Rounds the current minute of the day to the configured start interval, then inserts an open
     * timesheet for the fast check-in activity and stores it as the current check-in.
     */
    private boolean doCheckIn(Schedule schedule, DataBase db) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        int totalTime = hour * 60 + minutes;
        // Get intervals
        int timeInterval = manager.getTimeIntervalStart();
        int roundingOption = manager.getRoundingOptionStart();
        int factor = 0;
        // Trace with 09:07 (547) and a 15-minute interval: closest gives (int)(36.47 + 0.5) = 36,
        // so 540 (09:00); lowest also gives 540; highest gives ceil(36.47) = 37, so 555 (09:15).
        // Any option value other than 1 or 2 rounds up, and an interval of 0 always gives 0.
        if (roundingOption == 2) { // closest
            factor = (int) ((float) totalTime / timeInterval + 0.5);
        } else if (roundingOption == 1) { // lowest
            factor = (int) (((float) totalTime / timeInterval));
        } else { // highest
            factor = (int) Math.ceil((float) totalTime / timeInterval);
        }
        totalTime = factor * timeInterval;
        // Get the fast check-in activity
        OvertimeActivity activity = db.getActivity(manager.getFastCheckInActivityId());
        // If activity is null or is flat, return immediate
        if (activity == null || activity.isFlatMode()) {
            return false;
        }
        // Generate timesheet.
        int breakTime = -1;
        int scheduleId = schedule.getId();
        int fromTime = totalTime;
        int offset = schedule.getOffset();
        // Activities with flat break hours get the activity's default break; all other activities
        // carry -1.
        breakTime = activity.isBreakFlatHours() ? activity.getBreakDefault() : -1;
        TimeSheet timeSheet = new TimeSheet(-1, "", -1, fromTime, offset, breakTime, 0, -1, scheduleId,
                TimeSheet.CheckInOutButtonColor.GREEN, TimeSheet.CheckInOutButtonColor.GREY);
        timeSheet.setActivityId(activity.getId());
        timeSheet = db.insertTimesheet(timeSheet);
        // Stores the new sheet id as the check-in marker, plus the exact tap time rather than the
        // rounded one; updateView and updateTimeCounter measure the counter from that tap time.
        manager.setCheckIn(timeSheet.getId());
        manager.setWidgetCheckInTime(now.getTimeInMillis());
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        return true;
    }

    /**
     * Returns false and leaves the check-in state unchanged when no timesheet is found for the
     * stored id.
     */
    private boolean doCheckOut(DataBase db) {
        TimeSheet timeSheet = db.getTimeSheet(manager.getCheckedInId());
        if (timeSheet == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        int totalTime = hour * 60 + minutes;
        // Get intervals
        int timeInterval = manager.getTimeIntervalEnd();
        int roundingOption = manager.getRoundingOptionEnd();
        int factor = 0;
        if (roundingOption == 2) { // closest
            factor = (int) (((float) totalTime / timeInterval) + 0.5);
        } else if (roundingOption == 1) { // lowest
            factor = (int) (((float) totalTime / timeInterval));
        } else { // highest
            factor = (int) Math.ceil((float) totalTime / timeInterval);
        }
        // Uses the same rounding as check-in, but with the end interval and the end option.
        // Example: 17:52 (1072) with a 30-minute interval and lowest gives 35, so 1050 (17:30).
        totalTime = factor * timeInterval;

        timeSheet.setEndTime(totalTime);
        timeSheet.setCheckOutBtnColor(TimeSheet.CheckInOutButtonColor.RED);
        timeSheet.setCheckInBtnColor(TimeSheet.CheckInOutButtonColor.GREY);
        db.updateTimesheet(timeSheet);
        // Both markers return to -1, which updateView reads as checked out and which turns off the
        // tap-time override for the counter.
        manager.setCheckIn(-1);
        manager.setWidgetCheckInTime(-1);
        return true;
    }

    private void showError(Context context) {
        Toast.makeText(context, R.string.widget_not_continuous_activity_error_msg,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Sums the balance over sheets whose activity is in estimate mode, as minutes times the hourly
     * rate or as flat time. It adds the time and hour bonuses, subtracts the schedule offset and
     * writes the result to tv_balance.
     */
    protected void estimateIndicators(Vector<TimeSheet> timesheetList, Schedule schedule, Vector<OvertimeActivity> activityList,
                                      RemoteViews views, long timeWorkedInSecs) {
        boolean estimated = true;
        int offset = 0;
        offset = schedule.getOffset();
        Condition condition1 = null;
        Condition condition2 = null;
        int bonus = 0;
        int totalAmount = 0;

        WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
        if (workingDayItem != null) {
            condition1 = workingDayItem.getCondition1();
            condition2 = workingDayItem.getCondition2();
        }
        for (int i = 0; i < timesheetList.size(); i++) {
            TimeSheet timeSheet = timesheetList.get(i);
            OvertimeActivity activity = getActivity(timeSheet.getActivityId(), activityList);
            if (activity == null)
                continue;
            if (!activity.isEstimateMode())
                continue;
            // A timed sheet missing its start or end time marks the total as not fully estimated
            // and is skipped; the running time is added at the end instead.
            if (!activity.isFlatMode()) {
                if (timeSheet.getStartTime() < 0 || timeSheet.getEndTime() < 0) {
                    estimated = false;
                    continue;
                }
            }
            if (activity.isEstimateMode()) {
                if (activity.isFlatMode()) {
                    if (activity.isOvertimeReduce()) {
                        totalAmount -= timeSheet.getFlatTime();
                    } else {
                        totalAmount += timeSheet.getFlatTime();
                    }
                } else {
                    // A sheet that crosses midnight, for example 23:00 (1380) to 01:00 (60),
                    // counts 1440 - 1380 + 60 = 120 minutes before the rate is applied.
                    if (timeSheet.getEndTime() < timeSheet.getStartTime()) {
                        // Time sheet crosses midnight
                        totalAmount += (((24 * 60) - timeSheet.getStartTime() + timeSheet.getEndTime()) * activity.getHourlyRate());
                    } else {
                        totalAmount += ((timeSheet.getEndTime() - timeSheet.getStartTime()) * activity
                                .getHourlyRate());
                    }
                    if (timeSheet.getBreakTime() > 0) {
                        totalAmount -= (timeSheet.getBreakTime() * activity
                                .getHourlyRate());
                    }
                    // The per-sheet time bonus is added only when the working-day item has both
                    // conditions.
                    if (condition1 != null && condition2 != null) {
                        bonus += TimeBonusCalculator.getInstance().calculateBonus(condition1, condition2, timeSheet.getStartTime(),
                                timeSheet.getEndTime(), timeSheet.getBreakTime());
                    }
                }
            }
        }
        // The hour bonus is computed once, from the summed amount before any bonus is added.
        if (condition1 != null && condition2 != null) {
            bonus += HourBonusCalculator.getInstance().calculateBonus(condition1, condition2,
                    totalAmount);
        }
        totalAmount += bonus;
        // Seconds are shown in the balance only when the time style is 2.
        boolean shouldShowSeconds = (manager.getTimeStyle() == 2
                ? true : false);
        int format = (manager.getTotalValueFormat());
        // The division applies to the ternary's result, so only the elapsed seconds are turned
        // into minutes. Example: total 480, offset 450 and an open sheet with 5400 s elapsed give
        // 480 - 450 + 90 = 120.
        views.setTextViewText(R.id.tv_balance, Util.convertPeriodToString(
                totalAmount - offset + (estimated ? 0 : timeWorkedInSecs) / 60
                , shouldShowSeconds, format));
    }

    /**
     * Linear search that returns the first activity with a matching id, or null when none matches
     * or the list is empty.
     */
    private OvertimeActivity getActivity(int activityId, Vector<OvertimeActivity> activityList) {
        OvertimeActivity currActivity = null;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getId() == activityId) {
                currActivity = activityList.get(i);
                break;
            }
        }
        return currActivity;
    }

    /**
     * Starts at n = 2 and increments n while 70n - 30 < size, then returns n - 1. For example,
     * size 100 gives 1, size 150 gives 2 and size 250 gives 3; any size up to 110 gives 1.
     */
    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }
}
