package com.drarodex.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarodex.app.notification.AlertNotificationUpdater;
import com.drarodex.app.notification.NotificationService;
import com.drarodex.app.utils.PreferenceManager;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive (Context context, Intent intent) {
		PreferenceManager r = PreferenceManager.getInstance(context);
		
		// Acts only when the timer is enabled and the service is not running: the status
		// notification is posted again for the new day, without starting the service.
		if(!NotificationService.running && r.isTimerEnabled()) {
			AlertNotificationUpdater.getInstance().reload(context);
		}
	}
}
