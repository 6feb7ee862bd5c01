/*
 * Serializes the app's settings, preferences and database tables to one JSON string, and rebuilds
 * them from such a string. createDataString reads each table and the preference values into named
 * arrays of JSON objects. Each row's own id is written as "identifier", and each reference to
 * another row is written as that row's id. parseData inserts the rows again, which gives them new
 * database ids, and stores each inserted object with its old identifier as a key. Later sections
 * then turn old references into new ids through the key lookup helpers, so alerts and conditions
 * are inserted before working day items, those before schedules, and activities and schedules
 * before the settings, timesheets and templates that point at them.
 */
package com.drarodex.app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.dao.AlertDao;
import com.drarodex.app.database.dao.ConditionDao;
import com.drarodex.app.database.dao.WorkingDayDao;
import com.drarodex.app.database.tables.WorkingDayItemTable;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.Settings;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.widget.NewWidgetProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util for exporting / importing data into a backup file
 */
public class DataBackupUtil {

	/**
	 * Used to open the database and to get the PreferenceManager instance, in both the export and
	 * the import direction.
	 */
	private final Context context;

	/**
	 * Constructor
	 *
	 * @param context
	 *            - Context
	 */
	public DataBackupUtil(final Context context) {
		this.context = context;
	}

	/**
	 * Builds the backup JSON string from the database and preferences
	 *
	 * @return - backup data as JSON string
	 */
	public String createDataString() throws JSONException {
		// Dates are written as month/day/year in GMT, so an exported day does not depend on the
		// device's zone. Schedule dates, the install date and the report range all use this one
		// formatter.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Root object: each section below is stored under its own name as a JSONArray, and
		// "Settings" holds exactly one object.
		final JSONObject object = new JSONObject();

		// add app settings
		DataBase db = new DataBase(context);
		// The connection stays open for the whole export and is closed only after the last section
		// is built.
		db.open();
		Settings settings = db.getSettings();
		JSONObject jsonSetting = null;
		JSONArray array = new JSONArray();
		jsonSetting = new JSONObject();
		jsonSetting.put("identifier", settings.getId());
		jsonSetting.put("name", settings.getName());
		// preferences
		PreferenceManager s = PreferenceManager.getInstance(context);
		// Array preferences are flattened to comma-joined strings.
		jsonSetting.put("workingDaysVisible", Util.join(s.getShowDaysBol(), ","));
		jsonSetting.put("workingDayStandardOffsets", Util.join(s.getDaysOffset(), ","));
		jsonSetting.put("backUpShedule", Util.join(s.getBackUpSchedulesBool(), ","));
		jsonSetting.put("timeDialIntervalStart", s.getTimeIntervalStart());
		jsonSetting.put("timeDialIntervalEnd", s.getTimeIntervalEnd());
		jsonSetting.put("showDaysInReport", s.isShowHourToDayReportEnable());
		jsonSetting.put("hrsToDayFormula", s.getFormulaDayRate());
		jsonSetting.put("timeStyle", s.getTimeStyle());
		jsonSetting.put("showButtonOption1", s.isShowDayTemplateEnable());
		jsonSetting.put("showButtonOption2", s.isShowMyTemplateEnable());
		jsonSetting.put("showButtonOption3", s.isShowCopyLastSheetEnable());
		jsonSetting.put("showButtonOption4", s.isFastCheckInEnable());
		jsonSetting.put("showButtonOption5", s.isShowMyActivityEnable());
		jsonSetting.put("missingTimeSheetReminder", s.isDateMissingReminder());
		jsonSetting.put("liteFirstDate", dateFormat.format(new Date(s.getInstallDate())));
		jsonSetting.put("reportStartRangeDate", dateFormat.format(new Date(s.getReportStartDay())));
		jsonSetting.put("reportEndRangeDate", dateFormat.format(new Date(s.getReportEndDay())));
		jsonSetting.put("userName", s.getHeadingUserName());
		jsonSetting.put("companyName", s.getHeadingCompanyName());
		jsonSetting.put("defaultEmail", s.getEmail());
		// Sort order is kept as a boolean that is true only when the stored order equals 1.
		jsonSetting.put("sortReportAscending", s.getSortOrder() == 1);
		jsonSetting.put("checkinActicityId", s.getFastCheckInActivityId());
		jsonSetting.put("allowanceActicityId", s.getAllowanceActivityId());
		jsonSetting.put("roundingOptionStart", s.getRoundingOptionStart());
		jsonSetting.put("roundingOptionEnd", s.getRoundingOptionEnd());
		// The loop sets none to false at the first true option, so "activityReportFilterNone" is
		// true only when every report option is false. For example, all false gives true, and a
		// single true at any index gives false. The puts below read indexes 0 to 18, so the array
		// must hold at least 19 entries.
		boolean[] options = s.getReportOptionsState();
		boolean none = true;
		for (boolean val : options) {
			if (val) {
				none = false;
				break;
			}
		}
		jsonSetting.put("activityReportFilterStartDate", options[0]);
		jsonSetting.put("activityReportFilterEndDate", options[1]);
		jsonSetting.put("activityRepotFilterBreak", options[2]);
		jsonSetting.put("activityReportFilterMultiplier", options[3]);
		jsonSetting.put("activityReportFilterCondition1", options[4]);
		jsonSetting.put("activityReportFilterCondition1From", options[5]);
		jsonSetting.put("activityReportFilterCondition1Factor", options[6]);
		jsonSetting.put("activityReportFilterCondition2", options[7]);
		jsonSetting.put("activityReportFilterCondition2From", options[8]);
		jsonSetting.put("activityReportFilterCondition2Factor", options[9]);
		jsonSetting.put("activityReportFilterBonus", options[10]);
		jsonSetting.put("activityReportFilterApplyBonus", options[11]);
		jsonSetting.put("activityRepotFilterAmount", options[12]);
		jsonSetting.put("activityReportFilterComments", options[13]);
		jsonSetting.put("activityReportFilterOwnAccount", options[14]);
		jsonSetting.put("activityReportFilterBreakMin", options[15]);
		jsonSetting.put("activityReportFilterTotalMin", options[16]);
		jsonSetting.put("activityReportFilterBalanceMin", options[17]);
		jsonSetting.put("activityReportFilterOffsetMin", options[18]);
		jsonSetting.put("activityReportFilterNone", none);
		jsonSetting.put("applyToAnnualAllowance", s.shouldUpdateAnnualAllowance());
		jsonSetting.put("setAnnualAllowanceType", s.getAllowanceCalcOption());
		jsonSetting.put("saveReportToDropbox", s.isSaveReportToLocalEnabled());
		// Indexes 0 to 3 map to the PDF, CSV, HTML and XLS flags, in that order.
		final boolean[] states = PreferenceManager.getInstance(context).getDropboxReportEnabledFormat();
		jsonSetting.put("isPdfEnabled", states[0]);
		jsonSetting.put("isCsvEnabled", states[1]);
		jsonSetting.put("isHtmlEnabled", states[2]);
		jsonSetting.put("isXLSEnabled", states[3]);
		jsonSetting.put("resetOvertimeBalanceActivityId", s.getResetOvertimeBalanceActivityId());
		jsonSetting.put("bonusCalculatorActivityId", s.getBonusCalcActivityId());
		jsonSetting.put("bulkTimesheetTemplateId", s.getBulkTemplate());

		jsonSetting.put("bonusCalculatorActivityId", s.getBonusCalcActivityId());

		array.put(jsonSetting);
		object.put("Settings", array);
		// preferences end

		// add all timesheets
		array = new JSONArray();
		// Each timesheet keeps its activity and schedule as old ids. parseData resolves them
		// against the identifiers of the exported Activity and Schedule rows.
		Vector<TimeSheet> sheets = db.getAllTimeSheet();
		for (int i = 0; i < sheets.size(); i++) {
			TimeSheet tmp = sheets.get(i);
			jsonSetting = new JSONObject();
			jsonSetting.put("flatTime", tmp.getFlatTime());
			jsonSetting.put("startTime", tmp.getStartTime());
			jsonSetting.put("amount", tmp.getAmount());
			jsonSetting.put("activityId", tmp.getActivityId());
			jsonSetting.put("comments", tmp.getComments());
			jsonSetting.put("breakTime", tmp.getBreakTime());
			jsonSetting.put("identifier", tmp.getId());
			jsonSetting.put("scheduleId", tmp.getScheduleId());
			jsonSetting.put("endTime", tmp.getEndTime());
			jsonSetting.put("subSequence", tmp.getSubsequence());
			// Enum values are stored as ordinals, and parseData turns them back with
			// values()[ordinal]. The order of the enum constants must therefore stay the same for
			// a backup to restore the same colors.
			jsonSetting.put("checkInButtonColor", tmp.getCheckInBtnColor().ordinal());
			jsonSetting.put("checkOutButtonColor", tmp.getCheckOutBtnColor().ordinal());
			// The manual-amount flag is written as 1 or 0. parseData reads it back with optInt,
			// which defaults to 0 when the field is absent.
			jsonSetting.put("amountManual", tmp.isAmountManual() ? 1 : 0);
			array.put(jsonSetting);
		}
		object.put("TimeSheet", array);
		// add all timesheets end

		// add all activities
		array = new JSONArray();
		Vector<OvertimeActivity> activities = db.getAllActivity();
		for (int i = 0; i < activities.size(); i++) {
			OvertimeActivity act = activities.get(i);
			jsonSetting = new JSONObject();
			jsonSetting.put("amount", act.getAmount());
			jsonSetting.put("overtimeReduce", act.isOvertimeReduce());
			jsonSetting.put("showAmount", act.isShowAmount());
			jsonSetting.put("allowance", act.getAllowance());
			jsonSetting.put("useDefault", act.isUserDefault());
			jsonSetting.put("identifier", act.getId());
			jsonSetting.put("flatMode", act.isFlatMode());
			jsonSetting.put("subSequence", act.getSubsequence());
			jsonSetting.put("activityTitle", act.getTitle());
			jsonSetting.put("offsetValue", act.getOffsetValue());
			jsonSetting.put("isEnabled", act.isEnable());
			jsonSetting.put("estimateMode", act.isEstimateMode());
			jsonSetting.put("breakFlatHrs", act.isBreakFlatHours());
			jsonSetting.put("ownAccount", act.isOwnAccount());

			// An hourly rate of 0 is written as a multiplier of 1.0, and any other rate is written
			// as it is, so a stored 0 comes back as 1.0 on import.
			if (act.getHourlyRate() == 0) {
				jsonSetting.put("hourlyRateMultiplier", 1.0);
			} else {
				jsonSetting.put("hourlyRateMultiplier", act.getHourlyRate());
			}

			jsonSetting.put("allowanceDays", act.getAllowanceDays());
			jsonSetting.put("amountStyle", act.getAmountStyle().ordinal());
			jsonSetting.put("breakDefault", act.getBreakDefault());
			array.put(jsonSetting);
		}
		object.put("Activity", array);
		// add all activities end

		// add all conditions
		ArrayList<Condition> conditions = MyOvertimeApplication.get().getDbManager().getALlConditions();
		array = new JSONArray();
		for (int i = 0; i < conditions.size(); i++) {
			Condition condition = conditions.get(i);
			jsonSetting = new JSONObject();
			jsonSetting.put("identifier", condition.getId());
			// Ordinal of the condition type, restored with WorkingDayConditionType.values().
			jsonSetting.put("conditionType", condition.getCondition().ordinal());
			jsonSetting.put("factor", condition.getConditionFactor());
			jsonSetting.put("hour", condition.getConditionHour());
			jsonSetting.put("time", condition.getConditionTime());
			array.put(jsonSetting);
		}
		object.put("conditions", array);
		// add all conditions end

		// add all alerts
		final ArrayList<Alert> alerts = MyOvertimeApplication.get().getDbManager().getAllAlert();
		array = new JSONArray();
		for (int i = 0; i < alerts.size(); i++) {
			Alert alert = alerts.get(i);
			jsonSetting = new JSONObject();
			jsonSetting.put("identifier", alert.getId());
			jsonSetting.put("alertType", alert.getAlertType().ordinal());
			jsonSetting.put("targetHours", alert.getTargetHours());
			array.put(jsonSetting);
		}
		object.put("alerts", array);
		// add all alerts end

		// add working day item
		final ArrayList<WorkingDayItem> items = MyOvertimeApplication.get().getDbManager().getAllWorkingDayItems();
		array = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			WorkingDayItem item = items.get(i);
			jsonSetting = new JSONObject();
			// condition1_id, condition2_id, alert1_id and alert2_id hold old ids. parseData
			// matches them against the identifiers of the exported conditions and alerts.
			jsonSetting.put("identifier", item.getId());
			jsonSetting.put("offset", item.getOffset());
			jsonSetting.put("condition1_id", item.getCondition1Id());
			jsonSetting.put("condition2_id", item.getCondition2Id());
			jsonSetting.put("showDay", item.isShowDay());
			jsonSetting.put("addToBalance", item.shouldAddToBalance());
			jsonSetting.put("alert1_id", item.getAlert1Id());
			jsonSetting.put("alert2_id", item.getAlert2Id());
			array.put(jsonSetting);
		}
		object.put("workingDayItem", array);
		// add working day item end

		// add schedule
		Vector<Schedule> schedule = db.getAllSchedule();
		array = new JSONArray();
		for (int i = 0; i < schedule.size(); i++) {
			Schedule tmp = schedule.get(i);
			jsonSetting = new JSONObject();
			// Stored as a GMT date string without a time. parseData turns it back into midnight
			// GMT of that day.
			jsonSetting.put("scheduleDate", dateFormat.format(new Date(tmp.getScheduleDate())));
			jsonSetting.put("identifier", tmp.getId());
			jsonSetting.put("offset", tmp.getOffset());
			// Old id of the schedule's working day item, resolved again on import.
			jsonSetting.put("working_day_item", tmp.getWorkingDayItemId());
			array.put(jsonSetting);
		}
		object.put("Schedule", array);
		// add schedule end

		// add settings day template
		Vector<SettingsDayTemplate> dayTemplate = db.getAllSettingsDayTemplate();
		array = new JSONArray();
		for (int i = 0; i < dayTemplate.size(); i++) {
			SettingsDayTemplate tmp = dayTemplate.get(i);
			jsonSetting = new JSONObject();
			jsonSetting.put("scheduleId", tmp.getScheduleId());
			jsonSetting.put("templateEnabled", tmp.isTemplateEnable());
			// The day is shifted down by one on export and up by one on import. For example, a
			// stored day 1 is written as 0 and restored as 1.
			jsonSetting.put("day", tmp.getDay() - 1);
			jsonSetting.put("identifier", tmp.getId());
			array.put(jsonSetting);
		}
		object.put("SettingsDayTemplate", array);
		// add settings day template end

		// add work template
		array = new JSONArray();
		Vector<MyTemplate> workTempalte = db.getAllTemplates();
		for (int i = 0; i < workTempalte.size(); i++) {
			MyTemplate tmp = workTempalte.get(i);
			jsonSetting = new JSONObject();
			jsonSetting.put("scheduleId", tmp.getScheduleId());
			jsonSetting.put("templateName", tmp.getName());
			jsonSetting.put("identifier", tmp.getId());
			jsonSetting.put("subSequence", tmp.getSubSequence());
			array.put(jsonSetting);
		}
		object.put("MyTemplate", array);
		// add work template end

		Util.Log(object.toString());
		db.close();

		return object.toString();
	}

	/**
	 * parse data backup string
	 *
	 * @param notes
	 *            - backup data
	 * @return - success
	 */
	public boolean parseData(String notes) {
		// This formatter keeps the device's default time zone. The schedule loop below moves each
		// parsed date to midnight GMT.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		DataBase db = new DataBase(context, true);
		db.open();
		// Conditions, working day items and alerts are written through DAOs on the same underlying
		// database handle, and the remaining tables through DataBase methods.
		ConditionDao conditionDao = new ConditionDao(db.getDatabase());
		WorkingDayDao workingDayDao = new WorkingDayDao(db.getDatabase());
		AlertDao alertDao = new AlertDao(db.getDatabase());

		// The widget service is stopped before any table is written.
		NewWidgetProvider.stopService(context);
		PreferenceManager s = PreferenceManager.getInstance(context);
		try {
			JSONObject obj = new JSONObject(notes);
			// Replaced by the id of each inserted setting. After the loop it holds the last one,
			// which every day template then gets.
			int settingsId = 1;
			final JSONArray settingsArray = obj.getJSONArray("Settings");
			JSONArray array;
			// "abc" is only a fallback marker: hasOffsets is true when the first settings object
			// has a "workingDayStandardOffsets" entry of any value, and it is passed on to each
			// activity's fromJson. An empty "Settings" array makes getJSONObject(0) throw
			// JSONException, and the method then returns false.
			boolean hasOffsets = !settingsArray.getJSONObject(0).optString("workingDayStandardOffsets", "abc").equals("abc");
			JSONObject tmp = null;
			ArrayList<OvertimeActivity> allActivities = new ArrayList<OvertimeActivity>();
			ArrayList<Schedule> allSchedule = new ArrayList<Schedule>();
			ArrayList<Condition> allCondition = new ArrayList<Condition>();
			ArrayList<WorkingDayItem> allitem = new ArrayList<WorkingDayItem>();
			ArrayList<Alert> allAlert = new ArrayList<Alert>();

			/* insert alert table */
			if (!obj.isNull("alerts")) {
				array = obj.getJSONArray("alerts");
				for (int i = 0; i < array.length(); i++) {
					try {
						tmp = array.getJSONObject(i);
						final Alert.AlertType type = Alert.AlertType.values()[tmp.getInt("alertType")];
						final int target = tmp.getInt("targetHours");
						// The id passed here is -1. The row id returned by the DAO replaces it,
						// and the old identifier becomes the key that getAlertByKey matches.
						Alert alert = new Alert(-1, type, target);
						final long id = alertDao.insert(alert);
						alert.setId((int) id);
						// getString on a numeric identifier returns its text form, so keys are
						// compared as strings against working day item references read the same
						// way.
						alert.setKey(tmp.getString("identifier"));
						allAlert.add(alert);
					} catch (JSONException e) {
						// skip invalid alert entry
					}
				}
			}
			/* insert alert table end */

			/* insert conditions table */
			if (!obj.isNull("conditions")) {
				array = obj.getJSONArray("conditions");

				for (int i = 0; i < array.length(); i++) {
					try {
						tmp = array.getJSONObject(i);
						final Condition.WorkingDayConditionType type = Condition.WorkingDayConditionType
								.values()[tmp.getInt("conditionType")];
						final int hour = tmp.getInt("hour");
						final int time = tmp.getInt("time");
						// The factor is read as a string and then parsed, so both a JSON number
						// and a numeric string are accepted.
						final float factor = Float.parseFloat(tmp.getString("factor"));
						Condition cond = new Condition(-1, type, time, hour, factor);
						final long id = conditionDao.insert(cond);
						cond.setId((int) id);
						cond.setKey(tmp.getString("identifier"));
						allCondition.add(cond);
					} catch (JSONException e) {
						// skip invalid condition entry
					}
				}

				/* insert work day table */
				array = obj.getJSONArray("workingDayItem");
				for (int i = 0; i < array.length(); i++) {
					try {
						tmp = array.getJSONObject(i);
						final String key1 = tmp.getString("condition1_id");
						final String key2 = tmp.getString("condition2_id");
						Condition cond = getConditionByKey(allCondition, key1);
						Condition secondCond = getConditionByKey(allCondition, key2);

						// A reference with no matching key, such as one pointing at a skipped
						// entry, is stored as -1. The same rule holds for the second condition and
						// both alerts.
						int cond1 = -1;
						if (cond != null) {
							cond1 = cond.getId();
						}
						int cond2 = -1;
						if (secondCond != null) {
							cond2 = secondCond.getId();
						}

						final String alertKey1 = tmp.getString("alert1_id");
						final String alertKey2 = tmp.getString("alert2_id");
						final Alert alert = getAlertByKey(allAlert, alertKey1);
						final Alert alert2 = getAlertByKey(allAlert, alertKey2);
						int alert1Id = -1;
						int alert2Id = -1;
						if (alert != null) {
							alert1Id = alert.getId();
						}
						if (alert2 != null) {
							alert2Id = alert2.getId();
						}

						final int offset = tmp.getInt("offset");
						final boolean showDay = tmp.getBoolean("showDay");
						// Backups without "addToBalance" default to true. "showDay" and "offset"
						// are required, and an entry missing either is skipped.
						final boolean addToBalance = tmp.optBoolean("addToBalance", true);
						final String id = tmp.getString("identifier");
						WorkingDayItem item = new WorkingDayItem(-1, showDay, offset, cond1, cond2, addToBalance,
								alert1Id, alert2Id);

						final long itemId = workingDayDao.insert(item);
						item.setId((int) itemId);
						item.setKey(id);
						allitem.add(item);
					} catch (JSONException e) {
						// skip invalid working day entry
					}
				}
			} else {
				// Without conditions in the backup, the working day table is filled by
				// WorkingDayItemTable instead. allitem then stays empty, and every schedule below
				// gets -1 as its item id.
				WorkingDayItemTable.addUpdateWorkingDayTable(db.getDatabase(), context);
			}
			/* insert work day table end */

			/* insert conditions table end */

			/* insert schedule */
			array = obj.getJSONArray("Schedule");
			for (int i = 0; i < array.length(); i++) {
				tmp = array.getJSONObject(i);
				final int offset = tmp.getInt("offset");
				int workingItemId = -1;
				// optString returns an empty string for a missing key, so backups without this
				// field leave the schedule with item id -1.
				final String workingItemKey = tmp.optString("working_day_item");
				if (!TextUtils.isEmpty(workingItemKey)) {
					final WorkingDayItem workingItem = getWorkingDayItemByKey(allitem, workingItemKey);
					if (workingItem != null) {
						workingItemId = workingItem.getId();
					}
				}

				// The schedule section has no per-entry catch, so a missing field ends the whole
				// import through the outer catch with false.
				Date date = new Date(-1);
				try {
					// Dates are tried first as month/day/year, then in the device's long date
					// format. If both fail, the database is closed and the import returns false.
					date = dateFormat.parse(tmp.getString("scheduleDate"));
				} catch (ParseException e) {
					e.printStackTrace();
					DateFormat dateFormat2 = Util.getLongDateFormat(context);
					try {
						date = dateFormat2.parse(tmp.getString("scheduleDate"));
					} catch (ParseException e1) {
						e1.printStackTrace();
						db.close();
						return false;
					}
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// The zone is switched to GMT before the time fields are cleared. The stored value
				// is therefore 00:00 GMT of the day on which the parsed instant falls in GMT.
				cal.setTimeZone(TimeZone.getTimeZone("GMT"));
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				date = cal.getTime();
				// The id of the returned Schedule is what getScheduleByKey later hands to
				// timesheets and templates.
				Schedule sch = db.insertSchedule(new Schedule(-1, offset, date.getTime(), workingItemId));
				sch.setKey(tmp.getString("identifier"));
				allSchedule.add(sch);
			}
			/* insert schedule end */

			// insert activity
			array = obj.getJSONArray("Activity");
			for (int i = 0; i < array.length(); i++) {
				tmp = array.getJSONObject(i);
				final OvertimeActivity activity = new OvertimeActivity();
				// Field mapping is left to OvertimeActivity.fromJson. hasOffsets tells it whether
				// the backup carries the standard offsets setting.
				activity.fromJson(tmp, hasOffsets);
				final OvertimeActivity insertedActivity = db.insertActivity(activity);
				insertedActivity.setKey(tmp.optString("identifier"));
				allActivities.add(insertedActivity);
			}
			// insert activity end

			array = obj.getJSONArray("TimeSheet");

			// Set from each settings object, so after the loop it holds the value from the last
			// one. It is matched against template identifiers when the templates are inserted.
			String templateStr = null;
			// insert settings
			for (int i = 0; i < settingsArray.length(); i++) {
				tmp = settingsArray.getJSONObject(i);

				// template
				templateStr = tmp.optString("bulkTimesheetTemplateId", "");
				// template end
				final String settingsName = tmp.optString("name");
				// Settings ids are numbered from 1 by position in the array.
				Settings setting = new Settings(i + 1, settingsName);

				db.insertSetting(setting);
				settingsId = setting.getId();

				String activityKey = tmp.optString("checkinActicityId");
				// The fast check-in activity, the setCheckIn(-1) call and the preference import
				// through s.fromJson all run only when the backup has a non-empty check-in
				// activity key.
				if (activityKey != null && activityKey.length() > 0) {
					final OvertimeActivity activity = getActivityByKey(allActivities, activityKey);
					if (activity != null) {
						s.setFastCheckInActivity(activity.getId());
					}
					// The restored timesheets have new ids, so no open check-in carries over.
					s.setCheckIn(-1);
					s.fromJson(tmp);
				}
				// Each of the following activity references is resolved the same way: a key with
				// no matching restored activity leaves that preference as it was.
				activityKey = tmp.optString("allowanceActicityId", "");
				if (activityKey != null && activityKey.length() > 0) {
					final OvertimeActivity activity = getActivityByKey(allActivities, activityKey);
					if (activity != null) {
						s.setAllowanceActivityId(activity.getId());
					}
				}
				activityKey = tmp.optString("resetOvertimeBalanceActivityId", "");
				if (activityKey != null && activityKey.length() > 0) {
					final OvertimeActivity activity = getActivityByKey(allActivities, activityKey);
					if (activity != null) {
						s.setResetOvertimeBalanceActivityId(activity.getId());
					}
				}
				activityKey = tmp.optString("bonusCalculatorActivityId", "");
				if (activityKey != null && activityKey.length() > 0) {
					final OvertimeActivity activity = getActivityByKey(allActivities, activityKey);
					if (activity != null) {
						s.setBonusCalcActivityId(activity.getId());
					}
				}
			}
			// insert settings end

			// insert timesheets
			for (int i = 0; i < array.length(); i++) {
				tmp = array.getJSONObject(i);
				// Required fields use get methods and throw when absent. The two colors use
				// optInt, so a missing color becomes ordinal 0.
				final float amount = (float) tmp.getDouble("amount");
				final String comments = tmp.getString("comments");
				final int endTime = tmp.getInt("endTime");
				final int startTime = tmp.getInt("startTime");
				final int flatTime = tmp.getInt("flatTime");
				final int breakTime = tmp.getInt("breakTime");
				final int subSequence = tmp.getInt("subSequence");
				final TimeSheet.CheckInOutButtonColor checkInColor = TimeSheet.CheckInOutButtonColor
						.values()[tmp.optInt("checkInButtonColor")];
				final TimeSheet.CheckInOutButtonColor checkOutColor = TimeSheet.CheckInOutButtonColor
						.values()[tmp.optInt("checkOutButtonColor")];
				final boolean amountManual = tmp.optInt("amountManual", 0) == 1 ? true : false;
				int activityId = -1;
				// An activity or schedule reference without a match becomes -1. A schedule miss is
				// only logged, with the entry's index.
				OvertimeActivity activity = getActivityByKey(allActivities, tmp.getString("activityId"));
				if (activity != null) {
					activityId = activity.getId();
				}
				int scheduleId = -1;
				Schedule schedule = getScheduleByKey(allSchedule, tmp.getString("scheduleId"));
				if (schedule != null) {
					scheduleId = schedule.getId();
				} else {
					Util.Log("Time: " + i);
				}
				final TimeSheet timesheet = new TimeSheet(amount, comments, endTime, startTime, flatTime, breakTime,
						subSequence, activityId, scheduleId, checkInColor, checkOutColor);
				timesheet.setAmountManual(amountManual);
				db.insertTimesheet(timesheet);
			}
			// insert timesheets end

			// insert day template
			array = obj.getJSONArray("SettingsDayTemplate");
			// Each day template gets the settingsId left by the settings loop.
			for (int i = 0; i < array.length(); i++) {
				tmp = array.getJSONObject(i);
				final String key = tmp.getString("scheduleId");
				final boolean templateEnable = tmp.getBoolean("templateEnabled");
				// Restores the day that createDataString wrote as day minus one.
				final int day = tmp.getInt("day") + 1;
				int scheduleId = -1;
				Schedule schedule = getScheduleByKey(allSchedule, key);
				if (schedule != null) {
					scheduleId = schedule.getId();
				}
				db.insertSettingsDayTemplate(
						new SettingsDayTemplate(day, day, templateEnable, scheduleId, settingsId));
			}
			// insert day template end

			// insert work template
			array = obj.getJSONArray("MyTemplate");
			for (int i = 0; i < array.length(); i++) {
				tmp = array.getJSONObject(i);
				final String key = tmp.getString("scheduleId");
				final String templateName = tmp.getString("templateName");
				final int subSequence = tmp.getInt("subSequence");
				final String id = tmp.optString("identifier");
				int scheduleId = -1;
				Schedule schedule = getScheduleByKey(allSchedule, key);
				if (schedule != null) {
					scheduleId = schedule.getId();
				}
				// Template ids are numbered from 1 by array position, and the schedule link uses
				// the new schedule id.
				final MyTemplate template = new MyTemplate(i + 1, subSequence, templateName, scheduleId);
				final MyTemplate workTemplateS = db.insertMyTemplate(template);

				// The bulk template preference is set to the new id of the template whose old
				// identifier equals the saved bulkTimesheetTemplateId. With an empty saved value
				// it is left unchanged, and optString gives id an empty string rather than null
				// when the field is missing.
				if (!TextUtils.isEmpty(templateStr) && id.equals(templateStr) && workTemplateS != null) {
					s.setBulkTemplate(workTemplateS.getId());
				}
			}
			// insert work template end

			db.close();
		} catch (JSONException e) {
			// Any JSONException outside the per-entry catches ends the import here with false.
			e.printStackTrace();
			db.close();
			return false;
		}

		return true;
	}

	/**
	 * Returns the first condition whose key equals the given string, scanning in insertion order,
	 * or null when none matches. Callers turn null into -1.
	 */
	private Condition getConditionByKey(ArrayList<Condition> allCondition, String key) {
		for (Condition condition : allCondition) {
			if (condition.getKey().equals(key)) {
				return condition;
			}
		}

		return null;
	}

	/**
	 * Same first-match linear search as getConditionByKey, over the restored alerts.
	 */
	private Alert getAlertByKey(ArrayList<Alert> allAlert, String key) {
		for (Alert alert : allAlert) {
			if (alert.getKey().equals(key)) {
				return alert;
			}
		}

		return null;
	}

	/**
	 * Same first-match linear search, over the restored working day items. It returns null when
	 * the list is empty, as it is when the backup had no conditions.
	 */
	private WorkingDayItem getWorkingDayItemByKey(ArrayList<WorkingDayItem> allitem, String key) {
		for (WorkingDayItem item : allitem) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Same first-match linear search, over the restored activities. It is used for timesheet
	 * references and for the activity ids kept in preferences.
	 */
	private OvertimeActivity getActivityByKey(ArrayList<OvertimeActivity> allActivities, String key) {
		for (OvertimeActivity activity : allActivities) {
			if (activity.getKey().equals(key)) {
				return activity;
			}
		}

		return null;
	}

	/**
	 * Same first-match linear search, over the restored schedules. It is used by timesheets, day
	 * templates and work templates.
	 */
	private Schedule getScheduleByKey(ArrayList<Schedule> allSchedule, String key) {
		for (Schedule schedule : allSchedule) {
			if (schedule.getKey().equals(key)) {
				return schedule;
			}
		}

		return null;
	}

}
