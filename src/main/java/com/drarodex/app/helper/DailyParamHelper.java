/*
 * Shows a dialog with two condition rows and an add-to-balance checkbox for one WorkingDayItem.
 * Each row's three texts open sub-dialogs for the type, the start value and the factor. These
 * write straight into a per-dialog copy of that condition and redraw the row, so the outer dialog
 * always shows the edited state. Only the outer OK moves the copies and the checkbox into the
 * item, stores it through the app's database manager and then calls the listener. The time style
 * is read from PreferenceManager at each use, the total value format once per helper.
 */
package com.drarodex.app.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.view.OvertimeTimePickerDialog;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Edits the daily parameters of one day's own WorkingDayItem: the type, from value and factor of
 * its two conditions, and whether the bonus adds to the balance. The edits are made on copies of
 * the conditions; OK puts them into the item, saves it with its conditions and tells the dismiss
 * listener. Cancel changes nothing.
 */
public class DailyParamHelper {

    /**
     * Called only after an OK has stored the item, never on cancel.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final WorkingDayItem item;
    private final PreferenceManager manager;
    /**
     * Read once in the constructor, so a changed format preference only shows in a new helper.
     */
    private final int totalValueFormat;
    /**
     * Optional; when it is null, OK still saves but nobody is told.
     */
    private OnDismissListener onDismissListener;

    public DailyParamHelper(Context context, WorkingDayItem item) {
        this.context = context;
        this.item = item;
        this.manager = PreferenceManager.getInstance(context);
        this.totalValueFormat = manager.getTotalValueFormat();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void showDialog() {
        // Without these copies the sub-dialogs would change the item's own conditions at once, and
        // Cancel could not undo them.
        final Condition condition1 = copy(item.getCondition1());
        final Condition condition2 = copy(item.getCondition2());

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_daily_param, null);
        final CheckBox addToBalanceCb = dialogView.findViewById(R.id.dailyAddToBalanceCb);
        addToBalanceCb.setChecked(item.shouldAddToBalance());
        initCondition(condition1, dialogView.findViewById(R.id.dailyCondition1Tv),
                dialogView.findViewById(R.id.dailyCondition1StartTv),
                dialogView.findViewById(R.id.dailyCondition1FactorTv));
        initCondition(condition2, dialogView.findViewById(R.id.dailyCondition2Tv),
                dialogView.findViewById(R.id.dailyCondition2StartTv),
                dialogView.findViewById(R.id.dailyCondition2FactorTv));

        new AlertDialog.Builder(context)
                .setTitle(R.string.timesheet_daily_parameters)
                .setView(dialogView)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // These are the same objects the row click handlers wrote into, so whatever
                    // the sub-dialogs set is what gets stored.
                    item.setCondition1(condition1);
                    item.setCondition2(condition2);
                    item.setAddToBalance(addToBalanceCb.isChecked());
                    // Saving comes before the listener, so a listener that reloads sees the stored
                    // values.
                    MyOvertimeApplication.get().getDbManager().insertUpdateWorkingDayItem(item);
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    /**
     * Same id, so saving the copy updates the item's own condition row.
     */
    private Condition copy(Condition condition) {
        return new Condition(condition.getId(), condition.getCondition(), condition.getConditionTime(),
                condition.getConditionHour(), condition.getConditionFactor());
    }

    private void initCondition(final Condition condition, final TextView conditionTv, final TextView startTv,
                               final TextView factorTv) {
        setConditionText(conditionTv, startTv, factorTv, condition);
        // Each click makes a new type dialog bound to the same copy and row texts.
        conditionTv.setOnClickListener(v -> new ConditionDialog(conditionTv, startTv, factorTv, condition).show());
        startTv.setOnClickListener(v -> {
            // For CONDITION_NONE there is no start value, so the click does nothing.
            if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
                showConditionTimePicker(startTv, condition);
            } else if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
                showHourPicker(startTv, condition);
            }
        });
        factorTv.setOnClickListener(v -> {
            // NONE shows a dash for the factor and ignores clicks, though the stored factor is
            // kept.
            if (condition.getCondition() != Condition.WorkingDayConditionType.CONDITION_NONE) {
                showFactorPicker(factorTv, condition);
            }
        });
    }

    /**
     * TIME shows a clock time, HOUR a period; an unset value (below 0) and NONE show a dash.
     */
    private void setConditionText(TextView conditionTv, TextView startTv, TextView factorTv, Condition condition) {
        if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
            conditionTv.setText(R.string.time);
            // A start below 0, such as the -1 of Condition.defaultCondition, means not set.
            if (condition.getConditionTime() < 0) {
                startTv.setText(R.string.dash);
            } else if (manager.getTimeStyle() != 0) {
                startTv.setText(Util.getTimeString(condition.getConditionTime()));
            } else {
                startTv.setText(Util.getTimeStringIn12HourFormat(condition.getConditionTime()));
            }
            // The factor is shown even while the start is unset.
            factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
        } else if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
            conditionTv.setText(R.string.default_hours);
            if (condition.getConditionHour() < 0) {
                startTv.setText(R.string.dash);
            } else {
                startTv.setText(Util.convertPeriodToString(condition.getConditionHour(), totalValueFormat));
            }
            factorTv.setText(Util.formatHourlyRate(condition.getConditionFactor()));
        } else {
            conditionTv.setText(R.string.dash);
            startTv.setText(R.string.dash);
            factorTv.setText(R.string.dash);
        }
    }

    private void showConditionTimePicker(final TextView startTv, final Condition condition) {
        // The picker opens at the stored clock time, split into hour and minute.
        int[] hm = Util.getHourMinute(condition.getConditionTime());
        TimePickerDialog.OnTimeSetListener listener = (view, hourOfDay, minute) -> {
            // Stored as the single int that Util.getHoursToMinute builds, the same form
            // getHourMinute split above, and the text is rebuilt from that stored value.
            condition.setConditionTime(Util.getHoursToMinute(hourOfDay, minute));
            startTv.setText(manager.getTimeStyle() != 0 ? Util.getTimeString(condition.getConditionTime())
                    : Util.getTimeStringIn12HourFormat(condition.getConditionTime()));
        };
        // The boolean mirrors the text choice in setConditionText, so the picker and the row
        // follow the same time style.
        new OvertimeTimePickerDialog(context, listener, hm[0], hm[1], manager.getTimeStyle() != 0,
                manager.getTimeIntervalStart()).show();
    }

    /**
     * The HOUR threshold: a period of 0 to 23 hours and 0 to 59 minutes.
     */
    private void showHourPicker(final TextView startTv, final Condition condition) {
        View pickerView = LayoutInflater.from(context).inflate(R.layout.dialog_hourly_picker, null);
        final NumberPicker hourPicker = pickerView.findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = pickerView.findViewById(R.id.minNumberPicker);
        int[] hm = Util.getHourMinute(condition.getConditionHour());
        // The ranges are set before the values, so the stored hour and minute already lie inside
        // them when setValue is called.
        hourPicker.setMaxValue(23);
        minPicker.setMaxValue(59);
        hourPicker.setValue(hm[0]);
        minPicker.setValue(hm[1]);

        new AlertDialog.Builder(context)
                .setTitle(R.string.default_hours)
                .setView(pickerView)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // The result is at most 23 hours 59 minutes and never negative, so OK always
                    // replaces an unset start.
                    int time = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
                    condition.setConditionHour(time);
                    startTv.setText(Util.convertPeriodToString(time, totalValueFormat));
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    /**
     * The multiplier as a whole part of 0 to 2 and a fraction of 0 to 999, as on the working-days
     * screen: fractions above 99 are thousandths, smaller ones hundredths, and 2 locks the
     * fraction at 0.
     */
    private void showFactorPicker(final TextView factorTv, final Condition condition) {
        View pickerView = LayoutInflater.from(context).inflate(R.layout.dialog_hourly_picker, null);
        final NumberPicker wholePicker = pickerView.findViewById(R.id.hourNumberPicker);
        final NumberPicker fractionPicker = pickerView.findViewById(R.id.minNumberPicker);
        float factor = condition.getConditionFactor();
        wholePicker.setMaxValue(2);
        // At a factor of 2 or more the fraction is locked at 0, since 2 is the top whole value.
        fractionPicker.setMaxValue(factor >= 2 ? 0 : 999);
        wholePicker.setValue((int) factor);
        // The fraction is read as thousandths: a factor of 1.5 gives a whole part of 1 and a
        // fraction of 500.
        fractionPicker.setValue((int) ((factor - (int) factor) * 1000));
        wholePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Any change of the whole part resets the fraction to 0, not just a move to 2, so
            // moving from 1 to 0 also drops a chosen fraction.
            fractionPicker.setMaxValue(newVal >= 2 ? 0 : 999);
            fractionPicker.setValue(0);
        });

        new AlertDialog.Builder(context)
                .setTitle(R.string.HOURLY_RATE_MULTIPLIER)
                .setView(pickerView)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    float fraction = fractionPicker.getValue();
                    // A fraction of 500 becomes 0.5 and a fraction of 25 becomes 0.25, so whole 1
                    // with 25 gives 1.25 and whole 1 with 500 gives 1.5.
                    float value = wholePicker.getValue() + (fraction > 99 ? fraction * 0.001f : fraction * 0.01f);
                    condition.setConditionFactor(value);
                    // Only this OK changes the copy; cancelling keeps the previous factor.
                    factorTv.setText(Util.formatHourlyRate(value));
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    /**
     * Picks the condition type; OK sets it and refreshes the three texts of the row.
     */
    private class ConditionDialog extends Dialog {
        /**
         * The row texts and the copy this dialog edits are the same ones initCondition bound.
         */
        private final TextView conditionTv;
        private final TextView startTv;
        private final TextView factorTv;
        private final Condition condition;

        ConditionDialog(TextView conditionTv, TextView startTv, TextView factorTv, Condition condition) {
            // Built on the helper's context, the same one the outer dialog uses.
            super(context);
            this.conditionTv = conditionTv;
            this.startTv = startTv;
            this.factorTv = factorTv;
            this.condition = condition;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This must come before setContentView, as Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_working_days_condition);
            final RadioGroup rgConditions = findViewById(R.id.rg_working_days_condition);
            // The radio group starts on the copy's current type; anything that is not TIME or HOUR
            // selects NONE.
            if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
                rgConditions.check(R.id.rb_condition_time);
            } else if (condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
                rgConditions.check(R.id.rb_condition_hour);
            } else {
                rgConditions.check(R.id.rb_condition_none);
            }
            findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
            findViewById(R.id.btn_ok).setOnClickListener(v -> {
                int checked = rgConditions.getCheckedRadioButtonId();
                if (checked == R.id.rb_condition_time) {
                    condition.setCondition(Condition.WorkingDayConditionType.CONDITION_TIME);
                } else if (checked == R.id.rb_condition_hour) {
                    condition.setCondition(Condition.WorkingDayConditionType.CONDITION_HOUR);
                } else {
                    condition.setCondition(Condition.WorkingDayConditionType.CONDITION_NONE);
                }
                // Only the type changes here. A start or factor set under another type is kept, so
                // switching back shows it again, and an HOUR start still at -1 shows a dash.
                setConditionText(conditionTv, startTv, factorTv, condition);
                dismiss();
            });
        }
    }
}
