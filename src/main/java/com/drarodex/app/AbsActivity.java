/*
 * Base for plain Activity screens: onCreate puts the shared PreferenceManager in manager for
 * subclasses, and showToast shows a short toast from the screen.
 */
package com.drarodex.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.drarodex.app.utils.PreferenceManager;

/**
 * Base of the plain screens. The preferences are ready right after super.onCreate(); the window
 * content is left alone, so subclasses may still request window features.
 */
public class AbsActivity extends Activity {

    protected PreferenceManager manager;

    /**
     * The screen's root view. Subclasses set it before super.onResume().
     */
    protected View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched after super.onCreate, so the context is ready; subclasses can use manager only
        // after their own super.onCreate call.
        manager = PreferenceManager.getInstance(this);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
