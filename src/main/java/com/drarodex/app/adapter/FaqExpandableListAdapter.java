/*
 * Builds the FAQ's expandable list through SimpleExpandableListAdapter's own binding, then
 * replaces each answer's text with the styled resource text of its group.
 */
package com.drarodex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * FAQ list: one group per question, one child per answer, bound like SimpleExpandableListAdapter.
 * The answer row takes its text from the string resource of its group (answerIds), so styling in
 * the answer strings is kept.
 */
public class FaqExpandableListAdapter extends SimpleExpandableListAdapter {

    private final Context context;
    private final int[] answerIds;

    public FaqExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
                                    String[] groupFrom, int[] groupTo,
                                    List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
                                    String[] childFrom, int[] childTo, int[] answerIds) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        this.context = context;
        // answerIds is indexed by group position, so it needs one entry per question group, in the
        // same order as the groups.
        this.answerIds = answerIds;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // super inflates or reuses the child row and binds childData first; the text set below
        // then overwrites whatever was bound to text2.
        View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        TextView answerTv = v.findViewById(android.R.id.text2);
        // getText keeps spans, unlike getString; group 3, for example, shows answerIds[3] whatever
        // childPosition is.
        answerTv.setText(context.getText(answerIds[groupPosition]));
        return v;
    }
}
