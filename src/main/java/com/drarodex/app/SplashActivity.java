/*
 * Shows the splash screen, applies the saved language, records the report end day and one-time
 * launch state, then hands off to the next screen after two seconds. onCreate registers the daily
 * backup and notification alarms once, guarded by flags in manager, and detects an app version
 * change. It then schedules a single TimerTask that runs on the Timer's own thread. That task
 * prunes old schedules for users without the timesheet purchase, then either asks for storage
 * permission or finishes and starts MainActivity or SupportActivity. timeSheetDeleted and isUpdate
 * carry state from onCreate and the task into gotoNextActivity.
 */
package com.drarodex.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarodex.app.database.DataBase;
import com.drarodex.app.help.SupportActivity;
import com.drarodex.app.model.PInfo;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.notification.NotificationService;
import com.drarodex.app.receivers.DataBackupScheduleReceiver;
import com.drarodex.app.receivers.NotificationReceiver;
import com.drarodex.app.settings.ExportDatabaseFileTask;
import com.drarodex.app.utils.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SplashActivity extends AbsActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * reply.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * One timer per splash instance, holding the single delayed task from onCreate; both finish
     * and onDestroy cancel it.
     */
    private final Timer timer = new Timer();
    /**
     * Set by the timer task once any timesheet is pruned, and passed on as the timeSheet_deleted
     * extra.
     */
    boolean timeSheetDeleted = false;
    /**
     * True only when onCreate sees a version change on an install with a positive install date; it
     * routes gotoNextActivity to SupportActivity.
     */
    boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        // The boolean resource chooses between locked portrait and free sensor-driven rotation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // "default" keeps the system locale; any other stored code overrides the locale of this
        // app's resources.
        if (!manager.getAppLanguage().equals("default")) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();

            String lang = manager.getAppLanguage();
            Locale myLocale = null;
            // The two Chinese variants map to Locale constants so the region is kept; any other
            // value is treated as a bare language code, e.g. "de" becomes new Locale("de").
            if (lang.equals("zh_CN")) {
                myLocale = Locale.SIMPLIFIED_CHINESE;
            } else if (lang.equals("zh_TW")) {
                myLocale = Locale.TRADITIONAL_CHINESE;
            } else {
                myLocale = new Locale(lang);
            }
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }

        // Zeroes the time of day and switches the zone to GMT before the instant is read, so the
        // stored report end day is a day boundary rather than the current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        PreferenceManager.getInstance(this).setReportEndDay(calendar.getTime());

        // Stays -1 when the package lookup fails, so it differs from a stored version and takes a
        // version-changed branch below.
        int currentAppVersion = -1;
        try {
            currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each start method sets its flag, so the repeating alarms are registered on the first
        // launch only, not on every splash.
        if (!manager.isDataBackupServiceStarted()) {
            startDataBackupService();
        }

        if (!manager.isNotificationServiceStarted()) {
            startNotificationReceiver();
        }


        //  upgraded to new app
        int previousAppVersion = manager.getAppVersion();
        // An existing install (install date above zero) with a different stored version counts as
        // an update: back up the database, route to SupportActivity, choose a mail app and turn
        // the timer setting off. Any other version difference only stores the new version and
        // chooses a mail app.
        if (previousAppVersion != currentAppVersion && manager.getInstallDate() > 0) {
            // version changed on an existing install
            manager.setAppVersion(currentAppVersion);
            doBackupInBackGround(this);
            isUpdate = true;
            setDefaultEmailApp();
            manager.setTimerEnabled(false);
        } else if (previousAppVersion != currentAppVersion) {
            manager.setAppVersion(currentAppVersion);
            setDefaultEmailApp();
        }

        // Stamps the current time only when nothing was stored (0), so later launches keep the
        // first value.
        long stPromoIconDate = manager.getSTPromoIconInstalledDate();
        if (stPromoIconDate == 0) {
            manager.setSTPromoIconInstalledDate(new Date().getTime());
        }

        // Starts the notification service when the timer setting is on and the static running flag
        // shows it is not up; the update branch above has just turned that setting off.
        if (!NotificationService.running && manager.isTimerEnabled()) {
            NotificationService.startNotificationService(this);
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Without the purchase, every schedule returned for a cutoff 15 days before now is
                // deleted with its timesheets. For example, on the 20th the cutoff is the 5th at
                // the current time of day. Timesheets are removed first, then their schedule.
                if (!manager.isPurchasedItem1_TIMESHEET()) {
//delete timesheet older than 15 day
                    DataBase dataBase = new DataBase(SplashActivity.this);
                    dataBase.open();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DATE, -15);

                    Vector<Schedule> schedules = dataBase.getAllSchedule(calendar.getTime().getTime());

                    for (int i = 0; i < schedules.size(); i++) {
                        Schedule schedule = schedules.get(i);
                        Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);

                        for (int j = 0; j < timeSheets.size(); j++) {
                            TimeSheet timeSheet = timeSheets.get(j);
                            dataBase.deleteTimesheet(timeSheet);
                            timeSheetDeleted = true;
                        }

                        dataBase.deleteSchedule(schedule);
                    }

                    dataBase.close();
                }

                // Only API 23 up to, but not including, API 31 checks WRITE_EXTERNAL_STORAGE at
                // runtime; other levels go straight on. Without the permission the splash stays
                // open and navigation waits for onRequestPermissionsResult.
                boolean hasPermission = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    int res = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    hasPermission = (res == PackageManager.PERMISSION_GRANTED);

                    if (hasPermission) {
                        // finish cancels the timer, but Timer.cancel lets the running task
                        // complete, so gotoNextActivity still runs.
                        finish();
                        gotoNextActivity();
                    } else {
                        requestWriteStoragePermission();
                    }
                } else {
                    finish();
                    gotoNextActivity();
                }
            }
        }, 2000);
    }


    /**
     * The install-date test admits zero, so SupportActivity is chosen only for an update or a
     * negative install date. For example, an update leaves isUpdate true and opens SupportActivity
     * with key_splash set.
     */
    private void gotoNextActivity() {
        Intent intent;
        if (manager.getInstallDate() >= 0 && !isUpdate) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, SupportActivity.class);
            intent.putExtra("key_splash", true);
        }

        intent.putExtra("timeSheet_deleted", timeSheetDeleted);
        startActivity(intent);
    }


    /**
     * Schedules a daily RTC_WAKEUP broadcast to DataBackupScheduleReceiver, starting at 23:59:59
     * today local time, then records the flag that onCreate checks. FLAG_IMMUTABLE is passed from
     * API 23; earlier levels pass no flags.
     */
    private void startDataBackupService() {
        Intent myIntent = new Intent(this, DataBackupScheduleReceiver.class); // Build the intent for the receiver
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        PreferenceManager.getInstance(this).setDataBackupServiceStarted(true);
    }


    /**
     * Same scheme for NotificationReceiver, first at 06:00:00 today. Both PendingIntents use
     * request code 0 but target different receiver classes, so they remain separate alarms.
     */
    private void startNotificationReceiver() {

        Intent myIntent = new Intent(this, NotificationReceiver.class); // Build the intent for the receiver
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        PreferenceManager.getInstance(this).setNotificationServiceStarted(true);
    }

    /**
     * Repeats the 06:00 notification broadcast every 60000 ms instead of daily, and sets the
     * data-backup started flag.
     */
    private void startNotificationReceiverTest() {
        PendingIntent pendingIntent;
        Intent intent = new Intent(this, NotificationReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60000, pendingIntent);
        PreferenceManager.getInstance(this).setDataBackupServiceStarted(true);
    }

    /**
     * First fires 10 seconds from now, then repeats the backup broadcast every 60000 ms.
     */
    private void startDataBackupServiceTest() {
        PendingIntent pendingIntent;
        Intent intent = new Intent(this, DataBackupScheduleReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + (10 * 1000));
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60000, pendingIntent);
        PreferenceManager.getInstance(this).setDataBackupServiceStarted(true);
    }


    /**
     * Runs the export task with its mail field set false.
     */
    private void doBackupInBackGround(Context context) {
        ExportDatabaseFileTask exportDatabaseFileTask = new ExportDatabaseFileTask(context);
        exportDatabaseFileTask.mail = false;
        exportDatabaseFileTask.execute();
    }

    /**
     * Every route out of the splash calls finish(). A splash recreated, e.g. on rotation, is
     * destroyed without it, so onDestroy cancels too.
     */
    @Override
    public void finish() {
        timer.cancel();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void requestWriteStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_WRITE_STORAGE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Navigation goes ahead either way. A grant continues at once, while a denial or a
            // cancelled request (empty grantResults) first shows a non-cancelable dialog whose OK
            // button continues.
            case REQUEST_WRITE_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoNextActivity();
                    finish();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.permission_required)
                            .setMessage(R.string.permission_required_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoNextActivity();
                                    finish();
                                }
                            })
                            .create().show();
                }
                return;
            }
        }
    }


    /**
     * Looks for activities handling ACTION_SEND_MULTIPLE with text/plain. The first one whose
     * label equals "gmail", ignoring case, is saved as label, package and activity name. With no
     * handlers or no match, the stored mail app is left unchanged.
     */
    private void setDefaultEmailApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.setType("text/plain");


        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);
        if (!resInfo.isEmpty()) {
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);

                PInfo newInfo = new PInfo();
                newInfo.appname = ri.activityInfo.loadLabel(getPackageManager()).toString();
                newInfo.pname = ri.activityInfo.packageName;
                newInfo.icon = ri.activityInfo.loadIcon(getPackageManager());
                newInfo.activityName = ri.activityInfo.name;

                if (newInfo.appname.equalsIgnoreCase("gmail")) {
                    manager.setSelectedMailApp(new String[]{newInfo.appname, newInfo.pname, newInfo.activityName});
                    break;
                }

            }
        }
    }
}
