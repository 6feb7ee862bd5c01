/*
 * Base for FragmentActivity screens: onCreate stores the PreferenceManager in manager after the
 * platform setup, and view holds a root that subclasses assign.
 */
package com.drarodex.app;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.drarodex.app.utils.PreferenceManager;

/**
 * Base of the screens that host androidx fragments and dialogs.
 */
public class AbsFragmentActivity extends FragmentActivity {

    protected PreferenceManager manager;

    /**
     * The screen's root view. Subclasses set it before super.onResume().
     */
    protected View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can use this only after their own super.onCreate call.
        manager = PreferenceManager.getInstance(this);
    }
}
