/*
 * Holds the string names for the app's database, its tables and its columns as interface
 * constants, so implementing classes can use them unqualified. Each value is the literal name as
 * written, so changing a value changes the name used by every reference to that constant.
 */
package com.drarodex.app.database;

public interface DataBaseConstants {
    String DB_NAME = "com.drarodex.app.database";

    /**
     * Table names; the groups below list the column names.
     */
    String timeSheetsTable = "timesheets_table";
    String scheduleTable = "schedule_table";
    String settingsTable = "settings_table";
    String myTemplateTable = "my_template_table";
    String settingsDayTemplateTable = "settings_day_template_table";
    String workingDayItemId = "working_day_item_id";

    String idString = "id";
    String amountString = "amount";
    String manualAmount = "time_sheet_amount_manual";
    String commentString = "comments";

    String scheduleIdString = "schedule_id";
    String scheduleDateString = "schedule_date";
    String checkInColorString = "timee_sheet_check_in_color";
    String checkOutColorString = "timee_sheet_check_out_color";

    String timeSheetIdString = "time_sheet_id";
    String startTimeString = "start_time";
    String endTimeString = "end_time";
    String breakTimeString = "break_time";
    String breakFlatHoursString = "break_flat_hours";
    String hourlyRateString = "hourly_rate";
    String activityIdString = "activity_id";
    String flatModeString = "flat_mode";
    String overrideReduceString = "override_reduce";


    /**
     * Has the same value as settingsDayTemplateIdString below, so both constants name one column.
     */
    String settingsIdString = "settings_day_template_id";
    String allowanceString = "allowance";
    String useDefaultString = "use_default";
    String settingsNameString = "settings_name";

    String myTempateIdString = "my_template_id";
    String isenableString = "isenable";
    String templateNameString = "template_name";
    String templateEnableString = "tempalte_enable";
    String activityTittleString = "activity_title";
    String activityAllowanceDayString = "activity_allowance";
    String subsequenceString = "subsequence";


    String settingsDayTemplateIdString = "settings_day_template_id";
    String flatTimeString = "flat_time";
    String dayString = "days";
    String ownAccountString = "own_account";
    String showAmountString = "show_amount";
    String offsetValueString = "offset_value";
    String offsetString = "offset";
    String estimatedmodeString = "estimated_mode";

}
