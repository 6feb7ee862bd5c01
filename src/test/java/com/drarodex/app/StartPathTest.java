/*
 * Checks the start path under Robolectric. It covers reaching today's time sheet through
 * StartApp.followToMain, the two daily alarms the splash sets, pruning of old days in the free
 * version, and keeping them after a purchase. It also covers the deleted-days flag carried through
 * SupportActivity into MainActivity, and a recreated splash moving on only once. Each test starts
 * from reset preferences and a set first-launch flag. Each keeps its own DataBase handle open to
 * seed rows before the splash runs and to read what the app left. The helpers build days and
 * entries in that handle and poll the splash for the intent it starts.
 */
package com.drarodex.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarodex.app.database.DataBase;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.help.SupportActivity;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.receivers.DataBackupScheduleReceiver;
import com.drarodex.app.receivers.NotificationReceiver;
import com.drarodex.app.timesheet.TimeSheetFragment;
import com.drarodex.app.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path: SplashActivity, its start-up work, SupportActivity for a fresh install, then the
 * time sheet in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * One day in milliseconds; day keys are midnight GMT values, so today - 20 * DAY is the key of
     * the day twenty days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Opened in setUp and closed in tearDown; rows written by the app are read through it, as the
     * schedule check after start-up relies on.
     */
    private DataBase db;

    @Before
    public void setUp() {
        TestSupport.resetPreferences();
        // a new process
        Global.isFirstLaunch = true;
        db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void freshInstallReachesTheTimeSheetOfToday() throws Exception {
        List<Activity> screens = StartApp.followToMain();

        // A fresh install passes through three screens: the splash, SupportActivity, then main.
        // Reaching main depends on the continue click in followToMain.
        assertEquals(3, screens.size());
        assertTrue(screens.get(0) instanceof SplashActivity);
        assertTrue(screens.get(1) instanceof SupportActivity);
        MainActivity main = (MainActivity) screens.get(2);
        // The time sheet fragment sits in main_container, and its date label must show today's key
        // in the app's long date format.
        TimeSheetFragment sheet = (TimeSheetFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        long today = today();
        assertEquals(Util.getLongDateFormat(main).format(new Date(today)),
                ((TextView) sheet.requireView().findViewById(R.id.timesheetDatePickerTv)).getText().toString());
        // A schedule keyed by today's midnight GMT must exist after start-up, although this test
        // inserts none.
        assertNotNull(db.getSchedule(today));
        // a fresh install is told about the free version's limit, not asked to buy
        assertEquals(main.getString(R.string.timesheet_limitation_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void dailyAlarmsAreScheduledOnce() {
        // There is no waiting here: the alarms are already set when setup() returns, before the
        // splash's delayed work.
        Robolectric.buildActivity(SplashActivity.class).setup().get().finish();

        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Copied so that the cancels further down iterate a snapshot rather than the shadow's own
        // list.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        assertEquals(2, scheduled.size());
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            receivers.add(receiver);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Both trigger times fall on today's date in the default time zone.
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            if (receiver.equals(DataBackupScheduleReceiver.class.getName())) {
                // 23:59:59 as seconds of the day: 23 * 3600 + 59 * 60 + 59 = 86399.
                assertEquals(23 * 3600 + 59 * 60 + 59, secondOfDay(at));
            } else {
                assertEquals(NotificationReceiver.class.getName(), receiver);
                // 6 * 3600 = 21600, that is 06:00:00.
                assertEquals(6 * 3600, secondOfDay(at));
            }
        }
        // With exactly two alarms, and every non-backup alarm required to be the notification
        // receiver, this check guarantees one alarm of each kind.
        assertTrue(receivers.contains(DataBackupScheduleReceiver.class.getName()));

        // the next launch leaves the alarms alone
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Cancelling empties the shadow's list, so anything found after the second launch was
            // set by that launch.
            alarmManager.cancel(alarm.operation);
        }
        Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void freeVersionPrunesDaysOlderThan15DaysButKeepsTemplatesAndRecentDays() throws Exception {
        long today = today();
        // Twenty days back is beyond the pruning limit and three days back is within it. Each day
        // gets one entry, so both its schedule and its time sheet can be checked.
        TimeSheet old = entry(day(today - 20 * DAY));
        TimeSheet recent = entry(day(today - 3 * DAY));
        // Sheet counts per template, in getAllTemplates order, recorded before the splash and
        // compared after it, so pruning must leave template days untouched.
        List<Integer> templateSheets = templateSheetCounts();

        Intent next = runSplash();

        assertNull(db.getSchedule(today - 20 * DAY));
        assertNull(db.getTimeSheet(old.getId()));
        assertNotNull(db.getSchedule(today - 3 * DAY));
        assertNotNull(db.getTimeSheet(recent.getId()));
        assertEquals(templateSheets, templateSheetCounts());
        // The default is false, so this assertion needs the extra to be present and true.
        assertTrue(next.getBooleanExtra("timeSheet_deleted", false));
    }

    @Test
    public void boughtTimeSheetsAreNotPruned() throws Exception {
        // Recorded through the purchase screen before the splash runs, so the splash's start-up
        // sees the item as bought.
        TestSupport.buy(PurchaseActivity.SKU_P1_TIMESHEET);
        long today = today();
        TimeSheet old = entry(day(today - 20 * DAY));

        Intent next = runSplash();

        assertNotNull(db.getTimeSheet(old.getId()));
        // The default is true, so this assertion needs the extra to be present and false; a
        // missing extra fails it.
        assertFalse(next.getBooleanExtra("timeSheet_deleted", true));
    }

    @Test
    public void deletedFlagReachesTheTimeSheet() throws Exception {
        entry(day(today() - 20 * DAY));
        Intent toSupport = runSplash();
        // The support intent must carry key_splash set to true. It is handed unchanged to the
        // built SupportActivity, so that screen sees the splash's extras.
        assertTrue(toSupport.getBooleanExtra("key_splash", false));

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, toSupport).setup().get();
        // back from the splash's welcome page goes on to the main screen as well
        support.onBackPressed();
        Intent toMain = shadowOf(support).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The intent SupportActivity started is used as is, so the prompt checked below depends on
        // what SupportActivity passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Idle so that dialogs posted during MainActivity's start-up are shown before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        // within the first 12 days only the deleted days bring up the purchase prompt
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Contrast with the fresh install, whose latest dialog is the limitation message: here the
        // deleted days bring up the purchase title.
        assertEquals(main.getString(R.string.PRODUCT_INAPP_HEADER2), shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void aSplashRecreatedByRotationMovesOnOnce() throws Exception {
        // setup() starts the first instance's delay. recreate() then replaces the instance as a
        // rotation does, and splash.get() afterwards returns the new one.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.recreate();

        // The new instance must move on within the poll bound of runSplash.
        assertNotNull(runSplash(splash.get()));
        // the first splash's delay has run out as well
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // By now both delays have run out; a second start would appear here as another queued
        // intent.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * Midnight GMT of the local date, the key of a day's schedule.
     */
    private static long today() {
        // The fields are cleared in the default zone and only then is the zone switched. The local
        // year, month and day with a time of 00:00 are then read as GMT. Swapping the order would
        // give midnight of the GMT date, which differs from the local date near midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.getTimeInMillis();
    }

    private static int secondOfDay(Calendar at) {
        // Uses the calendar's zone, the default one here; for example, 06:00:00 gives 21600.
        return at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND);
    }

    /**
     * Starts the splash and waits (bounded) for the screen it moves on to after its delayed
     * start-up work.
     */
    private static Intent runSplash() throws InterruptedException {
        // Builds a fresh splash through setup(), which starts its delay, and polls it with the
        // overload below.
        return runSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static Intent runSplash(SplashActivity splash) throws InterruptedException {
        // Up to 100 rounds of idle, check and a 100 ms sleep, about ten seconds, the same bound as
        // StartApp's poll.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // An AssertionError, so a splash that never moves on is reported as a test failure.
        throw new AssertionError("the splash did not move on");
    }

    private Schedule day(long date) {
        // The returned schedule, not the argument, carries the stored id that entry() links to.
        return db.insertSchedule(new Schedule(-1, 480, date, 2));
    }

    private TimeSheet entry(Schedule schedule) {
        // Takes the first stored activity; the seeded database always has some.
        int activityId = db.getAllActivity().get(0).getId();
        // End 17 * 60 and start 9 * 60 come in that order, as DataBaseTest's round trip reads them
        // back. The entry has amount 0, no comment and both buttons grey.
        return db.insertTimesheet(new TimeSheet(0, "", 17 * 60, 9 * 60, -1, -1, 0, activityId, schedule.getId(),
                TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY));
    }

    private List<Integer> templateSheetCounts() {
        List<Integer> counts = new ArrayList<>();
        for (MyTemplate template : db.getAllTemplates()) {
            // Counts the sheets of each template's own schedule, which pruning must leave
            // unchanged.
            counts.add(db.getAllTimeSheet(db.getSchedule(template.getScheduleId())).size());
        }
        return counts;
    }
}
