/*
 * Wraps the caller's list in an ArrayAdapter shown in a plain ListView inside a dialog. The list
 * is not copied, so changes to it show once the adapter is told.
 */
package com.drarodex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A titled list of names. The list shown is the caller's own list object, so the caller may fill
 * it later and then call nofityDatasetChanged(). Tapping a name closes the dialog and reports the
 * position to the listener.
 */
public class SimpleListDialog extends Dialog {

    public interface ItemClickeListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final ArrayAdapter<String> adapter;
    private ItemClickeListener itemClickedListener;

    public SimpleListDialog(Context context, ArrayList<String> items, String title) {
        super(context);
        setTitle(title);
        // The adapter uses the caller's list as its data, so additions made elsewhere appear only
        // after nofityDatasetChanged.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed before the listener runs, so the listener may open another
            // dialog.
            dismiss();
            // With no listener set, a tap only closes the dialog.
            if (itemClickedListener != null) {
                itemClickedListener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
    }

    public void setItemClickedListener(ItemClickeListener listener) {
        itemClickedListener = listener;
    }

    public void nofityDatasetChanged() {
        adapter.notifyDataSetChanged();
    }
}
