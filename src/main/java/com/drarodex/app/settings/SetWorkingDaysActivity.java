/*
 * Lets the user set working days across three swipeable pages and a date-missing reminder switch.
 * onCreate binds the views, opens a DataBase and loads the working day items from the
 * application's database manager. initView then links a segmented radio group to the view pager so
 * each follows the other. The same item list is handed to every page's fragment, and onPause
 * writes the switch value and those items back before closing the database.
 */
package com.drarodex.app.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.algonyx.android.segmentController.SegmentedRadioGroup;
import com.drarodex.app.AbsFragment;
import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.view.Switch;

import java.util.ArrayList;

public class SetWorkingDaysActivity extends AbsFragmentActivity {

    @Bind(R.id.dateMissingSwitch)
    Switch switchDayMissing;
    SegmentedRadioGroup radioGroup;

    @Bind(R.id.working_days_view_pager)
    ViewPager viewPager;

    private DataBase dataBase;

    private ArrayList<WorkingDayItem> workingDayItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_working_days);

        // Must run before initView, which reads the switchDayMissing and viewPager fields that
        // this call assigns.
        ButterKnife.bind(this);

        dataBase = new DataBase(this);

        // Paired with the close in onPause; onResume opens it again when the activity comes back.
        dataBase.open();

        workingDayItems=((MyOvertimeApplication)getApplication()).getDbManager().getAllWorkingDayItems();

        initView();
    }

    @Override
    protected void onResume() {
        view = findViewById( R.id.rootlinear );
        super.onResume();

        dataBase.open();
    }

    private void initView() {
        // Date with missing hours
        switchDayMissing.setChecked(manager.isDateMissingReminder());

        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

        radioGroup = (SegmentedRadioGroup)findViewById(R.id.segment_working_days_item);
        // Tapping a segment scrolls the pager to the matching page, 0 to 2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_days:
                        viewPager.setCurrentItem(0,true);
                        break;
                    case R.id.radio_condition1:
                        viewPager.setCurrentItem(1,true);
                        break;
                    case R.id.radio_condition2:
                        viewPager.setCurrentItem(2,true);
                        break;
                }
            }
        });

        // Mirrors page swipes back into the radio group. The two listeners trigger each other, and
        // the cycle stops because RadioGroup.check does nothing for an id that is already checked.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        radioGroup.check(R.id.radio_days);
                        break;
                    case 1:
                        radioGroup.check(R.id.radio_condition1);
                        break;
                    case 2:
                        radioGroup.check(R.id.radio_condition2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onPause() {
        manager.setDayMissingReminder(switchDayMissing.isChecked());

        // Saves at most the first seven items. With ten loaded, indexes 0 to 6 are written; with
        // three loaded, all three are written.
        for(int i=0; i<7 && i<workingDayItems.size();i++)
        {
            WorkingDayItem item = workingDayItems.get(i);
            MyOvertimeApplication.get().getDbManager().insertUpdateWorkingDayItem(item);
        }
        dataBase.close();
        super.onPause();
    }

    public void onBackBtnClicked(View v){
        onBackPressed();
    }

    /**
     * Inner rather than static, so getItem can read the activity's workingDayItems list.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Three pages, matching the three radio ids handled in initView.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            AbsFragment fragment;
            switch (position){
                case 0:
                    fragment= SetworkingDaysFragment1.newInstance(workingDayItems);
                    break;
                case 1:
                    fragment= SetworkingDaysFragment2.newInstance(workingDayItems);
                    break;
                // Covers position 2, so every position the pager asks for yields a fragment.
                default:
                    fragment= SetworkingDaysFragment3.newInstance(workingDayItems);
                    break;
            }
            return fragment;
        }
    }

}
