/*
 * Writes a backup of the app's data, which DataBackupUtil builds as a string, into a timestamped
 * .motad file, then either offers it through an email chooser or reports it saved in Downloads.
 * The public mail flag picks between these two paths and must be set before execute, since
 * onPreExecute, doInBackground and onPostExecute each read it. doInBackground stores path and
 * fileName, which onPostExecute and sendMail later read on the UI thread to build the toast text
 * and the FileProvider URI.
 */
package com.drarodex.app.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.drarodex.app.R;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = ExportDatabaseFileTask.class.getSimpleName();
	/**
	 * True means the app output directory, a progress dialog and an email; false means the public
	 * Downloads folder and a toast.
	 */
	public boolean mail = true;
	private String fileName;
	private String path;
	private DateFormat dateFormat;

	private final ProgressDialog dialog;
	private Context context;

	public ExportDatabaseFileTask(Context context) {
		this.context = context;
		dialog = new ProgressDialog(context);
		// Used only for the date in the email subject.
		dateFormat = Util.getLongDateFormat(context);
	}

	@Override
	protected void onPreExecute() {

		if (mail) {
			dialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(final String... args) {
		File dbFile;
		if (mail) {
			dbFile = new File(FileUtil.getOutputDirectory(context) + "/exported_db/");
		} else {
			dbFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}

		// Kept so sendMail can rebuild the file's full path after the background work ends.
		path = dbFile.getAbsolutePath();
		// create the directory if not exist
		if (!dbFile.exists()) {
			// The mkdirs result is not checked; if the folder is still missing, createNewFile
			// below throws IOException and the task returns false.
			dbFile.mkdirs();
		}

		String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String timeFormat;
		// A time style of 1 gives a 24-hour time such as 14.05.09; any other value gives a 12-hour
		// time with marker, such as 02:05:09 PM.
		if (PreferenceManager.getInstance(context).getTimeStyle() == 1) {
			timeFormat = "HH.mm.ss";
		} else {
			timeFormat = "hh:mm:ss aa";
		}

		dateString = dateString + " " + new SimpleDateFormat(timeFormat).format(new Date());

		fileName = context.getString(R.string.BACKUP_FILE_NAME_PREFIX) + "_"
				+ context.getString(R.string.TITLE_BACKUP_FILE) + "_" + dateString + ".motad";

		// Slashes and colons cannot appear in a file name, so the 12-hour time 02:05:09 PM becomes
		// 02_05_09 PM; slashes in the resource strings are replaced as well.
		fileName = fileName.replace("/", "_").replace(":", "_");

		File file = new File(dbFile, fileName);
		try {
			// Returns false if the file already exists, and the FileOutputStream then truncates
			// it, so a name clash overwrites the older file.
			file.createNewFile();
			OutputStream output = new FileOutputStream(file);
			OutputStreamWriter outputWriter = new OutputStreamWriter(output);
			try {
				DataBackupUtil backup = new DataBackupUtil(context);
				String fileString = backup.createDataString();
				outputWriter.write(fileString);
			} finally {
				// Closing the writer flushes its buffer and also closes the FileOutputStream, and
				// it runs even when building the data string throws.
				outputWriter.close();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	@Override
	protected void onPostExecute(final Boolean success) {

		// The dialog is only shown in mail mode, so in Downloads mode this check is false.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (success) {
			if (mail) {
				sendMail();
			} else {
				Toast.makeText(context, context.getString(R.string.BACKUP_CREATED_MSG)
						+ " : Download/" + fileName, Toast.LENGTH_LONG).show();
			}
		} else {
			Util.showShortToast("Export failed", context);
		}
	}

	private void sendMail() {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");
		String email = PreferenceManager.getInstance(context).getEmail();

		// The stored address is prefilled as the only recipient.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
			email
		});

		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.app_name) + " "
						+ context.getString(R.string.TITLE_BACKUP_FILE) + " "
						+ dateFormat.format(new Date()));

		// The authority must be the one the FileProvider is registered under, otherwise
		// getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, "com.drarodex.app.provider", new File(path
				+ "/" + fileName));

		String emailBody = context.getString(R.string.EXPORT_EMAIL_BODY);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser is given an empty title.
		context.startActivity(Intent.createChooser(emailIntent, ""));

	}
}
