/*
 * Persists conditions in condition_table, each row holding a condition type stored as its enum
 * ordinal, a time, an hour and a factor. A prepared insert statement compiled in the constructor
 * serves every insert, while update, remove and the lookups call the database directly. All reads
 * pass through the private get, which turns each cursor row into a Condition, and insertOrUpdate
 * uses that read to decide whether the row already exists.
 */
package com.drarodex.app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drarodex.app.model.Condition;

public class ConditionDao implements Dao<Condition> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    private static final String INSERT = "insert into condition_table(condition, condition_time, condition_hour, condition_factor) values (?, ?, ?, ?)";

    private static final String[] PROJECTIONS = {
            "id",
            "condition",
            "condition_time",
            "condition_hour",
            "condition_factor"
    };

    public ConditionDao(SQLiteDatabase db) {
        this.db = db;
        // Compiled once and reused; the database must already contain condition_table when this
        // constructor runs.
        this.insertStatement = this.db.compileStatement(INSERT);
    }

    public long insert(Condition condition) {
        // Clears the previous call's values so none carry over into this insert.
        this.insertStatement.clearBindings();
        // Stored as the ordinal, so reordering WorkingDayConditionType constants changes what
        // existing rows mean.
        this.insertStatement.bindLong(1, condition.getCondition().ordinal());
        this.insertStatement.bindLong(2, condition.getConditionTime());
        this.insertStatement.bindLong(3, condition.getConditionHour());
        // The factor is written as a double but read back with getFloat, so it returns at float
        // precision.
        this.insertStatement.bindDouble(4, condition.getConditionFactor());
        // The id column is not bound, so SQLite picks the new row id and this returns it.
        return this.insertStatement.executeInsert();
    }

    @Override
    public long insert(String[] values) {
        return 0;
    }

    public void insertOrUpdate(Condition condition) {
        // A row found under this id is updated; otherwise insert adds one with a fresh id instead
        // of condition.getId().
        Condition[] conditions = get("id=" + condition.getId(), null);
        if (conditions != null && conditions.length > 0) {
            update(condition);
        } else {
            insert(condition);
        }
    }

    // This function only updates the Condition if it exists in the DB already
    @Override
    public void update(Condition condition) {
        ContentValues cv = new ContentValues();
        cv.put("condition", condition.getCondition().ordinal());
        cv.put("condition_time", condition.getConditionTime());
        cv.put("condition_hour", condition.getConditionHour());
        cv.put("condition_factor", condition.getConditionFactor());
        // ret counts the rows changed, 0 when no row has this id and 1 when one does.
        int ret = this.db.update("condition_table", cv, "id=" + condition.getId(), null);
        Log.d("ConditionDao", "Update:" + ret + " ID:" + condition.getId());
    }

    @Override
    public void remove(long id) {
        this.db.delete("condition_table", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public Condition get(long id) {
        Condition[] conditions = get("id = ?", new String[]{String.valueOf(id)});
        // The private get returns null when no row matches, so an unknown id gives null.
        return (conditions == null) ? null : conditions[0];
    }

    @Override
    public Condition[] getAll() {
        return get(null, null);
    }

    private Condition[] get(String where, String[] args) {
        Cursor cursor = this.db.query("condition_table",
                PROJECTIONS,
                where,
                args,
                null, null, null);
        // An empty result is reported as null rather than an empty array.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Condition[] conditions = null;
        if (cursor.moveToFirst()) {
            conditions = new Condition[cursor.getCount()];
            for (int i=0; i<cursor.getCount(); i++) {
                int id = cursor.getInt(0);
                // Indexes follow PROJECTIONS: 0 id, 1 condition, 2 condition_time, 3
                // condition_hour, 4 condition_factor.
                int conditionValOrdinal = cursor.getInt(1);
                // An ordinal with no matching constant throws ArrayIndexOutOfBoundsException.
                Condition.WorkingDayConditionType type = Condition.WorkingDayConditionType.values()[conditionValOrdinal];
                int conditionTime = cursor.getInt(2);
                int conditionHour = cursor.getInt(3);
                float conditionFactor = cursor.getFloat(4);
                Condition condition = new Condition(id, type, conditionTime, conditionHour, conditionFactor);
                conditions[i] = condition;
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed())
            cursor.close();

        return conditions;
    }
}
