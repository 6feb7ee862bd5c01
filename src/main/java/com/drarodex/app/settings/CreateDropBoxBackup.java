/*
 * Inherits the parent task's dialog, file naming, error handling and last-backup record, and
 * replaces only the destination in save.
 */
package com.drarodex.app.settings;

import android.content.Context;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The same backup as CreateLocalBackupTask, uploaded to the Dropbox folder /Backup_Android/, which
 * the backup screen lists for a restore.
 */
public class CreateDropBoxBackup extends CreateLocalBackupTask {

    private final DbxClientV2 client;

    public CreateDropBoxBackup(Context context, DbxClientV2 client, boolean interactive, TextView backupDateTv) {
        super(context, interactive, backupDateTv);
        this.client = client;
    }

    @Override
    protected void save(String data, String fileName) throws Exception {
        // OVERWRITE replaces any file of the same name, which can happen when two backups fall
        // within the same second. The JSON is encoded as UTF-8 in memory and sent in one call. Any
        // Dropbox error propagates to doInBackground, which turns it into a failed result.
        client.files().uploadBuilder("/Backup_Android/" + fileName)
                .withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
    }
}
