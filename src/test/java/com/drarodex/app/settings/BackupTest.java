package com.drarodex.app.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.SplashActivity;
import com.drarodex.app.TestSupport;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.DatabaseManager;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.receivers.DataBackupScheduleReceiver;
import com.drarodex.app.stubs.DropboxStandInServer;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.dropbox.DropboxClientFactory;
import com.dropbox.core.android.AuthActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    // 2026-12-01, midnight GMT
    private static final long DATE = 1796083200000L;
    // Every row the backup holds, links shown by what they point at: rows get new ids on a restore.
    // Schedules without a date (templates) are written as 12/31/1969 and come back 1 day below 0.
    private static final String DAY = "CASE WHEN s.schedule_date < 0 THEN 'none' ELSE s.schedule_date END";
    /**
     * Each query renders the links between rows (condition, alert, template, activity) as the
     * joined content rather than as ids, so the same data compares equal after a restore assigns
     * new ids. IFNULL maps missing check-in and check-out colours to 0, so a null and a 0 render
     * the same.
     */
    private static final String[] ROWS = {
            "SELECT id, settings_name FROM settings_table",
            "SELECT activity_title, allowance, amount, estimated_mode, break_flat_hours, own_account, hourly_rate,"
                    + " flat_mode, isenable, offset_value, override_reduce, show_amount, subsequence, use_default,"
                    + " activity_allowance, amount_style, default_break FROM activity_table",
            "SELECT w.id, w.show_days, w.offset, w.add_to_balance, c1.condition, c1.condition_time, c1.condition_hour,"
                    + " c1.condition_factor, c2.condition, c2.condition_time, c2.condition_hour, c2.condition_factor,"
                    + " a1.alert_type, a1.target_hours, a2.alert_type, a2.target_hours FROM set_working_days_table w"
                    + " LEFT JOIN condition_table c1 ON c1.id = w.condition_one"
                    + " LEFT JOIN condition_table c2 ON c2.id = w.condition_two"
                    + " LEFT JOIN alert_table a1 ON a1.id = w.alert_one LEFT JOIN alert_table a2 ON a2.id = w.alert_two",
            "SELECT " + DAY + ", s.offset, s.working_day_item_id, m.template_name, m.subsequence FROM schedule_table s"
                    + " LEFT JOIN my_template_table m ON m.schedule_id = s.id",
            "SELECT " + DAY + ", m.template_name, a.activity_title, t.amount, t.comments, t.end_time, t.start_time,"
                    + " t.flat_time, t.break_time, t.subsequence, IFNULL(t.timee_sheet_check_in_color, 0),"
                    + " IFNULL(t.timee_sheet_check_out_color, 0), t.time_sheet_amount_manual FROM timesheets_table t"
                    + " LEFT JOIN activity_table a ON a.id = t.activity_id LEFT JOIN schedule_table s ON s.id = t.schedule_id"
                    + " LEFT JOIN my_template_table m ON m.schedule_id = t.schedule_id",
            "SELECT d.id, d.days, d.tempalte_enable, d.settings_day_template_id, " + DAY + ", s.offset, m.template_name"
                    + " FROM settings_day_template_table d LEFT JOIN schedule_table s ON s.id = d.schedule_id"
                    + " LEFT JOIN my_template_table m ON m.schedule_id = d.schedule_id",
    };

    /**
     * The application context shared by the helpers that open DataBase.
     */
    private Application app;
    /**
     * The preference singleton that the screens also read and write, so values set here are the
     * ones they see.
     */
    private PreferenceManager manager;
    /**
     * Set only by startServer; it stays null in tests that never use Dropbox, which is why
     * tearDown checks it.
     */
    private DropboxStandInServer server;
    private File dropboxFolder;

    @Before
    public void setUp() {
        // Preferences are cleared for each test so that destinations, links and dates from an
        // earlier test do not leak in.
        TestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        manager = PreferenceManager.getInstance(app);
        // AuthActivity.result is static and is read when the screen resumes, so a sign-in result
        // left by an earlier test would link Dropbox by itself.
        AuthActivity.result = null;
        // Clearing the client makes a test that signs in with a new token or server address avoid
        // a client built in an earlier test.
        DropboxClientFactory.clearClient();
        // AsyncTasks run their background part at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Only the Dropbox tests start a server.
        if (server != null) {
            server.stop();
        }
        // Without clearing it, the property would point later tests at a server that has already
        // been stopped.
        System.clearProperty(DropboxClientFactory.SERVER_PROPERTY);
        AuthActivity.result = null;
    }

    /**
     * Fills every kind of row and every preference that points at a row, writes the backup string,
     * wipes the rows and resets those preferences as a new device would have them, then parses the
     * string back. It checks the rows through dump, the linked preferences through the names they
     * resolve to, and the seven scheduled-backup flags.
     */
    @Test
    public void backupFileRoundTripKeepsEveryRowLinkAndSetting() throws Exception {
        addDay("meeting");
        DatabaseManager dbm = MyOvertimeApplication.get().getDbManager();
        // Working-day items are keyed by Calendar weekday, so 2 selects Monday.
        int monday = 2;
        // Gives Monday's first condition a time-type condition at 18 * 60 = 1080 minutes with
        // factor 1.5, so the condition row differs from its defaults and a lost field would show
        // up in dump.
        dbm.insertUpdateCondition(new Condition(dbm.getWorkingDayItem(monday).getCondition1Id(),
                Condition.WorkingDayConditionType.CONDITION_TIME, 18 * 60, 0, 1.5f));
        // Gives Monday's second alert an hours-type alert of 8, for the same reason.
        dbm.insertUpdateAlert(new Alert(dbm.getWorkingDayItem(monday).getAlert2Id(), Alert.AlertType.HOURS, 8));
        // These ids are compared through pointedAt, by title and template name, because a restore
        // may give the rows new ids.
        manager.setFastCheckInActivity(3);
        manager.setAllowanceActivityId(4);
        manager.setResetOvertimeBalanceActivityId(5);
        manager.setBonusCalcActivityId(6);
        manager.setBulkTemplate(2);
        manager.setBackUpScheduleDate(true, false, true, false, false, false, true);
        List<String> before = dump();
        String[] linked = pointedAt();
        // The string is built before anything is wiped; everything after this point must come back
        // from it alone.
        String backup = new DataBackupUtil(app).createDataString();

        // as on a new device: other preferences, no rows
        manager.setFastCheckInActivity(-1);
        manager.setAllowanceActivityId(-1);
        manager.setResetOvertimeBalanceActivityId(-1);
        manager.setBonusCalcActivityId(-1);
        manager.setBulkTemplate(-1);
        manager.setBackUpScheduleDate(false, false, false, false, false, false, false);
        // removeAllData stands in for the empty database of a fresh install.
        DataBase db = new DataBase(app);
        db.open();
        db.removeAllData();
        db.close();
        // parseData reports success as true; a failure here would make the later comparisons
        // meaningless.
        assertTrue(new DataBackupUtil(app).parseData(backup));

        // working-day items keep ids 1..7: the rows show them
        assertEquals(before, dump());
        assertArrayEquals(linked, pointedAt());
        assertArrayEquals(new boolean[]{true, false, true, false, false, false, true}, manager.getBackUpSchedulesBool());
    }

    /**
     * The three backup buttons first show the purchase prompt. Once the cloud item is bought, a
     * folder under external storage is chosen, a backup is written there, the entry's comment is
     * changed, and the backup is restored from the folder. The restore must bring the comment back
     * to its value at backup time.
     */
    @Test
    public void localBackupAndRestoreThroughTheScreenNeedTheCloudItem() throws Exception {
        // The folder must exist before the chooser opens so that it appears in the chooser's list.
        File folder = new File(Environment.getExternalStorageDirectory(), "MyBackups");
        assertTrue(folder.mkdirs());
        addDay("before");
        ActivityController<DropBox> controller = Robolectric.buildActivity(DropBox.class).setup();
        DropBox screen = controller.get();

        // without the cloud item each gated button shows the purchase prompt
        for (View gated : new View[]{screen.findViewById(R.id.linkDropBotBtn),
                screen.findViewById(R.id.btn_set_local_directory), button(screen, R.string.backup_now)}) {
            // Clearing the shadow's record makes getLatestAlertDialog return this click's prompt
            // and not the previous button's.
            ShadowAlertDialog.reset();
            gated.performClick();
            idle();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.PRODUCT_INAPP_MESSAGE3), shadowOf(prompt).getMessage().toString());
        }
        // No folder chooser and no sign-in activity may have opened while the item was not owned.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("folderDialog"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        TestSupport.buy(PurchaseActivity.SKU_P3_CLOUD);
        screen.findViewById(R.id.btn_set_local_directory).performClick();
        idle();
        View chooser = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("folderDialog")).requireView();
        ListView folders = chooser.findViewById(R.id.list_view_directory);
        // The adapter's items are compared to the folder as File objects; if none matches, nothing
        // is selected and the directory assertion below fails.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (folder.equals(folders.getAdapter().getItem(i))) {
                folders.performItemClick(null, i, 0);
            }
        }
        chooser.findViewById(R.id.btn_ok).performClick();
        // Choosing the local destination directs Backup Now to the folder instead of Dropbox.
        screen.findViewById(R.id.rb_destination_local).performClick();
        button(screen, R.string.backup_now).performClick();
        idle();

        assertEquals(folder.getAbsolutePath(), manager.getLocalDirectory());
        // Exactly one file with the .motad ending shows that a single backup was written to the
        // chosen folder.
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].endsWith(".motad"));
        assertNotEquals(app.getString(R.string.never), ((TextView) screen.findViewById(R.id.backupDateTv)).getText());

        // Changing the comment after the backup gives the restore something visible to undo.
        setComment("after");
        screen.findViewById(R.id.btn_list_restore_local_folder).performClick();
        idle();
        chooseFirstBackup();
        assertEquals(app.getString(R.string.data_restored), ShadowToast.getTextOfLatestToast());
        assertEquals("before", comment());
    }

    /**
     * Points the local folder at one truncated JSON file. After choosing it, the restore must
     * report a parsing error and every row must match its state before the attempt.
     */
    @Test
    public void failedRestoreRollsBackToTheSnapshot() throws Exception {
        TestSupport.buy(PurchaseActivity.SKU_P3_CLOUD);
        File folder = Files.createTempDirectory("backups").toFile();
        // The text opens a JSON object and an array and closes neither, so it cannot be parsed.
        write(new File(folder, "broken.motad"), "{\"Settings\":[");
        manager.setLocalDirectory(folder.getAbsolutePath());
        addDay("kept");
        // dump is taken after addDay, so the kept day must survive the failed restore.
        List<String> before = dump();
        DropBox screen = Robolectric.buildActivity(DropBox.class).setup().get();

        screen.findViewById(R.id.btn_list_restore_local_folder).performClick();
        idle();
        chooseFirstBackup();

        assertEquals(app.getString(R.string.parsing_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, dump());
    }

    /**
     * Same failed restore as the previous test, but with the snapshot blocked. The data must still
     * be untouched and the error still reported.
     */
    @Test
    public void restoreWithoutASnapshotLeavesTheDataAlone() throws Exception {
        TestSupport.buy(PurchaseActivity.SKU_P3_CLOUD);
        File folder = Files.createTempDirectory("backups").toFile();
        write(new File(folder, "broken.motad"), "{\"Settings\":[");
        manager.setLocalDirectory(folder.getAbsolutePath());
        // A file stands where the snapshot's folder goes, so no snapshot can be taken.
        write(new File(FileUtil.getOutputDirectory(app), "exported_db"), "");
        addDay("kept");
        List<String> before = dump();
        DropBox screen = Robolectric.buildActivity(DropBox.class).setup().get();

        screen.findViewById(R.id.btn_list_restore_local_folder).performClick();
        idle();
        chooseFirstBackup();

        assertEquals(app.getString(R.string.parsing_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, dump());
    }

    @Test
    public void dropboxLinkBackUpAndRestoreThroughTheStandInServer() throws Exception {
        // The server starts before the screen is built, so the address is already published when
        // the screen first needs a client.
        startServer();
        TestSupport.buy(PurchaseActivity.SKU_P3_CLOUD);
        addDay("before");
        ActivityController<DropBox> controller = Robolectric.buildActivity(DropBox.class).setup();
        DropBox screen = controller.get();
        Button link = screen.findViewById(R.id.linkDropBotBtn);

        link.performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // "tok" is the token the server was started with, so the server accepts this session.
        signIn(controller, "tok");
        assertEquals(app.getString(R.string.unlinkDropbox), link.getText().toString());

        // Dropbox is the destination until another is chosen
        button(screen, R.string.backup_now).performClick();
        idle();
        // The upload lands as a file inside the server's folder, which lets the test count backups
        // without any Dropbox call.
        String[] uploaded = new File(dropboxFolder, "Backup_Android").list();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].endsWith(".motad"));
        assertNotEquals(app.getString(R.string.never), ((TextView) screen.findViewById(R.id.backupDateTv)).getText());

        setComment("after");
        button(screen, R.string.backup_restore_dropbox).performClick();
        idle();
        chooseFirstBackup();
        assertEquals(app.getString(R.string.data_restored), ShadowToast.getTextOfLatestToast());
        assertEquals("before", comment());
    }

    /**
     * Signs in with a token the server does not accept. Both backup and listing fail; the listing
     * failure starts a new sign-in, and a good token then works end to end.
     */
    @Test
    public void refusedDropboxTokenFailsBackupAndListingThenStartsANewSignIn() throws Exception {
        startServer();
        TestSupport.buy(PurchaseActivity.SKU_P3_CLOUD);
        ActivityController<DropBox> controller = Robolectric.buildActivity(DropBox.class).setup();
        DropBox screen = controller.get();
        screen.findViewById(R.id.linkDropBotBtn).performClick();
        // Consumes the first sign-in intent so that the later assertion sees only the sign-in
        // started by the failed listing.
        shadowOf(screen).getNextStartedActivity(); // the first sign-in
        // "revoked" differs from the server's "tok", so every request in this session is refused.
        signIn(controller, "revoked");

        button(screen, R.string.backup_now).performClick();
        idle();
        assertEquals(app.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.never), ((TextView) screen.findViewById(R.id.backupDateTv)).getText().toString());
        // The Backup_Android folder is never created, so the refused upload left nothing behind.
        assertFalse(new File(dropboxFolder, "Backup_Android").exists());

        button(screen, R.string.backup_restore_dropbox).performClick();
        idle();
        assertEquals("Session expired, please login again.", ShadowToast.getTextOfLatestToast());
        assertEquals(AuthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The new sign-in's token backs up and lists the backups again.
        signIn(controller, "tok");
        button(screen, R.string.backup_now).performClick();
        idle();
        button(screen, R.string.backup_restore_dropbox).performClick();
        idle();
        // chooseFirstBackup asserts exactly one listed backup, which also proves the refused
        // backup uploaded nothing.
        chooseFirstBackup();
        assertEquals(app.getString(R.string.data_restored), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Ticks today's weekday with the local destination and fires the backup broadcast three times.
     * It expects no file before the cloud item is bought, one after, and none once only the other
     * six days are ticked.
     */
    @Test
    public void scheduledBackupRunsOnTheTickedWeekdayWithTheCloudItemOnly() throws Exception {
        File folder = Files.createTempDirectory("scheduled").toFile();
        manager.setLocalDirectory(folder.getAbsolutePath());
        int[] boxes = {R.id.sundayCheck, R.id.mondayCheck, R.id.tuesdayCheck, R.id.wednesdayCheck,
                R.id.thursdayCheck, R.id.fridayCheck, R.id.saturdayCheck};
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the Sunday-first boxes; a
        // Wednesday, for example, is 4 and selects boxes[3].
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ActivityController<DropBox> controller = Robolectric.buildActivity(DropBox.class).setup();
        controller.get().findViewById(R.id.rb_destination_local).performClick();
        controller.get().findViewById(boxes[today]).performClick();
        // The screen is paused before each broadcast; this is the point at which the test expects
        // the ticks to be stored.
        controller.pause();

        alarm();
        assertEquals(0, folder.list().length);

        TestSupport.buy(PurchaseActivity.SKU_P3_CLOUD);
        alarm();
        assertEquals(1, folder.list().length);

        // only the other days ticked
        new File(folder, folder.list()[0]).delete();
        controller.resume();
        // Each click toggles its box, so today's box is cleared and the other six become ticked.
        for (int box : boxes) {
            controller.get().findViewById(box).performClick();
        }
        controller.pause();
        alarm();
        assertEquals(0, folder.list().length);
    }

    /**
     * Starts the splash screen with a stored app version of 0, so it treats this run as an update.
     * It then expects one backup file in Downloads that parses as JSON with activities, and a
     * toast naming its path.
     */
    @Test
    public void appUpdateWritesABackupToDownloads() throws Exception {
        manager.setInstallDate(DATE);
        manager.setAppVersion(0);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();

        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.endsWith(".motad"));
        assertEquals(1, files.length);
        // Reading the file back as JSON proves a complete backup was written and not just an empty
        // file.
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        assertTrue(backup.getJSONArray("Activity").length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Download/" + files[0].getName()));
        // Destroying the splash screen stops its lifecycle from running into the next test.
        splash.pause().stop().destroy();
    }

    private void startServer() throws Exception {
        dropboxFolder = Files.createTempDirectory("dropbox").toFile();
        server = new DropboxStandInServer(dropboxFolder, "tok", 0);
        server.start();
        System.setProperty(DropboxClientFactory.SERVER_PROPERTY, server.getAddress());
    }

    /**
     * Finishes the Dropbox sign-in the way the SDK's AuthActivity hands back its result.
     */
    private void signIn(ActivityController<DropBox> controller, String token) {
        // The token under test travels in ACCESS_SECRET; ACCESS_TOKEN carries only the fixed
        // prefix.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", token)
                .putExtra("UID", "42");
        // The pause and resume make the screen read AuthActivity.result, as it would on returning
        // from the sign-in activity.
        controller.pause().resume();
        idle();
    }

    private void alarm() {
        // An explicit intent to the receiver plays the part of the alarm firing, and idle then
        // runs whatever the receiver posted.
        app.sendBroadcast(new Intent(app, DataBackupScheduleReceiver.class));
        idle();
    }

    /**
     * Taps the first name in the list of backups the screen shows.
     */
    private void chooseFirstBackup() {
        Dialog list = ShadowDialog.getLatestDialog();
        // The list dialog's content holds the ListView as its first child.
        ListView names = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly one backup must be listed, so the tap below cannot pick the wrong one.
        assertEquals(1, names.getAdapter().getCount());
        // A real item view is passed in, in case the click listener reads from the view it is
        // given.
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        idle();
    }

    /**
     * Finds the button under the screen's decor view whose text equals the string resource.
     */
    private static Button button(DropBox screen, int label) {
        return button(screen.getWindow().getDecorView(), screen.getString(label));
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the label,
     * or null if none matches.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds one schedule on DATE with an offset of 450, tied to Monday's working-day item. It holds
     * one entry ending 17 * 60 and starting 9 * 60, the same end-then-start order SettingsTest
     * uses for 9:00 to 12:00. The entry uses the second activity in the list and two different
     * button colours, so that dump and the restore tests have a distinctive row to compare.
     */
    private void addDay(String comment) {
        DataBase db = new DataBase(app);
        db.open();
        Schedule schedule = new Schedule(450, DATE);
        schedule.setWorkingDayItem(MyOvertimeApplication.get().getDbManager().getWorkingDayItem(2));
        schedule = db.insertSchedule(schedule);
        db.insertTimesheet(new TimeSheet(12.5f, comment, 17 * 60, 9 * 60, -1, 30, 0, db.getAllActivity().get(1).getId(),
                schedule.getId(), TimeSheet.CheckInOutButtonColor.GREEN, TimeSheet.CheckInOutButtonColor.RED));
        db.close();
    }

    private void setComment(String comment) {
        DataBase db = new DataBase(app);
        db.open();
        // This assumes the DATE schedule holds only the entry addDay created, so the first entry
        // is that one.
        TimeSheet sheet = db.getAllTimeSheet(db.getSchedule(DATE)).get(0);
        sheet.setComments(comment);
        db.updateTimesheet(sheet);
        db.close();
    }

    private String comment() {
        DataBase db = new DataBase(app);
        db.open();
        String comment = db.getAllTimeSheet(db.getSchedule(DATE)).get(0).getComments();
        db.close();
        return comment;
    }

    /**
     * Runs every ROWS query and returns all rows as strings in sorted order. Equal lists therefore
     * mean the same data, whatever the row ids or insert order.
     */
    private List<String> dump() {
        DataBase db = new DataBase(app);
        db.open();
        List<String> rows = new ArrayList<>();
        for (String query : ROWS) {
            try (Cursor cursor = db.getDatabase().rawQuery(query, null)) {
                while (cursor.moveToNext()) {
                    // The prefix is the query's FROM clause, joins included, so rows from
                    // different queries stay apart when sorted.
                    StringBuilder row = new StringBuilder(query.substring(query.lastIndexOf(" FROM ")));
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // getString renders numbers as text, so values compare as strings.
                        row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
        }
        db.close();
        Collections.sort(rows);
        return rows;
    }

    /**
     * The title of an activity, or the name of a template, that a preference points at.
     */
    private String[] pointedAt() {
        DataBase db = new DataBase(app);
        db.open();
        String[] names = {db.getActivity(manager.getFastCheckInActivityId()).getTitle(),
                db.getActivity(manager.getAllowanceActivityId()).getTitle(),
                db.getActivity(manager.getResetOvertimeBalanceActivityId()).getTitle(),
                db.getActivity(manager.getBonusCalcActivityId()).getTitle(),
                null};
        for (MyTemplate template : db.getAllTemplates()) {
            if (template.getId() == manager.getBulkTemplate()) {
                names[4] = template.getName();
            }
        }
        db.close();
        return names;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs everything queued on the main looper, including the results of AsyncTasks, whose
     * background part setUp makes run at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
