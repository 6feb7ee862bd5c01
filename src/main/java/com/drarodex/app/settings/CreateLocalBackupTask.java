/*
 * Runs a backup through the AsyncTask lifecycle. onPreExecute, on the UI thread, shows the
 * optional dialog. doInBackground builds the data string and hands it to save. onPostExecute, back
 * on the UI thread, dismisses the dialog and, only on success, stores the current time as the last
 * backup. Subclasses change only save, so every destination shares the naming, reporting and
 * recording. Any exception from building or saving is caught and becomes false, so nothing is
 * thrown to the caller.
 */
package com.drarodex.app.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.drarodex.app.R;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a backup file (DataBackupUtil's JSON) into the chosen local backup folder and records the
 * time as the last backup. When interactive, a progress dialog and a result toast are shown; the
 * scheduled backup runs it silently. A non-null TextView is given the new last-backup date.
 */
public class CreateLocalBackupTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CreateLocalBackupTask.class.getSimpleName();

    protected final Context context;
    protected final PreferenceManager manager;
    private final boolean interactive;
    private final TextView backupDateTv;
    /**
     * Stays null when not interactive, which is why onPostExecute checks it before dismissing.
     */
    private ProgressDialog dialog;

    public CreateLocalBackupTask(Context context, boolean interactive, TextView backupDateTv) {
        this.context = context;
        this.interactive = interactive;
        this.backupDateTv = backupDateTv;
        manager = PreferenceManager.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (interactive) {
            dialog = new ProgressDialog(context);
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The file name is made here, at save time, so it carries the moment of this backup.
            save(new DataBackupUtil(context).createDataString(), getFileName(context));
            return true;
        } catch (Exception e) {
            // Any exception, including one from building the data string, is logged and reported
            // as a failure instead of crashing the task.
            Log.e(TAG, "Backup failed", e);
            return false;
        }
    }

    /**
     * Stores the backup under fileName; the Dropbox backup overrides this.
     */
    protected void save(String data, String fileName) throws Exception {
        // Writes into the folder held in preferences. FileOutputStream truncates an existing file
        // of the same name, so that file is replaced.
        File file = new File(manager.getLocalDirectory(), fileName);
        OutputStreamWriter outputWriter = new OutputStreamWriter(new FileOutputStream(file));
        try {
            outputWriter.write(data);
        } finally {
            // Closing in finally releases the file even when write throws, and the exception still
            // reaches doInBackground.
            outputWriter.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The recorded time is taken when the result arrives, not when the name was made, so it
        // can trail the time in the file name by however long the save took.
        if (success) {
            long now = System.currentTimeMillis();
            manager.setLastBackup(now);
            if (backupDateTv != null) {
                backupDateTv.setText(getBackupDateText(context, now));
            }
        }
        if (interactive) {
            Util.showShortToast(context.getString(success ? R.string.BACKUP_CREATED_MSG : R.string.backup_failed), context);
        }
    }

    /**
     * The name ExportDatabaseFileTask gives a backup, e.g. "MyOvertime_Backup_2024-05-01 14.05.09.motad".
     */
    static String getFileName(Context context) {
        // Time style 1 selects the 24-hour pattern. Any other value gives 12 hours with an AM/PM
        // marker.
        String timeFormat = PreferenceManager.getInstance(context).getTimeStyle() == 1 ? "HH.mm.ss" : "hh:mm:ss aa";
        Date now = new Date();
        String fileName = context.getString(R.string.BACKUP_FILE_NAME_PREFIX) + "_"
                + context.getString(R.string.TITLE_BACKUP_FILE) + "_"
                + new SimpleDateFormat("yyyy-MM-dd").format(now) + " " + new SimpleDateFormat(timeFormat).format(now)
                + ".motad";
        // Colons from the 12-hour pattern, and any slash, become underscores because neither
        // belongs in a file name; for example 02:05:09 PM turns into 02_05_09 PM.
        return fileName.replace("/", "_").replace(":", "_");
    }

    /**
     * The last-backup date as the backup screen shows it.
     */
    static String getBackupDateText(Context context, long time) {
        // This is display text, so the colons are kept. The date part follows the device locale's
        // short style, and the time part the same 1-or-else rule as the file name.
        String timeStyle = PreferenceManager.getInstance(context).getTimeStyle() == 1 ? "HH:mm:ss" : "hh:mm:ss aa";
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(time))
                + " " + new SimpleDateFormat(timeStyle).format(new Date(time));
    }
}
