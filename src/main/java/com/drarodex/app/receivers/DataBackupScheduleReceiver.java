/*
 * Starts a data backup when today is enabled in the weekly backup schedule and the cloud item is
 * purchased. Destination 0 sends it to Dropbox once a stored credential exists; any other
 * destination writes a local backup, but only if a local directory is set.
 */
package com.drarodex.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarodex.app.settings.CreateDropBoxBackup;
import com.drarodex.app.settings.CreateLocalBackupTask;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.dropbox.DropboxClientFactory;
import com.drarodex.app.utils.dropbox.DropboxFactoryHelper;
import com.dropbox.core.v2.DbxClientV2;

import java.util.Calendar;
import java.util.Date;

public class DataBackupScheduleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// check Enabled BackUp Schedules
		Calendar cal = Calendar.getInstance();
	    cal.setTime(new Date());
		// index 0 = Monday ... 6 = Sunday
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 2;
		// Calendar counts Sunday as 1 and Monday as 2, so subtracting 2 gives Monday 0 and
		// Saturday 5; Sunday gives -1 and is moved to 6.
		if(dayOfWeek < 0) dayOfWeek = 6;
		
		PreferenceManager r = PreferenceManager.getInstance(context);
		if(r.getBackUpSchedulesBool()[dayOfWeek] 
				&& r.isPurchasedItem3_CLOUD()) {
			if (r.getDataBackUpDestination() == 0) {
				//check if it is logged in or not at the moment
				DropboxFactoryHelper.dropBoxCheckOnResume(context);
				// The client is fetched after dropBoxCheckOnResume, which runs first so the login
				// state is current when the credential is checked below.
				DbxClientV2 mDbxClient = DropboxClientFactory.getClient();
				//if it is logged in
				if (DropboxFactoryHelper.getLocalCredential(context) != null) {
					new CreateDropBoxBackup(context, mDbxClient, false, null).execute();
				}
			} else {
				// With no local directory chosen, the local backup is skipped instead of writing
				// to an unset path.
				if (!TextUtils.isEmpty(r.getLocalDirectory())) {
					new CreateLocalBackupTask(context, false, null).execute();
				}
			}
		}
	}
	
}
