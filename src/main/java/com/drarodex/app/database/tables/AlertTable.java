/*
 * Creates alert_table, with an id, alert type and target hours per row, either on a fresh install
 * through onCreate or, for databases older than version 11, through onUpgrade with the same
 * statement.
 */
package com.drarodex.app.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.database.DataBaseConstants;

public class AlertTable {

	public static final String TABLE_NAME = "alert_table";

	public static class AlertColumns implements DataBaseConstants {

		public static final String ALERT_TYPE = "alert_type";
		public static final String TARGET_HOURS = "target_hours";

	}

	public static void onCreate(SQLiteDatabase db) {

		// The SQL spells out the table and column names instead of using TABLE_NAME and
		// AlertColumns, so a rename has to change both.
		String sql = "CREATE TABLE alert_table (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "alert_type integer,"
				+ "target_hours integer " + ");";
		db.execSQL(sql);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion < 11) {
			String sql = "CREATE TABLE alert_table (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "alert_type integer,"
					+ "target_hours integer " + ");";
			db.execSQL(sql);
		}
	}

}
