/*
 * Raises the second daily hour or offset alert, following the same steps as Alert1Receiver but
 * under notification id 2, so both alerts can be on screen at once. It computes today's day key,
 * reads today's Schedule and TimeSheets from DataBase and closes it before building the
 * notification. No alert is raised without a schedule, without sheets, or once the last sheet has
 * an end time. Otherwise the intent's alert type picks the title and message shown in the
 * status_offset_reached layout, tapping opens MainActivity, and the device vibrates for 3000 ms.
 */
package com.drarodex.app.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.drarodex.app.MainActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class Alert2Receiver extends BroadcastReceiver {

    /**
     * Intent extra key; the sender is expected to put KEY_ALERT_TYPE_HOUR or KEY_ALERT_TYPE_OFFSET
     * under it.
     */
    public static final String KEY_ALERT_TYPE = "alert_type";
    public static final String KEY_ALERT_TYPE_HOUR = "alert_hour";
    public static final String KEY_ALERT_TYPE_OFFSET = "alert_offset";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(this.getClass().getSimpleName(), "onReceive");

        // Time-of-day fields are cleared and the zone set to GMT before getTimeInMillis, so the
        // value matches the day key used when schedules are looked up.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.setTimeZone(TimeZone.getTimeZone("GMT"));

        DataBase db = new DataBase(context);
        db.open();
        Schedule schedule = db.getSchedule(today.getTimeInMillis());
        // The database is closed before this early return as well as after the sheets are read.
        if(schedule == null) {
            db.close();
            return;
        }

        Vector<TimeSheet> sheets = db.getAllTimeSheet(schedule);
        db.close();
        // No sheets means no work logged today, so the receiver stays silent.
        if(sheets.size() == 0) return;
        // only alert while the last time sheet is still open
        if(sheets.get(sheets.size()-1).getEndTime() != -1)
            return;

        String alertType = intent.getStringExtra(Alert2Receiver.KEY_ALERT_TYPE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.status_offset_reached);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is only available from API 23; earlier releases use flag 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }

        // Exact match on KEY_ALERT_TYPE_HOUR gives the hour texts; every other non-null value
        // falls to the offset texts.
        if(alertType.equals(Alert2Receiver.KEY_ALERT_TYPE_HOUR)) {
            remoteViews.setTextViewText(R.id.tv_title, context.getText(R.string.daily_hour_reached));
            remoteViews.setTextViewText(R.id.tv_msg, context.getText(R.string.daily_hour_reached_msg));
        }
        else {
            remoteViews.setTextViewText(R.id.tv_title, context.getText(R.string.daily_offset_reached));
            remoteViews.setTextViewText(R.id.tv_msg, context.getText(R.string.daily_offset_reached_msg));
        }

        // Legacy path for releases before Honeycomb: a raw Notification carrying the RemoteViews
        // and default lights. Newer releases build through NotificationCompat with auto-cancel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Notification note = new Notification(R.drawable.ic_stat_notification, "Ticker",
                    System.currentTimeMillis() /* notification time */);
            note.contentView = remoteViews;
            note.contentIntent = pendingIntent;
            note.defaults |= Notification.DEFAULT_LIGHTS;
            // Id 2 keeps this alert apart from the one Alert1Receiver posts under id 1; a repeat
            // from this receiver replaces its own previous alert.
            notificationManager.notify(2, note);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final String channelId = "com.example.app.normal_channel";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(true).setOngoing(false).setContentIntent(pendingIntent).setContent(remoteViews).setTicker("Ticker");
            Notification notification = builder.build();
            notificationManager.notify(2, notification);
        }

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(3000);
    }
}
