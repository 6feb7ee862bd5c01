/*
 * Checks DataBase against a real SQLite file under Robolectric. It covers seeding on first open,
 * round trips of schedules and time sheets, dated queries that leave template schedules out, row
 * ids after a wipe, and upgrades from older layouts. The upgrade tests write an older schema
 * straight into the app's database file with SQLiteDatabase, set its user version and close it,
 * and only then call dataBase.open(), which finds the lower version and migrates. Preferences are
 * reset first because some migrations read and write them. Weekday rows are read through the
 * application's DatabaseManager rather than this handle.
 */
package com.drarodex.app.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.dao.WorkingDayDao;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    /**
     * One day in milliseconds, added to DATE to get the next day's key.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    // 2026-12-01, midnight GMT
    private static final long DATE = 1796083200000L;

    private Application app;
    /**
     * Created in setUp but not opened there; each test opens it itself, so the upgrade tests can
     * first write an older file at the same path.
     */
    private DataBase dataBase;

    @Before
    public void setUp() {
        TestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        dataBase = new DataBase(app);
    }

    @After
    public void tearDown() {
        dataBase.close();
    }

    @Test
    public void firstOpenCreatesAndSeedsTheDatabase() {
        dataBase.open();

        Vector<OvertimeActivity> activities = dataBase.getAllActivity();
        // A lower bound, so that further seeded defaults keep this passing; the first row in
        // getAllActivity order is the in-office default.
        assertTrue(activities.size() >= 21);
        assertEquals(app.getString(com.drarodex.app.R.string.DEFAULT_ACTIVITY_IN_OFFICE), activities.get(0).getTitle());

        DatabaseManager manager = MyOvertimeApplication.get().getDbManager();
        // Day 1 is Sunday and day 7 is Saturday, as the upgrade test states, so only the weekend
        // is hidden by default. Every day starts with no condition, an offset alert first and no
        // second alert.
        for (int day = 1; day <= 7; day++) {
            WorkingDayItem item = manager.getWorkingDayItem(day);
            assertEquals(day, item.getId());
            assertEquals(day != 1 && day != 7, item.isShowDay());
            assertEquals(Condition.WorkingDayConditionType.CONDITION_NONE, item.getCondition1().getCondition());
            assertEquals(Alert.AlertType.OFFSET, item.getAlert1().getAlertType());
            assertEquals(Alert.AlertType.NONE, item.getAlert2().getAlertType());
        }

        Vector<MyTemplate> templates = dataBase.getAllTemplates();
        String[] names = app.getResources().getStringArray(com.drarodex.app.R.array.DEFAULT_TEMPLATE_NAMES);
        assertEquals(names.length, templates.size());
        for (MyTemplate template : templates) {
            // Every template owns a schedule dated -1, which keeps it out of dated queries.
            assertEquals(-1, dataBase.getSchedule(template.getScheduleId()).getScheduleDate());
        }
        // Seeding creates a single settings row with id 1.
        assertEquals(1, dataBase.getSettings().getId());

        PreferenceManager prefs = PreferenceManager.getInstance(app);
        // Every activity id kept in the preferences must name a stored activity after seeding.
        assertNotNull(dataBase.getActivity(prefs.getFastCheckInActivityId()));
        assertNotNull(dataBase.getActivity(prefs.getAllowanceActivityId()));
        assertNotNull(dataBase.getActivity(prefs.getBonusCalcActivityId()));
        assertNotNull(dataBase.getActivity(prefs.getResetOvertimeBalanceActivityId()));
    }

    @Test
    public void dayScheduleAndTimeSheetsRoundTrip() {
        dataBase.open();
        // open() may be called again before close()
        dataBase.open();
        WorkingDayItem monday = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(2);

        Schedule schedule = new Schedule(450, DATE);
        schedule.setWorkingDayItem(monday);
        // Reassigned because insertSchedule returns the stored schedule together with its new id.
        schedule = dataBase.insertSchedule(schedule);

        Schedule read = dataBase.getSchedule(DATE);
        assertEquals(schedule.getId(), read.getId());
        assertEquals(450, read.getOffset());
        assertEquals(2, read.getWorkingDayItemId());
        // Matching condition ids show that reading a schedule also loads its weekday item with
        // that item's conditions and alerts.
        assertEquals(monday.getCondition1().getId(), read.getWorkingDayItem().getCondition1().getId());
        assertNotNull(read.getWorkingDayItem().getAlert1());
        // Lookup is by the exact date key, so a day later finds nothing.
        assertNull(dataBase.getSchedule(DATE + DAY));

        int activityId = dataBase.getAllActivity().get(0).getId();
        // Checked below: amount 12.5, comment, end 17 * 60 (updated to 18 * 60), start 9 * 60,
        // break 30 and a red check-out button.
        TimeSheet sheet = new TimeSheet(12.5f, "meeting", 17 * 60, 9 * 60, -1, 30, 0, activityId, schedule.getId(),
                TimeSheet.CheckInOutButtonColor.GREEN, TimeSheet.CheckInOutButtonColor.RED);
        TimeSheet stored = dataBase.insertTimesheet(sheet);
        assertTrue(stored.getId() > 0);

        stored.setEndTime(18 * 60);
        // The update is read back through getAllTimeSheet for the schedule, not by the sheet's id.
        dataBase.updateTimesheet(stored);
        Vector<TimeSheet> sheets = dataBase.getAllTimeSheet(read);
        assertEquals(1, sheets.size());
        TimeSheet back = sheets.get(0);
        assertEquals("meeting", back.getComments());
        assertEquals(18 * 60, back.getEndTime());
        assertEquals(9 * 60, back.getStartTime());
        assertEquals(30, back.getBreakTime());
        assertEquals(12.5f, back.getAmount(), 0.001);
        assertEquals(TimeSheet.CheckInOutButtonColor.RED, back.getCheckOutBtnColor());

        dataBase.deleteTimesheet(back);
        // The sheet is removed first and the schedule's list checked empty before the schedule
        // itself is deleted.
        assertEquals(0, dataBase.getAllTimeSheet(read).size());
        dataBase.deleteSchedule(read);
        assertNull(dataBase.getSchedule(DATE));
    }

    @Test
    public void insertTimesheetForAMissingScheduleReturnsTheSheetUnstored() {
        dataBase.open();
        int stored = dataBase.getAllTimeSheet().size();
        // Schedule 999999 doesn't exist in a freshly seeded database.
        TimeSheet sheet = new TimeSheet(0, "", 60, 0, -1, 0, 0, 1, 999999,
                TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);

        TimeSheet result = dataBase.insertTimesheet(sheet);

        assertNotNull(result);
        // The sheet comes back with id -1 rather than null, and the row count is unchanged, so
        // callers have to check the id to know whether it was stored.
        assertEquals(-1, result.getId());
        assertEquals(stored, dataBase.getAllTimeSheet().size());
    }

    @Test
    public void datedScheduleQueriesLeaveTemplatesOut() {
        dataBase.open();
        int templates = dataBase.getAllTemplates().size();
        dataBase.insertSchedule(new Schedule(480, DATE));
        dataBase.insertSchedule(new Schedule(480, DATE + DAY));

        // Counts only the two dated schedules up to that key, while the no-argument form below
        // also counts the template schedules.
        Vector<Schedule> upToNow = dataBase.getAllSchedule(DATE + DAY);
        assertEquals(2, upToNow.size());
        // DESC puts the later day first.
        Vector<Schedule> descending = dataBase.getAllSchedule(DATE + DAY, "DESC");
        assertEquals(DATE + DAY, descending.get(0).getScheduleDate());
        // A range from DATE to DATE yields that one day, so the single date is included at both
        // ends.
        assertEquals(1, dataBase.getAllSchedule(DATE, DATE).size());
        assertEquals(templates + 2, dataBase.getAllSchedule().size());

        // The free-version pruning deletes every schedule these return; templates must survive.
        for (Schedule schedule : upToNow) {
            dataBase.deleteSchedule(schedule);
        }
        assertEquals(templates, dataBase.getAllTemplates().size());
        assertEquals(templates, dataBase.getAllSchedule().size());
    }

    @Test
    public void weekdayRowsGetIdsOneToSevenAfterTheWipe() {
        dataBase.open();
        // After removeAllData no activities are left; the weekday table must also restart its ids.
        dataBase.removeAllData();
        assertEquals(0, dataBase.getAllActivity().size());

        // The DAO works directly on the SQLiteDatabase that getDatabase() exposes.
        WorkingDayDao dao = new WorkingDayDao(dataBase.getDatabase());
        for (int day = 1; day <= 7; day++) {
            // Each insert returns the new row id, which must run from 1 to 7 so that a day's
            // number equals its row id, as getWorkingDayItem(day) expects.
            long id = dao.insert(new WorkingDayItem(-1, true, 480, -1, -1, true, -1, -1));
            assertEquals(day, id);
        }
    }

    @Test
    public void olderSchemaUpgradesInPlace() {
        // The file name DataBase opens, so open() finds this older file instead of creating a new
        // one.
        File file = app.getDatabasePath("com.drarodex.app.database");
        file.getParentFile().mkdirs();
        // Built with plain SQLiteDatabase, so no creation or upgrade logic of the app runs while
        // the old layout is written.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 8 layout: no amount_style/default_break, no working_day_item_id, no
        // condition, alert or working-day tables.
        old.execSQL("create table activity_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,activity_title text,allowance REAL,amount REAL,estimated_mode integer,break_flat_hours integer DEFAULT 1,own_account integer DEFAULT 0,hourly_rate REAL DEFAULT 1,flat_mode integer,isenable integer,offset_value integer,override_reduce integer,show_amount integer,subsequence integer,use_default integer,activity_allowance REAL );");
        old.execSQL("create table my_template_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,subsequence integer,template_name text not null,schedule_id integer );");
        old.execSQL("create table schedule_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,offset REAL,schedule_date integer );");
        old.execSQL("create table settings_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,settings_name text,settings_day_template_id integer );");
        old.execSQL("create table settings_day_template_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,days integer,tempalte_enable integer,schedule_id integer,settings_day_template_id integer );");
        old.execSQL("create table timesheets_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,amount REAL,comments text,end_time integer,start_time integer,flat_time integer,break_time integer,subsequence integer,activity_id integer,schedule_id integer,timee_sheet_check_in_color integer,timee_sheet_check_out_color integer,time_sheet_amount_manual integer default 0 );");
        // Only title, hourly rate, flat_mode 0 and the enabled flag are set; the migration must
        // fill in amount style and break default.
        ContentValues activity = new ContentValues();
        activity.put("id", 5);
        activity.put("activity_title", "Old work");
        activity.put("hourly_rate", 1.5f);
        activity.put("flat_mode", 0);
        activity.put("isenable", 1);
        old.insert("activity_table", null, activity);
        // Schedule 3 and sheet 9 get fixed ids, and the sheet points to schedule 3, so the
        // assertions show that ids and links survive the upgrade.
        old.execSQL("insert into schedule_table (id, offset, schedule_date) values (3, 420, " + DATE + ")");
        // The check-out colour is stored as 2 and is expected back as RED.
        old.execSQL("insert into timesheets_table (id, comments, end_time, start_time, activity_id, schedule_id, timee_sheet_check_in_color, timee_sheet_check_out_color) values (9, 'kept', 600, 480, 5, 3, 1, 2)");
        // User version 8 makes the open below run every upgrade step from version 8 onward.
        old.setVersion(8);
        old.close();

        // Seven flags, Monday first: Monday to Thursday are shown, Friday and Saturday are hidden,
        // Sunday is shown.
        PreferenceManager.getInstance(app).setShowDays(true, true, true, true, false, false, true);
        dataBase.open();

        OvertimeActivity migrated = dataBase.getActivity(5);
        assertEquals("Old work", migrated.getTitle());
        assertEquals(1.5f, migrated.getHourlyRate(), 0.001);
        // flat_mode 0 becomes the hourly amount style, and the break default becomes 30.
        assertEquals(OvertimeActivity.AmountStyle.HOURLY, migrated.getAmountStyle());
        assertEquals(30, migrated.getBreakDefault());
        // The upgrade appends that default activity after the existing rows, so it comes last.
        assertEquals(app.getString(com.drarodex.app.R.string.DEFAULT_ACTIVITY_WORK_INCL_HOURLY_PAY),
                dataBase.getAllActivity().lastElement().getTitle());

        Schedule schedule = dataBase.getSchedule(DATE);
        assertEquals(3, schedule.getId());
        // A schedule from before weekday items is given working_day_item_id -1.
        assertEquals(-1, schedule.getWorkingDayItemId());
        TimeSheet sheet = dataBase.getAllTimeSheet(schedule).get(0);
        assertEquals("kept", sheet.getComments());
        assertEquals(TimeSheet.CheckInOutButtonColor.RED, sheet.getCheckOutBtnColor());

        // The weekday rows come from the stored show-days preference (Monday first; day 1 = Sunday).
        DatabaseManager manager = MyOvertimeApplication.get().getDbManager();
        // Day 1 is Sunday, flag 7 (true); day 6 is Friday, flag 5 (false); day 2 is Monday, flag 1
        // (true).
        assertTrue(manager.getWorkingDayItem(1).isShowDay());
        assertFalse(manager.getWorkingDayItem(6).isShowDay());
        assertTrue(manager.getWorkingDayItem(2).isShowDay());
        assertEquals(Alert.AlertType.OFFSET, manager.getWorkingDayItem(2).getAlert1().getAlertType());
    }

    @Test
    public void version5UpgradeKeepsTheVacationAndFastCheckInIds() {
        // read back by subsequence: Other (3), Fast (2), then the vacation (1)
        SQLiteDatabase old = oldFile("");
        // The schedule table is added here without working_day_item_id, as in the oldest layout.
        old.execSQL("create table schedule_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,offset REAL,schedule_date integer );");
        // The assertions below need allowance id 1 and fast check-in id 2 after the upgrade, so
        // ids, not the read order, must decide which activity is which.
        activity(old, 1, app.getString(com.drarodex.app.R.string.DEFAULT_ACTIVITY_VACATION_2012), 3);
        activity(old, 2, "Fast", 2);
        activity(old, 3, "Other", 1);
        old.setVersion(5);
        old.close();
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        // Set before open() so the upgrade starts with fast check-in 2 and must keep it.
        prefs.setFastCheckInActivity(2);

        dataBase.open();

        assertEquals(1, prefs.getAllowanceActivityId());
        assertEquals(2, prefs.getFastCheckInActivityId());
    }

    @Test
    public void version9UpgradeGivesTheWeekdaysTheirAlerts() {
        weekdayFile(9);

        dataBase.open();

        // Day 2 is Monday, whose row the older file gave offset 450.
        WorkingDayItem monday = MyOvertimeApplication.get().getDbManager().getWorkingDayItem(2);
        assertEquals(450, monday.getOffset());
        assertEquals(Alert.AlertType.OFFSET, monday.getAlert1().getAlertType());
        assertEquals(Alert.AlertType.NONE, monday.getAlert2().getAlertType());
    }

    @Test
    public void upgradeKeepsASingleDefaultWorkActivity() {
        weekdayFile(10);

        dataBase.open();

        String work = app.getString(com.drarodex.app.R.string.DEFAULT_ACTIVITY_WORK_INCL_HOURLY_PAY);
        int count = 0;
        // Counts activities by title, since a duplicate would carry a new id.
        for (OvertimeActivity activity : dataBase.getAllActivity()) {
            if (activity.getTitle().equals(work)) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    /**
     * An older file with the tables that versions 5 to 10 share; activity_table in the version 8
     * layout plus the given columns.
     */
    private SQLiteDatabase oldFile(String activityColumns) {
        File file = app.getDatabasePath("com.drarodex.app.database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // activityColumns is spliced in just before the closing parenthesis, so it must begin with
        // a comma, as ",amount_style INTEGER DEFAULT 0" does; an empty string gives the plain
        // layout.
        old.execSQL("create table activity_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,activity_title text,allowance REAL,amount REAL,estimated_mode integer,break_flat_hours integer DEFAULT 1,own_account integer DEFAULT 0,hourly_rate REAL DEFAULT 1,flat_mode integer,isenable integer,offset_value integer,override_reduce integer,show_amount integer,subsequence integer,use_default integer,activity_allowance REAL" + activityColumns + " );");
        old.execSQL("create table my_template_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,subsequence integer,template_name text not null,schedule_id integer );");
        old.execSQL("create table settings_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,settings_name text,settings_day_template_id integer );");
        old.execSQL("create table settings_day_template_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,days integer,tempalte_enable integer,schedule_id integer,settings_day_template_id integer );");
        old.execSQL("create table timesheets_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,amount REAL,comments text,end_time integer,start_time integer,flat_time integer,break_time integer,subsequence integer,activity_id integer,schedule_id integer,timee_sheet_check_in_color integer,timee_sheet_check_out_color integer,time_sheet_amount_manual integer default 0 );");
        // Returned open, without a schedule table, whose layout differs by version; the caller
        // adds it, sets the version and closes the file.
        return old;
    }

    /**
     * A version 9 or 10 file: weekdays and conditions but no alerts, and the default work activity.
     */
    private void weekdayFile(int version) {
        // Adds amount_style to activities, working_day_item_id to schedules, and the condition and
        // weekday tables, but no alert table.
        SQLiteDatabase old = oldFile(",amount_style INTEGER DEFAULT 0");
        old.execSQL("create table schedule_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,offset REAL,schedule_date integer, working_day_item_id INTEGER DEFAULT -1 );");
        old.execSQL("CREATE TABLE condition_table (id INTEGER PRIMARY KEY AUTOINCREMENT,condition integer,condition_time integer,condition_hour integer,condition_factor REAL);");
        old.execSQL("CREATE TABLE set_working_days_table (id INTEGER PRIMARY KEY AUTOINCREMENT,show_days integer,offset integer,condition_one integer,condition_two integer,add_to_balance integer default 1);");
        // Two conditions, ids 1 and 2, which Monday's row refers to.
        old.execSQL("insert into condition_table (id, condition, condition_time, condition_hour, condition_factor) values (1, 0, -1, -1, 1), (2, 0, -1, -1, 1)");
        // Only Monday's row, id 2, with offset 450, which must read back unchanged after the
        // upgrade.
        old.execSQL("insert into set_working_days_table (id, show_days, offset, condition_one, condition_two) values (2, 1, 450, 1, 2)");
        // The default work activity already exists, so an upgrade that adds it again would leave
        // two.
        activity(old, 1, app.getString(com.drarodex.app.R.string.DEFAULT_ACTIVITY_WORK_INCL_HOURLY_PAY), 7);
        old.setVersion(version);
        old.close();
    }

    private static void activity(SQLiteDatabase db, int id, String title, int subsequence) {
        // Only id, title, subsequence and the enabled flag are set; the other columns take their
        // defaults or null.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("activity_title", title);
        values.put("subsequence", subsequence);
        values.put("isenable", 1);
        db.insert("activity_table", null, values);
    }
}
