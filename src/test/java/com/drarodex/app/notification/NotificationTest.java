/*
 * Robolectric tests for the status notification, the two alert alarms, the phone-state receiver
 * and the home-screen widget. Each test seeds today's schedule and entries through DataBase, then
 * drives the code as the system would: broadcasts to receivers, service start commands through
 * ServiceController, and clicks on views inflated from a notification's or widget's RemoteViews. A
 * click returns the service intent its PendingIntent sent, and the test passes that intent to
 * startCommand itself, because the shadow application only records started services without
 * running them. The helpers compute today's schedule key the way the stored rows use it, shift the
 * default time zone to fake the clock, and match alarms to receivers through their saved intents.
 */
package com.drarodex.app.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarodex.app.Global;
import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.DatabaseManager;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.receivers.Alert1Receiver;
import com.drarodex.app.receivers.Alert2Receiver;
import com.drarodex.app.receivers.NotificationReceiver;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.widget.NewWidgetProvider;
import com.drarodex.app.widget.WidgetUpdateService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status notification, the alert alarms and their receivers, the phone-call receiver and the
 * home-screen widget, driven through broadcasts, services and the views' own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Channel ids the status and alert notifications must post on, compared verbatim.
     */
    private static final String STATUS_CHANNEL = "com.drarodex.app.normal_ticker.new1";
    private static final String ALERT_CHANNEL = "com.example.app.normal_channel";

    /**
     * Fetched afresh in setUp so each test reads the shadows of the current application instance.
     */
    private Application app;
    private PreferenceManager manager;
    private NotificationManager nm;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        manager = PreferenceManager.getInstance(app);
        nm = app.getSystemService(NotificationManager.class);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Creates and seeds the database (it also picks the fast check-in activity).
        DataBase db = new DataBase(app);
        // Closing right away leaves each helper below to open and close its own handle.
        db.open();
        db.close();
    }

    @Test
    public void statusNotificationButtonChecksInAndOut() {
        // The 06:00 kick posts nothing while the timer setting is off.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is posted under the foreground id while the timer setting is off.
        assertNull(shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE));

        manager.setTimerEnabled(true);
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification idle = shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE);
        assertNotNull(nm.getNotificationChannel(idle.getChannelId()));
        // The idle status shows today's offset, 8:00 in the freshly seeded database.
        assertEquals("8:00", text(show(idle), R.id.tv_offset));

        // Its button checks in: an open entry of the fast check-in activity, the service is asked
        // to go foreground and the time sheet is told to reload.
        Intent checkIn = click(show(idle), R.id.iv_checkin_out);
        assertEquals(NotificationService.Constants.CHECK_OUT_IN_ACTION, checkIn.getAction());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, checkIn);
        service.create().startCommand(0, 1);
        // The newest entry is the one just opened: an end time of -1 means still running, and its
        // id is stored as the checked-in entry.
        TimeSheet open = today().lastElement();
        assertEquals(-1, open.getEndTime());
        assertEquals(manager.getFastCheckInActivityId(), open.getActivityId());
        assertEquals(open.getId(), manager.getCheckedInId());
        // One ACTION_DB_UPDATE broadcast so far; checkout raises the count to two.
        assertEquals(1, reloadBroadcasts());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.Constants.STARTFOREGROUND_ACTION, start.getAction());

        // In the foreground the notification shows the running totals.
        service.withIntent(start).startCommand(0, 2);
        // Going foreground registers the notification under the FOREGROUND_SERVICE id.
        assertEquals(NotificationService.FOREGROUND_SERVICE, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification running = shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE);
        assertEquals(STATUS_CHANNEL, running.getChannelId());
        View view = show(running);
        assertEquals(Util.getTimeStringIn12HourFormat(open.getStartTime()), text(view, R.id.tv_start_time));
        // The balance is worked time minus the 8:00 offset; a few seconds after check-in that is
        // -8:00.
        assertEquals("-8:00", text(view, R.id.tv_balance));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_time_counter).getVisibility());
        // The counter is shown and still under a minute, so it starts with zero hours and minutes.
        assertTrue(text(view, R.id.tv_time_counter).startsWith("00:00:"));

        // The same button now checks out.
        service.withIntent(click(view, R.id.iv_checkin_out)).startCommand(0, 3);
        // Checkout fills in the end time, clears the checked-in id, sends the second reload and
        // stops the service.
        assertNotEquals(-1, today().lastElement().getEndTime());
        assertEquals(-1, manager.getCheckedInId());
        assertEquals(2, reloadBroadcasts());
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
    }

    @Test
    public void belowOreoTheCounterTickKeepsTheWholeStatusAndStaysQuiet() throws Exception {
        manager.setTimerEnabled(true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection; the finally block restores it so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        Intent button = new Intent(app, NotificationService.class).setAction(NotificationService.Constants.CHECK_OUT_IN_ACTION);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, button);
        try {
            service.create().startCommand(0, 1);
            TimeSheet open = today().lastElement();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            // Below O the per-second ticks between full rebuilds redraw the counter; the rest stays.
            Notification full = shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE);
            Notification tick = full;
            // Polls up to 100 times at 50 ms, about five seconds, until a new Notification object
            // replaces the full one; the tick is not driven by the main looper, so the test waits
            // in real time.
            for (int i = 0; i < 100 && tick == full; i++) {
                Thread.sleep(50);
                tick = shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE);
            }
            View view = show(tick);
            assertEquals(Util.getTimeStringIn12HourFormat(open.getStartTime()), text(view, R.id.tv_start_time));
            assertEquals("-8:00", text(view, R.id.tv_balance));
            assertTrue(text(view, R.id.tv_time_counter).startsWith("00:00:"));
            // FLAG_ONLY_ALERT_ONCE keeps each re-post from sounding again.
            assertTrue("the check-in sound plays once", (tick.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // Off, so the service still checked in leaves no timer behind when it stops.
            manager.setTimerEnabled(false);
            service.destroy();
        }
    }

    @Test
    public void roundingUpKeepsACheckInAndOutOnTheInterval() throws Exception {
        // At 8:00 sharp, rounded up to 15 minutes, the notification's and the widget's buttons
        // record 8:00 in and out.
        manager.fromJson(new JSONObject("{\"timeDialIntervalStart\":15,\"roundingOptionStart\":0,"
                + "\"timeDialIntervalEnd\":15,\"roundingOptionEnd\":0}"));
        // setClock replaces the default zone, so the real one is saved here and restored in
        // finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Local time becomes exactly 8:00, minute 480.
            setClock(8 * 60);
            Intent button = new Intent(app, NotificationService.class).setAction(NotificationService.Constants.CHECK_OUT_IN_ACTION);
            ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, button);
            // Command 1 checks in and command 2, with the same intent, checks out, giving one
            // entry from 8:00 to 8:00.
            service.create().startCommand(0, 1);
            service.startCommand(0, 2);
            service.destroy();

            // The widget service needs an existing widget id; its button then does the same
            // check-in and check-out pair.
            int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewWidgetProvider.class, R.layout.widget_layout);
            Intent tap = new Intent(app, WidgetUpdateService.class).setAction(WidgetUpdateService.WIDGET_BUTTON)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, id);
            ServiceController<WidgetUpdateService> widget = Robolectric.buildService(WidgetUpdateService.class, tap);
            widget.create().startCommand(0, 1);
            widget.startCommand(0, 2);
            widget.destroy();

            Vector<TimeSheet> sheets = today();
            // Two entries, one from each button, both start and end at minute 480: rounding up to
            // 15 minutes leaves a time already on the interval unchanged.
            assertEquals(2, sheets.size());
            for (TimeSheet sheet : sheets) {
                assertEquals(8 * 60, sheet.getStartTime());
                assertEquals(8 * 60, sheet.getEndTime());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void settingsEntryTurnsTheStatusOnAndOffAroundACheckInOnTheTimeSheet() {
        // Today's weekday is set to 7:30, so alert 1 is due 7:30 after the check-in.
        DatabaseManager dbManager = MyOvertimeApplication.get().getDbManager();
        WorkingDayItem weekday = dbManager.getWorkingDayItem(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // 450 minutes is 7:30, the offset alert 1 counts down to.
        weekday.setOffset(450);
        dbManager.insertUpdateWorkingDayItem(weekday);
        // Marks the start as not the first one, so the first-start behaviour does not run during
        // this test.
        Global.isFirstLaunch = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Settings, Status notification, On: the permission is asked for and the service started.
        shadowOf(app).clearStartedServices();
        // Started services are cleared just before, so the next one read is the service this
        // choice started.
        pickStatusNotification(main, 1);
        assertTrue(manager.isTimerEnabled());
        // Turning the status on asks for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.Constants.STARTFOREGROUND_ACTION, start.getAction());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start);
        service.create().startCommand(0, 1);
        assertEquals("7:30", text(show(shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE)), R.id.tv_offset));

        // The empty day's fast check-in button opens an entry, arms alert 1 and the status shows it running.
        main.findViewById(R.id.fastChecInBtn).performClick();
        // Idle lets the check-in's posted work run, including arming the alert and refreshing the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        TimeSheet open = today().lastElement();
        assertEquals(-1, open.getEndTime());
        assertEquals(open.getId(), manager.getCheckedInId());
        // Alert 1 is due the full 7:30 from now, since nothing has been worked yet today.
        assertExactIn(450, alarmFor(Alert1Receiver.class));
        View view = show(shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE));
        assertEquals(Util.getTimeStringIn12HourFormat(open.getStartTime()), text(view, R.id.tv_start_time));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_time_counter).getVisibility());

        // The notification's button checks out, and the time sheet shows the end after the reload.
        service.withIntent(click(view, R.id.iv_checkin_out)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        TimeSheet closed = today().lastElement();
        assertNotEquals(-1, closed.getEndTime());
        assertEquals(-1, manager.getCheckedInId());
        // The reload broadcast refreshes the time sheet, whose end field then shows the same end
        // time in 12-hour form.
        assertEquals(Util.getTimeStringIn12HourFormat(closed.getEndTime()), text(main.findViewById(R.id.timesheetPager), R.id.endTv));
        // The stopped service posts the idle status again on its way out.
        service.destroy();
        assertNotNull(shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE));

        // Off removes it.
        pickStatusNotification(main, 0);
        assertFalse(manager.isTimerEnabled());
        // With the timer off, nothing remains under the foreground id.
        assertNull(shadowOf(nm).getNotification(NotificationService.FOREGROUND_SERVICE));
    }

    @Test
    public void updateArmsBothAlertsAndStartsOrStopsTheStatusNotification() {
        manager.setTimerEnabled(true);
        // Alert 2 fires at 10 hours worked, 600 minutes.
        setAlert2Hours(600);
        // 2:00 worked earlier, 0:30 running now: 5:30 short of the 8:00 offset, 7:30 short of 10 h.
        Schedule schedule = today(120, true);
        DataBase db = open();
        // With an entry open, update arms both alarms and starts the foreground status.
        AlertNotificationUpdater.getInstance().update(app, db, schedule);

        ShadowAlarmManager.ScheduledAlarm alert1 = alarmFor(Alert1Receiver.class);
        ShadowAlarmManager.ScheduledAlarm alert2 = alarmFor(Alert2Receiver.class);
        // 480 - 120 - 30 = 330 minutes to the offset, and 600 - 150 = 450 minutes to ten hours.
        assertExactIn(330, alert1);
        assertExactIn(450, alert2);
        // Each alarm's saved intent carries the alert_type extra its receiver reads.
        assertEquals("alert_offset", shadowOf(alert1.operation).getSavedIntent().getStringExtra("alert_type"));
        assertEquals("alert_hour", shadowOf(alert2.operation).getSavedIntent().getStringExtra("alert_type"));
        assertEquals(NotificationService.Constants.STARTFOREGROUND_ACTION,
                shadowOf(app).getNextStartedService().getAction());

        // Once the entry is closed both alarms go and the running status notification stops.
        closeLastEntry(db);
        // Called again once no entry is open, update cancels both alarms and stops the status
        // service.
        AlertNotificationUpdater.getInstance().update(app, db, schedule);
        db.close();
        assertNull(alarmFor(Alert1Receiver.class));
        assertNull(alarmFor(Alert2Receiver.class));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void alertsPostTheirNotificationOnlyWhileTheDayIsOpen() {
        setAlert2Hours(600);
        Schedule schedule = today(0, true);
        DataBase db = open();
        AlertNotificationUpdater.getInstance().update(app, db, schedule);
        // Firing a shadow alarm sends its PendingIntent; idling then runs the receivers.
        alarms.fireAlarm(alarmFor(Alert1Receiver.class));
        alarms.fireAlarm(alarmFor(Alert2Receiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // Alert 1 posts under id 1 and alert 2 under id 2, both on the alert channel, which must
        // have been created.
        Notification offset = shadowOf(nm).getNotification(1);
        Notification hours = shadowOf(nm).getNotification(2);
        assertEquals(ALERT_CHANNEL, offset.getChannelId());
        assertNotNull(nm.getNotificationChannel(ALERT_CHANNEL));
        assertEquals(app.getString(R.string.daily_offset_reached), text(show(offset), R.id.tv_title));
        assertEquals(app.getString(R.string.daily_hour_reached), text(show(hours), R.id.tv_title));

        // With the day closed a late alert posts nothing.
        closeLastEntry(db);
        db.close();
        // Cancelling the two posted alerts means any new post would show in the count.
        nm.cancelAll();
        // Broadcasts sent directly with the same alert_type extras act as late alarms.
        app.sendBroadcast(new Intent(app, Alert1Receiver.class).putExtra("alert_type", "alert_offset"));
        app.sendBroadcast(new Intent(app, Alert2Receiver.class).putExtra("alert_type", "alert_hour"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void phoneCallStopsTheStatusNotificationAndIdleRearmsIt() {
        manager.setTimerEnabled(true);
        today(0, true);
        // The service is created but never given a start command; only its stop and restart are
        // checked.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();

        // A RINGING state makes the receiver stop the status service.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded by the shadow, so the instance is destroyed here.
        service.destroy();

        // IDLE starts the service again in the foreground and re-arms alert 1 for the entry opened
        // by today(0, true).
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(NotificationService.Constants.STARTFOREGROUND_ACTION,
                shadowOf(app).getNextStartedService().getAction());
        assertNotNull(alarmFor(Alert1Receiver.class));
    }

    @Test
    public void widgetShowsTheDayAndItsButtonChecksInAndOut() {
        // Today's weekday is set to 7:30, so the widget and a check-in show which template they read.
        DatabaseManager dbManager = MyOvertimeApplication.get().getDbManager();
        WorkingDayItem weekday = dbManager.getWorkingDayItem(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        weekday.setOffset(450);
        dbManager.insertUpdateWorkingDayItem(weekday);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget makes the provider start WidgetUpdateService; that intent is taken
        // and run by hand.
        int id = widgets.createWidget(NewWidgetProvider.class, R.layout.widget_layout);
        Intent update = shadowOf(app).getNextStartedService();
        ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class, update);
        service.create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        View view = widgets.getViewFor(id);
        // The date line uses the configuration locale and a full weekday, month, day and year
        // pattern.
        assertEquals(new SimpleDateFormat("EEEE, MMM dd, yyyy", app.getResources().getConfiguration().locale)
                .format(new Date()), text(view, R.id.dateTv));
        assertEquals("7:30", text(view, R.id.offsetTv));

        // The check-in button opens today's first entry, on a schedule made from today's weekday.
        Intent checkIn = click(view, R.id.fastCheckInBtn);
        assertEquals(WidgetUpdateService.WIDGET_BUTTON, checkIn.getAction());
        service.withIntent(checkIn).startCommand(0, 2);
        TimeSheet open = today().lastElement();
        assertEquals(-1, open.getEndTime());
        assertEquals(open.getId(), manager.getCheckedInId());
        // The schedule created by the first check-in copies today's weekday offset, 450.
        assertEquals(450, schedule().getOffset());
        view = widgets.getViewFor(id);
        assertEquals(Util.getTimeStringIn12HourFormat(open.getStartTime()), text(view, R.id.lastInTime));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_time_counter).getVisibility());
        // The expected balance is nothing worked minus 7:30.
        assertEquals(app.getString(R.string.expected_balance) + " -7:30", text(view, R.id.tv_expected_balance));

        // Pressed again it checks out.
        service.withIntent(click(view, R.id.iv_checkin_indicator)).startCommand(0, 3);
        TimeSheet closed = today().lastElement();
        assertNotEquals(-1, closed.getEndTime());
        assertEquals(-1, manager.getCheckedInId());

        // An entry made on the time sheet shows after a reload: its total and the day's balance.
        DataBase db = open();
        // A 1:00 to 3:00 entry is written straight to the database, so the widget shows it only
        // after its reload button runs.
        db.insertTimesheet(sheet(60, 180, manager.getFastCheckInActivityId(), schedule()));
        db.close();
        service.withIntent(click(view, R.id.widgetReload)).startCommand(0, 4);
        view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lastOutTimeLinear).getVisibility());
        // The new entry's 120 minutes show as 2:00.
        assertEquals("2:00", text(view, R.id.lastInBalance));
        int worked = closed.getEndTime() - closed.getStartTime();
        // The daily balance is 120 plus the button entry's minutes minus the 450 offset; with 0
        // minutes for the button entry that gives -330, shown as -5:30.
        assertEquals(Util.convertPeriodToString(120 + worked - 450, 0), text(view, R.id.dailyBalance));
        service.destroy();
    }

    @Test
    public void removingTheLastWidgetStartsNoService() {
        // A delete broadcast for an id when no widget remains must not start the update service.
        new NewWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertNull(shadowOf(app).getNextStartedService());
    }

    // --- steps -------------------------------------------------------------------------------

    /** Today's key the way the code builds it: local midnight, read as GMT. */
    private static long todayKey() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        // Changing the zone before getTimeInMillis makes the zeroed fields be read in GMT, so the
        // key is midnight GMT of the local date; in UTC+2 that instant is two hours after local
        // midnight.
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return c.getTimeInMillis();
    }

    /** Moves the local clock to a minute of the day through the default zone; the caller restores it. */
    private static void setClock(int minuteOfDay) {
        long now = System.currentTimeMillis();
        // The offset makes local time equal minuteOfDay: now % 86_400_000 is the UTC time of day,
        // so at 06:30 UTC with a target of 480 the offset is 28_800_000 - 23_400_000, +1:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (minuteOfDay * 60_000L - now % 86_400_000L), "Test"));
    }

    private DataBase open() {
        // Callers own the returned handle and close it.
        DataBase db = new DataBase(app);
        db.open();
        return db;
    }

    /**
     * Writes today's schedule (offset 8:00) with one closed entry of the fast check-in activity
     * lasting workedMinutes, and, if open, an entry begun 30 minutes ago and still running.
     */
    private Schedule today(int workedMinutes, boolean open) {
        DataBase db = open();
        // 480 is the 8:00 offset; the stored schedule comes back with the id the entries point at.
        Schedule schedule = db.insertSchedule(new Schedule(480, todayKey()));
        int activity = manager.getFastCheckInActivityId();
        if (workedMinutes > 0) {
            db.insertTimesheet(sheet(60, 60 + workedMinutes, activity, schedule));
        }
        if (open) {
            Calendar now = Calendar.getInstance();
            // Start is now minus 30 minutes, wrapped into 0 to 1439; at 00:10 that gives (10 - 30
            // + 1440) % 1440 = 1420, late the previous evening.
            int start = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 30 + 1440) % 1440;
            db.insertTimesheet(sheet(start, -1, activity, schedule));
        }
        db.close();
        return schedule;
    }

    private static TimeSheet sheet(int start, int end, int activity, Schedule schedule) {
        // End is passed before start here, and an end of -1 marks the entry as still open.
        TimeSheet sheet = new TimeSheet(-1, "", end, start, -1, -1, 0, activity, schedule.getId(),
                TimeSheet.CheckInOutButtonColor.GREEN, TimeSheet.CheckInOutButtonColor.GREY);
        sheet.setActivityId(activity);
        return sheet;
    }

    private Schedule schedule() {
        DataBase db = open();
        Schedule schedule = db.getSchedule(todayKey());
        db.close();
        return schedule;
    }

    private Vector<TimeSheet> today() {
        DataBase db = open();
        Vector<TimeSheet> sheets = db.getAllTimeSheet(db.getSchedule(todayKey()));
        db.close();
        return sheets;
    }

    private void closeLastEntry(DataBase db) {
        TimeSheet last = db.getAllTimeSheet(db.getSchedule(todayKey())).lastElement();
        // Ends the newest entry 30 minutes after its start, wrapping past midnight.
        last.setEndTime((last.getStartTime() + 30) % 1440);
        db.updateTimesheet(last);
    }

    /** Today's weekday settings as the working-days screen saves them: alert 2 at a set number of hours. */
    private void setAlert2Hours(int minutes) {
        DatabaseManager dbManager = MyOvertimeApplication.get().getDbManager();
        WorkingDayItem day = dbManager.getWorkingDayItem(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // The seeded weekday must already have alert 1 on the offset; only alert 2 is switched to
        // an hours target.
        assertEquals(Alert.AlertType.OFFSET, day.getAlert1().getAlertType());
        day.getAlert2().setAlertType(Alert.AlertType.HOURS);
        day.getAlert2().setTargetHours(minutes);
        dbManager.insertUpdateWorkingDayItem(day);
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the component class of the intent saved in each alarm's PendingIntent;
            // returns null when that receiver has no alarm.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static void assertExactIn(int minutes, ShadowAlarmManager.ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The trigger may differ from this time by up to two minutes either way.
        long due = System.currentTimeMillis() + minutes * 60_000L;
        // The running minutes are read from the clock, which may pass a minute during the test.
        assertTrue("due in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60_000 + " min",
                Math.abs(alarm.getTriggerAtMs() - due) <= 120_000);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long reloadBroadcasts() {
        // Counts every ACTION_DB_UPDATE broadcast since the test began, as the shadow keeps all
        // sent broadcasts.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> NotificationService.ACTION_DB_UPDATE.equals(i.getAction())).count();
    }

    private View show(Notification notification) {
        // Inflates the notification's RemoteViews into real views so their text can be read and
        // their buttons clicked.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Settings, then the status notification entry, then Off (0) or On (1). */
    private static void pickStatusNotification(MainActivity main, int state) {
        main.findViewById(R.id.tab_settings).performClick();
        // The status notification entry is item 7 in the settings list; the next dialog then takes
        // Off or On by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of a notification or widget and returns the service intent its PendingIntent sent. */
    private Intent click(View root, int id) {
        // Clearing first makes the returned intent the one this click sent, or null if it sent
        // none.
        shadowOf(app).clearStartedServices();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }
}
