/*
 * Reads and writes the per-day settings rows of set_working_days_table, whose columns link each
 * day to condition and alert rows by id. Two prepared statements are compiled up front: one lets
 * SQLite choose the id, the other writes an id chosen by the caller. All reads go through the
 * three-argument get, which sorts rows by id, can append a LIMIT, and builds a WorkingDayItem
 * holding only the linked ids. insertOrUpdate runs that read first, then picks update or the
 * auto-id insert.
 */
package com.drarodex.app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarodex.app.model.WorkingDayItem;

/**
 *
 * Table for managing the "Set Working Days" view
 *
 * Each row will have:
 * - id, the ID of the day number this represents
 * - show_days, boolean, show this working day
 * - offset, integer
 * - condition_one, ID of the first condition
 * - condition_two, ID of the second condition
 * - add_to_balance, boolean
 * - alert_one, ID of the first alert
 * - alert_two, ID of the second alert
 *
 */
public class WorkingDayDao implements Dao <WorkingDayItem> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;
    private SQLiteStatement insertInitialStatement;

    private static final String INSERT = "insert into set_working_days_table(show_days, offset, condition_one, condition_two, add_to_balance, alert_one, alert_two) values ( ?, ?, ?, ?, ?, ?, ?)";
    private static final String INSERT_INITIAL =
            "insert into set_working_days_table(id, show_days, offset, condition_one, condition_two, add_to_balance, alert_one, alert_two) values (?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String[] PROJECTIONS = {
            "id",
            "show_days",
            "offset",
            "condition_one",
            "condition_two",
            "add_to_balance",
            "alert_one",
            "alert_two",
    };

    public WorkingDayDao(SQLiteDatabase db) {
        this.db = db;
        this.insertStatement = this.db.compileStatement(INSERT);
        // Both statements are compiled once and reused; each insert clears its bindings first so
        // no value from an earlier call carries over.
        this.insertInitialStatement = this.db.compileStatement(INSERT_INITIAL);
    }

    public long insert(WorkingDayItem workingDayItem) {
        this.insertStatement.clearBindings();
        // Booleans are stored as 1 or 0, and reads treat only an exact 1 as true.
        this.insertStatement.bindLong(1, workingDayItem.isShowDay() ? 1 : 0);
        this.insertStatement.bindLong(2, workingDayItem.getOffset());
        this.insertStatement.bindLong(3, workingDayItem.getCondition1Id());
        this.insertStatement.bindLong(4, workingDayItem.getCondition2Id());
        this.insertStatement.bindLong(5, workingDayItem.shouldAddToBalance() ? 1 : 0);
        this.insertStatement.bindLong(6, workingDayItem.getAlert1Id());
        this.insertStatement.bindLong(7, workingDayItem.getAlert2Id());

        // No id is bound, so SQLite assigns one and returns it; workingDayItem.getId() is ignored
        // here.
        return this.insertStatement.executeInsert();
    }

    public long insertInitial(WorkingDayItem workingDayItem) {
        this.insertInitialStatement.clearBindings();
        // Unlike insert, this writes the item's own id, so later get, update and remove calls can
        // find the day by that number.
        this.insertInitialStatement.bindLong(1, workingDayItem.getId());
        this.insertInitialStatement.bindLong(2, workingDayItem.isShowDay() ? 1 : 0);
        this.insertInitialStatement.bindLong(3, workingDayItem.getOffset());
        this.insertInitialStatement.bindLong(4, workingDayItem.getCondition1Id());
        this.insertInitialStatement.bindLong(5, workingDayItem.getCondition2Id());
        this.insertInitialStatement.bindLong(6, workingDayItem.shouldAddToBalance() ? 1 : 0);
        this.insertInitialStatement.bindLong(7, workingDayItem.getAlert1Id());
        this.insertInitialStatement.bindLong(8, workingDayItem.getAlert2Id());

        return this.insertInitialStatement.executeInsert();
    }

    @Override
    public long insert(String[] values) {
        return 0;
    }

    public void insertOrUpdate(WorkingDayItem workingDayItem) {
        // A row found under this id is updated; otherwise insert runs, which gives the row a new
        // id, not the item's.
        WorkingDayItem [] workingDayItems = get("id=" + workingDayItem.getId(), null);
        if (workingDayItems != null && workingDayItems.length > 0) {
            update(workingDayItem);
        } else {
            insert(workingDayItem);
        }
    }

    @Override
    public void update(WorkingDayItem workingDayItem) {
        ContentValues cv = new ContentValues();
        cv.put("show_days", workingDayItem.isShowDay() ? 1 : 0);
        cv.put("offset", workingDayItem.getOffset());
        // The ids come from the attached Condition objects rather than getCondition1Id and
        // getCondition2Id, so both conditions must be set or getId is called on null.
        cv.put("condition_one", workingDayItem.getCondition1().getId());
        cv.put("condition_two", workingDayItem.getCondition2().getId());
        cv.put("add_to_balance", workingDayItem.shouldAddToBalance() ? 1 : 0);
        // A null alert leaves the stored column as it was, so this method cannot clear an alert
        // link.
        if (workingDayItem.getAlert1() != null) {
            cv.put("alert_one", workingDayItem.getAlert1().getId());
        }
        if (workingDayItem.getAlert2() != null) {
            cv.put("alert_two", workingDayItem.getAlert2().getId());
        }
        // When no row has this id, nothing is written and no error is raised.
        this.db.update("set_working_days_table", cv, "id=" + workingDayItem.getId(), null);
    }

    @Override
    public void remove(long id) {
        this.db.delete("set_working_days_table", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public WorkingDayItem get(long id) {
        WorkingDayItem[] workingDayItems = get("id = ?", new String[]{String.valueOf(id)});
        // The private get returns null when nothing matches, so an unknown id gives null.
        return (workingDayItems == null) ? null : workingDayItems[0];
    }

    @Override
    public WorkingDayItem[] getAll() {
        return get(null, null);
    }

    public WorkingDayItem[] getAllLimit10() {
        // The sort argument becomes "id ASC LIMIT 10", returning at most the ten rows with the
        // lowest ids.
        return get(null, null, "LIMIT 10");
    }

    private WorkingDayItem[] get(String where, String[] args) {
        // An empty limit leaves "id ASC ", so unlimited reads still come back sorted by id.
        return get(where, args, "");
    }

    private WorkingDayItem[] get(String where, String[] args, String limit) {
        // The limit clause is appended to the ORDER BY clause
        Cursor cursor = this.db.query("set_working_days_table",
                PROJECTIONS,
                where,
                args,
                null, null, "id ASC " + limit);
        // No rows gives null, not an empty array; callers test for null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        WorkingDayItem[] workingDayItems = null;
        if (cursor.moveToFirst()) {
            workingDayItems = new WorkingDayItem[cursor.getCount()];
            for (int i=0; i<cursor.getCount(); i++) {
                // Columns 0 to 5 are read by their PROJECTIONS position; the alert columns are
                // looked up by name, which resolves to positions 6 and 7.
                int id = cursor.getInt(0);
                boolean showDay = (cursor.getInt(1) == 1);
                int offset = cursor.getInt(2);
                int condition1Id = cursor.getInt(3);
                int condition2Id = cursor.getInt(4);
                boolean addToBalance = (cursor.getInt(5) == 1);
                int alertOneId = cursor.getInt(cursor.getColumnIndex("alert_one"));
                int alertTwoId = cursor.getInt(cursor.getColumnIndex("alert_two"));
                WorkingDayItem workingDayItem = new WorkingDayItem(id, showDay, offset, condition1Id, condition2Id, addToBalance, alertOneId, alertTwoId);
                workingDayItems[i] = workingDayItem;
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed())
            cursor.close();

        return workingDayItems;
    }
}
