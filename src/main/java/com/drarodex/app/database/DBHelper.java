/*
 * Opens and versions the app's SQLite database. onCreate builds the template, schedule, settings
 * and timesheet tables itself and lets ActivityTable, ConditionTable, AlertTable and
 * WorkingDayItemTable build theirs; then, unless the helper was made for an import, it seeds
 * default rows. Seeding runs insertDefaults, which inserts the default activities and keeps
 * several of their ids in fields, and then insertTemplates, which reads those fields and looks up
 * more activities by title to build one schedule, one template and its timesheets per template
 * name. That order is required because the id fields stay 0 until insertDefaults sets them.
 * onUpgrade moves older databases forward by comparing oldVersion with fixed thresholds, saving
 * the timesheet rows before it rebuilds their table; onOpen enables foreign keys on writable
 * connections, and importDatabase copies a file over the database and reopens it through the same
 * path.
 */
package com.drarodex.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarodex.app.R;
import com.drarodex.app.database.tables.ActivityTable;
import com.drarodex.app.database.tables.AlertTable;
import com.drarodex.app.database.tables.ConditionTable;
import com.drarodex.app.database.tables.WorkingDayItemTable;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.Settings;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Single helper for the database named com.drarodex.app.database at version versionNum. The
 * activity id fields below are filled only while default rows are seeded in onCreate, and they are
 * read later in that same pass.
 */
class DBHelper extends SQLiteOpenHelper implements DataBaseConstants {

    /**
     * Id of the activity inserted for the template at index 1. It is set inside the
     * insertTemplates loop and read by the branches for indices 3, 4 and 16, which come later in
     * that loop, so it is 0 before index 1 runs.
     */
    private int atWorkActivityId;
    /**
     * Id of the breaks activity from insertDefaults, used for the second timesheet of the template
     * at index 16.
     */
    private int breakActivityId;
    /**
     * Used for string and array resources and PreferenceManager calls during create and upgrade,
     * and to locate the database file on import.
     */
    private Context context;
    /**
     * Id of the in-office activity, the first activity insertDefaults inserts; the templates at
     * indices 1, 2 and 9 attach their timesheets to it.
     */
    private int inOfficeActivityId;
    /**
     * When true, onCreate builds the tables without default rows and ActivityTable.onCrate
     * receives false. It is set only through the two-argument constructor.
     */
    private boolean isImport = false;
    /**
     * Id of the 1.5x overtime activity from insertDefaults, used by the template at index 10.
     */
    private int overtimePaid1x5Activity;
    /**
     * Id of the 2x overtime activity from insertDefaults, used by the template at index 11.
     */
    private int overtimePaid2x0Activity;
    /**
     * Id of the own-account activity from insertDefaults, used by the template at index 6.
     */
    private int template7ActivityId;
    private int weeklyOffsetActivityId;

    /**
     * The database file on a device (the database name given to super below). importDatabase
     * overwrites context.getDatabasePath of that name, which is this file there.
     */
    public static final String DB_FILEPATH = "/data/data/com.drarodex.app/databases/com.drarodex.app.database";


    /**
     * Passed to SQLiteOpenHelper. A stored database with a lower version makes onUpgrade run with
     * that version as oldVersion, and every threshold checked in this class (4, 5, 8, 9) is below
     * 11.
     */
    private static final int versionNum = 11;

    /**
     * Constructor for normal use: isImport stays false, so a newly created database is seeded with
     * default activities and templates.
     */
    public DBHelper(Context context) {
        super(context, "com.drarodex.app.database", null, versionNum);
        this.context = context;
    }

    /**
     * Constructor for the import path: with isImport true, onCreate builds the tables but inserts
     * no default rows.
     */
    public DBHelper(Context context, boolean isImport) {
        super(context, "com.drarodex.app.database", null, versionNum);
        this.context = context;
        this.isImport = isImport;
    }

    /**
     * Runs for a database with no stored version. Every table is created before insertDefaults, so
     * the seeding inserts find all of them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The activity table is built first and receives !isImport, the same flag that decides
        // below whether defaults are seeded.
        ActivityTable.onCrate(db, context, !isImport);

        // my_template_table links each template to one schedule row through schedule_id. SQLite
        // accepts a reference to schedule_table before that table exists, because foreign keys are
        // checked only when rows change.
        String CREATE_TABLE_MY_TEMPLATE = "create table my_template_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,subsequence integer,template_name text not null,schedule_id integer,FOREIGN KEY(schedule_id) REFERENCES schedule_table(id) );";

        // schedule_table holds the offset for a template or day. working_day_item_id defaults to
        // -1, the same column and default that onUpgrade adds for versions below 9.
        String CREATE_TABLE_SCHEDULE = "create table schedule_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,offset REAL,schedule_date integer, working_day_item_id INTEGER DEFAULT -1  ); ";

        // insertDefaults writes the single row with id 1 into this table.
        String CREATE_TABLE_SETTINGS = "create table settings_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,settings_name text,settings_day_template_id integer,FOREIGN KEY(settings_day_template_id) REFERENCES settings_table(id) ); ";

        String TABLE_TEMPLATE = "create table settings_day_template_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,days integer,tempalte_enable integer,schedule_id integer,settings_day_template_id integer,FOREIGN KEY(settings_day_template_id) REFERENCES settings_table(id) ); FOREIGN KEY(schedule_id) REFERENCES schedule_table(id) ); ";

        //活動TIME SHEET
        String CREATE_TABLE_TIME_SHEET = "create table timesheets_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,amount REAL,comments text,end_time integer,start_time integer,flat_time integer,break_time integer,subsequence integer,activity_id integer,schedule_id integer,timee_sheet_check_in_color integer,timee_sheet_check_out_color integer,time_sheet_amount_manual integer default 0,FOREIGN KEY(schedule_id) REFERENCES schedule_table(id) ); FOREIGN KEY(activity_id) REFERENCES activity_table(id) ); ";
        db.execSQL(CREATE_TABLE_MY_TEMPLATE);
        db.execSQL(CREATE_TABLE_SCHEDULE);
        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(TABLE_TEMPLATE);
        db.execSQL(CREATE_TABLE_TIME_SHEET); //建立已工作的資料TABLE

        //建立條件TABLE
        ConditionTable.onCreate(db);

        //建立Alert TABLE
        AlertTable.onCreate(db);

        //建立每日工作項目TABLE
        WorkingDayItemTable.onCreate(db);

        //紀錄初始資料
        if (!isImport){
            // Default activities, the settings row and the templates are inserted only by a helper
            // not in import mode; an import-mode helper leaves the new tables empty.
            insertDefaults(db);
        }
    }

    /**
     * Steps are chosen by oldVersion alone, and each applies to every version below its threshold.
     * For example, oldVersion 5 reads timesheets with colour columns, rebuilds their table and
     * then adds working_day_item_id; oldVersion 7 skips the rebuild, adds the vacation template
     * sheet and the amount column, and then also adds working_day_item_id. The delegated table
     * upgrades run before and after these steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //********************* 活動 **********************
        ActivityTable.onUpgrade(db, oldVersion, newVersion, context);

        //********************* 更新舊資料(ex:version 4-->5) **********************
        ArrayList<TimeSheet> allTimeSheets;
        // A table at version 4 or older is read with the ten-column reader, and newer ones with
        // the twelve-column reader. Rows are read here, before any DROP below, because the rebuild
        // would otherwise lose them.
        if (oldVersion <= 4) {
            allTimeSheets = getAllTimeSheets4(db);
        } else {
            allTimeSheets = getAllTimeSheets5(db);
        }

        // Versions 5 and older get a fresh timesheet table in the current layout, which already
        // has time_sheet_amount_manual. The else-if branch below therefore must not also run for
        // them, since adding an existing column would fail.
        if (oldVersion <= 5) {
            //刪除已工作資料TABLE
            db.execSQL("DROP TABLE IF EXISTS timesheets_table");

            //建立已工作的資料TABLE
            String CREATE_TABLE_TIME_SHEET = "create table timesheets_table ( id INTEGER PRIMARY KEY AUTOINCREMENT,amount REAL,comments text,end_time integer,start_time integer,flat_time integer,break_time integer,subsequence integer,activity_id integer,schedule_id integer,timee_sheet_check_in_color integer,timee_sheet_check_out_color integer,time_sheet_amount_manual integer default 0,FOREIGN KEY(schedule_id) REFERENCES schedule_table(id) ); FOREIGN KEY(activity_id) REFERENCES activity_table(id) ); ";
            db.execSQL(CREATE_TABLE_TIME_SHEET);
            // Each saved row goes back with its old id; both colour columns are written as GREY,
            // and time_sheet_amount_manual takes its default 0.
            for (TimeSheet sheet : allTimeSheets) {
                insertVersionTimesheet(sheet, db);
            }

            // Databases older than version 4 also get the templates from index 7 on. Entries 7 and
            // 8 of the name array are replaced by their newer strings before insertion.
            if (oldVersion < 4) {
                //模板8,9名稱改了
                String[] templateNames = context.getResources().getStringArray(R.array.DEFAULT_TEMPLATE_NAMES);
                templateNames[7] = context.getString(R.string.DEFAULT_TEMPLATE_NAME_8_NEW);
                templateNames[8] = context.getString(R.string.DEFAULT_TEMPLATE_NAME_9_NEW);

                //新增模板8以後
                for (int i = 7; i < templateNames.length; i++) {
                    // Each added template gets its own schedule with offset 480 (8 * 60) and uses
                    // i as its subsequence. With n names in the array, n - 7 templates are added.
                    Schedule schedule = insertSchedule(db, new Schedule(480, -1));
                    int scheduleId = schedule.getId();
                    insertMyTemplate(db, new MyTemplate(i, templateNames[i], scheduleId));
                }
            }
        }
        //********************* 新增 假期(帶休假10) 模板 **********************
        else if (oldVersion < 8) {
            //找尋 帶休假10 活動
            int vacation10Id = -1;
            // Versions 6 and 7 reach this branch. The first activity whose title equals the
            // vacation 2011 string, ordered by subsequence, supplies its id from column 0; with no
            // match, vacation10Id stays -1 and only the ALTER below runs.
            Cursor cursor = db.query("activity_table", null, "activity_title=?", new String[]{context.getString(R.string.DEFAULT_ACTIVITY_VACATION_2011)}, null, null, "subsequence");
            if (cursor.moveToNext()) {
                vacation10Id = cursor.getInt(0);
            }

            //新增頁卡
            if (vacation10Id != -1) {
                //原本模板名稱
                String oldTemplateName = context.getResources().getStringArray(R.array.DEFAULT_TEMPLATE_NAMES)[13].replace("14", "13");

                //新的模板名稱
                String newTemplateName = context.getResources().getStringArray(R.array.DEFAULT_TEMPLATE_NAMES)[12];

                // The activity cursor is closed before the variable is reused for the template
                // query. The close after the block then handles the second cursor, or the first
                // one when no activity matched.
                cursor.close();
                // Looks for the template named by entry 13 of the name array with "14" replaced by
                // "13"; when found, it is renamed to entry 12.
                cursor = db.query("my_template_table", null, "template_name=?", new String[]{oldTemplateName}, null, null, "subsequence");

                //修改模板名稱
                if (cursor.moveToNext()) {
                    // Columns 0 to 3 follow the my_template_table layout: id, subsequence,
                    // template_name, schedule_id.
                    MyTemplate myTemplate = new MyTemplate(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3));

                    myTemplate.setName(newTemplateName);
                    ContentValues value = new ContentValues();
                    value.put("template_name", myTemplate.getName());
                    value.put("schedule_id", myTemplate.getScheduleId());

                    // Only template_name and schedule_id are written, and the row is matched by
                    // its id, so subsequence is left as it was.
                    db.update("my_template_table", value, "id=" + myTemplate.getId(), null);

                    // Adds one sheet to the renamed template's existing schedule, tied to the
                    // vacation activity found above, with 8 * 60 = 480 as its fifth argument, like
                    // the other flat-value sheets.
                    TimeSheet timeSheet5 = new TimeSheet(0, "", -1, -1, 8 * 60, -1, 0, vacation10Id, myTemplate.getScheduleId(), TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                    insertTimesheet(db, timeSheet5);
                }
            }
            cursor.close();

            //*************** 頁卡TABLE 變更 ****************
            db.execSQL(" ALTER TABLE timesheets_table ADD COLUMN time_sheet_amount_manual INTEGER DEFAULT 0");

        }

        //********************* 每日班表 表格(schedule_table) 新增場欄位 working_day_item_id **********************
        if (oldVersion < 9) {
            // schedule_table is not rebuilt by any branch above, so every oldVersion below 9,
            // including 5 and older, gains working_day_item_id, and existing rows get -1.
            db.execSQL(" ALTER TABLE schedule_table ADD COLUMN working_day_item_id INTEGER DEFAULT -1");
        }

        //********************* 條件 **********************
        ConditionTable.onUpgrade(db, oldVersion, newVersion);

        //********************* Alert **********************
        AlertTable.onUpgrade(db, oldVersion, newVersion);

        //********************* 每日工作項目 **********************
        WorkingDayItemTable.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 頁卡
     */
    public void insertVersionTimesheet(TimeSheet timeSheet, SQLiteDatabase db) {
        // Called by onUpgrade to restore saved rows. Unlike insertTimesheet it writes the sheet's
        // id, so each row keeps the id it had before the table was dropped.
        ContentValues values = new ContentValues();
        values.put("id", timeSheet.getId());
        values.put("amount", timeSheet.getAmount());
        values.put("comments", timeSheet.getComments());
        values.put("end_time", timeSheet.getEndTime());
        values.put("start_time", timeSheet.getStartTime());
        values.put("break_time", timeSheet.getBreakTime());
        values.put("flat_time", timeSheet.getFlatTime());
        values.put("subsequence", timeSheet.getSubsequence());
        values.put("activity_id", timeSheet.getActivityId());
        values.put("schedule_id", timeSheet.getScheduleId());
        // Both colour columns receive the GREY ordinal whatever the sheet carries, so colours read
        // by getAllTimeSheets5 are not carried into the new table.
        values.put("timee_sheet_check_in_color", TimeSheet.CheckInOutButtonColor.GREY.ordinal());
        values.put("timee_sheet_check_out_color", TimeSheet.CheckInOutButtonColor.GREY.ordinal());
        db.insert("timesheets_table", null, values);
    }

    //在v4時的getAllTimeSheets
    private ArrayList<TimeSheet> getAllTimeSheets4(SQLiteDatabase db) {
        // Reads columns 0 to 9 by position. Because this reader takes no colour columns, every
        // sheet gets GREY for both colours.
        String selectQuery = "select * from timesheets_table";
        ArrayList<TimeSheet> timeSheets = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            timeSheets.add(new TimeSheet(cursor.getInt(0), cursor.getFloat(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9),
                    TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY));
        }
        cursor.close();
        return timeSheets;
    }

    //在v5時的getAllTimeSheets
    private ArrayList<TimeSheet> getAllTimeSheets5(SQLiteDatabase db) {
        // Same positional read as getAllTimeSheets4, plus columns 10 and 11, whose integers index
        // CheckInOutButtonColor.values(). A stored value outside that range throws
        // ArrayIndexOutOfBoundsException, which propagates out of onUpgrade.
        String selectQuery = "select * from timesheets_table";
        ArrayList<TimeSheet> timeSheets = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            timeSheets.add(new TimeSheet(cursor.getInt(0), cursor.getFloat(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9),
                    TimeSheet.CheckInOutButtonColor.values()[cursor.getInt(10)], TimeSheet.CheckInOutButtonColor.values()[cursor.getInt(11)]));
        }
        cursor.close();
        return timeSheets;
    }

    /**
     * Called at the end of insertDefaults. Each entry in DEFAULT_TEMPLATE_NAMES becomes a schedule
     * row plus a my_template_table row, and the branch for its index adds timesheets, so the
     * array's order decides which setup each name receives.
     */
    private void insertTemplates(SQLiteDatabase db) {
        // Holds the offset of the last branch that set it, and indices 7 and 8 reuse it. Tracing
        // the loop: index 6 sets it to 0 and index 7 leaves it unchanged, so the templates at
        // indices 7 and 8 both get offset 0.
        int scheduleOffset = 0;
        String[] templateNames = context.getResources().getStringArray(R.array.DEFAULT_TEMPLATE_NAMES);
        for (int i = 0; i < templateNames.length; i++) {
            String templateName = templateNames[i];

            //******************** 活動1模板設定 ************************
            if (i == 0) {
                Schedule schedule = new Schedule(0, -1);
                // insertSchedule returns the row read back after insert, and only its generated id
                // is used to link the template and its timesheets.
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                String activityTitle1 = context.getString(R.string.DEFAULT_ACTIVITY_TEMPLATE_1);
                OvertimeActivity activity1 = new OvertimeActivity(1, activityTitle1, 0, 0, true, true, true, 1200, false, false, 3, true, false, false, 1);
                // The returned activity's id links this template's timesheet; the read-back row
                // stands for the activity just inserted.
                int activity1Id = insertActivity(db, activity1).getId();
                TimeSheet timeSheet1 = new TimeSheet(0, "", -1, -1, 20 * 60, -1, 0, activity1Id, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet1);
                scheduleOffset = 0;
            }
            //******************** 活動2模板設定 ********************
            else if (i == 1) {
                Schedule schedule = new Schedule(480, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));
                //在工作
                String activityTitle2 = context.getString(R.string.DEFAULT_ACTIVITY_AT_WORK);
                OvertimeActivity activity2 = new OvertimeActivity(1, activityTitle2, 0, 0, true, false, true, 8 * 60, false, false, 0, false, false, false, 1, -1, OvertimeActivity.AmountStyle.HOURLY, 30);
                // The new activity's id goes to atWorkActivityId for indices 3, 4 and 16 and
                // becomes the fast check-in activity. This template's own sheet, however, is tied
                // to inOfficeActivityId from insertDefaults.
                int activity2Id = atWorkActivityId = insertActivity(db, activity2).getId();
                // Times are written as hours times 60: 17 * 60 = 1020 and 8 * 60 = 480, with 60 as
                // the fourth value.
                TimeSheet timeSheet2 = new TimeSheet(0, "", 17 * 60, 8 * 60, -1, 60, 0, inOfficeActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet2);

                //設定建立時要選上
                PreferenceManager.getInstance(context).setFastCheckInActivity(activity2Id);
                // Matches this schedule's offset of 480, like the other branches that set
                // scheduleOffset to their own offset.
                scheduleOffset = 8 * 60;
            }
            //******************** 活動3模板設定 ********************
            else if (i == 2) {
                Schedule schedule = new Schedule(480, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //在辦公室(中午)
                TimeSheet timeSheet21 = new TimeSheet(0, "", 12 * 60, 8 * 60 - 30, -1, 15, 0, inOfficeActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                // Two in-office sheets share one schedule: the first uses 12 * 60 = 720 and 8 * 60
                // - 30 = 450, the second 17 * 60 = 1020 and 13 * 60 = 780.
                insertTimesheet(db, timeSheet21);

                //在辦公室
                TimeSheet timeSheet22 = new TimeSheet(0, "", 17 * 60, 13 * 60, -1, 15, 0, inOfficeActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet22);
                scheduleOffset = 8 * 60;

            }
            //****************** 活動4模板設定 ********************
            else if (i == 3) {
                Schedule schedule = new Schedule(480, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //在工作
                TimeSheet timeSheet31 = new TimeSheet(0, "", 12 * 60, 8 * 60, -1, -1, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                // Both sheets use atWorkActivityId, which index 1 set earlier in this loop;
                // reordering the branches or the name array so this runs first would leave it at
                // 0.
                insertTimesheet(db, timeSheet31);

                //在工作
                TimeSheet timeSheet32 = new TimeSheet(0, "", 17 * 60, 13 * 60, -1, -1, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet32);
                scheduleOffset = 8 * 60;
            }
            //******************** 活動5模板設定 ********************
            else if (i == 4) {
                Schedule schedule = new Schedule(480, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //在工作
                TimeSheet timeSheet41 = new TimeSheet(0, "", 9 * 60, 8 * 60 - 30, -1, -1, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                // Four at-work sheets on one schedule, written as 9 * 60 = 540 with 450, 720 with
                // 555, 900 with 780, and 1020 with 915.
                insertTimesheet(db, timeSheet41);

                //在工作
                TimeSheet timeSheet42 = new TimeSheet(0, "", 12 * 60, 9 * 60 + 15, -1, -1, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet42);

                //在工作
                TimeSheet timeSheet43 = new TimeSheet(0, "", 15 * 60, 13 * 60, -1, -1, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet43);

                //在工作
                TimeSheet timeSheet44 = new TimeSheet(0, "", 17 * 60, 15 * 60 + 15, -1, -1, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet44);
                scheduleOffset = 8 * 60;
            }
            //******************** 活動6模板設定 ********************
            else if (i == 5) {
                Schedule schedule = new Schedule(480, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //第一班
                String activityTitle6 = context.getString(R.string.DEFAULT_ACTIVITY_SHIFT_1);
                // The shift activity is created here rather than in insertDefaults, and its id is
                // used only by this template's sheet.
                OvertimeActivity activity6 = new OvertimeActivity(activityTitle6, 0, 0, true, false, true, 8 * 60, false, false, 0, false, true, false, 1);
                int id6 = insertActivity(db, activity6).getId();

                TimeSheet timeSheet6 = new TimeSheet(0, "", 23 * 60, 14 * 60, -1, 60, 0, id6, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet6);
                scheduleOffset = 8 * 60;
            }
            //******************** 活動7模板設定 ********************
            else if (i == 6) {
                Schedule schedule = new Schedule(0, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                // template7ActivityId is the own-account activity from insertDefaults. This
                // schedule's offset is 0, and so is the scheduleOffset left for indices 7 and 8.
                TimeSheet timeSheet7 = new TimeSheet(0, "", 22 * 60, 20 * 60, -1, -1, 0, template7ActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet7);
                scheduleOffset = 0;
            }
            //******************** 活動8模板設定 加班 ********************
            else if (i == 7) {
                // scheduleOffset is 0 here, carried over from index 6.
                Schedule schedule = new Schedule(scheduleOffset, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //加班
                String activityTitle8 = context.getString(R.string.DEFAULT_ACTIVITY_TEMPLATE_2);
                OvertimeActivity activity8 = new OvertimeActivity(1, activityTitle8, 0, 0, true, true, true, 8 * 60, false, true,
                        6, false, false, false, 1);
                int activity8Id = insertActivity(db, activity8).getId();
                TimeSheet timeSheet8 = new TimeSheet(0, "", -1, -1, 8 * 60, -1, 0, activity8Id, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet8);
            }
            //******************** 活動9模板設定 加班 再重設 ********************
            else if (i == 8) {
                Schedule schedule = new Schedule(scheduleOffset, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //加班
                String activityTitle9 = context.getString(R.string.DEFAULT_ACTIVITY_TEMPLATE_3);
                // The first of the two activities inserted here is not kept; only the second
                // read-back row is used.
                insertActivity(db, new OvertimeActivity(1, activityTitle9, 0, 0, true, true, true, 40 * 60, true, true,
                        9, true, false, false, 1));

                //再重設
                String activityTitle10 = context.getString(R.string.DEFAULT_ACTIVITY_TEMPLATE_4);
                OvertimeActivity activity10 = insertActivity(db,
                        new OvertimeActivity(1, activityTitle10, 0, 0, true, true, true, 40 * 60, true, true, 9, true,
                                false, false, 1));

                // Saves the reset activity id to preferences when the read-back row exists.
                if (activity10 != null) {
                    //紀錄再重置的活動ID
                    PreferenceManager.getInstance(context).setResetOvertimeBalanceActivityId(activity10.getId());
                }

                TimeSheet timeSheet9 = new TimeSheet(0, "", -1, -1, 40 * 60, -1, 0, activity10.getId(), scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet9);
            }
            //******************** 活動10模板設定 ********************
            else if (i == 9) {
                // Indices 9 to 11 use an offset of 7 * 60 = 420, with one sheet each, tied to the
                // in-office, 1.5x and 2x overtime ids in turn.
                Schedule schedule = new Schedule(7 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //在辦公室
                TimeSheet timeSheet10 = new TimeSheet(0, "", 18 * 60, 9 * 60, -1, 60, 0, inOfficeActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet10);
                scheduleOffset = 7 * 60;
            }
            //******************** 活動11模板設定 1.5x ********************
            else if (i == 10) {
                Schedule schedule = new Schedule(7 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));
                //1.5x
                TimeSheet timeSheet11 = new TimeSheet(0, "", 17 * 60, 9 * 60, -1, 60, 0, overtimePaid1x5Activity, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet11);
                scheduleOffset = 7 * 60;
            }
            //******************** 活動12模板設定 2x ********************
            else if (i == 11) {
                Schedule schedule = new Schedule(7 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //2x
                TimeSheet timeSheet12 = new TimeSheet(0, "", 17 * 60, 9 * 60, -1, 60, 0, overtimePaid2x0Activity, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet12);
                scheduleOffset = 7 * 60;
            }
            //******************** 活動13模板設定 帶休假 ********************
            else if (i == 12) {
                Schedule schedule = new Schedule(8 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //找尋帶休假活動
                String activityTitle13_14 = context.getString(R.string.DEFAULT_ACTIVITY_VACATION_2012);
                // Activities seeded by insertDefaults are found again by title, using the same
                // string resource they were inserted with. The first match by subsequence wins;
                // with no match, the template keeps its schedule but gets no sheet.
                Cursor cursor = db.query("activity_table", null, "activity_title=?", new String[]{activityTitle13_14}, null, null, "subsequence");
                if (cursor.moveToNext()) {
                    // The activity is rebuilt from columns 0 to 17 of activity_table only to take
                    // its id. Column 16 indexes AmountStyle.values(), so an out-of-range value
                    // throws.
                    OvertimeActivity activity13_14 = new OvertimeActivity(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4) == 1, cursor.getInt(8) == 1,
                            cursor.getInt(9) == 1, cursor.getInt(10), cursor.getInt(11) == 1, cursor.getInt(12) == 1, cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1,
                            1.0F, cursor.getFloat(15),
                            OvertimeActivity.AmountStyle.values()[cursor.getInt(16)], cursor.getInt(17));
                    TimeSheet timeSheet13_14 = new TimeSheet(0, "", -1, -1, 8 * 60, -1, 0, activity13_14.getId(), scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                    insertTimesheet(db, timeSheet13_14);
                }
                cursor.close();

                scheduleOffset = 8 * 60;
            }
            //******************** 活動14模板設定 ********************
            else if (i == 13) {
                Schedule schedule = new Schedule(8 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //找尋帶薪及時間活動
                String activityTitle13_14 = context.getString(R.string.DEFAULT_ACTIVITY_WORK_INCL_HOURLY_PAY);
                Cursor cursor = db.query("activity_table", null, "activity_title=?", new String[]{activityTitle13_14}, null, null, "subsequence");
                if (cursor.moveToNext()) {
                    OvertimeActivity activity13_14 = new OvertimeActivity(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4) == 1, cursor.getInt(8) == 1,
                            cursor.getInt(9) == 1, cursor.getInt(10), cursor.getInt(11) == 1, cursor.getInt(12) == 1, cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1,
                            1.0F, cursor.getFloat(15),
                            OvertimeActivity.AmountStyle.values()[cursor.getInt(16)], cursor.getInt(17));
                    // Unlike the other looked-up sheets, this one passes 80 first and fills both
                    // times and the flat value: 18 * 60 = 1080, 9 * 60 = 540 and 8 * 60 = 480.
                    TimeSheet timeSheet13_14 = new TimeSheet(80, "", 18 * 60, 9 * 60, 8 * 60, 60, 0, activity13_14.getId(), scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                    insertTimesheet(db, timeSheet13_14);
                }
                cursor.close();

                scheduleOffset = 8 * 60;
            }
            //******************** 活動15模板設定 ********************
            else if (i == 14) {
                // The weekly template's offset is 40 * 60 = 2400, five times the daily 480.
                Schedule schedule = new Schedule(40 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //找尋每周偏位活動
                String activityTitle15_1 = context.getString(R.string.DEFAULT_ACTIVITY_WEEKLY_OFFSET);
                Cursor cursor = db.query("activity_table", null, "activity_title=?", new String[]{activityTitle15_1}, null, null, "subsequence");
                if (cursor.moveToNext()) {
                    OvertimeActivity activity15_1 = new OvertimeActivity(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4) == 1, cursor.getInt(8) == 1,
                            cursor.getInt(9) == 1, cursor.getInt(10), cursor.getInt(11) == 1, cursor.getInt(12) == 1, cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1,
                            1.0F, cursor.getFloat(15),
                            OvertimeActivity.AmountStyle.values()[cursor.getInt(16)], cursor.getInt(17));
                    TimeSheet timeSheet15_1 = new TimeSheet(0, "", -1, -1, 40 * 60, -1, 0, activity15_1.getId(), scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                    insertTimesheet(db, timeSheet15_1);
                }
                cursor.close();

                //找尋在辦公室活動
                String activityTitle15_2 = context.getString(R.string.DEFAULT_ACTIVITY_IN_OFFICE);
                // A second cursor adds an in-office sheet to the same schedule, so this template
                // carries two sheets, each present only if its title is found.
                Cursor cursor2 = db.query("activity_table", null, "activity_title=?", new String[]{activityTitle15_2}, null, null, "subsequence");
                if (cursor2.moveToNext()) {
                    OvertimeActivity activity15_2 = new OvertimeActivity(cursor2.getInt(0), cursor2.getString(1), cursor2.getFloat(2), cursor2.getFloat(3), cursor2.getInt(4) == 1, cursor2.getInt(8) == 1,
                            cursor2.getInt(9) == 1, cursor2.getInt(10), cursor2.getInt(11) == 1, cursor2.getInt(12) == 1, cursor2.getInt(13), cursor2.getInt(14) == 1, cursor2.getInt(5) == 1, cursor2.getInt(6) == 1,
                            1.0F, cursor2.getFloat(15),
                            OvertimeActivity.AmountStyle.values()[cursor2.getInt(16)], cursor2.getInt(17));
                    TimeSheet timeSheet15_2 = new TimeSheet(0, "", 17 * 60, 8 * 60, -1, 60, 0, activity15_2.getId(), scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                    insertTimesheet(db, timeSheet15_2);
                }
                cursor2.close();

                scheduleOffset = 40 * 60;
            }
            //******************** 活動16模板設定 ********************
            else if (i == 15) {
                // 0 * 60 gives an offset of 0, which also becomes scheduleOffset.
                Schedule schedule = new Schedule(0 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                //找尋在辦公室活動
                String activityTitle16_15 = context.getString(R.string.DEFAULT_ACTIVITY_IN_OFFICE);
                Cursor cursor = db.query("activity_table", null, "activity_title=?", new String[]{activityTitle16_15}, null, null, "subsequence");
                if (cursor.moveToNext()) {
                    OvertimeActivity activity15 = new OvertimeActivity(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4) == 1, cursor.getInt(8) == 1,
                            cursor.getInt(9) == 1, cursor.getInt(10), cursor.getInt(11) == 1, cursor.getInt(12) == 1, cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(5) == 1,
                            cursor.getInt(6) == 1, 1.0F, cursor.getFloat(15),
                            OvertimeActivity.AmountStyle.values()[cursor.getInt(16)], cursor.getInt(17));
                    TimeSheet timeSheet15 = new TimeSheet(0, "", 17 * 60, 8 * 60, -1, 60, 0, activity15.getId(), scheduleId, TimeSheet.CheckInOutButtonColor.GREY,
                            TimeSheet.CheckInOutButtonColor.GREY);
                    insertTimesheet(db, timeSheet15);
                }
                cursor.close();

                scheduleOffset = 0;
            }
            //****************** 活動17模板設定 在工作 + 休息 ********************
            else if (i == 16) {
                Schedule schedule = new Schedule(8 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(1, templateName, scheduleId));

                //在工作
                TimeSheet timeSheet17 = new TimeSheet(0, "", 18 * 60, 9 * 60, -1, 0, 0, atWorkActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet17);

                //休息
                TimeSheet timeSheet18 = new TimeSheet(0, "", -1, -1, 60, -1, 0, breakActivityId, scheduleId, TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY);
                insertTimesheet(db, timeSheet18);

                scheduleOffset = 8 * 60;
            }
            //********************其它模板設定********************
            else {
                // Names after index 16 get a bare 480 schedule and a template with no sheets.
                Schedule schedule = new Schedule(8 * 60, -1);
                int scheduleId = insertSchedule(db, schedule).getId();
                insertMyTemplate(db, new MyTemplate(i, templateName, scheduleId));

                scheduleOffset = 8 * 60;
            }
        }
    }

    /**
     * Inserts the default activities in a fixed order and keeps the ids insertTemplates needs in
     * fields, storing several others in PreferenceManager. It then adds the settings row and calls
     * insertTemplates last; moving that call earlier would leave the id fields at 0.
     */
    private void insertDefaults(SQLiteDatabase db) {
        //在辦公室
        String activityTitle1 = context.getString(R.string.DEFAULT_ACTIVITY_IN_OFFICE);
        OvertimeActivity activity1 = new OvertimeActivity(1, activityTitle1, 0, 0, true, false, true, 8 * 60, false, false, 0, false, true, false, 1);
        // insertActivity returns the row read back after insert, so getId is the generated id.
        inOfficeActivityId = insertActivity(db, activity1).getId();

        //教育
        String activityTitle2 = context.getString(R.string.DEFAULT_ACTIVITY_EDUCATION);
        OvertimeActivity activity2 = new OvertimeActivity(1, activityTitle2, 0, 0, true, false, true, 8 * 60, false, false, 0, false, true, false, 1);
        insertActivity(db, activity2).getId();

        //在家工作
        String activityTitle3 = context.getString(R.string.DEFAULT_ACTIVITY_WORK_FROM_HOME);
        OvertimeActivity activity3 = new OvertimeActivity(1, activityTitle3, 0, 0, true, false, true, 8 * 60, false, false, 1, false, true, false, 1);
        insertActivity(db, activity3);

        //公司假
        String activityTitle4 = context.getString(R.string.DEFAULT_ACTIVITY_COMPANY_HOLIDAY);
        OvertimeActivity activity4 = new OvertimeActivity(1, activityTitle4, 0, 0, true, true, true, 8 * 60, false, false, 4, false, false, false, 1);
        insertActivity(db, activity4);

        //出差
        String activityTitle5 = context.getString(R.string.DEFAULT_ACTIVITY_TRAVEL);
        OvertimeActivity activity5 = new OvertimeActivity(1, activityTitle5, 0, 0, true, true, true, 8 * 60, false, false, 2, false, false, false, 1);
        insertActivity(db, activity5);

        //自己帳戶
        String activityTitle6 = context.getString(R.string.DEFAULT_ACTIVITY_OWN_ACCOUNT);
        OvertimeActivity activity6 = new OvertimeActivity(1, activityTitle6, 0, 0, false, false, true, 8 * 60, false, false, 2, false, false, true, 1);
        template7ActivityId = insertActivity(db, activity6).getId();

        //無薪假
        String activityTitle7 = context.getString(R.string.DEFAULT_ACTIVITY_UNPAID_LEAVE);
        OvertimeActivity activity7 = new OvertimeActivity(1, activityTitle7, 0, 0, false, false, true, 8 * 60, false, false, 10, false, true, false, 1);
        insertActivity(db, activity7);

        //補償
        String activityTitle8 = context.getString(R.string.DEFAULT_ACTIVITY_COMPENSATION);
        OvertimeActivity activity8 = new OvertimeActivity(1, activityTitle8, 0, 0, false, true, true, 8 * 60, false, false, 11, false, false, false, 1);
        insertActivity(db, activity8);

        //加班
        String activityTitle9 = context.getString(R.string.DEFAULT_ACTIVITY_OVERTIME_PAID);
        OvertimeActivity activity9 = new OvertimeActivity(1, activityTitle9, 0, 0, true, true, true, 8 * 60, false, true, 8,
                false, false, false, 1);
        insertActivity(db, activity9);

        //回復的加班
        String activityTitle10 = context.getString(R.string.DEFAULT_ACTIVITY_FLEXITIME_BURNED);
        OvertimeActivity activity10 = new OvertimeActivity(1, activityTitle10, 0, 0, false, true, true, 8 * 60, false, false, 5, false, false, false, 1);
        insertActivity(db, activity10);

        //帶休假2011
        String activityTitle11 = context.getString(R.string.DEFAULT_ACTIVITY_VACATION_2011);
        // The four vacation and holiday activities are built with 9600 as the third argument,
        // where the others pass 0.
        OvertimeActivity activity11 = new OvertimeActivity(1, activityTitle11, 9600, 0, true, true, true, 8 * 60, false, false, 13, false,
                false, false, 1);
        insertActivity(db, activity11);

        //帶休假2012
        String activityTitle12 = context.getString(R.string.DEFAULT_ACTIVITY_VACATION_2012);
        OvertimeActivity activity12 = new OvertimeActivity(1, activityTitle12, 9600, 0, true, true, true, 8 * 60, false, false, 14, false,
                false, false, 1);
        // The read-back row is kept so its id can be saved as the allowance activity in
        // preferences.
        activity12 = insertActivity(db, activity12);
        //設定2012帶休假使用
        PreferenceManager.getInstance(context).setAllowanceActivityId(activity12.getId());

        //帶假2011
        String activityTitle13 = context.getString(R.string.DEFAULT_ACTIVITY_HOLIDAY_2011);
        OvertimeActivity activity13 = new OvertimeActivity(1, activityTitle13, 9600, 0, true, true, true, 8 * 60, false, false, 15, false,
                false, false, 1);
        insertActivity(db, activity13);

        //帶假2012
        String activityTitle14 = context.getString(R.string.DEFAULT_ACTIVITY_HOLIDAY_2012);
        OvertimeActivity activity14 = new OvertimeActivity(1, activityTitle14, 9600, 0, true, true, true, 8 * 60, false, false, 16, false,
                false, false, 1);
        insertActivity(db, activity14);

        //病假
        String activityTitle15 = context.getString(R.string.DEFAULT_ACTIVITY_OUT_SICK);
        OvertimeActivity activity15 = new OvertimeActivity(1, activityTitle15, 0, 0, true, true, true, 8 * 60, false, false, 12, false, false, false, 1);
        insertActivity(db, activity15);

        //加班1.5x
        String activityTitle16 = context.getString(R.string.DEFAULT_ACTIVITY_OVERTIME_PAID1_5);
        // The 1.5x and 2x overtime activities use the 18-argument constructor, which also sets an
        // hourly amount style. Their ids feed the templates at indices 10 and 11.
        OvertimeActivity activity16 = new OvertimeActivity(1, activityTitle16, 0, 0, true, false, true, 8 * 60, false, false, 7, false, true, false, 1.5F, -1, OvertimeActivity.AmountStyle.HOURLY, 30);
        overtimePaid1x5Activity = insertActivity(db, activity16).getId();

        //加班2x
        String activityTitle17 = context.getString(R.string.DEFAULT_ACTIVITY_OVERTIME_PAID2X);
        OvertimeActivity activity17 = new OvertimeActivity(1, activityTitle17, 0, 0, true, false, true, 8 * 60, false, false, 7, false, true, false, 2, -1, OvertimeActivity.AmountStyle.HOURLY, 30);
        overtimePaid2x0Activity = insertActivity(db, activity17).getId();

        //帶薪及時間
        String activityTitle18 = context.getString(R.string.DEFAULT_ACTIVITY_WORK_INCL_HOURLY_PAY);
        OvertimeActivity activity18 = new OvertimeActivity(1, activityTitle18, 0, 10, true, false, true, 8 * 60, false, true, 7,
                false, true, false, 1);
        // This activity is built with the 15-argument constructor, so its amount style is set
        // afterwards.
        activity18.setAmountStyle(OvertimeActivity.AmountStyle.HOURLY);
        insertActivity(db, activity18);

        //獎金
        String activityTitle183 = context.getString(R.string.DEFAULT_ACTIVITY_BONUS_HOURS);
        OvertimeActivity activity19 = new OvertimeActivity(1, activityTitle183, 0, 0, true, true, true, 8 * 60, false, true, 7, false, false, false, 1);
        // The read-back row is kept so its id can be saved as the bonus calculation activity.
        activity19 = insertActivity(db, activity19);

        //設定獎金使用ID
        PreferenceManager.getInstance(context).setBonusCalcActivityId(activity19.getId());

        weeklyOffsetActivityId = activity19.getId();

        //每周偏位
        String activityTitle19 = context.getString(R.string.DEFAULT_ACTIVITY_WEEKLY_OFFSET);
        OvertimeActivity activity20 = new OvertimeActivity(1, activityTitle19, 0, 0, false, true, true, 40 * 60, false, true, 7, true,
                false, false, 1);
        insertActivity(db, activity20);

        //休息
        String activityTitle20 = context.getString(R.string.DEFAULT_ACTIVITY_BREAKS);
        OvertimeActivity activity21 = new OvertimeActivity(1, activityTitle20, 0, 0, true, true, true, 15, true, false, 7,
                true, false, false, 1);
        // Breaks activity, built with 15 as its eighth argument where most defaults pass 8 * 60;
        // its id serves the template at index 16.
        breakActivityId = insertActivity(db, activity21).getId();

        //設定
        Settings settings = new Settings(1, "MyOverTimeSettings");
        // The single settings row gets id 1 and the name MyOverTimeSettings;
        // settings_day_template_id is not written.
        ContentValues values = new ContentValues();
        values.put("id", settings.getId());
        values.put("settings_name", settings.getName());
        db.insert("settings_table", null, values);
        // Must come last, because the template branches read the id fields above and look up these
        // activities by title.
        insertTemplates(db);
    }

    /**
     * Writes a sheet without id or colour columns. SQLite assigns the id, the colour columns hold
     * NULL, and time_sheet_amount_manual takes its default 0.
     */
    private void insertTimesheet(SQLiteDatabase db, TimeSheet timeSheet) {
        ContentValues values = new ContentValues();
        values.put("amount", timeSheet.getAmount());
        values.put("comments", timeSheet.getComments());
        values.put("end_time", timeSheet.getEndTime());
        values.put("start_time", timeSheet.getStartTime());
        values.put("break_time", timeSheet.getBreakTime());
        values.put("flat_time", timeSheet.getFlatTime());
        values.put("subsequence", timeSheet.getSubsequence());
        values.put("activity_id", timeSheet.getActivityId());
        values.put("schedule_id", timeSheet.getScheduleId());
        db.insert("timesheets_table", null, values);
    }

    /**
     * Inserts one activity and returns it as read back from the table, so callers get the
     * generated id.
     */
    private OvertimeActivity insertActivity(SQLiteDatabase db, OvertimeActivity activity) {
        ContentValues values = new ContentValues();

        values.put("activity_title", activity.getTitle());
        values.put("allowance", activity.getAllowance());
        values.put("amount", activity.getAmount());
        values.put("estimated_mode", activity.isEstimateMode() ? 1 : 0);
        values.put("flat_mode", activity.isFlatMode() ? 1 : 0);
        values.put("isenable", activity.isEnable() ? 1 : 0);
        values.put("offset_value", activity.getOffsetValue());
        values.put("override_reduce", activity.isOvertimeReduce() ? 1 : 0);
        values.put("show_amount", activity.isShowAmount() ? 1 : 0);
        values.put("subsequence", activity.getSubsequence());
        values.put("use_default", activity.isUserDefault() ? 1 : 0);
        values.put("break_flat_hours", activity.isBreakFlatHours() ? 1 : 0);
        values.put("own_account", activity.isOwnAccount() ? 1 : 0);
        values.put("hourly_rate", activity.getHourlyRate());
        values.put("amount_style", activity.getAmountStyle().ordinal());
        // activity_allowance is the allowance divided by the day rate from PreferenceManager and
        // cast to int, which drops any fraction. With 9600 and a rate of 480 it stores 20; with a
        // rate of 450 it stores 21.
        values.put("activity_allowance", (int) (activity.getAllowance() / PreferenceManager.getInstance(context).getFormulaDayRate()));

        db.insert("activity_table", null, values);

        // 讀回剛插入的活動(最大id)
        String insertQuery = "SELECT * FROM activity_table WHERE id = (SELECT MAX(id) FROM activity_table)";
        // The new row is taken to be the one with the largest id. If the insert failed, this reads
        // the previous largest row, and on an empty table it returns null.
        Cursor cursor = db.rawQuery(insertQuery, null);
        OvertimeActivity activity2 = null;
        while (cursor.moveToNext()) {
            // Columns are read by position into the 15-argument constructor, so hourly rate and
            // amount style are not read back. The callers in this class use only the returned id.
            activity2 = new OvertimeActivity(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getInt(3), cursor.getInt(4) == 1, cursor.getInt(8) == 1, cursor.getInt(9) == 1, cursor.getInt(10),
                    cursor.getInt(11) == 1, cursor.getInt(12) == 1, cursor.getInt(13), cursor.getInt(14) == 1, cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getFloat(7));
        }
        cursor.close();
        return activity2;
    }

    /**
     * Writes subsequence, name and schedule link; the generated id is not returned, which is why
     * callers keep the schedule id themselves.
     */
    private void insertMyTemplate(SQLiteDatabase db, MyTemplate template) {
        ContentValues values = new ContentValues();
        values.put("subsequence", template.getSubSequence());
        values.put("template_name", template.getName());
        values.put("schedule_id", template.getScheduleId());
        db.insert("my_template_table", null, values);
    }

    /**
     * Inserts offset and schedule_date and reads the newest row back, so working_day_item_id comes
     * back as its default -1.
     */
    private Schedule insertSchedule(SQLiteDatabase db, Schedule schedule) {
        ContentValues values = new ContentValues();

        values.put("offset", schedule.getOffset());
        values.put("schedule_date", schedule.getScheduleDate());

        db.insert("schedule_table", null, values);
        String insertQuery = "SELECT * FROM schedule_table WHERE id = (SELECT MAX(id) FROM schedule_table)";
        Cursor cursor = db.rawQuery(insertQuery, null);

        Schedule schedule2 = null;
        while (cursor.moveToNext()) {
            // Column 1 is the REAL offset read with getInt, so any fraction is dropped; column 2
            // is the date as a long and column 3 the working day item id.
            schedule2 = new Schedule(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getInt(3));
        }
        cursor.close();
        return schedule2;
    }

    /**
     * Android calls onOpen after any create or upgrade, so this foreign key setting is not in
     * force while onCreate or onUpgrade insert their rows.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Replaces the database file with the one at dbPath and reopens it. It returns false when no
     * file exists there, with the helper already closed.
     */
    public boolean importDatabase(String dbPath) throws IOException {

        // Close the helper before overwriting the database file.
        this.close();
        File newDb = new File(dbPath);
        // The destination is the path Android gives for this helper's database name.
        File oldDb = context.getDatabasePath(getDatabaseName());
        if (newDb.exists()) {
            InputStream in = new FileInputStream(newDb);
            OutputStream out = new FileOutputStream(oldDb);
            // Copy the DB into the new file.
            Util.copyFile(in, out);

            // Opening for write runs the normal open path on the copied file: onCreate, onUpgrade
            // or neither, depending on its stored version, and then onOpen. The connection is then
            // closed, so later callers open it afresh.
            SQLiteDatabase db = this.getWritableDatabase();
            db.close();
            return true;
        }
        return false;
    }
}
