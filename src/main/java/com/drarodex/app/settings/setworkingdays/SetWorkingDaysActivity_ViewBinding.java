/*
 * Binds SetWorkingDaysActivity's switchDayMissing and viewPager fields to their views, and unbind
 * clears them again. The one-argument constructor uses the activity window's decor view as the
 * search root.
 */
package com.drarodex.app.settings.setworkingdays;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;
import com.drarodex.app.view.Switch;

public class SetWorkingDaysActivity_ViewBinding implements Unbinder {
    private SetWorkingDaysActivity target;

    @UiThread
    public SetWorkingDaysActivity_ViewBinding(SetWorkingDaysActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SetWorkingDaysActivity_ViewBinding(SetWorkingDaysActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and
        // names the field in its message.
        target.switchDayMissing = Utils.findRequiredViewAsType(source, R.id.dateMissingSwitch, "field 'switchDayMissing'", Switch.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.working_days_view_pager, "field 'viewPager'", ViewPager.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SetWorkingDaysActivity target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.switchDayMissing = null;
        target.viewPager = null;
    }
}
