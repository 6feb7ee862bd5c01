/*
 * Writes an activity report from a list of ActivityReport rows into up to four files (CSV, HTML,
 * PDF, and XLS via WriteExcel), then passes their names to the inherited sendEmail or shows a
 * completion alert. The constructor reads all preferences and fixes every file name up front, so
 * the writers only read shared fields. enabledReportFormat selects formats (0 PDF, 1 CSV, 2 HTML,
 * 3 XLS); optIndex selects optional columns, tested in a fixed order so headers and cells line up.
 * With filter activities present, offset and balance columns drop and summary figures come from
 * the last row. A failed PDF write clears reportGenerated, which suppresses both mail and alert.
 */
package com.drarodex.app.reports.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import au.com.bytecode.opencsv.CSVWriter;

import com.drarodex.app.R;
import com.drarodex.app.model.OvertimeActivity;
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
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jxl.write.WriteException;

/**
 * Report task that keeps every setting in a field; the writers create files under the names held
 * here and sendMail lists the same names, so a name changed in the constructor must still match
 * what the writer creates.
 */
class GenerateEmailFileTask extends BaseGenerateEmailFileTask {

	/**
	 * Free-text balance summary values printed verbatim after their labels; used only when no
	 * filter activities are given.
	 */
	private String range = "";
	private String startRange = "0";
	private String endRange = "";
	private DateFormat format;
	/**
	 * Column toggles read by index 0 to 18, so the array needs at least 19 entries; indices 14 to
	 * 17 appear in the HTML and CSV output but are never read by DoPdf.
	 */
	private boolean[] optIndex;
	private Context context;
	/**
	 * True writes into the preference-chosen local report directory and ends with an alert; false
	 * writes into FileUtil's output directory and ends by sending mail.
	 */
	private boolean isLocalBackupTask;

	private ProgressDialog progressDialog;
	private PreferenceManager manager;
	private String companyName = "";
	private String userName = "";
	/**
	 * True when the time-style preference equals 2; passed with totalValueFormat to
	 * Util.convertPeriodToString for every time cell.
	 */
	private boolean isDecimal = false;
	private int totalValueFormat;

	/**
	 * Starts true and is cleared only by DoPdf.execute when writing the PDF throws; onPostExecute
	 * does nothing further while it is false.
	 */
	private boolean reportGenerated = true;

	private Date startDate;
	private Date endDate;

	/**
	 * May be null; doDropboxBackup checks it before uploading.
	 */
	private DbxClientV2 dbxClientV2;

	/**
	 * Attachment names relative to fileBasePath; sendMail lists these same strings, so they must
	 * match what each writer creates.
	 */
	private String pdfFileName;
	private String htmlFileName;
	private String csvFileName;
	/**
	 * The XLS name is the CSV resource string with every "csv" replaced by "xls".
	 */
	private String xlFileName;

	/**
	 * Remote names carry a "Report_Android/" prefix and a timestamp suffix built in the
	 * constructor.
	 */
	private String pdfFileNameDropbox;
	private String csvFileNameDropbox;
	private String xlsFileNameDropbox;
	private String htmlFileNameDropbox;

	/**
	 * Always ends with "/" so file names can be appended directly.
	 */
	private final String fileBasePath;
	/**
	 * Minutes-per-day divisor from the day-rate preference; the hour-to-day last row and DoPdf
	 * divide minute totals by it.
	 */
	int formula;
	/**
	 * True when at least one filter activity was passed; it drops the offset and balance columns
	 * and switches the summary lines to totals.
	 */
	private boolean activityFilter;
	private ArrayList<OvertimeActivity> mActivities;
	/**
	 * The last element is read as the totals row by the filtered summaries and can get the
	 * day-based formatting, so it must exist whenever a summary is built.
	 */
	private ArrayList<ActivityReport> activityReports;
	/**
	 * Format switches from preferences, indexed 0 PDF, 1 CSV, 2 HTML, 3 XLS, as doInBackground and
	 * sendMail use them.
	 */
	private boolean [] enabledReportFormat;

	/**
	 * Opens the HTML document and a bordered table; writeHtml closes both with
	 * "</table></div></body></html>".
	 */
	public static final String HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"
			+ "<html>"
			+ "<head>"
			+ "<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
			+ "</head>"
			+ "<body>"
			+ "<div>" + "<table border=\"1\">";

	/**
	 * Snapshots all inputs and preferences so later steps work only from fields; activities must
	 * be non-null because its size is read at once.
	 */
	public GenerateEmailFileTask(Context context,
			ArrayList<ActivityReport> reportlist, String startRange,
			String endRange, String range, Date startDate, Date endDate,
			ArrayList<OvertimeActivity> activities, boolean[] optIndex,
			boolean isLocalBackupTask) {
		// The base path chosen here is shared by every writer and by DoPdf through its FILE field.
		this.isLocalBackupTask = isLocalBackupTask;
		if (isLocalBackupTask) {
			fileBasePath = PreferenceManager.getInstance(context)
					.getReportLocalDirectory() + "/";
		} else {
			fileBasePath = FileUtil.getOutputDirectory(context)
					.getAbsolutePath() + "/";
		}
		formula = PreferenceManager.getInstance(context).getFormulaDayRate();
		mActivities = activities;
		// An empty activities list means an unfiltered balance report.
		activityFilter = mActivities.size() > 0;
		this.activityReports = reportlist;
		this.context = context;
		this.range = range;
		this.startRange = startRange;
		this.endRange = endRange;
		this.startDate = startDate;
		this.endDate = endDate;
		this.optIndex = optIndex;
		format = Util.getLongDateFormat(context);
		pdfFileName = context
				.getString(R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_4);
		htmlFileName = context
				.getString(R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_3);
		csvFileName = context
				.getString(R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_0);
		xlFileName = context.getString(
				R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_0).replace("csv",
				"xls");
		manager = PreferenceManager.getInstance(context);
		companyName = manager.getHeadingCompanyName();
		userName = manager.getHeadingUserName();
		isDecimal = (manager.getTimeStyle() == 2) ? true : false;
		totalValueFormat = manager.getTotalValueFormat();
		dbxClientV2 = DropboxClientFactory.getClient();
		// Timestamp for the Dropbox names: the locale's short date, a space, then the time with
		// the 24-hour pattern when time style is 1, otherwise the 12-hour pattern with an AM/PM
		// marker.
		String currentTimeStamp = DateFormat.getDateInstance(
				DateFormat.SHORT, Locale.getDefault()).format(new Date());
		String _12 = "hh:mm:ss aa";// 12hr
		String _24 = "HH:mm:ss";// 24hr
		if (PreferenceManager.getInstance(context).getTimeStyle() == 1) {
			currentTimeStamp += " "
					+ new SimpleDateFormat(_24).format(new Date());
		} else {
			currentTimeStamp += " "
					+ new SimpleDateFormat(_12).format(new Date());
		}
		// The replace calls act only on the parenthesized name, so the "Report_Android/" prefix
		// keeps its slash while slashes, spaces and colons inside the name become dots,
		// underscores and dots; a time "14:07:09" turns into "14.07.09" and the space before it
		// into "_".
		pdfFileNameDropbox = "Report_Android/"
				+ (context.getString(R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_4)
						.replace(".pdf", "") + "_" + currentTimeStamp + ".pdf")
						.replace("/", ".").replace(" ", "_").replace(":", ".");
		csvFileNameDropbox = "Report_Android/"
				+ (context.getString(R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_3)
						.replace(".csv", "") + "_" + currentTimeStamp + ".csv")
						.replace("/", ".").replace(" ", "_").replace(":", ".");
		// Derived from the CSV Dropbox name by replacing every "csv" with "xls".
		xlsFileNameDropbox = csvFileNameDropbox.replace("csv", "xls");
		htmlFileNameDropbox = "Report_Android/"
				+ (context.getString(R.string.ACTIVITY_REPORT_EMAIL_ATTACHMENT_0)
						.replace(".html", "") + "_" + currentTimeStamp + ".html")
						.replace("/", ".").replace(" ", "_").replace(":", ".");
		enabledReportFormat = PreferenceManager.getInstance(context).getDropboxReportEnabledFormat();
	}

	/**
	 * Kept in progressDialog so onPostExecute can dismiss it.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.attachmentMsg));
		progressDialog.show();
	}

	/**
	 * Guarded so a call when the dialog was never shown or is already closed does nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Completion alert for the local-backup path; its OK button only dismisses it.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.alert));
		builder.setMessage(context.getString(R.string.DB_REPORT_DONE_MSG));
		builder.setPositiveButton(context.getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Uploads the file to "/Report_Android/" plus fileName, overwriting any remote file of that
	 * name, and deletes the local copy only after the upload finishes. On a Dropbox or I/O error
	 * the local path and name are stored through PreferenceManager for a later attempt and the
	 * file stays. Nothing happens when the file or the client is null.
	 */
	private void doDropboxBackup (File file, String fileName) throws IOException {
		if (file != null && dbxClientV2 != null) {
			try {
				FileInputStream in = new FileInputStream(file);
				dbxClientV2.files().uploadBuilder("/Report_Android/" + fileName)
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(in);

				file.delete();
			} catch (DbxException | IOException e) {
				e.printStackTrace();
				//Keep the filename for further copy and try again later
				manager.setFilenameForDropboxFutureBackup(file.getAbsolutePath(), fileName);
			}
		}
	}

	/**
	 * Shows the spinner before the files are written; onPostExecute dismisses it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog();
	}

	/**
	 * Writes each enabled format in turn: CSV, HTML, PDF, XLS. Each writer catches its own I/O
	 * errors, so one failing format does not stop the others; only the PDF writer reports failure,
	 * through reportGenerated.
	 */
	@Override
	protected Void doInBackground(Void... params) {

		// create csv
		if (enabledReportFormat[1]) {
			writeCSV();
		}
		// create html
		if (enabledReportFormat[2]) {
			writeHtml();
		}
		// create pdf
		if (Util.hasKitkat() && enabledReportFormat[0]) {
			// PrintedPdfDocument exists from API level 19, so PDF output also depends on
			// Util.hasKitkat(), and sendMail applies the same test so the attachment list matches.
			// execute runs synchronously; its returned path is not needed because the file name is
			// already known.
			new DoPdf(pdfFileName).execute();

		}

		// create xl
		if (enabledReportFormat[3]) {
			try {
				// WriteExcel receives the same inputs as the other writers, and its output path
				// must be set before write().
				WriteExcel excel = new WriteExcel(context, activityReports,
						startRange, endRange, range, startDate, endDate,
						mActivities, optIndex);
				excel.setOutputFile(fileBasePath + xlFileName);
				excel.write();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dismissProgressDialog();
		// False only after a PDF write error; then the spinner closes and nothing else is shown.
		if (reportGenerated) {
			if (!isLocalBackupTask)
				sendMail();
			else
				showDialog();
		}
	}

	/**
	 * Builds the whole HTML document in memory and writes it in one call: heading row, date range,
	 * three summary rows, a column header row, then one row per report. An IOException is caught
	 * with no action, so the task continues as if the file were written.
	 */
	private void writeHtml() {
		String fileName = fileBasePath + htmlFileName;
		// Same day-rate preference as the formula field, read again for the day conversion below.
		int formule = PreferenceManager.getInstance(context)
				.getFormulaDayRate();
		OutputStreamWriter outputStreamWriter;
		outputStreamWriter = null;
		try {
			FileOutputStream out = new FileOutputStream(new File(fileName));
			outputStreamWriter = new OutputStreamWriter(out);
			StringBuilder reportStringBuilder = new StringBuilder();
			reportStringBuilder.append(HTML_HEAD);

			reportStringBuilder.append("<tr><td>" + userName + " </td> <td>"
					+ companyName + "</td></tr>");

			reportStringBuilder.append("<tr><td>"
					+ context.getString(R.string.REPORT_MYDATERANGE) + ": "
					+ format.format(startDate) + " - "
					+ format.format(endDate) + "</td></tr>");

			// Unfiltered reports print the balance range strings; filtered ones print totals taken
			// from the last report row.
			if (!activityFilter) {
				reportStringBuilder.append("<tr><td>"
						+ context.getString(R.string.REPORT_BALANCE_FOR_RANGE)
						+ " : " + range + "</td></tr>");

				reportStringBuilder.append("<tr><td>"
						+ context.getString(R.string.REPORT_BALANCE_RANGE_START)
						+ " : " + startRange + "</td></tr>");

				reportStringBuilder.append("<tr><td>"
						+ context.getString(R.string.REPORT_BALANCE_RANGE_END)
						+ " : " + endRange + "</td></tr>");

			}

			else {
				int totalMins = 0;
				String totalAmount = "0";
				// get(size - 1) needs at least one report; a null last element leaves the totals
				// at 0 and "0".
				ActivityReport totalReport = activityReports.get(activityReports.size()-1);
				if(totalReport!=null){
					totalMins = totalReport.getTotalTime();
					totalAmount = totalReport.getAmount();
				}
				// Titles are joined with a trailing separator, e.g. titles A and B give "A, B, ".
				String activities ="";
				for (OvertimeActivity activity : mActivities) {
					activities+=activity.getTitle()+", ";
				}

				reportStringBuilder.append("<tr><td>"
						+ context.getString(R.string.TOTAL_ACTIVITY_RESULT)
						+ " : "
						+ Util.convertPeriodToString(totalMins,
								isDecimal, totalValueFormat) + "</td></tr>");

				reportStringBuilder.append("<tr><td>"
						+ context.getString(R.string.TOTAL_AMOUNT_HEADER)
						+ " : " + totalAmount + "</td></tr>");

				reportStringBuilder.append("<tr><td>"
						+ context.getString(R.string.FILTER_HEADER)
						+ " " + activities + "</td></tr>");
			}

			// Column order for the header and normal rows: weekday, date, activity, optional
			// columns 0 to 12, total, offset and balance when unfiltered, then 13, 18, 14, 15 and,
			// when unfiltered, 17 before 16.
			reportStringBuilder.append("<tr><td>"
					+ context.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY)
					+ "</td><td>"
					+ context.getString(R.string.ACTIVITY_REPORT_HEADER_DATE)
					+ "</td><td>"
					+ context
					.getString(R.string.ACTIVITY_REPORT_HEADER_ACTIVITY)
					+ "</td>");

			if (optIndex[0])
				reportStringBuilder
				.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_START)
						+ "</td>");

			if (optIndex[1])
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_END)
						+ "</td>");

			if (optIndex[2])
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK)
						+ "</td>");

			if (optIndex[3])
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.MULTIPLIER_REPORT_TITLE)
						+ "</td>");

			if (optIndex[4]) {
				reportStringBuilder.append("<td>");
				reportStringBuilder.append(context
						.getString(R.string.condition_1));
				reportStringBuilder.append("</td>");
			}

			if (optIndex[5]) {
				reportStringBuilder.append("<td>");
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FROM));
				reportStringBuilder.append("</td>");
			}

			if (optIndex[6]) {
				reportStringBuilder.append("<td>");
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FACTOR));
				reportStringBuilder.append("</td>");
			}
			if (optIndex[7]) {
				reportStringBuilder.append("<td>");
				reportStringBuilder.append(context
						.getString(R.string.condition_2));
				reportStringBuilder.append("</td>");
			}
			if (optIndex[8]) {
				reportStringBuilder.append("<td>");
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FROM));
				reportStringBuilder.append("</td>");
			}
			if (optIndex[9]) {
				reportStringBuilder.append("<td>");
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FACTOR));
				reportStringBuilder.append("</td>");
			}
			if (optIndex[10])
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BONUS)
						+ "</td>");

			if (optIndex[11])
				reportStringBuilder.append("<td>"
						+ context.getString(R.string.Apply_Bonus)
						+ "</td>");

			if (optIndex[12]) {
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OWN_ACCOUNT)
						+ "</td>");
			}

			reportStringBuilder.append("<td>"
					+ context.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL)
					+ "</td>");

			if (!activityFilter)
			{
				reportStringBuilder
				.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET)
						+ "</td><td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE)
						+ "</td>");
			}

			if (optIndex[13]) {
				reportStringBuilder
				.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_AMOUNT)
						+ "</td>");
			}

			if (optIndex[18]) {
				reportStringBuilder
				.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS)
						+ "</td>");
			}

			if (optIndex[14])
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK_MIN)
						+ "</td>");

			if (optIndex[15])
				reportStringBuilder.append("<td>"
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL_MIN)
						+ "</td>");

			if (!activityFilter) {

				if (optIndex[17])
					reportStringBuilder
					.append("<td>"
							+ context
							.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET_MIN)
							+ "</td>");

				if (optIndex[16])
					reportStringBuilder
					.append("<td>"
							+ context
							.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE_MIN)
							+ "</td>");

			}

			reportStringBuilder.append("</tr>");
			// 1-based counter so the final row is recognised by comparing with size().
			int reportedInx = 0;
			for (ActivityReport activity : activityReports) {
				reportedInx++;
				// With the hour-to-day preference on, the final row shows total, offset and
				// balance in days rather than as periods, with blank cells after them.
				if (reportedInx == activityReports.size() && manager.isShowHourToDayReportEnable()) {
					reportStringBuilder.append("<tr>" + "<td>"
							+ activity.getDayName() + "</td>" + "<td>"
							+ activity.getDate() + "</td>" + "<td>"
							+ activity.getActivityName() + "</td>");

					if (optIndex[0])
						reportStringBuilder.append("<td>"
								+ activity.getStartTime() + "</td>");

					if (optIndex[1])
						reportStringBuilder.append("<td>"
								+ activity.getEndTime() + "</td>");

					if (optIndex[2])
						reportStringBuilder.append("<td>"
								+ Util.convertPeriodToString(
										activity.getBreakTime(), isDecimal,
										totalValueFormat)
								+ "</td>");
					if (optIndex[3])
						reportStringBuilder.append("<td>"
								+ activity.multiPlier + "</td>");

					if (optIndex[4]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition1());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[5]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition1From());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[6]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity
								.getCondition1Factor());
						reportStringBuilder.append("</td>");
					}
					if (optIndex[7]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition2());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[8]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition2From());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[9]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity
								.getCondition2Factor());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[10]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getBonus());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[11]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getApplyBonus());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[12]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getOwnAccountS());
						reportStringBuilder.append("</td>");
					}

					// Days are minutes divided by the day rate, formatted to two decimals in the
					// default locale; 960 minutes at a rate of 480 gives "2.00". A rate of 0 gives
					// "Infinity", or "NaN" for 0 minutes.
					float time = (float) activity.getTotalTime();
					float dayRate = (float) formule;
					float totDays = time / dayRate;
					reportStringBuilder.append("<td>");
					reportStringBuilder.append(String.format("%.02f", totDays));
					reportStringBuilder.append("</td>");

					if (!activityFilter) {
						time = (float) activity.getOffset();
						totDays = time / dayRate;
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(String.format("%.02f", totDays));
						reportStringBuilder.append("</td>");

						time = (float) activity.getBalance();
						totDays = time / dayRate;
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(String.format("%.02f", totDays));
						reportStringBuilder.append("</td>");
					}

					// Amount, break-minute, total-minute, comment and minute offset/balance cells
					// are left empty in this row.
					if (optIndex[13])
						reportStringBuilder.append("<td></td>");

					if (optIndex[14]) // break min
						reportStringBuilder.append("<td></td>");

					if (optIndex[15]) // total min
						reportStringBuilder.append("<td></td>");

					if (optIndex[18]) // comments
						reportStringBuilder.append("<td></td>");

					if (!activityFilter) {

						if (optIndex[17])
							reportStringBuilder.append("<td></td>");

						if (optIndex[16])
							reportStringBuilder.append("<td></td>");
					}
					reportStringBuilder.append("</tr>");
				}else {
					reportStringBuilder
					.append("<tr>"
							+ "<td>"
							+ activity.getDayName()
							+ "</td>"
							+ "<td>"
							+ activity.getDate()
							+ "</td>"
							+ "<td>"
							+ activity.getActivityName()
							+ "</td>");

					if (optIndex[0])
						reportStringBuilder.append("<td>"
								+ activity.getStartTime() + "</td>");

					if (optIndex[1])
						reportStringBuilder.append("<td>"
								+ activity.getEndTime() + "</td>");

					if (optIndex[2])
						reportStringBuilder.append("<td>"
								+ Util.convertPeriodToString(
										activity.getBreakTime(), isDecimal,
										totalValueFormat)
								+ "</td>");
					if (optIndex[3])
						reportStringBuilder.append("<td>"
								+ activity.multiPlier + "</td>");

					if (optIndex[4]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition1());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[5]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition1From());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[6]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity
								.getCondition1Factor());
						reportStringBuilder.append("</td>");
					}
					if (optIndex[7]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition2());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[8]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getCondition2From());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[9]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity
								.getCondition2Factor());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[10]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getBonus());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[11]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getApplyBonus());
						reportStringBuilder.append("</td>");
					}

					if (optIndex[12]) {
						reportStringBuilder.append("<td>");
						reportStringBuilder.append(activity.getOwnAccountS());
						reportStringBuilder.append("</td>");
					}

					reportStringBuilder
					.append("<td>"
							+ Util.convertPeriodToString(
									activity.getTotalTime(), isDecimal,
									totalValueFormat) + "</td>");

					if (!activityFilter) {
						reportStringBuilder
						.append("<td>"
								+ Util.convertPeriodToString(
										activity.getOffset(), isDecimal,
										totalValueFormat) + "</td>");

						reportStringBuilder
						.append("<td>"
								+ Util.convertPeriodToString(
										activity.getBalance(), isDecimal,
										totalValueFormat) + "</td>");
					}

					if (optIndex[13])
						reportStringBuilder.append("<td>"
								+ activity.getAmount() + "</td>");

					if (optIndex[18])
						reportStringBuilder.append("<td>"
								+ activity.getComments() + "</td>");

					// A break time of -1 is printed as an empty cell rather than "-1".
					if (optIndex[14]) {// break min
						if (activity.getBreakTime() == -1)
							reportStringBuilder.append("<td></td>");
						else
							reportStringBuilder.append("<td>"
									+ activity.getBreakTime() + "</td>");
					}

					if (optIndex[15])
						reportStringBuilder.append("<td>"
								+ activity.getTotalTime() + "</td>");

					if (!activityFilter) {

						if (optIndex[17])
							reportStringBuilder.append("<td>"
									+ activity.getOffset() + "</td>");

						if (optIndex[16])
							reportStringBuilder.append("<td>"
									+ activity.getBalance() + "</td>");
					}
					reportStringBuilder.append("</tr>");
				}
			}
			// Closes the tags opened by HTML_HEAD.
			reportStringBuilder.append("</table></div></body></html>");


			outputStreamWriter.write(reportStringBuilder.toString());

			// Closing the writer flushes the text and also closes the FileOutputStream it wraps.
			outputStreamWriter.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Writes the same content as writeHtml through opencsv: single-cell heading lines, a header
	 * row, then one row per report. Each row is built as a " # "-joined string and split back into
	 * cells, so cell values must not contain " # ". Splitting keeps empty cells in the middle ("a
	 * #  # b" gives "a", "", "b") but drops trailing ones.
	 */
	private void writeCSV() {

		String fileName = fileBasePath + csvFileName;
		try {
			FileWriter fileWriter;
			fileWriter = new FileWriter(new File(fileName));

			CSVWriter csvWriter = new CSVWriter(fileWriter);

			// User name and company go into one cell, separated by a space.
			String name = userName + " " + companyName;

			csvWriter.writeNext(new String[] { name });

			csvWriter.writeNext(new String[] { context
					.getString(R.string.REPORT_MYDATERANGE)
					+ ": "
					+ format.format(startDate)
					+ " - "
					+ format.format(endDate) });
			if (!activityFilter) {
				csvWriter.writeNext(new String[] { context
						.getString(R.string.REPORT_BALANCE_FOR_RANGE)
						+ " : "
						+ range });

				csvWriter.writeNext(new String[] { context
						.getString(R.string.REPORT_BALANCE_RANGE_START)
						+ " : "
						+ startRange });
				csvWriter.writeNext(new String[] { context
						.getString(R.string.REPORT_BALANCE_RANGE_END)
						+ " : "
						+ endRange });
			}

			else {
				int totalMins = 0;
				String totalAmount = "0";
				ActivityReport totalReport = activityReports.get(activityReports.size()-1);
				if(totalReport!=null){
					totalMins = totalReport.getTotalTime();
					totalAmount = totalReport.getAmount();
				}
				String activities ="";
				for (OvertimeActivity activity : mActivities) {
					activities+=activity.getTitle()+", ";
				}
				csvWriter.writeNext(new String[] { context
						.getString(R.string.TOTAL_ACTIVITY_RESULT)
						+ " : "
						+ Util.convertPeriodToString(totalMins,
								isDecimal, totalValueFormat) });

				csvWriter.writeNext(new String[] { context
						.getString(R.string.TOTAL_AMOUNT_HEADER)
						+ " : " + totalAmount });

				csvWriter.writeNext(new String[] { context
						.getString(R.string.FILTER_HEADER)
						+ " " + activities });
			}

			StringBuilder reportStringBuilder = new StringBuilder();
			reportStringBuilder.append(context
					.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY) + " # "
					+ context.getString(R.string.ACTIVITY_REPORT_HEADER_DATE)
					+ " # "
					+ context.getString(R.string.ACTIVITY_REPORT_HEADER_ACTIVITY)
					+ " # ");

			if (optIndex[0])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_START)
						+ " # ");
			if (optIndex[1])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_END)
						+ " # ");

			if (optIndex[2])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK)
						+ " # ");

			if (optIndex[3])
				reportStringBuilder.append(context
						.getString(R.string.MULTIPLIER_REPORT_TITLE)
						+ " # ");

			if (optIndex[4]) {
				reportStringBuilder.append(context
						.getString(R.string.condition_1));
				reportStringBuilder.append(" # ");
			}

			if (optIndex[5]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FROM));
				reportStringBuilder.append(" # ");
			}

			if (optIndex[6]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FACTOR));
				reportStringBuilder.append(" # ");
			}

			if (optIndex[7]) {
				reportStringBuilder.append(context
						.getString(R.string.condition_2));
				reportStringBuilder.append(" # ");
			}

			if (optIndex[8]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FROM));
				reportStringBuilder.append(" # ");
			}

			if (optIndex[9]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FACTOR));
				reportStringBuilder.append(" # ");
			}

			if (optIndex[10])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BONUS)
						+ " # ");

			if (optIndex[11])
				reportStringBuilder.append(context
						.getString(R.string.Apply_Bonus)
						+ " # ");

			if (optIndex[12])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OWN_ACCOUNT)
						+ " # ");

			reportStringBuilder
			.append(context
					.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL)
					+ " # ");

			if (!activityFilter) {
				reportStringBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET)
						+ " # "
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE)
						+ " # ");
			}

			if (optIndex[13])
				reportStringBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_AMOUNT)
						+ " # ");
			if (optIndex[18])
				reportStringBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS)
						+ " # ");
			if (optIndex[14])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK_MIN)
						+ " # ");

			if (optIndex[15])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL_MIN)
						+ " # ");

			if (!activityFilter) {

				if (optIndex[17])
					reportStringBuilder
					.append(context
							.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET_MIN)
							+ " # ");

				if (optIndex[16])
					reportStringBuilder
					.append(context
							.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE_MIN));
			}
			// The last header entry for optIndex[16] has no trailing " # ", and split drops
			// trailing empty strings anyway, so the header gets no empty last cell.
			csvWriter.writeNext(reportStringBuilder.toString().split(" # "));

			// Float copy of the day rate for the hour-to-day row below.
			float dayRate = (float) formula;
			int reportedInx = 0;
			for (ActivityReport activity : activityReports) {
				reportedInx++;
				// The final row in days ends after balance (or after total when filtered); amount,
				// comments and minute columns are not written for it.
				if (reportedInx == activityReports.size()
						&& manager.isShowHourToDayReportEnable()) {
					reportStringBuilder = new StringBuilder();
					reportStringBuilder.append(activity.getDayName() + " # "
							+ activity.getDate() + " # "
							+ activity.getActivityName() + " # ");
					if (optIndex[0])
						reportStringBuilder.append(activity.getStartTime()
								+ " # ");
					if (optIndex[1])
						reportStringBuilder.append(activity.getEndTime() + " # ");

					// Appending only " # " after the previous separator leaves " #  # ", which
					// splits into an empty cell and keeps later columns aligned.
					if (optIndex[2]) {
						if (activity.getBreakTime() == -1)
							reportStringBuilder.append(" # ");
						else
							reportStringBuilder.append(Util
									.convertPeriodToString(
											activity.getBreakTime(), isDecimal,
											totalValueFormat)
											+ " # ");
					}
					if (optIndex[3])
						reportStringBuilder.append(activity.multiPlier + " # ");

					if (optIndex[4]) {
						reportStringBuilder.append(activity.getCondition1());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[5]) {
						reportStringBuilder.append(activity.getCondition1From());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[6]) {
						reportStringBuilder.append(activity
								.getCondition1Factor());
						reportStringBuilder.append(" # ");
					}
					if (optIndex[7]) {
						reportStringBuilder.append(activity.getCondition2());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[8]) {
						reportStringBuilder.append(activity.getCondition2From());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[9]) {
						reportStringBuilder.append(activity
								.getCondition2Factor());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[10]) {
						reportStringBuilder.append((activity.getBonus()));
						reportStringBuilder.append(" # ");
					}

					if (optIndex[11]) {
						reportStringBuilder.append((activity.getApplyBonus()));
						reportStringBuilder.append(" # ");
					}

					if (optIndex[12]) {
						reportStringBuilder.append((activity.getOwnAccountS()));
						reportStringBuilder.append(" # ");
					}

					// e.g. 1200 minutes with a day rate of 480 gives "2.50".
					reportStringBuilder.append(
							String.format("%.02f",
									(((float) activity.getTotalTime()) / dayRate))
									+ " # ");
					if (!activityFilter) {
						reportStringBuilder
						.append(String.format("%.02f",
								(((float) activity.getOffset()) / dayRate))
								+ " # ");
						reportStringBuilder.append(String.format("%.02f",
								(((float) activity.getBalance()) / dayRate))
								+ " # ");
					}
					csvWriter.writeNext(reportStringBuilder.toString().split(
							" # "));
				} else {
					reportStringBuilder = new StringBuilder();
					reportStringBuilder.append(activity.getDayName() + " # "
							+ activity.getDate() + " # "
							+ activity.getActivityName() + " # ");

					if (optIndex[0])
						reportStringBuilder.append(activity.getStartTime()
								+ " # ");

					if (optIndex[1])
						reportStringBuilder.append(activity.getEndTime() + " # ");

					if (optIndex[2]) {
						if (activity.getBreakTime() == -1)
							reportStringBuilder.append(" # ");
						else
							reportStringBuilder.append(Util
									.convertPeriodToString(
											activity.getBreakTime(), isDecimal,
											totalValueFormat)
											+ " # ");
					}
					if (optIndex[3])
						reportStringBuilder.append(activity.multiPlier + " # ");

					if (optIndex[4]) {
						reportStringBuilder.append(activity.getCondition1());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[5]) {
						reportStringBuilder.append(activity.getCondition1From());
						reportStringBuilder.append(" # ");
					}

					if (optIndex[6]) {
						reportStringBuilder.append(activity
								.getCondition1Factor());
						reportStringBuilder.append(" # ");
					}
					if (optIndex[7]) {
						reportStringBuilder.append((activity.getCondition2()));
						reportStringBuilder.append(" # ");
					}

					if (optIndex[8]) {
						reportStringBuilder.append(activity.getCondition2From()
								+ " # ");
					}

					if (optIndex[9]) {
						reportStringBuilder.append(activity
								.getCondition2Factor() + " # ");
					}

					if (optIndex[10])
						reportStringBuilder.append((activity.getBonus()) + " # ");

					if (optIndex[11])
						reportStringBuilder.append((activity.getApplyBonus()) + " # ");

					if (optIndex[12])
						reportStringBuilder.append((activity.getOwnAccountS()) + " # ");

					reportStringBuilder.append(Util.convertPeriodToString(
							activity.getTotalTime(), isDecimal,
							totalValueFormat)
							+ " # ");
					if (!activityFilter) {
						reportStringBuilder.append(Util.convertPeriodToString(
								activity.getOffset(), isDecimal,
								totalValueFormat)
								+ " # ");
						reportStringBuilder.append(Util.convertPeriodToString(
								activity.getBalance(), isDecimal,
								totalValueFormat)
								+ " # ");
					}
					if (optIndex[13])
						reportStringBuilder.append((activity.getAmount()) + " # ");
					if (optIndex[18])
						reportStringBuilder.append((activity.getComments()) + " # ");
					if (optIndex[14]) {// break min
						if (activity.getBreakTime() == -1)
							reportStringBuilder.append(" # ");
						else
							reportStringBuilder.append((activity.getBreakTime())
									+ " # ");
					}
					if (optIndex[15])
						reportStringBuilder.append((activity.getTotalTime()) + " # ");
					if (!activityFilter) {
						if (optIndex[17])
							reportStringBuilder.append((activity.getOffset()) + " # ");
						if (optIndex[16])
							reportStringBuilder.append((activity.getBalance()) + " # ");
					}
					csvWriter.writeNext(reportStringBuilder.toString().split(
							" # "));
				}
			}

			// Closing the CSVWriter flushes the rows and closes the FileWriter beneath it.
			csvWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists attachment names, relative to fileBasePath, under the same conditions doInBackground
	 * used to write them, in the order PDF, CSV, HTML, XLS, and passes them with the subject and
	 * body strings to the inherited sendEmail.
	 */
	private void sendMail() {

		ArrayList<String> attachments = new ArrayList<String>();

		if (Util.hasKitkat() && enabledReportFormat[0]) {
			attachments.add(pdfFileName);
		}
		if (enabledReportFormat[1]) {
			attachments.add(csvFileName);
		}
		if (enabledReportFormat[2]) {
			attachments.add(htmlFileName);
		}
		if (enabledReportFormat[3]) {
			attachments.add(xlFileName);
		}

		sendEmail(context, attachments, context.getString(R.string.ACTIVITY_REPORT_EMAIL_SUBJECT),
				context.getString(R.string.ACTIVITY_REPORT_EMAIL_CONTENT));
	}

	/**
	 * Lays out the report as a PDF table, called synchronously from doInBackground. The
	 * constructor fixes page size and margins; execute sizes the columns, draws the heading, rows
	 * and optional signature over as many pages as needed, then writes the file. It reads the
	 * outer task's fields directly.
	 */
	public class DoPdf {

		/**
		 * Added on each side of every cell, both to measured widths and to row heights.
		 */
		private final int CELL_PADDING = 3; // inner padding
		/**
		 * Overwritten by the constructor with landscape dimensions.
		 */
		private int kDefaultPageHeight = 792;
		private int kDefaultPageWidth = 612;
		private int rowHeight = 20;
		/**
		 * These constants hold portrait sizes in points; the constructor swaps them, so an A4 page
		 * becomes 842 wide and 595 high.
		 */
		final int kPageHeight_A4_Landscape = 842; // A4
		final int kPageWidth_A4_Landscape = 595;
		final int kPageHeight_LETTER_Landscape = 792; // Letter
		final int kPageWidth_LETTER_Landscape = 612;
		/**
		 * Starts as the base path; the constructor appends the file name.
		 */
		private String FILE = fileBasePath;
		private int pageMargin;
		/**
		 * Separator used to join cell texts before splitting them into columns.
		 */
		final String SEP = " # ";
		private Paint textPaint;
		private Paint linePaint;
		/**
		 * Content box: startX/startY are the top-left margin corner and stopX/stopY the
		 * bottom-right, so the footer is drawn below stopY.
		 */
		private int startX;
		private int startY;
		private int stopX;
		private int stopY;

		/**
		 * US and CA locales get Letter, all others A4. The margin is 5% of the width, truncated:
		 * A4 gives 842 × 0.05 = 42.1 → 42, so stopX = 800 and stopY = 553; Letter gives 39, stopX
		 * = 753 and stopY = 573.
		 */
		public DoPdf(String path) {
			FILE += path;

			if (Locale.getDefault().getCountry().equals("US")
					|| Locale.getDefault().getCountry().equals("CA")) {
				kDefaultPageHeight = kPageWidth_LETTER_Landscape;
				kDefaultPageWidth = kPageHeight_LETTER_Landscape;
			} else {
				kDefaultPageHeight = kPageWidth_A4_Landscape;
				kDefaultPageWidth = kPageHeight_A4_Landscape;
			}

			pageMargin = (int) (kDefaultPageWidth * 0.05f);
			textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(10.0f);

			linePaint = new Paint();
			linePaint.setStrokeWidth(1.0f);
			linePaint.setColor(context.getResources().getColor(
					R.color.caldroid_darker_gray));

			startX = pageMargin;
			startY = pageMargin;
			stopX = kDefaultPageWidth - pageMargin;
			stopY = kDefaultPageHeight - pageMargin;
		}

		/**
		 * Returns the absolute path of the written PDF, or "" after clearing reportGenerated when
		 * writing fails. Columns start at equal shares of the content width and are resized to fit
		 * their text before anything is drawn.
		 */
		public String execute() {

			// The count must match the cells built by the header and row methods: three fixed
			// columns, optional 0 to 12, total, offset and balance unless filtered, then 13 and
			// 18. Options 14 to 17 have no PDF column.
			int columns = 3;// weekday, date, activity
			if (optIndex[0])
				columns += 1;
			if (optIndex[1])
				columns += 1;
			if (optIndex[2])
				columns += 1;
			if (optIndex[3])
				columns += 1;
			if (optIndex[4])
				columns += 1;
			if (optIndex[5])
				columns += 1;
			if (optIndex[6])
				columns += 1;
			if (optIndex[7])
				columns += 1;
			if (optIndex[8])
				columns += 1;
			if (optIndex[9])
				columns += 1;
			if (optIndex[10])
				columns += 1;
			if (optIndex[11])
				columns += 1;
			if (optIndex[12])
				columns += 1;
			columns++;// total
			if (!activityFilter) {
				columns += 2; // offset and balance
			}
			if (optIndex[13])
				columns++;
			if (optIndex[18])
				columns++;

			float paddingSum = 2 * pageMargin;
			// e.g. an unfiltered A4 report with no options has 6 columns, each (842 - 84) / 6 ≈
			// 126.3 wide.
			float columnWidth = ((kDefaultPageWidth - paddingSum) / (float) columns);
			float[] columnWidthArr = new float[columns];
			float[] originalColumnWidthArr = new float[columns];

			for (int i = 0; i < columns; i++) {
				columnWidthArr[i] = columnWidth;
			}
			// Fills the array with the widest measured text per column, header or data, padding
			// included.
			updateMaxMinColumnSize(originalColumnWidthArr);
			float requiredSpace = 0;
			int shrinkedColumns = 0;
			// Middle columns (index 3 to the second-last) wider than their content are shrunk to
			// it and the freed width is gathered in requiredSpace; e.g. a 126.3 share holding 60
			// of content frees 66.3.
			for (int i = 3; i < columns - 1; i++) {
				if (columnWidthArr[i] > originalColumnWidthArr[i]) {
					requiredSpace += columnWidthArr[i]
							- originalColumnWidthArr[i];
					columnWidthArr[i] = originalColumnWidthArr[i];
					shrinkedColumns++;
				}
			}
			// Freed width goes first to the weekday column up to its need, then in one step to the
			// activity column. With comments shown that step is 40% of what remains, and a further
			// 40% step goes to the last column, which is comments; without comments the activity
			// step is 80%. A step larger than a column's need is cut to that need.
			if (requiredSpace > 0) {
				if (optIndex[18]) {
					if (originalColumnWidthArr[0] > columnWidthArr[0]) {
						float req = originalColumnWidthArr[0]
								- columnWidthArr[0];
						if (req <= requiredSpace) {
							columnWidthArr[0] = originalColumnWidthArr[0];
							requiredSpace -= req;
						} else {
							columnWidthArr[0] += requiredSpace;
							requiredSpace = 0;
						}
					}
					if (originalColumnWidthArr[2] > columnWidthArr[2]
							&& requiredSpace > 0) {
						// e.g. with 100 remaining and the activity column 200 short, d = 40 fits,
						// so it grows by 40 and 60 remains; the comments column can then take 24.
						float d = 0.4f * requiredSpace;
						float add = columnWidthArr[2] + d;
						if (originalColumnWidthArr[2] >= add) {
							requiredSpace -= d;
							columnWidthArr[2] += d;
						} else {
							float req = originalColumnWidthArr[2]
									- columnWidthArr[2];
							if (req <= requiredSpace) {
								columnWidthArr[2] = originalColumnWidthArr[2];
								requiredSpace -= req;
							} else {
								columnWidthArr[2] += requiredSpace;
								requiredSpace = 0;
							}
						}
					}
					if (originalColumnWidthArr[columns - 1] > columnWidthArr[columns - 1]
							&& requiredSpace > 0) {
						float d = 0.4f * requiredSpace;
						float add = columnWidthArr[columns - 1] + d;
						if (originalColumnWidthArr[columns - 1] >= add) {
							requiredSpace -= d;
							columnWidthArr[columns - 1] += d;
						} else {
							float req = originalColumnWidthArr[columns - 1]
									- columnWidthArr[columns - 1];
							if (req <= requiredSpace) {
								columnWidthArr[columns - 1] = originalColumnWidthArr[columns - 1];
								requiredSpace -= req;
							} else {
								columnWidthArr[columns - 1] += requiredSpace;
								requiredSpace = 0;
							}
						}
					}
				} else {

					if (originalColumnWidthArr[0] > columnWidthArr[0]) {
						float req = originalColumnWidthArr[0]
								- columnWidthArr[0];
						if (req <= requiredSpace) {
							columnWidthArr[0] = originalColumnWidthArr[0];
							requiredSpace -= req;
						} else {
							columnWidthArr[0] += requiredSpace;
							requiredSpace = 0;
						}
					}
					if (originalColumnWidthArr[2] > columnWidthArr[2]
							&& requiredSpace > 0) {
						float d = 0.8f * requiredSpace;
						float add = columnWidthArr[2] + d;
						if (originalColumnWidthArr[2] >= add) {
							requiredSpace -= d;
							columnWidthArr[2] += d;
						} else if (originalColumnWidthArr[2] > columnWidthArr[2]) {
							float req = originalColumnWidthArr[2]
									- columnWidthArr[2];
							if (req <= requiredSpace) {
								columnWidthArr[2] = originalColumnWidthArr[2];
								requiredSpace -= req;
							} else {
								columnWidthArr[2] += requiredSpace;
								requiredSpace = 0;
							}
						}
					}
				}
			}
			// Whatever is left is shared equally among the shrunk columns, which are exactly the
			// middle ones now narrower than the equal share; shrinkedColumns is at least 1
			// whenever space was freed. This hands back all freed width, so the columns still add
			// up to the content width.
			if (requiredSpace > 0) {
				float d = requiredSpace / shrinkedColumns;
				for (int i = 3; i < columns - 1; i++) {
					if (columnWidthArr[i] < columnWidth) {
						columnWidthArr[i] += d;
					}
				}
			}

			DateFormat longDateFormat = Util.getLongDateFormat(context);

			// Page size is set per page by the PageInfo in startNewPage rather than by this media
			// size.
			PrintAttributes attributes = new PrintAttributes.Builder()
					.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
					.setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
					.setResolution(
							new PrintAttributes.Resolution("zooey", "print",
									300, 300))
					.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

			PrintedPdfDocument document = new PrintedPdfDocument(context,
					attributes);

			PdfDocument.Page page = startNewPage(document);
			Canvas canvas = page.getCanvas();
			// newY is the running y position; every draw helper returns the height it used.
			int newY = pageMargin;
			int inc = 0;
			// An area width of 0 makes drawText wrap at the full content width.
			inc = drawText(userName + " " + companyName, 0.0f, startX, newY,
					textPaint, canvas);
			newY += inc;
			inc = drawText(getString(R.string.mydateRange) + " "
					+ longDateFormat.format(startDate) + " - "
					+ longDateFormat.format(endDate), 0.0f, startX, newY,
					textPaint, canvas);
			newY += inc;
			if (!activityFilter) {
				String rangeText = getString(R.string.REPORT_BALANCE_FOR_RANGE)
						+ " : " + range;
				inc = drawText(rangeText, 0.0f, startX, newY, textPaint, canvas);
				newY += inc;
				String startRangeText = "";
				startRangeText = context
						.getString(R.string.REPORT_BALANCE_RANGE_START)
						+ " : " + startRange;
				inc = drawText(startRangeText, 0.0f, startX, newY, textPaint,
						canvas);
				newY += inc;
				String endRangeText = context
						.getString(R.string.REPORT_BALANCE_RANGE_END)
						+ " : " + endRange;
				inc = drawText(endRangeText, 0.0f, startX, newY, textPaint,
						canvas);
				newY += inc;
			} else {
				int totalMins = 0;
				String totalAmount = "0";
				// Needs a non-empty report list, as in the other writers.
				ActivityReport totalReport = activityReports.get(activityReports.size()-1);
				if(totalReport!=null){
					totalMins = totalReport.getTotalTime();
					totalAmount = totalReport.getAmount();
				}
				String activities ="";
				for (OvertimeActivity activity : mActivities) {
					activities+=activity.getTitle()+", ";
				}
				String totalMinsText = getString(R.string.TOTAL_ACTIVITY_RESULT)
						+ " : "
						+ Util.convertPeriodToString(totalMins, isDecimal,
								totalValueFormat);
				inc = drawText(totalMinsText, 0.0f, startX, newY, textPaint,
						canvas);
				newY += inc;
				String totalAmountText = getString(R.string.TOTAL_AMOUNT_HEADER)
						+ " : " + totalAmount;
				inc = drawText(totalAmountText, 0.0f, startX, newY, textPaint,
						canvas);
				newY += inc;
				String filterText = getString(R.string.FILTER_HEADER) + " : "
						+ activities;
				inc = drawText(filterText, 0.0f, startX, newY, textPaint,
						canvas);
				newY += inc;
			}

			// Adds one row height of blank space before the table.
			inc = drawEmptyRow(newY);
			newY += inc;

			inc = drawTableHeader(newY, canvas, columnWidthArr);
			newY += inc;

			// Creation date, printed at the bottom left of every page.
			String footer = longDateFormat.format(new Date());
			int reportNumberCount = 1;
			for (int i = 0; i < activityReports.size(); i++) {
				ActivityReport activity = activityReports.get(i);
				// The last two rows go through drawLastRow, which bolds their first cell; the very
				// last may also switch to days.
				if (i < activityReports.size() - 2) {
					inc = drawRow(activity, newY, canvas, columnWidthArr);
				} else {
					// last two rows
					inc = drawLastRow(activity, newY, canvas, i, columnWidthArr);
				}
				newY += inc;
				// Checked after the row is drawn, using the minimum row height as the room needed
				// for the next row; on A4 a new page starts once newY exceeds 595 - 42 - 20 = 533.
				if (newY + pageMargin + rowHeight > kDefaultPageHeight) {
					finishPage(document, page, canvas, reportNumberCount,
							footer);
					page = startNewPage(document);
					canvas = page.getCanvas();
					newY = pageMargin;
					reportNumberCount++;
					// Draws the top border of the new page's table; its 0 return does not move
					// newY.
					inc = drawLine(newY, canvas);
				}
			}
			// The signature block needs nine row heights plus the margin below the table: on A4 it
			// stays on this page when newY < 595 - 42 - 180 = 373 and is drawn three rows below
			// the table, otherwise it starts a new page at the top margin.
			boolean addMoreSpace = PreferenceManager.getInstance(context).shouldAddSignatureToReport();
			if (addMoreSpace) {
				if (newY + pageMargin + (9 * rowHeight) < kDefaultPageHeight) {
					drawSignature(canvas, newY + ( 3 * rowHeight));
				} else {
					finishPage(document, page, canvas, reportNumberCount,
							footer);
					reportNumberCount++;
					page = startNewPage(document);
					canvas = page.getCanvas();
					drawSignature(canvas, pageMargin);
				}
			}

			// Every started page must be finished before writeTo; this closes the last one.
			finishPage(document, page, canvas, reportNumberCount, footer);
			try {
				File path = new File(context.getFilesDir(), "pdfs");
				path.mkdirs();
				// Written to FILE, that is fileBasePath plus the name passed to the constructor.
				File myFile = new File(FILE);
				OutputStream outputStream = new FileOutputStream(myFile);
				document.writeTo(outputStream);
				document.close();
				outputStream.close();
				return myFile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after an IOException.
			reportGenerated = false;
			return "";
		}

		/**
		 * Fills the given array with each column's widest text width plus padding. Header widths
		 * come first, and each report row can only widen a column. arrayIndex walks the optional
		 * columns in the same order execute counted them, so index i here is column i there.
		 */
		private void updateMaxMinColumnSize(float[] columnWidthArr) {
			StringBuilder reportStringBuilder = new StringBuilder();

			reportStringBuilder.append(context
					.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY)
					+ SEP
					+ context.getString(R.string.ACTIVITY_REPORT_HEADER_DATE)
					+ SEP
					+ context
					.getString(R.string.ACTIVITY_REPORT_HEADER_ACTIVITY)
					+ SEP);

			if (optIndex[0])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_START)
						+ SEP);
			if (optIndex[1])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_END)
						+ SEP);
			if (optIndex[2])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK)
						+ SEP);
			if (optIndex[3])
				reportStringBuilder.append(context
						.getString(R.string.MULTIPLIER_REPORT_TITLE)
						+ SEP);

			if (optIndex[4]) {
				reportStringBuilder.append(context
						.getString(R.string.condition_1));
				reportStringBuilder.append(SEP);
			}

			if (optIndex[5]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FROM));
				reportStringBuilder.append(SEP);
			}

			if (optIndex[6]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FACTOR));
				reportStringBuilder.append(SEP);
			}

			if (optIndex[7]) {
				reportStringBuilder.append(context
						.getString(R.string.condition_2));
				reportStringBuilder.append(SEP);
			}

			if (optIndex[8]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FROM));
				reportStringBuilder.append(SEP);
			}

			if (optIndex[9]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FACTOR));
				reportStringBuilder.append(SEP);
			}

			if (optIndex[10])
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BONUS)
						+ SEP);

			if (optIndex[11])
				reportStringBuilder.append(context
						.getString(R.string.Apply_Bonus)
						+ SEP);


			if (optIndex[12]) {
				reportStringBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OWN_ACCOUNT));
				reportStringBuilder.append(SEP);
			}

			reportStringBuilder
			.append(context
					.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL)
					+ SEP);

			if (!activityFilter) {
				reportStringBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET)
						+ SEP
						+ context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE)
						+ SEP);
			}

			if (optIndex[13])
				reportStringBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_AMOUNT)
						+ SEP);
			if (optIndex[18])
				reportStringBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS)
						+ SEP);

			// The trailing separator yields no extra element, so the number of headers equals the
			// column count.
			String headers[] = reportStringBuilder.toString().split(SEP);
			for (int i = 0; i < headers.length; i++) {
				columnWidthArr[i] = textPaint.measureText(headers[i])
						+ (CELL_PADDING * 2);
			}

			for (int i = 0; i < activityReports.size(); i++) {
				ActivityReport activity = activityReports.get(i);

				// Day, date and activity always sit at indices 0 to 2.
				float wd = textPaint.measureText(activity.getDayName())
						+ (CELL_PADDING * 2);
				if (wd > columnWidthArr[0]) {
					columnWidthArr[0] = wd;
				}

				float wdate = textPaint.measureText(activity.getDate())
						+ (CELL_PADDING * 2);
				if (wdate > columnWidthArr[1]) {
					columnWidthArr[1] = wdate;
				}

				float wActName = textPaint.measureText(activity
						.getActivityName()) + (CELL_PADDING * 2);

				if (wActName > columnWidthArr[2]) {
					columnWidthArr[2] = wActName;
				}

				int arrayIndex = 3;

				if (optIndex[0]) {

					float startTimeWd = textPaint.measureText(activity
							.getStartTime()) + (CELL_PADDING * 2);

					if (startTimeWd > columnWidthArr[arrayIndex]) {

						columnWidthArr[arrayIndex] = startTimeWd;
					}

					arrayIndex++;
				}

				if (optIndex[1]) {

					float endTimeWd = textPaint.measureText(activity
							.getEndTime()) + (CELL_PADDING * 2);

					if (endTimeWd > columnWidthArr[arrayIndex]) {

						columnWidthArr[arrayIndex] = endTimeWd;
					}

					arrayIndex++;
				}

				if (optIndex[2]) {

					float breakTimeWd = textPaint.measureText(Util
							.convertPeriodToString(activity.getBreakTime(),
									isDecimal, totalValueFormat))
							+ (CELL_PADDING * 2);

					if (breakTimeWd > columnWidthArr[arrayIndex]) {

						columnWidthArr[arrayIndex] = breakTimeWd;
					}

					arrayIndex++;
				}

				if (optIndex[3]) {

					float mlpWd = textPaint.measureText(activity.multiPlier)
							+ (CELL_PADDING * 2);

					if (mlpWd > columnWidthArr[arrayIndex]) {

						columnWidthArr[arrayIndex] = mlpWd;
					}

					arrayIndex++;
				}

				if (optIndex[4]) {
					float cond1Wd = textPaint.measureText(activity
							.getCondition1()) + (CELL_PADDING * 2);

					if (cond1Wd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = cond1Wd;
					}
					arrayIndex++;
				}

				if (optIndex[5]) {
					float cond1FWd = textPaint.measureText(activity
							.getCondition1From()) + (CELL_PADDING * 2);

					if (cond1FWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = cond1FWd;
					}
					arrayIndex++;
				}

				if (optIndex[6]) {
					float cond1AFWd = textPaint.measureText(activity
							.getCondition1Factor())
							+ (CELL_PADDING * 2);

					if (cond1AFWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = cond1AFWd;
					}
					arrayIndex++;
				}

				if (optIndex[7]) {
					float cond2Wd = textPaint.measureText(activity
							.getCondition2()) + (CELL_PADDING * 2);

					if (cond2Wd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = cond2Wd;
					}
					arrayIndex++;
				}

				if (optIndex[8]) {
					float cond2FWd = textPaint.measureText(activity
							.getCondition2From()) + (CELL_PADDING * 2);

					if (cond2FWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = cond2FWd;
					}
					arrayIndex++;
				}

				if (optIndex[9]) {
					float cond2AFWd = textPaint.measureText(activity
							.getCondition2Factor()) + (CELL_PADDING * 2);

					if (cond2AFWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = cond2AFWd;
					}
					arrayIndex++;
				}

				if (optIndex[10]) {
					float bonusWd = textPaint.measureText(activity.getBonus())
							+ (CELL_PADDING * 2);

					if (bonusWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = bonusWd;
					}

					arrayIndex++;
				}

				if (optIndex[11]) {
					float bonusWd = textPaint.measureText(activity.getApplyBonus())
							+ (CELL_PADDING * 2);

					if (bonusWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = bonusWd;
					}
					arrayIndex++;
				}

				if (optIndex[12]) {
					float ownAcWd = textPaint.measureText(activity
							.getOwnAccountS()) + (CELL_PADDING * 2);
					if (ownAcWd > columnWidthArr[arrayIndex]) {
						columnWidthArr[arrayIndex] = ownAcWd;
					}

					arrayIndex++;
				}

				float totalTimeWd = textPaint.measureText(Util
						.convertPeriodToString(activity.getTotalTime(),
								isDecimal, totalValueFormat))
						+ (CELL_PADDING * 2);

				if (totalTimeWd > columnWidthArr[arrayIndex]) {

					columnWidthArr[arrayIndex] = totalTimeWd;
				}

				arrayIndex++;

				if (!activityFilter) {

					float offsetWd = textPaint.measureText(Util
							.convertPeriodToString(activity.getOffset(),
									isDecimal, totalValueFormat))
							+ (CELL_PADDING * 2);

					if (offsetWd > columnWidthArr[arrayIndex]) {

						columnWidthArr[arrayIndex] = offsetWd;
					}

					arrayIndex++;

					// Balance
					float balWd = textPaint.measureText(Util
							.convertPeriodToString(activity.getBalance(),
									isDecimal, totalValueFormat))
							+ (CELL_PADDING * 2);

					if (balWd > columnWidthArr[arrayIndex]) {

						columnWidthArr[arrayIndex] = balWd;
					}

					arrayIndex++;
				}

				if (optIndex[13]) {
					float wdamount = textPaint.measureText(activity.getAmount())
							+ (CELL_PADDING * 2);
					if (wdamount > columnWidthArr[arrayIndex])
						columnWidthArr[arrayIndex] = wdamount;
					arrayIndex++;
				}
				if (optIndex[18]) {
					float wdComments = textPaint.measureText(activity
							.getComments()) + (CELL_PADDING * 2);
					if (wdComments > columnWidthArr[arrayIndex])
						columnWidthArr[arrayIndex] = wdComments;
					arrayIndex++;
				}
			}
		}

		/**
		 * Draws, from newY down: the signature image if present, a dashed line with a caption, the
		 * user name and today's date side by side, then two dashed lines captioned name and date.
		 * Text wraps at 120 points, and the right-hand items sit 240 points right of startX.
		 */
		private void drawSignature(Canvas canvas, int newY) {
			Paint grayPaint = new TextPaint(textPaint);
			grayPaint.setColor(Color.LTGRAY);
			String lineText = "----------------------------------------";

			// Loaded from the FileUtil output directory in both backup modes; decodeFile returns
			// null when the file is missing or unreadable, and the image is then skipped.
			Bitmap signatureBitmap = BitmapFactory.decodeFile(FileUtil
					.getOutputDirectory(context) + "/signature.png");
			if (signatureBitmap != null) {
				Rect src = new Rect(0, 0, signatureBitmap.getWidth(),
						signatureBitmap.getHeight());
				// The image is scaled into a 120 × 60 box, and later items move down by its
				// 60-point height.
				Rect dst = new Rect(startX, newY, startX + 120, newY + 60);
				canvas.drawBitmap(signatureBitmap, src, dst, new Paint());
				newY += dst.height();
			}
			Paint linePaint = new TextPaint(this.linePaint);
			linePaint.setTextSize(10.0f);
			drawText(lineText, 120.0f, startX, newY, linePaint, canvas);
			// The dashed line's height is not added, so a fixed 8-point gap places the caption
			// just below it.
			newY = newY + 8;
			newY += drawText(
					context.getString(R.string.signature_view_title), 120.0f,
					startX, newY, grayPaint, canvas);
			newY += rowHeight;
			DateFormat longDateFormat = Util.getLongDateFormat(context);
			drawText(userName, 120.0f, startX, newY, this.textPaint, canvas);
			int inc = 0;
			inc = drawText(longDateFormat.format(new Date()), 120.0f, startX
					+ 240, newY, this.textPaint, canvas);
			newY += inc;

			drawText(lineText, 120.0f, startX, newY, linePaint, canvas);
			drawText(lineText, 120.0f, startX + 240, newY, linePaint, canvas);
			newY = newY + 8;
			drawText(context.getString(R.string.name_s), 120.0f, startX, newY,
					grayPaint, canvas);
			drawText(
					context.getString(R.string.BALANCE_REPORT_HEADER_DATE),
					120.0f, startX + 240, newY, grayPaint, canvas);

		}

		/**
		 * Prints the page number starting at the horizontal midpoint and the footer at the left,
		 * both halfway into the bottom margin; on A4 the baseline is 553 + 21 = 574 and the number
		 * starts at x 421. Must run before the next startNewPage, since PdfDocument allows only
		 * one open page.
		 */
		private void finishPage(PrintedPdfDocument document, PdfDocument.Page page,
				Canvas canvas, int pageNumber, String footer) {
			String pageNumberText = getString(R.string.kPDF_PageNumber) + " "
					+ pageNumber;
			canvas.drawText(pageNumberText, (startX + stopX) / 2, stopY
					+ (pageMargin / 2), textPaint);
			canvas.drawText(footer, startX + CELL_PADDING, stopY + (pageMargin / 2),
					textPaint);
			document.finishPage(page);
		}

		private PdfDocument.Page startNewPage(PrintedPdfDocument document) {

			// Every page gets page number 1 in its PageInfo; the visible number comes from
			// finishPage.
			PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(kDefaultPageWidth,
					kDefaultPageHeight, 1).create();
			PdfDocument.Page page = document.startPage(pageInfo);
			startX = pageMargin;
			startY = pageMargin;
			return page;
		}

		private String getString(int id) {
			return context.getString(id);
		}

		/**
		 * Draws nothing; only returns a row height to use as spacing.
		 */
		private int drawEmptyRow(int currentHeight) {
			return rowHeight;
		}

		private int drawReportTitle(String reportTitle, int currentHeight,
				Canvas canvas) {
			canvas.drawText(reportTitle, startX, currentHeight + rowHeight / 2,
					textPaint);
			return rowHeight;
		}

		/**
		 * Spans the content width; returns 0 so adding its result leaves y unchanged.
		 */
		private int drawLine(int currentHeight, Canvas canvas) {
			canvas.drawLine(startX, currentHeight, stopX, currentHeight,
					linePaint);
			return 0;
		}

		/**
		 * Builds the cell texts for one report row in the column order of updateMaxMinColumnSize
		 * and draws each wrapped in its column, with text starting with "-" in red. Height is the
		 * tallest cell or rowHeight, whichever is larger, plus 6 for padding, so a single-line row
		 * takes 26; then the cell borders and bottom line are drawn.
		 */
		private int drawRow(ActivityReport activity, int currentHeight,
				Canvas canvas, float[] columnWidthArr) {

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(activity.getDayName() + SEP);
			strBuilder.append(activity.getDate() + SEP);
			strBuilder.append(activity.getActivityName() + SEP);

			if (optIndex[0])
				strBuilder.append(activity.getStartTime() + SEP);

			if (optIndex[1])
				strBuilder.append(activity.getEndTime() + SEP);

			if (optIndex[2])
				strBuilder.append(Util.convertPeriodToString(
						activity.getBreakTime(), isDecimal, totalValueFormat)
						+ SEP);

			if (optIndex[3]) {
				strBuilder.append(activity.multiPlier + SEP);
			}

			if (optIndex[4]) {
				strBuilder.append(activity.getCondition1());
				strBuilder.append(SEP);
			}

			if (optIndex[5]) {
				strBuilder.append(activity.getCondition1From());
				strBuilder.append(SEP);
			}

			if (optIndex[6]) {
				strBuilder.append(activity.getCondition1Factor());
				strBuilder.append(SEP);
			}
			if (optIndex[7]) {
				strBuilder.append(activity.getCondition2());
				strBuilder.append(SEP);
			}

			if (optIndex[8]) {
				strBuilder.append(activity.getCondition2From());
				strBuilder.append(SEP);
			}

			if (optIndex[9]) {
				strBuilder.append(activity.getCondition2Factor());
				strBuilder.append(SEP);
			}

			if (optIndex[10]) {
				strBuilder.append((activity.getBonus()));
				strBuilder.append(SEP);
			}

			if (optIndex[11]) {
				strBuilder.append((activity.getApplyBonus()));
				strBuilder.append(SEP);
			}

			if (optIndex[12]) {
				strBuilder.append((activity.getOwnAccountS()));
				strBuilder.append(SEP);
			}

			strBuilder.append(Util.convertPeriodToString(
					activity.getTotalTime(), isDecimal, totalValueFormat)
					+ SEP);

			if (!activityFilter) {
				strBuilder.append(Util.convertPeriodToString(
						activity.getOffset(), isDecimal, totalValueFormat)
						+ SEP);

				strBuilder.append(Util.convertPeriodToString(
						activity.getBalance(), isDecimal, totalValueFormat)
						+ SEP);
			}
			if (optIndex[13])
				strBuilder.append((activity.getAmount()) + SEP);
			if (optIndex[18])
				strBuilder.append((activity.getComments()) + SEP);

			// An extra separator; split drops trailing empty strings, so it adds no cell, while
			// empty values in the middle still yield empty cells and keep columns aligned.
			strBuilder.append(SEP);
			String rowInfo[] = strBuilder.toString().split(SEP);
			// Each cell starts CELL_PADDING inside its column's left edge and wraps at the column
			// width minus both paddings.
			float currentWidth = startX + CELL_PADDING;
			int countRowHeight = 0;
			for (int i = 0; i < rowInfo.length; i++) {
				int pos = drawText(rowInfo[i], true,
						columnWidthArr[i] - (CELL_PADDING * 2), currentWidth,
						currentHeight + CELL_PADDING, textPaint, canvas);
				currentWidth += columnWidthArr[i];
				if (pos > countRowHeight)
					countRowHeight = pos;
			}
			// rowHeight acts as the minimum cell height.
			countRowHeight = rowHeight > countRowHeight ? rowHeight
					: countRowHeight;
			countRowHeight = countRowHeight + (CELL_PADDING * 2);
			drawRowHorizontalLines(currentHeight, countRowHeight, canvas,
					columnWidthArr);
			drawLine(currentHeight + countRowHeight, canvas);
			return countRowHeight;
		}

		/**
		 * Draws the second-last or last report row like drawRow but with a bold first cell. For
		 * the last row with hour-to-day enabled, total, offset and balance are minutes divided by
		 * formula to two decimals, and amount and comments are left out.
		 */
		private int drawLastRow(ActivityReport activity, int currentHeight,
				Canvas canvas, int index, float[] columnWidthArr) {
			String rowInfo[];
			// A copy, so bold styling does not change the shared textPaint.
			TextPaint p = new TextPaint(textPaint);
			if (index == activityReports.size() - 1
					&& manager.isShowHourToDayReportEnable()) {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append(activity.getDayName() + SEP);
				strBuilder.append(activity.getDate() + SEP);
				strBuilder.append(activity.getActivityName() + SEP);

				if (optIndex[0])
					strBuilder.append(activity.getStartTime() + SEP);

				if (optIndex[1])
					strBuilder.append(activity.getEndTime() + SEP);

				if (optIndex[2])
					strBuilder.append(Util.convertPeriodToString(
							activity.getBreakTime(), isDecimal, totalValueFormat) + SEP);

				if (optIndex[3])
					strBuilder.append(activity.multiPlier + SEP);

				if (optIndex[4]) {
					strBuilder.append(activity.getCondition1());
					strBuilder.append(SEP);
				}

				if (optIndex[5]) {
					strBuilder.append(activity.getCondition1From());
					strBuilder.append(SEP);
				}

				if (optIndex[6]) {
					strBuilder.append(activity.getCondition1Factor());
					strBuilder.append(SEP);
				}
				if (optIndex[7]) {
					strBuilder.append(activity.getCondition2());
					strBuilder.append(SEP);
				}

				if (optIndex[8]) {
					strBuilder.append(activity.getCondition2From());
					strBuilder.append(SEP);
				}

				if (optIndex[9]) {
					strBuilder.append(activity.getCondition2Factor());
					strBuilder.append(SEP);
				}

				if (optIndex[10]) {
					strBuilder.append(activity.getBonus());
					strBuilder.append(SEP);
				}

				if (optIndex[11]) {
					strBuilder.append(activity.getApplyBonus());
					strBuilder.append(SEP);
				}
				if (optIndex[12]) {
					strBuilder.append(activity.getOwnAccountS());
					strBuilder.append(SEP);
				}

				float totalTime;

				// e.g. 1200 minutes with formula 480 gives "2.50"; a formula of 0 gives
				// "Infinity".
				totalTime = activity.getTotalTime() / (float) formula;
				strBuilder.append(String.format("%.02f", totalTime));
				strBuilder.append(SEP);

				if (!activityFilter) {

					float offset;
					offset = activity.getOffset() / (float) formula;
					strBuilder.append(String.format("%.02f", offset));
					strBuilder.append(SEP);

					float balance;
					balance = activity.getBalance() / (float) formula;
					strBuilder.append(String.format("%.02f", balance));
					strBuilder.append(SEP);
				}
				rowInfo = strBuilder.toString().split(SEP);

			} else {
				StringBuilder strBuilder = new StringBuilder();

				strBuilder.append(activity.getDayName() + SEP);
				strBuilder.append(activity.getDate() + SEP);
				strBuilder.append(activity.getActivityName() + SEP);

				if (optIndex[0])
					strBuilder.append(activity.getStartTime() + SEP);

				if (optIndex[1])
					strBuilder.append(activity.getEndTime() + SEP);

				if (optIndex[2])
					strBuilder.append(Util.convertPeriodToString(
							activity.getBreakTime(), isDecimal, totalValueFormat) + SEP);

				if (optIndex[3])
					strBuilder.append(activity.multiPlier + SEP);

				if (optIndex[4]) {
					strBuilder.append(activity.getCondition1());
					strBuilder.append(SEP);
				}

				if (optIndex[5]) {
					strBuilder.append(activity.getCondition1From());
					strBuilder.append(SEP);
				}

				if (optIndex[6]) {
					strBuilder.append(activity.getCondition1Factor());
					strBuilder.append(SEP);
				}
				if (optIndex[7]) {
					strBuilder.append(activity.getCondition2());
					strBuilder.append(SEP);
				}

				if (optIndex[8]) {
					strBuilder.append(activity.getCondition2From());
					strBuilder.append(SEP);
				}

				if (optIndex[9]) {
					strBuilder.append(activity.getCondition2Factor());
					strBuilder.append(SEP);
				}

				if (optIndex[10]) {
					strBuilder.append(activity.getBonus());
					strBuilder.append(SEP);
				}

				if (optIndex[11]) {
					strBuilder.append(activity.getApplyBonus());
					strBuilder.append(SEP);
				}
				if (optIndex[12]) {
					strBuilder.append(activity.getOwnAccountS());
					strBuilder.append(SEP);
				}

				strBuilder.append(Util.convertPeriodToString(
						activity.getTotalTime(), isDecimal, totalValueFormat)
						+ SEP);

				if (!activityFilter) {
					strBuilder.append(Util.convertPeriodToString(
							activity.getOffset(), isDecimal, totalValueFormat)
							+ SEP);

					strBuilder.append(Util.convertPeriodToString(
							activity.getBalance(), isDecimal, totalValueFormat)
							+ SEP);
				}

				if (optIndex[13])
					strBuilder.append((activity.getAmount()) + SEP);
				if (optIndex[18])
					strBuilder.append((activity.getComments()) + SEP);

				rowInfo = strBuilder.toString().split(SEP);

			}

			float currentWidth = startX + CELL_PADDING;
			int countRowHeight = 0;
			for (int i = 0; i < rowInfo.length; i++) {

				// Only the first cell is bold; the typeface is reset for each following cell.
				if (i == 0) {
					p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}

				int pos = drawText(rowInfo[i], true,
						columnWidthArr[i] - (CELL_PADDING * 2), currentWidth,
						currentHeight + CELL_PADDING, p, canvas);
				currentWidth += columnWidthArr[i];
				if (pos > countRowHeight)
					countRowHeight = pos;
			}
			countRowHeight = rowHeight > countRowHeight ? rowHeight
					: countRowHeight;
			countRowHeight = countRowHeight + (CELL_PADDING * 2);
			drawRowHorizontalLines(currentHeight, countRowHeight, canvas,
					columnWidthArr);
			drawLine(currentHeight + countRowHeight, canvas);
			return countRowHeight;
		}

		/**
		 * Draws the header row with the same labels and order that updateMaxMinColumnSize
		 * measured, with a line above and below; header text is never coloured red.
		 */
		private int drawTableHeader(int currentHeight, Canvas canvas,
				float[] columnWidthArr) {

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(context
					.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY) + SEP);
			strBuilder.append(context
					.getString(R.string.ACTIVITY_REPORT_HEADER_DATE) + SEP);
			strBuilder.append(context
					.getString(R.string.ACTIVITY_REPORT_HEADER_ACTIVITY)
					+ SEP);

			if (optIndex[0])
				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_START)
						+ SEP);

			if (optIndex[1])
				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_END) + SEP);

			if (optIndex[2])
				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK)
						+ SEP);

			if (optIndex[3])
				strBuilder.append(context
						.getString(R.string.MULTIPLIER_REPORT_TITLE) + SEP);

			if (optIndex[4]) {
				strBuilder.append(context.getString(R.string.condition_1));
				strBuilder.append(SEP);
			}

			if (optIndex[5]) {
				strBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FROM));
				strBuilder.append(SEP);
			}

			if (optIndex[6]) {
				strBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_1_FACTOR));
				strBuilder.append(SEP);
			}
			if (optIndex[7]) {
				strBuilder.append(context.getString(R.string.condition_2));
				strBuilder.append(SEP);
			}

			if (optIndex[8]) {
				strBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FROM));
				strBuilder.append(SEP);
			}

			if (optIndex[9]) {
				strBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_CONDITION_2_FACTOR));
				strBuilder.append(SEP);
			}

			if (optIndex[10])
				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BONUS) + SEP);

			if (optIndex[11])
				strBuilder.append(context
						.getString(R.string.Apply_Bonus) + SEP);


			if (optIndex[12]) {
				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OWN_ACCOUNT));
				strBuilder.append(SEP);
			}

			strBuilder.append(context
					.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL) + SEP);

			if (!activityFilter) {
				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET)
						+ SEP);

				strBuilder.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE)
						+ SEP);
			}

			if (optIndex[13])
				strBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_AMOUNT)
						+ SEP);

			if (optIndex[18])
				strBuilder
				.append(context
						.getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS)
						+ SEP);
			String rowInfo[] = strBuilder.toString().split(SEP);
			drawLine(currentHeight, canvas);
			float currentWidth = startX + CELL_PADDING;
			int countRowHeight = 0;
			for (int i = 0; i < rowInfo.length; i++) {
				int pos = drawText(rowInfo[i], columnWidthArr[i]
						- (CELL_PADDING * 2), currentWidth, currentHeight
						+ CELL_PADDING, textPaint, canvas);
				currentWidth += columnWidthArr[i];
				if (pos > countRowHeight)
					countRowHeight = pos;
			}
			countRowHeight = rowHeight > countRowHeight ? rowHeight
					: countRowHeight;
			countRowHeight = countRowHeight + (CELL_PADDING * 2);
			drawRowHorizontalLines(currentHeight, countRowHeight, canvas,
					columnWidthArr);
			drawLine(currentHeight + countRowHeight, canvas);
			return countRowHeight;
		}

		/**
		 * Draws the vertical cell borders of a row from y to y + h: one at the left edge, one
		 * after each column, and one at stopX, which meets the last column edge when the widths
		 * sum to the content width.
		 */
		private void drawRowHorizontalLines(float y, float h, Canvas canvas,
				float[] columnWidthArr) {
			h += y;
			// Local copy so the field stays the row's left edge.
			float startX = this.startX;
			canvas.drawLine(startX, y, startX, h, linePaint);
			for (float column : columnWidthArr) {
				startX += column;
				canvas.drawLine(startX, y, startX, h, linePaint);
			}
			startX = this.stopX;
			canvas.drawLine(startX, y, startX, h, linePaint);
		}

		/**
		 * Draws the text wrapped to the given width, as many lines as needed.
		 *
		 * @return the height of the drawn text
		 */
		private int drawText(String text, float areaWidth, float x, float y,
				Paint p, Canvas canvas) {
			// 0 means the full content width, 758 points on A4.
			if (areaWidth == 0.0f) {
				areaWidth = kDefaultPageWidth - (2 * pageMargin);
			}

			// StaticLayout draws at the origin, so the canvas is moved to (x, y) and moved back
			// afterwards so later draws keep page coordinates.
			TextPaint textPaint = new TextPaint(p);
			StaticLayout layout = new StaticLayout(text, textPaint,
					(int) areaWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			canvas.translate(x, y);
			layout.draw(canvas);
			canvas.translate(-x, -y);
			return layout.getHeight();
		}

		/**
		 * Draws the text wrapped to the given width, as many lines as needed;
		 * negative values are drawn in red when colorText is set.
		 *
		 * @return the height of the drawn text
		 */
		private int drawText(String text, boolean colorText, float areaWidth,
				float x, float y, Paint p, Canvas canvas) {
			if (areaWidth == 0.0f) {
				areaWidth = kDefaultPageWidth - (2 * pageMargin);
			}

			TextPaint textPaint = new TextPaint(p);

			// Applies only to cells whose text starts with "-", such as negative periods.
			if (colorText && text.startsWith("-")) {
				textPaint.setColor(context.getResources().getColor(R.color.red));
			}
			StaticLayout layout = new StaticLayout(text, textPaint,
					(int) areaWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			canvas.translate(x, y);
			layout.draw(canvas);
			canvas.translate(-x, -y);
			return layout.getHeight();
		}
	}
}
