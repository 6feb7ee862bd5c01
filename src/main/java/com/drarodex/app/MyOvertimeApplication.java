package com.drarodex.app;

import android.app.Application;

import com.drarodex.app.database.DatabaseManager;

/**
 * The app's Application (android:name in the manifest). Holds the one DatabaseManager that the
 * screens, services and receivers share.
 */
public class MyOvertimeApplication extends Application {

    private static MyOvertimeApplication instance;

    private DatabaseManager dbManager;

    public static MyOvertimeApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before anything opens the database: WorkingDayItemTable.onUpgrade reads it.
        instance = this;
        super.onCreate();
    }

    /**
     * Opened on first use, so that the database is created or upgraded only when a caller needs it.
     */
    public synchronized DatabaseManager getDbManager() {
        if (dbManager == null) {
            dbManager = new DatabaseManager(this);
        }
        return dbManager;
    }

    /**
     * After a restore replaced the database file, the old manager still holds the old file.
     */
    public synchronized void reloadDataBase() {
        dbManager = new DatabaseManager(this);
    }
}
