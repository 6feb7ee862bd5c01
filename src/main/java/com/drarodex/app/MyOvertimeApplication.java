/*
 * Creates the notification channels when the process starts and keeps one lazily built
 * DatabaseManager, which code without a Context can reach through the static get(). reloadDataBase
 * swaps in a fresh manager after the database file changes.
 */
package com.drarodex.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.drarodex.app.database.DatabaseManager;

/**
 * The app's Application (android:name in the manifest). Holds the one DatabaseManager that the
 * screens, services and receivers share.
 */
public class MyOvertimeApplication extends Application {

    private static MyOvertimeApplication instance;

    private DatabaseManager dbManager;

    /**
     * Returns null until onCreate has run.
     */
    public static MyOvertimeApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before anything opens the database: WorkingDayItemTable.onUpgrade reads it.
        instance = this;
        super.onCreate();
        createNotificationChannels();
    }

    /**
     * The channels the status notification (redrawn every second while checked in, so quiet) and
     * the two alert receivers post to. From Android 8 a post to a missing channel is dropped.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists only updates its name, so running this on
            // every start keeps the user's channel settings.
            nm.createNotificationChannel(new NotificationChannel("com.drarodex.app.normal_ticker.new1",
                    getString(R.string.notify_channel_status), NotificationManager.IMPORTANCE_LOW));
            nm.createNotificationChannel(new NotificationChannel("com.example.app.normal_channel",
                    getString(R.string.notify_channel_alerts), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Opened on first use, so that the database is created or upgraded only when a caller needs it.
     */
    public synchronized DatabaseManager getDbManager() {
        // synchronized, so two threads asking at the same time still get one manager.
        if (dbManager == null) {
            dbManager = new DatabaseManager(this);
        }
        return dbManager;
    }

    /**
     * After a restore replaced the database file, the old manager still holds the old file.
     */
    public synchronized void reloadDataBase() {
        // Built at once, unlike in getDbManager. Callers that kept the previous manager keep using
        // it, while later getDbManager calls return this one.
        dbManager = new DatabaseManager(this);
    }
}
