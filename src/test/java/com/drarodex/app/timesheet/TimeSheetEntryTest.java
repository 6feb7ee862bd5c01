/*
 * Robolectric tests that build MainActivity, work its time sheet page through clicks, taps, a
 * swipe and the picker dialogs it opens, and then check both the shown texts and what DataBase
 * holds. Each test seeds rows through the data helpers before start(), because the page reads the
 * database while the activity is being set up. Every step helper ends in idle(), so queued
 * main-looper work and pager scrolling finish before the next lookup. The tests share the default
 * time zone: setClock replaces it, and tearDown puts the saved zone back.
 */
package com.drarodex.app.timesheet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.drarodex.app.Global;
import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.DatabaseManager;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.settings.EditOvertimeActActivity;
import com.drarodex.app.settings.OvertimeActListActivity;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time sheet's day and entry handling, driven through the real TimeSheetFragment in
 * MainActivity. The page reads the wall clock (Calendar.getInstance()), so a test sets the time of
 * day by moving the default time zone: today stays the same date, midnight GMT of which is the key
 * of today's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetEntryTest {

    /**
     * Milliseconds in one day, 86,400,000. Whole days here are counted in GMT, so no
     * daylight-saving shift applies.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Captured when the instance is created, before any setClock call, so tearDown can restore the
     * zone that every test changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Midnight GMT of the current date in epoch milliseconds, the key under which the tests store
     * and read today's schedule.
     */
    private long today;
    /**
     * A second handle on the app's database, opened in setUp and closed in tearDown; the tests
     * seed and read through it.
     */
    private DataBase db;
    private PreferenceManager prefs;
    // timed, 30 min default break, paid 10 an hour
    private OvertimeActivity work;
    // timed, no break
    private OvertimeActivity shift;
    /**
     * Used for the second entry in editsEveryFieldOfAnEntry, the one that takes flat hours.
     */
    private OvertimeActivity flat;
    /**
     * Set by start(); every view lookup goes through it, so no step helper works before start()
     * has run.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Stored preferences and the first-launch flag are reset before any data is seeded, so
        // each test starts from the same settings.
        TestSupport.resetPreferences();
        Global.isFirstLaunch = false;
        // Integer division drops the part of the day already gone: a clock at 1.5 days since the
        // epoch gives exactly one DAY. This must run before setClock, which measures from this
        // value.
        today = System.currentTimeMillis() / DAY * DAY;
        // Every test starts at local noon; tests that need another time of day call setClock
        // again.
        setClock(12 * 60);
        db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Id -1 lets the database assign one; the returned object's id is what later checks
        // compare against.
        work = db.insertActivity(work(-1, true));
        // Most entries are seeded with this activity; it has no break, so totals in those tests
        // equal end minus start.
        shift = db.insertActivity(new OvertimeActivity("Test shift", 0, 0, true, false, true, 480, false, false, 0,
                false, false, false, 1));
        flat = db.insertActivity(new OvertimeActivity("Test flat", 0, 0, true, true, true, 480, false, false, 0,
                true, false, false, 1));
        // Fast check-in points at work by default; fastCheckInStartsTheFastActivityRoundedUp sets
        // -1 to reach the warning path.
        prefs.setFastCheckInActivity(work.getId());
    }

    @After
    public void tearDown() {
        // The handle is closed first, then the zone that setClock swapped out is restored, so
        // later tests in the same JVM see the real default.
        db.close();
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTodayWithItsOwnCopyOfTheWeekday() throws Exception {
        // Only the user and company names are set; the page title is expected to join them with
        // one space.
        prefs.fromJson(new JSONObject("{\"userName\":\"Ann Lee\",\"companyName\":\"Acme\"}"));
        start();

        WorkingDayItem weekday = weekday();
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
        // The weekday is named in GMT because today is midnight GMT; a local zone west of GMT
        // would name the previous day.
        weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dayName = weekdayFormat.format(new Date(today));

        assertEquals("Ann Lee Acme", text(R.id.pageTitleTv));
        assertEquals(shownDate(today), text(R.id.timesheetDatePickerTv));
        assertEquals(dayName, text(R.id.timesheetDayTv));
        assertEquals(dayName + " " + controller.get().getString(R.string.TEMPLATE), text(R.id.currentDayTemplateBtn));
        assertEquals(Util.convertPeriodToString(weekday.getOffset(), 0), text(R.id.offsetTv));
        // No entries yet, so the counter reads 0/0 and the row of add buttons is shown.
        assertEquals("0/0", text(R.id.pagerNumberTv));
        assertEquals(View.VISIBLE, view(R.id.timesheetBtnLinear).getVisibility());

        // Opening the page has already stored a schedule for today, even though no entry exists.
        Schedule stored = db.getSchedule(today);
        assertEquals(weekday.getOffset(), stored.getOffset());
        WorkingDayItem copy = stored.getWorkingDayItem();
        // weekday() can only return ids 1 to 7 (Calendar.DAY_OF_WEEK), so an id above 7 shows that
        // the schedule points at a newly inserted working day item, not the weekday's own.
        assertTrue(copy.getId() > 7);
        // The copy has its own condition row, holding the same condition value, rather than
        // sharing the weekday's.
        assertTrue(copy.getCondition1Id() != weekday.getCondition1Id());
        assertEquals(weekday.getCondition1().getCondition(), copy.getCondition1().getCondition());
    }

    @Test
    public void staysOnYesterdayWhileItsLastTimedEntryIsOpen() {
        Schedule yesterday = day(today - DAY, 480, Condition.defaultCondition(), true);
        // End -1 marks the 22:00 shift as still open.
        entry(yesterday, shift, 22 * 60, -1);

        // The clock reads noon today, yet the page must open on yesterday because that entry is
        // still running.
        start();

        assertEquals(shownDate(today - DAY), text(R.id.timesheetDatePickerTv));
        assertEquals("1/1", text(R.id.pagerNumberTv));
    }

    @Test
    public void movesBetweenDaysByButtonsSwipeAndDatePicker() {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(today + DAY);
        // Monday first; tomorrow is hidden and has no entries, so "next" goes on to the day after
        boolean[] shown = {true, true, true, true, true, true, true};
        // Calendar counts Sunday as 1 and Monday as 2, so (day + 5) % 7 maps Monday to 0 and
        // Sunday to 6, matching the Monday-first order of setShowDays.
        shown[(gmt.get(Calendar.DAY_OF_WEEK) + 5) % 7] = false;
        prefs.setShowDays(shown[0], shown[1], shown[2], shown[3], shown[4], shown[5], shown[6]);
        start();

        // Next skips the hidden, empty tomorrow and lands on the day after.
        click(R.id.timesheetNxtBtn);
        assertEquals(shownDate(today + 2 * DAY), text(R.id.timesheetDatePickerTv));
        // Two steps back go past the hidden tomorrow to today, then on to yesterday.
        click(R.id.timesheetPrevBtn);
        click(R.id.timesheetPrevBtn);
        assertEquals(shownDate(today - DAY), text(R.id.timesheetDatePickerTv));
        // Visiting a day stores a schedule for it.
        assertNotNull(db.getSchedule(today - DAY));

        // a left-to-right fling on the page goes back a day
        swipe(0.1f, 0.9f);
        assertEquals(shownDate(today - 2 * DAY), text(R.id.timesheetDatePickerTv));

        click(R.id.timesheetDatePickerTv);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        gmt.setTimeInMillis(today - 20 * DAY);
        // The picker is filled from the GMT fields of the target day, the same calendar that gives
        // the day keys.
        picker.updateDate(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
        confirm(picker);
        assertEquals(shownDate(today - 20 * DAY), text(R.id.timesheetDatePickerTv));
        assertNotNull(db.getSchedule(today - 20 * DAY));
    }

    @Test
    public void addsABlankEntryThatIsStoredOnceItHasAnActivity() {
        start();

        // The first add shows a blank page but writes no row until an activity is chosen.
        click(R.id.addTimeSheetBtn);
        assertEquals("1/1", text(R.id.pagerNumberTv));
        assertEquals(View.VISIBLE, view(R.id.timesheetPager).getVisibility());
        assertEquals(0, stored().size());

        // A second add while the blank entry still lacks an activity is refused with a toast and
        // adds no page.
        click(R.id.addTimeSheetBtn);
        assertEquals(controller.get().getString(R.string.no_activity_added_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("1/1", text(R.id.pagerNumberTv));

        tap(R.id.activityInputTv);
        pickActivity(shift);
        assertEquals(shift.getId(), stored().get(0).getActivityId());

        // The entry now has an activity but no start time, so another add is refused for that
        // reason.
        click(R.id.addTimeSheetBtn);
        assertEquals(controller.get().getString(R.string.no_start_time_added_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("1/1", text(R.id.pagerNumberTv));
    }

    @Test
    public void removesTheShownEntryAndResetsTheOffsetOfAnEmptiedDay() {
        // The offset starts at 120 minutes; the final check expects the weekday's own offset after
        // the day is emptied.
        Schedule schedule = day(today, 120, Condition.defaultCondition(), true);
        TimeSheet morning = entry(schedule, shift, 8 * 60, 12 * 60);
        entry(schedule, shift, 13 * 60, 17 * 60);
        start();
        // The page opens on the last entry, so the first removal takes the afternoon entry and
        // leaves the morning one.
        assertEquals("2/2", text(R.id.pagerNumberTv));

        click(R.id.removeTimeSheetbtn);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, stored().size());
        assertEquals(morning.getId(), stored().get(0).getId());
        assertEquals("1/1", text(R.id.pagerNumberTv));

        click(R.id.removeTimeSheetbtn);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, stored().size());
        assertEquals(weekday().getOffset(), db.getSchedule(today).getOffset());
        assertEquals(View.VISIBLE, view(R.id.timesheetBtnLinear).getVisibility());
    }

    @Test
    public void pagesBetweenEntries() {
        Schedule schedule = day(today, 480, Condition.defaultCondition(), true);
        entry(schedule, shift, 6 * 60, 8 * 60);
        entry(schedule, shift, 8 * 60, 10 * 60);
        entry(schedule, shift, 10 * 60, 12 * 60);
        start();
        assertEquals("3/3", text(R.id.pagerNumberTv));

        click(R.id.leftArrow);
        assertEquals("2/3", text(R.id.pagerNumberTv));
        // The extra click on the first page changes nothing; the counter stays at 1/3.
        click(R.id.leftArrow);
        click(R.id.leftArrow);
        assertEquals("1/3", text(R.id.pagerNumberTv));
        click(R.id.pagerNextBtn);
        assertEquals("2/3", text(R.id.pagerNumberTv));
        // getCurrentItem counts from zero, while the counter counts from one.
        assertEquals(1, ((ViewPager) view(R.id.timesheetPager)).getCurrentItem());
    }

    @Test
    public void editsEveryFieldOfAnEntry() {
        day(today, 480, Condition.defaultCondition(), true);
        start();
        click(R.id.addTimeSheetBtn);

        tap(R.id.activityInputTv);
        pickActivity(work);
        tap(R.id.startTv);
        pickTime(8, 0);
        tap(R.id.endTv);
        pickTime(16, 30);
        tap(R.id.breakTv);
        pickHours(0, 45);
        TimeSheet stored = stored().get(0);
        assertEquals(work.getId(), stored.getActivityId());
        // Start and end are stored as minutes of the day: 8:00 is 480 and 16:30 is 990.
        assertEquals(480, stored.getStartTime());
        assertEquals(990, stored.getEndTime());
        assertEquals(45, stored.getBreakTime());
        // 7:45 worked at 10 an hour
        assertEquals(77.5f, stored.getAmount(), 0.001f);
        assertEquals("7:45", text(R.id.timesheetTotalTv));

        ((EditText) page().findViewById(R.id.amountTv)).setText("12,5");
        tap(R.id.commentBtn);
        // The comment dialog is found by its tag, a resource string, and its text field is the
        // view set on the AlertDialog.
        DialogFragment comment = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(controller.get().getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS));
        AlertDialog commentDialog = (AlertDialog) comment.getDialog();
        ((EditText) shadowOf(commentDialog).getView()).setText("Client visit");
        confirm(commentDialog);

        // flat hours belong to a second entry with a flat activity
        click(R.id.addTimeSheetBtn);
        tap(R.id.activityInputTv);
        pickActivity(flat);
        tap(R.id.flatHoursTv);
        // 2:15 is expected back as a flat time of 135 minutes.
        pickHours(2, 15);

        // The stored rows are read only after the pause. The amount was typed as "12,5" and is
        // expected back as 12.5, with the manual flag set.
        controller.pause();
        Vector<TimeSheet> entries = stored();
        assertEquals(12.5f, entries.get(0).getAmount(), 0.001f);
        assertTrue(entries.get(0).isAmountManual());
        assertEquals("Client visit", entries.get(0).getComments());
        assertEquals(flat.getId(), entries.get(1).getActivityId());
        assertEquals(135, entries.get(1).getFlatTime());
    }

    @Test
    @Config(qualifiers = "w640dp-h900dp")
    public void activitySettingsOpenTheEntrysActivity() {
        Schedule schedule = day(today, 480, Condition.defaultCondition(), true);
        entry(schedule, work, 8 * 60, 12 * 60);
        start();

        View settings = page().findViewById(R.id.btn_activity_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // The editor is started for result, with the activity under its key and the entry under
        // TIME_SHEET.
        Intent edit = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(EditOvertimeActActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(work.getId(), ((OvertimeActivity) edit.getParcelableExtra("DefineOvertimeActivityAddActivity_key")).getId());
        assertEquals(8 * 60, ((TimeSheet) edit.getParcelableExtra("TIME_SHEET")).getStartTime());

        // a disabled activity sends the user to the activity list instead
        db.updateActivity(work(work.getId(), false));
        // A pause and resume come between writing the disabled state and the second click; the
        // expected start is then a plain one of the activity list, not one for result.
        controller.pause().resume();
        idle();
        page().findViewById(R.id.btn_activity_settings).performClick();
        assertEquals(OvertimeActListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksInThenOutAndShowsTheTotalAndBalance() throws Exception {
        // rounded up to 15 minutes, a time on the interval stays
        prefs.fromJson(new JSONObject("{\"timeDialIntervalStart\":15,\"roundingOptionStart\":0,"
                + "\"timeDialIntervalEnd\":15,\"roundingOptionEnd\":0}"));
        day(today, 480, Condition.defaultCondition(), true);
        start();
        click(R.id.addTimeSheetBtn);

        // 8:00 already lies on the 15-minute dial, so rounding up leaves minute 480.
        setClock(8 * 60);
        tap(R.id.checkInBtn);
        TimeSheet in = stored().get(0);
        assertEquals(work.getId(), in.getActivityId());
        assertEquals(8 * 60, in.getStartTime());
        assertEquals(-1, in.getEndTime());
        // The 30 comes from work's default break.
        assertEquals(30, in.getBreakTime());
        assertEquals(in.getId(), prefs.getCheckedInId());

        setClock(17 * 60);
        tap(R.id.checkOutBtn);
        TimeSheet out = stored().get(0);
        assertEquals(17 * 60, out.getEndTime());
        assertEquals(TimeSheet.CheckInOutButtonColor.RED, out.getCheckOutBtnColor());
        // Checking out puts the checked-in id back to -1.
        assertEquals(-1, prefs.getCheckedInId());
        // 8:00 to 17:00 is 9:00, less the 30-minute break gives a total of 8:30; less the 8:00
        // offset, the balance is 0:30.
        assertEquals("8:30", text(R.id.timesheetTotalTv));
        assertEquals("0:30", text(R.id.timesheetBalanceTv));
    }

    @Test
    public void nextAndCheckInOnAClosedEntryStartACopy() {
        Schedule schedule = day(today, 480, Condition.defaultCondition(), true);
        entry(schedule, shift, 8 * 60, -1);
        start();

        setClock(12 * 60);
        // Next at 12:00 closes the open entry at 12:00 and opens a new entry of the same activity
        // from 12:00; that entry becomes the checked-in one and the shown page.
        tap(R.id.nextTv);
        Vector<TimeSheet> entries = stored();
        assertEquals(2, entries.size());
        assertEquals(12 * 60, entries.get(0).getEndTime());
        assertEquals(shift.getId(), entries.get(1).getActivityId());
        assertEquals(12 * 60, entries.get(1).getStartTime());
        assertEquals(-1, entries.get(1).getEndTime());
        assertEquals(entries.get(1).getId(), prefs.getCheckedInId());
        assertEquals("2/2", text(R.id.pagerNumberTv));

        setClock(13 * 60);
        tap(R.id.checkOutBtn);
        setClock(14 * 60);
        // Checking in on the closed second entry does not reopen it; a third entry starts at
        // 14:00.
        tap(R.id.checkInBtn);
        entries = stored();
        assertEquals(3, entries.size());
        assertEquals(13 * 60, entries.get(1).getEndTime());
        assertEquals(14 * 60, entries.get(2).getStartTime());
        assertEquals(entries.get(2).getId(), prefs.getCheckedInId());
    }

    @Test
    public void fastCheckInStartsTheFastActivityRoundedUp() throws Exception {
        // Option 0 rounds start times up to the 15-minute dial.
        prefs.fromJson(new JSONObject("{\"timeDialIntervalStart\":15,\"roundingOptionStart\":0}"));
        // With no fast check-in activity set, the button only warns.
        prefs.setFastCheckInActivity(-1);
        start();
        // 8:07 is set after start(), so only the check-in sees it.
        setClock(8 * 60 + 7);

        click(R.id.fastChecInBtn);
        assertEquals(controller.get().getString(R.string.null_fast_check_in_waring), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());

        prefs.setFastCheckInActivity(work.getId());
        click(R.id.fastChecInBtn);
        TimeSheet in = stored().get(0);
        assertEquals(work.getId(), in.getActivityId());
        // 8:07 rounded up to the next quarter hour is 8:15, minute 495.
        assertEquals(8 * 60 + 15, in.getStartTime());
        assertEquals(30, in.getBreakTime());
        assertEquals(in.getId(), prefs.getCheckedInId());
        // The widget check-in time is wall-clock now, checked to within one minute.
        assertTrue(Math.abs(System.currentTimeMillis() - prefs.getWidgetCheckInTime()) < 60000);
        // While an entry is checked in, the row of add buttons is hidden.
        assertEquals(View.GONE, view(R.id.timesheetBtnLinear).getVisibility());
    }

    @Test
    public void myActivityShortcutStartsAnEntryAndAsksForItsActivity() throws Exception {
        // With option 1 the same 8:07 comes out as 8:00, rounded down.
        prefs.fromJson(new JSONObject("{\"timeDialIntervalStart\":15,\"roundingOptionStart\":1}"));
        start();
        setClock(8 * 60 + 7);

        // The shortcut adds a page and opens the activity list at once; nothing is stored until an
        // activity is picked.
        click(R.id.btn_my_activity_short_cut);
        assertEquals("1/1", text(R.id.pagerNumberTv));
        assertEquals(0, stored().size());
        pickActivity(shift);

        TimeSheet in = stored().get(0);
        assertEquals(shift.getId(), in.getActivityId());
        assertEquals(8 * 60, in.getStartTime());
        assertEquals(-1, in.getEndTime());
        assertEquals(in.getId(), prefs.getCheckedInId());
    }

    @Test
    public void totalsBonusAndBalanceAreRecomputedAndSavedAfterAChange() {
        // 1.5 for each minute past 8 hours
        Schedule schedule = day(today, 480, new Condition(-1, Condition.WorkingDayConditionType.CONDITION_HOUR, -1, 480, 1.5f), true);
        // Exactly eight hours passes none of the condition's 480 minutes, so bonus and balance
        // start at zero.
        entry(schedule, shift, 8 * 60, 16 * 60);
        start();
        assertEquals("8:00", text(R.id.timesheetTotalTv));
        assertEquals("0:00", text(R.id.tv_dailybonus_timesheet));
        assertEquals("0:00", text(R.id.timesheetBalanceTv));
        // Broadcasts sent during start-up are cleared so that the first one after the edit can be
        // checked.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        tap(R.id.endTv);
        // Moving the end to 18:00 gives a total of 10:00; the 120 minutes past 8 hours earn 0.5
        // extra each, a 1:00 bonus, so the day total is 11:00 and the balance, less the 8:00
        // offset, is 3:00.
        pickTime(18, 0);

        assertEquals(View.VISIBLE, view(R.id.daily_bonus_linear).getVisibility());
        assertEquals("10:00", text(R.id.timesheetTotalTv));
        assertEquals("1:00", text(R.id.tv_dailybonus_timesheet));
        assertEquals("11:00", text(R.id.tv_daily_total_timesheet));
        assertEquals("3:00", text(R.id.timesheetBalanceTv));
        assertEquals(18 * 60, stored().get(0).getEndTime());
        assertEquals(TimeSheetFragment.ACTION_DB_UPDATE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void timeBonusShowsButStaysOutOfTheBalanceWhenTheDayDoesNotAddIt() {
        // double time from 17:00
        Schedule schedule = day(today, 480, new Condition(-1, Condition.WorkingDayConditionType.CONDITION_TIME, 17 * 60, -1, 2f), false);
        // 8:00 to 19:00 is 11:00 with no break; the 120 minutes after 17:00 earn one extra each, a
        // 2:00 bonus. Because the item has addToBalance false, the day total stays 11:00 and the
        // balance is 11:00 minus 8:00.
        entry(schedule, shift, 8 * 60, 19 * 60);
        start();

        assertEquals("11:00", text(R.id.timesheetTotalTv));
        assertEquals("2:00", text(R.id.tv_dailybonus_timesheet));
        assertEquals("11:00", text(R.id.tv_daily_total_timesheet));
        assertEquals("3:00", text(R.id.timesheetBalanceTv));
    }

    @Test
    public void offsetOfTheDayIsPickedAndSaved() {
        start();

        click(R.id.offsetTv);
        // 6:30 is stored as 390 minutes; with no entries, the balance is the offset negated.
        pickHours(6, 30);

        assertEquals("6:30", text(R.id.offsetTv));
        assertEquals("-6:30", text(R.id.timesheetBalanceTv));
        assertEquals(390, db.getSchedule(today).getOffset());
    }

    @Test
    public void aBlankEntryOfTodayOutlivesAnOffsetChange() {
        start();
        click(R.id.addTimeSheetBtn);

        click(R.id.offsetTv);
        pickHours(6, 30);
        // The offset change must keep the unsaved blank page: the adapter still holds one page,
        // and picking an activity for it then stores it.
        assertEquals(1, ((ViewPager) view(R.id.timesheetPager)).getAdapter().getCount());

        tap(R.id.activityInputTv);
        pickActivity(shift);
        assertEquals(shift.getId(), stored().get(0).getActivityId());
    }

    // region steps

    /**
     * Sets the local time of day to the given minute of today by moving the device's time zone.
     */
    private void setClock(int minuteOfDay) {
        // The offset makes now plus offset equal today plus the minute: at 10:00 GMT with
        // minuteOfDay 480 it is minus two hours, so local time reads 8:00 on today's date. For
        // minutes within a day it stays under one day in size, so it fits in an int.
        long offset = today + minuteOfDay * 60000L - System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    private void start() {
        // setup() drives the activity through create, start and resume; idle() then runs the work
        // those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /**
     * Runs what is due and lets one second pass, so that the pager's smooth scroll can end.
     */
    private static void idle() {
        // idleFor moves the main looper's clock forward by the duration, running each task as it
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View view(int id) {
        // Views are looked up inside the fragment in main_container; requireView throws if that
        // fragment has no view yet.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container)
                .requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // For views outside the pager; views of the current entry's page go through tap().
        view(id).performClick();
        idle();
    }

    /**
     * Clicks a view of the shown entry's page.
     */
    private void tap(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    /**
     * The page of the shown entry.
     */
    private View page() {
        ViewPager pager = (ViewPager) view(R.id.timesheetPager);
        // No frame is drawn here, so the pager's smooth scroll to a new page is moved on as drawing
        // does (idle() has let its time pass), then ended.
        pager.computeScroll();
        pager.computeScroll();
        // The shown page is the child whose left edge equals the pager's scroll offset; other
        // pages kept by the pager sit a page width away.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    private String shownDate(long date) {
        // Formats with the app's long date format in the current default zone, the one setClock
        // set.
        return Util.getLongDateFormat(controller.get()).format(new Date(date));
    }

    private void swipe(float fromX, float toX) {
        View root = view(R.id.rootlinear);
        View totalRow = (View) view(R.id.timesheetTotalTv).getParent();
        int[] at = new int[2];
        totalRow.getLocationInWindow(at);
        // y is one pixel below the top of the row that holds the total, in window coordinates.
        float y = at[1] + 1;
        long down = SystemClock.uptimeMillis();
        float width = root.getWidth();
        // Down, a move to the midpoint and up, 20 ms apart, all with the same down time; on a
        // 640-pixel root, 0.1 to 0.9 gives x values of 64, 320 and 576.
        controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * fromX, y, 0));
        controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, width * (fromX + toX) / 2, y, 0));
        controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, width * toX, y, 0));
        idle();
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickActivity(OvertimeActivity activity) {
        // The list is the fragment tagged ActivityList; its items are compared with the activity's
        // title.
        ActivityList list = (ActivityList) controller.get().getSupportFragmentManager().findFragmentByTag("ActivityList");
        ListView listView = list.requireView().findViewById(R.id.activityListDialogListView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (activity.getTitle().equals(listView.getAdapter().getItem(i))) {
                // The list's item click runs with no view, and both position and id are the index.
                listView.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(activity.getTitle() + " not listed");
    }

    private void pickTime(int hour, int minute) {
        // The picker is the fragment tagged timePicker; updateTime sets the dialog before the
        // positive button confirms it.
        TimePickerFragment picker = (TimePickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        confirm(dialog);
    }

    /**
     * Answers the open hours-and-minutes picker dialog (offset, break or flat hours).
     */
    private void pickHours(int hours, int minutes) {
        // The newest AlertDialog is used, so the hours picker must be the last dialog opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.hourNumberPicker)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.minNumberPicker)).setValue(minutes);
        confirm(dialog);
    }

    // endregion

    // region data

    /**
     * A day as the time sheet makes it: a schedule with its own working day item and conditions.
     */
    private Schedule day(long date, int offset, Condition condition, boolean addToBalance) {
        // Starts from the stored working day item with id 2, gives it two new condition rows and
        // the balance flag, then inserts it as a new item, so the schedule owns its own copy as
        // the page's own days do.
        DatabaseManager days = MyOvertimeApplication.get().getDbManager();
        WorkingDayItem item = days.getWorkingDayItem(2);
        item.setCondition1Id((int) days.insertCondition(condition));
        item.setCondition2Id((int) days.insertCondition(Condition.defaultCondition()));
        item.setAddToBalance(addToBalance);
        int itemId = (int) days.insertWorkingDayItem(item);
        return db.insertSchedule(new Schedule(-1, offset, date, itemId));
    }

    private static OvertimeActivity work(int id, boolean enabled) {
        // Shared by setUp and the disabled-activity test, so that update changes only the enabled
        // flag and keeps every other field.
        return new OvertimeActivity(id, "Test work", 0, 10, true, false, enabled, 480, false, true, 0,
                false, true, false, 1, -1, OvertimeActivity.AmountStyle.HOURLY, 30);
    }

    private TimeSheet entry(Schedule schedule, OvertimeActivity activity, int start, int end) {
        // The constructor takes end before start; an end of -1 seeds an entry that is still open.
        // Both check buttons start GREY.
        return db.insertTimesheet(new TimeSheet(0, "", end, start, -1, -1, 0, activity.getId(), schedule.getId(),
                TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY));
    }

    /**
     * The default working day of today's weekday.
     */
    private WorkingDayItem weekday() {
        // Read in GMT, like today, to get the weekday of today's key; that DAY_OF_WEEK value, 1 to
        // 7, is the id of the working day item looked up.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(today);
        return MyOvertimeApplication.get().getDbManager().getWorkingDayItem(gmt.get(Calendar.DAY_OF_WEEK));
    }

    private Vector<TimeSheet> stored() {
        // Entries of today's stored schedule; the tests index them in the order they were added,
        // first at 0.
        return db.getAllTimeSheet(db.getSchedule(today));
    }

    // endregion
}
