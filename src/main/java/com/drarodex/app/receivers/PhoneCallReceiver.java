/*
 * Reacts to phone call state broadcasts. When a call ends (idle), it looks up today's Schedule and
 * refreshes the status notification through AlertNotificationUpdater, with the database open only
 * for that call. When a call rings or is answered, it stops NotificationService if that service is
 * running.
 */
package com.drarodex.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.notification.AlertNotificationUpdater;
import com.drarodex.app.notification.NotificationService;

import java.util.Calendar;
import java.util.TimeZone;

public class PhoneCallReceiver extends BroadcastReceiver {

	private static Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PhoneCallReceiver.context = context;
		// Any exception from handleCallState, such as a broadcast without EXTRA_STATE, is
		// swallowed so the receiver ends quietly.
		try {
			handleCallState(context, intent);
		} catch (Exception e) {
			// errors are ignored
		}
	}
	
    private void handleCallState(Context context, Intent intent) {
    	TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 

        Bundle bundle = intent.getExtras();

        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        // Same day key as the alert receivers: local midnight read after the zone is set to GMT.
        if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
        	Calendar today = Calendar.getInstance();
    		today.set(Calendar.MILLISECOND, 0);
    		today.set(Calendar.SECOND, 0);
    		today.set(Calendar.MINUTE, 0);
    		today.set(Calendar.HOUR_OF_DAY, 0);
    		today.setTimeZone(TimeZone.getTimeZone("GMT"));
    		DataBase db = new DataBase(context);
    		db.open();
    		Schedule schedule = db.getSchedule(today.getTimeInMillis());
    		if(schedule != null) {
    			// update receives the still-open db, so the database is closed only after the
    			// update returns.
    			AlertNotificationUpdater.getInstance().update(context, db, schedule);
    		}
    		db.close();
        }
        else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
        	// Answering a call and an incoming ring are handled the same way: the running
        	// notification service is stopped.
        	if(NotificationService.running)
        		NotificationService.stopNotificationService(context);
        }
        else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) { 
        	if(NotificationService.running)
        		NotificationService.stopNotificationService(context);
        }
    }
}
