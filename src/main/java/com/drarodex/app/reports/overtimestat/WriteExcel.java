/*
 * Writes the overtime summary with jxl as an XLS workbook of one sheet, using the same WEEKLY,
 * MONTHLY and YEARLY lists as the other formats. The constructor keeps the dates and lists and
 * reads the time style, value format and heading preferences. setOutputFile sets the target path.
 * write then creates the workbook, lets the inherited createLabel prepare the sheet, fills the
 * rows in createContent, and writes and closes the file. Values go through
 * Util.convertPeriodToString, as in the CSV and HTML output.
 */
package com.drarodex.app.reports.overtimestat;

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
import java.util.HashMap;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

class WriteExcel extends BaseWriteExcel {
    /**
     * Target path of the workbook. It must be set through setOutputFile before write, because new
     * File throws on a null path.
     */
    private String inputFile;
    private boolean isDecimal = false;

    private Context context;
    private Date startDate;
    private Date endDate;
    private DateFormat format;
    private int totalValueFormat;

    private String companyName;
    private String userName;

    HashMap<String, ArrayList<ReportItem>> dictionary = new HashMap<>();

    public WriteExcel(Context context, HashMap<String, ArrayList<ReportItem>> dictionary, Date startDate, Date endDate) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;

        this.dictionary = dictionary;

        format = Util.getDateShortFormat();
        // Time style 2 selects decimal output, the same test GenerateEmailFileTask uses.
        isDecimal = PreferenceManager.getInstance(context).getTimeStyle() == 2;
        this.totalValueFormat = PreferenceManager.getInstance(context).getTotalValueFormat();

        this.companyName = PreferenceManager.getInstance(context).getHeadingCompanyName();
        this.userName = PreferenceManager.getInstance(context).getHeadingUserName();
    }

    public void setOutputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void write() throws IOException, WriteException {
        File file = new File(inputFile);

        WorkbookSettings wbSettings = new WorkbookSettings();
        // The workbook settings use language en with country EN, whatever the device locale is.
        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        // The sheet named Report is created at index 0 and fetched back from that index for the
        // two fill steps. createLabel runs before createContent.
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabel(excelSheet);
        createContent(excelSheet);
        // Rows reach the file only at workbook.write(), and close then finishes the workbook.
        workbook.write();
        workbook.close();
    }

    /**
     * Lays out rows from the top: row 0 holds the date range and row 1 stays empty. Each period
     * then gets a header row followed by its item rows, with one empty row between periods. With
     * two weekly items, the header is row 2, the items are rows 3 and 4, row 5 is empty, the
     * monthly header is row 6 and its items start at row 7.
     */
    private void createContent(WritableSheet sheet) throws WriteException, RowsExceededException {

        int col = 0;
        int row = 0;

        String[] textSeperator = new String[4];
        // Only the first cell is used. As in the CSV, the label runs straight into the start date
        // with no separator.
        textSeperator[0] = context.getString(R.string.REPORT_MYDATERANGE) + format.format(startDate) + " - " + format.format(endDate);
        addLabel(sheet, col, row, textSeperator[0]);

        row++;
        ArrayList<ReportItem> weekly = dictionary.get("WEEKLY");
        ArrayList<ReportItem> monthly = dictionary.get("MONTHLY");
        ArrayList<ReportItem> yearly = dictionary.get("YEARLY");

        row++;
        textSeperator = new String[4];
        textSeperator[0] = context.getString(R.string.SEGMENT_WEEKLY);
        textSeperator[1] = context.getString(R.string.INGOING);
        textSeperator[2] = context.getString(R.string.INRANGE);
        textSeperator[3] = context.getString(R.string.OUTGOING);
        addArray(sheet, row, textSeperator);

        row++;
        // One array is refilled for every item row of the period, and each fill is written through
        // addArray at the current row.
        textSeperator = new String[4];
        for (ReportItem item : weekly) {
            textSeperator[0] = item.getTitle() + ", " + item.getSubTitle();
            textSeperator[1] = Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat);
            textSeperator[2] = Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat);
            textSeperator[3] = Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat);

            addArray(sheet, row, textSeperator);
            row++;
        }

        // This extra step leaves the empty row between the weekly items and the monthly header. An
        // empty weekly list still leaves row 3 empty and puts the monthly header on row 4.
        row++;
        textSeperator = new String[4];
        textSeperator[0] = context.getString(R.string.SEGMENT_MONTHLY);
        textSeperator[1] = context.getString(R.string.INGOING);
        textSeperator[2] = context.getString(R.string.INRANGE);
        textSeperator[3] = context.getString(R.string.OUTGOING);
        addArray(sheet, row, textSeperator);

        row++;
        textSeperator = new String[4];
        for (ReportItem item : monthly) {
            textSeperator[0] = item.getTitle() + ", " + item.getSubTitle();
            textSeperator[1] = Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat);
            textSeperator[2] = Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat);
            textSeperator[3] = Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat);

            addArray(sheet, row, textSeperator);
            row++;
        }

        // Leaves the same empty row before the yearly block. After the yearly loop no further rows
        // are written.
        row++;
        textSeperator = new String[4];
        textSeperator[0] = context.getString(R.string.SEGMENT_YEARLY);
        textSeperator[1] = context.getString(R.string.INGOING);
        textSeperator[2] = context.getString(R.string.INRANGE);
        textSeperator[3] = context.getString(R.string.OUTGOING);
        addArray(sheet, row, textSeperator);

        row++;
        textSeperator = new String[4];
        for (ReportItem item : yearly) {
            textSeperator[0] = item.getTitle() + ", " + item.getSubTitle();
            textSeperator[1] = Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat);
            textSeperator[2] = Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat);
            textSeperator[3] = Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat);

            addArray(sheet, row, textSeperator);
            row++;
        }
    }
}
