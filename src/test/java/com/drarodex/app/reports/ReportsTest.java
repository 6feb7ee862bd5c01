/*
 * Drives the two report screens (the activity report and the my-overtime balance report) under
 * Robolectric, the way the main screen launches them, over one data set that setUp stores before
 * every test. The tests check the rows, the balances and the exported CSV, XLS and PDF files. Each
 * test builds its report intent by clicking through the main screen's Reports dialog, the two date
 * pickers and, for the activity report, the filter. It then starts the report and waits for the
 * background AsyncTask to post the rows. Some tests replace the AsyncTask executor with a list, so
 * they decide when a load runs relative to lifecycle changes.
 */
package com.drarodex.app.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.ShadowPdfDocument;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.DatabaseManager;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.PInfo;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.reports.activity.ActivityReportActivity;
import com.drarodex.app.reports.myovertime.MyOvertimeActivity;
import com.drarodex.app.settings.ExportMailActivity;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import au.com.bytecode.opencsv.CSVReader;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both reports opened the way the main screen opens them (Reports list, two date pickers, the
 * activity filter), on days stored through DataBase; their export; the export settings.
 * Robolectric does not implement the platform's PDF renderer: ShadowPdfDocument stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    /**
     * The Robolectric application; the database, the preferences and the output folders are all
     * reached through it.
     */
    private Application app;
    /**
     * The same PreferenceManager singleton the screens use, so settings written here are the ones
     * the reports read.
     */
    private PreferenceManager prefs;

    @Before
    public void setUp() {
        // Preferences are reset before anything else, so purchases and export settings from an
        // earlier test cannot change this one; storeDays then gives every test the same days.
        TestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getInstance(app);
        storeDays();
    }

    /**
     * The range is March 2 to 3, 2026; March 1 only feeds the start balance, March 5 lies past the
     * end. "Site work" is timed with its break deducted, "Lieu time" is flat, reduces overtime and
     * counts at rate 1.5. Tuesday's working day pays 1.5x from 20:00 and adds it to the balance.
     * Mar 1: 9:00-17:00, 0:30 break, offset 7:00                       -> +0:30
     * Mar 2: 8:00-16:30, 0:30 break (8:00); 1:00 lieu (-1:30); offset 8:00 -> -1:30
     * Mar 3: 22:00-02:00 (4:00 + 2:00 bonus), offset 8:00               -> -2:00
     * Mar 5: 8:00-18:00, offset 8:00                                    -> +2:00
     */
    private void storeDays() {
        DataBase dataBase = new DataBase(app);
        dataBase.open();
        // Only the id is kept: the time sheets refer to their activity by it.
        int work = dataBase.insertActivity(new OvertimeActivity("Site work", 0, 0, true, false, true, 0, false,
                false, 0, false, true, false, 1)).getId();
        int lieu = dataBase.insertActivity(new OvertimeActivity("Lieu time", 0, 0, true, true, true, 0, true,
                false, 0, false, true, false, 1.5f)).getId();

        // Working-day rules go through the application's DatabaseManager, not the DataBase opened
        // above; the changed item is written back with insertUpdateWorkingDayItem so that the
        // schedule tied to it below sees the rule.
        DatabaseManager days = MyOvertimeApplication.get().getDbManager();
        WorkingDayItem tuesday = days.getWorkingDayItem(3);
        Condition evening = tuesday.getCondition1();
        evening.setCondition(Condition.WorkingDayConditionType.CONDITION_TIME);
        // Times are minutes since midnight, the same unit as the sheet start and end: 20 * 60 =
        // 1200 is 20:00.
        evening.setConditionTime(20 * 60);
        evening.setConditionFactor(1.5f);
        tuesday.setAddToBalance(true);
        days.insertUpdateWorkingDayItem(tuesday);

        // The first Schedule argument is the day's offset in minutes (420 = 7:00, 480 = 8:00). Day
        // 1 works 9:00 to 17:00 = 480 min, minus the 30 min break = 450, minus 420 = +30, which is
        // the whole start balance.
        int mar1 = dataBase.insertSchedule(new Schedule(420, day(1))).getId();
        sheet(dataBase, work, mar1, 9 * 60, 17 * 60, -1, 30);
        int mar2 = dataBase.insertSchedule(new Schedule(480, day(2))).getId();
        // 8:00 to 16:30 is 510 min; less the 30 min break this is 480 min, exactly the offset.
        sheet(dataBase, work, mar2, 8 * 60, 16 * 60 + 30, -1, 30);
        // A flat entry: start and end are -1 and 60 is the flat time; at 1.5 it removes 90 min, so
        // the day totals 480 - 90 = 390 (6:30) against 480, giving -1:30.
        sheet(dataBase, lieu, mar2, -1, -1, 60, 0);
        Schedule mar3 = new Schedule(480, day(3));
        // Only this schedule is tied to the changed working-day item, so the evening rate applies
        // to day 3 alone.
        mar3.setWorkingDayItem(tuesday);
        // The end (120) is below the start (1320), so the span runs past midnight: 1440 - 1320 +
        // 120 = 240 min. All of it lies after 20:00, so 1.5x adds 120 min; the 360 (6:00) against
        // 480 gives -2:00.
        sheet(dataBase, work, dataBase.insertSchedule(mar3).getId(), 22 * 60, 2 * 60, -1, 0);
        // Day 5 lies past the range and no schedule exists for day 4, so the +2:00 here must show
        // in no balance.
        int mar5 = dataBase.insertSchedule(new Schedule(480, day(5))).getId();
        sheet(dataBase, work, mar5, 8 * 60, 18 * 60, -1, 0);
        dataBase.close();
    }

    @Test
    public void activityReportShowsEachSheetDailyTotalsAndBalances() throws Exception {
        // Report 0 with a null filter, so every activity is listed.
        Activity report = openFromMain(0, null);

        // The header row is the first child of the header layout; columns are found by title, so
        // the checks do not depend on column order.
        LinearLayout header = (LinearLayout) ((LinearLayout) report.findViewById(R.id.activityReportHeaderLinear)).getChildAt(0);
        // Newest day first. A day with one sheet carries its offset and balance on that row; a day
        // with two sheets leaves them blank and puts them on its Daily total row. Total: 6:00 +
        // 6:30 = 12:30, 2 x 8:00 = 16:00, -2:00 - 1:30 = -3:30.
        assertEquals(Arrays.asList(
                        "Tuesday|Site work|6:00|8:00|-2:00",
                        "Monday|Site work|8:00||",
                        "\"\"|Lieu time|-1:30||",
                        "Daily total||6:30|8:00|-1:30",
                        "Total||12:30|16:00|-3:30"),
                rows(report.findViewById(R.id.activityReportLinear),
                        0, column(header, "Activity"), column(header, "Total"), column(header, "Offset"), column(header, "Balance")));
        assertEquals("-3:30", text(report, R.id.balanceRangeTextView));
        // Only day 1 lies before the range, so the start balance is its +0:30.
        assertEquals("0:30", text(report, R.id.balanceStartRangeTextView));
        // End balance = start plus range: 0:30 - 3:30 = -3:00; day 5's +2:00 is not included.
        assertEquals("-3:00", text(report, R.id.balanceEndRangeTextView));
    }

    @Test
    public void activityReportFilteredToOneActivityShowsOnlyItsSheets() throws Exception {
        Activity report = openFromMain(0, "Site work");

        LinearLayout header = (LinearLayout) ((LinearLayout) report.findViewById(R.id.activityReportHeaderLinear)).getChildAt(0);
        // column gives -1 because a filtered report has no Balance column.
        assertEquals(-1, column(header, "Balance"));
        // Only Site work is listed and there are no Daily total rows; its total is 6:00 + 8:00 =
        // 14:00, without lieu time's -1:30.
        assertEquals(Arrays.asList("Tuesday|Site work|6:00", "Monday|Site work|8:00", "Total||14:00"),
                rows(report.findViewById(R.id.activityReportLinear), 0, column(header, "Activity"), column(header, "Total")));
        assertEquals("Site work", text(report, R.id.activityNameTv));
        // The range balance is hidden when a filter is set.
        assertEquals(View.GONE, report.findViewById(R.id.balanceRangeTextView).getVisibility());
    }

    @Test
    public void myOvertimeShowsOneRowPerDayWithCumulativeBalanceAndATotalRow() throws Exception {
        Activity report = openFromMain(1, null);

        List<List<String>> rows = cells(report.findViewById(R.id.myOverTimeBookLinearLayout));
        // Two days in the range plus the Total row.
        assertEquals(3, rows.size());
        // weekday, (date), total, offset, balance, cumulative, break; newest first
        rows.get(0).remove(1);
        rows.get(1).remove(1);
        // Cumulative runs from the start balance: 0:30 - 1:30 = -1:00 on the first day, then -1:00
        // - 2:00 = -3:00.
        assertEquals(Arrays.asList("Tuesday", "6:00", "8:00", "-2:00", "-3:00", "0:00"), rows.get(0));
        assertEquals(Arrays.asList("Monday", "6:30", "8:00", "-1:30", "-1:00", "0:30"), rows.get(1));
        // The Total row leaves Cumulative blank; its break is 0:30 + 0:00.
        assertEquals(Arrays.asList("Total", "12:30", "16:00", "-3:30", "", "0:30"), rows.get(2));
        assertEquals("-3:30", text(report, R.id.balanceRangeTextView));
        assertEquals("0:30", text(report, R.id.balanceStartRangeTextView));
        assertEquals("-3:00", text(report, R.id.balanceEndRangeTextView));
    }

    @Test
    public void myOvertimeOpeningBalanceSkipsTheOffsetOfADayWithoutEntries() throws Exception {
        DataBase dataBase = new DataBase(app);
        dataBase.open();
        // day(0) rolls back to the last day of the previous month under the lenient Calendar. This
        // gives a day before the range with an 8:00 offset and no time sheets.
        dataBase.insertSchedule(new Schedule(480, day(0)));
        dataBase.close();

        Activity report = openFromMain(1, null);

        // Had that day's offset counted, the start balance would be 0:30 - 8:00 = -7:30.
        assertEquals("0:30", text(report, R.id.balanceStartRangeTextView));
        assertEquals("-3:00", text(report, R.id.balanceEndRangeTextView));
    }

    @Test
    public void reportsLeftWhileLoadingBuildNoRowsOnTheClosedDatabase() throws Exception {
        // Both intents are built before the executor is replaced, so the list collects only the
        // tasks queued afterwards by the report screens.
        Intent activityIntent = intentFromMain(0, null), myOvertimeIntent = intentFromMain(1, null);
        List<Runnable> loads = new ArrayList<>();
        // From here on an executed AsyncTask is only added to the list; nothing runs until
        // runInBackground.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ActivityReportActivity> activityReport =
                Robolectric.buildActivity(ActivityReportActivity.class, activityIntent).setup();
        ActivityController<MyOvertimeActivity> myOvertime =
                Robolectric.buildActivity(MyOvertimeActivity.class, myOvertimeIntent).setup();

        // Each load queries in the background and posts the building of the rows; the user leaves
        // both screens before that runs.
        runInBackground(loads);
        // The activity report is only paused while the other report is destroyed, which covers two
        // ways of leaving.
        activityReport.pause();
        myOvertime.pause().stop().destroy();
        // This runs the row building that the loads posted to the main looper, now after the
        // screens have been left.
        idle();
        LinearLayout rows = activityReport.get().findViewById(R.id.activityReportLinear);
        assertEquals(0, rows.getChildCount());
        assertEquals(0, ((LinearLayout) myOvertime.get().findViewById(R.id.myOverTimeBookLinearLayout)).getChildCount());

        // Back on the activity report, it loads again.
        activityReport.resume();
        // The resume queued a fresh load, which runs here before its rows are posted.
        runInBackground(loads);
        idle();
        LinearLayout header = (LinearLayout) ((LinearLayout) activityReport.get().findViewById(R.id.activityReportHeaderLinear)).getChildAt(0);
        // Only the Activity and Total cells are compared; the Daily total and Total rows have an
        // empty activity cell.
        assertEquals(Arrays.asList("Site work|6:00", "Site work|8:00", "Lieu time|-1:30", "|6:30", "|12:30"),
                rows(rows, column(header, "Activity"), column(header, "Total")));
    }

    @Test
    public void exportTappedWhileAReportLoadsStartsOnceItsRowsAreBuilt() throws Exception {
        // With the export bought, the tap leads to an export rather than to the purchase prompt.
        TestSupport.buy(PurchaseActivity.SKU_P2_EXPORT);
        Intent activityIntent = intentFromMain(0, "Site work"), myOvertimeIntent = intentFromMain(1, null);
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);

        // Both screens share the one task list, so each pass must leave it empty.
        for (Intent intent : Arrays.asList(activityIntent, myOvertimeIntent)) {
            Class<? extends Activity> screen = intent == activityIntent ? ActivityReportActivity.class : MyOvertimeActivity.class;
            Activity report = Robolectric.buildActivity(screen, intent).setup().get();
            // Only the load is queued: the tap starts no export of the rows not yet built.
            report.findViewById(R.id.ibtn_email).performClick();
            // Still one task, the report load.
            assertEquals(1, tasks.size());

            // runInBackground empties the list, so any task counted next was queued by the second
            // tap.
            runInBackground(tasks);
            idle();
            report.findViewById(R.id.ibtn_email).performClick();
            // One task again: after the rows are built, the tap queued the export; it is never
            // run.
            assertEquals(1, tasks.size());
            tasks.clear();
        }
    }

    @Test
    public void activityExportAsksForThePurchaseThenMailsTheChosenFormats() throws Exception {
        Activity report = openFromMain(0, null);
        // This file is checked to be missing after the purchase is declined.
        File csv = new File(FileUtil.getOutputDirectory(report), "ActivityReport.csv");

        report.findViewById(R.id.ibtn_email).performClick();
        // Without the purchase the tap opens the in-app purchase prompt.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(report.getString(R.string.PRODUCT_INAPP_HEADER), shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button starts PurchaseActivity, as the assertion shows.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertFalse(csv.exists());

        TestSupport.buy(PurchaseActivity.SKU_P2_EXPORT);
        report.findViewById(R.id.ibtn_email).performClick();
        // The export runs on the real AsyncTask executor, so the main looper is polled until the
        // chooser is started.
        waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // No mail app is chosen: the chooser must offer every app, not the missing one.
        assertNull(mail.getComponent());
        // The file name is the URI's last segment; the names are sorted because the test fixes no
        // order for the attachments.
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri file : files) {
            names.add(file.getLastPathSegment());
        }
        Collections.sort(names);
        // With reset preferences all four formats are produced.
        assertEquals(Arrays.asList("ActivityReport.csv", "ActivityReport.html", "ActivityReport.pdf", "ActivityReport.xls"), names);
        // Handed over by the other mail path, the files are content URIs as well.
        new BaseGenerateEmailFileTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.sendMultipleFile(report, new ArrayList<>(names));
        mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        for (Uri file : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", file.getScheme());
        }

        // The files sit in the output folder that the provider serves.
        File output = FileUtil.getOutputDirectory(report);
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new FileReader(new File(output, "ActivityReport.csv")))) {
            lines = reader.readAll();
        }
        assertEquals("Balance for the range : -3:30", lines.get(2)[0]);
        assertEquals("Balance at range start : 0:30", lines.get(3)[0]);
        assertEquals("Balance at range end : -3:00", lines.get(4)[0]);
        List<String> titles = Arrays.asList(lines.get(5));
        int activity = titles.indexOf("Activity"), total = titles.indexOf("Total"), balance = titles.indexOf("Balance");
        List<String> csvRows = new ArrayList<>();
        // Five data rows: two Site work rows, lieu time, the daily total and the total.
        for (String[] line : lines.subList(6, lines.size())) {
            csvRows.add(line[activity] + "|" + line[total]);
        }
        assertEquals(Arrays.asList("Site work|6:00", "Site work|8:00", "Lieu time|-1:30", "|6:30", "|12:30"), csvRows);
        assertEquals("-3:30", lines.get(10)[balance]);

        // jxl's getCell takes the column first and then the row, both from 0.
        Sheet sheet = Workbook.getWorkbook(new File(output, "ActivityReport.xls")).getSheet(0);
        assertEquals("Balance at range end : -3:00", sheet.getCell(0, 4).getContents());
        // In the XLS the title row is row 6, one below the CSV's; the data fills rows 7 to 11,
        // hence 12 rows.
        assertEquals("Total", sheet.getCell(total, 6).getContents());
        assertEquals(12, sheet.getRows());
        assertEquals("Lieu time", sheet.getCell(activity, 9).getContents());
        assertEquals("-1:30", sheet.getCell(total, 9).getContents());
        assertEquals("12:30", sheet.getCell(total, 11).getContents());
        assertTrue(new File(output, "ActivityReport.html").length() > 0);
        // A page count above zero shows the PDF was written with content, not just opened.
        assertTrue(pdfPages(new File(output, "ActivityReport.pdf")) > 0);
    }

    @Test
    public void myOvertimeExportSavedToFolderStaysThereWithTheDoneMessage() throws Exception {
        TestSupport.buy(PurchaseActivity.SKU_P2_EXPORT);
        // mkdirs must succeed, so the folder is new and starts empty, which the file list check
        // below relies on.
        File folder = new File(app.getExternalFilesDir(null), "Reports");
        assertTrue(folder.mkdirs());
        prefs.setReportLocalDirectory(folder.getPath());
        prefs.setSaveReportToLocalEnabled(true);
        // The format flags are in the order pdf, csv, html, xls (see the last test), so this asks
        // for PDF, CSV and XLS but no HTML.
        prefs.setDropboxReportEnabledFormat(true, true, false, true);
        Activity report = openFromMain(1, null);

        report.findViewById(R.id.ibtn_email).performClick();
        String done = report.getString(R.string.kSaveToDropboxCaption);
        // The export finishes in the background; the done message in the latest dialog marks its
        // end.
        waitUntil(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Saved to the folder: no mail chooser is started.
        assertNull(shadowOf(report).getNextStartedActivity());
        assertArrayEquals(new String[]{"BalanceReport.csv", "BalanceReport.pdf", "BalanceReport.xls"}, sorted(folder.list()));
        assertTrue(pdfPages(new File(folder, "BalanceReport.pdf")) > 0);
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new FileReader(new File(folder, "BalanceReport.csv")))) {
            lines = reader.readAll();
        }
        // This CSV's balances start one line earlier than the activity report's.
        assertEquals("Balance for the range : -3:30", lines.get(1)[0]);
        assertEquals("Balance at range start : 0:30", lines.get(2)[0]);
        assertEquals(8, lines.size());
        // After the formatted cells come four plain minute counts: 360 = 6:00 total, 480 = 8:00
        // offset, -120 = -2:00 balance, 0 break; cumulative has none.
        assertEquals(Arrays.asList("Tuesday", "6:00", "8:00", "-2:00", "-3:00", "0:00", "360", "480", "-120", "0"),
                withoutDate(lines.get(5)));
        // 750 = 12:30, 960 = 16:00, -210 = -3:30, 30 = 0:30.
        assertEquals(Arrays.asList("Total", "12:30", "16:00", "-3:30", "", "0:30", "750", "960", "-210", "30"),
                withoutDate(lines.get(7)));

        Sheet sheet = Workbook.getWorkbook(new File(folder, "BalanceReport.xls")).getSheet(0);
        // XLS columns keep the date: weekday 0, date 1, total 2, offset 3, balance 4, cumulative
        // 5, break 6.
        assertEquals("Balance at range end : -3:00", sheet.getCell(0, 3).getContents());
        assertEquals("Cumulative", sheet.getCell(5, 5).getContents());
        assertEquals("Monday", sheet.getCell(0, 7).getContents());
        assertEquals("-1:00", sheet.getCell(5, 7).getContents());
        assertEquals("0:30", sheet.getCell(6, 8).getContents());
    }

    @Test
    public void exportSettingsKeepTheMailAppFormatsAndFolder() throws Exception {
        // A fake mail activity is registered with a SEND_MULTIPLE text/plain filter so that the
        // app picker can list it.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(mailApp);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        sends.addDataType("text/plain");
        packages.addIntentFilterForActivity(mailApp, sends);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_settings).performClick();
        // Item 3 of the settings dialog starts the screen whose intent builds ExportMailActivity
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ActivityController<ExportMailActivity> controller =
                Robolectric.buildActivity(ExportMailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ExportMailActivity screen = controller.get();

        // Save to folder is refused until a folder is chosen.
        android.widget.Switch folderSwitch = screen.findViewById(R.id.switchDroboxBackup);
        // Tapped before any folder is chosen, the switch stays off and shows the complaint.
        folderSwitch.performClick();
        idle();
        assertFalse(folderSwitch.isChecked());
        assertEquals(screen.getString(R.string.local_directory_complain),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        screen.findViewById(R.id.select_app_layout).performClick();
        // The app list is a DialogFragment found by its tag; the row whose PInfo pname matches is
        // clicked.
        ListView apps = dialogView(screen, "ActivityListBonusCalc").findViewById(R.id.activityListDialogListView);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (((PInfo) apps.getAdapter().getItem(i)).pname.equals("com.example.mail")) {
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, 0);
                break;
            }
        }

        screen.findViewById(R.id.btn_set_local_directory).performClick();
        View folders = dialogView(screen, "folderDialog");
        folders.findViewById(R.id.btn_create_directory).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Reports");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView list = folders.findViewById(R.id.list_view_directory);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The new folder has to be picked from the list before OK, or no folder is set.
            if (((File) list.getAdapter().getItem(i)).getName().equals("Reports")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                break;
            }
        }
        folders.findViewById(R.id.btn_ok).performClick();
        idle();
        // With a folder set, the same tap now turns saving on.
        folderSwitch.performClick();
        assertTrue(folderSwitch.isChecked());
        // Saving to a folder turns off the choice of mail app.
        assertFalse(screen.findViewById(R.id.select_app_layout).isEnabled());

        // Unchecking every format brings PDF back; then CSV and XLS without PDF.
        CheckBox pdf = screen.findViewById(R.id.cb_save_report_option_pdf);
        for (int id : new int[]{R.id.cb_save_report_option_pdf, R.id.cb_save_report_option_csv,
                R.id.cb_save_report_option_html, R.id.cb_save_report_option_xls}) {
            screen.findViewById(id).performClick();
        }
        // The last uncheck would leave no format, so PDF comes back on.
        assertTrue(pdf.isChecked());
        screen.findViewById(R.id.cb_save_report_option_csv).performClick();
        screen.findViewById(R.id.cb_save_report_option_xls).performClick();
        // The final state is CSV and XLS on, PDF and HTML off.
        pdf.performClick();
        // The preferences are read only after pause, the point by which the screen has stored
        // them.
        controller.pause();

        // The order is pdf, csv, html, xls.
        assertArrayEquals(new boolean[]{false, true, false, true}, prefs.getDropboxReportEnabledFormat());
        assertEquals(Arrays.asList("com.example.mail", "com.example.mail.ComposeActivity"),
                Arrays.asList(prefs.getSelectedMailApp()).subList(1, 3));
        // The folder is stored under the external storage root, not under the app's own files
        // folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Reports").getPath(), prefs.getReportLocalDirectory());
        assertTrue(prefs.isSaveReportToLocalEnabled());
    }

    /**
     * The main screen's Reports list: report 0 (activity report) or 1 (my overtime), March 2 to 3
     * in the date pickers, and for the activity report the filter (null keeps "All"). Returns the
     * report screen started with the main screen's intent, once its rows are built.
     */
    private Activity openFromMain(int which, String filter) throws InterruptedException {
        // Index 0 is the activity report; any other value means my overtime.
        Class<? extends Activity> screen = which == 0 ? ActivityReportActivity.class : MyOvertimeActivity.class;
        Activity report = Robolectric.buildActivity(screen, intentFromMain(which, filter)).setup().get();
        LinearLayout table = report.findViewById(which == 0 ? R.id.activityReportLinear : R.id.myOverTimeBookLinearLayout);
        // Rows are posted by a background load, so the table is empty until then.
        waitUntil(() -> table.getChildCount() > 0);
        return report;
    }

    /**
     * The intent with which the main screen's Reports list starts report 0 or 1 (see openFromMain).
     */
    private Intent intentFromMain(int which, String filter) {
        // A fresh main screen on each call, so its latest dialog is the Reports list opened here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_reports).performClick();
        // The item index chooses the report, as in openFromMain.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The end-date picker opens only after the start picker is confirmed, so the two picks
        // must run in this order.
        pickDay(2);
        pickDay(3);
        if (which == 0) {
            AlertDialog filterDialog = ShadowAlertDialog.getLatestAlertDialog();
            Spinner spinner = (Spinner) shadowOf(filterDialog).getView();
            for (int i = 0; i < spinner.getCount(); i++) {
                // A null filter equals no title, so no item is selected and the spinner keeps its
                // default.
                if (((OvertimeActivity) spinner.getItemAtPosition(i)).getTitle().equals(filter)) {
                    spinner.setSelection(i);
                    break;
                }
            }
            filterDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle lets the OK click start the report before the intent is read.
            idle();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screen = which == 0 ? ActivityReportActivity.class : MyOvertimeActivity.class;
        // This catches a wrong dialog item before a test starts the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs each queued report load on a thread of its own, as the AsyncTask executor would.
     */
    private static void runInBackground(List<Runnable> loads) throws InterruptedException {
        for (Runnable load : loads) {
            // Each load runs off the main thread as it would on a real executor; join keeps them
            // one at a time and in order. Their posted results wait until the main looper is
            // idled.
            Thread thread = new Thread(load);
            thread.start();
            thread.join();
        }
        // The list is cleared so a later call runs only newly queued tasks.
        loads.clear();
    }

    private static void pickDay(int dayOfMonth) {
        // The latest dialog has to be the date picker; any other dialog fails with a
        // ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.MARCH, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Midnight GMT of a March 2026 date, the way the date pickers and the time sheet key days.
     */
    private static long day(int dayOfMonth) {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear zeroes the time fields; without it the current time of day would leak into the
        // key.
        gmt.clear();
        gmt.set(2026, Calendar.MARCH, dayOfMonth);
        return gmt.getTimeInMillis();
    }

    private static void sheet(DataBase dataBase, int activityId, int scheduleId, int start, int end, int flat, int breakTime) {
        // The end is passed before the start, in the order of this TimeSheet constructor; the
        // other fields are zero or empty and both button colors are GREY.
        dataBase.insertTimesheet(new TimeSheet(0, "", end, start, flat, breakTime, 0, activityId, scheduleId,
                TimeSheet.CheckInOutButtonColor.GREY, TimeSheet.CheckInOutButtonColor.GREY));
    }

    private static View dialogView(FragmentActivity screen, String tag) {
        // idle first, so the fragment shown by the click is committed and has a view; requireView
        // throws otherwise.
        idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static int column(LinearLayout header, String title) {
        for (int i = 0; i < header.getChildCount(); i++) {
            if (((TextView) header.getChildAt(i)).getText().toString().equals(title)) {
                return i;
            }
        }
        // -1 when no header has the title, which the filtered report test relies on; passing -1 on
        // to rows would throw.
        return -1;
    }

    /**
     * The chosen cells of each row of a report table (the dividers between rows left out).
     */
    private static List<String> rows(LinearLayout table, int... columns) {
        List<String> rows = new ArrayList<>();
        for (List<String> cells : cells(table)) {
            List<String> row = new ArrayList<>();
            for (int column : columns) {
                // A column past a row's last cell throws IndexOutOfBoundsException.
                row.add(cells.get(column));
            }
            rows.add(String.join("|", row));
        }
        return rows;
    }

    private static List<List<String>> cells(LinearLayout table) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Only LinearLayout children are rows; the dividers are other views. Every cell is
            // expected to be a TextView.
            if (table.getChildAt(i) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) table.getChildAt(i);
                List<String> cells = new ArrayList<>();
                for (int j = 0; j < row.getChildCount(); j++) {
                    cells.add(((TextView) row.getChildAt(j)).getText().toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private static List<String> withoutDate(String[] line) {
        // Copied first: the list from Arrays.asList is fixed-size, so remove on it would throw
        // UnsupportedOperationException.
        List<String> cells = new ArrayList<>(Arrays.asList(line));
        cells.remove(1);
        return cells;
    }

    private static String[] sorted(String[] names) {
        // Sorts in place and returns the same array; File.list gives no set order.
        Arrays.sort(names);
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task due on the main looper; background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the background work (AsyncTask) has posted its result, at most
     * thirty seconds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 1500 rounds of 20 ms are the thirty seconds; each round idles first so a result just
        // posted is delivered before the check.
        for (int i = 0; i < 1500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("background work did not finish");
    }

    /**
     * Pages of a written PDF, counted from its page objects.
     */
    private static int pdfPages(File pdf) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the binary parts decode without loss or error.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The trailing space skips "/Type /Pages", and the -1 limit keeps trailing empty pieces,
        // so pieces minus one is the number of matches: two pages split into three pieces.
        return text.split("/Type /Page ", -1).length - 1;
    }
}
