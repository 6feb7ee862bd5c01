/*
 * Shows the titles of the given activities as a tappable list in a dialog and applies the tapped
 * one to the entry at position in the shared timeSheets vector. Everything it needs comes through
 * the full constructor and lives only in fields, so only the instance the caller built can do its
 * work, and the onCreate guard closes an instance the system creates fresh. onItemClick maps the
 * tapped row back to activities because the titles are added in the same order.
 */
package com.drarodex.app.timesheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.drarodex.app.R;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Picks the activity of one entry from the given activities. The pick is written into the shared
 * entry list with the activity's default break, shown in the tapped field, the pager is refreshed,
 * then the listener (if any) is told and the list closes.
 */
public class ActivityList extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Called with the chosen activity after the entry, the tapped field and the pager have been
     * updated, and just before the list closes.
     */
    public interface OnSelectActivityListener {
        void onSelect(OvertimeActivity activity);
    }

    private TextView activityTv;
    /**
     * Index into timeSheets of the entry this dialog edits.
     */
    private int position;
    private Vector<OvertimeActivity> activities;
    private Vector<TimeSheet> timeSheets;
    private PagerAdapter pagerAdapter;
    private OnSelectActivityListener listener;

    /**
     * Used when the system re-creates the fragment. Every field stays null, which onCreate treats
     * as nothing to show.
     */
    public ActivityList() {
    }

    public ActivityList(Context context, TextView activityTv, int position, Vector<OvertimeActivity> activities,
                        Vector<TimeSheet> timeSheets, Schedule schedule, PagerAdapter pagerAdapter) {
        this(context, activityTv, position, activities, timeSheets, schedule, pagerAdapter, null);
    }

    /**
     * activityTv may be null. The schedule is not needed here: a new entry already carries the
     * day's offset as its flat time.
     */
    public ActivityList(Context context, TextView activityTv, int position, Vector<OvertimeActivity> activities,
                        Vector<TimeSheet> timeSheets, Schedule schedule, PagerAdapter pagerAdapter,
                        OnSelectActivityListener listener) {
        this.activityTv = activityTv;
        this.position = position;
        this.activities = activities;
        this.timeSheets = timeSheets;
        this.pagerAdapter = pagerAdapter;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without the entries it edits: nothing to show.
        if (timeSheets == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This can still be reached after the guard in onCreate, so it returns no view instead of
        // reading the missing vectors.
        if (timeSheets == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.activity_list_dialog, container, false);
        ListView listView = view.findViewById(R.id.activityListDialogListView);
        TextView emptyView = view.findViewById(R.id.empty_list_view);
        emptyView.setText(R.string.timesheet_no_activity);
        listView.setEmptyView(emptyView);

        // Row i shows activities.get(i), so the which passed to onItemClick indexes activities
        // directly. With no activities, the empty view shows the no-activity text.
        ArrayList<String> titles = new ArrayList<>();
        for (OvertimeActivity activity : activities) {
            titles.add(activity.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(this);
        getDialog().setTitle(R.string.activitySelectMsg);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        OvertimeActivity activity = activities.get(which);
        TimeSheet timeSheet = timeSheets.get(position);
        // Only the entry object in the vector changes here. Nothing is written to storage by this
        // dialog.
        timeSheet.setActivityId(activity.getId());
        // Same break rule as a check-in: the default break for break-flat activities, else none.
        timeSheet.setBreakTime(activity.isBreakFlatHours() ? activity.getBreakDefault() : -1);

        if (activityTv != null) {
            activityTv.setText(activity.getTitle());
        }
        // Runs whether or not activityTv was given, so the pager is told about the change in
        // either case.
        pagerAdapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onSelect(activity);
        }
        // Closes last, so the listener runs while the dialog is still attached.
        dismiss();
    }
}
