/*
 * Lets the user edit one condition per weekday from a list of working-day items: its type (clock
 * time, hours, or none), its start value and its rate multiplier. onViewCreated reads the list
 * from the arguments and the period format from manager, then initView attaches one shared click
 * listener to every text view and fills them from each day's condition. The listener uses the
 * tapped view's id to open a type dialog, a start-value picker or a multiplier picker for that
 * day's list index. Each dialog writes the chosen value straight into the Condition object in
 * workingDayItems and redraws the matching text views, so those objects carry every edit. Views
 * must be bound and the list loaded before initView runs.
 */
package com.drarodex.app.settings.setworkingdays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class SetworkingDaysFragment2 extends AbsFragment {
	/**
	 * Stores the list under the key "items", which onViewCreated reads back. The list needs at
	 * least seven items with Sunday at index 0, because initView and clickListener read indexes 0
	 * to 6 directly and do no size check.
	 */
	public static SetworkingDaysFragment2 newInstance(ArrayList<WorkingDayItem> items){
		SetworkingDaysFragment2 f=new SetworkingDaysFragment2();
		Bundle b=new Bundle();
		b.putParcelableArrayList("items", items);
		f.setArguments(b);
		return f;
	}
	// Items are indexed from Sunday (0) to Saturday (6)
	private ArrayList<WorkingDayItem> workingDayItems;
	/**
	 * Each day has three views, for condition type, start value and multiplier. Their ids must
	 * match the cases in clickListener, or taps on them do nothing.
	 */
	@BindView(R.id.mondayCondition1Tv) TextView mondayCondition1Tv;
	@BindView(R.id.tuesdayCondition1Tv) TextView tuesdayCondition1Tv;
	@BindView(R.id.wednesdayCondition1Tv) TextView wednesdayCondition1Tv;
	@BindView(R.id.thursdayCondition1Tv) TextView thursdayCondition1Tv;
	@BindView(R.id.fridayCondition1Tv) TextView fridayCondition1Tv;
	@BindView(R.id.saturdayCondition1Tv) TextView saturdayCondition1Tv;
	@BindView(R.id.sundayCondition1Tv) TextView sundayCondition1Tv;

	@BindView(R.id.mondayCondition1StartTimeTv) TextView mondayCondition1StartTimeTv;
	@BindView(R.id.tuesdayCondition1StartTimeTv) TextView tuesdayCondition1StartTimeTv;
	@BindView(R.id.wednesdayCondition1StartTimeTv) TextView wednesdayCondition1StartTimeTv;
	@BindView(R.id.thursdayCondition1StartTimeTv) TextView thursdayCondition1StartTimeTv;
	@BindView(R.id.fridayCondition1StartTimeTv) TextView fridayCondition1StartTimeTv;
	@BindView(R.id.saturdayCondition1StartTimeTv) TextView saturdayCondition1StartTimeTv;
	@BindView(R.id.sundayCondition1StartTimeTv) TextView sundayCondition1StartTimeTv;

	@BindView(R.id.mondayCondition1FactorTv) TextView mondayCondition1FactorTv;
	@BindView(R.id.tuesdayCondition1FactorTv) TextView tuesdayCondition1FactorTv;
	@BindView(R.id.wednesdayCondition1FactorTv) TextView wednesdayCondition1FactorTv;
	@BindView(R.id.thursdayCondition1FactorTv) TextView thursdayCondition1FactorTv;
	@BindView(R.id.fridayCondition1FactorTv) TextView fridayCondition1FactorTv;
	@BindView(R.id.saturdayCondition1FactorTv) TextView saturdayCondition1FactorTv;
	@BindView(R.id.sundayCondition1FactorTv) TextView sundayCondition1FactorTv;
	/**
	 * Format code read once from manager in onViewCreated and passed to Util.convertPeriodToString
	 * wherever an hours value is shown, including from ConditionDialog, which reads it through the
	 * outer instance.
	 */
	int totalValueFormat;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_set_workingday_2, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come before initView, which dereferences every bound field; calling it
		// earlier would hit unbound views.
		ButterKnife.bind(this, view);
		
		workingDayItems=getArguments().getParcelableArrayList("items");
		totalValueFormat=manager.getTotalValueFormat();

		initView();
	}
	
	private void initView() {
		mondayCondition1Tv.setOnClickListener(clickListener);
		tuesdayCondition1Tv.setOnClickListener(clickListener);
		wednesdayCondition1Tv.setOnClickListener(clickListener);
		thursdayCondition1Tv.setOnClickListener(clickListener);
		fridayCondition1Tv.setOnClickListener(clickListener);
		saturdayCondition1Tv.setOnClickListener(clickListener);
		sundayCondition1Tv.setOnClickListener(clickListener);
		
		mondayCondition1StartTimeTv.setOnClickListener(clickListener);
		tuesdayCondition1StartTimeTv.setOnClickListener(clickListener);
		wednesdayCondition1StartTimeTv.setOnClickListener(clickListener);
		thursdayCondition1StartTimeTv.setOnClickListener(clickListener);
		fridayCondition1StartTimeTv.setOnClickListener(clickListener);
		saturdayCondition1StartTimeTv.setOnClickListener(clickListener);
		sundayCondition1StartTimeTv.setOnClickListener(clickListener);
		
		mondayCondition1FactorTv.setOnClickListener(clickListener);
		tuesdayCondition1FactorTv.setOnClickListener(clickListener);
		wednesdayCondition1FactorTv.setOnClickListener(clickListener);
		thursdayCondition1FactorTv.setOnClickListener(clickListener);
		fridayCondition1FactorTv.setOnClickListener(clickListener);
		saturdayCondition1FactorTv.setOnClickListener(clickListener);
		sundayCondition1FactorTv.setOnClickListener(clickListener);
		
		// Days are filled in list order, Sunday first at index 0 and Saturday last at index 6,
		// which is a different order from the Monday-first field declarations above.
		setConditionText(sundayCondition1Tv,sundayCondition1StartTimeTv,sundayCondition1FactorTv,workingDayItems
				.get(0).getCondition1());
		setConditionText(mondayCondition1Tv,mondayCondition1StartTimeTv,mondayCondition1FactorTv,workingDayItems
				.get(1).getCondition1());
		setConditionText(tuesdayCondition1Tv,tuesdayCondition1StartTimeTv,tuesdayCondition1FactorTv, workingDayItems
				.get(2).getCondition1());
		setConditionText(wednesdayCondition1Tv,wednesdayCondition1StartTimeTv,wednesdayCondition1FactorTv, workingDayItems
				.get(3).getCondition1());
		setConditionText(thursdayCondition1Tv,thursdayCondition1StartTimeTv,thursdayCondition1FactorTv, workingDayItems
				.get(4).getCondition1());
		setConditionText(fridayCondition1Tv,fridayCondition1StartTimeTv,fridayCondition1FactorTv, workingDayItems
				.get(5).getCondition1());
		setConditionText(saturdayCondition1Tv,saturdayCondition1StartTimeTv,saturdayCondition1FactorTv, workingDayItems
				.get(6).getCondition1());
	}
	
	/**
	 * Picks the editor from the condition's current type. For hours, the stored conditionHour is
	 * split by Util.getHourMinute into the hour and minute that seed the pickers. For time, a
	 * clock dialog opens instead. For any other type nothing opens, so a day's start value can't
	 * be edited until a type has been chosen.
	 */
	private void showConditionTimePicker(View v, Condition condition) {
		if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
			int[] hm = Util.getHourMinute(condition.getConditionHour());
			showHourPicker((TextView) v, hm[0], hm[1], condition);
		} else if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
			showConditionTimePicker(condition, (TextView) v);
		}
	}
	
	/**
	 * A time style other than 0 means 24-hour display, both in the dialog and in the text written
	 * back. On confirm, the hour and minute are combined through Util.getHoursToMinute and stored
	 * as conditionTime. The view is then redrawn with the same formatter that setConditionText
	 * uses for that style.
	 */
	private void showConditionTimePicker(final Condition condition, final TextView textView) {
		final boolean is24hour = manager.getTimeStyle() != 0;
		int[] hm = Util.getHourMinute(condition.getConditionTime());
		OvertimeTimePickerDialog dialog = new OvertimeTimePickerDialog(getActivity(),new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				int time = Util.getHoursToMinute(hourOfDay, minute);
				condition.setConditionTime(time);
				String timeS;
				if (is24hour) {
					timeS = Util.getTimeString(time);
				} else {
					timeS = Util.getTimeStringIn12HourFormat(time);
				}
				textView.setText(timeS);
			}
		}, hm[0], hm[1], is24hour, manager.getTimeIntervalStart());
		dialog.show();
	}

	/**
	 * Radio-button dialog for choosing a day's condition type. It holds the day's three text views
	 * so that it can redraw them itself. Cancel closes it and leaves the condition unchanged; OK
	 * writes the new type and redraws.
	 */
	public class ConditionDialog extends Dialog {
		private RadioGroup rgConditions;
		private final TextView conditionTv;
		private final TextView startTv;
		private final TextView factorTv;
		private Condition condition;

		public ConditionDialog(Context context, TextView conditionTv, TextView startTv, TextView factorTv,
				Condition condition) {
			super(context);
			this.conditionTv = conditionTv;
			this.startTv = startTv;
			this.factorTv = factorTv;
			this.condition = condition;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_working_days_condition);
			rgConditions = findViewById(R.id.rg_working_days_condition);
			// Any type other than time or hours preselects the none button.
			if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
				rgConditions.check(R.id.rb_condition_time);
			} else if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
				rgConditions.check(R.id.rb_condition_hour);
			} else {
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
					// Only the type is changed here. The stored time, hours and factor are kept
					// and redrawn, so switching to none and back brings the old values back rather
					// than clearing them.
					if (rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_time) {
						condition.setCondition(Condition.WorkingDayConditionType.CONDITION_TIME);
						conditionTv.setText(R.string.time);
						// A start value of zero or less is shown as a dash instead of a clock time.
						if (condition.getConditionTime() > 0) {
							startTv.setText(manager.getTimeStyle() != 0 ? Util.getTimeString(condition.getConditionTime()) : Util.getTimeStringIn12HourFormat(condition.getConditionTime()));
						} else {
							startTv.setText(R.string.dash);
						}
						factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
					} else if (rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_hour) {
						condition.setCondition(Condition.WorkingDayConditionType.CONDITION_HOUR);
						conditionTv.setText(R.string.default_hours);
						// As with time, a stored value of zero or less is shown as a dash.
						// setConditionText, by contrast, prints the stored value whatever it is.
						if (condition.getConditionHour() > 0) {
							startTv.setText(Util.convertPeriodToString(condition.getConditionHour(), totalValueFormat));
						} else {
							startTv.setText(R.string.dash);
						}
						factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
					} else {
						// Switching to none hides all three values behind dashes without resetting
						// them.
						condition.setCondition(Condition.WorkingDayConditionType.CONDITION_NONE);
						conditionTv.setText(R.string.dash);
						startTv.setText(R.string.dash);
						factorTv.setText(R.string.dash);
					}
					dismiss();
				}
			});
		}
	}

	/**
	 * A new dialog is built on every tap and bound to that day's views and Condition, so edits go
	 * to the day that was tapped.
	 */
	private void showConditionPicker(TextView conditionTv, TextView startTv,TextView factorTv,Condition condition) {
		ConditionDialog conditionDialog = new ConditionDialog(getActivity(), conditionTv,startTv,factorTv, condition);
		conditionDialog.show();
	}

	/**
	 * Draws one day from its condition. Time shows a clock string in the current time style, hours
	 * shows a period string in totalValueFormat, and both show the multiplier through
	 * Util.formatHourlyRate. Any other type shows dashes in all three views. A null condition
	 * leaves the views as they are.
	 */
	private void setConditionText(TextView tvCondition, TextView startTv, TextView factorTv, Condition condition) {
		if (condition != null) {
			if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
				tvCondition.setText(R.string.time);
				factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
				boolean is24hour = manager.getTimeStyle() != 0;
				String timeS;
				if (is24hour) {
					timeS = Util.getTimeString(condition.getConditionTime());
				} else {
					timeS = Util.getTimeStringIn12HourFormat(condition.getConditionTime());
				}
				startTv.setText(timeS);
			} else if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
				tvCondition.setText(R.string.default_hours);
				startTv.setText(Util.convertPeriodToString(condition.getConditionHour(), totalValueFormat));
				factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
			} else {
				tvCondition.setText(R.string.dash);
				startTv.setText(R.string.dash);
				factorTv.setText(R.string.dash);
			}
		}
	}

	/**
	 * Edits the rate multiplier with two pickers, a whole part up to 2 and thousandths up to 999.
	 * For a none condition no dialog opens. Example: a factor of 1.5 loads as whole 1 and fraction
	 * round(0.5 * 1000) = 500.
	 */
	private void showHourlyPicker(final Condition condition, View view) {
		if (condition.getCondition() != Condition.WorkingDayConditionType.CONDITION_NONE) {
			final TextView factorTv = (TextView) view;
			View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final NumberPicker hourPicker = dialoglayout.findViewById(R.id.hourNumberPicker);
			final NumberPicker minPicker = dialoglayout.findViewById(R.id.minNumberPicker);
			// The whole-part ceiling of 2 together with the handler below caps the multiplier at
			// 2.0.
			hourPicker.setMaxValue(2);
			minPicker.setMaxValue(999);
			hourPicker.setValue((int) condition.getConditionFactor());
			// The second picker holds the fractional digits of the multiplier
			int fraction = Math.round((condition.getConditionFactor() - (int) condition.getConditionFactor()) * 1000);
			minPicker.setValue(fraction);
			// Any change to the whole part resets the fraction to 0. Reaching 2 also shrinks the
			// fraction range to 0 alone, so 2 plus a fraction can't be picked by moving the whole
			// part up.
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
			builder.setTitle(R.string.HOURLY_RATE_MULTIPLIER);
			builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The fraction is read in thousandths, as it was loaded. For example, whole
					// part 1 with fraction 500 saves 1.5 and with fraction 50 saves 1.05.
					float value = (float) hourPicker.getValue() + minPicker.getValue() * 0.001f;
					condition.setConditionFactor(value);
					factorTv.setText(Util.formatHourlyRate(value));
					dialogInterface.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			builder.setView(dialoglayout);
			builder.show();
		}
	}

	/**
	 * Edits an hours-type start value with an hour picker from 0 to 23 and a minute picker from 0
	 * to 59, seeded by the caller from the stored conditionHour. On OK the two are combined
	 * through Util.getHoursToMinute, shown as a period in totalValueFormat, and stored back as
	 * conditionHour. Cancel changes nothing.
	 */
	private void showHourPicker(final TextView textView, int hour, int minute, final Condition condition) {
		View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final NumberPicker hourPicker = dialoglayout.findViewById(R.id.hourNumberPicker);
		final NumberPicker minPicker = dialoglayout.findViewById(R.id.minNumberPicker);
		hourPicker.setMaxValue(23);
		minPicker.setMaxValue(59);
		hourPicker.setValue(hour);
		minPicker.setValue(minute);
		builder.setTitle(R.string.default_hours);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The text is set before the value is stored; both use the same combined value, so
				// the order has no effect on the result.
				int time = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
				textView.setText(Util.convertPeriodToString(time, totalValueFormat));
				condition.setConditionHour(time);
				dialogInterface.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setView(dialoglayout);
		builder.show();
	}
	
	/**
	 * One listener serves all 21 bound views and sends each id to the editor for that day and
	 * column. The list index follows the Sunday-first order: Monday is 1 through Saturday at 6,
	 * and Sunday is 0. Ids not listed fall to the default case and are ignored.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mondayCondition1Tv:
				// The type dialog gets all three of the day's views because changing the type
				// redraws the start value and the multiplier too.
				showConditionPicker(mondayCondition1Tv, mondayCondition1StartTimeTv, mondayCondition1FactorTv, workingDayItems.get(1).getCondition1());
				break;
			case R.id.mondayCondition1StartTimeTv:
				// v is the tapped start view; the hour and time pickers cast it to TextView and
				// write the new value into it.
				showConditionTimePicker(v, workingDayItems.get(1).getCondition1());
				break;
			case R.id.mondayCondition1FactorTv:
				// The multiplier picker writes the new factor into v, the tapped factor view.
				showHourlyPicker(workingDayItems.get(1).getCondition1(), v);
				break;

			case R.id.tuesdayCondition1Tv:
				showConditionPicker(tuesdayCondition1Tv, tuesdayCondition1StartTimeTv,tuesdayCondition1FactorTv, workingDayItems.get(2).getCondition1());
				break;
			case R.id.tuesdayCondition1StartTimeTv:
				showConditionTimePicker(v, workingDayItems.get(2).getCondition1());
				break;
			case R.id.tuesdayCondition1FactorTv:
				showHourlyPicker(workingDayItems.get(2).getCondition1(), v);
				break;

			case R.id.wednesdayCondition1Tv:
				showConditionPicker(wednesdayCondition1Tv, wednesdayCondition1StartTimeTv,wednesdayCondition1FactorTv, workingDayItems.get(3).getCondition1());
				break;
			case R.id.wednesdayCondition1StartTimeTv:
				showConditionTimePicker(v, workingDayItems.get(3).getCondition1());
				break;
			case R.id.wednesdayCondition1FactorTv:
				showHourlyPicker(workingDayItems.get(3).getCondition1(), v);
				break;

			case R.id.thursdayCondition1Tv:
				showConditionPicker(thursdayCondition1Tv, thursdayCondition1StartTimeTv,thursdayCondition1FactorTv, workingDayItems.get(4).getCondition1());
				break;

			case R.id.thursdayCondition1StartTimeTv:
				showConditionTimePicker(v, workingDayItems.get(4).getCondition1());
				break;

			case R.id.thursdayCondition1FactorTv:
				showHourlyPicker(workingDayItems.get(4).getCondition1(), v);
				break;

			case R.id.fridayCondition1Tv:
				showConditionPicker(fridayCondition1Tv, fridayCondition1StartTimeTv,fridayCondition1FactorTv, workingDayItems.get(5).getCondition1());
				break;
			case R.id.fridayCondition1StartTimeTv:
				showConditionTimePicker(v, workingDayItems.get(5).getCondition1());
				break;
			case R.id.fridayCondition1FactorTv:
				showHourlyPicker(workingDayItems.get(5).getCondition1(), v);
				break;

			case R.id.saturdayCondition1Tv:
				showConditionPicker(saturdayCondition1Tv, saturdayCondition1StartTimeTv,saturdayCondition1FactorTv, workingDayItems.get(6).getCondition1());
				break;

			case R.id.saturdayCondition1StartTimeTv:
				showConditionTimePicker(v, workingDayItems.get(6).getCondition1());
				break;

			case R.id.saturdayCondition1FactorTv:
				showHourlyPicker(workingDayItems.get(6).getCondition1(), v);
				break;

			case R.id.sundayCondition1Tv:
				// Sunday is handled last here but reads index 0, matching its place at the start
				// of the list.
				showConditionPicker(sundayCondition1Tv,sundayCondition1StartTimeTv,sundayCondition1FactorTv, workingDayItems.get(0).getCondition1());
				break;

			case R.id.sundayCondition1StartTimeTv:
				showConditionTimePicker(v, workingDayItems.get(0).getCondition1());
				break;

			case R.id.sundayCondition1FactorTv:
				showHourlyPicker(workingDayItems.get(0).getCondition1(), v);
				break;

			default:
				break;
			}
		}
	};
}
