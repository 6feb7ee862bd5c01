/*
 * Base for pages: onAttach stores the PreferenceManager for the attaching context in manager, and
 * view holds the page's root for subclasses.
 */
package com.drarodex.app;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drarodex.app.utils.PreferenceManager;

/**
 * Base of the app's pages. The preferences are set on attach, before onCreateView and
 * onViewCreated run.
 */
public class AbsFragment extends Fragment {

    protected PreferenceManager manager;

    /**
     * The page's root view. Subclasses set it once the layout exists.
     */
    protected View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, before any view callback can read manager.
        manager = PreferenceManager.getInstance(context);
    }
}
