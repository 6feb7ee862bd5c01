/*
 * Shows and edits one overtime condition per weekday, read through getCondition2(), for the seven
 * WorkingDayItem objects passed in the fragment arguments. Each day has three labels: the
 * condition type, its start value (a clock time or an hour count), and a pay factor. newInstance
 * packs the list. onViewCreated binds the views, reads the list and the period format, and fills
 * the labels. After that, each tap is routed by view id to one of three dialogs. Each dialog
 * writes straight into that day's Condition object and rewrites the tapped label, so the Condition
 * objects in workingDayItems carry every edit.
 */
package com.drarodex.app.settings.setworkingdays;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarodex.app.AbsFragment;
import com.drarodex.app.R;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.Util;
import com.drarodex.app.view.OvertimeTimePickerDialog;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class SetworkingDaysFragment3 extends AbsFragment {

	/**
	 * Filled from the arguments in onViewCreated, so it is null before the view exists. It needs
	 * at least seven items: index 0 is Sunday, and indexes 1 to 6 are Monday to Saturday.
	 */
	private ArrayList<WorkingDayItem> workingDayItems;
	
	/**
	 * Type labels. A tap opens ConditionDialog, which can change the type and then refresh all
	 * three labels of that day.
	 */
	@BindView(R.id.mondayCondition2Tv) TextView mondayCondition2Tv;
	@BindView(R.id.tuesdayCondition2Tv) TextView tuesdayCondition2Tv;
	@BindView(R.id.wednesdayCondition2Tv) TextView wednesdayCondition2Tv;
	@BindView(R.id.thursdayCondition2Tv) TextView thursdayCondition2Tv;
	@BindView(R.id.fridayCondition2Tv) TextView fridayCondition2Tv;
	@BindView(R.id.saturdayCondition2Tv) TextView saturdayCondition2Tv;
	@BindView(R.id.sundayCondition2Tv) TextView sundayCondition2Tv;
	
	/**
	 * Start-value labels. These show a clock time for CONDITION_TIME or a period for
	 * CONDITION_HOUR. A tap opens the picker that matches the current type.
	 */
	@BindView(R.id.mondayCondition2StartTimeTv) TextView mondayCondition2StartTimeTv;
	@BindView(R.id.tuesdayCondition2StartTimeTv) TextView tuesdayCondition2StartTimeTv;
	@BindView(R.id.wednesdayCondition2StartTimeTv) TextView wednesdayCondition2StartTimeTv;
	@BindView(R.id.thursdayCondition2StartTimeTv) TextView thursdayCondition2StartTimeTv;
	@BindView(R.id.fridayCondition2StartTimeTv) TextView fridayCondition2StartTimeTv;
	@BindView(R.id.saturdayCondition2StartTimeTv) TextView saturdayCondition2StartTimeTv;
	@BindView(R.id.sundayCondition2StartTimeTv) TextView sundayCondition2StartTimeTv;
	
	/**
	 * Factor labels. A tap opens the multiplier picker, unless that day's condition is
	 * CONDITION_NONE.
	 */
	@BindView(R.id.mondayCondition2FactorTv) TextView mondayCondition2FactorTv;
	@BindView(R.id.tuesdayCondition2FactorTv) TextView tuesdayCondition2FactorTv;
	@BindView(R.id.wednesdayCondition2FactorTv) TextView wednesdayCondition2FactorTv;
	@BindView(R.id.thursdayCondition2FactorTv) TextView thursdayCondition2FactorTv;
	@BindView(R.id.fridayCondition2FactorTv) TextView fridayCondition2FactorTv;
	@BindView(R.id.saturdayCondition2FactorTv) TextView saturdayCondition2FactorTv;
	@BindView(R.id.sundayCondition2FactorTv) TextView sundayCondition2FactorTv;
	
	/**
	 * Format code read once from manager in onViewCreated. It is passed to
	 * Util.convertPeriodToString wherever an hour count is shown.
	 */
	int totalValueFormat;
	
	/**
	 * The list is stored under the key "items". onViewCreated reads it back with the same key, so
	 * both places must change together.
	 */
	public static SetworkingDaysFragment3 newInstance(ArrayList<WorkingDayItem> items){
		
		SetworkingDaysFragment3 fragment = new SetworkingDaysFragment3();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("items", items);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.fragment_set_workingday_3, container, false);
		return contentView;
	}

	/**
	 * The order matters here. ButterKnife must bind the fields before initView touches them, and
	 * workingDayItems and totalValueFormat must be set before setConditionText reads them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		
		workingDayItems = getArguments().getParcelableArrayList("items");
		totalValueFormat = manager.getTotalValueFormat();
		initView();
	}
	
	/**
	 * All 21 labels share one listener, which tells them apart by id. The day-to-index mapping
	 * below (Sunday at 0) must match the one in clickListener, or a tap would edit a different day
	 * than the one displayed.
	 */
	private void initView(){
		
		mondayCondition2Tv.setOnClickListener(clickListener);
		tuesdayCondition2Tv.setOnClickListener(clickListener);
		wednesdayCondition2Tv.setOnClickListener(clickListener);
		thursdayCondition2Tv.setOnClickListener(clickListener);
		fridayCondition2Tv.setOnClickListener(clickListener);
		saturdayCondition2Tv.setOnClickListener(clickListener);
		sundayCondition2Tv.setOnClickListener(clickListener);
		
		mondayCondition2StartTimeTv.setOnClickListener(clickListener);
		tuesdayCondition2StartTimeTv.setOnClickListener(clickListener);
		wednesdayCondition2StartTimeTv.setOnClickListener(clickListener);
		thursdayCondition2StartTimeTv.setOnClickListener(clickListener);
		fridayCondition2StartTimeTv.setOnClickListener(clickListener);
		saturdayCondition2StartTimeTv.setOnClickListener(clickListener);
		sundayCondition2StartTimeTv.setOnClickListener(clickListener);
		
		mondayCondition2FactorTv.setOnClickListener(clickListener);
		tuesdayCondition2FactorTv.setOnClickListener(clickListener);
		wednesdayCondition2FactorTv.setOnClickListener(clickListener);
		thursdayCondition2FactorTv.setOnClickListener(clickListener);
		fridayCondition2FactorTv.setOnClickListener(clickListener);
		saturdayCondition2FactorTv.setOnClickListener(clickListener);
		sundayCondition2FactorTv.setOnClickListener(clickListener);
		
		setConditionText(sundayCondition2Tv, sundayCondition2StartTimeTv, sundayCondition2FactorTv, workingDayItems.get(0).getCondition2());
		setConditionText(mondayCondition2Tv, mondayCondition2StartTimeTv, mondayCondition2FactorTv, workingDayItems.get(1).getCondition2());
		setConditionText(tuesdayCondition2Tv, tuesdayCondition2StartTimeTv, tuesdayCondition2FactorTv, workingDayItems.get(2).getCondition2());
		setConditionText(wednesdayCondition2Tv, wednesdayCondition2StartTimeTv, wednesdayCondition2FactorTv, workingDayItems.get(3).getCondition2());
		setConditionText(thursdayCondition2Tv, thursdayCondition2StartTimeTv, thursdayCondition2FactorTv, workingDayItems.get(4).getCondition2());
		setConditionText(fridayCondition2Tv, fridayCondition2StartTimeTv, fridayCondition2FactorTv, workingDayItems.get(5).getCondition2());
		setConditionText(saturdayCondition2Tv, saturdayCondition2StartTimeTv, saturdayCondition2FactorTv, workingDayItems.get(6).getCondition2());
	}
	
	/**
	 * Dispatches on the tapped view's id. A type label opens ConditionDialog with all three labels
	 * of its day. A start label opens the picker for the current type. A factor label opens the
	 * multiplier picker. Ids that match no case are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			
			
			
			switch (v.getId()) {
				case R.id.mondayCondition2Tv:
					showConditionPicker(mondayCondition2Tv, mondayCondition2StartTimeTv, mondayCondition2FactorTv,  workingDayItems.get(1).getCondition2());
					break;
				case R.id.mondayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(1).getCondition2());
					break;
				case R.id.mondayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(1).getCondition2(), v);
					break;
				case R.id.tuesdayCondition2Tv:
					showConditionPicker(tuesdayCondition2Tv, tuesdayCondition2StartTimeTv, tuesdayCondition2FactorTv,  workingDayItems.get(2).getCondition2());
					break;
				case R.id.tuesdayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(2).getCondition2());
					break;
				case R.id.tuesdayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(2).getCondition2(), v);
					break;
				case R.id.wednesdayCondition2Tv:
					showConditionPicker(wednesdayCondition2Tv, wednesdayCondition2StartTimeTv, wednesdayCondition2FactorTv,  workingDayItems.get(3).getCondition2());
					break;
				case R.id.wednesdayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(3).getCondition2());
					break;
				case R.id.wednesdayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(3).getCondition2(), v);
					break;
				case R.id.thursdayCondition2Tv:
					showConditionPicker(thursdayCondition2Tv, thursdayCondition2StartTimeTv, thursdayCondition2FactorTv,  workingDayItems.get(4).getCondition2());
					break;
				case R.id.thursdayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(4).getCondition2());
					break;
				case R.id.thursdayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(4).getCondition2(), v);
					break;
				case R.id.fridayCondition2Tv:
					showConditionPicker(fridayCondition2Tv, fridayCondition2StartTimeTv, fridayCondition2FactorTv,  workingDayItems.get(5).getCondition2());
					break;
				case R.id.fridayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(5).getCondition2());
					break;
				case R.id.fridayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(5).getCondition2(), v);
					break;
				case R.id.saturdayCondition2Tv:
					showConditionPicker(saturdayCondition2Tv, saturdayCondition2StartTimeTv, saturdayCondition2FactorTv,  workingDayItems.get(6).getCondition2());
					break;
				case R.id.saturdayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(6).getCondition2());
					break;
				case R.id.saturdayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(6).getCondition2(), v);
					break;
				case R.id.sundayCondition2Tv:
					showConditionPicker(sundayCondition2Tv, sundayCondition2StartTimeTv, sundayCondition2FactorTv, workingDayItems.get(0).getCondition2());
					break;
				case R.id.sundayCondition2StartTimeTv:
					showConditionTimePicker(v, workingDayItems.get(0).getCondition2());
					break;
				case R.id.sundayCondition2FactorTv:
					showHourlyPicker(workingDayItems.get(0).getCondition2(), v);
					break;
				default:
					break;
			}
			
		}
	};
	
	
	/**
	 * Chooses the picker by the condition type. CONDITION_HOUR opens a number-picker dialog seeded
	 * from Util.getHourMinute of the stored hour count. CONDITION_TIME opens a clock dialog. For
	 * any other type, the tap does nothing, so a day without a condition has no editable start
	 * value.
	 */
	private void showConditionTimePicker(View v, Condition condition){
		if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR){
			int[] hourMinute = Util.getHourMinute(condition.getConditionHour());
			showHourPicker((TextView)v, hourMinute[0], hourMinute[1], condition);
		}else if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME){
			showConditionTimePicker(condition, (TextView) v);
		}
	}
	
	/**
	 * A non-zero time style means 24-hour display. The flag is captured once, so the dialog and
	 * the label text it writes use the same style. Only onTimeSet writes to the condition, so
	 * dismissing the dialog leaves the stored time unchanged.
	 */
	private void showConditionTimePicker(final Condition condition,final TextView textView) {
		final boolean is24hour = manager.getTimeStyle() != 0 ? true : false;

		int[] hourMinute = Util.getHourMinute(condition.getConditionTime());

		OvertimeTimePickerDialog timePicker = new OvertimeTimePickerDialog(
				getActivity(), new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// The chosen hour and minute are stored as one value from Util.getHoursToMinute.
				// The seeding above splits the same value back with Util.getHourMinute.
				int time = Util.getHoursToMinute(hourOfDay, minute);
				condition.setConditionTime(time);

				String timeS = "";
				if (is24hour) {
					timeS = Util.getTimeString(time);
				} else {
					timeS = Util.getTimeStringIn12HourFormat(time);
				}

				textView.setText(timeS);
			}
		}, hourMinute[0], hourMinute[1], is24hour, manager.getTimeIntervalStart());
		
		timePicker.show();
	}
	
	
	/**
	 * The dialog receives the day's three labels so that its OK button can rewrite them to match
	 * the newly chosen type.
	 */
	private void showConditionPicker(TextView conditionTv, TextView startTv, TextView factorTv, Condition condition){
		ConditionDialog dialog = new ConditionDialog(getActivity(), conditionTv, startTv, factorTv, condition);
		dialog.show();
	}
	
	/**
	 * Renders one day from its Condition. A time condition shows a clock string in the user's time
	 * style. An hour condition shows a period in totalValueFormat. Both show the factor through
	 * Util.formatHourlyRate. Any other type shows dashes in all three labels.
	 */
	private void setConditionText(TextView tvCondition, TextView startTv, TextView factorTv, Condition condition){
		
		if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME){
			tvCondition.setText(R.string.time);
			factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
			
			boolean is24hour = manager.getTimeStyle() != 0 ? true : false;

			String timeS = "";
			if (is24hour) {
				timeS = Util.getTimeString(condition.getConditionTime());
			} else {
				timeS = Util.getTimeStringIn12HourFormat(condition.getConditionTime());
			}
			startTv.setText(timeS);
			
		}else if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR){
			tvCondition.setText(R.string.default_hours);
			startTv.setText(Util.convertPeriodToString(condition.getConditionHour(), totalValueFormat));
			factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));

		}else{
			tvCondition.setText(R.string.dash);
			startTv.setText(R.string.dash);
			factorTv.setText(R.string.dash);
		}
	}
	
	/**
	 * Edits the factor as two wheels: a whole part from 0 to 2 and a fraction in thousandths from
	 * 0 to 999. A factor of 1.25 opens as 1 and 250. Nothing is written unless OK is pressed.
	 */
	private void showHourlyPicker(final Condition condition, View view){
		
		if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_NONE)return;
		
		final TextView factorTv = (TextView) view;
		
		final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
		AlertDialog.Builder hourlyPickerDialog = new AlertDialog.Builder(getActivity());

		final NumberPicker hourPicker = dialoglayout.findViewById(R.id.hourNumberPicker);
		final NumberPicker minPicker = dialoglayout.findViewById(R.id.minNumberPicker);

		// The whole-part wheel stops at 2, and the listener below caps the fraction at that value,
		// so the largest factor that can be entered is 2.000.
		hourPicker.setMaxValue(2);
		minPicker.setMaxValue(999);
		hourPicker.setValue((int) condition.getConditionFactor());
		// Math.round absorbs float error in the fraction. For 1.25, (1.25 - 1) * 1000 rounds to
		// 250, and a value such as 249.99997 would also round to 250.
		int fr = Math.round((condition.getConditionFactor() - (int) condition.getConditionFactor()) * 1000);
		minPicker.setValue(fr);

		// Any change of the whole part resets the fraction to 0. Reaching 2 also shrinks the
		// fraction wheel to 0 only. For example, starting from 1.5, moving the whole part to 0
		// gives 0.000, and moving it to 2 gives 2.000.
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (newVal >= 2) {
					minPicker.setMaxValue(0);
					minPicker.setValue(0);
				} else {
					minPicker.setMaxValue(999);
					minPicker.setValue(0);
				}
			}
		});
		
		// Both buttons are attached before the dialog is built by show(). Cancel only closes it
		// and leaves the stored factor unchanged.
		hourlyPickerDialog.setTitle(R.string.HOURLY_RATE_MULTIPLIER);

		hourlyPickerDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The fraction is read in thousandths, as it was loaded. For example, whole part 1
				// with fraction 250 gives 1.25 and with fraction 25 gives 1.025.
				float value = (float) hourPicker.getValue() + minPicker.getValue() * 0.001f;
				// The Condition is updated first and the label second, both from the same value,
				// so the display matches what was saved.
				condition.setConditionFactor(value);
				factorTv.setText(Util.formatHourlyRate(value));
				dialog.dismiss();
			}
		});

		hourlyPickerDialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		hourlyPickerDialog.setView(dialoglayout);
		hourlyPickerDialog.show();
	}
	
	
	/**
	 * Reuses the multiplier layout for an hour count, with hours limited to 0–23 and minutes to
	 * 0–59, so the longest period that can be entered is 23:59. The wheels open at the values the
	 * caller split from the stored count.
	 */
	private void showHourPicker(final TextView textView, final int hour, final int minute, final Condition condition){
		
		final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
		AlertDialog.Builder hourlyPickerDialog = new AlertDialog.Builder(getActivity());

		final NumberPicker hourPicker = dialoglayout.findViewById(R.id.hourNumberPicker);
		final NumberPicker minPicker = dialoglayout.findViewById(R.id.minNumberPicker);

		hourPicker.setMaxValue(23);
		minPicker.setMaxValue(59);
		hourPicker.setValue(hour);
		minPicker.setValue(minute);
		
		hourlyPickerDialog.setTitle(R.string.default_hours);

		hourlyPickerDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// The wheels are joined into one stored value, which is the form
				// Util.getHourMinute splits when the dialog is opened again. The label shows that
				// value in totalValueFormat, matching setConditionText.
				int time = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
				textView.setText(Util.convertPeriodToString(time, totalValueFormat));
				condition.setConditionHour(time);
				dialog.dismiss();
			}
		});

		hourlyPickerDialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		hourlyPickerDialog.setView(dialoglayout);
		hourlyPickerDialog.show();
		
	}
	
	@SuppressLint({"ValidFragment", "NewApi"}) @SuppressWarnings("unused")
	private class ConditionHourTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		private TextView v;
		private int hour = -1;
		private int minute = -1;
		
		private Condition condition;
		
		@SuppressLint("ValidFragment")
		public ConditionHourTimePickerFragment(View v, int hour, int minute, Condition condition){
			this.v = (TextView)v;
			this.hour = hour;
			this.minute = minute;
			this.condition = condition;
		}

        @SuppressLint("NewApi") @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new OvertimeTimePickerDialog(getActivity(), this, hour, minute, true, 
            		manager.getTimeIntervalStart());
        }

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			int time = Util.getHoursToMinute(hourOfDay, minute);
			TextView textView = ((TextView)v);
			textView.setText(Util.convertPeriodToString(time, totalValueFormat));
			condition.setConditionHour(time);
		}
	}
	
	
	/**
	 * Lets the user choose the condition type for one day. On OK, it writes the type into the
	 * shared Condition and rewrites the three labels it was given. Cancel closes it without any
	 * change.
	 */
	public class ConditionDialog extends Dialog{

		private RadioGroup rgConditions;
		private final TextView conditionTv, startTv, factorTv;
		private Condition condition;
		
		/**
		 * Only stores the references. The layout and the radio selection are set up later in
		 * onCreate, when the dialog is first shown.
		 */
		public ConditionDialog(Context context, TextView conditionTv, TextView startTv, TextView factorTv, Condition condition) {
			super(context);
			
			this.conditionTv = conditionTv;
			this.startTv = startTv;
			this.factorTv = factorTv;
			this.condition = condition;
		}



		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
			// Android requires window features to be requested before content is set. Calling this
			// after setContentView would throw.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_working_days_condition);
			
			rgConditions = findViewById(R.id.rg_working_days_condition);
			// The radio group opens on the current type. A type other than time or hour selects
			// the none button.
			if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME){
				rgConditions.check(R.id.rb_condition_time);
			}else if(condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR){
				rgConditions.check(R.id.rb_condition_hour);
			}else{
				rgConditions.check(R.id.rb_condition_none);
			}
			
			
			findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only the type is replaced. The stored time, hour count and factor stay in
					// the Condition, so switching away and back brings them back on the labels.
					if(rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_time){
						condition.setCondition(Condition.WorkingDayConditionType.CONDITION_TIME);
						conditionTv.setText(R.string.time);
						// A stored value of 0 or less has not been set yet, so a dash is shown
						// instead of a time.
						if (condition.getConditionTime() > 0) {
							startTv.setText(manager.getTimeStyle() != 0 ? Util.getTimeString(condition.getConditionTime()) : Util.getTimeStringIn12HourFormat(condition.getConditionTime()));
						} else {
							startTv.setText(R.string.dash);
						}
						factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
					}
					else if(rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_hour){
						condition.setCondition(Condition.WorkingDayConditionType.CONDITION_HOUR);
						conditionTv.setText(R.string.default_hours);
						
						// Same guard for an hour condition: a stored count of 0 or less shows a
						// dash instead of a zero-length period.
						if (condition.getConditionHour() > 0) {
							startTv.setText(Util.convertPeriodToString(condition.getConditionHour(), totalValueFormat));
						} else {
							startTv.setText(R.string.dash);
						}
						factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
					}
					else{
						condition.setCondition(Condition.WorkingDayConditionType.CONDITION_NONE);
						conditionTv.setText(R.string.dash);
						startTv.setText(R.string.dash);
						factorTv.setText(R.string.dash);
					}
					
					// The dialog closes only after the Condition and all three labels have been
					// updated, so the screen reflects the choice when it reappears.
					dismiss();
				}
			});
		}
	}

}
