/*
 * Typed getters and setters over one private SharedPreferences file, reached through a lazily
 * created process-wide singleton. Every setter writes a single key with apply(). Array settings
 * are stored by join and read by toBooleanArray or toIntArray, which always return an array the
 * length of the default, so a short, long or malformed stored list still gives a usable array.
 * fromJson restores a backup in one editor and merges each incoming value over the current one.
 * today and firstDayOfMonth compute the default report range at call time.
 */
package com.drarodex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarodex.app.MyOvertimeApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * App settings kept in one SharedPreferences file. Boolean and int arrays are stored as
 * comma-joined strings. Day arrays are Monday first (index 0 = Monday ... 6 = Sunday).
 */
public class PreferenceManager {

    /**
     * Every setting lives in this one file, so renaming it would leave all stored values behind.
     */
    private static final String PREFS_NAME = "com.drarodex.app.settings";

    /**
     * These strings are the names stored on disk. Changing one makes its setting fall back to the
     * default.
     */
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_ST_PROMO_ICON_DATE = "st_promo_icon_date";
    private static final String KEY_BACKUP_ALARM_STARTED = "backup_alarm_started";
    private static final String KEY_NOTIFICATION_ALARM_STARTED = "notification_alarm_started";
    private static final String KEY_TIMER_ENABLED = "timer_enabled";
    private static final String KEY_REPORT_START_DAY = "report_start_day";
    private static final String KEY_REPORT_END_DAY = "report_end_day";
    private static final String KEY_CHECKED_IN_ID = "checked_in_timesheet_id";
    private static final String KEY_WIDGET_CHECK_IN_TIME = "widget_check_in_time";
    private static final String KEY_FAST_CHECK_IN_ACTIVITY = "fast_check_in_activity_id";
    private static final String KEY_ALLOWANCE_ACTIVITY = "allowance_activity_id";
    private static final String KEY_BONUS_CALC_ACTIVITY = "bonus_calc_activity_id";
    private static final String KEY_RESET_BALANCE_ACTIVITY = "reset_balance_activity_id";
    private static final String KEY_BULK_TEMPLATE = "bulk_template_id";
    private static final String KEY_FORMULA_DAY_RATE = "formula_day_rate";
    private static final String KEY_SHOW_DAYS = "show_days";
    private static final String KEY_DAYS_OFFSET = "days_offset";
    private static final String KEY_BACKUP_DAYS = "backup_days";
    private static final String KEY_BACKUP_DESTINATION = "backup_destination";
    private static final String KEY_BACKUP_LOCAL_DIR = "backup_local_dir";
    private static final String KEY_LAST_BACKUP = "last_backup";
    private static final String KEY_REPORT_LOCAL_DIR = "report_local_dir";
    private static final String KEY_SAVE_REPORT_LOCAL = "save_report_local";
    private static final String KEY_REPORT_FORMATS = "report_formats";
    private static final String KEY_MAIL_APP_NAME = "mail_app_name";
    private static final String KEY_MAIL_APP_PACKAGE = "mail_app_package";
    private static final String KEY_MAIL_APP_ACTIVITY = "mail_app_activity";
    private static final String KEY_EMAIL = "default_email";
    private static final String KEY_HEADING_USER = "heading_user";
    private static final String KEY_HEADING_COMPANY = "heading_company";
    private static final String KEY_TIME_STYLE = "time_style";
    private static final String KEY_TOTAL_VALUE_FORMAT = "total_value_format";
    private static final String KEY_TIME_INTERVAL_START = "time_interval_start";
    private static final String KEY_TIME_INTERVAL_END = "time_interval_end";
    private static final String KEY_ROUNDING_START = "rounding_start";
    private static final String KEY_ROUNDING_END = "rounding_end";
    private static final String KEY_SORT_ORDER = "report_sort_order";
    private static final String KEY_REPORT_OPTIONS = "report_options";
    private static final String KEY_SHOW_DAY_TEMPLATE = "show_btn_day_template";
    private static final String KEY_SHOW_MY_TEMPLATE = "show_btn_my_template";
    private static final String KEY_SHOW_COPY_LAST_SHEET = "show_btn_copy_last_sheet";
    private static final String KEY_SHOW_FAST_CHECK_IN = "show_btn_fast_check_in";
    private static final String KEY_SHOW_MY_ACTIVITY = "show_btn_my_activity";
    private static final String KEY_SHOW_DAYS_IN_REPORT = "show_days_in_report";
    private static final String KEY_MISSING_DAY_REMINDER = "missing_day_reminder";
    private static final String KEY_APP_RATED = "app_rated";
    private static final String KEY_TIMESHEET_COUNT = "timesheet_count";
    private static final String KEY_TIMESHEET_MILESTONE = "timesheet_milestone";
    private static final String KEY_PURCHASED_TIMESHEET = "purchased_timesheet";
    private static final String KEY_PURCHASED_EXPORT = "purchased_export";
    private static final String KEY_PURCHASED_CLOUD = "purchased_cloud";
    private static final String KEY_SHOULD_AUTO_QUERY = "should_auto_query";
    private static final String KEY_PENDING_DROPBOX_UPLOADS = "pending_dropbox_uploads";
    private static final String KEY_REPORT_SIGNATURE = "report_signature";
    private static final String KEY_APPLY_ANNUAL_ALLOWANCE = "apply_annual_allowance";
    private static final String KEY_ANNUAL_ALLOWANCE_TYPE = "annual_allowance_type";

    /**
     * In minutes: 480 is an 8-hour working day.
     */
    private static final int DEFAULT_DAY_RATE = 480;
    /**
     * Default standard offset for each of the seven days, also 480 minutes.
     */
    private static final int DEFAULT_DAY_OFFSET = 480;
    /**
     * A step of 1 lets pickers and rounding move by single minutes until the user picks a coarser
     * step.
     */
    private static final int DEFAULT_TIME_INTERVAL = 1;
    // 2 = nearest, 1 = down, anything else = up
    private static final int DEFAULT_ROUNDING = 2;
    /**
     * Timesheet count at which the rating prompt first shows when no other value is stored.
     */
    private static final int DEFAULT_MILESTONE = 10;
    // Monday to Friday shown, Saturday and Sunday hidden
    private static final boolean[] DEFAULT_SHOW_DAYS = {true, true, true, true, true, false, false};
    // PDF, CSV, HTML, XLS
    private static final boolean[] DEFAULT_REPORT_FORMATS = {true, true, true, true};
    // The activity report has 19 column options (ActivityReportRowView)
    private static final int REPORT_OPTION_COUNT = 19;

    private static PreferenceManager instance;

    /**
     * Opened once in the constructor. getInstance passes an application context, so the singleton
     * never holds an Activity.
     */
    private final SharedPreferences prefs;

    private PreferenceManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance from the application context. Later calls ignore the
     * argument, so DialogFragment field initialisers may pass a null context.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        // The method is synchronized, so two threads making the first call at once still build one
        // instance.
        if (instance == null) {
            // With a null context, MyOvertimeApplication.get() supplies the Context instead.
            Context appContext = context != null ? context.getApplicationContext() : MyOvertimeApplication.get();
            instance = new PreferenceManager(appContext);
        }
        return instance;
    }

    // app and install state

    /**
     * "default" keeps the system locale; otherwise a language code such as "de", "zh_CN" or "zh_TW".
     */
    public String getAppLanguage() {
        return prefs.getString(KEY_APP_LANGUAGE, "default");
    }

    public int getAppVersion() {
        // 0 means no version has been recorded yet.
        return prefs.getInt(KEY_APP_VERSION, 0);
    }

    public void setAppVersion(int version) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // get right after this call already sees the new value.
        prefs.edit().putInt(KEY_APP_VERSION, version).apply();
    }

    /**
     * A negative value means no install date was recorded yet.
     */
    public long getInstallDate() {
        return prefs.getLong(KEY_INSTALL_DATE, -1);
    }

    public void setInstallDate(long date) {
        prefs.edit().putLong(KEY_INSTALL_DATE, date).apply();
    }

    /**
     * 0 means not recorded yet.
     */
    public long getSTPromoIconInstalledDate() {
        return prefs.getLong(KEY_ST_PROMO_ICON_DATE, 0);
    }

    public void setSTPromoIconInstalledDate(long date) {
        prefs.edit().putLong(KEY_ST_PROMO_ICON_DATE, date).apply();
    }

    public boolean isDataBackupServiceStarted() {
        return prefs.getBoolean(KEY_BACKUP_ALARM_STARTED, false);
    }

    public void setDataBackupServiceStarted(boolean started) {
        prefs.edit().putBoolean(KEY_BACKUP_ALARM_STARTED, started).apply();
    }

    public boolean isNotificationServiceStarted() {
        return prefs.getBoolean(KEY_NOTIFICATION_ALARM_STARTED, false);
    }

    public void setNotificationServiceStarted(boolean started) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_ALARM_STARTED, started).apply();
    }

    public boolean isTimerEnabled() {
        return prefs.getBoolean(KEY_TIMER_ENABLED, false);
    }

    public void setTimerEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_TIMER_ENABLED, enabled).apply();
    }

    public boolean isAppRated() {
        return prefs.getBoolean(KEY_APP_RATED, false);
    }

    public void setAppRated(boolean rated) {
        prefs.edit().putBoolean(KEY_APP_RATED, rated).apply();
    }

    public int getTimeSheetCount() {
        return prefs.getInt(KEY_TIMESHEET_COUNT, 0);
    }

    public void setTimeSheetCount(int count) {
        prefs.edit().putInt(KEY_TIMESHEET_COUNT, count).apply();
    }

    /**
     * The rating prompt shows once the timesheet count reaches this value.
     */
    public int getTimeMilestoneCount() {
        // Until a setter moves it, the prompt threshold is DEFAULT_MILESTONE (10).
        return prefs.getInt(KEY_TIMESHEET_MILESTONE, DEFAULT_MILESTONE);
    }

    public void setTimeMileStoneSheetCount(int count) {
        prefs.edit().putInt(KEY_TIMESHEET_MILESTONE, count).apply();
    }

    // in-app purchases

    public boolean isPurchasedItem1_TIMESHEET() {
        // Purchase flags default to false, so each item counts as not bought until its setter
        // stores true.
        return prefs.getBoolean(KEY_PURCHASED_TIMESHEET, false);
    }

    public void setPurchaseItem1_TIMESHEET(boolean purchased) {
        prefs.edit().putBoolean(KEY_PURCHASED_TIMESHEET, purchased).apply();
    }

    public boolean isPurchasedItem2_EXPORT() {
        return prefs.getBoolean(KEY_PURCHASED_EXPORT, false);
    }

    public void setPurchaseItem2_EXPORT(boolean purchased) {
        prefs.edit().putBoolean(KEY_PURCHASED_EXPORT, purchased).apply();
    }

    public boolean isPurchasedItem3_CLOUD() {
        return prefs.getBoolean(KEY_PURCHASED_CLOUD, false);
    }

    public void setPurchaseItem3_CLOUD(boolean purchased) {
        prefs.edit().putBoolean(KEY_PURCHASED_CLOUD, purchased).apply();
    }

    public void setShouldAutoQuery(boolean autoQuery) {
        prefs.edit().putBoolean(KEY_SHOULD_AUTO_QUERY, autoQuery).apply();
    }

    // check-in state

    /**
     * Id of the open (checked-in) timesheet, or -1 when nobody is checked in.
     */
    public int getCheckedInId() {
        return prefs.getInt(KEY_CHECKED_IN_ID, -1);
    }

    /**
     * Pass -1 to mark that nobody is checked in, matching the default of getCheckedInId.
     */
    public void setCheckIn(int timesheetId) {
        prefs.edit().putInt(KEY_CHECKED_IN_ID, timesheetId).apply();
    }

    /**
     * Wall-clock check-in time in ms, or -1 when none is stored.
     */
    public long getWidgetCheckInTime() {
        return prefs.getLong(KEY_WIDGET_CHECK_IN_TIME, -1);
    }

    public void setWidgetCheckInTime(long time) {
        prefs.edit().putLong(KEY_WIDGET_CHECK_IN_TIME, time).apply();
    }

    // activity and template ids (-1 = none)

    public int getFastCheckInActivityId() {
        return prefs.getInt(KEY_FAST_CHECK_IN_ACTIVITY, -1);
    }

    public void setFastCheckInActivity(int activityId) {
        prefs.edit().putInt(KEY_FAST_CHECK_IN_ACTIVITY, activityId).apply();
    }

    public int getAllowanceActivityId() {
        return prefs.getInt(KEY_ALLOWANCE_ACTIVITY, -1);
    }

    public void setAllowanceActivityId(int activityId) {
        prefs.edit().putInt(KEY_ALLOWANCE_ACTIVITY, activityId).apply();
    }

    public int getBonusCalcActivityId() {
        return prefs.getInt(KEY_BONUS_CALC_ACTIVITY, -1);
    }

    public void setBonusCalcActivityId(int activityId) {
        prefs.edit().putInt(KEY_BONUS_CALC_ACTIVITY, activityId).apply();
    }

    public int getResetOvertimeBalanceActivityId() {
        return prefs.getInt(KEY_RESET_BALANCE_ACTIVITY, -1);
    }

    public void setResetOvertimeBalanceActivityId(int activityId) {
        prefs.edit().putInt(KEY_RESET_BALANCE_ACTIVITY, activityId).apply();
    }

    public int getBulkTemplate() {
        return prefs.getInt(KEY_BULK_TEMPLATE, -1);
    }

    public void setBulkTemplate(int templateId) {
        prefs.edit().putInt(KEY_BULK_TEMPLATE, templateId).apply();
    }

    // working days and time entry

    /**
     * Minutes in one working day, used to turn allowance minutes into days. Always > 0.
     */
    public int getFormulaDayRate() {
        // Example: 960 allowance minutes at the default rate of 480 make 2 days.
        return prefs.getInt(KEY_FORMULA_DAY_RATE, DEFAULT_DAY_RATE);
    }

    /**
     * Shown days, Monday first.
     */
    public boolean[] getShowDaysBol() {
        // A missing key gives a copy of DEFAULT_SHOW_DAYS, so callers may change the result
        // without altering the default.
        return toBooleanArray(prefs.getString(KEY_SHOW_DAYS, null), DEFAULT_SHOW_DAYS);
    }

    public void setShowDays(boolean mon, boolean tue, boolean wed, boolean thu, boolean fri,
                            boolean sat, boolean sun) {
        // The argument order fixes the stored order: index 0 is Monday, as the getters expect.
        boolean[] days = {mon, tue, wed, thu, fri, sat, sun};
        // Stored as text such as "true,true,true,true,true,false,false".
        prefs.edit().putString(KEY_SHOW_DAYS, join(days)).apply();
    }

    /**
     * Standard offset in minutes per day, Monday first.
     */
    public int[] getDaysOffset() {
        // Each day defaults to DEFAULT_DAY_OFFSET. A stored list with fewer than seven values
        // keeps the default for the later days.
        int[] defaults = new int[7];
        Arrays.fill(defaults, DEFAULT_DAY_OFFSET);
        return toIntArray(prefs.getString(KEY_DAYS_OFFSET, null), defaults);
    }

    /**
     * Minute step of the start-time picker and rounding. Always > 0.
     */
    public int getTimeIntervalStart() {
        return prefs.getInt(KEY_TIME_INTERVAL_START, DEFAULT_TIME_INTERVAL);
    }

    /**
     * Minute step of the end-time picker and rounding. Always > 0.
     */
    public int getTimeIntervalEnd() {
        return prefs.getInt(KEY_TIME_INTERVAL_END, DEFAULT_TIME_INTERVAL);
    }

    /**
     * 2 = nearest, 1 = down, anything else = up.
     */
    public int getRoundingOptionStart() {
        return prefs.getInt(KEY_ROUNDING_START, DEFAULT_ROUNDING);
    }

    public int getRoundingOptionEnd() {
        // Uses the same codes as getRoundingOptionStart.
        return prefs.getInt(KEY_ROUNDING_END, DEFAULT_ROUNDING);
    }

    public boolean isDateMissingReminder() {
        return prefs.getBoolean(KEY_MISSING_DAY_REMINDER, false);
    }

    public void setDayMissingReminder(boolean enabled) {
        prefs.edit().putBoolean(KEY_MISSING_DAY_REMINDER, enabled).apply();
    }

    // timesheet screen buttons

    public boolean isShowDayTemplateEnable() {
        // The button flags default to true. Within this class only fromJson changes them.
        return prefs.getBoolean(KEY_SHOW_DAY_TEMPLATE, true);
    }

    public boolean isShowMyTemplateEnable() {
        return prefs.getBoolean(KEY_SHOW_MY_TEMPLATE, true);
    }

    public boolean isShowCopyLastSheetEnable() {
        return prefs.getBoolean(KEY_SHOW_COPY_LAST_SHEET, true);
    }

    public boolean isFastCheckInEnable() {
        return prefs.getBoolean(KEY_SHOW_FAST_CHECK_IN, true);
    }

    public boolean isShowMyActivityEnable() {
        return prefs.getBoolean(KEY_SHOW_MY_ACTIVITY, true);
    }

    // display formats

    /**
     * 0 = 12 hours, 1 = 24 hours, 2 = decimal.
     */
    public int getTimeStyle() {
        return prefs.getInt(KEY_TIME_STYLE, 0);
    }

    public int getTotalValueFormat() {
        return prefs.getInt(KEY_TOTAL_VALUE_FORMAT, 0);
    }

    // reports

    public long getReportStartDay() {
        // With no stored value, the range starts on the first day of the current month, computed
        // at each call.
        return prefs.getLong(KEY_REPORT_START_DAY, firstDayOfMonth());
    }

    public long getReportEndDay() {
        // With no stored value, the range ends today, computed at each call, so an unset end moves
        // with the calendar.
        return prefs.getLong(KEY_REPORT_END_DAY, today());
    }

    public void setReportEndDay(Date date) {
        // date must not be null. Its time is stored as given, without rounding to midnight.
        prefs.edit().putLong(KEY_REPORT_END_DAY, date.getTime()).apply();
    }

    /**
     * 0 = descending, anything else = ascending.
     */
    public int getSortOrder() {
        // fromJson stores 1 when the backup's sortReportAscending is true and 0 otherwise.
        return prefs.getInt(KEY_SORT_ORDER, 0);
    }

    /**
     * Activity report column options, REPORT_OPTION_COUNT entries.
     */
    public boolean[] getReportOptionsState() {
        // The default is a new all-false array of REPORT_OPTION_COUNT entries, so every column
        // option starts off.
        return toBooleanArray(prefs.getString(KEY_REPORT_OPTIONS, null), new boolean[REPORT_OPTION_COUNT]);
    }

    public boolean isShowHourToDayReportEnable() {
        return prefs.getBoolean(KEY_SHOW_DAYS_IN_REPORT, false);
    }

    public boolean shouldAddSignatureToReport() {
        return prefs.getBoolean(KEY_REPORT_SIGNATURE, false);
    }

    public boolean shouldUpdateAnnualAllowance() {
        return prefs.getBoolean(KEY_APPLY_ANNUAL_ALLOWANCE, false);
    }

    public int getAllowanceCalcOption() {
        return prefs.getInt(KEY_ANNUAL_ALLOWANCE_TYPE, 0);
    }

    public String getHeadingUserName() {
        // Empty until a name is set. fromJson restores it from the backup field userName.
        return prefs.getString(KEY_HEADING_USER, "");
    }

    public String getHeadingCompanyName() {
        return prefs.getString(KEY_HEADING_COMPANY, "");
    }

    // report export

    /**
     * Enabled report file formats: PDF, CSV, HTML, XLS.
     */
    public boolean[] getDropboxReportEnabledFormat() {
        // By default all four formats are enabled.
        return toBooleanArray(prefs.getString(KEY_REPORT_FORMATS, null), DEFAULT_REPORT_FORMATS);
    }

    public void setDropboxReportEnabledFormat(boolean pdf, boolean csv, boolean html, boolean xls) {
        boolean[] formats = {pdf, csv, html, xls};
        // The index order PDF, CSV, HTML, XLS must match fromJson, which fills formats[0..3] in
        // that order.
        prefs.edit().putString(KEY_REPORT_FORMATS, join(formats)).apply();
    }

    public String getReportLocalDirectory() {
        return prefs.getString(KEY_REPORT_LOCAL_DIR, "");
    }

    public void setReportLocalDirectory(String path) {
        prefs.edit().putString(KEY_REPORT_LOCAL_DIR, path).apply();
    }

    public boolean isSaveReportToLocalEnabled() {
        // fromJson fills this flag from the backup field saveReportToDropbox.
        return prefs.getBoolean(KEY_SAVE_REPORT_LOCAL, false);
    }

    public void setSaveReportToLocalEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SAVE_REPORT_LOCAL, enabled).apply();
    }

    /**
     * {label, package, activity class} of the mail app; empty strings when none was chosen.
     */
    public String[] getSelectedMailApp() {
        // Always three elements, in the order that setSelectedMailApp writes them.
        return new String[]{
                prefs.getString(KEY_MAIL_APP_NAME, ""),
                prefs.getString(KEY_MAIL_APP_PACKAGE, ""),
                prefs.getString(KEY_MAIL_APP_ACTIVITY, "")
        };
    }

    public void setSelectedMailApp(String[] app) {
        // app needs at least three entries. All three keys go into one edit, so they are applied
        // together.
        prefs.edit()
                .putString(KEY_MAIL_APP_NAME, app[0])
                .putString(KEY_MAIL_APP_PACKAGE, app[1])
                .putString(KEY_MAIL_APP_ACTIVITY, app[2])
                .apply();
    }

    public String getEmail() {
        // There is no setter here. Only fromJson changes it, from the backup field defaultEmail.
        return prefs.getString(KEY_EMAIL, "");
    }

    /**
     * Keeps a report that failed to upload, so it can be sent to Dropbox later. Stored as a JSON
     * object of local path to Dropbox file name.
     */
    public void setFilenameForDropboxFutureBackup(String localPath, String dropboxPath) {
        JSONObject pending;
        try {
            // Existing entries are read first so that each call adds to the map. A stored value
            // that does not parse is replaced by an empty object instead of aborting.
            pending = new JSONObject(prefs.getString(KEY_PENDING_DROPBOX_UPLOADS, "{}"));
        } catch (JSONException e) {
            pending = new JSONObject();
        }
        try {
            // A local path that is already present has its earlier Dropbox name overwritten.
            pending.put(localPath, dropboxPath);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_PENDING_DROPBOX_UPLOADS, pending.toString()).apply();
    }

    // data backup

    /**
     * Days the scheduled backup runs, Monday first.
     */
    public boolean[] getBackUpSchedulesBool() {
        // The default is seven false values, meaning no scheduled backup days.
        return toBooleanArray(prefs.getString(KEY_BACKUP_DAYS, null), new boolean[7]);
    }

    public void setBackUpScheduleDate(boolean mon, boolean tue, boolean wed, boolean thu, boolean fri,
                                      boolean sat, boolean sun) {
        boolean[] days = {mon, tue, wed, thu, fri, sat, sun};
        prefs.edit().putString(KEY_BACKUP_DAYS, join(days)).apply();
    }

    /**
     * 0 = Dropbox, 1 = local directory.
     */
    public int getDataBackUpDestination() {
        return prefs.getInt(KEY_BACKUP_DESTINATION, 0);
    }

    public void setDataBackUpDestination(int destination) {
        prefs.edit().putInt(KEY_BACKUP_DESTINATION, destination).apply();
    }

    public String getLocalDirectory() {
        // The folder for data backups, stored apart from the folder that getReportLocalDirectory
        // returns.
        return prefs.getString(KEY_BACKUP_LOCAL_DIR, "");
    }

    public void setLocalDirectory(String path) {
        prefs.edit().putString(KEY_BACKUP_LOCAL_DIR, path).apply();
    }

    /**
     * Time of the last backup in ms, or -1 when none was recorded.
     */
    public long getLastBackup() {
        return prefs.getLong(KEY_LAST_BACKUP, -1);
    }

    public void setLastBackup(long time) {
        prefs.edit().putLong(KEY_LAST_BACKUP, time).apply();
    }

    /**
     * Restores the plain settings of a backup written by DataBackupUtil.createDataString. Missing
     * keys leave the current value. Activity and template ids are not touched here: parseData
     * maps those to the new row ids itself.
     */
    public void fromJson(JSONObject json) {
        // One editor collects every change, and the single apply() at the end writes them
        // together.
        SharedPreferences.Editor editor = prefs.edit();

        if (json.has("workingDaysVisible")) {
            // The current days are the fallback, so a shorter backup list only overrides the
            // leading days. The result is re-joined as true/false text, which turns any 1/0
            // entries into true/false.
            editor.putString(KEY_SHOW_DAYS, join(toBooleanArray(json.optString("workingDaysVisible"), getShowDaysBol())));
        }
        if (json.has("workingDayStandardOffsets")) {
            editor.putString(KEY_DAYS_OFFSET, join(toIntArray(json.optString("workingDayStandardOffsets"), getDaysOffset())));
        }
        if (json.has("backUpShedule")) {
            editor.putString(KEY_BACKUP_DAYS, join(toBooleanArray(json.optString("backUpShedule"), getBackUpSchedulesBool())));
        }

        // The backup field names differ from the stored keys, and each call maps one backup field
        // to one setting.
        putInt(editor, json, "timeDialIntervalStart", KEY_TIME_INTERVAL_START);
        putInt(editor, json, "timeDialIntervalEnd", KEY_TIME_INTERVAL_END);
        putInt(editor, json, "hrsToDayFormula", KEY_FORMULA_DAY_RATE);
        putInt(editor, json, "timeStyle", KEY_TIME_STYLE);
        putInt(editor, json, "roundingOptionStart", KEY_ROUNDING_START);
        putInt(editor, json, "roundingOptionEnd", KEY_ROUNDING_END);
        putInt(editor, json, "setAnnualAllowanceType", KEY_ANNUAL_ALLOWANCE_TYPE);

        putBoolean(editor, json, "showDaysInReport", KEY_SHOW_DAYS_IN_REPORT);
        putBoolean(editor, json, "showButtonOption1", KEY_SHOW_DAY_TEMPLATE);
        putBoolean(editor, json, "showButtonOption2", KEY_SHOW_MY_TEMPLATE);
        putBoolean(editor, json, "showButtonOption3", KEY_SHOW_COPY_LAST_SHEET);
        putBoolean(editor, json, "showButtonOption4", KEY_SHOW_FAST_CHECK_IN);
        putBoolean(editor, json, "showButtonOption5", KEY_SHOW_MY_ACTIVITY);
        putBoolean(editor, json, "missingTimeSheetReminder", KEY_MISSING_DAY_REMINDER);
        putBoolean(editor, json, "applyToAnnualAllowance", KEY_APPLY_ANNUAL_ALLOWANCE);
        // The backup's saveReportToDropbox flag sets the local-save setting.
        putBoolean(editor, json, "saveReportToDropbox", KEY_SAVE_REPORT_LOCAL);

        putString(editor, json, "userName", KEY_HEADING_USER);
        putString(editor, json, "companyName", KEY_HEADING_COMPANY);
        putString(editor, json, "defaultEmail", KEY_EMAIL);

        if (json.has("sortReportAscending")) {
            // The backup stores a boolean, which is mapped to this class's int code: 1 for
            // ascending, 0 for descending.
            editor.putInt(KEY_SORT_ORDER, json.optBoolean("sortReportAscending") ? 1 : 0);
        }

        // MM/dd/yyyy in GMT, as createDataString writes them
        putDate(editor, json, "liteFirstDate", KEY_INSTALL_DATE);
        putDate(editor, json, "reportStartRangeDate", KEY_REPORT_START_DAY);
        putDate(editor, json, "reportEndRangeDate", KEY_REPORT_END_DAY);

        // Each format keeps its current value when its backup key is missing. The list is
        // re-stored even when no format key is present.
        boolean[] formats = getDropboxReportEnabledFormat();
        formats[0] = json.optBoolean("isPdfEnabled", formats[0]);
        formats[1] = json.optBoolean("isCsvEnabled", formats[1]);
        formats[2] = json.optBoolean("isHtmlEnabled", formats[2]);
        formats[3] = json.optBoolean("isXLSEnabled", formats[3]);
        editor.putString(KEY_REPORT_FORMATS, join(formats));

        // Starts from the current options, so each column keeps its value unless the backup holds
        // that key.
        boolean[] options = getReportOptionsState();
        options[0] = json.optBoolean("activityReportFilterStartDate", options[0]);
        options[1] = json.optBoolean("activityReportFilterEndDate", options[1]);
        // Either spelling of the break key is accepted. The key spelled "Report" wins when both
        // are present.
        options[2] = json.optBoolean("activityReportFilterBreak",
                json.optBoolean("activityRepotFilterBreak", options[2]));
        options[3] = json.optBoolean("activityReportFilterMultiplier", options[3]);
        options[4] = json.optBoolean("activityReportFilterCondition1", options[4]);
        options[5] = json.optBoolean("activityReportFilterCondition1From", options[5]);
        options[6] = json.optBoolean("activityReportFilterCondition1Factor", options[6]);
        options[7] = json.optBoolean("activityReportFilterCondition2", options[7]);
        options[8] = json.optBoolean("activityReportFilterCondition2From", options[8]);
        options[9] = json.optBoolean("activityReportFilterCondition2Factor", options[9]);
        options[10] = json.optBoolean("activityReportFilterBonus", options[10]);
        options[11] = json.optBoolean("activityReportFilterApplyBonus", options[11]);
        options[12] = json.optBoolean("activityRepotFilterAmount", options[12]);
        options[13] = json.optBoolean("activityReportFilterComments", options[13]);
        options[14] = json.optBoolean("activityReportFilterOwnAccount", options[14]);
        options[15] = json.optBoolean("activityReportFilterBreakMin", options[15]);
        options[16] = json.optBoolean("activityReportFilterTotalMin", options[16]);
        options[17] = json.optBoolean("activityReportFilterBalanceMin", options[17]);
        options[18] = json.optBoolean("activityReportFilterOffsetMin", options[18]);
        editor.putString(KEY_REPORT_OPTIONS, join(options));

        editor.apply();
    }

    private static void putInt(SharedPreferences.Editor editor, JSONObject json, String name, String key) {
        if (json.has(name)) {
            try {
                // A value that JSONObject cannot turn into an int throws here and leaves the
                // current value.
                editor.putInt(key, json.getInt(name));
            } catch (JSONException e) {
                // keep the current value
            }
        }
    }

    private static void putBoolean(SharedPreferences.Editor editor, JSONObject json, String name, String key) {
        if (json.has(name)) {
            try {
                editor.putBoolean(key, json.getBoolean(name));
            } catch (JSONException e) {
                // keep the current value
            }
        }
    }

    private static void putString(SharedPreferences.Editor editor, JSONObject json, String name, String key) {
        // A JSON null is skipped, so the current text stays.
        if (json.has(name) && !json.isNull(name)) {
            editor.putString(key, json.optString(name));
        }
    }

    private static void putDate(SharedPreferences.Editor editor, JSONObject json, String name, String key) {
        if (!json.has(name)) {
            return;
        }
        // A new formatter is built on each call. GMT makes every parsed day midnight GMT, matching
        // the stamps from today and firstDayOfMonth.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // A string that does not match MM/dd/yyyy throws ParseException, and the current value
            // is kept.
            editor.putLong(key, format.parse(json.optString(name)).getTime());
        } catch (ParseException e) {
            // keep the current value
        }
    }

    /**
     * Midnight GMT of today's local date, as the app keys its days.
     */
    private static long today() {
        Calendar calendar = Calendar.getInstance();
        // The time fields are zeroed while the calendar is still in the local zone, so year, month
        // and day stay today's local date.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The zone switches to GMT only after the fields are set, so getTimeInMillis reads them as
        // a GMT date and returns midnight GMT instead of local midnight.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.getTimeInMillis();
    }

    private static long firstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // Moves to day 1 of the local month, then applies the same midnight-GMT conversion as
        // today().
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.getTimeInMillis();
    }

    private static String join(boolean[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            // Writes true or false as text, which toBooleanArray reads back.
            builder.append(values[i]);
        }
        return builder.toString();
    }

    private static String join(int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            // Example: {480,480,0} becomes "480,480,0", which toIntArray reads back.
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Parses a comma-joined list ("true"/"false", or "1"/"0"). The result has the length of
     * defaults; entries that are missing keep the default.
     */
    private static boolean[] toBooleanArray(String joined, boolean[] defaults) {
        // The copy means a shared default such as DEFAULT_SHOW_DAYS is never changed through the
        // returned array.
        boolean[] result = Arrays.copyOf(defaults, defaults.length);
        if (joined == null || joined.trim().length() == 0) {
            return result;
        }
        String[] parts = joined.split(",");
        // Parts beyond the default length are ignored. Positions with no part keep the default.
        for (int i = 0; i < parts.length && i < result.length; i++) {
            String part = parts[i].trim();
            // Any text other than true or 1 counts as false. Example: "true,0,yes" with seven
            // defaults gives true, false, false, then the defaults for the last four days.
            result[i] = part.equalsIgnoreCase("true") || part.equals("1");
        }
        return result;
    }

    /**
     * Parses a comma-joined list of ints. The result has the length of defaults; entries that are
     * missing or not numbers keep the default.
     */
    private static int[] toIntArray(String joined, int[] defaults) {
        int[] result = Arrays.copyOf(defaults, defaults.length);
        if (joined == null || joined.trim().length() == 0) {
            return result;
        }
        String[] parts = joined.split(",");
        for (int i = 0; i < parts.length && i < result.length; i++) {
            try {
                // Example: "420, x" with seven defaults of 480 gives 420, then 480 for the bad
                // entry, then the defaults for the rest.
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                // keep the default
            }
        }
        return result;
    }
}
