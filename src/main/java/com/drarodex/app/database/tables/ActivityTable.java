/*
 * Defines and migrates the SQLite table of work activities: onCrate builds the current schema,
 * while onUpgrade either rebuilds the table from rows read by one of three version-specific
 * readers or adds columns with ALTER TABLE, and then appends a default activity. New rows are
 * written through ContentValues by insertActivity and migrated rows by
 * insertActivityVersionUpdate, both deriving the per-day allowance from the day rate kept in
 * PreferenceManager. Every reader takes cursor values by position, so each one depends on the
 * column order of the CREATE statements. During a rebuild, the allowance activity id and the fast
 * check-in activity id in PreferenceManager are written from the reinserted rows.
 */
package com.drarodex.app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.R;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.utils.PreferenceManager;

import java.util.ArrayList;

public class ActivityTable {

    public static final String TABLE_NAME = "activity_table";

    public static class ActivityColumns {

        public static final String ID = "id";
        public static final String ACTIVITY_TITTLE = "activity_title";
        /**
         * Column named activity_allowance holding the per-day allowance; each insert computes it
         * from the allowance and the formula day rate rather than taking it from a field of the
         * activity.
         */
        public static final String ACTIVITY_ALLOWANCE_DAY = "activity_allowance";
        public static final String ALLOWANCE = "allowance";
        public static final String AMOUNT = "amount";
        public static final String ESTIMATED_MODE = "estimated_mode";

        public static final String FLAT_MODE = "flat_mode";
        public static final String ISENABLE = "isenable";
        public static final String OFFSET_VALUE = "offset_value";
        public static final String OVERRIDE_REDUCE = "override_reduce";
        public static final String SHOW_AMOUNT = "show_amount";
        public static final String SUBSEQUENCE = "subsequence";
        public static final String USE_DEFAULT = "use_default";

        /**
         * break_flat_hours, own_account and hourly_rate sit at positions 5 to 7 in both CREATE
         * statements, between estimated_mode and flat_mode, and the positional cursor reads rely
         * on that placement.
         */
        public static final String BREAK_FLAT_HOURS = "break_flat_hours";
        public static final String OWN_ACCOUNT = "own_account";
        public static final String HOURLY_RATE = "hourly_rate";

        // since version 9

        public static final String AMOUNT_STYLE = "amount_style";


        /**
         * In the CREATE of onCrate, amount_style and default_break come last, at positions 16 and
         * 17, after every column the readers use.
         */
        public static final String DEFAULT_BREAK = "default_break";
    }

    /**
     * Creates the table empty with every current column; unlike onUpgrade, it does not add the
     * default work activity.
     */
    public static void onCrate(SQLiteDatabase db, Context context, boolean firstCrate) {

        // ID, ACTIVITY_TITTLE, ALLOWANCE, AMOUNT, ...

        String sql = "create table " + TABLE_NAME + " ( " + ActivityColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ActivityColumns.ACTIVITY_TITTLE + " text," + ActivityColumns.ALLOWANCE + " REAL,"
                + ActivityColumns.AMOUNT + " REAL,"
                + ActivityColumns.ESTIMATED_MODE + " integer,"
                + ActivityColumns.BREAK_FLAT_HOURS + " integer DEFAULT 1,"
                + ActivityColumns.OWN_ACCOUNT + " integer DEFAULT 0,"
                + ActivityColumns.HOURLY_RATE + " REAL DEFAULT 1,"

                + ActivityColumns.FLAT_MODE + " integer,"
                + ActivityColumns.ISENABLE + " integer,"
                + ActivityColumns.OFFSET_VALUE + " integer,"
                + ActivityColumns.OVERRIDE_REDUCE + " integer,"
                + ActivityColumns.SHOW_AMOUNT + " integer,"
                + ActivityColumns.SUBSEQUENCE + " integer,"
                + ActivityColumns.USE_DEFAULT + " integer,"
                + ActivityColumns.ACTIVITY_ALLOWANCE_DAY + " REAL,"

                + ActivityColumns.AMOUNT_STYLE + " integer DEFAULT " + OvertimeActivity.AmountStyle.HOURLY.ordinal() + ","
                + ActivityColumns.DEFAULT_BREAK + " integer DEFAULT 30"

                + " " + " );";

        // amount_style defaults to the ordinal of AmountStyle.HOURLY, so stored styles are enum
        // positions and reordering that enum changes what existing rows mean.
        db.execSQL(sql);

    }

    /**
     * Adds one work activity through insertActivity, unless one of that title exists, so its
     * per-day allowance column is derived from the current day rate.
     */
    private static void insertDefaults(Context context,SQLiteDatabase db) {

        // The title comes from string resources, so the duplicate check below matches only rows
        // whose title equals the text for the current locale.
        String title = context.getString(R.string.DEFAULT_ACTIVITY_WORK_INCL_HOURLY_PAY);
        if (DatabaseUtils.queryNumEntries(db, TABLE_NAME, ActivityColumns.ACTIVITY_TITTLE + " = ?", new String[]{title}) > 0) {
            return;
        }

        // Arguments follow the constructor order used in insertActivity's read-back: id 1,
        // allowance 0, amount 10, estimate mode on, flat mode off, enabled, offset 480, no
        // overtime reduce, amount shown, subsequence 7, not user default, break flat hours on, not
        // own account, hourly rate 2. The id is not written, so the row takes the next
        // autoincrement id.
        OvertimeActivity workActivity = new OvertimeActivity(1, title, 0, 10, true, false, true, 480, false, true, 7, false, true, false, 2);

        // insertActivity writes getAmountStyle().ordinal(), so the style must be set before
        // inserting, and this constructor takes no style.
        workActivity.setAmountStyle(OvertimeActivity.AmountStyle.HOURLY);
        // With allowance 0, the stored per-day allowance is 0 for any positive day rate.
        insertActivity(context,db, workActivity);

    }

    /**
     * For schemas up to 5, rows are read into memory, the table is dropped and rebuilt, and the
     * rows are reinserted. Newer schemas are altered in place. A default work activity is appended
     * on every path, unless the table already has it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {

        ArrayList<OvertimeActivity> activities = new ArrayList<OvertimeActivity>();

        // Each reader expects the column layout of its own schema version, and the list has to be
        // filled before the table is dropped below.
        if (oldVersion <= 1) {
            activities = getAllActivitiesV1(db);
        } else if (oldVersion == 4) {
            activities = getAllActivitiesV4(db);
        } else if (oldVersion == 5) {
            activities = getAllActivityV5(db);
        }

        // Versions up to 5 are rebuilt by dropping, creating and reinserting. The new table has no
        // default_break and no default for amount_style; the oldVersion < 11 step then appends
        // default_break, so the column order ends up the same as in onCrate.
        if (oldVersion <= 5) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("create table activity_table ( " + ActivityColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ActivityColumns.ACTIVITY_TITTLE + " text," + ActivityColumns.ALLOWANCE + " REAL,"
                    + ActivityColumns.AMOUNT + " REAL," + ActivityColumns.ESTIMATED_MODE + " integer,"
                    + ActivityColumns.BREAK_FLAT_HOURS + " integer DEFAULT 1,"
                    + ActivityColumns.OWN_ACCOUNT + " integer DEFAULT 0,"
                    + ActivityColumns.HOURLY_RATE + " REAL DEFAULT 1," + ActivityColumns.FLAT_MODE + " integer,"
                    + ActivityColumns.ISENABLE + " integer," + ActivityColumns.OFFSET_VALUE + " integer,"
                    + ActivityColumns.OVERRIDE_REDUCE + " integer," + ActivityColumns.SHOW_AMOUNT + " integer,"
                    + ActivityColumns.SUBSEQUENCE + " integer," + ActivityColumns.USE_DEFAULT + " integer,"
                    + ActivityColumns.ACTIVITY_ALLOWANCE_DAY + " REAL,"
                    + ActivityColumns.AMOUNT_STYLE + " integer" +
                    " );");

            // Read once before the loop; a reinserted row whose id equals this value has its id
            // written back to the fast check-in preference.
            int fastActivityId = PreferenceManager.getInstance(context).getFastCheckInActivityId();

            // Rows keep their old ids because insertActivityVersionUpdate writes the id column
            // explicitly; for version 5 they are inserted in subsequence order.
            for (OvertimeActivity activity : activities) {
                insertActivityVersionUpdate(db, activity, fastActivityId,context);
            }

        } else if (oldVersion < 9) {

            // Versions 6 to 8 keep their rows and gain amount_style; SQLite gives existing rows
            // the HOURLY ordinal default.
            String amountStyleColumn = ActivityColumns.AMOUNT_STYLE + " INTEGER DEFAULT " + OvertimeActivity.AmountStyle.HOURLY.ordinal();

            db.execSQL(" ALTER TABLE " + ActivityTable.TABLE_NAME + " ADD COLUMN " + amountStyleColumn);

        }

        // This is not an else branch: it also runs after the rebuild or the amount_style step, so
        // every version below 11 ends with default_break and existing rows read 30. Versions 11
        // and above skip both schema steps.
        if(oldVersion < 11){
            String breakDefaultColumn = ActivityColumns.DEFAULT_BREAK + " INTEGER DEFAULT 30";

            db.execSQL(" ALTER TABLE " + ActivityTable.TABLE_NAME + " ADD COLUMN " + breakDefaultColumn);

        }
        // Runs on each upgrade path; the title count in insertDefaults keeps it from adding a
        // second copy.
        insertDefaults(context,db);
    }


    /**
     * Inserts every column except id, so SQLite assigns the id, then returns the row with the
     * largest id rebuilt from positions 0 to 14, or null when the query returns nothing. The
     * returned object comes from the 15-argument constructor, so it does not carry the amount
     * style, per-day allowance or default break just written.
     */
    private static OvertimeActivity insertActivity(Context context,SQLiteDatabase db, OvertimeActivity activity) {

        ContentValues contentValues = new ContentValues();

        // ID, ACTIVITY_TITTLE, ALLOWANCE, AMOUNT, ...

        contentValues.put(ActivityColumns.ACTIVITY_TITTLE, activity.getTitle());
        contentValues.put(ActivityColumns.ALLOWANCE, activity.getAllowance());
        contentValues.put(ActivityColumns.AMOUNT, activity.getAmount());
        contentValues.put(ActivityColumns.ESTIMATED_MODE, activity.isEstimateMode() ? 1 : 0);
        contentValues.put(ActivityColumns.FLAT_MODE, activity.isFlatMode() ? 1 : 0);
        contentValues.put(ActivityColumns.ISENABLE, activity.isEnable() ? 1 : 0);
        contentValues.put(ActivityColumns.OFFSET_VALUE, activity.getOffsetValue());
        contentValues.put(ActivityColumns.OVERRIDE_REDUCE, activity.isOvertimeReduce() ? 1 : 0);
        contentValues.put(ActivityColumns.SHOW_AMOUNT, activity.isShowAmount() ? 1 : 0);
        contentValues.put(ActivityColumns.SUBSEQUENCE, activity.getSubsequence());
        contentValues.put(ActivityColumns.USE_DEFAULT, activity.isUserDefault() ? 1 : 0);

        contentValues.put(ActivityColumns.BREAK_FLAT_HOURS, activity.isBreakFlatHours() ? 1 : 0);
        contentValues.put(ActivityColumns.OWN_ACCOUNT, activity.isOwnAccount() ? 1 : 0);
        contentValues.put(ActivityColumns.HOURLY_RATE, activity.getHourlyRate());

        // Stored as the enum ordinal; a null style would throw here.
        contentValues.put(ActivityColumns.AMOUNT_STYLE, activity.getAmountStyle().ordinal());

        // do the formula

        int maxWorkingHour = PreferenceManager.getInstance(context).getFormulaDayRate();
        // Example: allowance 100 with a day rate of 8 gives 12.5, stored as 12 after the int cast,
        // so this REAL column always receives a whole number.
        contentValues.put(ActivityColumns.ACTIVITY_ALLOWANCE_DAY, (int) (activity.getAllowance() / maxWorkingHour));
        contentValues.put(ActivityColumns.DEFAULT_BREAK, activity.getBreakDefault());

        db.insert(TABLE_NAME, null, contentValues);


        //get max added activity
        String sql = "SELECT * FROM " + ActivityTable.TABLE_NAME + " WHERE "
                + ActivityColumns.ID + " = (SELECT MAX(" + ActivityColumns.ID + ") FROM " + ActivityTable.TABLE_NAME + ")";

        // With AUTOINCREMENT and no id supplied, the new row has the largest id, so the MAX(id)
        // subquery selects it, and at most one row matches.
        Cursor c = db.rawQuery(sql, null);

        OvertimeActivity inserted = null;

        while (c.moveToNext()) {

            // Positions follow the CREATE order, with 5 to 7 being break_flat_hours, own_account
            // and hourly_rate and 8 to 14 being flat_mode through use_default. The constructor
            // takes them in another order: flat mode comes first, and break flat hours, own
            // account and hourly rate come last.
            int id = c.getInt(0);
            String activityTittle = c.getString(1);
            float activityAllowance = c.getFloat(2);
            int amount = c.getInt(3);
            boolean isEstimated = (c.getInt(4) == 1);
            boolean breakFlatHours = (c.getInt(5) == 1);
            boolean ownAccount = (c.getInt(6) == 1);
            float hourly = c.getFloat(7);
            boolean flatMode = (c.getInt(8) == 1);
            boolean isEnable = (c.getInt(9) == 1);
            int offsetValue = c.getInt(10);
            boolean overTimeReduce = (c.getInt(11) == 1);
            boolean showAmount = (c.getInt(12) == 1);
            int subSequence = c.getInt(13);
            boolean useDefault = (c.getInt(14) == 1);

            inserted = new OvertimeActivity(id, activityTittle, activityAllowance, amount, isEstimated, flatMode, isEnable,
                    offsetValue, overTimeReduce, showAmount, subSequence, useDefault, breakFlatHours, ownAccount, hourly);

        }
        c.close();
        return inserted;

    }

    /**
     * Reinserts a migrated row under its old id. For the vacation default, matched by its
     * localized title, or for the fast check-in activity, the row of that id is read back and its
     * id is saved to the matching preference. amount_style is not written and stays NULL.
     * default_break gets 30 when that column is added later.
     */
    private static void insertActivityVersionUpdate(SQLiteDatabase db, OvertimeActivity activity, int fastActivityId,Context context) {

        ContentValues contentValues = new ContentValues();

        // ID, ACTIVITY_TITTLE, ALLOWANCE, AMOUNT, ...

        contentValues.put(ActivityColumns.ACTIVITY_TITTLE, activity.getTitle());
        // The old id is written explicitly so that ids held elsewhere, such as the fast check-in
        // preference, still point at the same activity.
        contentValues.put(ActivityColumns.ID, activity.getId());
        contentValues.put(ActivityColumns.ALLOWANCE, activity.getAllowance());
        contentValues.put(ActivityColumns.AMOUNT, activity.getAmount());
        contentValues.put(ActivityColumns.ESTIMATED_MODE, activity.isEstimateMode() ? 1 : 0);
        contentValues.put(ActivityColumns.FLAT_MODE, activity.isFlatMode() ? 1 : 0);
        contentValues.put(ActivityColumns.ISENABLE, activity.isEnable() ? 1 : 0);
        contentValues.put(ActivityColumns.OFFSET_VALUE, activity.getOffsetValue());
        contentValues.put(ActivityColumns.OVERRIDE_REDUCE, activity.isOvertimeReduce() ? 1 : 0);
        contentValues.put(ActivityColumns.SHOW_AMOUNT, activity.isShowAmount() ? 1 : 0);
        contentValues.put(ActivityColumns.SUBSEQUENCE, activity.getSubsequence());
        contentValues.put(ActivityColumns.USE_DEFAULT, activity.isUserDefault() ? 1 : 0);

        contentValues.put(ActivityColumns.BREAK_FLAT_HOURS, activity.isBreakFlatHours() ? 1 : 0);
        contentValues.put(ActivityColumns.OWN_ACCOUNT, activity.isOwnAccount() ? 1 : 0);
        contentValues.put(ActivityColumns.HOURLY_RATE, activity.getHourlyRate());

        // do the formula

        int maxWorkingHour = PreferenceManager.getInstance(context).getFormulaDayRate();
        // Uses the same derivation as insertActivity, so the per-day allowance is recomputed from
        // the allowance and the current day rate rather than copied from the old row.
        contentValues.put(ActivityColumns.ACTIVITY_ALLOWANCE_DAY, (int) (activity.getAllowance() / maxWorkingHour));

        db.insert(TABLE_NAME, null, contentValues);

        //get added activity
        if (activity.getTitle().equals(context.getString(R.string.DEFAULT_ACTIVITY_VACATION_2012))) {
            String sql = "SELECT * FROM " + ActivityTable.TABLE_NAME + " WHERE "
                    + ActivityColumns.ID + " = ?";

            // Reads back the row just inserted, by its id; if no such row is found, the loop does
            // not run and no preference changes.
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(activity.getId())});

            while (c.moveToNext()) {
                int id = c.getInt(0);
                String activityTittle = c.getString(1);
                float allowance = c.getFloat(2);
                int amount = c.getInt(3);
                boolean isEstimated = (c.getInt(4) == 1);
                boolean breakFlatHours = (c.getInt(5) == 1);
                boolean ownAccount = (c.getInt(6) == 1);
                float hourly = c.getFloat(7);
                boolean flatMode = (c.getInt(8) == 1);
                boolean isEnable = (c.getInt(9) == 1);
                int offsetValue = c.getInt(10);
                boolean overTimeReduce = (c.getInt(11) == 1);
                boolean showAmount = (c.getInt(12) == 1);
                int subSequence = c.getInt(13);
                boolean useDefault = (c.getInt(14) == 1);

                OvertimeActivity allowanceActivity = new OvertimeActivity(id, activityTittle, allowance, amount, isEstimated,
                        flatMode, isEnable, offsetValue, overTimeReduce, showAmount, subSequence, useDefault, breakFlatHours,
                        ownAccount, hourly);

                // The id comes from the read-back row and equals activity.getId(), so the
                // allowance preference records the vacation row's preserved id.
                PreferenceManager.getInstance(context).setAllowanceActivityId(allowanceActivity.getId());

            }
            c.close();
        } else if (fastActivityId == activity.getId()) {
            String sql = "SELECT * FROM " + ActivityTable.TABLE_NAME + " WHERE "
                    + ActivityColumns.ID + " = ?";

            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(activity.getId())});

            while (c.moveToNext()) {
                int id = c.getInt(0);
                String activityTittle = c.getString(1);
                float allowance = c.getFloat(2);
                int amount = c.getInt(3);
                boolean isEstimated = (c.getInt(4) == 1);
                boolean breakFlatHours = (c.getInt(5) == 1);
                boolean ownAccount = (c.getInt(6) == 1);
                float hourly = c.getFloat(7);
                boolean flatMode = (c.getInt(8) == 1);
                boolean isEnable = (c.getInt(9) == 1);
                int offsetValue = c.getInt(10);
                boolean overTimeReduce = (c.getInt(11) == 1);
                boolean showAmount = (c.getInt(12) == 1);
                int subSequence = c.getInt(13);
                boolean useDefault = (c.getInt(14) == 1);

                OvertimeActivity fastCheckInActivity = new OvertimeActivity(id, activityTittle, allowance, amount, isEstimated, flatMode,
                        isEnable, offsetValue, overTimeReduce, showAmount, subSequence, useDefault, breakFlatHours, ownAccount,
                        hourly);

                PreferenceManager.getInstance(context).setFastCheckInActivity(fastCheckInActivity.getId());

            }
            c.close();
        }
    }

    /**
     * Reads a version 4 table using the same positions 0 to 14 as the current layout; amount is
     * read as a float, and the hourly rate is set to 1 instead of being read from position 7.
     */
    private static ArrayList<OvertimeActivity> getAllActivitiesV4(SQLiteDatabase db) {
        String sql = "SELECT * FROM " + ActivityTable.TABLE_NAME;

        Cursor c = db.rawQuery(sql, null);
        ArrayList<OvertimeActivity> activities = new ArrayList<OvertimeActivity>();
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String activityTittle = c.getString(1);
            float allowance = c.getFloat(2);
            float amount = c.getFloat(3);
            boolean isEstimated = (c.getInt(4) == 1);
            boolean breakFlatHours = (c.getInt(5) == 1);
            boolean ownAccount = (c.getInt(6) == 1);
            float hourly = 1;
            boolean flatMode = (c.getInt(8) == 1);
            boolean isEnable = (c.getInt(9) == 1);
            int offsetValue = c.getInt(10);
            boolean overTimeReduce = (c.getInt(11) == 1);
            boolean showAmount = (c.getInt(12) == 1);
            int subSequence = c.getInt(13);
            boolean useDefault = (c.getInt(14) == 1);

            OvertimeActivity overTimeActivity = new OvertimeActivity(id, activityTittle, allowance, amount, isEstimated,
                    flatMode, isEnable, offsetValue, overTimeReduce, showAmount, subSequence, useDefault, breakFlatHours,
                    ownAccount, hourly);


            activities.add(overTimeActivity);
        }
        c.close();

        return activities;
    }

    /**
     * Reads a version 5 table through query with all columns, sorted by subsequence ascending, so
     * the rebuild reinserts rows in that order. The value at position 15, the LUMP_SUM style and
     * the break default 30 passed to the constructor do not reach the rebuilt row: reinsertion
     * recomputes the per-day allowance, and default_break comes from its column default.
     */
    public static ArrayList<OvertimeActivity> getAllActivityV5(SQLiteDatabase db) {
        ArrayList<OvertimeActivity> activities = new ArrayList<OvertimeActivity>();
        String table = TABLE_NAME;
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = ActivityColumns.SUBSEQUENCE;
        Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        while (c.moveToNext()) {
            int id = c.getInt(0);
            String activityTittle = c.getString(1);
            float allowance = c.getFloat(2);
            float amount = c.getFloat(3);
            boolean breakFlatHours = (c.getInt(5) == 1);
            boolean ownAccount = (c.getInt(6) == 1);
            boolean flatMode = (c.getInt(8) == 1);
            boolean isEnable = (c.getInt(9) == 1);
            int offsetValue = c.getInt(10);
            boolean overTimeReduce = (c.getInt(11) == 1);
            boolean showAmount = (c.getInt(12) == 1);
            int subSequence = c.getInt(13);
            boolean useDefault = (c.getInt(14) == 1);
            float dayRate = c.getFloat(15);
            boolean isEstimated = (c.getInt(4) == 1);

            OvertimeActivity overTimeActivity = new OvertimeActivity(id, activityTittle, allowance, amount,
                    isEstimated, flatMode, isEnable, offsetValue, overTimeReduce, showAmount, subSequence,
                    useDefault, breakFlatHours, ownAccount, 1, dayRate, OvertimeActivity.AmountStyle.LUMP_SUM,30);

            activities.add(overTimeActivity);
        }
        c.close();

        return activities;
    }

    /**
     * Reads the activities stored with the version 1 schema.
     * @param db to get data from
     * @return activities
     */
    private static ArrayList<OvertimeActivity> getAllActivitiesV1(SQLiteDatabase db) {
        String sql = "SELECT * FROM " + ActivityTable.TABLE_NAME;

        Cursor c = db.rawQuery(sql, null);
        ArrayList<OvertimeActivity> activities = new ArrayList<OvertimeActivity>();
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String activityTittle = c.getString(1);
            float allowance = c.getFloat(2);
            int amount = c.getInt(3);
            boolean isEstimated = (c.getInt(4) == 1);
            boolean breakFlatHours = (c.getInt(5) == 1);
            boolean ownAccount = (c.getInt(6) == 1);
            int hourly = c.getInt(7);
            boolean flatMode = (c.getInt(8) == 1);
            boolean isEnable = (c.getInt(9) == 1);
            int offsetValue = c.getInt(10);
            boolean overTimeReduce = (c.getInt(11) == 1);

            // Arguments are passed in a different order than in the other readers: by the
            // constructor order of insertActivity, positions 5 to 11 fill the flat mode, enable,
            // offset, overtime reduce, show amount, subsequence and use-default slots. Break flat
            // hours gets the negation of position 5, own account false and hourly rate 1;
            // positions 12 and up are not read.
            OvertimeActivity overTimeActivity = new OvertimeActivity(id, activityTittle, allowance, amount, isEstimated,
                    breakFlatHours, ownAccount, hourly, flatMode, isEnable, offsetValue, overTimeReduce, !breakFlatHours,
                    false, 1);

            activities.add(overTimeActivity);
        }

        c.close();
        return activities;
    }
}
