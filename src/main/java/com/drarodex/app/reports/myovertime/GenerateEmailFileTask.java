/*
 * Builds the overtime balance report as CSV, HTML, PDF and XLS files off the UI thread, then
 * either hands the files to an email client or tells the user they were saved for Dropbox. The
 * constructor reads the heading names, time style, value format and enabled-format flags from
 * preferences, and it fixes every local and Dropbox file name up front, so the later steps only
 * read fields. onPreExecute shows a spinner, doInBackground writes each enabled format under
 * fileBasePath, and onPostExecute dismisses the spinner and branches on isDropboxTask.
 * doInBackground and sendMail use the same index of enabledFileFormat to pick a format: 0 PDF, 1
 * CSV, 2 HTML, 3 XLS.
 */
package com.drarodex.app.reports.myovertime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.bytecode.opencsv.CSVWriter;

import com.drarodex.app.R;
import com.drarodex.app.reports.BaseGenerateEmailFileTask;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.utils.dropbox.DropboxClientFactory;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jxl.write.WriteException;

/**
 * Asynchronous task to generate email attachment
 */
class GenerateEmailFileTask extends BaseGenerateEmailFileTask {
    /**
     * The constructor replaces these defaults for range, startRange and endRange with its own
     * arguments.
     */
    private String range = "";
    private String startRange = "0";
    private String endRange = "";
    /**
     * True only when the preference time style is 2; it is passed to every
     * Util.convertPeriodToString call.
     */
    private boolean isDecimal = false;
    private String pdfFileName;
    private String htmlFileName;
    private String csvFileName;
    private String xlsFileName;
    private ArrayList<MyOvertime> myOvertimes;
    private Context context;
    private String companyName;
    private String userName;
    private DateFormat format;
    /**
     * Directory prefix that ends in a slash; each local file path is fileBasePath plus one of the
     * name fields below.
     */
    private final String fileBasePath;
    private boolean isDropboxTask;
    /**
     * Dropbox names carry a Report_Android/ prefix and a date-time stamp, so runs started in
     * different seconds get different names.
     */
    private String pdfFileNameDropbox;
    private String csvFileNameDropbox;
    private String xlsFileNameDropbox;
    private String htmlFileNameDropbox;
    private Date startDate;
    private Date endDate;
    private int totalValueFormat;
    /**
     * Read from preferences and indexed 0 to 3 without a length check, so an array with fewer than
     * four entries would throw in doInBackground.
     */
    private boolean[] enabledFileFormat;

    /**
     * Opens the document, declares UTF-8 and opens a bordered table; writeHtml appends the rows
     * and the closing tags.
     */
    public static final String HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head>" +
            "<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body><div><table border=\"1\">";

    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    public GenerateEmailFileTask(Context context, ArrayList<MyOvertime> myOvertimes, String startRange, String endRange,
                                 String range, Date start, Date end, boolean isDropboxTask) {
        this.isDropboxTask = isDropboxTask;
        // Dropbox runs write to the local report directory stored in preferences; other runs write
        // to FileUtil's output directory.
        if (isDropboxTask) {
            fileBasePath = PreferenceManager.getInstance(context).getReportLocalDirectory() + "/";
        } else {
            fileBasePath = FileUtil.getOutputDirectory(context).getAbsolutePath() + "/";
        }

        userName = PreferenceManager.getInstance(context).getHeadingUserName();
        companyName = PreferenceManager.getInstance(context).getHeadingCompanyName();
        this.myOvertimes = myOvertimes;
        this.context = context;
        this.range = range;
        this.startRange = startRange;
        this.endRange = endRange;
        this.startDate = start;
        this.endDate = end;
        this.format = Util.getLongDateFormat(context);

        pdfFileName = context.getString(R.string.BALANCE_REPORT_EMAIL_ATTACHMENT_2);
        htmlFileName  = context.getString(R.string.BALANCE_REPORT_EMAIL_ATTACHMENT_1);
        csvFileName = context.getString(R.string.BALANCE_REPORT_EMAIL_ATTACHMENT);
        // Replaces every occurrence of "csv" in the name, not only the extension.
        xlsFileName = csvFileName.replace("csv", "xls");
        // Time style 2 means decimal output
        isDecimal = PreferenceManager.getInstance(context).getTimeStyle() == 2;
        totalValueFormat = PreferenceManager.getInstance(context).getTotalValueFormat();

        // Prepare dropbox file names
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String reportDate = df.format(new Date());
        String reportTime;
        // Time style 1 gives a 24-hour stamp; any other style gives a 12-hour stamp with an AM/PM
        // marker.
        if (PreferenceManager.getInstance(context).getTimeStyle() == 1) {
            reportTime = "HH:mm:ss";
        } else {
            reportTime = "hh:mm:ss aa";
        }

        df = new SimpleDateFormat(reportTime);
        // The stamp is the short locale date, a space, then the time of this call.
        reportDate = reportDate + " " + df.format(new Date());

        pdfFileNameDropbox = context.getString(R.string.BALANCE_REPORT_EMAIL_ATTACHMENT_2)
                .replace(".pdf", "") + "_" + reportDate + ".pdf";
        // Slashes, spaces and colons anywhere in the name become dots or underscores, so a stamp
        // such as "d/m/y hh:mm:ss" turns into "d.m.y_hh.mm.ss" and contains no path separators.
        pdfFileNameDropbox = "Report_Android/" + pdfFileNameDropbox.replace("/", ".").replace(" ", "_").replace(":", ".");

        // Dropbox Files.
        csvFileNameDropbox = context.getString(R.string.BALANCE_REPORT_EMAIL_ATTACHMENT)
                .replace(".csv", "") + "_" + reportDate + ".csv";
        csvFileNameDropbox = "Report_Android/" + csvFileNameDropbox.replace("/", ".").replace(" ", "_").replace(":", ".");

        // Derived from the finished CSV Dropbox name, so it keeps the same stamp and prefix.
        xlsFileNameDropbox = csvFileNameDropbox.replace("csv", "xls");

        htmlFileNameDropbox = context.getString(R.string.BALANCE_REPORT_EMAIL_ATTACHMENT_1)
                .replace(".html", "") + "_" + reportDate + ".html";
        htmlFileNameDropbox = "Report_Android/" + htmlFileNameDropbox.replace("/", ".").replace(" ", "_").replace(":", ".");

        enabledFileFormat = PreferenceManager.getInstance(context).getDropboxReportEnabledFormat();
    }

    // Show progress dialog.
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.attachmentMsg));
        progressDialog.show();
    }

    // Close progress dialog.
    private void dismissProgressDialog() {
        // This guard lets the method run safely even if the dialog was never created or is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Show saved message to dropbox dialog.
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alert));
        builder.setMessage(context.getString(R.string.kSaveToDropboxCaption));
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Upload reports to dropbox.
    private void doDropboxBackup(File file, String fileName) throws IOException {
        // Nothing happens when there is no file or when DropboxClientFactory returns no client.
        DbxClientV2 client = DropboxClientFactory.getClient();
        if (file != null && client != null) {
            try {
                FileInputStream inputStream = new FileInputStream(file);
                // OVERWRITE replaces any remote file with the same name; the local file is deleted
                // only after the upload call returns without throwing.
                client.files().uploadBuilder("/Report_Android/" + fileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
                file.delete();
            } catch (DbxException | IOException e) {
                e.printStackTrace();
                // On failure, the local path and the remote name are stored in preferences for a
                // later upload attempt, and the local file is kept.
                PreferenceManager.getInstance(context).setFilenameForDropboxFutureBackup(file.getAbsolutePath(), fileName);
            }
        }
    }

    // Generate CSV file.
    private void writeCSV() {
        String fileName = this.fileBasePath + this.csvFileName;
        try {
            // Rows in order: date range, range balance, range start, range end, column headers,
            // then one row per MyOvertime.
            FileWriter fw = new FileWriter(new File(fileName));
            CSVWriter writer = new CSVWriter(fw);

            writer.writeNext(new String[] {context.getString(R.string.REPORT_MYDATERANGE) + format.format(startDate)
                    + " - " + format.format(endDate)});
            writer.writeNext(new String[] {context.getString(R.string.REPORT_BALANCE_FOR_RANGE) + " : " + range});
            writer.writeNext(new String[] {context.getString(R.string.REPORT_BALANCE_RANGE_START) + " : " + startRange});
            writer.writeNext(new String[] {context.getString(R.string.REPORT_BALANCE_RANGE_END) + " : " + endRange});
            writer.writeNext(new String[] {context.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY), context.getString(R.string.BALANCE_REPORT_HEADER_DATE),
                    context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL), context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET),
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE), context.getString(R.string.ACTIVITY_REPORT_HEADER_CUMULATIVE),
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK), context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL) + " " + context.getString(R.string.min),
                    context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET) + " " + context.getString(R.string.min),
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE) + " " + context.getString(R.string.min),
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK) + " " + context.getString(R.string.min)});
            for (MyOvertime myOvertime : myOvertimes) {
                // The first seven cells are formatted text. The last four are the raw getter
                // values turned into strings, which match the "min" headers.
                writer.writeNext(new String[] {myOvertime.getWeekday(), myOvertime.getDate(),
                        Util.convertPeriodToString(myOvertime.getTotal(), isDecimal, totalValueFormat),
                        Util.convertPeriodToString(myOvertime.getOffset(), isDecimal, totalValueFormat),
                        Util.convertPeriodToString(myOvertime.getBalance(), isDecimal, totalValueFormat),
                        myOvertime.getCumulativeString(),
                        Util.convertPeriodToString(myOvertime.getBreakTime(), isDecimal, totalValueFormat),
                        myOvertime.getTotal() + "", myOvertime.getOffset() + "", myOvertime.getBalance() + "",
                        myOvertime.getBreakTime() + ""});
            }

            // Closing flushes the buffered rows to the file; an IOException from any step is only
            // printed.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Generate HTML file
    private void writeHtml() {
        String fileName = this.fileBasePath + this.htmlFileName;
        // try-with-resources closes the stream even when building or writing the string throws.
        try (FileOutputStream outputStream = new FileOutputStream(new File(fileName))) {
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
            StringBuilder sb = new StringBuilder();
            sb.append(HTML_HEAD);
            // Unlike the CSV and XLS outputs, the HTML starts with a row holding the user name and
            // the company name.
            sb.append("<tr><td>" + userName + "</td><td>" + companyName + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.REPORT_MYDATERANGE) + format.format(startDate)
                    + " - " + format.format(endDate) + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.REPORT_BALANCE_FOR_RANGE) + " : " + range + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.REPORT_BALANCE_RANGE_START) + " : " + startRange + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.REPORT_BALANCE_RANGE_END) + " : " + endRange + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY) + "</td><td>" +
                    context.getString(R.string.BALANCE_REPORT_HEADER_DATE) + "</td><td>" +
                    context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL) + "</td><td>" +
                    context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET) + "</td><td>" +
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE) + "</td><td>" +
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_CUMULATIVE) + "</td><td>" +
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK) + "</td><td>" +
                    context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL) + " " + context.getString(R.string.min) + "</td><td>" +
                    context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET) + " " + context.getString(R.string.min) + "</td><td>" +
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE) + " " + context.getString(R.string.min) + "</td><td>" +
                    context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK) + " " + context.getString(R.string.min) + "</td></tr>");
            for (MyOvertime myOvertime : myOvertimes) {
                // Same eleven values as a CSV row, each placed in its own table cell.
                sb.append("<tr><td>" + myOvertime.getWeekday() + "</td><td>" +
                        myOvertime.getDate() + "<td>" +
                        Util.convertPeriodToString(myOvertime.getTotal(), isDecimal, totalValueFormat) + "</td><td>" +
                        Util.convertPeriodToString(myOvertime.getOffset(), isDecimal, totalValueFormat) + "</td><td>" +
                        Util.convertPeriodToString(myOvertime.getBalance(), isDecimal, totalValueFormat) + "</td><td>" +
                        myOvertime.getCumulativeString() + "</td><td>" +
                        Util.convertPeriodToString(myOvertime.getBreakTime(), isDecimal, totalValueFormat) + "</td><td>" +
                        myOvertime.getTotal() + "</td><td>" +
                        myOvertime.getOffset() + "</td><td>" +
                        myOvertime.getBalance() + "</td><td>" +
                        myOvertime.getBreakTime() + "</td></tr>");
            }
            // Closes the table, div, body and html elements that HTML_HEAD opened.
            sb.append("</table></div></body></html>");
            writer.write(sb.toString());
            // Closing the writer flushes the whole string before try-with-resources closes the
            // stream; any IOException is swallowed.
            writer.close();
        } catch (IOException e) {
        }
    }

    // In the background, generate report files.
    @Override
    protected Void doInBackground(Void... v) {
        // CSV, HTML and XLS are written synchronously here, in this order.
        if (enabledFileFormat[1]) {
            writeCSV();
        }

        if (enabledFileFormat[2]) {
            writeHtml();
        }

        // PDF needs both Util.hasKitkat() and flag 0. It is handed to DoPdf through its own
        // execute call instead of being written inline.
        if (Util.hasKitkat() && enabledFileFormat[0]) {
            // Create pdf here
            new DoPdf(context, fileBasePath + pdfFileName,
                    myOvertimes, isDecimal, startRange, endRange, range, startDate, endDate).execute();
        }

        if (enabledFileFormat[3]) {
            // Create Excel here
            WriteExcel writeExcel = null;
            try {
                writeExcel = new WriteExcel(context, myOvertimes, startRange, endRange, range, startDate, endDate);
                // The output path has to be set before write, because write builds its File from
                // it.
                writeExcel.setOutputFile(fileBasePath + xlsFileName);
                writeExcel.write();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The spinner is shown on the UI thread before doInBackground starts.
        showProgressDialog();
    }

    // When file generation is done, start Email transfer app or
    // if this task run for SAVE TO DROPBOX, show a dialog for
    // user info.
    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        dismissProgressDialog();
        // Non-Dropbox runs open the email flow; Dropbox runs only show the saved-to-Dropbox
        // message.
        if (!isDropboxTask) {
            sendMail();
        } else {
            showDialog();
        }
    }

    // Prepares the mail attachments and send it off to available Email client
    private void sendMail() {
        ArrayList<String> fileNames = new ArrayList<String>();

        // The conditions mirror those in doInBackground, so only the formats that were generated
        // are listed; the names are bare, without fileBasePath.
        if (Util.hasKitkat() && enabledFileFormat[0]) {
            fileNames.add(pdfFileName);
        }

        if (enabledFileFormat[1]) {
            fileNames.add(this.csvFileName);
        }

        if (enabledFileFormat[2]) {
            fileNames.add(this.htmlFileName);
        }

        if (enabledFileFormat[3]) {
            fileNames.add(this.xlsFileName);
        }

        // sendEmail comes from BaseGenerateEmailFileTask and gets the file names, the subject and
        // the body text.
        sendEmail(context, fileNames, context.getString(R.string.BALANCE_REPORT_EMAIL_SUBJECT),
                context.getString(R.string.BALANCE_REPORT_EMAIL_CONTENT));
    }

}
