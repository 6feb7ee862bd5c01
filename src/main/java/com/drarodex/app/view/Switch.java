/*
 * Passes every constructor straight to the platform switch, so layouts can name this class while
 * getting the platform behaviour.
 */
package com.drarodex.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch, named in layouts and found by ButterKnife under this class. The
 * platform Switch serves every API level the app supports.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
