/*
 * Loads every activity from the database each time the screen comes to the front and shows one
 * title per row. The row position indexes the activities vector directly, so the adapter's titles
 * and that vector must always come from the same load. Changes made on the edit screen appear on
 * return because onResume reloads, not through an activity result.
 */
package com.drarodex.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.OvertimeActivity;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists every activity, enabled or not. A tap opens it in EditOvertimeActActivity; the add button
 * opens that screen without an activity, for a new one. The list is reloaded on every resume.
 */
public class OvertimeActListActivity extends AbsFragmentActivity {

    private ListView listView;
    /**
     * Replaced on each resume. Empty until the first load, so no click can come before it.
     */
    private Vector<OvertimeActivity> activities = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overtime_act_list);

        listView = findViewById(R.id.overtimeActListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(OvertimeActListActivity.this, EditOvertimeActActivity.class);
                // Sends the OvertimeActivity at that row; the key string must equal
                // EditOvertimeActActivity's KEY_ACTIVITY.
                intent.putExtra("DefineOvertimeActivityAddActivity_key", activities.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
        DataBase dataBase = new DataBase(this);
        dataBase.open();
        // The click listener reads this field at click time, so it always indexes the newest load,
        // which built the titles below.
        activities = dataBase.getAllActivity();
        dataBase.close();

        ArrayList<String> titles = new ArrayList<>();
        for (OvertimeActivity activity : activities) {
            // Disabled activities stay listed so they can be edited or re-enabled, marked by a
            // space and the disabled suffix string.
            titles.add(activity.isEnable() ? activity.getTitle() : activity.getTitle() + " " + getString(R.string.settings_disabled_suffix));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }

    public void onAddActivityBtnClicked(View v) {
        startActivity(new Intent(this, EditOvertimeActActivity.class));
    }
}
