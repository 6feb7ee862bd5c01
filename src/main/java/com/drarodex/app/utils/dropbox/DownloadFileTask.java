/*
 * Runs the download on a worker thread with the given client and hands the saved file, or the
 * caught error, to the callback on the UI thread. Only the first metadata passed to execute is
 * used, and an existing cache file of the same name is overwritten.
 */
package com.drarodex.app.utils.dropbox;

import android.os.AsyncTask;

import com.drarodex.app.MyOvertimeApplication;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads one Dropbox file into the app's cache folder, under the file's own name, off the UI
 * thread. The callback runs on the UI thread.
 */
public class DownloadFileTask extends AsyncTask<FileMetadata, Void, File> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Written in doInBackground and read in onPostExecute; when set, the result is null and
     * onError is called.
     */
    private Exception mException;

    public interface Callback {
        void onDownloadComplete(File result);

        void onError(Exception e);
    }

    public DownloadFileTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        FileMetadata metadata = params[0];
        File file = new File(MyOvertimeApplication.get().getCacheDir(), metadata.getName());
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // Asks for the file by its lower-case path and revision, so the revision described by
            // the metadata is the one saved.
            mDbxClient.files().download(metadata.getPathLower(), metadata.getRev()).download(outputStream);
            return file;
        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // An error takes precedence, so onDownloadComplete is only called after a download that
        // did not throw.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }
}
