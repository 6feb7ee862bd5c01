/*
 * Writes a list of ActivityReport rows to a one-sheet Excel workbook through the JXL library. The
 * constructor reads the day-rate divisor, heading names, time style and value format from
 * PreferenceManager once, and switches to filter mode when the activity list is not empty.
 * setOutputFile must be called before write, which creates the workbook, runs the inherited
 * createLabel on the sheet and then createContent. createContent writes five heading labels, a
 * header row at row 6 and one row per report from row 7. Each row is a " # "-joined string that
 * addArray receives already split into cells, and header and data rows test the optIndex flags in
 * the same order so their cells line up.
 */
package com.drarodex.app.reports.activity;

import android.content.Context;

import com.drarodex.app.R;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.utils.BaseWriteExcel;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Relies on BaseWriteExcel for createLabel, addLabel and addArray.
 */
class WriteExcel extends BaseWriteExcel {
    private String inputFile;

    /**
     * Shown as the balance-for-range heading line only when no activity filter is active;
     * startRange and endRange fill the two lines after it.
     */
    private String range = "";
    private String startRange = "0";
    private String endRange = "";
    private String companyName = "";
    private String userName = "";
    private boolean isDecimal = false;
    PreferenceManager manager;
    private Context context;
    private DateFormat format;
    private Date startDate;
    private Date endDate;
    /**
     * Column switches indexed 0 to 18, so the array needs at least 19 entries. Index order is not
     * column order: index 18 (comments) sits between 13 (amount) and 14 (break minutes) in the
     * sheet.
     */
    private boolean[] optIndex;
    private ArrayList<ActivityReport> activityReports;
    private ArrayList<OvertimeActivity> mActivities;
    private boolean activityFilter;
    private int totalValueFormat;

    /**
     * Day-rate divisor, used only for the totals row when hour-to-day display is on; it is read
     * once here, in the constructor.
     */
    int formula;

    public WriteExcel(Context con, ArrayList<ActivityReport> report, String start, String end, String range, Date sDate, Date eDate, ArrayList<OvertimeActivity> activities, boolean[] optIndex) {
        formula = PreferenceManager.getInstance(con).getFormulaDayRate();
        mActivities = activities;
        // Any non-empty activity list switches to filter mode, which replaces the range heading
        // lines with totals and drops the offset and balance columns. A null list throws at this
        // line.
        activityFilter = activities.size() > 0;
        this.activityReports = report;
        this.context = con;
        this.range = range;
        this.startRange = start;
        this.endRange = end;
        this.startDate = sDate;
        this.endDate = eDate;
        this.optIndex = optIndex;
        this.format = Util.getLongDateFormat(con);
        this.manager = PreferenceManager.getInstance(con);
        this.companyName = this.manager.getHeadingCompanyName();
        this.userName = this.manager.getHeadingUserName();
        
        // Time style 2 selects decimal output for every Util.convertPeriodToString call in this
        // class.
        isDecimal = manager.getTimeStyle() == 2;
        totalValueFormat = manager.getTotalValueFormat();
    }

    public void setOutputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Requires that setOutputFile has already set inputFile. The sheet content exists only in
     * memory until workbook.write, and close follows it.
     */
    public void write() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();
        // The workbook locale is fixed here instead of being taken from the device.
        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabel(excelSheet);
        createContent(excelSheet);

        workbook.write();
        workbook.close();
    }

    private void createContent(WritableSheet sheet) throws WriteException, RowsExceededException {
        addLabel(sheet, 0, 0, userName + " " + companyName);
        addLabel(sheet, 0, 1, context.getString(R.string.REPORT_MYDATERANGE) + ": " + format.format(startDate) + " - " + format.format(endDate));
        // Without a filter, the heading shows the range balance and its start and end values as
        // given to the constructor.
        if (!activityFilter) {
            addLabel(sheet, 0, 2, context.getString(R.string.REPORT_BALANCE_FOR_RANGE) + " : " + range);
            addLabel(sheet, 0, 3, context.getString(R.string.REPORT_BALANCE_RANGE_START) + " : " + startRange);
            addLabel(sheet, 0, 4, context.getString(R.string.REPORT_BALANCE_RANGE_END) + " : " + endRange);
        } else {
            // In filter mode the last report is the source of the totals. An empty report list
            // makes get(-1) throw IndexOutOfBoundsException, and a null last element leaves the
            // totals at 0 and "0".
            ActivityReport activityReport = activityReports.get(activityReports.size() - 1);
            int totalTime = 0;
            String amount = "0";

            if (activityReport != null) {
                totalTime = activityReport.getTotalTime();
                amount = activityReport.getAmount();
            }

            String activities = "";
            // Each title is followed by ", ", so two activities A and B give "A, B, ".
            for (OvertimeActivity activity : mActivities) {
                activities += activity.getTitle() + ", ";
            }
            addLabel(sheet, 0, 2, context.getString(R.string.TOTAL_ACTIVITY_RESULT) + " : " + Util.convertPeriodToString(totalTime, isDecimal, totalValueFormat));
            addLabel(sheet, 0, 3, context.getString(R.string.TOTAL_AMOUNT_HEADER) + " : " + amount);
            addLabel(sheet, 0, 4, context.getString(R.string.FILTER_HEADER) + " " + activities);
        }

        // Each header name ends with " # " so that split yields one cell per name. The last
        // possible header (balance minutes) has no separator, and String.split would drop a
        // trailing empty piece anyway.
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY) +
                " # " + context.getString(R.string.ACTIVITY_REPORT_HEADER_DATE) +
                " # " + context.getString(R.string.ACTIVITY_REPORT_HEADER_ACTIVITY) +
                " # ");
        if (optIndex[0]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_START) + " # ");
        }
        if (optIndex[1]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_END) + " # ");
        }
        if (optIndex[2]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK) + " # ");
        }
        if (optIndex[3]) {
            builder.append(context.getString(R.string.MULTIPLIER_REPORT_TITLE) + " # ");
        }
        if (optIndex[4]) {
            builder.append(context.getString(R.string.condition_1));
            builder.append(" # ");
        }
        if (optIndex[5]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FROM));
            builder.append(" # ");
        }
        if (optIndex[6]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FACTOR));
            builder.append(" # ");
        }
        if (optIndex[7]) {
            builder.append(context.getString(R.string.condition_2));
            builder.append(" # ");
        }
        if (optIndex[8]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FROM));
            builder.append(" # ");
        }
        if (optIndex[9]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FACTOR));
            builder.append(" # ");
        }
        if (optIndex[10]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_BONUS) + " # ");
        }
        if (optIndex[11]) {
            builder.append(context.getString(R.string.Apply_Bonus) + " # ");
        }
        if (optIndex[12]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_OWN_ACCOUNT) + " # ");
        }
        // The total column is always present; offset and balance follow it only outside filter
        // mode, matching the data rows.
        builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL) + " # ");
        if (!activityFilter) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET) +
                    " # " + context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE) + " # ");
        }
        if (optIndex[13]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_AMOUNT) + " # ");
        }
        // Comments (index 18) are placed right after amount and before the minute columns, and the
        // data rows use the same order.
        if (optIndex[18]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS) + " # ");
        }

        if (optIndex[14]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK_MIN) + " # ");
        }
        if (optIndex[15]) {
            builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL_MIN) + " # ");
        }
        // Offset minutes (index 17) come before balance minutes (index 16), mirroring the data
        // rows.
        if (!activityFilter) {
            if (optIndex[17]) {
                builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET_MIN) + " # ");
            }
            if (optIndex[16]) {
                builder.append(context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE_MIN));
            }
        }

        addArray(sheet, 6, builder.toString().split(" # "));

        // The header sits on row 6, so data starts on row 7. rowCount is 1-based, so it equals the
        // list size only for the last report.
        int row = 7;
        int rowCount = 0;
        for (final ActivityReport activityReport : activityReports) {
            rowCount++;

            // The last row holds the totals; optionally shown in days using the day rate
            if (rowCount == activityReports.size()) {
                // When hour-to-day display is off, the totals row falls through and is formatted
                // like any other row below.
                if (manager.isShowHourToDayReportEnable()) {
                    builder = new StringBuilder();
                    builder.append(activityReport.getDayName() +
                            " # " + activityReport.getDate() +
                            " # " + activityReport.getActivityName() +
                            " # ");
                    if (optIndex[0]) {
                        builder.append(activityReport.getStartTime() + " # ");
                    }
                    if (optIndex[1]) {
                        builder.append(activityReport.getEndTime() + " # ");
                    }
                    if (optIndex[2]) {
                        // A break of -1 appends only the separator, which after the previous
                        // separator produces an empty cell and keeps later columns in place.
                        if (activityReport.getBreakTime() == -1) {
                            builder.append(" # ");
                        } else {
                            builder.append(Util.convertPeriodToString(activityReport.getBreakTime(), isDecimal, totalValueFormat) + " # ");
                        }
                    }
                    if (optIndex[3]) {
                        builder.append(activityReport.getMultiPlier() + " # ");
                    }
                    if (optIndex[4]) {
                        builder.append(activityReport.getCondition1());
                        builder.append(" # ");
                    }
                    if (optIndex[5]) {
                        builder.append(activityReport.getCondition1From());
                        builder.append(" # ");
                    }
                    if (optIndex[6]) {
                        builder.append(activityReport.getCondition1Factor());
                        builder.append(" # ");
                    }
                    if (optIndex[7]) {
                        builder.append(activityReport.getCondition2());
                        builder.append(" # ");
                    }
                    if (optIndex[8]) {
                        builder.append(activityReport.getCondition2From());
                        builder.append(" # ");
                    }
                    if (optIndex[9]) {
                        builder.append(activityReport.getCondition2Factor());
                        builder.append(" # ");
                    }
                    if (optIndex[10]) {
                        builder.append(activityReport.getBonus() + " # ");
                    }
                    if (optIndex[11]) {
                        builder.append(activityReport.getApplyBonus());
                        builder.append(" # ");
                    }
                    if (optIndex[12]) {
                        builder.append(activityReport.getOwnAccountS() + " # ");
                    }
                    // Totals are divided by the day rate as floats and printed with two decimals
                    // in the default locale, so with formula 480 a total of 960 prints as 2.00. A
                    // formula of 0 gives Infinity or NaN text rather than an exception. This row
                    // ends after balance, leaving the amount, comments and minute columns empty.
                    builder.append(String.format("%.02f", (float) activityReport.getTotalTime() / formula) + " # ");
                    if (!activityFilter) {
                        builder.append(String.format("%.02f", (float) activityReport.getOffset() / formula) + " # ");
                        builder.append(String.format("%.02f", (float) activityReport.getBalance() / formula) + " # ");
                    }
                    addArray(sheet, row, builder.toString().split(" # "));
                    row++;
                    // Skips the ordinary formatting below so the totals row is written only once.
                    continue;
                }
            }

            builder = new StringBuilder();
            builder.append(activityReport.getDayName() +
                    " # " + activityReport.getDate() +
                    " # " + activityReport.getActivityName() +
                    " # ");
            if (optIndex[0]) {
                builder.append(activityReport.getStartTime() + " # ");
            }
            if (optIndex[1]) {
                builder.append(activityReport.getEndTime() + " # ");
            }
            if (optIndex[2]) {
                if (activityReport.getBreakTime() == -1) {
                    builder.append(" # ");
                } else {
                    builder.append(Util.convertPeriodToString(activityReport.getBreakTime(), isDecimal, totalValueFormat) + " # ");
                }
            }
            if (optIndex[3]) {
                builder.append(activityReport.getMultiPlier() + " # ");
            }
            if (optIndex[4]) {
                builder.append(activityReport.getCondition1());
                builder.append(" # ");
            }
            if (optIndex[5]) {
                builder.append(activityReport.getCondition1From());
                builder.append(" # ");
            }
            if (optIndex[6]) {
                builder.append(activityReport.getCondition1Factor());
                builder.append(" # ");
            }
            if (optIndex[7]) {
                builder.append(activityReport.getCondition2());
                builder.append(" # ");
            }
            if (optIndex[8]) {
                builder.append(activityReport.getCondition2From());
                builder.append(" # ");
            }
            if (optIndex[9]) {
                builder.append(activityReport.getCondition2Factor());
                builder.append(" # ");
            }
            if (optIndex[10]) {
                builder.append(activityReport.getBonus() + " # ");
            }
            if (optIndex[11]) {
                builder.append(activityReport.getApplyBonus());
                builder.append(" # ");
            }
            if (optIndex[12]) {
                builder.append(activityReport.getOwnAccountS() + " # ");
            }
            // Total, offset and balance are formatted as periods here, while the minute columns
            // further down write the raw integers.
            builder.append(Util.convertPeriodToString(activityReport.getTotalTime(), isDecimal, totalValueFormat) + " # ");
            if (!activityFilter) {
                builder.append(Util.convertPeriodToString(activityReport.getOffset(), isDecimal, totalValueFormat) + " # ");
                builder.append(Util.convertPeriodToString(activityReport.getBalance(), isDecimal, totalValueFormat) + " # ");
            }
            if (optIndex[13]) {
                builder.append(activityReport.getAmount() + " # ");
            }
            if (optIndex[18]) {
                builder.append(activityReport.getComments() + " # ");
            }
            if (optIndex[14]) {
                if (activityReport.getBreakTime() == -1) {
                    builder.append(" # ");
                } else {
                    // Writes the raw integer, unlike the formatted break column above.
                    builder.append(activityReport.getBreakTime() + " # ");
                }
            }
            if (optIndex[15]) {
                builder.append(activityReport.getTotalTime() + " # ");
            }

            if (!activityFilter) {
                if (optIndex[17]) {
                    builder.append(activityReport.getOffset() + " # ");
                }
                if (optIndex[16]) {
                    builder.append(activityReport.getBalance() + " # ");
                }
            }
            // Each report takes exactly one sheet row, including the totals row when it is
            // formatted normally.
            addArray(sheet, row, builder.toString().split(" # "));
            row++;
        }
    }
}
