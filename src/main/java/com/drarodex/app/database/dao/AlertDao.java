/*
 * Stores and reads alert rows in alert_table through an open SQLiteDatabase passed in by the
 * caller. One insert statement is compiled in the constructor and reused, while update, remove and
 * the lookups call the database directly. Every read goes through the private get, which maps each
 * cursor row to an Alert, and insertOrUpdate uses that read to choose between update and insert.
 */
package com.drarodex.app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarodex.app.model.Alert;

public class AlertDao implements Dao <Alert> {
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;

    private static final String INSERT = "insert into alert_table(alert_type, target_hours) values (?, ?)";

    private static final String[] PROJECTIONS = {
            "id",
            "alert_type",
            "target_hours",
    };

    public AlertDao(SQLiteDatabase db) {
        this.db = db;
        // The statement is compiled once and reused by every insert, so the database must already
        // hold alert_table when this runs.
        this.insertStatement = this.db.compileStatement(INSERT);
    }

    public long insert(Alert alert) {
        // Clears the values left by the previous insert before binding new ones.
        this.insertStatement.clearBindings();
        // The enum is stored as its ordinal, so reordering AlertType constants changes the meaning
        // of stored rows.
        this.insertStatement.bindLong(1, alert.getAlertType().ordinal());
        this.insertStatement.bindLong(2, alert.getTargetHours());
        // No id is bound, so SQLite assigns the row id and returns it; alert.getId() is not used
        // here.
        return this.insertStatement.executeInsert();
    }

    @Override
    public long insert(String[] values) {
        return 0;
    }

    public void insertOrUpdate(Alert alert) {
        // When no row has this id, insert adds one under a new id rather than the alert's own.
        Alert[] alerts = get("id=" + alert.getId(), null);
        if (alerts != null && alerts.length > 0) {
            update(alert);
        } else {
            insert(alert);
        }
    }

    // This function only updates the Alert if it exists in the DB already
    @Override
    public void update(Alert alert) {
        ContentValues cv = new ContentValues();
        cv.put("alert_type", alert.getAlertType().ordinal());
        cv.put("target_hours", alert.getTargetHours());
        this.db.update("alert_table", cv, "id=" + alert.getId(), null);
    }

    @Override
    public void remove(long id) {
        this.db.delete("alert_table", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public Alert get(long id) {
        Alert[] alerts = get("id = ?", new String[]{String.valueOf(id)});
        // The private get yields null, not an empty array, when nothing matches, so an unknown id
        // returns null.
        return (alerts == null) ? null : alerts[0];
    }

    @Override
    public Alert[] getAll() {
        return get(null, null);
    }

    private Alert[] get(String where, String[] args) {
        Cursor cursor = this.db.query("alert_table",
                PROJECTIONS,
                where,
                args,
                null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        Alert[] alerts = null;
        if (cursor.moveToFirst()) {
            alerts = new Alert[cursor.getCount()];
            for (int i=0; i<cursor.getCount(); i++) {
                int id = cursor.getInt(0);
                int alertTypeInt = cursor.getInt(1);
                // Column indexes follow PROJECTIONS (0 id, 1 alert_type, 2 target_hours); an
                // ordinal past the last constant throws ArrayIndexOutOfBoundsException.
                Alert.AlertType alertType = Alert.AlertType.values()[alertTypeInt];
                int targetHours = cursor.getInt(2);

                Alert alert = new Alert(id, alertType, targetHours);
                alerts[i] = alert;
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed())
            cursor.close();

        return alerts;
    }
}
