package com.drarodex.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class NewWidgetProvider extends AppWidgetProvider {

    private static final String TAG = NewWidgetProvider.class.getName();

    /**
     * Refreshes all widgets of this provider on every received broadcast, if any remain
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        AppWidgetManager am = AppWidgetManager.getInstance(context);
        // Runs for every action after super has dispatched it, while a widget remains.
        int[] AllAppWidgetIds = am.getAppWidgetIds(new ComponentName(context, NewWidgetProvider.class));
        if (AllAppWidgetIds.length > 0) {
            onUpdate(context, am, AllAppWidgetIds);
        }
    }

    /**
     * Stops the update service when widgets are deleted
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Intent stopIntent = new Intent(context.getApplicationContext(), WidgetUpdateService.class);
        stopIntent.setAction("com.drarodex.app.widget.ACTION_UPDATE");
        stopIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // stopService matches by component only; the action and ids do not limit what is stopped.
        context.stopService(stopIntent);
    }

    /**
     * Starts the update service in the foreground for all widgets of this provider
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");

        // Ignores the given ids so the service always receives every widget of this provider.
        int[] AllAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewWidgetProvider.class));

        Intent updaterIntent = new Intent(context.getApplicationContext(), WidgetUpdateService.class);
        updaterIntent.setAction("com.drarodex.app.widget.ACTION_UPDATE");
        updaterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AllAppWidgetIds);
        // From Android 8.0 the service must call startForeground soon after starting, or the
        // system stops the app.
        ContextCompat.startForegroundService(context, updaterIntent);
    }

    /**
     * Stops the update service, so the widget does not read while a restore rewrites the tables.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context.getApplicationContext(), WidgetUpdateService.class));
    }

}
