/*
 * Shows the main screen: a container whose page the time sheet and help tabs swap, plus two tabs
 * that open item dialogs. Picking a report chains two date pickers and, for the activity report, a
 * filter dialog, then starts the report screen with the chosen range in its extras. Picking a
 * setting starts that setting's screen, lists the templates in a dialog, or switches the status
 * notification. Preferences come from the inherited manager, which the base onCreate sets before
 * any of this runs. The database is opened and closed around each read.
 */
package com.drarodex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarodex.app.database.DataBase;
import com.drarodex.app.help.HelpFragment;
import com.drarodex.app.model.MyTemplate;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.notification.NotificationService;
import com.drarodex.app.reports.ActivitySpinnerAdapter;
import com.drarodex.app.reports.activity.ActivityReportActivity;
import com.drarodex.app.reports.myovertime.MyOvertimeActivity;
import com.drarodex.app.settings.DropBox;
import com.drarodex.app.settings.ExportMailActivity;
import com.drarodex.app.settings.OvertimeActListActivity;
import com.drarodex.app.settings.ResetOvertimeBalanceActivity;
import com.drarodex.app.settings.ResetTimesheetsActivity;
import com.drarodex.app.settings.TemplateDetailsActivity;
import com.drarodex.app.settings.setworkingdays.SetWorkingDaysActivity;
import com.drarodex.app.timesheet.TemplateList;
import com.drarodex.app.timesheet.TimeSheetFragment;
import com.drarodex.app.utils.BooleanArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Main screen: a content area with the time sheet (shown first) or the help page, and lists that
 * open the report and settings screens.
 */
public class MainActivity extends AbsFragmentActivity implements View.OnClickListener {

    private static final int REQUEST_POST_NOTIFICATIONS = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.tab_timesheet).setOnClickListener(this);
        findViewById(R.id.tab_reports).setOnClickListener(this);
        findViewById(R.id.tab_settings).setOnClickListener(this);
        findViewById(R.id.tab_help).setOnClickListener(this);
        // On a recreation the fragment manager puts back the page that was shown, so the time
        // sheet is added only on a fresh start; replacing it again would drop the restored page's
        // state.
        if (savedInstanceState == null) {
            showPage(new TimeSheetFragment());
        }
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each tab is told apart by its view id; the time sheet and help tabs build a new page on
        // each click, so going back to a tab starts it fresh.
        int id = v.getId();
        if (id == R.id.tab_timesheet) {
            showPage(new TimeSheetFragment());
        } else if (id == R.id.tab_help) {
            showPage(new HelpFragment());
        } else if (id == R.id.tab_reports) {
            // The list item's index goes to pickReportRange: 0 is the activity report, and any
            // other index is the overtime report.
            new AlertDialog.Builder(this)
                    .setItems(R.array.main_reports, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pickReportRange(which);
                        }
                    }).show();
        } else if (id == R.id.tab_settings) {
            // Index 7 is the status notification; indexes 0 to 6 are looked up in openSettings.
            new AlertDialog.Builder(this)
                    .setItems(R.array.main_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openSettings(which);
                        }
                    }).show();
        }
    }

    private void showPage(Fragment page) {
        // replace removes whatever page the container held, and no back stack entry is added, so
        // Back leaves the screen instead of returning to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, page).commit();
    }

    private void openSettings(int which) {
        // Handled before the array lookup, because the array has entries only for indexes 0 to 6.
        if (which == 7) {
            pickStatusNotification();
            return;
        }
        // The array index is the settings item index; the null at 2 sends that item to the
        // template list below.
        Class<?>[] screens = {SetWorkingDaysActivity.class, OvertimeActListActivity.class, null,
                ExportMailActivity.class, DropBox.class, ResetOvertimeBalanceActivity.class,
                ResetTimesheetsActivity.class};
        if (screens[which] != null) {
            startActivity(new Intent(this, screens[which]));
            return;
        }
        // The templates are read once, before the dialog shows, and the database is closed again
        // straight after.
        DataBase dataBase = new DataBase(this);
        dataBase.open();
        final Vector<MyTemplate> templates = dataBase.getAllTemplates();
        dataBase.close();
        TemplateList templateList = new TemplateList(this, templates);
        templateList.show(getSupportFragmentManager(), "TemplateList");
        // position is used as an index into the templates vector handed to the list, and that
        // template is sent to the details screen under the template_id extra.
        templateList.setTemplateListListerner(new TemplateList.TemplateListListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent(MainActivity.this, TemplateDetailsActivity.class);
                intent.putExtra("template_id", templates.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Off or on, the current state checked. On starts the status notification's service (asking
     * for the notification permission on Android 13 and later); off stops it and removes the
     * notification, which the service also posts outside its foreground run.
     */
    private void pickStatusNotification() {
        // The checked row comes from the stored timer flag: 1 when it is enabled, 0 otherwise. The
        // dialog closes on the first tap.
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_status_notification)
                .setSingleChoiceItems(R.array.main_status_notification_states, manager.isTimerEnabled() ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The flag is saved before the service is touched, for either
                                // choice.
                                manager.setTimerEnabled(which == 1);
                                if (which == 0) {
                                    // Stopping the service alone can leave its last notification
                                    // showing, so that notification is also cancelled by the id
                                    // the service posts under.
                                    NotificationService.stopNotificationService(MainActivity.this);
                                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                                            .cancel(NotificationService.FOREGROUND_SERVICE);
                                    return;
                                }
                                // Only Android 13 and later need this runtime permission; on older
                                // versions, or when it is already granted, no request is made.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                        && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
                                }
                                // requestPermissions returns without waiting for the answer, so
                                // the service starts in the same tap either way.
                                NotificationService.startNotificationService(MainActivity.this);
                            }
                        }).show();
    }

    /**
     * A start day, then an end day; each report gets them under its own keys.
     */
    private void pickReportRange(final int report) {
        // The start picker opens on the stored start day. The end picker opens only after a start
        // is set, so dismissing the first picker ends the flow with nothing launched.
        pickDay(manager.getReportStartDay(), new DayListener() {
            @Override
            public void onDay(final long start) {
                pickDay(manager.getReportEndDay(), new DayListener() {
                    @Override
                    public void onDay(long end) {
                        // For example, the first reports item (0) leads to the filter dialog;
                        // every other index starts MyOvertimeActivity with start and end in
                        // milliseconds.
                        if (report == 0) {
                            pickActivityFilter(start, end);
                        } else {
                            Intent intent = new Intent(MainActivity.this, MyOvertimeActivity.class);
                            intent.putExtra(MyOvertimeActivity.KEY_START_DATE_MILI, start);
                            intent.putExtra(MyOvertimeActivity.KEY_END_DATE_MILI, end);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * The activity report's filter: "All" (position 0) means no filter.
     */
    private void pickActivityFilter(final long start, final long end) {
        // The activities are read once to fill the spinner; disabled ones are included, because
        // getAllActivity does not filter.
        DataBase dataBase = new DataBase(this);
        dataBase.open();
        Vector<OvertimeActivity> activities = dataBase.getAllActivity();
        dataBase.close();
        final Spinner spinner = new Spinner(this);
        final ActivitySpinnerAdapter adapter = new ActivitySpinnerAdapter(this, activities);
        spinner.setAdapter(adapter);
        new AlertDialog.Builder(this)
                .setView(spinner)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<OvertimeActivity> filter = new ArrayList<>();
                        int position = spinner.getSelectedItemPosition();
                        // An empty list tells the report there is no filter; position 2, for
                        // example, adds just the activity the adapter holds at that position.
                        if (position > 0) {
                            filter.add(adapter.getItem(position));
                        }
                        Intent intent = new Intent(MainActivity.this, ActivityReportActivity.class);
                        intent.putExtra(ActivityReportActivity.KEY_START_DATE_MILI, start);
                        intent.putExtra(ActivityReportActivity.KEY_END_DATE_MILI, end);
                        intent.putParcelableArrayListExtra(ActivityReportActivity.KEY_ID, filter);
                        // The current report option flags are read from preferences when OK is
                        // pressed and sent wrapped in a BooleanArray.
                        intent.putExtra(ActivityReportActivity.KEY_ENABLED, new BooleanArray(manager.getReportOptionsState()));
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Callback for a picked day, given as milliseconds at midnight GMT.
     */
    private interface DayListener {
        void onDay(long day);
    }

    /**
     * Opens at the given day (midnight GMT) and answers midnight GMT of the picked date, the way
     * schedules are keyed.
     */
    private void pickDay(long day, final DayListener listener) {
        // Year, month and day are read in GMT so that a midnight-GMT value opens on its own date;
        // read in a zone west of GMT, it would show the day before.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(day);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                // clear() drops the current time of day and the milliseconds, so the result is
                // exactly midnight; picking the day after a midnight value gives that value plus
                // 86,400,000.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                listener.onDay(picked.getTimeInMillis());
            }
        }, gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH)).show();
    }
}
