/*
 * Computes an overtime balance over the schedules fetched for a chosen day and books that balance
 * as one timesheet entry for a chosen reducer activity on a chosen day. Setup loads the enabled
 * activities, keeps those that both reduce overtime and use estimate mode as the choices offered
 * to the user, and restores the last choice from preferences. The calculate button sums the valid
 * entries of each schedule, minus that schedule's offset, into the balance field. The reduce
 * button then writes that balance to the schedule for the timesheet date, creating the schedule if
 * needed, and resets the balance so each calculation is booked at most once. Both dates are held
 * as day keys at 00:00 GMT, and the nested list dialog reports its pick through a callback.
 */
package com.drarodex.app.settings;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.caldroid.CaldroidDialog;
import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Screen that compares a balance up to a range date with a reduction written on a separate
 * timesheet date; both dates and the chosen activity stay on this instance between clicks.
 */
public class ResetOvertimeBalanceActivity extends AbsFragmentActivity implements View.OnClickListener {

    protected DateFormat formatter;
    private TextView tvBalanceAtRange, tvActivity, tvTimeSheetDate, tvDateRange;
    private OvertimeActivity timeSheetActivity;
    /**
     * Both defaults are replaced in onCreate by the GMT day key for today.
     */
    private Date timeSheetDate = new Date(), rangeDate = new Date();
    /**
     * Reducers that also use estimate mode, a subset of activities; the same Vector is handed to
     * the picker dialog by reference, so the dialog shows exactly this list.
     */
    private Vector<OvertimeActivity> reducerActivities = new Vector<>();
    /**
     * Every enabled activity; getActivity searches it, so timesheets of disabled activities are
     * neither counted nor used as reducers.
     */
    private Vector<OvertimeActivity> activities = new Vector<>();
    /**
     * -1 marks "not calculated"; reduceBalance only writes when this is above zero.
     */
    private int balance = -1;
    /**
     * Read once in onCreate and passed to the formatter each time a balance is shown.
     */
    private int totalValueFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_overtime_balance);
        timeSheetActivity = null;
        formatter = Util.getLongDateFormat(this);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The day fields were set in the local zone; switching to GMT before getTime makes the
        // local calendar day read as 00:00 GMT, which is the key used for schedules.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeSheetDate = calendar.getTime();
        // Today's day key, so that the default range holds today in every time zone.
        rangeDate = timeSheetDate;
        // Must run before initView, which reads nothing from it, but before any balance is
        // displayed.
        totalValueFormat = manager.getTotalValueFormat();
        initView();
    }

    @Override
    public void onResume() {
        // Assigns the inherited view field to this layout's root before the base class resumes.
        view = findViewById(R.id.rootlinear);
        super.onResume();
    }

    private void initView() {
        tvDateRange = findViewById(R.id.tv_range_date);
        tvBalanceAtRange = findViewById(R.id.tv_balance_at_range);
        tvActivity = findViewById(R.id.tv_activity);
        tvTimeSheetDate = findViewById(R.id.tv_timesheet_date);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_overtime_balance_range).setOnClickListener(this);
        findViewById(R.id.btn_reduce_overtime_balance).setOnClickListener(this);
        tvDateRange.setOnClickListener(this);
        tvActivity.setOnClickListener(this);
        tvTimeSheetDate.setOnClickListener(this);
        // Both labels start from the defaults chosen in onCreate and are rewritten by each picker.
        tvDateRange.setText(formatter.format(rangeDate));
        tvTimeSheetDate.setText(formatter.format(timeSheetDate));
        DataBase db = new DataBase(this);
        db.open();
        // A local lookup that shadows the inherited manager field; it serves only to read the
        // stored activity id.
        PreferenceManager manager = PreferenceManager.getInstance(this);
        // The stored id restores the previous choice only if that activity is still enabled,
        // reduces overtime and uses estimate mode; otherwise the label shows "-" and
        // timeSheetActivity stays null.
        int id = manager.getResetOvertimeBalanceActivityId();
        activities = db.getAllEnabledActivity();
        for (int i = 0; i < activities.size(); i++) {
            OvertimeActivity activity = activities.get(i);
            if (activity.isOvertimeReduce() && activity.isEstimateMode()) {
                reducerActivities.add(activity);
                if (activity.getId() == id) {
                    timeSheetActivity = activity;
                }
            }
        }
        db.close();
        if (timeSheetActivity != null) {
            tvActivity.setText(timeSheetActivity.getTitle());
        } else {
            tvActivity.setText("-");
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable view from initView maps to one action; a click from any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_activity:
                showActivityPicker();
                break;
            case R.id.tv_range_date:
                showRangeDatePicker();
                break;
            case R.id.btn_overtime_balance_range:
                calculateBalanceAtRange();
                break;
            case R.id.tv_timesheet_date:
                showTimeSheetDatePicker();
                break;
            case R.id.btn_reduce_overtime_balance:
                reduceBalance();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    private void showTimeSheetDatePicker() {
        // From Android M the platform DatePickerDialog is used, and below that the Caldroid dialog
        // with its own listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Calendar selectedDate = Calendar.getInstance();
            // Preselects the current timesheet day; the calendar is in the local zone, so the day
            // shown can differ from the GMT key near midnight.
            selectedDate.setTime(timeSheetDate);
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(Calendar.YEAR, year);
                    selectedDate.set(Calendar.MONTH, month);
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The schedule key: the picked local date at 00:00 GMT, as in onCreate.
                    selectedDate.set(Calendar.MILLISECOND, 0);
                    selectedDate.set(Calendar.SECOND, 0);
                    selectedDate.set(Calendar.MINUTE, 0);
                    selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                    selectedDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                    timeSheetDate = selectedDate.getTime();
                    tvTimeSheetDate.setText(formatter.format(timeSheetDate));
                }
            }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // caldroid
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(timeSheetDate);
            selectedDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Calendar.MONTH is 0-based, so 1 is added to pass the 1-based month this dialog
            // takes.
            CaldroidDialog caldroidFragment = CaldroidDialog.newInstance(this, getString(R.string.dateSelectMsg), (selectedDate.get(Calendar.MONTH) + 1), selectedDate.get(Calendar.YEAR));
            caldroidFragment.setSelectedDates(selectedDate.getTime(), selectedDate.getTime());
            caldroidFragment.show();
            // The listener is attached after show; the selection is handled in
            // timeSheetDateCalListener.
            caldroidFragment.setCaldroidListener(timeSheetDateCalListener);
        }
    }

    private void showActivityPicker() {
        ActivityList list = new ActivityList(new ActivityList.OnListItemClickListener() {
            @Override
            public void onClick(OvertimeActivity selectedActivity) {
                // Kept in the field for display, while the persisted id below is what
                // reduceBalance actually reads.
                timeSheetActivity = selectedActivity;
                tvActivity.setText(timeSheetActivity.getTitle());
                PreferenceManager.getInstance(ResetOvertimeBalanceActivity.this).setResetOvertimeBalanceActivityId(timeSheetActivity.getId());
            }
        }, reducerActivities);
        // The tag names this dialog in the fragment manager.
        list.show(getSupportFragmentManager(), "ResetOvertimeBalance");
    }

    private void showRangeDatePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(rangeDate);
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    // The picked day is fixed at 23:00 local fields read as GMT, then cut back to
                    // midnight by the format and parse round trip below.
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // Formatting as day, month and year in GMT and parsing back drops the time of
                    // day: a pick of day D gives D at 23:00 GMT, the string for D, and then D at
                    // 00:00 GMT.
                    SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
                    parser.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String dateStr = parser.format(calendar.getTime());
                    try {
                        rangeDate = parser.parse(dateStr);
                        tvDateRange.setText(formatter.format(rangeDate));
                    } catch (ParseException e) {
                        // On a parse failure rangeDate and its label keep their previous value.
                        e.printStackTrace();
                    }
                }
            }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // caldroid
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(rangeDate);
            selectedDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            CaldroidDialog caldroidFragment = CaldroidDialog.newInstance(this, getString(R.string.dateSelectMsg), (selectedDate.get(Calendar.MONTH) + 1), selectedDate.get(Calendar.YEAR));
            caldroidFragment.setSelectedDates(selectedDate.getTime(), selectedDate.getTime());
            caldroidFragment.show();
            // Range picks from Caldroid go through dateRangeCallListener, which also sets
            // rangeDate.
            caldroidFragment.setCaldroidListener(dateRangeCallListener);
        }
    }

    private void reduceBalance() {
        // balance starts at -1, is set by calculateBalanceAtRange and goes back to -1 once reduced,
        // so nothing is written until a positive balance has been calculated anew.
        if (balance > 0) {
            DataBase db = new DataBase(this);
            db.open();
            // Schedules are looked up by the millisecond value of the GMT day key.
            Schedule schedule = db.getSchedule(timeSheetDate.getTime());
            if (schedule == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                calendar.setTime(timeSheetDate);
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                // A new schedule is created when none exists for the day, and the returned object
                // supplies the id for the sheet below.
                schedule = db.insertSchedule(new Schedule(0, timeSheetDate.getTime()));
            } else {
                Vector<TimeSheet> sheets = db.getAllTimeSheet(schedule);
                // An existing schedule with no sheets has its offset cleared;
                // calculateBalanceAtRange subtracts a schedule's offset once it has a valid entry,
                // so this stops the inserted reduction from being cut by that offset.
                if (sheets.size() <= 0) {
                    schedule.setOffset(0);
                    db.updateSchedule(schedule);
                }
            }
            // Looks up the persisted id among all enabled activities; if nothing was ever chosen,
            // or the choice is no longer enabled, nothing is inserted and the balance stays set
            // for another try.
            OvertimeActivity activity = getActivity(PreferenceManager.getInstance(this).getResetOvertimeBalanceActivityId());
            if (null != activity) {
                // The calculated balance is stored as the sheet's value, tied to the chosen
                // activity and the schedule's id; the -1 arguments sit where
                // calculateBalanceAtRange reads unset fields as negative.
                TimeSheet sheet = new TimeSheet(-1.0F, "", -1, -1, balance, -1, 0, activity.getId(), schedule.getId(),
                        TimeSheet.CheckInOutButtonColor.GREY , TimeSheet.CheckInOutButtonColor.GREY );
                db.insertTimesheet(sheet);
                // Resetting to -1 means another click needs a fresh calculation, so one balance
                // cannot be booked twice.
                balance = -1;
                Toast.makeText(this, getString(R.string.time_sheet_insert_msg), Toast.LENGTH_LONG).show();
            } else {
                Log.e(getClass().getSimpleName(), "Null Activity");
            }
            db.close();
        } else {
            Toast.makeText(this, getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
        }
    }

    private OvertimeActivity getActivity(int id) {
        // Linear search; the first activity with a matching id wins, and null means the id is not
        // among the enabled activities.
        for (int j = 0; j < activities.size(); j++) {
            OvertimeActivity currActivity = activities.get(j);
            if (currActivity.getId() == id)
                return currActivity;
        }
        return null;
    }

    private void calculateBalanceAtRange() {
        // Time style 2 selects 24-hour output when the balance is displayed.
        boolean style_24 = (manager.getTimeStyle() == 2);
        // Reset to 0 before summing, so a calculation with no schedules shows zero and
        // reduceBalance will refuse it.
        balance = 0;
        DataBase db = new DataBase(this);
        db.open();
        // The range date's key is the only filter passed to the database; which schedules come
        // back is decided there.
        Vector<Schedule> schedules = db.getAllSchedule(rangeDate.getTime());
        for (int i = 0; i < schedules.size(); i++) {
            Schedule currSchedule = schedules.get(i);
            Vector<TimeSheet> sheets = db.getAllTimeSheet(currSchedule);
            if (sheets.size() > 0) {
                int offset = currSchedule.getOffset(), value = 0;
                boolean entryFound = false, flag = true;
                for (int j = 0; j < sheets.size(); j++) {
                    TimeSheet currSheet = sheets.get(j);
                    OvertimeActivity currActivity = getActivity(currSheet.getActivityId());
                    // Sheets whose activity is disabled or removed are skipped entirely and cannot
                    // mark the schedule as having an entry.
                    if (null == currActivity) {
                        continue;
                    }
                    boolean validEntry;
                    // Flat activities need a non-negative flat time, and timed ones need both
                    // start and end non-negative; negative values mean the field is unset.
                    if (currActivity.isFlatMode()) {
                        validEntry = (currSheet.getFlatTime() >= 0);
                    } else {
                        validEntry = (currSheet.getStartTime() >= 0 && currSheet.getEndTime() >= 0);
                    }
                    if (!validEntry)
                        continue;
                    else if (flag) {
                        // we have got one entry
                        entryFound = true;
                        flag = false;
                    }
                    // Valid entries of non-estimate activities still set entryFound, so the offset
                    // is subtracted even when they add nothing to value.
                    if (currActivity.isEstimateMode()) {
                        if (currActivity.isFlatMode()) {
                            // Flat values are added, or subtracted for reducer activities; this is
                            // how a sheet written by reduceBalance lowers later balances if its
                            // activity is flat.
                            if (currActivity.isOvertimeReduce())
                                value -= currSheet.getFlatTime();
                            else
                                value += currSheet.getFlatTime();
                        } else {
                            int diff;
                            // entry spanning midnight: 1440 minutes per day
                            if (currSheet.getEndTime() < currSheet.getStartTime())
                                diff = ((1440 - currSheet.getStartTime()) + currSheet.getEndTime());
                            else
                                diff = (currSheet.getEndTime() - currSheet.getStartTime());
                            // Minutes are weighted by the hourly rate and the running total is
                            // truncated to int after each step, so fractions are lost per sheet.
                            value = (int) (value + diff * currActivity.getHourlyRate());
                            // Break minutes are subtracted with the same rate, and only when
                            // positive.
                            if (currSheet.getBreakTime() > 0)
                                value = (int) (value - currSheet.getBreakTime() * currActivity.getHourlyRate());
                        }
                    }
                }
                // A schedule with no valid entry adds nothing, its offset included; otherwise
                // value 480 with offset 480 adds 0.
                if (entryFound) {
                    balance += (value - offset);
                }
            }
        }
        db.close();
        // The result is shown but not saved; only the balance field carries it to reduceBalance.
        tvBalanceAtRange.setText(Util.convertPeriodToString(balance, style_24, totalValueFormat));
    }

    /**
     * Caldroid handler for the timesheet date: the picked date's fields become a midnight GMT key,
     * are cut to day precision by the same round trip, and the dialog closes whether parsing
     * worked or not.
     */
    final CaldroidDialog.CaldroidDialogListener timeSheetDateCalListener = new CaldroidDialog.CaldroidDialogListener() {
        @Override
        public void onSelectDate(Date date, View view, final CaldroidDialog dialog) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStr = parser.format(cal.getTime());
            try {
                timeSheetDate = parser.parse(dateStr);
                tvTimeSheetDate.setText(formatter.format(timeSheetDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // Only logs month changes; the selection itself is unaffected.
            Util.Log("month: " + month + " year: " + year);
        }
    };

    /**
     * Caldroid handler for the range date, with the same 23:00 then round trip steps as the
     * platform picker, so both paths store a midnight GMT key.
     */
    private final CaldroidDialog.CaldroidDialogListener dateRangeCallListener = new CaldroidDialog.CaldroidDialogListener() {
        @Override
        public void onSelectDate(Date date, View view, final CaldroidDialog dialog) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStr = parser.format(cal.getTime());
            try {
                rangeDate = parser.parse(dateStr);
                tvDateRange.setText(formatter.format(rangeDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }
    };

    /**
     * Dialog listing the reducer activities; a row tap reports the activity to the callback and
     * closes the dialog.
     */
    public static class ActivityList extends DialogFragment implements AdapterView.OnItemClickListener {

        private ActivityListAdapter adapter;
        private Vector<OvertimeActivity> reducerActivities;
        private OnListItemClickListener listener;

        /**
         * A public no-arg constructor is required so the framework can re-create the fragment. On
         * that path listener and reducerActivities stay null, and the list closes.
         */
        public ActivityList() {
        }

        /**
         * Both arguments are kept only in fields, so they exist only while this instance lives.
         */
        public ActivityList(OnListItemClickListener listener, Vector<OvertimeActivity> reducerActivities) {
            this.listener = listener;
            this.reducerActivities = reducerActivities;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (reducerActivities == null) {
                // With no list, no dialog window is shown and the fragment removes itself, even if
                // its state has already been saved.
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Matches the onCreate check: with no list there is nothing to inflate.
            if (reducerActivities == null) {
                return null;
            }
            View view = inflater.inflate(R.layout.activity_list_dialog, container, false);
            ListView listView = view.findViewById(R.id.activityListDialogListView);
            TextView emptyView = view.findViewById(R.id.empty_list_view);
            // The empty view takes over when no reducer activity exists, which happens when no
            // enabled activity both reduces and uses estimate mode.
            emptyView.setText("No Balance reducer activity found!");
            listView.setEmptyView(view.findViewById(R.id.empty_list_view));
            // The resource id 0 is never used, because getView inflates its own row layout and the
            // count and items come from reducerActivities rather than the adapter's own storage.
            listView.setAdapter(adapter = new ActivityListAdapter(getContext(), 0));
            listView.setOnItemClickListener(this);
            // The title is set on the dialog window, which exists here because onCreate only turns
            // dialog mode off when the list is missing.
            getDialog().setTitle(getString(R.string.activitySelectMsg));
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The callback runs before dismiss, so the activity label and stored preference are
            // updated as the dialog closes.
            listener.onClick(adapter.getItem(position));
            dismiss();
        }

        public interface OnListItemClickListener {
            void onClick(OvertimeActivity selectedActivity);
        }

        /**
         * Non-static, so it reads the enclosing fragment's reducerActivities directly; any change
         * to that Vector shows up on the next refresh.
         */
        public class ActivityListAdapter extends ArrayAdapter<OvertimeActivity> {

            public ActivityListAdapter(Context context, int resource) {
                super(context, resource);
            }

            @Override
            public int getCount() {
                return reducerActivities.size();
            }

            @Override
            public OvertimeActivity getItem(int position) {
                return reducerActivities.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Rows are reused when the list supplies a convertView, and only new rows are
                // inflated.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, using the platform's single-text row whose text1
                    // view shows the title.
                    view = inflater.inflate(android.R.layout.simple_list_item_1, null);
                } else {
                    view = convertView;
                }
                TextView tvActivity = view.findViewById(android.R.id.text1);
                OvertimeActivity activity = getItem(position);
                tvActivity.setText(activity.getTitle());
                return view;
            }
        }
    }
}
