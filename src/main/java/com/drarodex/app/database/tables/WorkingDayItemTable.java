/*
 * Creates set_working_days_table and fills it with one row for each day number from 1 to 7. Each
 * day row links to two condition rows and two alert rows, which are inserted first through their
 * DAOs so their returned ids can be stored in the day row. A fresh install seeds fixed values, and
 * an upgrade from below version 9 seeds show flags and offsets from PreferenceManager. An upgrade
 * from version 9 or 10 adds the two alert columns and attaches new alerts to the existing rows,
 * while versions 11 and up are left unchanged.
 */
package com.drarodex.app.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.database.DataBaseConstants;
import com.drarodex.app.database.dao.AlertDao;
import com.drarodex.app.database.dao.ConditionDao;
import com.drarodex.app.database.dao.WorkingDayDao;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.PreferenceManager;

public class WorkingDayItemTable {

	public static final String TABLE_NAME = "set_working_days_table";
	
	public static class WorkingDayItemColumns implements DataBaseConstants{
		
		public static final String SHOW_DAYS = "show_days";
		public static final String CONDITION1 = "condition_one";
		public static final String CONDITION2 = "condition_two";
		public static final String ADD_TO_BALANCE = "add_to_balance";
	
		public static final String ALERT1 = "alert_one";
		public static final String ALERT2 = "alert_two";

		
		
	}
	
	public static void onCreate(SQLiteDatabase db){

		String sql = "CREATE TABLE set_working_days_table ("
				+"id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"show_days integer,"
				+"offset integer,"
				+"condition_one integer,"
				+"condition_two integer,"
				+"add_to_balance integer default 1,"
				+"alert_one integer,"
				+"alert_two integer "
				+ ");";
		
		db.execSQL(sql);
		// The table is seeded right after creation, on the same db, with the fixed defaults of
		// addWorkingDayTable.
		addWorkingDayTable(db);
	
	}
	
	public static void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		
		if(oldVersion<9){ 
			String sql = "CREATE TABLE set_working_days_table ("
					+"id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"show_days integer,"
					+"offset integer,"
					+"condition_one integer,"
					+"condition_two integer,"
					+"add_to_balance integer default 1,"
					+"alert_one integer,"
					+"alert_two integer "
					+ ");";
			
			db.execSQL(sql);
			// onUpgrade has no Context parameter, so the application instance from
			// MyOvertimeApplication.get() is used to reach PreferenceManager.
			addUpdateWorkingDayTable(db, MyOvertimeApplication.get());
		}else if(oldVersion<11){
			// Versions 9 and 10 keep their rows; the new alert columns start NULL because no
			// default is given, and updateWorkingDayTable then gives the rows new alerts.
			String sql = " ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + WorkingDayItemColumns.ALERT1 + " integer";
			db.execSQL(sql);
			sql = " ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + WorkingDayItemColumns.ALERT2 + " integer";
			db.execSQL(sql);
			updateWorkingDayTable(db);
		}
	
	}
	
	private static void addWorkingDayTable(SQLiteDatabase db){
		
		ConditionDao conditionDao = new ConditionDao(db);
		WorkingDayDao workingDayDao = new WorkingDayDao(db);
		AlertDao alertDao = new AlertDao(db);
	
			
			// Days 1 and 7 start hidden and the others shown, and every day gets an offset of 480.
			for(int dayOfWeek = 1;dayOfWeek<=7;dayOfWeek++){
				
				boolean showDay = dayOfWeek!=1 && dayOfWeek!=7;
				int offset =480;
			
				Condition condition = new Condition(-1, Condition.WorkingDayConditionType.CONDITION_NONE, -1, -1,1);	
				// Inserting the same Condition object twice gives two separate rows with distinct
				// ids, so the two conditions of a day share no row; the int cast narrows the long
				// row id.
				int conditionOneId  = (int) conditionDao.insert(condition);
				int conditionTwoId = (int) conditionDao.insert(condition); 
				
				// The first alert has type OFFSET and the second NONE, both with value 0.
				Alert alert1 = new Alert(-1,Alert.AlertType.OFFSET,0);
				Alert alert2 = new Alert(-1,Alert.AlertType.NONE,0);
				int alertOneId  = (int) alertDao.insert(alert1);
				int alertTwoId = (int) alertDao.insert(alert2); 

				
				workingDayDao.insertInitial(new WorkingDayItem(dayOfWeek, showDay, offset, conditionOneId, conditionTwoId, true,alertOneId,alertTwoId));
				
			}

		}
	
	
	public static void addUpdateWorkingDayTable(SQLiteDatabase db,Context context){
		
		ConditionDao conditionDao = new ConditionDao(db);
		WorkingDayDao workingDayDao = new WorkingDayDao(db);
		AlertDao alertDao = new AlertDao(db);
		// Both arrays are indexed 0 to 6 below, so each needs at least seven entries.
		int[] daysOffset = PreferenceManager.getInstance(context).getDaysOffset();
		boolean[] showDaysBol = PreferenceManager.getInstance(context).getShowDaysBol();
	
			
			for(int dayOfWeek = 1;dayOfWeek<=7;dayOfWeek++){
				
				// preference arrays are shifted by one day: day 1 maps to the last index
				boolean showDay = showDaysBol[dayOfWeek-2<0?6:dayOfWeek-2];
				// Example: day 2 reads index 0, day 7 reads index 5 and day 1 wraps to index 6;
				// offsets use the same index as the show flags.
				int offset = daysOffset[dayOfWeek-2<0?6:dayOfWeek-2];
			
				// Conditions and alerts are seeded as in addWorkingDayTable; only the show flag
				// and the offset come from preferences.
				Condition condition = new Condition(-1, Condition.WorkingDayConditionType.CONDITION_NONE, -1, -1,1);	
				int conditionOneId  = (int) conditionDao.insert(condition);
				int conditionTwoId = (int) conditionDao.insert(condition); 
				
				Alert alert1 = new Alert(-1,Alert.AlertType.OFFSET,0);
				Alert alert2 = new Alert(-1,Alert.AlertType.NONE,0);
				int alertOneId  = (int) alertDao.insert(alert1);
				int alertTwoId = (int) alertDao.insert(alert2); 

				
				workingDayDao.insertInitial(new WorkingDayItem(dayOfWeek, showDay, offset, conditionOneId, conditionTwoId, true,alertOneId,alertTwoId));
				
			}

		}
	
	public static void updateWorkingDayTable(SQLiteDatabase db) {
			
			WorkingDayDao workingDayDao = new WorkingDayDao(db);
			AlertDao alertDao = new AlertDao(db);
			ConditionDao conditionDao = new ConditionDao(db);
			
			WorkingDayItem days [] = workingDayDao.getAll();
			
			// Each item gets its condition objects loaded, so the item written back by
			// insertOrUpdate carries them along with the new alerts.
			for(int i = 0;i<days.length;i++){
				days[i].setCondition1(conditionDao.get(days[i].getCondition1Id()));
				days[i].setCondition2(conditionDao.get(days[i].getCondition2Id()));
			}
			
			// Only the first seven rows, or fewer if the table holds fewer, get alerts; any rows
			// past seven keep NULL alert columns.
			for(int index =0;index<7 && index<days.length;index++){
				WorkingDayItem item = days[index];
				
				Alert alert1 = new Alert(-1,Alert.AlertType.OFFSET,0);
				Alert alert2 = new Alert(-1,Alert.AlertType.NONE,0);

				// Insert ids are set on the Alert objects before they are attached, so the updated
				// row refers to the new alert rows.
				int id = (int) alertDao.insert(alert1);
				alert1.setId(id);
				id = (int) alertDao.insert(alert2);
				alert2.setId(id);
				
				
				item.setAlert1(alert1);
				item.setAlert2(alert2);
				
				workingDayDao.insertOrUpdate(item);

			}

		}
}
