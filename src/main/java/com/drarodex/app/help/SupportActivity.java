/*
 * Reads key_splash once in onCreate and uses it only to decide what back does; the continue button
 * ignores it. gotoMain copies timeSheet_deleted from the launching intent into a fresh
 * MainActivity intent.
 */
package com.drarodex.app.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarodex.app.AbsActivity;
import com.drarodex.app.MainActivity;
import com.drarodex.app.R;

/**
 * Welcome and support page that SplashActivity shows after a fresh install or an update
 * ("key_splash"). Continuing, or going back when it came from the splash, opens the main screen
 * with the splash's "timeSheet_deleted" flag.
 */
public class SupportActivity extends AbsActivity {

    /**
     * False when the extra is absent, so back then uses the normal handling.
     */
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        fromSplash = getIntent().getBooleanExtra("key_splash", false);
        findViewById(R.id.supportContinueBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (fromSplash) {
            gotoMain();
        } else {
            super.onBackPressed();
        }
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("timeSheet_deleted", getIntent().getBooleanExtra("timeSheet_deleted", false));
        startActivity(intent);
        // Finishing removes this page, so back from MainActivity does not return here.
        finish();
    }
}
