/*
 * Creates condition_table, each row holding a condition kind, a time, an hour and a REAL factor,
 * on a fresh install through onCreate or, for databases below version 9, through onUpgrade, which
 * repeats the same statement.
 */
package com.drarodex.app.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.database.DataBaseConstants;

public class ConditionTable {

	public static final String TABLE_NAME  = "condition_table";



	public static class ConditionColumns implements DataBaseConstants{
		
		public static final String CONDITION = "condition";
		public static final String CONDITION_TIME = "condition_time";
		public static final String CONDITION_HOUR = "condition_hour";
		public static final String CONDITION_FACTOR = "condition_factor";
		

	}

	public static void onCreate(SQLiteDatabase db) {

		String sql = "CREATE TABLE condition_table (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "condition integer," 
				+ "condition_time integer," 
				+ "condition_hour integer,"
				+ "condition_factor REAL" 
				+ ");";

		db.execSQL(sql);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Databases at version 9 or later already have the table, so nothing is done for them;
		// this literal SQL has to stay in step with onCreate and the ConditionColumns names.
		if (oldVersion < 9) {
			String sql = "CREATE TABLE condition_table (" 
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "condition integer," 
					+ "condition_time integer," 
					+ "condition_hour integer,"
					+ "condition_factor REAL" 
					+ ");";
			db.execSQL(sql);
		}

	}

}
