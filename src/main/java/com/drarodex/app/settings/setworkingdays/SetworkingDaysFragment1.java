/*
 * Lets the user edit three settings for each of the seven week days: whether the day is shown, an
 * offset period and an add-to-balance flag. It works on a list of WorkingDayItem objects passed in
 * through the fragment arguments and indexed Sunday at 0 through Saturday at 6. initView copies
 * each item into its checkbox or text view, and the listeners write the user's changes back into
 * the same item objects. Offsets are edited in a number-picker dialog, and tapping a day's icon
 * opens WorkingDaysActivity for that day; the icon is drawn enabled only when a matching day
 * template has a schedule with time sheets. A DataBase connection is opened in onCreateView and
 * closed in onDestroyView, so every database read here happens between those two calls, and on
 * pause the shown-days flags are pushed to the manager.
 */
package com.drarodex.app.settings.setworkingdays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarodex.app.AbsFragment;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.settings.WorkingDaysActivity;
import com.drarodex.app.utils.Util;
import com.drarodex.app.view.OvertimeTimePickerDialog;

import java.util.ArrayList;
import java.util.Vector;

import net.simonvt.numberpicker.NumberPicker;

public class SetworkingDaysFragment1 extends AbsFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Opened in onCreateView and closed in onDestroyView; the template reloads and
     * isDayTemplateExits rely on it being open.
     */
    private DataBase dataBase = null;
    /**
     * Cached day templates, reloaded in initView and onResume before isDayTemplateExits scans
     * them.
     */
    private Vector<SettingsDayTemplate> dayTemplates = null;

    /**
     * Display format code read from the manager in onViewCreated and passed to every
     * Util.convertPeriodToString call, so loaded offsets and picker results are rendered the same
     * way.
     */
    private int totalValueFormat;

    /**
     * Seven items indexed Sunday 0 to Saturday 6; every listener writes into these objects, so the
     * index used for a day must match across initView, the switches and the picker handlers.
     */
    private ArrayList<WorkingDayItem> workingDayItems;

    /**
     * Stores the list under the "items" key that onViewCreated reads back; the list needs at least
     * seven entries, since initView calls get(0) through get(6).
     */
    public static SetworkingDaysFragment1 newInstance(ArrayList<WorkingDayItem> workingDayItems) {
        SetworkingDaysFragment1 pageFragment = new SetworkingDaysFragment1();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("items", workingDayItems);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opening here makes the connection ready before initView loads templates; onDestroyView
        // closes it once for each view created.
        dataBase = new DataBase(getActivity());
        dataBase.open();

        View view = inflater.inflate(R.layout.fragment_set_workingday_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before initView, which sets and listens on the add-to-balance
        // checkboxes that ButterKnife injects.
        ButterKnife.bind(this, view);

        // Both the items and the format must be read before initView, which fills the views from
        // them.
        workingDayItems = getArguments().getParcelableArrayList("items");
        totalValueFormat = manager.getTotalValueFormat();


        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dataBase.close();
    }

    @Override
    public void onPause() {
        super.onPause();

        // At least one day must stay visible
        if (!mondayCb.isChecked() &&
                !tuesdayCb.isChecked() &&
                !weddayCb.isChecked() &&
                !thudayCb.isChecked() &&
                !fridayCb.isChecked() &&
                !satdayCb.isChecked() &&
                !sundayCb.isChecked()) {

            // Checking Monday also fires checkChangeListener, which stores true in item 1 before
            // the flags go to the manager.
            mondayCb.setChecked(true);
        }

        // setShowDays takes the days Monday first and Sunday last, unlike the Sunday-first order
        // of workingDayItems and dayIv, so reordering these arguments would shift every day's
        // flag.
        manager.setShowDays(
                mondayCb.isChecked(),
                tuesdayCb.isChecked(),
                weddayCb.isChecked(),
                thudayCb.isChecked(),
                fridayCb.isChecked(),
                satdayCb.isChecked(),
                sundayCb.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Templates are reloaded on each resume so the icons follow the database state at that
        // moment rather than the state when the view was built.
        dayTemplates = dataBase.getAllSettingsDayTemplate();
        // Index i is the dayIv slot and i + 1 the day id, so slot 0 (Sunday) checks templates with
        // id 1 and slot 6 (Saturday) checks id 7.
        for (int i = 0; i < 7; i++) {
            if (isDayTemplateExits(i + 1)) {
                dayIv[i].setImageResource(R.drawable.go_button);
            } else {
                dayIv[i].setImageResource(R.drawable.go_button_disabled);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class; no page-visibility handling is added.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Add-to-balance checkboxes injected by ButterKnife in onViewCreated; the fragment itself is
     * their listener through onCheckedChanged.
     */
    @BindView(R.id.cb_sunday_bonus_add_to_balance)
    CheckBox sundayCondition2Cb;

    @BindView(R.id.cb_monday_bonus_add_to_balance)
    CheckBox mondayCondition2Cb;

    @BindView(R.id.cb_tuesday_bonus_add_to_balance)
    CheckBox tuesdayCondition2Cb;

    @BindView(R.id.cb_wednesday_bonus_add_to_balance)
    CheckBox wednesdayCondition2Cb;

    @BindView(R.id.cb_thursday_bonus_add_to_balance)
    CheckBox thursdayCondition2Cb;

    @BindView(R.id.cb_friday_bonus_add_to_balance)
    CheckBox fridayCondition2Cb;

    @BindView(R.id.cb_saturday_bonus_add_to_balance)
    CheckBox saturdayCondition2Cb;

    /**
     * The show-day checkboxes and day icons are looked up by hand in initView; dayIv uses the same
     * Sunday-first index as workingDayItems.
     */
    private CheckBox sundayCb;
    private CheckBox mondayCb;
    private CheckBox tuesdayCb;
    private CheckBox weddayCb;
    private CheckBox thudayCb;
    private CheckBox fridayCb;
    private CheckBox satdayCb;
    private ImageView[] dayIv = new ImageView[7];

    /**
     * Fills every view from workingDayItems first and attaches the listeners only afterwards.
     */
    private void initView() {
        mondayCb = (CheckBox) findViewById(R.id.mondayCb);
        tuesdayCb = (CheckBox) findViewById(R.id.tuesdayCb);
        weddayCb = (CheckBox) findViewById(R.id.wednesdayCb);
        thudayCb = (CheckBox) findViewById(R.id.thursdayCb);
        fridayCb = (CheckBox) findViewById(R.id.fridayCb);
        satdayCb = (CheckBox) findViewById(R.id.saturdayCb);
        sundayCb = (CheckBox) findViewById(R.id.sundayCb);

        // Each checkbox is set before its listener is attached below, so loading does not run
        // checkChangeListener, which would otherwise force Monday on while the boxes are still
        // being filled.
        sundayCb.setChecked(workingDayItems.get(0).isShowDay());
        mondayCb.setChecked(workingDayItems.get(1).isShowDay());
        tuesdayCb.setChecked(workingDayItems.get(2).isShowDay());
        weddayCb.setChecked(workingDayItems.get(3).isShowDay());
        thudayCb.setChecked(workingDayItems.get(4).isShowDay());
        fridayCb.setChecked(workingDayItems.get(5).isShowDay());
        satdayCb.setChecked(workingDayItems.get(6).isShowDay());

        TextView sundayOffsetTv = (TextView) findViewById(R.id.sundayOffsetTv);
        TextView mondayOffsetTv = (TextView) findViewById(R.id.mondayOffsetTv);
        TextView tuesdayOffsetTv = (TextView) findViewById(R.id.tuesdayOffsetTv);
        TextView wednesdayOffsetTv = (TextView) findViewById(R.id.wednesdayOffsetTv);
        TextView thursdayOffsetTv = (TextView) findViewById(R.id.thursdayOffsetTv);
        TextView fridayOffsetTv = (TextView) findViewById(R.id.fridayOffsetTv);
        TextView saturdayOffsetTv = (TextView) findViewById(R.id.saturdayOffsetTv);

        mondayCb.setText(R.string.monday);
        tuesdayCb.setText(R.string.tuesday);
        weddayCb.setText(R.string.wednesday);
        thudayCb.setText(R.string.thursday);
        fridayCb.setText(R.string.friday);
        satdayCb.setText(R.string.saturday);
        sundayCb.setText(R.string.sunday);

        dayIv[0] = (ImageView) findViewById(R.id.setWorkingDaysSundayImageView);
        dayIv[1] = (ImageView) findViewById(R.id.setWorkingDaysMondayImageView);
        dayIv[2] = (ImageView) findViewById(R.id.setWorkingDaysTuesdayImageView);
        dayIv[3] = (ImageView) findViewById(R.id.setWorkingDaysWednesdayImageView);
        dayIv[4] = (ImageView) findViewById(R.id.setWorkingDaysThusdayImageView);
        dayIv[5] = (ImageView) findViewById(R.id.setWorkingDaysFridayImageView);
        dayIv[6] = (ImageView) findViewById(R.id.setWorkingDaysSaturdayImageView);

        // Offsets are shown with totalValueFormat, the same formatting the picker dialogs use when
        // they return a new value.
        sundayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(0).getOffset(), totalValueFormat));
        mondayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(1).getOffset(), totalValueFormat));
        tuesdayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(2).getOffset(), totalValueFormat));
        wednesdayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(3).getOffset(), totalValueFormat));
        thursdayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(4).getOffset(), totalValueFormat));
        fridayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(5).getOffset(), totalValueFormat));
        saturdayOffsetTv.setText(Util.convertPeriodToString(workingDayItems.get(6).getOffset(), totalValueFormat));

        // Again state is set before listeners are attached, so loading does not call
        // onCheckedChanged and rewrite the items.
        sundayCondition2Cb.setChecked(workingDayItems.get(0).shouldAddToBalance());
        mondayCondition2Cb.setChecked(workingDayItems.get(1).shouldAddToBalance());
        tuesdayCondition2Cb.setChecked(workingDayItems.get(2).shouldAddToBalance());
        wednesdayCondition2Cb.setChecked(workingDayItems.get(3).shouldAddToBalance());
        thursdayCondition2Cb.setChecked(workingDayItems.get(4).shouldAddToBalance());
        fridayCondition2Cb.setChecked(workingDayItems.get(5).shouldAddToBalance());
        saturdayCondition2Cb.setChecked(workingDayItems.get(6).shouldAddToBalance());

        sundayCondition2Cb.setOnCheckedChangeListener(this);
        mondayCondition2Cb.setOnCheckedChangeListener(this);
        tuesdayCondition2Cb.setOnCheckedChangeListener(this);
        wednesdayCondition2Cb.setOnCheckedChangeListener(this);
        thursdayCondition2Cb.setOnCheckedChangeListener(this);
        fridayCondition2Cb.setOnCheckedChangeListener(this);
        saturdayCondition2Cb.setOnCheckedChangeListener(this);

        // First template load for the icons; onResume repeats this on every return to the
        // fragment.
        dayTemplates = dataBase.getAllSettingsDayTemplate();
        for (int i = 0; i < 7; i++) {
            if (isDayTemplateExits(i + 1)) {
                dayIv[i].setImageResource(R.drawable.go_button);
            } else {
                dayIv[i].setImageResource(R.drawable.go_button_disabled);
            }
            // Every icon gets the click listener whether drawn enabled or disabled, so a
            // disabled-looking icon still opens WorkingDaysActivity.
            dayIv[i].setOnClickListener(daysTemplateBtnClickListener);
        }

        sundayOffsetTv.setOnClickListener(clickListener);
        mondayOffsetTv.setOnClickListener(clickListener);
        tuesdayOffsetTv.setOnClickListener(clickListener);
        wednesdayOffsetTv.setOnClickListener(clickListener);
        thursdayOffsetTv.setOnClickListener(clickListener);
        fridayOffsetTv.setOnClickListener(clickListener);
        saturdayOffsetTv.setOnClickListener(clickListener);

        mondayCb.setOnCheckedChangeListener(checkChangeListener);
        tuesdayCb.setOnCheckedChangeListener(checkChangeListener);
        weddayCb.setOnCheckedChangeListener(checkChangeListener);
        thudayCb.setOnCheckedChangeListener(checkChangeListener);
        fridayCb.setOnCheckedChangeListener(checkChangeListener);
        satdayCb.setOnCheckedChangeListener(checkChangeListener);
        sundayCb.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Records show-day changes; it reads each checkbox's isChecked() rather than the isChecked
     * argument, which keeps the item right when the guard below changes Monday during the call.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // At least one day must stay visible
            if (!mondayCb.isChecked() &&
                    !tuesdayCb.isChecked() &&
                    !weddayCb.isChecked() &&
                    !thudayCb.isChecked() &&
                    !fridayCb.isChecked() &&
                    !satdayCb.isChecked() &&
                    !sundayCb.isChecked()) {
                // Re-checking Monday fires this listener again for mondayCb before the outer call
                // continues. Trace: Sunday is the only checked day and is unchecked; the nested
                // call stores true in item 1, then the outer call stores false in item 0. If
                // Monday was the last one unchecked, the outer call reads mondayCb.isChecked()
                // after the reset and stores true.
                mondayCb.setChecked(true);
            }

            // Maps each checkbox id to its Sunday-first index, for example wednesdayCb to index 3.
            switch (buttonView.getId()) {
                case R.id.sundayCb:
                    workingDayItems.get(0).setShowDay(sundayCb.isChecked());
                    break;
                case R.id.mondayCb:
                    workingDayItems.get(1).setShowDay(mondayCb.isChecked());
                    break;
                case R.id.tuesdayCb:
                    workingDayItems.get(2).setShowDay(tuesdayCb.isChecked());
                    break;
                case R.id.wednesdayCb:
                    workingDayItems.get(3).setShowDay(weddayCb.isChecked());
                    break;
                case R.id.thursdayCb:
                    workingDayItems.get(4).setShowDay(thudayCb.isChecked());
                    break;
                case R.id.fridayCb:
                    workingDayItems.get(5).setShowDay(fridayCb.isChecked());
                    break;
                case R.id.saturdayCb:
                    workingDayItems.get(6).setShowDay(satdayCb.isChecked());
                    break;
            }
        }

    };

    /**
     * Routes taps on the offset text views to the per-day handlers, each of which passes its own
     * item to showOffsetPicker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sundayOffsetTv:
                    onSundayOffsetTvClicked(v);
                    break;
                case R.id.mondayOffsetTv:
                    onMondayOffsetTvClicked(v);
                    break;
                case R.id.tuesdayOffsetTv:
                    onTuesdayOffsetTvClicked(v);
                    break;
                case R.id.wednesdayOffsetTv:
                    onWednesdayOffsetTvClicked(v);
                    break;
                case R.id.thursdayOffsetTv:
                    onThursdayOffsetTvClicked(v);
                    break;
                case R.id.fridayOffsetTv:
                    onFridayOffsetTvClicked(v);
                    break;
                case R.id.saturdayOffsetTv:
                    onSaturdayOffsetTvClicked(v);
                    break;
            }
        }

    };

    /**
     * Fills the intent for the tapped day: days_id is the item index plus one (Sunday 1 through
     * Saturday 7), matching the ids isDayTemplateExits checks, and it is sent along with that
     * item's offset and id.
     */
    private View.OnClickListener daysTemplateBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WorkingDaysActivity.class);

            switch (v.getId()) {
                case R.id.setWorkingDaysSundayImageView:
                    intent.putExtra("days_id", 1);
                    intent.putExtra("offset_time", workingDayItems.get(0).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(0).getId());
                    break;
                case R.id.setWorkingDaysMondayImageView:
                    intent.putExtra("days_id", 2);
                    intent.putExtra("offset_time", workingDayItems.get(1).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(1).getId());
                    break;
                case R.id.setWorkingDaysTuesdayImageView:
                    intent.putExtra("days_id", 3);
                    intent.putExtra("offset_time", workingDayItems.get(2).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(2).getId());
                    break;
                case R.id.setWorkingDaysWednesdayImageView:
                    intent.putExtra("days_id", 4);
                    intent.putExtra("offset_time", workingDayItems.get(3).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(3).getId());
                    break;
                case R.id.setWorkingDaysThusdayImageView:
                    intent.putExtra("days_id", 5);
                    intent.putExtra("offset_time", workingDayItems.get(4).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(4).getId());
                    break;
                case R.id.setWorkingDaysFridayImageView:
                    intent.putExtra("days_id", 6);
                    intent.putExtra("offset_time", workingDayItems.get(5).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(5).getId());
                    break;
                case R.id.setWorkingDaysSaturdayImageView:
                    intent.putExtra("days_id", 7);
                    intent.putExtra("offset_time", workingDayItems.get(6).getOffset());
                    intent.putExtra("DAY_ITEM_ID", workingDayItems.get(6).getId());
                    break;
            }

            // A view id matching no case still starts the activity, only without extras.
            startActivity(intent);
        }

    };

    public void onSundayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(0));
    }

    /**
     * Shows an hour and minute picker dialog seeded from the item's offset. Only OK writes back,
     * updating both the tapped text view and the item; Cancel leaves both unchanged.
     */
    private void showOffsetPicker(View v, final WorkingDayItem item) {
        // The clicked view is cast to TextView, because its text is replaced with the new offset
        // on OK.
        final TextView tv = (TextView) v;

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View dailogView = layoutInflater.inflate(R.layout.number_picker_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final NumberPicker hourPicker = (NumberPicker) dailogView.findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker = (NumberPicker) dailogView.findViewById(R.id.minNumberPicker);

        builder.setTitle(getString(R.string.offset));
        // Util.getHourMinute splits the stored offset into hours at index 0 and minutes at index
        // 1, the same split showTimePicker uses.
        int[] hours = Util.getHourMinute(item.getOffset());

        // Hours run from 0 to 999 and minutes from 0 to 59, so an offset can exceed one day.
        hourPicker.setMaxValue(999);
        hourPicker.setMinValue(0);
        hourPicker.setValue(hours[0]);


        minPicker.setMaxValue(59);
        minPicker.setMinValue(0);
        minPicker.setValue(hours[1]);

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Joins the two picked values back into one stored offset, which then drives both
                // the label and the item.
                int minutes = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
                String offsetString = Util.convertPeriodToString(minutes, totalValueFormat);
                tv.setText(offsetString);
                // Only the in-memory item changes; nothing in this fragment writes offsets to the
                // database.
                item.setOffset(minutes);
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setView(dailogView);
        builder.show();
    }

    /**
     * The Monday to Saturday handlers use indexes 1 to 6, matching the offset text views filled in
     * initView.
     */
    public void onMondayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(1));
    }

    public void onTuesdayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(2));
    }

    public void onWednesdayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(3));
    }

    public void onThursdayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(4));
    }

    public void onFridayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(5));
    }

    public void onSaturdayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(6));
    }

    /**
     * Opens a TimePickerFragment seeded with the hours and minutes split from minutes; the chosen
     * time comes back through onTimeSet and setTimePickerValue.
     */
    public void showTimePicker(View v, int minutes) {
        DialogFragment newFragment = new TimePickerFragment(v, Util.getHourMinute(minutes)[0], Util.getHourMinute(minutes)[1]);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Maps an offset text view id to its item index and stores minutes there; for example,
     * thursdayOffsetTv writes item 4, and a view with any other id changes nothing.
     */
    private void setTimePickerValue(View v, int minutes) {
        switch (v.getId()) {
            case R.id.sundayOffsetTv:
                workingDayItems.get(0).setOffset(minutes);
                break;
            case R.id.mondayOffsetTv:
                workingDayItems.get(1).setOffset(minutes);
                break;
            case R.id.tuesdayOffsetTv:
                workingDayItems.get(2).setOffset(minutes);
                break;
            case R.id.wednesdayOffsetTv:
                workingDayItems.get(3).setOffset(minutes);
                break;
            case R.id.thursdayOffsetTv:
                workingDayItems.get(4).setOffset(minutes);
                break;
            case R.id.fridayOffsetTv:
                workingDayItems.get(5).setOffset(minutes);
                break;
            case R.id.saturdayOffsetTv:
                workingDayItems.get(6).setOffset(minutes);
                break;
        }
    }

    /**
     * Dialog fragment that keeps the target text view and the start time; being an inner class, it
     * can reach totalValueFormat and setTimePickerValue of the enclosing fragment.
     */
    private class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        private TextView offsetView;
        /**
         * -1 stands for no time given; the constructor replaces both values.
         */
        private int hour = -1,
                minute = -1;

        public TimePickerFragment(View v, int hour, int minute) {
            offsetView = (TextView) v;
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // true asks for a 24-hour display, and the last argument passes the manager's interval
            // start to OvertimeTimePickerDialog.
            return new OvertimeTimePickerDialog(getActivity(),
                    this, hour, minute, true, manager.getTimeIntervalStart());

        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            int minutes = Util.getHoursToMinute(hourOfDay, minuteOfHour);
            offsetView.setText(Util.convertPeriodToString(minutes, totalValueFormat));

            // The id of offsetView chooses which item gets the value, so this only takes effect
            // for the seven offset text views.
            setTimePickerValue(offsetView, minutes);
        }

    }


    /**
     * Handles only the add-to-balance checkboxes; unlike the show-day listener, it uses the
     * isChecked argument directly and keeps no minimum of checked boxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_sunday_bonus_add_to_balance:
                workingDayItems.get(0).setAddToBalance(isChecked);
                break;
            case R.id.cb_monday_bonus_add_to_balance:
                workingDayItems.get(1).setAddToBalance(isChecked);
                break;
            case R.id.cb_tuesday_bonus_add_to_balance:
                workingDayItems.get(2).setAddToBalance(isChecked);
                break;
            case R.id.cb_wednesday_bonus_add_to_balance:
                workingDayItems.get(3).setAddToBalance(isChecked);
                break;
            case R.id.cb_thursday_bonus_add_to_balance:
                workingDayItems.get(4).setAddToBalance(isChecked);
                break;
            case R.id.cb_friday_bonus_add_to_balance:
                workingDayItems.get(5).setAddToBalance(isChecked);
                break;
            case R.id.cb_saturday_bonus_add_to_balance:
                workingDayItems.get(6).setAddToBalance(isChecked);
                break;
        }
    }

    /**
     * Looks up views in the fragment's own layout and returns null while the fragment has no view.
     */
    private View findViewById(int id) {
        if (getView() == null) {
            return null;
        }

        return getView().findViewById(id);
    }

    // Only the first template with the given day id decides: it counts if its schedule has time sheets
    private boolean isDayTemplateExits(int daysId) {
        // The loop stops at the first template with a matching id: a missing schedule or an empty
        // time sheet list breaks out and gives false, so later templates with the same id are
        // never checked.
        for (SettingsDayTemplate template : dayTemplates) {
            if (template.getId() == daysId) {
                // For example, day id 3 whose template's schedule holds two time sheets gives
                // true; a null schedule counts the same as no template.
                Schedule schedule = dataBase.getSchedule(template.getScheduleId());
                if (schedule != null) {
                    if (dataBase.getAllTimeSheet(schedule).size() > 0) {
                        return true;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        // Also reached when no template has this id or dayTemplates is empty.
        return false;
    }

}
