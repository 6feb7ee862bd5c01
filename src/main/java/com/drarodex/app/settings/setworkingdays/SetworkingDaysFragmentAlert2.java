/*
 * Shows and edits the second alert of each of seven working days, one pair of text views per day:
 * a condition view for the alert type and a time view for its target. newInstance stores the day
 * list in the arguments under "items". onViewCreated binds the views, reads that list and the
 * value format, then initView attaches one shared click listener and fills every pair through
 * setAlertText. Tapping a condition view opens the inner AlertDialog, which sets the alert type
 * from a radio group. Tapping a time view opens an hour and minute picker for HOURS alerts only,
 * and it stores the chosen value as the target. Both edit the Alert objects in place and rewrite
 * the day's views.
 */
package com.drarodex.app.settings.setworkingdays;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarodex.app.AbsFragment;
import com.drarodex.app.R;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.Util;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class SetworkingDaysFragmentAlert2 extends AbsFragment {

    /**
     * Format code passed to Util.convertPeriodToString each time a target is shown. It must be
     * read before initView runs, because setAlertText already formats with it.
     */
    int totalValueFormat;
    @BindView(R.id.mondayAlert2Tv)
    TextView mondayAlert2Tv;
    @BindView(R.id.tuesdayAlert2Tv)
    TextView tuesdayAlert2Tv;
    @BindView(R.id.wednesdayAlert2Tv)
    TextView wednesdayAlert2Tv;
    @BindView(R.id.thursdayAlert2Tv)
    TextView thursdayAlert2Tv;
    @BindView(R.id.fridayAlert2Tv)
    TextView fridayAlert2Tv;
    @BindView(R.id.saturdayAlert2Tv)
    TextView saturdayAlert2Tv;
    @BindView(R.id.sundayAlert2Tv)
    TextView sundayAlert2Tv;
    @BindView(R.id.mondayAlert2TimeTv)
    TextView mondayAlert2TimeTv;
    @BindView(R.id.tuesdayAlert2TimeTv)
    TextView tuesdayAlert2TimeTv;
    @BindView(R.id.wednesdayAlert2TimeTv)
    TextView wednesdayAlert2TimeTv;
    @BindView(R.id.thursdayAlert2TimeTv)
    TextView thursdayAlert2TimeTv;
    @BindView(R.id.fridayAlert2TimeTv)
    TextView fridayAlert2TimeTv;
    @BindView(R.id.saturdayAlert2TimeTv)
    TextView saturdayAlert2TimeTv;
    @BindView(R.id.sundayAlert2TimeTv)
    TextView sundayAlert2TimeTv;
    /**
     * Indexed Sunday at 0 through Saturday at 6, so it needs at least seven items. With fewer,
     * initView or a tap throws IndexOutOfBoundsException. getAlert2 may give null, and every path
     * here then skips that day.
     */
    private ArrayList<WorkingDayItem> workingDayItems;
    /**
     * Dispatches on view id for all fourteen views. A condition view passes both of its day's
     * views so the dialog can rewrite them. A time view passes the tapped view itself. For
     * example, a tap on fridayAlert2TimeTv edits item 5's alert.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fridayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(5).getAlert2());
                    break;
                case R.id.fridayAlert2Tv:
                    showAlertPicker(fridayAlert2Tv, fridayAlert2TimeTv, workingDayItems.get(5).getAlert2());
                    break;
                case R.id.mondayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(1).getAlert2());
                    break;
                case R.id.mondayAlert2Tv:
                    showAlertPicker(mondayAlert2Tv, mondayAlert2TimeTv, workingDayItems.get(1).getAlert2());
                    break;
                case R.id.saturdayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(6).getAlert2());
                    break;
                case R.id.saturdayAlert2Tv:
                    showAlertPicker(saturdayAlert2Tv, saturdayAlert2TimeTv, workingDayItems.get(6).getAlert2());
                    break;
                case R.id.sundayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(0).getAlert2());
                    break;
                case R.id.sundayAlert2Tv:
                    showAlertPicker(sundayAlert2Tv, sundayAlert2TimeTv, workingDayItems.get(0).getAlert2());
                    break;
                case R.id.thursdayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(4).getAlert2());
                    break;
                case R.id.thursdayAlert2Tv:
                    showAlertPicker(thursdayAlert2Tv, thursdayAlert2TimeTv, workingDayItems.get(4).getAlert2());
                    break;
                case R.id.tuesdayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(2).getAlert2());
                    break;
                case R.id.tuesdayAlert2Tv:
                    showAlertPicker(tuesdayAlert2Tv, tuesdayAlert2TimeTv, workingDayItems.get(2).getAlert2());
                    break;
                case R.id.wednesdayAlert2TimeTv:
                    showAlertTimePicker(v, workingDayItems.get(3).getAlert2());
                    break;
                case R.id.wednesdayAlert2Tv:
                    showAlertPicker(wednesdayAlert2Tv, wednesdayAlert2TimeTv, workingDayItems.get(3).getAlert2());
                    break;
                // Ids not listed above are ignored.
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_setworking_days_fragment_alert2, container, false);
    }

    /**
     * Use this instead of the constructor. onViewCreated reads the "items" argument, so a fragment
     * created without it fails there.
     */
    public static Fragment newInstance(ArrayList<WorkingDayItem> workingDayItems) {

        SetworkingDaysFragmentAlert2 fragment = new SetworkingDaysFragmentAlert2();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", workingDayItems);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first: the bound fields stay null until binding, and initView uses them at
        // once.
        ButterKnife.bind(this, view);

        workingDayItems = getArguments().getParcelableArrayList("items");
        totalValueFormat = manager.getTotalValueFormat();
        initView();
    }

    private void initView() {

        mondayAlert2Tv.setOnClickListener(clickListener);
        tuesdayAlert2Tv.setOnClickListener(clickListener);
        wednesdayAlert2Tv.setOnClickListener(clickListener);
        thursdayAlert2Tv.setOnClickListener(clickListener);
        fridayAlert2Tv.setOnClickListener(clickListener);
        saturdayAlert2Tv.setOnClickListener(clickListener);
        sundayAlert2Tv.setOnClickListener(clickListener);
        mondayAlert2TimeTv.setOnClickListener(clickListener);
        tuesdayAlert2TimeTv.setOnClickListener(clickListener);
        wednesdayAlert2TimeTv.setOnClickListener(clickListener);
        thursdayAlert2TimeTv.setOnClickListener(clickListener);
        fridayAlert2TimeTv.setOnClickListener(clickListener);
        saturdayAlert2TimeTv.setOnClickListener(clickListener);
        sundayAlert2TimeTv.setOnClickListener(clickListener);

        // Index order matches the listener: 0 is Sunday and 6 is Saturday.
        setAlertText(sundayAlert2Tv, sundayAlert2TimeTv, workingDayItems.get(0).getAlert2());
        setAlertText(mondayAlert2Tv, mondayAlert2TimeTv, workingDayItems.get(1).getAlert2());
        setAlertText(tuesdayAlert2Tv, tuesdayAlert2TimeTv, workingDayItems.get(2).getAlert2());
        setAlertText(wednesdayAlert2Tv, wednesdayAlert2TimeTv, workingDayItems.get(3).getAlert2());
        setAlertText(thursdayAlert2Tv, thursdayAlert2TimeTv, workingDayItems.get(4).getAlert2());
        setAlertText(fridayAlert2Tv, fridayAlert2TimeTv, workingDayItems.get(5).getAlert2());
        setAlertText(saturdayAlert2Tv, saturdayAlert2TimeTv, workingDayItems.get(6).getAlert2());
    }

    /**
     * Only HOURS alerts get a picker; for OFFSET or NONE, or a day without an alert, a tap on the
     * time view does nothing. Util.getHourMinute splits the stored target into the hour at [0] and
     * the minute at [1].
     */
    private void showAlertTimePicker(View view, Alert alert) {
        if (alert != null && alert.getAlertType() == Alert.AlertType.HOURS) {
            final int[] hm = Util.getHourMinute(alert.getTargetHours());
            showHourPicker((TextView) view, hm[0], hm[1], alert);
        }
    }

    /**
     * Only reached from condition-view taps, with that day's condition and time views.
     */
    private void showAlertPicker(final TextView conditionTv, final TextView startTv, Alert alert) {
        // A day without an alert has nothing to edit.
        if (alert != null) {
            // The dialog keeps references to both views and the alert, so confirming it changes
            // them directly without returning a result.
            new AlertDialog(getActivity(), conditionTv, startTv, alert).show();
        }
    }

    /**
     * Builds a two-wheel dialog preset to hour and min. Only OK changes anything: the wheels are
     * combined by Util.getHoursToMinute, shown in startTv with totalValueFormat, and written to
     * the alert as its target. Cancel leaves both untouched.
     */
    private void showHourPicker(final TextView startTv, final int hour, final int min, final Alert alert) {
        final View dlgView = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
        android.app.AlertDialog.Builder dlgBld = new android.app.AlertDialog.Builder(getActivity());
        final NumberPicker hourPicker = dlgView.findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = dlgView.findViewById(R.id.minNumberPicker);

        hourPicker.setMaxValue(23);
        minPicker.setMaxValue(59);
        // The maxima are set first because the picker keeps its value inside the current range, so
        // presetting earlier could clamp the hour or minute.
        hourPicker.setValue(hour);
        minPicker.setValue(min);

        dlgBld.setTitle(R.string.default_hours);
        dlgBld.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hours = hourPicker.getValue();
                int min = minPicker.getValue();

                int minute = Util.getHoursToMinute(hours, min);
                startTv.setText(Util.convertPeriodToString(minute, totalValueFormat));
                // Stores the same combined value that was just displayed, so the view and the
                // model agree.
                alert.setTargetHours(minute);

                dialog.dismiss();
            }
        });
        dlgBld.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgBld.setView(dlgView);
        dlgBld.show();
    }

    /**
     * Maps an alert's type to the texts of its two views. OFFSET shows the offset label and
     * "reached". HOURS shows the formatted target. Any other type shows dashes. A null alert
     * leaves the views as inflated.
     */
    private void setAlertText(TextView conditionTv, TextView startTv, Alert alert) {
        if (alert == null) return;

        if (alert.getAlertType() == Alert.AlertType.OFFSET) {
            conditionTv.setText(R.string.alert_offset);
            startTv.setText(R.string.reached);
        } else if (alert.getAlertType() == Alert.AlertType.HOURS) {
            conditionTv.setText(Util.getFirstLetterCapitalized(getString(R.string.hours)));
            startTv.setText(Util.convertPeriodToString(alert.getTargetHours(), totalValueFormat));
        } else {
            conditionTv.setText(R.string.dash);
            startTv.setText(R.string.dash);
        }
    }

    /**
     * An inner class, not a static one, so it can read the fragment's totalValueFormat. The
     * constructor only stores its arguments, and onCreate builds the content. The alert must be
     * non-null; showAlertPicker checks this before creating the dialog.
     */
    public class AlertDialog extends Dialog {

        private RadioGroup rgConditions;

        private final TextView conditionTv;
        private final TextView startTv;

        private Alert alert;

        public AlertDialog(Context context, TextView conditionTv, TextView startTv, Alert alert) {
            super(context);
            this.conditionTv = conditionTv;
            this.startTv = startTv;
            this.alert = alert;
        }

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Has to precede setContentView; Android rejects window features requested after
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_working_days_alert);

            rgConditions = findViewById(R.id.rg_working_days_condition);

            // Preselects the radio button for the current type. Every type other than OFFSET or
            // HOURS preselects "none".
            if (alert.getAlertType() == Alert.AlertType.OFFSET) {
                rgConditions.check(R.id.rb_condition_time);
            } else if (alert.getAlertType() == Alert.AlertType.HOURS) {
                rgConditions.check(R.id.rb_condition_hour);
            } else {
                rgConditions.check(R.id.rb_condition_none);
            }

            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dismiss();
                }
            });

            // Applies the checked option to the alert and rewrites both views, then closes. Cancel
            // closes without touching anything.
            findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    if (rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_time) {
                        alert.setAlertType(Alert.AlertType.OFFSET);
                        conditionTv.setText(R.string.alert_offset);
                        startTv.setText(R.string.reached);
                    } else if (rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_hour) {
                        alert.setAlertType(Alert.AlertType.HOURS);

                        conditionTv.setText(R.string.default_hours);
                        // The target is kept across type changes, so switching back to HOURS shows
                        // the earlier target again. A target of 0 or less, as on an alert that
                        // never had one, shows a dash instead.
                        if (alert.getTargetHours() > 0) {
                            startTv.setText(
                                    Util.convertPeriodToString(alert.getTargetHours(), totalValueFormat)
                            );
                        } else {
                            startTv.setText(R.string.dash);
                        }
                    } else {
                        // Reached for the "none" button and also when no button is checked.
                        alert.setAlertType(Alert.AlertType.NONE);

                        conditionTv.setText(R.string.dash);
                        startTv.setText(R.string.dash);
                    }

                    dismiss();
                }
            });
        }
    }
}
