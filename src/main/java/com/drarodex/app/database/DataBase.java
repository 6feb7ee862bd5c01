/*
 * Maps the app's model objects to and from the SQLite tables through one DBHelper. open() fetches
 * the writable handle and, when the handle has changed, builds the working day, condition and
 * alert DAOs on it; close() closes the helper. Each table has a ContentValues builder for writes
 * and a query helper that reads a fixed projection by position. Activity, schedule, timesheet and
 * template inserts read their row back, so the caller gets the assigned id. Schedule reads then
 * attach their working day item through the DAOs.
 */
package com.drarodex.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.database.dao.AlertDao;
import com.drarodex.app.database.dao.ConditionDao;
import com.drarodex.app.database.dao.WorkingDayDao;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.Settings;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.PreferenceManager;

import java.io.IOException;
import java.util.Vector;

/**
 * Data access for timesheets, schedules, activities, templates and settings. Working days,
 * conditions and alerts are handled by DatabaseManager; here they are only read to resolve the
 * working day item of each schedule. Every call needs open() first. List getters never return
 * null.
 */
public class DataBase {

    /**
     * Column order of every projection below is the position order the cursor readers use, so
     * the reads do not depend on the physical column order of an upgraded file.
     */
    private static final String[] ACTIVITY_COLUMNS = {
            "id",
            "activity_title",
            "allowance",
            "amount",
            "estimated_mode",
            "break_flat_hours",
            "own_account",
            "hourly_rate",
            "flat_mode",
            "isenable",
            "offset_value",
            "override_reduce",
            "show_amount",
            "subsequence",
            "use_default",
            "activity_allowance",
            "amount_style",
            "default_break",
    };

    /**
     * querySchedules reads these as id, offset, schedule_date and working_day_item_id, in that
     * order.
     */
    private static final String[] SCHEDULE_COLUMNS = {
            "id",
            "offset",
            "schedule_date",
            "working_day_item_id",
    };

    /**
     * Indexes 0 to 11 go to the TimeSheet constructor in order, and index 12 goes to
     * setAmountManual.
     */
    private static final String[] TIMESHEET_COLUMNS = {
            "id",
            "amount",
            "comments",
            "end_time",
            "start_time",
            "flat_time",
            "break_time",
            "subsequence",
            "activity_id",
            "schedule_id",
            "timee_sheet_check_in_color",
            "timee_sheet_check_out_color",
            "time_sheet_amount_manual",
    };

    /**
     * Shared by getAllTemplates and insertMyTemplate, which both read positions 0 to 3 the same
     * way.
     */
    private static final String[] TEMPLATE_COLUMNS = {
            "id",
            "subsequence",
            "template_name",
            "schedule_id",
    };

    /**
     * Read by position in queryDayTemplates; index 2 is the enable flag, stored as 1 or 0.
     */
    private static final String[] DAY_TEMPLATE_COLUMNS = {
            "id",
            "days",
            "tempalte_enable",
            "schedule_id",
            "settings_day_template_id",
    };

    /**
     * Used only to read the day rate when an activity's allowance days are derived.
     */
    private Context context;
    /**
     * Created in the constructor; no file is touched until open().
     */
    private DBHelper dbHelper;
    /**
     * Null until the first open(); after close() it still points at the closed handle until open()
     * runs again.
     */
    private SQLiteDatabase db;

    /**
     * Bound to db; open() replaces all three whenever the handle changes.
     */
    private WorkingDayDao workingDayDao;
    private ConditionDao conditionDao;
    private AlertDao alertDao;

    public DataBase(Context context) {
        this(context, false);
    }

    /**
     * With isImport true, a file created by the first open gets the schema only, without the
     * seeded rows (see DBHelper.onCreate).
     */
    public DataBase(Context context, boolean isImport) {
        this.context = context;
        this.dbHelper = new DBHelper(context, isImport);
    }

    /**
     * Safe to call again while open (the helper hands back the same handle) and after close (a
     * new handle is opened). The DAOs are rebuilt only when the handle changes.
     */
    public void open() {
        // The first call may create or upgrade the file, so it can be slow, and it throws if the
        // file cannot be opened.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Compared by identity, so the same open handle keeps the existing DAOs.
        if (database != db) {
            db = database;
            workingDayDao = new WorkingDayDao(db);
            conditionDao = new ConditionDao(db);
            alertDao = new AlertDao(db);
        }
    }

    public void close() {
        // Closes the handle through the helper; call open() again before any further query.
        dbHelper.close();
    }

    /**
     * Hands out the handle from the last open(), or null before any open().
     */
    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Closes this helper and copies the file at dbPath over the database file. Returns false when
     * that file does not exist.
     */
    public boolean importDatabase(String dbPath) throws IOException {
        return dbHelper.importDatabase(dbPath);
    }

    /**
     * Empties every table, children first because foreign keys are enforced, and resets the
     * AUTOINCREMENT counters so restored weekday rows get ids 1..7 again.
     */
    public void removeAllData() {
        String[] tables = {
                "timesheets_table",
                "my_template_table",
                "settings_day_template_table",
                "schedule_table",
                "settings_table",
                "activity_table",
                "set_working_days_table",
                "condition_table",
                "alert_table",
                "sqlite_sequence",
        };
        // All deletes run in one transaction: if any of them throws, endTransaction runs without
        // the success mark and rolls every table back, so the file is never left half emptied.
        db.beginTransaction();
        try {
            for (String table : tables) {
                // A null where clause deletes every row of the table.
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //********************* Activities **********************

    public Vector<OvertimeActivity> getAllActivity() {
        // All activities, disabled ones included, ordered by subsequence and then by id.
        return queryActivities(null, null);
    }

    public Vector<OvertimeActivity> getAllEnabledActivity() {
        // isenable holds 1 or 0, as activityValues writes it.
        return queryActivities("isenable = 1", null);
    }

    /**
     * Returns null when no activity has this id.
     */
    public OvertimeActivity getActivity(int id) {
        // The id is passed as a bound argument, not as part of the SQL text.
        Vector<OvertimeActivity> activities = queryActivities("id = ?", new String[]{String.valueOf(id)});
        return activities.isEmpty() ? null : activities.get(0);
    }

    /**
     * The id is not written, so the table assigns a new one. Returns the stored row, or the
     * activity unchanged when the insert fails.
     */
    public OvertimeActivity insertActivity(OvertimeActivity activity) {
        // insert returns the new row id, or -1 when the row is rejected.
        long id = db.insert("activity_table", null, activityValues(activity));
        if (id == -1) {
            return activity;
        }
        // Read back through queryActivities, so the caller gets the assigned id and the values as
        // they were stored.
        OvertimeActivity inserted = getActivity((int) id);
        return inserted == null ? activity : inserted;
    }

    public void updateActivity(OvertimeActivity activity) {
        // Writes every column except id; an id that matches no row changes nothing and raises no
        // error.
        db.update("activity_table", activityValues(activity), "id = ?", new String[]{String.valueOf(activity.getId())});
    }

    /**
     * Booleans are stored as 1 or 0, and the id is never included.
     */
    private ContentValues activityValues(OvertimeActivity activity) {
        ContentValues values = new ContentValues();
        values.put("activity_title", activity.getTitle());
        values.put("allowance", activity.getAllowance());
        values.put("amount", activity.getAmount());
        values.put("estimated_mode", activity.isEstimateMode() ? 1 : 0);
        values.put("break_flat_hours", activity.isBreakFlatHours() ? 1 : 0);
        values.put("own_account", activity.isOwnAccount() ? 1 : 0);
        values.put("hourly_rate", activity.getHourlyRate());
        values.put("flat_mode", activity.isFlatMode() ? 1 : 0);
        values.put("isenable", activity.isEnable() ? 1 : 0);
        values.put("offset_value", activity.getOffsetValue());
        values.put("override_reduce", activity.isOvertimeReduce() ? 1 : 0);
        values.put("show_amount", activity.isShowAmount() ? 1 : 0);
        values.put("subsequence", activity.getSubsequence());
        values.put("use_default", activity.isUserDefault() ? 1 : 0);
        // A restored activity keeps its allowance days. Otherwise (-1) they are computed like
        // DBHelper and ActivityTable do: allowance divided by the day rate, truncated.
        float allowanceDays = activity.getAllowanceDays();
        if (allowanceDays < 0) {
            // For example, an allowance of 20 at a day rate of 8 gives 2.5, which is stored as 2.
            allowanceDays = (int) (activity.getAllowance() / PreferenceManager.getInstance(context).getFormulaDayRate());
        }
        values.put("activity_allowance", allowanceDays);
        // Stored as the enum's ordinal and read back with values()[...], so reordering AmountStyle
        // changes the meaning of rows already stored.
        values.put("amount_style", activity.getAmountStyle().ordinal());
        values.put("default_break", activity.getBreakDefault());
        return values;
    }

    private Vector<OvertimeActivity> queryActivities(String where, String[] args) {
        Vector<OvertimeActivity> activities = new Vector<>();
        // Ordered by subsequence, with id breaking ties.
        Cursor cursor = db.query("activity_table", ACTIVITY_COLUMNS, where, args, null, null, "subsequence, id");
        while (cursor.moveToNext()) {
            // The arguments follow the constructor, not the projection: after columns 0 to 4 come
            // 8 to 14, then 5, 6, 7, 15, 16 and 17.
            activities.add(new OvertimeActivity(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4) == 1, cursor.getInt(8) == 1,
                    cursor.getInt(9) == 1, cursor.getInt(10), cursor.getInt(11) == 1, cursor.getInt(12) == 1, cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1,
                    cursor.getFloat(7), cursor.getFloat(15),
                    OvertimeActivity.AmountStyle.values()[cursor.getInt(16)], cursor.getInt(17)));
        }
        cursor.close();
        return activities;
    }

    //********************* Schedules **********************

    /**
     * Every schedule, template schedules included, for the backup.
     */
    public Vector<Schedule> getAllSchedule() {
        // No date filter and ordered by id, so template schedules with negative dates are
        // included.
        return querySchedules(null, null, "id", null);
    }

    /**
     * Dated schedules up to and including date, oldest first. Template schedules (negative date)
     * are left out: callers delete what this returns, and templates are still referenced.
     */
    public Vector<Schedule> getAllSchedule(long date) {
        return getAllSchedule(date, "ASC");
    }

    /**
     * Same as getAllSchedule(long), sorted by date in the given direction ("ASC" or "DESC").
     */
    public Vector<Schedule> getAllSchedule(long date, String order) {
        // The lower bound of 0 is what leaves out the template schedules.
        return querySchedules("schedule_date >= 0 AND schedule_date <= ?", new String[]{String.valueOf(date)},
                "schedule_date " + sortDirection(order), null);
    }

    /**
     * Schedules dated from..to, both inclusive, oldest first.
     */
    public Vector<Schedule> getAllSchedule(long from, long to) {
        // Unlike getAllSchedule(long), nothing here leaves out negative dates, so a from below 0
        // also returns template schedules.
        return querySchedules("schedule_date BETWEEN ? AND ?", new String[]{String.valueOf(from), String.valueOf(to)},
                "schedule_date ASC", null);
    }

    /**
     * Schedules dated from..to, both inclusive. Despite the name the direction comes from order
     * ("ASC" or "DESC").
     */
    public Vector<Schedule> getAllScheduleDESC(long from, long to, String order) {
        return querySchedules("schedule_date BETWEEN ? AND ?", new String[]{String.valueOf(from), String.valueOf(to)},
                "schedule_date " + sortDirection(order), null);
    }

    /**
     * By row id. Returns null when absent.
     */
    public Schedule getSchedule(int id) {
        Vector<Schedule> schedules = querySchedules("id = ?", new String[]{String.valueOf(id)}, null, null);
        return schedules.isEmpty() ? null : schedules.get(0);
    }

    /**
     * By day (midnight GMT of the local date). Returns null when the day has no schedule.
     */
    public Schedule getSchedule(long date) {
        // Limit 1, ordered by id: if a day holds several schedules, the oldest row wins.
        Vector<Schedule> schedules = querySchedules("schedule_date = ?", new String[]{String.valueOf(date)}, "id", "1");
        return schedules.isEmpty() ? null : schedules.get(0);
    }

    /**
     * The id is not written. Returns the stored row with its working day item, or the schedule
     * unchanged when the insert fails.
     */
    public Schedule insertSchedule(Schedule schedule) {
        // scheduleValues leaves out the id, so the table assigns one.
        long id = db.insert("schedule_table", null, scheduleValues(schedule));
        if (id == -1) {
            return schedule;
        }
        // Read back through querySchedules, so the result also carries its working day item.
        Schedule inserted = getSchedule((int) id);
        return inserted == null ? schedule : inserted;
    }

    public void updateSchedule(Schedule schedule) {
        db.update("schedule_table", scheduleValues(schedule), "id = ?", new String[]{String.valueOf(schedule.getId())});
    }

    /**
     * Its timesheets have to be deleted first, or the foreign key makes this throw.
     */
    public void deleteSchedule(Schedule schedule) {
        // Only the schedule row is removed; templates or day templates that name it are not
        // touched here.
        db.delete("schedule_table", "id = ?", new String[]{String.valueOf(schedule.getId())});
    }

    private ContentValues scheduleValues(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put("offset", schedule.getOffset());
        // The milliseconds of midnight GMT for a dated day; template schedules carry a negative
        // value.
        values.put("schedule_date", schedule.getScheduleDate());
        // Schedule.setWorkingDayItem keeps the id in step, and some callers change only the id.
        values.put("working_day_item_id", schedule.getWorkingDayItemId());
        return values;
    }

    private Vector<Schedule> querySchedules(String where, String[] args, String orderBy, String limit) {
        Vector<Schedule> schedules = new Vector<>();
        // A null where clause returns all rows, and limit is passed through as SQL text.
        Cursor cursor = db.query("schedule_table", SCHEDULE_COLUMNS, where, args, null, null, orderBy, limit);
        while (cursor.moveToNext()) {
            // offset is declared REAL but held as int minutes.
            schedules.add(new Schedule(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getInt(3)));
        }
        cursor.close();

        // Resolved only after the cursor is closed. Each schedule with an item costs up to five
        // more lookups: the item, two conditions and two alerts.
        for (Schedule schedule : schedules) {
            resolveWorkingDayItem(schedule);
        }
        return schedules;
    }

    /**
     * Attaches the working day item with its conditions and alerts, the same way
     * DatabaseManager.getWorkingDayItem does. Nothing is attached for -1 or a missing row.
     */
    private void resolveWorkingDayItem(Schedule schedule) {
        // -1 marks a schedule without a working day item.
        if (schedule.getWorkingDayItemId() == -1) {
            return;
        }
        WorkingDayItem workingDayItem = workingDayDao.get(schedule.getWorkingDayItemId());
        if (workingDayItem != null) {
            workingDayItem.setCondition1(conditionDao.get(workingDayItem.getCondition1Id()));
            workingDayItem.setCondition2(conditionDao.get(workingDayItem.getCondition2Id()));

            workingDayItem.setAlert1(alertDao.get(workingDayItem.getAlert1Id()));
            workingDayItem.setAlert2(alertDao.get(workingDayItem.getAlert2Id()));
            // Left unset when the id names no row, so the schedule keeps whatever item its
            // constructor gave it.
            schedule.setWorkingDayItem(workingDayItem);
        }
    }

    /**
     * Only "DESC" (any case) sorts descending; anything else sorts ascending.
     */
    private static String sortDirection(String order) {
        // For example, "desc" gives DESC, while null or "up" gives ASC, because equalsIgnoreCase
        // is false for them.
        return "DESC".equalsIgnoreCase(order) ? "DESC" : "ASC";
    }

    //********************* Timesheets **********************

    /**
     * Every timesheet, for the backup.
     */
    public Vector<TimeSheet> getAllTimeSheet() {
        // Ordered by id across all schedules.
        return queryTimeSheets(null, null);
    }

    /**
     * The schedule's timesheets in insertion order, so the last one is the newest. An empty list
     * for a null schedule.
     */
    public Vector<TimeSheet> getAllTimeSheet(Schedule schedule) {
        if (schedule == null) {
            return new Vector<>();
        }
        // Matches on the schedule's id alone; its date is not used.
        return queryTimeSheets("schedule_id = ?", new String[]{String.valueOf(schedule.getId())});
    }

    /**
     * Returns null when no timesheet has this id.
     */
    public TimeSheet getTimeSheet(int id) {
        Vector<TimeSheet> timeSheets = queryTimeSheets("id = ?", new String[]{String.valueOf(id)});
        return timeSheets.isEmpty() ? null : timeSheets.get(0);
    }

    /**
     * The id is not written, so a sheet copied from another schedule gets a new row. Returns the
     * stored row with its new id, or the sheet unchanged (id as passed) when the insert fails,
     * e.g. for a schedule_id that does not exist.
     */
    public TimeSheet insertTimesheet(TimeSheet timeSheet) {
        // insert returns -1 instead of throwing when a constraint rejects the row.
        long id = db.insert("timesheets_table", null, timeSheetValues(timeSheet));
        if (id == -1) {
            return timeSheet;
        }
        // Read back by the new id, so the caller holds the stored row.
        TimeSheet inserted = getTimeSheet((int) id);
        return inserted == null ? timeSheet : inserted;
    }

    public void updateTimesheet(TimeSheet timeSheet) {
        // Every column except id is rewritten; a sheet whose id matches no row is not inserted.
        db.update("timesheets_table", timeSheetValues(timeSheet), "id = ?", new String[]{String.valueOf(timeSheet.getId())});
    }

    public void deleteTimesheet(TimeSheet timeSheet) {
        // Deletes by id only; the activity and the schedule the sheet points to stay.
        db.delete("timesheets_table", "id = ?", new String[]{String.valueOf(timeSheet.getId())});
    }

    /**
     * Used by insert and update alike, so the id column is never written.
     */
    private ContentValues timeSheetValues(TimeSheet timeSheet) {
        ContentValues values = new ContentValues();
        values.put("amount", timeSheet.getAmount());
        values.put("comments", timeSheet.getComments());
        values.put("end_time", timeSheet.getEndTime());
        values.put("start_time", timeSheet.getStartTime());
        values.put("flat_time", timeSheet.getFlatTime());
        values.put("break_time", timeSheet.getBreakTime());
        values.put("subsequence", timeSheet.getSubsequence());
        values.put("activity_id", timeSheet.getActivityId());
        values.put("schedule_id", timeSheet.getScheduleId());
        // Colors are stored as ordinals and read back with values()[...], so the order of
        // CheckInOutButtonColor is part of the stored data.
        values.put("timee_sheet_check_in_color", timeSheet.getCheckInBtnColor().ordinal());
        values.put("timee_sheet_check_out_color", timeSheet.getCheckOutBtnColor().ordinal());
        values.put("time_sheet_amount_manual", timeSheet.isAmountManual() ? 1 : 0);
        return values;
    }

    private Vector<TimeSheet> queryTimeSheets(String where, String[] args) {
        Vector<TimeSheet> timeSheets = new Vector<>();
        Cursor cursor = db.query("timesheets_table", TIMESHEET_COLUMNS, where, args, null, null, "id");
        while (cursor.moveToNext()) {
            // Seeded template sheets have NULL colors, which read as 0 (GREY).
            TimeSheet timeSheet = new TimeSheet(cursor.getInt(0), cursor.getFloat(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9),
                    TimeSheet.CheckInOutButtonColor.values()[cursor.getInt(10)], TimeSheet.CheckInOutButtonColor.values()[cursor.getInt(11)]);
            // Stored as 1 or 0; any other value reads as false.
            timeSheet.setAmountManual(cursor.getInt(12) == 1);
            timeSheets.add(timeSheet);
        }
        cursor.close();
        return timeSheets;
    }

    //********************* Templates **********************

    public Vector<MyTemplate> getAllTemplates() {
        Vector<MyTemplate> templates = new Vector<>();
        // Same order as the activities: subsequence, then id.
        Cursor cursor = db.query("my_template_table", TEMPLATE_COLUMNS, null, null, null, null, "subsequence, id");
        while (cursor.moveToNext()) {
            templates.add(new MyTemplate(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
        }
        cursor.close();
        return templates;
    }

    /**
     * Writes the template's id only when it has one (> 0), as a restore does. Returns the stored
     * row, or null when the insert fails (e.g. its schedule does not exist).
     */
    public MyTemplate insertMyTemplate(MyTemplate template) {
        ContentValues values = new ContentValues();
        // An id of 0 or below is left out so the table assigns one; a restore passes its saved id
        // through.
        if (template.getId() > 0) {
            values.put("id", template.getId());
        }
        values.put("subsequence", template.getSubSequence());
        values.put("template_name", template.getName());
        values.put("schedule_id", template.getScheduleId());

        long id = db.insert("my_template_table", null, values);
        if (id == -1) {
            return null;
        }
        MyTemplate inserted = null;
        // Read back directly by the returned row id; the result is null if the row is not found.
        Cursor cursor = db.query("my_template_table", TEMPLATE_COLUMNS, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToNext()) {
            inserted = new MyTemplate(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3));
        }
        cursor.close();
        return inserted;
    }

    public void updateMyTemplate(MyTemplate template) {
        // The id serves only as the key; the name, subsequence and schedule are all rewritten.
        ContentValues values = new ContentValues();
        values.put("template_name", template.getName());
        values.put("subsequence", template.getSubSequence());
        values.put("schedule_id", template.getScheduleId());
        db.update("my_template_table", values, "id = ?", new String[]{String.valueOf(template.getId())});
    }

    //********************* Settings **********************

    /**
     * The first settings row (the seed writes id 1), or null on an empty table.
     */
    public Settings getSettings() {
        Settings settings = null;
        // Ordered by id with limit 1, so any further rows are ignored.
        Cursor cursor = db.query("settings_table", new String[]{"id", "settings_name"}, null, null, null, null, "id", "1");
        if (cursor.moveToNext()) {
            settings = new Settings(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return settings;
    }

    /**
     * Written with its own id, because day templates refer to it.
     */
    public void insertSetting(Settings settings) {
        ContentValues values = new ContentValues();
        // The insert's result is ignored, so a rejected row is not reported.
        values.put("id", settings.getId());
        values.put("settings_name", settings.getName());
        db.insert("settings_table", null, values);
    }

    public Vector<SettingsDayTemplate> getAllSettingsDayTemplate() {
        return queryDayTemplates(null, null);
    }

    /**
     * day is Calendar.DAY_OF_WEEK (1..7). Returns null when that day has no template.
     */
    public SettingsDayTemplate getSettingsDayTemplate(int day) {
        Vector<SettingsDayTemplate> dayTemplates = queryDayTemplates("days = ?", new String[]{String.valueOf(day)});
        return dayTemplates.isEmpty() ? null : dayTemplates.get(0);
    }

    /**
     * Written with its own id (callers use the day number), so templates can be matched by id.
     */
    public void insertSettingsDayTemplate(SettingsDayTemplate dayTemplate) {
        ContentValues values = new ContentValues();
        // Same rule as for templates: only an id above 0 is written.
        if (dayTemplate.getId() > 0) {
            values.put("id", dayTemplate.getId());
        }
        values.put("days", dayTemplate.getDay());
        values.put("tempalte_enable", dayTemplate.isTemplateEnable() ? 1 : 0);
        values.put("schedule_id", dayTemplate.getScheduleId());
        // The settings row this day template belongs to.
        values.put("settings_day_template_id", dayTemplate.getSettingsId());
        // The result is ignored, so a failed insert leaves no trace here.
        db.insert("settings_day_template_table", null, values);
    }

    private Vector<SettingsDayTemplate> queryDayTemplates(String where, String[] args) {
        Vector<SettingsDayTemplate> dayTemplates = new Vector<>();
        // Ordered by day and then by id, so getSettingsDayTemplate takes the lowest id when a day
        // has several rows.
        Cursor cursor = db.query("settings_day_template_table", DAY_TEMPLATE_COLUMNS, where, args, null, null, "days, id");
        while (cursor.moveToNext()) {
            // Only a 1 in the enable column counts as enabled.
            dayTemplates.add(new SettingsDayTemplate(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2) == 1, cursor.getInt(3), cursor.getInt(4)));
        }
        cursor.close();
        return dayTemplates;
    }
}
