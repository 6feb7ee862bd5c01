/*
 * Lets the user pick a start and end day and, after a warning dialog is confirmed, deletes every
 * schedule in that range along with each schedule's timesheets. Both day fields start at today.
 * Tapping either label opens a date picker: the platform DatePickerDialog from Android M up, and a
 * Caldroid dialog below that. The chosen Date replaces fromDate or toDate and refreshes its label.
 * The database is opened in onResume and closed in onPause, so the database calls here rely on the
 * activity being resumed.
 */
package com.drarodex.app.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.caldroid.CaldroidDialog;
import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.utils.Util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class ResetTimesheetsActivity extends AbsFragmentActivity {

	/**
	 * Created once in onCreate, then opened and closed again with each resume and pause rather
	 * than kept open.
	 */
	private DataBase dataBase;

	/**
	 * Both bounds default to the moment the activity is created. Only their calendar day matters,
	 * because dayKey drops the time of day before the query.
	 */
	private Date fromDate = new Date();
	private Date toDate = new Date();
	/**
	 * The device's short date format, set in onCreate and used for both labels on start and after
	 * every pick.
	 */
	protected DateFormat formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		dataBase = new DataBase(this);

		formatter = android.text.format.DateFormat.getDateFormat(this);
		TextView startDay = findViewById(R.id.resetStartDateTv);
		TextView endDay = findViewById(R.id.resetEndDateTv);
		startDay.setText(formatter.format(fromDate));
		endDay.setText(formatter.format(toDate));
		startDay.setOnClickListener(v -> onStartDayTvClicked(v));

		endDay.setOnClickListener(v -> onEndDayTvClicked(v));
	}

	@Override
	protected void onPause() {
		// Paired with open() in onResume, so a pause and resume cycle reopens this same DataBase
		// instance.
		dataBase.close();
		super.onPause();
	}

	@Override
	protected void onResume() {

		// view is an inherited field, pointed at this layout's root on every resume.
		view = findViewById(R.id.rootlinear);
		dataBase.open();
		super.onResume();
	}

	public void onBackBtnClicked(View v) {
		onBackPressed();
	}

	/**
	 * Confirmation step before anything is deleted. Only the positive button calls reset; cancel
	 * just dismisses.
	 */
	private void showWarningDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.DELETE));
		dialog.setMessage(getString(R.string.DELETE_MESSAGE));
		dialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						reset();
					}
				}).run();
				// The custom toast layout is inflated with the toast container as parent and shows
				// the removal message at the bottom for the long duration.
				View layout = getLayoutInflater().inflate(R.layout.toast_view, (ViewGroup) findViewById(R.id.toastPain));
				((TextView) layout.findViewById(R.id.toastTVid)).setText(getString(R.string.timesheetRemoveMsg));
				Toast toast = new Toast(ResetTimesheetsActivity.this);
				toast.setView(layout);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Schedules are keyed by their local date at 00:00 GMT, so both ends are turned into those
	 * keys and the range holds both picked days.
	 */
	private void reset() {
		// The range query uses day keys. The time of day held in fromDate and toDate, which picks
		// leave at the current clock time, does not change which schedules match. An empty result
		// skips both loops.
		Vector<Schedule> scheduleVec = dataBase.getAllSchedule(dayKey(fromDate), dayKey(toDate));
		for (int i = 0; i < scheduleVec.size(); i++) {
			Schedule s = scheduleVec.get(i);
			// Each schedule's timesheets are deleted before the schedule row itself.
			Vector<TimeSheet> vec = dataBase.getAllTimeSheet(s);
			for (int j = 0; j < vec.size(); j++) {
				TimeSheet t = vec.get(j);
				dataBase.deleteTimesheet(t);
			}
			dataBase.deleteSchedule(s);
		}
	}

	/**
	 * setTime computes the fields in the device zone and the time-of-day fields are zeroed.
	 * Switching to GMT then makes getTimeInMillis read that same year, month and day as GMT
	 * midnight. Example: 01:00 local in a GMT+2 zone is 23:00 GMT of the previous day, yet the key
	 * is midnight GMT of the local day.
	 */
	private long dayKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		return cal.getTimeInMillis();
	}

	public void onGoBtnClicked(View v) {
		showWarningDialog();

	}

	public void onEndDayTvClicked(View v) {
		// From Android M up, the platform picker opens on the current toDate. Older versions use
		// the Caldroid dialog, which opens on today's month instead and reports through todateCal.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			Calendar cal = Calendar.getInstance();
			cal.setTime(toDate);
			DatePickerDialog dia = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					// Only year, month and day are replaced, so toDate keeps the current time of
					// day, which dayKey removes later.
					Calendar cal1 = Calendar.getInstance();
					cal1.set(Calendar.YEAR,year);
					cal1.set(Calendar.MONTH,month);
					cal1.set(Calendar.DAY_OF_MONTH,dayOfMonth);
					toDate = cal1.getTime();
					((TextView) findViewById(R.id.resetEndDateTv)).setText(formatter.format(toDate));
				}
			},cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
			dia.show();
		}else {
			Calendar cal = Calendar.getInstance();
			CaldroidDialog dialog = CaldroidDialog.newInstance(this,
					getString(R.string.dateSelectMsg),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.YEAR));
			dialog.show();
			// The listener is attached after show(), and the pick is handled by todateCal.
			dialog.setCaldroidListener(todateCal);
		}
	}

	public void onStartDayTvClicked(View v) {
		// Same flow as onEndDayTvClicked, but for fromDate, its label and fromdateCal.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			Calendar cal = Calendar.getInstance();
			cal.setTime(fromDate);
			DatePickerDialog dia = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					Calendar cal1 = Calendar.getInstance();
					cal1.set(Calendar.YEAR,year);
					cal1.set(Calendar.MONTH,month);
					cal1.set(Calendar.DAY_OF_MONTH,dayOfMonth);
					fromDate = cal1.getTime();
					((TextView) findViewById(R.id.resetStartDateTv)).setText(formatter.format(fromDate));
				}
			},cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
			dia.show();
		}else {
			Calendar cal = Calendar.getInstance();
			CaldroidDialog dialog = CaldroidDialog.newInstance(this,
					getString(R.string.dateSelectMsg),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.YEAR));
			dialog.show();
			dialog.setCaldroidListener(fromdateCal);
		}
	}

	/**
	 * Caldroid callback for the start day: it stores the date, refreshes the label and closes the
	 * dialog. Month changes are only logged.
	 */
	private final CaldroidDialog.CaldroidDialogListener fromdateCal = new CaldroidDialog.CaldroidDialogListener() {

		@Override
		public void onSelectDate(Date date, View view, CaldroidDialog dialog) {
			fromDate = date;
			((TextView) findViewById(R.id.resetStartDateTv)).setText(formatter.format(date));
			dialog.dismiss();
		}

		@Override
		public void onChangeMonth(int month, int year) {
			Util.Log("month: " + month + " year: " + year);
		}
	};
	/**
	 * Counterpart of fromdateCal for toDate and the end-day label.
	 */
	private final CaldroidDialog.CaldroidDialogListener todateCal = new CaldroidDialog.CaldroidDialogListener() {

		@Override
		public void onSelectDate(Date date, View view, CaldroidDialog dialog) {
			toDate = date;
			((TextView) findViewById(R.id.resetEndDateTv)).setText(formatter.format(date));
			dialog.dismiss();
		}

		@Override
		public void onChangeMonth(int month, int year) {
			Util.Log("month: " + month + " year: " + year);
		}
	};
}
