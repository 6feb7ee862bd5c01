/*
 * Hosts five working-day settings pages in a ViewPager, each built from the same workingDayItems
 * list loaded in onCreate, plus a switch for the missing-day reminder. A segmented radio group and
 * the pager are kept in step both ways: checking a segment moves to its page, and selecting a page
 * checks its segment. onPause writes the switch state through manager and saves up to seven items.
 * onDestroy then looks up today's schedule and, if one exists, refreshes its alert notifications.
 */
package com.drarodex.app.settings.setworkingdays;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.algonyx.android.segmentController.SegmentedRadioGroup;
import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.notification.AlertNotificationUpdater;
import com.drarodex.app.view.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SetWorkingDaysActivity extends AbsFragmentActivity {

    /**
     * Loaded once in onCreate and handed to every page. onPause saves at most the first seven
     * entries.
     */
    private ArrayList<WorkingDayItem> workingDayItems;
    private DataBase dataBase;
    /**
     * Filled by ButterKnife.bind in onCreate, which must run before initView reads these views.
     */
    @BindView(R.id.dateMissingSwitch)
    Switch switchDayMissing;

    @BindView(R.id.working_days_view_pager)
    ViewPager viewPager;
    /**
     * Not bound by ButterKnife; it is looked up by id in initView.
     */
    SegmentedRadioGroup radioGroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_working_days);
        ButterKnife.bind(this);
        dataBase = new DataBase(this);
        // Opened here and again in onResume, and closed in onPause.
        dataBase.open();

        workingDayItems = ((MyOvertimeApplication) getApplication()).getDbManager().getAllWorkingDayItemsLimit10();
        initView();
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
        dataBase.open();
    }

    private void initView() {

        // The switch starts from the stored reminder setting, and its state is written back only
        // in onPause.
        switchDayMissing.setChecked(manager.isDateMissingReminder());

        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

        radioGroup = findViewById(R.id.segment_working_days_item);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Segment ids map to pages 0 to 4 in the same order as MyViewPagerAdapter.getItem.
                // Any other id leaves the page unchanged.
                switch (checkedId) {
                    case R.id.radio_days:
                        viewPager.setCurrentItem(0, true);
                        break;
                    case R.id.radio_alert1:
                        viewPager.setCurrentItem(1, true);
                        break;
                    case R.id.radio_alert2:
                        viewPager.setCurrentItem(2, true);
                        break;
                    case R.id.radio_condition1:
                        viewPager.setCurrentItem(3, true);
                        break;
                    case R.id.radio_condition2:
                        viewPager.setCurrentItem(4, true);
                        break;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Inverse of the segment mapping above. Positions outside 0 to 4 leave the
                // segments unchanged.
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.radio_days);
                        break;
                    case 1:
                        radioGroup.check(R.id.radio_alert1);
                        break;
                    case 2:
                        radioGroup.check(R.id.radio_alert2);
                        break;
                    case 3:
                        radioGroup.check(R.id.radio_condition1);
                        break;
                    case 4:
                        radioGroup.check(R.id.radio_condition2);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Builds today's day key the same way as ResetTimesheetsActivity.dayKey: the local date's
        // fields with the time cleared, read as GMT midnight.
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.MILLISECOND, 0);
        tempCal.set(Calendar.SECOND, 0);
        tempCal.set(Calendar.MINUTE, 0);
        tempCal.set(Calendar.HOUR_OF_DAY, 0);
        tempCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A fresh DataBase is opened because onPause, which runs before onDestroy, has already
        // closed the field's instance. This local variable shadows the field.
        DataBase dataBase = new DataBase(this);
        dataBase.open();
        Schedule tempSchedule = dataBase.getSchedule(tempCal.getTimeInMillis());
        // Alerts are refreshed only when a schedule exists for today.
        if (tempSchedule != null)
            AlertNotificationUpdater.getInstance().update(this, dataBase, tempSchedule);
        dataBase.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Settings are saved on every pause: first the switch state, then the items.
        manager.setDayMissingReminder(switchDayMissing.isChecked());
        // i < 7 caps the save at seven items, and the size check stops early on a shorter list.
        for (int i = 0; i < 7 && i < workingDayItems.size(); i++) {
            WorkingDayItem item = workingDayItems.get(i);
            MyOvertimeApplication.get().getDbManager().insertUpdateWorkingDayItem(item);
        }
        dataBase.close();
        super.onPause();
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }


    /**
     * Builds each page from the shared item list. FragmentPagerAdapter asks getItem once per
     * position and reuses that fragment afterwards.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SetworkingDaysFragment1.newInstance(workingDayItems);

                case 1:
                    return SetworkingDaysFragmentAlert1.newInstance(workingDayItems);
                case 2:
                    return SetworkingDaysFragmentAlert2.newInstance(workingDayItems);

                case 3:
                    return SetworkingDaysFragment2.newInstance(workingDayItems);
                case 4:
                    return SetworkingDaysFragment3.newInstance(workingDayItems);

                // Not reached while getCount returns 5.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the five segments and the five cases in getItem.
            return 5;
        }

    }
}
