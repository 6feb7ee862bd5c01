/*
 * Robolectric tests of the settings screens. Each opens MainActivity, taps its settings tab and
 * picks a list item by index: 0 for working days, 1 for overtime activities, 2 for templates, 5
 * for the overtime balance reset and 6 for the time-sheet reset. openSetting keeps the
 * MainActivity controller in main, so a test can check the effect of a setting on the time sheet
 * afterwards. Days are addressed by dayKey values, and per-day views by id names built from the
 * DAYS strings. The helpers drive the dialogs: pick fills the two number pickers, choose selects a
 * type radio button, and pickDate sets a date counted from today. Tests seed and verify rows
 * through a DataBase from db(), which the caller closes.
 */
package com.drarodex.app.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.receivers.Alert1Receiver;
import com.drarodex.app.receivers.Alert2Receiver;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens, each opened the way MainActivity's Settings list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sunday-first, so DAYS[weekday - 1] gives the prefix of a day's view ids, such as "monday"
     * for "mondayCb".
     */
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    /**
     * Used for both button colours of seeded entries, whose colour does not matter to these tests.
     */
    private static final TimeSheet.CheckInOutButtonColor GREY = TimeSheet.CheckInOutButtonColor.GREY;

    /**
     * Replaced by every openSetting call; later time-sheet checks go through this controller.
     */
    private ActivityController<MainActivity> main;
    private PreferenceManager manager;

    @Before
    public void setUp() {
        // Cleared preferences give each test the default show-days, formats and alerts.
        TestSupport.resetPreferences();
        manager = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Shows tomorrow, toggles another day, and gives tomorrow a 2:30 offset, add-to-balance and an
     * hour condition at 1:00 with factor 1.5. It then checks the other day's show flag and
     * tomorrow's bonus and balance in MainActivity's time sheet.
     */
    @Test
    public void setWorkingDays_dayPageAndConditionAreSavedAndTheTimeSheetFollows() {
        ActivityController<?> screen = start(openSetting(0));
        Activity a = screen.get();
        // Tomorrow and three days ahead always fall on different weekdays, so the two changes
        // never touch the same day.
        String tomorrow = DAYS[weekday(dayKey(1)) - 1];
        String other = DAYS[weekday(dayKey(3)) - 1];
        boolean otherShown = ((CheckBox) view(a, other + "Cb")).isChecked();
        ((CheckBox) view(a, tomorrow + "Cb")).setChecked(true);
        view(a, other + "Cb").performClick();
        view(a, tomorrow + "OffsetTv").performClick();
        pick(2, 30);
        view(a, "cb_" + tomorrow + "_bonus_add_to_balance").performClick();
        click(a, R.id.radio_condition1);
        view(a, tomorrow + "Condition1Tv").performClick();
        choose(R.id.rb_condition_hour);
        view(a, tomorrow + "Condition1StartTimeTv").performClick();
        pick(1, 0);
        view(a, tomorrow + "Condition1FactorTv").performClick();
        // The factor dialog reads its second picker in thousandths, so (1, 500) sets 1.5, just as
        // (1, 50) gives 1.05 in the factor test.
        pick(1, 500);
        // Destroying the screen is when its settings are expected to be saved, before anything is
        // checked.
        screen.pause().stop().destroy();

        // The preference is Monday-first, so the weekday goes through mondayFirst before it is
        // used as an index.
        assertEquals(!otherShown, manager.getShowDaysBol()[mondayFirst(weekday(dayKey(3)))]);
        // Tomorrow in the time sheet: 9:00-12:00 at rate 1; 2 h over the condition's hour at 1.5
        // give 1 h bonus, kept out of the total; the balance is 3 h less the 2:30 offset.
        click(main.get(), R.id.timesheetNxtBtn);
        // The entry is written straight to the database after the time sheet moved to tomorrow.
        // Stepping back and forward then makes the time sheet reload tomorrow and show it.
        DataBase db = db();
        db.insertTimesheet(new TimeSheet(-1f, "", 720, 540, -1, -1, 0, work(db).getId(),
                db.getSchedule(dayKey(1)).getId(), GREY, GREY));
        db.close();
        click(main.get(), R.id.timesheetPrevBtn);
        click(main.get(), R.id.timesheetNxtBtn);
        assertEquals(period(60), text(main.get(), R.id.tv_dailybonus_timesheet));
        assertEquals(period(30), text(main.get(), R.id.timesheetBalanceTv));
    }

    @Test
    public void setWorkingDays_alertsAndReminderAreSavedAndTodaysAlertsRescheduled() {
        // The intent is taken first, because MainActivity showing today is what the seeding below
        // relies on for today's schedule.
        Intent intent = openSetting(0);
        // Today has an entry running since now, and 8 h to work.
        DataBase db = db();
        Schedule today = db.getSchedule(dayKey(0));
        // 480 minutes makes today an 8-hour day, which the offset alert below counts from.
        today.setOffset(480);
        db.updateSchedule(today);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // An end of -1 leaves the entry running from the current minute, so both alerts are
        // measured from now.
        db.insertTimesheet(new TimeSheet(-1f, "", -1, minute, -1, -1, 0, work(db).getId(), today.getId(), GREY, GREY));
        db.close();

        ActivityController<?> screen = start(intent);
        Activity a = screen.get();
        String day = DAYS[weekday(dayKey(0)) - 1];
        // Toggles the date-missing reminder from its default of off, so the preference must read
        // true afterwards.
        a.findViewById(R.id.dateMissingSwitch).performClick();
        click(a, R.id.radio_alert1);
        view(a, day + "Alert1Tv").performClick();
        choose(R.id.rb_condition_hour);
        view(a, day + "Alert1TimeTv").performClick();
        pick(23, 0);
        click(a, R.id.radio_alert2);
        view(a, day + "Alert2Tv").performClick();
        choose(R.id.rb_condition_time);
        // Captured before the screen closes; the entry started at the minute of this same instant.
        long left = now.getTimeInMillis();
        screen.pause().stop().destroy();

        assertTrue(manager.isDateMissingReminder());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm hours = alarm(alarms, Alert1Receiver.class);
        ShadowAlarmManager.ScheduledAlarm offset = alarm(alarms, Alert2Receiver.class);
        assertEquals("alert_hour", shadowOf(hours.operation).getSavedIntent().getStringExtra("alert_type"));
        // The hour alert fires 23 hours after the running entry's start. The offset alert fires
        // after the day's 8-hour offset. The 180000 ms (3 minutes) tolerance covers the start
        // being cut to a whole minute and the time the test takes.
        assertEquals(left + 23 * 3600000L, hours.getTriggerAtMs(), 180000);
        assertEquals("alert_offset", shadowOf(offset.operation).getSavedIntent().getStringExtra("alert_type"));
        assertEquals(left + 8 * 3600000L, offset.getTriggerAtMs(), 180000);
    }

    @Test
    public void setWorkingDays_lastShownDayCannotBeHidden() {
        // Clears all seven show boxes, then checks that only the first slot of the Monday-first
        // preference, Monday, stays shown.
        ActivityController<?> screen = start(openSetting(0));
        for (String day : DAYS) {
            ((CheckBox) view(screen.get(), day + "Cb")).setChecked(false);
        }
        screen.pause();
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, false}, manager.getShowDaysBol());
    }

    /**
     * Restores a backup whose JSON lacks the "alerts" key, which parseData must still accept. It
     * then checks that tapping Monday's alert type and time views opens no dialog.
     */
    @Test
    public void setWorkingDays_daysWithoutAlertsFromAnOlderBackupOpenNoAlertDialog() throws Exception {
        Intent intent = openSetting(0);
        Context app = RuntimeEnvironment.getApplication();
        JSONObject backup = new JSONObject(new DataBackupUtil(app).createDataString());
        backup.remove("alerts");
        DataBase db = db();
        db.removeAllData();
        db.close();
        // The screen is started only after this, so it reads the restored rows.
        assertTrue(new DataBackupUtil(app).parseData(backup.toString()));

        ActivityController<?> screen = start(intent);
        Activity a = screen.get();
        // Any dialog opened by the taps below would replace this one as the latest.
        Dialog shown = ShadowDialog.getLatestDialog();
        for (String alert : new String[]{"Alert1", "Alert2"}) {
            click(a, alert.equals("Alert1") ? R.id.radio_alert1 : R.id.radio_alert2);
            view(a, "monday" + alert + "Tv").performClick();
            view(a, "monday" + alert + "TimeTv").performClick();
        }
        assertEquals(shown, ShadowDialog.getLatestDialog());
        screen.pause().stop().destroy();
    }

    /**
     * Sets a factor of 1.05 on each condition page, reopens the factor dialog to see 50 in the
     * second picker, and checks both stored factors.
     */
    @Test
    public void setWorkingDays_conditionFactorSurvivesReopeningOnBothConditionPages() {
        ActivityController<?> screen = start(openSetting(0));
        Activity a = screen.get();
        for (String condition : new String[]{"Condition1", "Condition2"}) {
            click(a, condition.equals("Condition1") ? R.id.radio_condition1 : R.id.radio_condition2);
            view(a, "monday" + condition + "Tv").performClick();
            choose(R.id.rb_condition_hour);
            view(a, "monday" + condition + "FactorTv").performClick();
            pick(1, 50);
            view(a, "monday" + condition + "FactorTv").performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(50, ((NumberPicker) dialog.findViewById(R.id.minNumberPicker)).getValue());
            // OK on the reopened dialog keeps the same value, so the stored factor still shows
            // what was picked first.
            ok(dialog);
        }
        screen.pause();
        WorkingDayItem monday = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(Calendar.MONDAY);
        assertEquals(1.05f, monday.getCondition1().getConditionFactor(), 1e-5f);
        assertEquals(1.05f, monday.getCondition2().getConditionFactor(), 1e-5f);
    }

    /**
     * Opens today's weekday template from the working-days screen and adds a flat entry of 2:30.
     * It then checks that the template button shows its filled image and that MainActivity's
     * current-day template button copies the entry into today.
     */
    @Test
    public void weekdayTemplate_editedFromWorkingDaysIsCopiedIntoTheDay() {
        ActivityController<?> days = start(openSetting(0));
        // These strings are fragments of view id names and must match the layout's names exactly.
        String[] images = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thusday", "Friday", "Saturday"};
        ImageView templateBtn = (ImageView) view(days.get(), "setWorkingDays" + images[weekday(dayKey(0)) - 1] + "ImageView");
        templateBtn.performClick();
        // The template screen is the activity the template button started.
        ActivityController<?> template = start(shadowOf(days.get()).getNextStartedActivity());
        Activity a = template.get();
        clickText(a, R.string.settings_add);
        ViewPager pager = a.findViewById(R.id.workingDaysPager);
        pager.getChildAt(0).findViewById(R.id.activityInputTv).performClick();
        DataBase db = db();
        OvertimeActivity flat = flatActivity(db);
        db.close();
        chooseActivity(a, flat);
        pager.getChildAt(0).findViewById(R.id.flatHoursTv).performClick();
        pick(2, 30);
        template.pause().stop().destroy();
        // Resuming the working-days screen makes it redraw the template button after the template
        // was saved.
        days.pause().resume();
        assertEquals(R.drawable.go_button, shadowOf(templateBtn.getDrawable()).getCreatedFromResId());
        days.pause().stop().destroy();

        click(main.get(), R.id.currentDayTemplateBtn);
        db = db();
        Vector<TimeSheet> copied = db.getAllTimeSheet(db.getSchedule(dayKey(0)));
        db.close();
        assertEquals(1, copied.size());
        assertEquals(flat.getId(), copied.get(0).getActivityId());
        // 2:30 from pick is 2 * 60 + 30 = 150 minutes of flat time.
        assertEquals(150, copied.get(0).getFlatTime());
    }

    @Test
    public void myTemplate_nameOffsetAndEntriesSavedOnLeaving() {
        // Item 2 starts no activity; it opens the "TemplateList" dialog, so openSetting returns
        // null.
        assertNull(openSetting(2));
        DialogFragment list = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("TemplateList");
        shadowOf((ListView) list.getDialog().findViewById(R.id.activityListDialogListView)).performItemClick(0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The template arrives as a Parcelable under "template_id", which gives its schedule id.
        MyTemplate template = intent.getParcelableExtra("template_id");
        DataBase db = db();
        // The entry count is taken before editing, so the check below shows that exactly one entry
        // was added.
        int entries = db.getAllTimeSheet(db.getSchedule(template.getScheduleId())).size();
        OvertimeActivity flat = flatActivity(db);
        db.close();

        ActivityController<?> screen = start(intent);
        Activity a = screen.get();
        ((TextView) a.findViewById(R.id.templateNameEt)).setText("Night shift");
        a.findViewById(R.id.offsetTv).performClick();
        pick(6, 15);
        clickText(a, R.string.settings_add);
        // The new entry's page is found by its empty activity text, because the pager's child
        // order is not the page order.
        newEntryPage(a.findViewById(R.id.templatePager)).findViewById(R.id.activityInputTv).performClick();
        chooseActivity(a, flat);
        screen.pause().stop().destroy();

        db = db();
        MyTemplate saved = null;
        for (MyTemplate t : db.getAllTemplates()) {
            if (t.getScheduleId() == template.getScheduleId()) saved = t;
        }
        Schedule schedule = db.getSchedule(template.getScheduleId());
        Vector<TimeSheet> sheets = db.getAllTimeSheet(schedule);
        db.close();
        assertEquals("Night shift", saved.getName());
        // 6:15 saved as 6 * 60 + 15 = 375 minutes of offset.
        assertEquals(375, schedule.getOffset());
        assertEquals(entries + 1, sheets.size());
        assertEquals(flat.getId(), sheets.lastElement().getActivityId());
    }

    /**
     * Adds two entries to the first template, moves the pager to the last page, which the later
     * insert "swiped to" is expected to occupy, and removes it. "kept" must remain and "swiped to"
     * must be gone.
     */
    @Test
    public void myTemplate_removeDeletesTheEntrySwipedTo() {
        openSetting(2);
        DialogFragment list = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("TemplateList");
        shadowOf((ListView) list.getDialog().findViewById(R.id.activityListDialogListView)).performItemClick(0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        int scheduleId = ((MyTemplate) intent.getParcelableExtra("template_id")).getScheduleId();
        DataBase db = db();
        for (String comment : new String[]{"kept", "swiped to"}) {
            db.insertTimesheet(new TimeSheet(-1f, comment, 600, 480, -1, -1, 0, work(db).getId(), scheduleId, GREY, GREY));
        }
        db.close();

        ActivityController<?> screen = start(intent);
        ViewPager pager = screen.get().findViewById(R.id.templatePager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        screen.get().findViewById(R.id.removeTimeSheetbtn).performClick();
        screen.pause().stop().destroy();

        db = db();
        ArrayList<String> comments = new ArrayList<>();
        for (TimeSheet sheet : db.getAllTimeSheet(db.getSchedule(scheduleId))) comments.add(sheet.getComments());
        db.close();
        assertTrue(comments.contains("kept"));
        assertFalse(comments.contains("swiped to"));
    }

    /**
     * Edits the first activity's title, rate and amount style, then adds a flat activity. It
     * checks both changes in the database and the list count after resume.
     */
    @Test
    public void overtimeActivities_editOneAndAddANewOne() {
        ActivityController<?> list = start(openSetting(1));
        ListView listView = list.get().findViewById(R.id.overtimeActListView);
        int count = listView.getAdapter().getCount();
        shadowOf(listView).performItemClick(0);
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        OvertimeActivity first = edit.getParcelableExtra("DefineOvertimeActivityAddActivity_key");

        Activity e = start(edit).get();
        ((TextView) e.findViewById(R.id.activityTitleEt)).setText("Renamed");
        ((TextView) e.findViewById(R.id.hourlyRateEt)).setText("1,5");
        e.findViewById(R.id.amountStyleTv).performClick();
        // Chooses the other of the first two styles: ordinal 0 becomes 1, and 1 becomes 0.
        OvertimeActivity.AmountStyle style = OvertimeActivity.AmountStyle.values()[1 - first.getAmountStyle().ordinal()];
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(style.ordinal());
        clickText(e, R.string.settings_save);
        // Saving closes the edit screen.
        assertTrue(e.isFinishing());
        DataBase db = db();
        OvertimeActivity changed = db.getActivity(first.getId());
        db.close();
        assertEquals("Renamed", changed.getTitle());
        assertEquals(1.5f, changed.getHourlyRate(), 1e-5f);
        assertEquals(style, changed.getAmountStyle());

        clickText(list.get(), R.string.settings_add);
        Activity n = start(shadowOf(list.get()).getNextStartedActivity()).get();
        ((TextView) n.findViewById(R.id.activityTitleEt)).setText("Brand new");
        n.findViewById(R.id.flatModeCb).performClick();
        clickText(n, R.string.settings_save);
        // The list is expected to reload its entries on resume, which is what makes the added
        // activity show in the count.
        list.pause().resume();
        assertEquals(count + 1, listView.getAdapter().getCount());
        db = db();
        OvertimeActivity added = null;
        for (OvertimeActivity activity : db.getAllActivity()) {
            if (activity.getTitle().equals("Brand new")) added = activity;
        }
        db.close();
        assertTrue(added.isFlatMode());
    }

    /**
     * Seeds a day three days back with a 9:00 to 19:00 entry against an 8-hour offset, which is
     * 600 - 480 = 120 minutes over. It then reduces the balance with a flat activity on yesterday
     * and checks the shown balance and the reducing entry.
     */
    @Test
    public void resetOvertimeBalance_oneReducingEntryOnTheChosenDayZeroesIt() {
        Intent intent = openSetting(5);
        DataBase db = db();
        Schedule past = db.insertSchedule(new Schedule(480, dayKey(-3)));
        db.insertTimesheet(new TimeSheet(-1f, "", 1140, 540, -1, -1, 0, work(db).getId(), past.getId(), GREY, GREY));
        db.close();

        Activity a = start(intent).get();
        a.findViewById(R.id.btn_reduce_overtime_balance).performClick();
        // Reducing before an activity is chosen is rejected with the invalid-value toast.
        assertEquals(a.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_activity).performClick();
        idle();
        ListView reducers = ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("ResetOvertimeBalance")).getView().findViewById(R.id.activityListDialogListView);
        OvertimeActivity reducer = null;
        // Walks the dialog's items until the first flat-mode activity, which is tapped and kept
        // for the final check.
        for (int i = 0; reducer == null; i++) {
            OvertimeActivity candidate = (OvertimeActivity) reducers.getAdapter().getItem(i);
            if (candidate.isFlatMode()) {
                reducer = candidate;
                shadowOf(reducers).performItemClick(i);
            }
        }
        a.findViewById(R.id.tv_range_date).performClick();
        pickDate(0);
        a.findViewById(R.id.tv_timesheet_date).performClick();
        pickDate(-1);
        a.findViewById(R.id.btn_overtime_balance_range).performClick();
        assertEquals(period(120), text(a, R.id.tv_balance_at_range));
        a.findViewById(R.id.btn_reduce_overtime_balance).performClick();
        // A second tap finds the balance already reduced.
        a.findViewById(R.id.btn_reduce_overtime_balance).performClick();
        assertEquals(a.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_overtime_balance_range).performClick();
        assertEquals(period(0), text(a, R.id.tv_balance_at_range));

        db = db();
        Vector<TimeSheet> reducing = db.getAllTimeSheet(db.getSchedule(dayKey(-1)));
        db.close();
        assertEquals(1, reducing.size());
        assertEquals(reducer.getId(), reducing.get(0).getActivityId());
        // The reducing entry's flat time equals the 120 minutes over, which is what brings the
        // balance to 0.
        assertEquals(120, reducing.get(0).getFlatTime());
    }

    @Test
    public void listDialogs_closeWhenTheirScreenIsRecreated() {
        // Each pair is a settings item index and the view that opens that screen's list dialog.
        int[][] screens = {{5, R.id.tv_activity}, {3, R.id.select_app_layout}};
        for (int[] setting : screens) {
            ActivityController<?> screen = start(openSetting(setting[0]));
            screen.get().findViewById(setting[1]).performClick();
            idle();
            screen.recreate();
            idle();
            // After recreation no fragment may remain, so the list dialog did not come back with
            // the new screen.
            assertTrue(((FragmentActivity) screen.get()).getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    /**
     * Seeds entries two days ago, yesterday and today, and sets the start date to yesterday before
     * confirming the delete. Yesterday and today go with their entries, while the day before keeps
     * its entry.
     */
    @Test
    public void resetTimesheets_deletesTheRangeAfterConfirmation() {
        Intent intent = openSetting(6);
        DataBase db = db();
        int activityId = work(db).getId();
        Schedule outside = db.insertSchedule(new Schedule(480, dayKey(-2)));
        Schedule yesterday = db.insertSchedule(new Schedule(480, dayKey(-1)));
        db.insertTimesheet(new TimeSheet(-1f, "", 600, 480, -1, -1, 0, activityId, outside.getId(), GREY, GREY));
        TimeSheet first = db.insertTimesheet(new TimeSheet(-1f, "", 600, 480, -1, -1, 0, activityId, yesterday.getId(), GREY, GREY));
        TimeSheet last = db.insertTimesheet(new TimeSheet(-1f, "", 600, 480, -1, -1, 0, activityId,
                db.getSchedule(dayKey(0)).getId(), GREY, GREY));
        db.close();

        Activity a = start(intent).get();
        a.findViewById(R.id.resetStartDateTv).performClick();
        pickDate(-1);
        clickText(a, R.string.DELETE);
        db = db();
        // Before OK on the confirmation nothing is deleted, so the dialog gates the delete.
        assertNotNull(db.getSchedule(dayKey(-1)));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(db.getSchedule(dayKey(-1)));
        assertNull(db.getSchedule(dayKey(0)));
        assertNull(db.getTimeSheet(first.getId()));
        assertNull(db.getTimeSheet(last.getId()));
        assertEquals(1, db.getAllTimeSheet(db.getSchedule(dayKey(-2))).size());
        db.close();
    }

    // --- steps ---

    /**
     * Opens MainActivity (its time sheet shows today) and picks the item of its Settings list;
     * returns the screen started, if any.
     */
    private Intent openSetting(int which) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_settings).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<?> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(Activity a, String idName) {
        // Looks the id up by name, which lets per-day ids such as "mondayCb" be built from
        // strings.
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Buttons whose only handler is the layout's android:onClick are found by their label. */
    private static void clickText(Activity a, int label) {
        // Collects every view showing the label's text and clicks the first Button among them. It
        // throws if none is a Button.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + a.getString(label));
    }

    /** Sets the two pickers of the latest picker dialog and presses OK. */
    private static void pick(int first, int second) {
        // The first value goes to hourNumberPicker and the second to minNumberPicker. For time
        // dialogs these are hours and minutes; for the factor dialog, whole units and thousandths.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.hourNumberPicker)).setValue(first);
        ((NumberPicker) dialog.findViewById(R.id.minNumberPicker)).setValue(second);
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The condition and alert type dialogs: a radio button, then OK. */
    private static void choose(int radio) {
        // Works on the latest dialog, which must be the condition or alert type dialog opened just
        // before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_working_days_condition)).check(radio);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static void pickDate(int plusDays) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Counts from today in the local calendar, matching dayKey for the same offset.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the given activity in the time sheet's activity list dialog. */
    private static void chooseActivity(Activity a, OvertimeActivity activity) {
        idle();
        // The dialog is found by the "ActivityList" tag, and its items are compared to the
        // activity's title as strings.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("ActivityList");
        ListView listView = dialog.getView().findViewById(R.id.activityListDialogListView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (activity.getTitle().equals(listView.getAdapter().getItem(i))) {
                shadowOf(listView).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("not listed: " + activity.getTitle());
    }

    /** The page of an entry that has no activity yet. */
    private static View newEntryPage(ViewPager pager) {
        // Only pages the pager has created are children, so the new entry's page must be among
        // them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.activityInputTv)).getText().length() == 0) return page;
        }
        throw new AssertionError("no new entry page");
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> receiver) {
        // Returns the first scheduled alarm whose PendingIntent targets the receiver class, or
        // throws if there is none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private String period(int minutes) {
        // Formats minutes with the current time-style and total-format preferences, so the
        // assertions hold whatever the formats are.
        return Util.convertPeriodToString(minutes, manager.getTimeStyle() == 2, manager.getTotalValueFormat());
    }

    /**
     * Returns an open database; the caller closes it.
     */
    private static DataBase db() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /** An enabled timed activity at rate 1 that counts towards the balance. */
    private static OvertimeActivity work(DataBase db) {
        // Picks the first enabled activity that is timed, counts towards the balance and has a
        // rate of exactly 1, so each worked minute counts as one minute.
        for (OvertimeActivity a : db.getAllEnabledActivity()) {
            if (a.isEstimateMode() && !a.isFlatMode() && !a.isOvertimeReduce() && a.getHourlyRate() == 1f) return a;
        }
        throw new AssertionError("no work activity");
    }

    private static OvertimeActivity flatActivity(DataBase db) {
        // Picks the first enabled flat activity that does not reduce the balance.
        for (OvertimeActivity a : db.getAllEnabledActivity()) {
            if (a.isEstimateMode() && a.isFlatMode() && !a.isOvertimeReduce()) return a;
        }
        throw new AssertionError("no flat activity");
    }

    /** The day key the app uses: the local date at 00:00 GMT. */
    private static long dayKey(int plusDays) {
        // The clock is set to 00:00 on the local date, and then only the zone becomes GMT. For
        // example, at 01:00 in a zone two hours ahead of GMT, the key is that local day at 00:00
        // GMT, not the previous day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        day.set(Calendar.MILLISECOND, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        return day.getTimeInMillis();
    }

    /** Calendar.DAY_OF_WEEK of a day key, Sunday = 1. */
    private static int weekday(long key) {
        // Read back in GMT, the key gives the weekday of the local date it was built from.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.setTimeInMillis(key);
        return day.get(Calendar.DAY_OF_WEEK);
    }

    /** The index in the Monday-first show-days preference. */
    private static int mondayFirst(int weekday) {
        // Sunday (1) maps to 6, Monday (2) to 0 and Saturday (7) to 5.
        return weekday == Calendar.SUNDAY ? 6 : weekday - 2;
    }
}
