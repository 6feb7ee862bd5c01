/*
 * Shows and edits the first alert of each weekday from a list of working-day items. newInstance
 * stores the list in the fragment arguments. onViewCreated binds the fourteen text views, reads
 * the list and the value format back, and calls initView, which wires one shared click listener
 * and fills every row through setAlertText. Tapping a day's label opens the inner AlertDialog to
 * choose offset, hours or no alert; tapping its time opens showHourPicker, for hours alerts only.
 * Both write the choice straight into that row's Alert object and update the same two text views,
 * so list entries and views must stay paired by day.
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

public class SetworkingDaysFragmentAlert1 extends AbsFragment {
  @BindView(R.id.mondayAlert1Tv) TextView mondayAlert1Tv;
  @BindView(R.id.tuesdayAlert1Tv) TextView tuesdayAlert1Tv;
  @BindView(R.id.wednesdayAlert1Tv) TextView wednesdayAlert1Tv;
  @BindView(R.id.thursdayAlert1Tv) TextView thursdayAlert1Tv;
  @BindView(R.id.fridayAlert1Tv) TextView fridayAlert1Tv;
  @BindView(R.id.saturdayAlert1Tv) TextView saturdayAlert1Tv;
  @BindView(R.id.sundayAlert1Tv) TextView sundayAlert1Tv;
  @BindView(R.id.mondayAlert1TimeTv) TextView mondayAlert1TimeTv;
  @BindView(R.id.tuesdayAlert1TimeTv) TextView tuesdayAlert1TimeTv;
  @BindView(R.id.wednesdayAlert1TimeTv) TextView wednesdayAlert1TimeTv;
  @BindView(R.id.thursdayAlert1TimeTv) TextView thursdayAlert1TimeTv;
  @BindView(R.id.fridayAlert1TimeTv) TextView fridayAlert1TimeTv;
  @BindView(R.id.saturdayAlert1TimeTv) TextView saturdayAlert1TimeTv;
  @BindView(R.id.sundayAlert1TimeTv) TextView sundayAlert1TimeTv;
  /**
   * Format code passed to Util.convertPeriodToString for every time shown; it is set in
   * onViewCreated before initView, so the initial rows are already formatted with it.
   */
  int totalValueFormat;
  /**
   * Must hold at least seven items, indexed Sunday at 0 through Saturday at 6; each get in this
   * class throws IndexOutOfBoundsException on a shorter list. An item may carry a null first
   * alert.
   */
  private ArrayList<WorkingDayItem> workingDayItems;
  /**
   * One listener serves all fourteen views and picks the day by view id, so a label or time view
   * added to the layout needs both a case here and a setOnClickListener call in initView.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.mondayAlert1Tv:
          showAlertPicker(mondayAlert1Tv, mondayAlert1TimeTv, workingDayItems.get(1).getAlert1());
          break;
        case R.id.tuesdayAlert1Tv:
          showAlertPicker(tuesdayAlert1Tv, tuesdayAlert1TimeTv, workingDayItems.get(2).getAlert1());
          break;
        case R.id.wednesdayAlert1Tv:
          showAlertPicker(wednesdayAlert1Tv, wednesdayAlert1TimeTv,
              workingDayItems.get(3).getAlert1());
          break;
        case R.id.thursdayAlert1Tv:
          showAlertPicker(thursdayAlert1Tv, thursdayAlert1TimeTv,
              workingDayItems.get(4).getAlert1());
          break;
        case R.id.fridayAlert1Tv:
          showAlertPicker(fridayAlert1Tv, fridayAlert1TimeTv, workingDayItems.get(5).getAlert1());
          break;
        case R.id.saturdayAlert1Tv:
          showAlertPicker(saturdayAlert1Tv, saturdayAlert1TimeTv,
              workingDayItems.get(6).getAlert1());
          break;
        case R.id.sundayAlert1Tv:
          // Sunday comes last in the switch but reads index 0, matching the order used in
          // initView.
          showAlertPicker(sundayAlert1Tv, sundayAlert1TimeTv, workingDayItems.get(0).getAlert1());
          break;
        case R.id.mondayAlert1TimeTv:
          // The clicked view itself is passed, so the picker writes its result back into that same
          // time view.
          showAlertTimePicker(v, workingDayItems.get(1).getAlert1());
          break;
        case R.id.tuesdayAlert1TimeTv:
          showAlertTimePicker(v, workingDayItems.get(2).getAlert1());
          break;
        case R.id.wednesdayAlert1TimeTv:
          showAlertTimePicker(v, workingDayItems.get(3).getAlert1());
          break;
        case R.id.thursdayAlert1TimeTv:
          showAlertTimePicker(v, workingDayItems.get(4).getAlert1());
          break;
        case R.id.fridayAlert1TimeTv:
          showAlertTimePicker(v, workingDayItems.get(5).getAlert1());
          break;
        case R.id.saturdayAlert1TimeTv:
          showAlertTimePicker(v, workingDayItems.get(6).getAlert1());
          break;
        case R.id.sundayAlert1TimeTv:
          showAlertTimePicker(v, workingDayItems.get(0).getAlert1());
          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_setworking_days_fragment_alert1, container, false);
  }

  /**
   * The list travels as a parcelable list under the key "items", which onViewCreated reads back
   * under the same key, so WorkingDayItem must be Parcelable.
   */
  public static Fragment newInstance(ArrayList<WorkingDayItem> workingDayItems) {
    SetworkingDaysFragmentAlert1 pageFragment = new SetworkingDaysFragmentAlert1();
    Bundle args = new Bundle();
    args.putParcelableArrayList("items", workingDayItems);
    pageFragment.setArguments(args);
    return pageFragment;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come before initView, since the view fields stay null until ButterKnife assigns
    // them.
    ButterKnife.bind(this, view);
    /*Read working day items from the fragment arguments*/
    workingDayItems = getArguments().getParcelableArrayList("items");
    // Read before initView so that setAlertText formats the initial times with it.
    totalValueFormat = manager.getTotalValueFormat();
    initView();
  }

  private void initView() {
    mondayAlert1Tv.setOnClickListener(clickListener);
    tuesdayAlert1Tv.setOnClickListener(clickListener);
    wednesdayAlert1Tv.setOnClickListener(clickListener);
    thursdayAlert1Tv.setOnClickListener(clickListener);
    fridayAlert1Tv.setOnClickListener(clickListener);
    saturdayAlert1Tv.setOnClickListener(clickListener);
    sundayAlert1Tv.setOnClickListener(clickListener);

    mondayAlert1TimeTv.setOnClickListener(clickListener);
    tuesdayAlert1TimeTv.setOnClickListener(clickListener);
    wednesdayAlert1TimeTv.setOnClickListener(clickListener);
    thursdayAlert1TimeTv.setOnClickListener(clickListener);
    fridayAlert1TimeTv.setOnClickListener(clickListener);
    saturdayAlert1TimeTv.setOnClickListener(clickListener);
    sundayAlert1TimeTv.setOnClickListener(clickListener);

    // A null first alert leaves that day's two views with their layout text, because setAlertText
    // returns early.
    setAlertText(sundayAlert1Tv, sundayAlert1TimeTv, workingDayItems.get(0).getAlert1());
    setAlertText(mondayAlert1Tv, mondayAlert1TimeTv, workingDayItems.get(1).getAlert1());
    setAlertText(tuesdayAlert1Tv, tuesdayAlert1TimeTv, workingDayItems.get(2).getAlert1());
    setAlertText(wednesdayAlert1Tv, wednesdayAlert1TimeTv, workingDayItems.get(3).getAlert1());
    setAlertText(thursdayAlert1Tv, thursdayAlert1TimeTv, workingDayItems.get(4).getAlert1());
    setAlertText(fridayAlert1Tv, fridayAlert1TimeTv, workingDayItems.get(5).getAlert1());
    setAlertText(saturdayAlert1Tv, saturdayAlert1TimeTv, workingDayItems.get(6).getAlert1());
  }

  /**
   * Only HOURS alerts have a target to edit, so tapping the time view of an OFFSET or NONE alert,
   * or of a day without an alert, does nothing. getHourMinute splits the stored target into
   * {hour, minute} for the picker defaults.
   */
  private void showAlertTimePicker(View v, Alert alert) {
    if (alert != null && alert.getAlertType() == Alert.AlertType.HOURS) {
      int arr[] = Util.getHourMinute(alert.getTargetHours());
      showHourPicker((TextView) v, arr[0], arr[1], alert);
    }
  }

  private void showAlertPicker(TextView alertTv, TextView timeTv, Alert alert) {
    // A day without an alert has nothing to edit.
    if (alert != null) {
      // The dialog gets both views of the row so its OK handler can rewrite the label and the time
      // text together.
      new AlertDialog(getActivity(), alertTv, timeTv, alert).show();
    }
  }

  /**
   * @param textView view to be used for returned hours
   * @param hour default hour.
   * @param min default min
   */
  private void showHourPicker(final TextView textView, int hour, int min, final Alert alert) {
    // Inflated with no parent because the builder attaches it through setView.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
    final NumberPicker hourPicker = view.findViewById(R.id.hourNumberPicker);
    final NumberPicker minPicker = view.findViewById(R.id.minNumberPicker);
    // Maximums are set before the values so that defaults up to 23 and 59 are not clamped to a
    // smaller range.
    hourPicker.setMaxValue(23);
    minPicker.setMaxValue(59);
    hourPicker.setValue(hour);
    minPicker.setValue(min);
    builder.setTitle(R.string.default_hours);
    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Hour and minute are combined by Util.getHoursToMinute; that one value is both shown,
        // formatted with totalValueFormat, and stored as the alert's target, so the view and the
        // Alert stay in step.
        int value = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
        textView.setText(Util.convertPeriodToString(value, totalValueFormat));
        alert.setTargetHours(value);
        dialog.dismiss();
      }
    });
    // Cancel leaves both the view and the alert unchanged.
    builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setView(view);
    builder.show();
  }

  /**
   * Non-static inner class so the OK handler can read the outer totalValueFormat; it edits the
   * passed alert in place and rewrites conditionTv and startTv to match the chosen type.
   */
  public class AlertDialog extends Dialog {
    private final TextView conditionTv;
    private final TextView startTv;
    private Alert alert;
    private RadioGroup rgConditions;

    public AlertDialog(Context context, TextView conditionTv, TextView startTv, Alert alert) {
      super(context);
      this.conditionTv = conditionTv;
      this.startTv = startTv;
      this.alert = alert;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must precede setContentView, as Android rejects window features requested after content is
      // set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_working_days_alert);
      rgConditions = findViewById(R.id.rg_working_days_condition);

      // Preselects the radio button for the current type; any type other than OFFSET or HOURS maps
      // to the none option.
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
      // Only OK applies the choice; closing the dialog any other way leaves the alert as it was.
      findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_time) {
            alert.setAlertType(Alert.AlertType.OFFSET);
            conditionTv.setText(R.string.alert_offset);
            startTv.setText(R.string.reached);
          } else if (rgConditions.getCheckedRadioButtonId() == R.id.rb_condition_hour) {
            alert.setAlertType(Alert.AlertType.HOURS);
            conditionTv.setText(R.string.default_hours);
            // Switching to hours keeps any existing target; a target of zero or below shows a dash
            // until the time picker sets one.
            if (alert.getTargetHours() > 0) {
              startTv.setText(Util.convertPeriodToString(alert.getTargetHours(), totalValueFormat));
            } else {
              startTv.setText(R.string.dash);
            }
          } else {
            // Choosing none changes only the type; the target value stays on the alert.
            alert.setAlertType(Alert.AlertType.NONE);
            conditionTv.setText(R.string.dash);
            startTv.setText(R.string.dash);
          }
          dismiss();
        }
      });
    }
  }

  /**
   * Renders one row from its alert; a null alert leaves the row untouched. OFFSET and HOURS each
   * get their own text, and every other type shows dashes in both views.
   */
  private void setAlertText(TextView alertLabel, TextView alertTimeTv, Alert alert) {
    if (alert == null) {
      return;
    }

    if (alert.getAlertType() == Alert.AlertType.OFFSET) {
      alertLabel.setText(R.string.alert_offset);
      alertTimeTv.setText(R.string.reached);
    } else if (alert.getAlertType() == Alert.AlertType.HOURS) {
      alertLabel.setText(Util.getFirstLetterCapitalized(getString(R.string.hours)));
      // Formats the target even when it is zero.
      alertTimeTv.setText(Util.convertPeriodToString(alert.getTargetHours(), totalValueFormat));
    } else {
      alertLabel.setText(R.string.dash);
      alertTimeTv.setText(R.string.dash);
    }
  }
}
