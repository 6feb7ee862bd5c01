/*
 * Shows an edit box prefilled with one entry's comment in an alert dialog. OK copies the text back
 * into that entry object and, when a pager was given, refreshes it. Cancel leaves the entry
 * unchanged.
 */
package com.drarodex.app.timesheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.drarodex.app.R;
import com.drarodex.app.model.TimeSheet;

/**
 * Edits the comment of one entry. OK writes it into the entry in memory and refreshes the pager;
 * the caller stores the entry with its next save.
 */
public class CommentDialog extends DialogFragment {

    private TimeSheet timeSheet;
    private PagerAdapter pagerAdapter;

    /**
     * Used by the system on re-creation. timeSheet stays null, which onCreate handles.
     */
    public CommentDialog() {
    }

    public CommentDialog(TimeSheet timeSheet) {
        this(timeSheet, null);
    }

    public CommentDialog(TimeSheet timeSheet, PagerAdapter pagerAdapter) {
        this.timeSheet = timeSheet;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without its entry: nothing to show.
        if (timeSheet == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built in code rather than from a layout. It is final so the OK lambda can read it.
        final EditText commentEt = new EditText(requireActivity());
        commentEt.setText(timeSheet.getComments());

        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.ACTIVITY_REPORT_HEADER_COMMENTS)
                .setView(commentEt)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // The text replaces the whole comment, so an empty box stores an empty string.
                    timeSheet.setComments(commentEt.getText().toString());
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }
}
