/*
 * Builds the overtime summary report in up to four formats (CSV, HTML, PDF, XLS) from the weekly,
 * monthly and yearly ReportItem lists. It then either opens an email with the files or shows a
 * done dialog. The constructor reads the user's preferences and fixes the local and Dropbox file
 * names: time style, value format, heading names and which formats are enabled. doInBackground
 * writes each enabled format under fileBasePath, and onPostExecute dismisses the spinner shown in
 * onPreExecute. It then takes the email path or the dialog path according to isDropboxTask.
 * doInBackground and sendMail both read enabledFileFormat in the same index order: 0 PDF, 1 CSV, 2
 * HTML, 3 XLS.
 */
package com.drarodex.app.reports.overtimestat;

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
import java.util.HashMap;
import java.util.Locale;

import jxl.write.WriteException;

class GenerateEmailFileTask extends BaseGenerateEmailFileTask {
    private Context context;
    private final String fileBasePath;
    private ProgressDialog progressDialog;
    private String pdfFileName;
    private String htmlFileName;
    private String csvFileName;
    private String xlsFileName;
    /**
     * Short date format used for the start and end dates in the HTML and CSV date range rows.
     */
    private DateFormat format;

    private Date startDate;
    private Date endDate;

    /**
     * True when the time style preference is 2. It is passed with totalValueFormat to
     * Util.convertPeriodToString for every value cell.
     */
    private boolean isDecimal = false;
    /**
     * Per-format switches read from the Dropbox report preference, indexed 0 PDF, 1 CSV, 2 HTML, 3
     * XLS. They decide both which files are written and which are attached, even when
     * isDropboxTask is false.
     */
    private boolean[] enabledFileFormat;
    private int totalValueFormat;

    private String companyName;
    private String userName;

    HashMap<String, ArrayList<ReportItem>> dictionary = new HashMap<>();

    /**
     * Opening markup up to the start of the one bordered table. writeHtml appends the rows and
     * closes the table, div, body and html tags itself.
     */
    public static final String HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"
            + "<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head>"
            + "<body>"
            + "<div>"
            + "<table border=\"1\">";

    /**
     * Taken from DropboxClientFactory at construction; doDropboxBackup does nothing while it is
     * null.
     */
    private DbxClientV2 dbxClientV2;

    /**
     * Timestamped remote names built in the constructor. The local names above carry no timestamp,
     * so each run overwrites the previous run's local files.
     */
    private String pdfFileNameDropbox;
    private String csvFileNameDropbox;
    private String xlsFileNameDropbox;
    private String htmlFileNameDropbox;

    private boolean isDropboxTask;

    /**
     * The dictionary must map "WEEKLY", "MONTHLY" and "YEARLY" to lists, because every writer
     * iterates all three. isDropboxTask picks both the output directory and what onPostExecute
     * does.
     */
    public GenerateEmailFileTask(Context context, HashMap<String, ArrayList<ReportItem>> dictionary, Date startDate, Date endDate, boolean isDropboxTask) {
        super();
        this.isDropboxTask = isDropboxTask;
        // Dropbox runs write into the report directory kept in preferences, and email runs write
        // into FileUtil's output directory. The trailing slash lets the file names be appended
        // directly.
        if (isDropboxTask)
            this.fileBasePath = PreferenceManager.getInstance(context).getReportLocalDirectory() + "/";
        else
            this.fileBasePath = FileUtil.getOutputDirectory(context).getAbsolutePath() + "/";

        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.format = Util.getDateShortFormat();
        this.dictionary = dictionary;

        // The local names share the localized summary title and differ only by extension; sendMail
        // attaches them by these bare names.
        pdfFileName = context.getString(R.string.MY_OVERTIME_SUMMARY) + ".pdf";
        htmlFileName = context.getString(R.string.MY_OVERTIME_SUMMARY) + ".html";
        csvFileName = context.getString(R.string.MY_OVERTIME_SUMMARY) + ".csv";
        xlsFileName = context.getString(R.string.MY_OVERTIME_SUMMARY) + ".xls";
        // Here time style 2 means decimal values. The timestamp below treats 1 as 24-hour and any
        // other value, 2 included, as 12-hour with an AM/PM marker.
        isDecimal = PreferenceManager.getInstance(context).getTimeStyle() == 2;
        this.totalValueFormat = PreferenceManager.getInstance(context).getTotalValueFormat();

        this.companyName = PreferenceManager.getInstance(context).getHeadingCompanyName();
        this.userName = PreferenceManager.getInstance(context).getHeadingUserName();

        dbxClientV2 = DropboxClientFactory.getClient();

        // Joins the locale's short date with the clock time. For example, 3/4/21 and 02:05:09 PM
        // become "3/4/21 02:05:09 PM" before the replacements below.
        String dateOnly = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date());
        String timeFormat = (PreferenceManager.getInstance(context).getTimeStyle() == 1) ? "HH:mm:ss" : "hh:mm:ss aa";
        SimpleDateFormat simpleFormat = new SimpleDateFormat(timeFormat);
        String timeNow = simpleFormat.format(new Date());
        String fullTimeAndDateNow = dateOnly + " " + timeNow;

        // Across the whole name, title included, slashes and colons become dots and spaces become
        // underscores. With the timestamp above, the PDF name ends in _3.4.21_02.05.09_PM.pdf.
        pdfFileNameDropbox = "Backup_Android/Report/" + (context.getString(R.string.MY_OVERTIME_SUMMARY) + "_" + fullTimeAndDateNow + ".pdf").replace("/", ".").replace(" ", "_").replace(":", ".");
        csvFileNameDropbox = "Report_Android/" + (context.getString(R.string.MY_OVERTIME_SUMMARY) + "_" + fullTimeAndDateNow + ".csv").replace("/", ".").replace(" ", "_").replace(":", ".");
        // Replaces each occurrence of "csv" in the CSV name, so the XLS name keeps the same folder
        // and timestamp.
        xlsFileNameDropbox = csvFileNameDropbox.replace("csv", "xls");
        htmlFileNameDropbox = "Report_Android/" + (context.getString(R.string.MY_OVERTIME_SUMMARY) + "_" + fullTimeAndDateNow + ".html").replace("/", ".").replace(" ", "_").replace(":", ".");
        enabledFileFormat = PreferenceManager.getInstance(context).getDropboxReportEnabledFormat();
    }

    /**
     * Confirms a finished Dropbox run with one OK button, which only dismisses the dialog. Because
     * it runs from onPostExecute, context must be able to host a dialog.
     */
    private void showDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.alert));
        alert.setMessage(context.getString(R.string.DB_REPORT_DONE_MSG));

        alert.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Uploads the file to "/Report_Android/" plus the given name, replacing any remote file of
     * that name, and deletes the local copy only after the upload finishes. If reading or
     * uploading fails, the local path and remote name are saved in preferences for a later attempt
     * and the local file stays. Nothing happens when the file or the client is null.
     */
    private void doDropboxBackup(File file, String dropboxFileName) throws IOException {
        if ((file != null) && (dbxClientV2 != null)) {
            try {
                FileInputStream inputStream = new FileInputStream(file);

                dbxClientV2.files().uploadBuilder("/Report_Android/" + dropboxFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);

                file.delete();
            } catch (DbxException | IOException e) {
                e.printStackTrace();
                PreferenceManager.getInstance(context).setFilenameForDropboxFutureBackup(file.getAbsolutePath(), dropboxFileName);
            }
        }
    }

    /**
     * Spinner with the attachment message. It is kept in progressDialog so that onPostExecute can
     * dismiss it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.attachmentMsg));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Skips dismissal when the dialog was never created or is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        showProgressDialog();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Formats are written in the order CSV, HTML, PDF, XLS, and every writer reads the same
        // dictionary and dates.
        if (enabledFileFormat[1]) {
            writeCSV();
        }
        if (enabledFileFormat[2]) {
            writeHtml();
        }
        // PDF needs Util.hasKitkat() as well as its flag. It is handed to DoPdf with the full
        // target path and started through DoPdf's execute().
        if (Util.hasKitkat() && enabledFileFormat[0]) {
            new DoPdf(context, dictionary, startDate, endDate,
                    fileBasePath + pdfFileName).execute();
        }
        // setOutputFile must come before write. IO and jxl write errors are printed, and the task
        // carries on to return.
        if (enabledFileFormat[3]) {
            WriteExcel test = null;
            try {
                test = new WriteExcel(context, dictionary, startDate, endDate);
                test.setOutputFile(fileBasePath + xlsFileName);
                test.write();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }
        }


        // Nothing is passed on as a result; onPostExecute decides what to do from isDropboxTask
        // alone.
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        dismissProgressDialog();
        // Email runs open the email with attachments; Dropbox runs only show the done dialog here.
        if (!isDropboxTask)
            sendMail();
        else
            showDialog();
    }

    /**
     * Builds the whole page in a StringBuilder and then writes it in one call. The page has a row
     * with the user and company names and a date range row. Each of WEEKLY, MONTHLY and YEARLY
     * then gets a one-cell title row, a four-column header row and one row per item. An
     * IOException ends the write without any message.
     */
    private void writeHtml() {
        String htmlPathName = this.fileBasePath + htmlFileName;

        File htmlFile = new File(htmlPathName);
        try (FileOutputStream out = new FileOutputStream(htmlFile)) {
            // Closing this writer at the end flushes its text into out before the try block closes
            // out.
            OutputStreamWriter writer = new OutputStreamWriter(out);

            StringBuilder sb = new StringBuilder();
            sb.append(HTML_HEAD);

            //------------Heading block
            sb.append("<tr><td>" + userName + "</td>" + "<td>" + companyName + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.REPORT_MYDATERANGE) + " : " + format.format(startDate) + " - " + format.format(endDate) + "</td></tr>");
            //----------Weekly
            sb.append("<tr><td>" + context.getString(R.string.SEGMENT_WEEKLY) + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.SEGMENT_WEEKLY) + "</td>"
                    + "<td>" + context.getString(R.string.INGOING) + "</td>"
                    + "<td>" + context.getString(R.string.INRANGE) + "</td>"
                    + "<td>" + context.getString(R.string.OUTGOING) + "</td></tr>");
            // Each item row holds the title and subtitle joined by a comma, then the at-start,
            // range and total values formatted by Util.convertPeriodToString.
            for (ReportItem item : dictionary.get("WEEKLY")) {
                sb.append("<tr><td>" + item.getTitle() + ", " + item.getSubTitle() + "</td><td>" + Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat) + "</td><td>" + Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat) + "</td><td>" + Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat) + "</td></tr>");
            }
            //----------Monthly
            sb.append("<tr><td>" + context.getString(R.string.SEGMENT_MONTHLY) + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.SEGMENT_MONTHLY) + "</td>"
                    + "<td>" + context.getString(R.string.INGOING) + "</td>"
                    + "<td>" + context.getString(R.string.INRANGE) + "</td>"
                    + "<td>" + context.getString(R.string.OUTGOING) + "</td></tr>");
            for (ReportItem item : dictionary.get("MONTHLY")) {
                sb.append("<tr><td>" + item.getTitle() + ", " + item.getSubTitle() + "</td><td>" + Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat) + "</td><td>" + Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat) + "</td><td>" + Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat) + "</td></tr>");
            }
            //------------Yearly
            sb.append("<tr><td>" + context.getString(R.string.SEGMENT_YEARLY) + "</td></tr>");
            sb.append("<tr><td>" + context.getString(R.string.SEGMENT_YEARLY) + "</td>"
                    + "<td>" + context.getString(R.string.INGOING) + "</td>"
                    + "<td>" + context.getString(R.string.INRANGE) + "</td>"
                    + "<td>" + context.getString(R.string.OUTGOING) + "</td></tr>");
            for (ReportItem item : dictionary.get("YEARLY")) {
                sb.append("<tr><td>" + item.getTitle() + ", " + item.getSubTitle() + "</td><td>" + Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat) + "</td><td>" + Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat) + "</td><td>" + Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat) + "</td></tr>");
            }
            sb.append("</table></div></body></html>");

            writer.write(sb.toString());
            writer.close();
        } catch (IOException e) {
        }
    }

    /**
     * Writes a first row holding only the date range. Each period then gets a header row and one
     * four-cell row per item, with the same cells as the HTML table. Unlike the HTML, there is no
     * row with the names and no separate period title row.
     */
    private void writeCSV() {
        String csvPathName = this.fileBasePath + csvFileName;

        File csvFile = new File(csvPathName);
        try (FileWriter mFileWriter = new FileWriter(csvFile)) {
            CSVWriter writer = new CSVWriter(mFileWriter);
            String[] lineSeperator = new String[1];

            // The label runs straight into the start date with no separator, e.g. the label
            // followed by "3/1/21 - 3/31/21".
            lineSeperator[0] = context.getString(R.string.REPORT_MYDATERANGE) + format.format(startDate) + " - " + format.format(endDate);
            writer.writeNext(lineSeperator);

            ArrayList<ReportItem> weekly = dictionary.get("WEEKLY");
            ArrayList<ReportItem> monthly = dictionary.get("MONTHLY");
            ArrayList<ReportItem> yearly = dictionary.get("YEARLY");

            // Each header and item row gets a fresh array, so no row shares cells with the one
            // written before it.
            lineSeperator = new String[4];
            lineSeperator[0] = context.getString(R.string.SEGMENT_WEEKLY);
            lineSeperator[1] = context.getString(R.string.INGOING);
            lineSeperator[2] = context.getString(R.string.INRANGE);
            lineSeperator[3] = context.getString(R.string.OUTGOING);

            writer.writeNext(lineSeperator);

            for (ReportItem item : weekly) {
                lineSeperator = new String[4];
                lineSeperator[0] = item.getTitle() + ", " + item.getSubTitle();
                lineSeperator[1] = Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat);
                lineSeperator[2] = Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat);
                lineSeperator[3] = Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat);

                writer.writeNext(lineSeperator);
            }

            lineSeperator = new String[4];
            lineSeperator[0] = context.getString(R.string.SEGMENT_MONTHLY);
            lineSeperator[1] = context.getString(R.string.INGOING);
            lineSeperator[2] = context.getString(R.string.INRANGE);
            lineSeperator[3] = context.getString(R.string.OUTGOING);
            writer.writeNext(lineSeperator);

            for (ReportItem item : monthly) {
                lineSeperator = new String[4];
                lineSeperator[0] = item.getTitle() + ", " + item.getSubTitle();
                lineSeperator[1] = Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat);
                lineSeperator[2] = Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat);
                lineSeperator[3] = Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat);

                writer.writeNext(lineSeperator);
            }

            lineSeperator = new String[4];
            lineSeperator[0] = context.getString(R.string.SEGMENT_YEARLY);
            lineSeperator[1] = context.getString(R.string.INGOING);
            lineSeperator[2] = context.getString(R.string.INRANGE);
            lineSeperator[3] = context.getString(R.string.OUTGOING);

            writer.writeNext(lineSeperator);

            for (ReportItem item : yearly) {
                lineSeperator = new String[4];
                lineSeperator[0] = item.getTitle() + ", " + item.getSubTitle();
                lineSeperator[1] = Util.convertPeriodToString(item.getAtStart(), isDecimal, totalValueFormat);
                lineSeperator[2] = Util.convertPeriodToString(item.getRange(), isDecimal, totalValueFormat);
                lineSeperator[3] = Util.convertPeriodToString(item.getTotal(), isDecimal, totalValueFormat);

                writer.writeNext(lineSeperator);
            }
            // Closing the CSVWriter flushes its rows into mFileWriter before try-with-resources
            // closes the file writer.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists bare file names, not paths, using the same flags and hasKitkat check as
     * doInBackground, so the list matches the formats that were attempted. It does not check
     * whether each write succeeded. The subject and body come from string resources.
     */
    private void sendMail() {
        ArrayList<String> files = new ArrayList<String>();
        if (Util.hasKitkat() && enabledFileFormat[0])
            files.add(pdfFileName);
        if (enabledFileFormat[1])
            files.add(csvFileName);
        if (enabledFileFormat[2])
            files.add(htmlFileName);
        if (enabledFileFormat[3])
            files.add(xlsFileName);

        sendEmail(context, files, context.getString(R.string.MY_OVERTIME_SUMMARY_SUBJECT), context.getString(R.string.MY_OVERTIME_SUMMARY_BODY));
    }
}
