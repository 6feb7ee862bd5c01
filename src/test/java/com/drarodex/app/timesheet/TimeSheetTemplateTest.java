/*
 * Robolectric tests that drive the time sheet screen in MainActivity through real clicks, dialogs
 * and date changes, then check the stored rows through a direct DataBase connection and the shown
 * labels through their views. Each test first writes schedules and entries with seed, then calls
 * launch, which tears down any earlier activity and builds a fresh one. Helpers such as goToDay,
 * click, pick and the save steps always finish by running the main looper, so later asserts see
 * the updated screen. Day keys are midnight GMT of a local date, and the helpers all derive them
 * from today().
 */
package com.drarodex.app.timesheet;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodex.app.Global;
import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time sheet's templates, copying, daily parameters, reload, first launch, licence prompt and
 * buttons, driven through the real TimeSheetFragment in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSheetTemplateTest {

    /**
     * Milliseconds per day, used to step the midnight-GMT keys from today(); for example, today()
     * + 7 * DAY is the same weekday a week later.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Opened on the application context, so values set here are what the launched activity reads.
     */
    private PreferenceManager prefs;
    /**
     * A connection kept open for the whole test, both to seed rows and to read back what the
     * screen stored.
     */
    private DataBase db;
    /**
     * The live activity's controller; launch destroys the previous one first, so only one
     * MainActivity is ever running.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The first enabled activity whose hours count once with no flat, reduce or break rule, so a
     * 480 to 1020 entry totals exactly 9:00.
     */
    private OvertimeActivity work;

    @Before
    public void setUp() {
        // Preferences are reset first so that shown buttons, reminders and purchase checks start
        // from their defaults in every test.
        TestSupport.resetPreferences();
        // Kept false so a plain launch shows no first-launch dialogs; the tests that need them set
        // it to true before launching.
        Global.isFirstLaunch = false;
        prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        // a plain timed activity: hours count once, no break rule
        for (OvertimeActivity a : db.getAllEnabledActivity()) {
            // The work == null check keeps the first match. If no activity matches, work stays
            // null and entry() cannot build rows.
            if (work == null && a.isEstimateMode() && !a.isFlatMode() && !a.isOvertimeReduce()
                    && !a.isBreakFlatHours() && a.getHourlyRate() == 1f) {
                work = a;
            }
        }
    }

    @After
    public void tearDown() {
        db.close();
    }

    // The day saved as the weekday template, applied a week later: entries and offset.
    @Test
    public void weekdayTemplateIsAppliedOnTheSameWeekday() {
        // Offset 300 minutes shows as "5:00", and the two entries make the pager read "1/2".
        seed(today(), 300, 480, 720, 780, 1020);
        launch(null);
        saveAsDayTemplate();

        // Seven days later is the same weekday, so the weekday template saved above applies.
        goToDay(today() + 7 * DAY);
        click(R.id.currentDayTemplateBtn);

        Vector<TimeSheet> copied = entries(today() + 7 * DAY);
        assertEquals(2, copied.size());
        assertEquals(780, copied.get(1).getStartTime());
        assertEquals("5:00", text(R.id.offsetTv));
        assertEquals("1/2", text(R.id.pagerNumberTv));
    }

    // A named "my template" saved from one day, inserted on another day.
    @Test
    public void myTemplateIsSavedAndInsertedOnAnotherDay() {
        // One entry from 480 to 1020 with offset 300, so the inserted copy must show "5:00" and
        // "1/1".
        seed(today(), 300, 480, 1020);
        launch(null);
        int templatesBefore = db.getAllTemplates().size();
        saveAsMyTemplate("Late shift");
        assertEquals(string(R.string.template_insert_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(templatesBefore + 1, db.getAllTemplates().size());

        goToDay(today() + 2 * DAY);
        click(R.id.inserMyTemplateBtn);
        TemplateList list = (TemplateList) activity.getSupportFragmentManager().findFragmentByTag("ActivityList");
        ListView listView = list.getDialog().findViewById(R.id.activityListDialogListView);
        // The last row whose text equals the template name wins; the position stays -1 when no row
        // matches.
        int position = -1;
        for (int i = 0; i < listView.getCount(); i++) {
            if ("Late shift".equals(listView.getItemAtPosition(i))) {
                position = i;
            }
        }
        shadowOf(listView).performItemClick(position);
        idle();

        Vector<TimeSheet> copied = entries(today() + 2 * DAY);
        assertEquals(1, copied.size());
        assertEquals(1020, copied.get(0).getEndTime());
        assertEquals("5:00", text(R.id.offsetTv));
        assertEquals("1/1", text(R.id.pagerNumberTv));
    }

    // The nearest earlier day with entries is copied with its offset; none within 30 days
    // gives a blank entry that is not stored.
    @Test
    public void copyLastSheetTakesTheNearestEarlierDay() {
        // Two earlier days with entries. The copy must pick the one three days back, not five, and
        // take its offset of 420, shown as "7:00".
        seed(today() - 5 * DAY, 480, 400, 500);
        seed(today() - 3 * DAY, 420, 540, 900, 960, 1000);
        launch(null);

        click(R.id.copyLastSheetBtn);

        Vector<TimeSheet> copied = entries(today());
        assertEquals(2, copied.size());
        assertEquals(540, copied.get(0).getStartTime());
        assertEquals(960, copied.get(1).getStartTime());
        assertEquals("7:00", text(R.id.offsetTv));

        // From 31 days ahead the nearest day with entries is 34 days back, beyond the 30-day
        // window, so nothing is stored but a blank entry is still shown.
        goToDay(today() + 31 * DAY);
        click(R.id.copyLastSheetBtn);
        assertEquals(0, entries(today() + 31 * DAY).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timesheetPager).getVisibility());
        assertEquals("1/1", text(R.id.pagerNumberTv));
    }

    // The day template holds exactly the day's entries, saved again after a removal; an
    // empty name and an empty day are refused.
    @Test
    public void saveDayAsTemplateAndItsErrors() {
        // Offset 480 with two entries; the empty name below must leave the template count
        // unchanged.
        seed(today(), 480, 480, 720, 780, 1020);
        launch(null);
        int templatesBefore = db.getAllTemplates().size();
        saveAsMyTemplate("");
        assertEquals(string(R.string.empty_text_error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(templatesBefore, db.getAllTemplates().size());

        saveAsDayTemplate();
        SettingsDayTemplate template = db.getSettingsDayTemplate(weekday(today()));
        Schedule templateDay = db.getSchedule(template.getScheduleId());
        // A template day is stored as a schedule with date -1, so it never collides with a real
        // day key.
        assertEquals(-1, templateDay.getScheduleDate());
        assertEquals(2, db.getAllTimeSheet(templateDay).size());

        // Saving again after removing one entry replaces the template's rows, leaving only the
        // entry that starts at 480.
        removeShownEntry();
        saveAsDayTemplate();
        Vector<TimeSheet> kept = db.getAllTimeSheet(templateDay);
        assertEquals(1, kept.size());
        assertEquals(480, kept.get(0).getStartTime());

        removeShownEntry();
        // With no entries left the save button is hidden. performClick still runs its listener,
        // which refuses with the save error toast.
        assertEquals(View.GONE, activity.findViewById(R.id.timesheetSaveBtn).getVisibility());
        click(R.id.timesheetSaveBtn);
        assertEquals(string(R.string.time_sheet_save_error_msg), ShadowToast.getTextOfLatestToast());
    }

    // An HOUR condition (from 8:00, factor 2) and add-to-balance set on the day's own item:
    // 10 hours give 2 hours bonus, counted in the balance; the weekday default stays as it was.
    @Test
    public void dailyParametersChangeOnlyThisDay() {
        launch(null);
        // The launch has already created today's schedule, so the entry is attached to it. Pausing
        // and resuming reloads the day so the 10-hour entry shows.
        Schedule day = db.getSchedule(today());
        db.insertTimesheet(entry(day, 480, 1080));
        controller.pause().resume();
        idle();

        click(R.id.btn_daily_parameter);
        AlertDialog params = ShadowAlertDialog.getLatestAlertDialog();
        params.findViewById(R.id.dailyCondition1Tv).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.rb_condition_hour).performClick();
        type.findViewById(R.id.btn_ok).performClick();
        params.findViewById(R.id.dailyCondition1StartTv).performClick();
        // The first picker gives the hour and the second the minutes: the condition starts at 8:00
        // and the factor is 2.
        pick(8, 0);
        params.findViewById(R.id.dailyCondition1FactorTv).performClick();
        pick(2, 0);
        CheckBox addToBalance = params.findViewById(R.id.dailyAddToBalanceCb);
        if (!addToBalance.isChecked()) {
            addToBalance.performClick();
        }
        params.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Ten hours plus the 2-hour bonus make the 12:00 total, and because add-to-balance is on,
        // the balance is those 720 minutes less the day's offset.
        assertEquals("2:00", text(R.id.tv_dailybonus_timesheet));
        assertEquals("12:00", text(R.id.tv_daily_total_timesheet));
        assertEquals(Util.convertPeriodToString(720 - day.getOffset(), 0), text(R.id.timesheetBalanceTv));
        WorkingDayItem own = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(db.getSchedule(today()).getWorkingDayItemId());
        assertEquals(Condition.WorkingDayConditionType.CONDITION_HOUR, own.getCondition1().getCondition());
        assertTrue(own.shouldAddToBalance());
        // The weekday's own working day item is looked up by weekday number and must still have no
        // condition.
        WorkingDayItem weekday = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(weekday(today()));
        assertEquals(Condition.WorkingDayConditionType.CONDITION_NONE, weekday.getCondition1().getCondition());
    }

    // A change written elsewhere (the notification's check-out) shows after its broadcast.
    @Test
    public void dbUpdateBroadcastReloadsTheDay() {
        // End time -1 marks an open entry, which counts as 0:00 until it gets an end.
        seed(today(), 480, 480, -1);
        launch(null);
        assertEquals("0:00", text(R.id.timesheetTotalTv));

        TimeSheet open = entries(today()).get(0);
        open.setEndTime(1020);
        db.updateTimesheet(open);
        // The row is changed straight in the database; only this broadcast makes the fragment
        // reload, and 480 to 1020 then shows as 9:00.
        activity.sendBroadcast(new Intent("com.drarodex.app.notification.dbupdate"));
        idle();

        assertEquals("9:00", text(R.id.timesheetTotalTv));
    }

    // A fresh install stores its date and shows the limitation notice, not the purchase
    // prompt; the reminder lists the shown days of the last week that have no entries.
    @Test
    public void firstLaunchStoresInstallDateAndRemindsOfMissingDays() {
        Global.isFirstLaunch = true;
        long before = System.currentTimeMillis();
        launch(null);
        // The stored install date must not be earlier than the moment just before launch.
        assertTrue(prefs.getInstallDate() >= before);
        assertTrue(alertMessages().contains(string(R.string.timesheet_limitation_msg)));
        assertEquals(0, purchasePrompts());

        prefs.setDayMissingReminder(true);
        // All seven days are shown, so each day of the last week without entries is listed.
        prefs.setShowDays(true, true, true, true, true, true, true);
        seed(today() - DAY, 480, 480, 1020);
        seed(today() - 3 * DAY, 480, 480, 1020);
        Global.isFirstLaunch = true;
        launch(null);
        StringBuilder expected = new StringBuilder(string(R.string.REMINDER_MESSAGE_CONTENT));
        // Days 1 and 3 back have entries and today is not included, so the reminder lists days 2,
        // 4, 5, 6 and 7 back, newest first, each on its own line.
        for (int days : new int[]{2, 4, 5, 6, 7}) {
            expected.append('\n').append(Util.getLongDateFormat(activity).format(today() - days * DAY));
        }
        assertTrue(alertMessages().contains(expected.toString()));
    }

    // Without the purchase, the prompt shows at start unless the install is under 12 days
    // old with neither entries older than 12 days nor the deleted-timesheets flag from the splash.
    @Test
    public void purchasePromptAtFirstLaunch() {
        prefs.setInstallDate(System.currentTimeMillis() - 5 * DAY);
        Global.isFirstLaunch = true;
        launch(null);
        // The shown-dialog list keeps growing through a test, so each later count includes the
        // prompts from earlier launches.
        assertEquals(0, purchasePrompts());

        Global.isFirstLaunch = true;
        // The deleted-timesheets extra alone brings the prompt, even though the install is only
        // five days old.
        launch(new Intent().putExtra("timeSheet_deleted", true));
        assertEquals(1, purchasePrompts());

        // An entry three days old is inside the 12-day limit, so the count stays at 1.
        seed(today() - 3 * DAY, 480, 480, 1020);
        Global.isFirstLaunch = true;
        launch(null);
        assertEquals(1, purchasePrompts());

        // An entry 13 days old is past the limit, so this launch adds the second prompt.
        seed(today() - 13 * DAY, 480, 480, 1020);
        Global.isFirstLaunch = true;
        launch(null);
        assertEquals(2, purchasePrompts());

        // With every timesheet row deleted, the 20-day-old install date alone brings the third
        // prompt.
        db.getDatabase().delete("timesheets_table", null, null);
        prefs.setInstallDate(System.currentTimeMillis() - 20 * DAY);
        Global.isFirstLaunch = true;
        launch(null);
        assertEquals(3, purchasePrompts());
    }

    // More than 11 days away an action brings the purchase prompt, whose button opens the
    // purchase screen; after buying, the action runs without it.
    @Test
    public void actionsFarAwayNeedTheTimeSheetItem() throws Exception {
        seed(today(), 480, 480, 1020);
        launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_free_version_warning).getVisibility());
        // Ten days away is within the free range, so copying needs no purchase.
        goToDay(today() + 10 * DAY);
        click(R.id.copyLastSheetBtn);
        assertEquals(0, purchasePrompts());

        goToDay(today() + 13 * DAY);
        click(R.id.copyLastSheetBtn);
        assertEquals(1, purchasePrompts());
        // The negative button of the prompt is the one that starts PurchaseActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The purchase is recorded while the activity is paused, so the resume applies it and
        // hides the free-version warning.
        controller.pause();
        TestSupport.buy(PurchaseActivity.SKU_P1_TIMESHEET);
        controller.resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_free_version_warning).getVisibility());
        goToDay(today() + 14 * DAY);
        click(R.id.copyLastSheetBtn);
        // The count stays at 1, since the earlier prompt is still counted but no new one appears.
        // The copy from today, 14 days back and inside the 30-day window, stores its one entry.
        assertEquals(1, purchasePrompts());
        assertEquals(1, entries(today() + 14 * DAY).size());
    }

    // Each empty-day button follows its own preference, set as a settings restore sets it.
    @Test
    public void emptyDayButtonsFollowTheirPreferences() throws Exception {
        launch(null);
        int[] buttons = {R.id.currentDayTemplateBtn, R.id.inserMyTemplateBtn, R.id.copyLastSheetBtn,
                R.id.fastChecInBtn, R.id.btn_my_activity_short_cut};
        // Each pass hides exactly one button: showButtonOption1 to 5 map to the array in order,
        // with every option true except the one at the index being hidden.
        for (int hidden = 0; hidden < buttons.length; hidden++) {
            JSONObject settings = new JSONObject();
            for (int i = 0; i < buttons.length; i++) {
                settings.put("showButtonOption" + (i + 1), i != hidden);
            }
            prefs.fromJson(settings);
            // Pausing and resuming makes the fragment read the restored preferences again.
            controller.pause().resume();
            idle();
            for (int i = 0; i < buttons.length; i++) {
                // The message names the pass and the button, so a failure shows which option and
                // which view did not match.
                assertEquals("option " + (hidden + 1) + ", button " + (i + 1), i != hidden ? View.VISIBLE : View.GONE,
                        activity.findViewById(buttons[i]).getVisibility());
            }
        }
    }

    // --- steps ---

    private void launch(Intent intent) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start, resume and visible; a null intent
        // gives the default launch.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task posted to the main looper, so dialogs, toasts and reloads are done
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The date label's picker, set to the given day (midnight GMT) and confirmed.
     */
    private void goToDay(long day) {
        click(R.id.timesheetDatePickerTv);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The key is midnight GMT, so reading its fields in GMT gives back the intended local date
        // whatever the device zone is.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(day);
        picker.updateDate(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void saveAsDayTemplate() {
        click(R.id.timesheetSaveBtn);
        // positiveBtn in the save choice dialog picks the weekday template, while defaultBtn picks
        // a named template.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
    }

    /**
     * Save button, "my template", the name typed and OK.
     */
    private void saveAsMyTemplate(String name) {
        click(R.id.timesheetSaveBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.defaultBtn).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name dialog's content view is the EditText itself.
        EditText input = (EditText) shadowOf(nameDialog).getView();
        input.setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void removeShownEntry() {
        click(R.id.removeTimeSheetbtn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The latest dialog holding two number pickers: set them and confirm.
     */
    private void pick(int first, int second) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.hourNumberPicker)).setValue(first);
        ((NumberPicker) picker.findViewById(R.id.minNumberPicker)).setValue(second);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> alertMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                // String.valueOf turns a dialog without a message into "null", so such dialogs
                // never match an expected text.
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    private int purchasePrompts() {
        // A purchase prompt is recognised only by its title, whatever text or buttons it has.
        String title = string(R.string.PRODUCT_INAPP_HEADER2);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Midnight GMT of today's local date, the key of the shown day.
     */
    private static long today() {
        Calendar local = Calendar.getInstance();
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the time fields and milliseconds, so the result is exactly midnight GMT.
        gmt.clear();
        // The year, month and day are taken from the local calendar, so late in the evening in a
        // zone behind GMT the key still belongs to the local date, not GMT's.
        gmt.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return gmt.getTimeInMillis();
    }

    private static int weekday(long day) {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(day);
        // 1 for Sunday up to 7 for Saturday; the tests use this number as the key for day
        // templates and working day items.
        return gmt.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * A stored day with the given offset and timed entries (start, end pairs) of the plain
     * activity; it has no working day item, so no bonus conditions.
     */
    private void seed(long day, int offset, int... times) {
        // An existing schedule is reused, in which case the offset argument is ignored and the
        // entries are simply added.
        Schedule schedule = db.getSchedule(day);
        if (schedule == null) {
            schedule = db.insertSchedule(new Schedule(-1, offset, day, -1));
        }
        // times is read in start, end pairs, so seed(d, 300, 480, 720) gives one entry from 480 to
        // 720, and an odd count runs past the end of the array.
        for (int i = 0; i < times.length; i += 2) {
            db.insertTimesheet(entry(schedule, times[i], times[i + 1]));
        }
    }

    private TimeSheet entry(Schedule schedule, int start, int end) {
        // Passes end before start; both are minutes from midnight, and an end of -1 leaves the
        // entry open.
        return new TimeSheet(0, "", end, start, 0, -1, 0, work.getId(), schedule.getId(),
                TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
    }

    private Vector<TimeSheet> entries(long day) {
        return db.getAllTimeSheet(db.getSchedule(day));
    }
}
