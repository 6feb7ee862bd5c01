/*
 * Feeds a Spinner with overtime activities headed by a synthetic "all" entry. The constructor
 * inserts that entry at index 0 of the given vector, so every position maps straight to an element
 * of that vector. Closed and drop-down rows inflate different layouts but both show the activity
 * title, and data-change observers are ignored.
 */
package com.drarodex.app.reports;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drarodex.app.R;
import com.drarodex.app.model.OvertimeActivity;

import java.util.Vector;

public class ActivitySpinnerAdapter implements SpinnerAdapter {

    private Context context;
    private Vector<OvertimeActivity> activities = null;

    /**
     * Changes the caller's vector in place: its old element 0 moves to position 1, and passing the
     * same vector to a second adapter adds a second "all" entry.
     */
    public ActivitySpinnerAdapter(Context context, Vector<OvertimeActivity> activities) {
        this.context = context;
        this.activities = activities;
        // leading "all" entry
        OvertimeActivity activity = new OvertimeActivity(context.getString(R.string.TITLE_ALL), 0, 0, false, false, true, 0, false, false, 0, false, false, false, (float) 1);
        this.activities.add(0, activity);
    }

    /**
     * Observers are never stored, so later changes to the vector are not pushed to the Spinner.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public OvertimeActivity getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row layout's own layout params are not applied.
            convertView = li.inflate(R.layout.activity_spinner_view, null);
        }
        TextView tv = convertView.findViewById(R.id.activityListItemTv);
        tv.setText(getItem(position).getTitle());
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Always false, which holds because the inserted "all" entry keeps the count at least 1.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The drop-down list uses the platform's single-text row instead of the app layout
            // used for the closed spinner.
            convertView = li.inflate(android.R.layout.simple_list_item_1, null);
        }
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(getItem(position).getTitle());
        return convertView;
    }

}
