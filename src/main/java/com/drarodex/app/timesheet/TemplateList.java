/*
 * Shows the names of the given templates in a dialog list and passes each tap to the
 * TemplateListListener, which receives the raw list position and maps it back to the templates
 * vector itself. Templates arrive only through the constructor and the listener only through its
 * setter. The onCreate guard closes an instance the system creates with neither. It reuses the
 * activity list layout with its own empty text and title.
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

import com.drarodex.app.R;
import com.drarodex.app.model.MyTemplate;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists the names of the given templates. A tap is handed to the listener with the position in
 * that list, then the list closes.
 */
public class TemplateList extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the same arguments the ListView passed in. Position i is templates.get(i), because
     * the names are added in vector order.
     */
    public interface TemplateListListener {
        void onItemClick(AdapterView<?> parent, View itemView, int position, long id);
    }

    private Vector<MyTemplate> templates;
    private TemplateListListener listener;

    /**
     * Used by the system when re-creating the fragment. templates stays null for the guard in
     * onCreate.
     */
    public TemplateList() {
    }

    public TemplateList(Context context, Vector<MyTemplate> templates) {
        this.templates = templates;
    }

    /**
     * Read when a template is tapped, so it may be set after show().
     */
    public void setTemplateListListerner(TemplateListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without its templates and listener: nothing to show.
        if (templates == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The guard in onCreate does not stop this call, so a missing templates vector yields no
        // view.
        if (templates == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.activity_list_dialog, container, false);
        ListView listView = view.findViewById(R.id.activityListDialogListView);
        TextView emptyView = view.findViewById(R.id.empty_list_view);
        emptyView.setText(R.string.timesheet_no_template);
        listView.setEmptyView(emptyView);

        ArrayList<String> names = new ArrayList<>();
        for (MyTemplate template : templates) {
            names.add(template.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        getDialog().setTitle(R.string.settingsMyTemplate);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The listener runs before dismiss(), while the dialog is still shown.
        listener.onItemClick(parent, itemView, position, id);
        dismiss();
    }
}
