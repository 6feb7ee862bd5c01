/*
 * Writes the overtime balance report to a single XLS sheet with the jxl library, using the same
 * rows and columns as the CSV output. The constructor stores the report data and reads the heading
 * names, date format, time style and value format from preferences. setOutputFile has to be called
 * before write. write then creates the workbook, fills its only sheet through createLabel and
 * createContent, and writes and closes it.
 */
package com.drarodex.app.reports.myovertime;

import android.content.Context;

import com.drarodex.app.R;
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
 * Writes reports to an XLS file
 */
class WriteExcel extends BaseWriteExcel {

    /**
     * Despite its name, this holds the path of the file that write creates.
     */
    private String inputFile;
    private String range = "";
    private String startRange = "0";
    private String endRange = "";
    private Context context;
    private String companyName;
    private String userName;
    private DateFormat format;
    private Date startDate;
    private ArrayList<MyOvertime> myOvertimes;
    private Date endDate;
    /**
     * True only for preference time style 2; it selects decimal output in
     * Util.convertPeriodToString.
     */
    private boolean isDecimal = false;
    private int totalValueFormat;

    public WriteExcel(Context context, ArrayList<MyOvertime> myOvertimes,  String startRange, String endRange,
                      String range, Date start, Date end) {
        this.context = context;
        this.myOvertimes = myOvertimes;
        this.range = range;
        this.startRange = startRange;
        this.endRange = endRange;
        this.startDate = start;
        this.endDate = end;

        userName = PreferenceManager.getInstance(context).getHeadingUserName();
        companyName = PreferenceManager.getInstance(context).getHeadingCompanyName();
        this.format = Util.getLongDateFormat(context);
        // Time style 2 means decimal output
        isDecimal = PreferenceManager.getInstance(context).getTimeStyle() == 2;
        totalValueFormat = PreferenceManager.getInstance(context).getTotalValueFormat();
    }

    public void setOutputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    // Write the report to the XLS file.
    public void write() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        // The workbook locale is fixed rather than taken from the device.
        wbSettings.setLocale(new Locale("en", "EN"));
        WritableWorkbook wbReport = Workbook.createWorkbook(file, wbSettings);
        //create of an Excel sheet
        wbReport.createSheet("Report", 0);

        WritableSheet sheet = wbReport.getSheet(0);
        // createLabel comes from BaseWriteExcel and runs before the content is added.
        this.createLabel(sheet);
        this.createContent(sheet);

        // Cells reach the file only on write(); close() then releases the workbook.
        wbReport.write();
        wbReport.close();
    }

    // Generate the XLS file content.
    private void createContent(WritableSheet sheet) throws WriteException, RowsExceededException {
        // Layout: rows 0 to 3 hold the range lines, row 4 stays empty, row 5 holds the column
        // headers, and data starts at row 6.
        int column = 0;
        int row = 0;
        addLabel(sheet, column, row, context.getString(R.string.REPORT_MYDATERANGE)+ format.format(startDate) + " - " + format.format(endDate));
        row++;
        addLabel(sheet, column, row, context.getString(R.string.REPORT_BALANCE_FOR_RANGE) + " : " + range);
        row++;
        addLabel(sheet, column, row, context.getString(R.string.REPORT_BALANCE_RANGE_START) + " : " + startRange);
        row++;
        addLabel(sheet, column, row, context.getString(R.string.REPORT_BALANCE_RANGE_END) + " : " + endRange);
        row += 2;

        // The post-increment fills the header cells from column 0 through column 10, left to
        // right.
        addLabel(sheet, column++, row, context.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY));
        addLabel(sheet, column++, row, context.getString(R.string.BALANCE_REPORT_HEADER_DATE));
        addLabel(sheet, column++, row, context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL));
        addLabel(sheet, column++, row, context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET));
        addLabel(sheet, column++, row, context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE));
        addLabel(sheet, column++, row, context.getString(R.string.ACTIVITY_REPORT_HEADER_CUMULATIVE));
        addLabel(sheet, column++, row, context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK));
        addLabel(sheet, column++, row, context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL) + " " + context.getString(R.string.min));
        addLabel(sheet, column++, row, context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET) + " " + context.getString(R.string.min));
        addLabel(sheet, column++, row, context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE) + " " + context.getString(R.string.min));
        addLabel(sheet, column++, row, context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK) + " " + context.getString(R.string.min));

        row += 1;
        for (MyOvertime myOvertime : myOvertimes) {
            // addArray comes from BaseWriteExcel and gets the eleven values for the current row,
            // in the same order as the header columns.
            addArray(sheet, row, new String[] {myOvertime.getWeekday(), myOvertime.getDate(),
                    Util.convertPeriodToString(myOvertime.getTotal(), isDecimal, totalValueFormat),
                    Util.convertPeriodToString(myOvertime.getOffset(), isDecimal, totalValueFormat),
                    Util.convertPeriodToString(myOvertime.getBalance(), isDecimal, totalValueFormat),
                    myOvertime.getCumulativeString(),
                    Util.convertPeriodToString(myOvertime.getBreakTime(), isDecimal, totalValueFormat),
                    myOvertime.getTotal() + "", myOvertime.getOffset() + "", myOvertime.getBalance() + "",
                    myOvertime.getBreakTime() + ""});
            // One sheet row per MyOvertime, so the last data row is 5 plus the list size.
            row++;
        }
    }

}
