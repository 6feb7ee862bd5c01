/*
 * Edits per-weekday work settings: whether each day is shown, an offset, a break time and an
 * add-to-balance flag, one WorkingDayItem per day. The items come from the "items" argument and
 * are indexed with Sunday at 0 through Saturday at 6. Dialogs and checkbox listeners write changes
 * straight into those item objects. Only the shown-day flags are written out, through manager in
 * onPause. A database opened in onCreateView and closed in onDestroyView decides whether each
 * day's template icon is enabled; the icons are refreshed on every resume and clicking one opens
 * WorkingDaysActivity for that day.
 */
package com.drarodex.app.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.drarodex.app.AbsFragment;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.SettingsDayTemplate;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.Util;
import com.drarodex.app.view.OvertimeTimePickerDialog;

import java.util.ArrayList;
import java.util.Vector;

import net.simonvt.numberpicker.NumberPicker;

/**
 * The fragment itself is the listener for the seven add-to-balance checkboxes, handled in
 * onCheckedChanged below. The shown-day checkboxes use the separate checkChangeListener.
 */
public class SetworkingDaysFragment1 extends AbsFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shown-day checkboxes, looked up by hand in initView rather than bound by ButterKnife.
     * onPause and checkChangeListener read all seven together.
     */
    private CheckBox mondayCb, tuesdayCb, weddayCb, thudayCb, fridayCb, satdayCb, sundayCb;
    /**
     * Valid from onCreateView until onDestroyView. onResume, initView and isDayTemplateExits query
     * it, so none of them may run outside that window.
     */
    private DataBase dataBase;
    /**
     * The list is stored under "items" and read back under the same key in onViewCreated. Callers
     * must pass at least seven items ordered Sunday first, or the fixed get(0)..get(6) calls
     * throw.
     */
    public static SetworkingDaysFragment1 newInstance(ArrayList<WorkingDayItem> workDayItems) {
        SetworkingDaysFragment1 f = new SetworkingDaysFragment1();

        Bundle args = new Bundle();

        args.putParcelableArrayList("items", workDayItems);
        f.setArguments(args);
        return f;
    }

    /**
     * Package-visible so the generated ViewBinder can assign them. They are filled by
     * ButterKnife.bind in onViewCreated and hold the add-to-balance flag of each day.
     */
    @Bind(R.id.cb_monday_bonus_add_to_balance) CheckBox mondayCondition2Cb;
    @Bind(R.id.cb_tuesday_bonus_add_to_balance) CheckBox tuesdayCondition2Cb;
    @Bind(R.id.cb_wednesday_bonus_add_to_balance) CheckBox wednesdayCondition2Cb;
    @Bind(R.id.cb_thursday_bonus_add_to_balance) CheckBox thursdayCondition2Cb;
    @Bind(R.id.cb_friday_bonus_add_to_balance) CheckBox fridayCondition2Cb;
    @Bind(R.id.cb_saturday_bonus_add_to_balance) CheckBox saturdayCondition2Cb;
    @Bind(R.id.cb_sunday_bonus_add_to_balance) CheckBox sundayCondition2Cb;

    /**
     * Display format code from manager, passed to every Util.convertPeriodToString call. It is set
     * in onViewCreated before initView formats any text.
     */
    private int totalValueFormat;
    /**
     * Index 0 is Sunday, 1 Monday and so on up to 6 Saturday. Every handler below relies on this
     * fixed mapping.
     */
    private ArrayList<WorkingDayItem> workingDayItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database is opened before the view exists, because initView (via onViewCreated) and
        // onResume query it straight after.
        dataBase = new DataBase(getActivity());
        dataBase.open();

        return inflater.inflate(R.layout.fragment_set_workingday_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initView, which sets state on the bound add-to-balance checkboxes and
        // registers listeners on them.
        ButterKnife.bind(this, view);
        workingDayItems = getArguments().getParcelableArrayList("items");
        // Read before initView because initView formats every offset and break text with it.
        totalValueFormat = manager.getTotalValueFormat();
        initView();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onCreateView. After this point dataBase must not be queried until
        // the view is created again.
        dataBase.close();
    }
    @Override
    public void onPause() {
        super.onPause();
        // at least one day has to stay visible
        if (!(mondayCb.isChecked()) && !(tuesdayCb.isChecked()) &&
                !(weddayCb.isChecked()) && !(thudayCb.isChecked()) &&
                !(fridayCb.isChecked()) && !(satdayCb.isChecked()) && !(sundayCb.isChecked())) {
            // setChecked fires checkChangeListener, so Monday's item also gets its shown flag set
            // to true, not just the checkbox.
            mondayCb.setChecked(true);
        }
        // The arguments go Monday through Sunday, unlike the item list, which starts at Sunday.
        manager.setShowDays(mondayCb.isChecked(),
                tuesdayCb.isChecked(),
                weddayCb.isChecked(),
                thudayCb.isChecked(),
                fridayCb.isChecked(),
                satdayCb.isChecked(),
                sundayCb.isChecked());
    }

    /**
     * Template icons indexed like workingDayItems: 0 is Sunday through 6 is Saturday.
     */
    private ImageView dayIv[] = new ImageView[7];
    /**
     * Cached template list, loaded in initView and reloaded in onResume. isDayTemplateExits only
     * searches this cache.
     */
    private Vector<SettingsDayTemplate> dayTemplates;
    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so the icon state follows the database each time the fragment
        // returns to the foreground, not just at view creation.
        dayTemplates = dataBase.getAllSettingsDayTemplate();

        for (int i = 0; i < 7; i++) {
            // Template day numbers are 1-based: i = 0 (Sunday) checks template id 1. This matches
            // the "days_id" 1 that daysTemplateBtnClickListener sends for Sunday.
            if (isDayTemplateExits(i + 1)) {
                dayIv[i].setImageResource(R.drawable.go_button);
            } else {
                dayIv[i].setImageResource(R.drawable.go_button_disabled);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null && isVisibleToUser) {

        }
    }

    /**
     * Needs ButterKnife.bind, workingDayItems and totalValueFormat to be set first. All checkbox
     * states are set before any listener is attached, so the initial setChecked calls do not fire
     * the listeners and rewrite the items.
     */
    private void initView(){
        // These casts assume the helper finds the view. It returns null when there is no view, and
        // the later calls would then throw.
        mondayCb = (CheckBox) findViewById(R.id.mondayCb);
        tuesdayCb = (CheckBox) findViewById(R.id.tuesdayCb);
        weddayCb = (CheckBox) findViewById(R.id.wednesdayCb);
        thudayCb = (CheckBox) findViewById(R.id.thursdayCb);
        fridayCb = (CheckBox) findViewById(R.id.fridayCb);
        satdayCb = (CheckBox) findViewById(R.id.saturdayCb);
        sundayCb = (CheckBox) findViewById(R.id.sundayCb);

        // The Sunday checkbox takes index 0 even though the checkboxes are declared Monday first.
        sundayCb.setChecked(workingDayItems.get(0).isShowDay());
        mondayCb.setChecked(workingDayItems.get(1).isShowDay());
        tuesdayCb.setChecked(workingDayItems.get(2).isShowDay());
        weddayCb.setChecked(workingDayItems.get(3).isShowDay());
        thudayCb.setChecked(workingDayItems.get(4).isShowDay());
        fridayCb.setChecked(workingDayItems.get(5).isShowDay());
        satdayCb.setChecked(workingDayItems.get(6).isShowDay());

        TextView monOfTv = (TextView) findViewById(R.id.mondayOffsetTv);
        TextView tueOfTv = (TextView) findViewById(R.id.tuesdayOffsetTv);
        TextView wedOfTv = (TextView) findViewById(R.id.wednesdayOffsetTv);
        TextView thuOfTv = (TextView) findViewById(R.id.thursdayOffsetTv);
        TextView friOfTv = (TextView) findViewById(R.id.fridayOffsetTv);
        TextView satOfTv = (TextView) findViewById(R.id.saturdayOffsetTv);
        TextView sunOfTv = (TextView) findViewById(R.id.sundayOffsetTv);

        TextView monBkTv = (TextView) findViewById(R.id.mondayBreakTv);
        TextView tueBkTv = (TextView) findViewById(R.id.tuesdayBreakTv);
        TextView wedBkTv = (TextView) findViewById(R.id.wednesdayBreakTv);
        TextView thuBkTv = (TextView) findViewById(R.id.thursdayBreakTv);
        TextView friBkTv = (TextView) findViewById(R.id.fridayBreakTv);
        TextView satBkTv = (TextView) findViewById(R.id.saturdayBreakTv);
        // The id spelled sundaoBreakTv is used the same way in clickListener and
        // setTimePickerValue.
        TextView sunBkTv = (TextView) findViewById(R.id.sundaoBreakTv);


        mondayCb.setText(R.string.monday);
        tuesdayCb.setText(R.string.tuesday);
        weddayCb.setText(R.string.wednesday);
        thudayCb.setText(R.string.thursday);
        fridayCb.setText(R.string.friday);
        satdayCb.setText(R.string.saturday);
        sundayCb.setText(R.string.sunday);

        dayIv[0] = (ImageView)findViewById(R.id.setWorkingDaysSundayImageView);
        dayIv[1] = (ImageView)findViewById(R.id.setWorkingDaysMondayImageView);
        dayIv[2] = (ImageView)findViewById(R.id.setWorkingDaysTuesdayImageView);
        dayIv[3] = (ImageView)findViewById(R.id.setWorkingDaysWednesdayImageView);
        dayIv[4] = (ImageView)findViewById(R.id.setWorkingDaysThusdayImageView);
        dayIv[5] = (ImageView)findViewById(R.id.setWorkingDaysFridayImageView);
        dayIv[6] = (ImageView)findViewById(R.id.setWorkingDaysSaturdayImageView);

        // Offsets are shown as formatted periods. The offset dialog reuses the same format when it
        // writes new text.
        sunOfTv.setText(Util.convertPeriodToString(workingDayItems.get(0).getOffset(), totalValueFormat));
        monOfTv.setText(Util.convertPeriodToString(workingDayItems.get(1).getOffset(), totalValueFormat));
        tueOfTv.setText(Util.convertPeriodToString(workingDayItems.get(2).getOffset(), totalValueFormat));
        wedOfTv.setText(Util.convertPeriodToString(workingDayItems.get(3).getOffset(), totalValueFormat));
        thuOfTv.setText(Util.convertPeriodToString(workingDayItems.get(4).getOffset(), totalValueFormat));
        friOfTv.setText(Util.convertPeriodToString(workingDayItems.get(5).getOffset(), totalValueFormat));
        satOfTv.setText(Util.convertPeriodToString(workingDayItems.get(6).getOffset(), totalValueFormat));

        sunBkTv.setText(Util.convertPeriodToString(workingDayItems.get(0).getBreakTime(), totalValueFormat));
        monBkTv.setText(Util.convertPeriodToString(workingDayItems.get(1).getBreakTime(), totalValueFormat));
        tueBkTv.setText(Util.convertPeriodToString(workingDayItems.get(2).getBreakTime(), totalValueFormat));
        wedBkTv.setText(Util.convertPeriodToString(workingDayItems.get(3).getBreakTime(), totalValueFormat));
        thuBkTv.setText(Util.convertPeriodToString(workingDayItems.get(4).getBreakTime(), totalValueFormat));
        friBkTv.setText(Util.convertPeriodToString(workingDayItems.get(5).getBreakTime(), totalValueFormat));
        satBkTv.setText(Util.convertPeriodToString(workingDayItems.get(6).getBreakTime(), totalValueFormat));

        // These are set before the listener is registered below, so loading them does not echo
        // back into setAddToBalance.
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

        // The same refresh as onResume. Since onResume runs after onViewCreated, the icons are
        // computed twice when the view is first shown.
        dayTemplates = dataBase.getAllSettingsDayTemplate();
        for (int i = 0; i < 7; i++) {
            if (isDayTemplateExits(i + 1)) {
                dayIv[i].setImageResource(R.drawable.go_button);
            } else {
                dayIv[i].setImageResource(R.drawable.go_button_disabled);
            }
            // The listener is attached whatever the icon state, so a day with the disabled icon
            // still opens WorkingDaysActivity.
            dayIv[i].setOnClickListener(daysTemplateBtnClickListener);
        }


        // One shared listener serves all fourteen offset and break texts. It dispatches on view
        // id.
        monOfTv.setOnClickListener(clickListener);
        tueOfTv.setOnClickListener(clickListener);
        wedOfTv.setOnClickListener(clickListener);
        thuOfTv.setOnClickListener(clickListener);
        friOfTv.setOnClickListener(clickListener);
        satOfTv.setOnClickListener(clickListener);
        sunOfTv.setOnClickListener(clickListener);

        monBkTv.setOnClickListener(clickListener);
        tueBkTv.setOnClickListener(clickListener);
        wedBkTv.setOnClickListener(clickListener);
        thuBkTv.setOnClickListener(clickListener);
        friBkTv.setOnClickListener(clickListener);
        satBkTv.setOnClickListener(clickListener);
        sunBkTv.setOnClickListener(clickListener);

        // Registered last so the setChecked calls above do not trigger it.
        mondayCb.setOnCheckedChangeListener(checkChangeListener);
        tuesdayCb.setOnCheckedChangeListener(checkChangeListener);
        weddayCb.setOnCheckedChangeListener(checkChangeListener);
        thudayCb.setOnCheckedChangeListener(checkChangeListener);
        fridayCb.setOnCheckedChangeListener(checkChangeListener);
        satdayCb.setOnCheckedChangeListener(checkChangeListener);
        sundayCb.setOnCheckedChangeListener(checkChangeListener);
    }
    /**
     * First keeps at least one shown day by re-checking Monday, then copies the changed box's
     * state into its item. Example: with only Sunday checked, unchecking Sunday re-checks Monday.
     * That nested callback sets item 1 to shown, and the outer call then sets item 0 to not shown.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!(mondayCb.isChecked()) && !(tuesdayCb.isChecked()) &&
                    !(weddayCb.isChecked()) && !(thudayCb.isChecked()) &&
                    !(fridayCb.isChecked()) && !(satdayCb.isChecked()) && !(sundayCb.isChecked())) {
                mondayCb.setChecked(true);
            }
            // Maps each checkbox id to its item: Monday to 1 and so on, with Sunday at 0. The box
            // is read again rather than using isChecked, which gives the same value.
            switch(buttonView.getId()) {
                case R.id.mondayCb:
                    WorkingDayItem workingDayItem = workingDayItems.get(1);
                    workingDayItem.setShowDay(mondayCb.isChecked());
                    break;
                case R.id.tuesdayCb:
                    WorkingDayItem workingDayItem2 = workingDayItems.get(2);
                    workingDayItem2.setShowDay(tuesdayCb.isChecked());
                    break;
                case R.id.wednesdayCb:
                    WorkingDayItem workingDayItem3 = workingDayItems.get(3);
                    workingDayItem3.setShowDay(weddayCb.isChecked());
                    break;
                case R.id.thursdayCb:
                    WorkingDayItem workingDayItem4 = workingDayItems.get(4);
                    workingDayItem4.setShowDay(thudayCb.isChecked());
                    break;
                case R.id.fridayCb:
                    WorkingDayItem workingDayItem5 = workingDayItems.get(5);
                    workingDayItem5.setShowDay(fridayCb.isChecked());
                    break;
                case R.id.saturdayCb:
                    WorkingDayItem workingDayItem6 = workingDayItems.get(6);
                    workingDayItem6.setShowDay(satdayCb.isChecked());
                    break;
                case R.id.sundayCb:
                    WorkingDayItem workingDayItem7 = workingDayItems.get(0);
                    workingDayItem7.setShowDay(sundayCb.isChecked());
                    break;
            }
        }
    };

    /**
     * Opens WorkingDaysActivity for the tapped day. It passes a 1-based "days_id" (Sunday 1 to
     * Saturday 7), plus that day's offset and item id. The day number is one more than the item
     * index.
     */
    private View.OnClickListener daysTemplateBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WorkingDaysActivity.class);
            switch (v.getId()) {
                case R.id.setWorkingDaysSundayImageView:
                    intent.putExtra("days_id", 1);
                    intent.putExtra("offset_time", workingDayItems.get(0).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(0).getId());
                    break;
                case R.id.setWorkingDaysMondayImageView:
                    intent.putExtra("days_id", 2);
                    intent.putExtra("offset_time", workingDayItems.get(1).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(1).getId());
                    break;
                case R.id.setWorkingDaysTuesdayImageView:
                    intent.putExtra("days_id", 3);
                    intent.putExtra("offset_time", workingDayItems.get(2).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(2).getId());
                    break;
                case R.id.setWorkingDaysWednesdayImageView:
                    intent.putExtra("days_id", 4);
                    intent.putExtra("offset_time", workingDayItems.get(3).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(3).getId());
                    break;
                case R.id.setWorkingDaysThusdayImageView:
                    intent.putExtra("days_id", 5);
                    intent.putExtra("offset_time", workingDayItems.get(4).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(4).getId());
                    break;
                case R.id.setWorkingDaysFridayImageView:
                    intent.putExtra("days_id", 6);
                    intent.putExtra("offset_time", workingDayItems.get(5).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(5).getId());
                    break;
                case R.id.setWorkingDaysSaturdayImageView:
                    intent.putExtra("days_id", 7);
                    intent.putExtra("offset_time", workingDayItems.get(6).getOffset());
                    intent.putExtra("KEY_WORKING_DAY_ITEM_ID", workingDayItems.get(6).getId());
                    break;
            }
            startActivity(intent);
        }
    };


    /**
     * Routes offset texts to showOffsetPicker and break texts to showBreakTimePicker through the
     * per-day handlers. Each handler only picks the item index.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mondayOffsetTv:
                    onMondayOffsetTvClicked(v);
                    break;
                case R.id.mondayBreakTv:
                    onMondayBreakTvClicked(v);
                    break;
                case R.id.tuesdayOffsetTv:
                    onTuesdayOffsetTvClicked(v);
                    break;
                case R.id.tuesdayBreakTv:
                    onTuesdayBreakTvClicked(v);
                    break;
                case R.id.wednesdayOffsetTv:
                    onWednesdayOffsetTvClicked(v);
                    break;
                case R.id.wednesdayBreakTv:
                    onWednesdayBreakTvClicked(v);
                    break;
                case R.id.thursdayOffsetTv:
                    onThursdayOffsetTvClicked(v);
                    break;
                case R.id.thursdayBreakTv:
                    onThusdayBreakTvClicked(v);
                    break;
                case R.id.fridayOffsetTv:
                    onFridayOffsetTvClicked(v);
                    break;
                case R.id.fridayBreakTv:
                    onFridayBreakTvClicked(v);
                    break;
                case R.id.saturdayOffsetTv:
                    onSaturdayOffsetTvClicked(v);
                    break;
                case R.id.saturdayBreakTv:
                    onSaturdayBreakTvClicked(v);
                    break;
                case R.id.sundayOffsetTv:
                    onSundayOffsetTvClicked(v);
                    break;
                case R.id.sundaoBreakTv:
                    onSundayBreakTvClicked(v);
                    break;
            }
        }
    };
    /**
     * Sunday uses item index 0. The other offset handlers below use 1 to 6 for Monday to Saturday.
     */
    public void onSundayOffsetTvClicked(View v) {
        showOffsetPicker(v, workingDayItems.get(0));
    }

    /**
     * Splits the item's offset into hour and minute with Util.getHourMinute, lets the user edit
     * both, and on OK joins them with Util.getHoursToMinute. The new value goes both to the tapped
     * text and to the item. The picker's hour range of 0 to 999 allows offsets far beyond a day,
     * unlike the break dialog's 23.
     */
    private void showOffsetPicker(View v, final WorkingDayItem workingDayItem) {
        // The cast assumes the tapped view is a TextView. Every view routed here by clickListener
        // is one of the offset texts.
        final TextView tv = (TextView) v;
        View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        final AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
        final NumberPicker hourPicker  = (NumberPicker)dialoglayout.findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker  = (NumberPicker)dialoglayout.findViewById(R.id.minNumberPicker);
        builder.setTitle(getString(R.string.offset));

        // time[0] is the hour and time[1] the minute. They seed the two pickers, so the dialog
        // opens on the current offset.
        int[] time = Util.getHourMinute(workingDayItem.getOffset());
        hourPicker.setMaxValue(999);
        hourPicker.setMinValue(0);
        hourPicker.setValue(time[0]);
        minPicker.setMaxValue(59);
        minPicker.setMinValue(0);
        minPicker.setValue(time[1]);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int hourOfDay = hourPicker.getValue();
                int minute = minPicker.getValue();

                // Recombined from the two picker values. The text and the item are then set from
                // this same number so they stay in step.
                int offsetValue = Util.getHoursToMinute(hourOfDay, minute);
                String timeString = Util.convertPeriodToString(offsetValue, totalValueFormat);
                tv.setText(timeString);
                // Only the in-memory item changes. Nothing in this class saves the offset.
                workingDayItem.setOffset(offsetValue);
                dialogInterface.dismiss();
            }
        });
        // Cancel leaves both the text and the item as they were.
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setView(dialoglayout);
        builder.show();
    }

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
     * Break handlers pass the item's current break time as the dialog's start value, plus the item
     * to update. Index 0 is Sunday through 6 Saturday.
     */
    public void onSundayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(0).getBreakTime(), workingDayItems.get(0));
    }

    public void onMondayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(1).getBreakTime(), workingDayItems.get(1));
    }

    public void onTuesdayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(2).getBreakTime(), workingDayItems.get(2));
    }

    public void onWednesdayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(3).getBreakTime(), workingDayItems.get(3));
    }

    public void onThusdayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(4).getBreakTime(), workingDayItems.get(4));
    }

    public void onFridayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(5).getBreakTime(), workingDayItems.get(5));
    }

    public void onSaturdayBreakTvClicked(View v) {
        showBreakTimePicker((TextView)v, workingDayItems.get(6).getBreakTime(), workingDayItems.get(6));
    }

    /**
     * Converts a minute count to hour and minute and shows them in TimePickerFragment. That dialog
     * then writes the result into v and into the matching item through setTimePickerValue.
     */
    public void showTimePicker(View v, int min) {
        int[] hm = Util.getHourMinute(min);
        TimePickerFragment fragment = new TimePickerFragment(v, hm[0], hm[1]);
        fragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Inner, non-static dialog fragment, so it reads manager and totalValueFormat from the
     * enclosing fragment. It keeps the target text view and the start time given to its
     * constructor.
     */
    @SuppressLint("ValidFragment")
    private class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        private TextView v;
        /**
         * -1 until the constructor stores the start hour and minute.
         */
        private int hour = -1;
        private int minute = -1;
        @SuppressLint("ValidFragment")
        public TimePickerFragment(View v, int hour, int minute) {
            this.v = (TextView)v;
            this.hour = hour;
            this.minute = minute;
        }
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The fourth argument true is 24-hour mode. manager.getTimeIntervalStart() is passed
            // on to OvertimeTimePickerDialog.
            return new OvertimeTimePickerDialog(getActivity(), this, hour, minute,
                    true, manager.getTimeIntervalStart());
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The picked time is combined into one value, shown in the target text, then stored
            // into the item chosen by the text's id.
            int time = Util.getHoursToMinute(hourOfDay, minute);
            v.setText(Util.convertPeriodToString(time, totalValueFormat));
            setTimePickerValue(v, time);
        }}

    /**
     * Maps an offset or break text id to the field of the matching item, with Sunday at index 0.
     * Ids not listed are ignored.
     */
    private void setTimePickerValue(View v, int time) {
        switch(v.getId()) {
            case R.id.mondayOffsetTv:
                workingDayItems.get(1).setOffset(time);
                break;
            case R.id.mondayBreakTv:
                workingDayItems.get(1).setBreakTime(time);
                break;
            case R.id.tuesdayOffsetTv:
                workingDayItems.get(2).setOffset(time);
                break;
            case R.id.tuesdayBreakTv:
                workingDayItems.get(2).setBreakTime(time);
                break;
            case R.id.wednesdayOffsetTv:
                workingDayItems.get(3).setOffset(time);
                break;
            case R.id.wednesdayBreakTv:
                workingDayItems.get(3).setBreakTime(time);
                break;
            case R.id.thursdayOffsetTv:
                workingDayItems.get(4).setOffset(time);
                break;
            case R.id.thursdayBreakTv:
                workingDayItems.get(4).setBreakTime(time);
                break;
            case R.id.fridayOffsetTv:
                workingDayItems.get(5).setOffset(time);
                break;
            case R.id.fridayBreakTv:
                workingDayItems.get(5).setBreakTime(time);
                break;
            case R.id.saturdayOffsetTv:
                workingDayItems.get(6).setOffset(time);
                break;
            case R.id.saturdayBreakTv:
                workingDayItems.get(6).setBreakTime(time);
                break;
            case R.id.sundayOffsetTv:
                workingDayItems.get(0).setOffset(time);
                break;
            case R.id.sundaoBreakTv:
                workingDayItems.get(0).setBreakTime(time);
                break;
        }
    }

    /**
     * Add-to-balance checkboxes: the new state is copied straight into the matching item, Monday
     * to index 1 through Saturday to 6 and Sunday to 0.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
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
            case R.id.cb_sunday_bonus_add_to_balance:
                workingDayItems.get(0).setAddToBalance(isChecked);
                break;
        }
    }

    /**
     * Returns null when the fragment has no view, that is before onCreateView returns or after the
     * view is destroyed. Callers cast the result without a null check, so they may only use it
     * while the view exists.
     */
    private View findViewById(int resourceId) {
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(resourceId);
    }

    // true when the template of the given day has a schedule with at least one time sheet
    private boolean isDayTemplateExits(int day) {
        // Reads the cached dayTemplates, so it must run after the list is loaded. Each match costs
        // at most two database queries: the schedule and then its time sheets.
        for(int i = 0; i < dayTemplates.size(); i++) {
            SettingsDayTemplate dayTemplate = dayTemplates.get(i);
            if (dayTemplate.getId() == day) {
                Schedule schedule = dataBase.getSchedule(dayTemplate.getScheduleId());
                if (schedule != null) {
                    Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
                    if (timeSheets.size() > 0) {
                        return true;
                    }
                }
                // The first template whose id matches decides the result. A later template with
                // the same id is never examined.
                break;
            }
        }
        // Also reached when no template has this id, when its schedule is missing, or when that
        // schedule has no time sheets.
        return false;
    }

    /**
     * Same flow as showOffsetPicker but with a different layout and the flat_hours title. The hour
     * picker is capped at 23, so a stored break of 24 hours or more cannot be shown as is.
     * breakTime is the start value, and workingDayItem is the object the result is written to.
     */
    private void showBreakTimePicker(final TextView textView, int breakTime, final WorkingDayItem workingDayItem) {
        View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_hourly_picker, null);
        final AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
        final NumberPicker hourPicker  = (NumberPicker)dialoglayout.findViewById(R.id.hourNumberPicker);
        final NumberPicker minPicker  = (NumberPicker)dialoglayout.findViewById(R.id.minNumberPicker);

        int[] hm = Util.getHourMinute(breakTime);
        hourPicker.setMaxValue(23);
        minPicker.setMaxValue(59);
        hourPicker.setValue(hm[0]);
        minPicker.setValue(hm[1]);

        builder.setTitle(R.string.flat_hours);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The two picker values are joined with Util.getHoursToMinute. The same number is
                // shown in the text and stored as the item's break time.
                int time = Util.getHoursToMinute(hourPicker.getValue(), minPicker.getValue());
                textView.setText(Util.convertPeriodToString(time, totalValueFormat));
                workingDayItem.setBreakTime(time);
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
