/*
 * Connects the reminder switch and the view pager in the set_working_days layout to a
 * SetWorkingDaysActivity's fields, and clears those fields again on unbind.
 */
package com.drarodex.app.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.drarodex.app.R;

public class SetWorkingDaysActivity$$ViewBinder<T extends com.drarodex.app.settings.SetWorkingDaysActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Looks the view up inside source; the quoted field name is used only in the error
        // reported when the required view is not found.
        view = finder.findRequiredView(source, R.id.dateMissingSwitch, "field 'switchDayMissing'");
        target.switchDayMissing = finder.castView(view, R.id.dateMissingSwitch, "field 'switchDayMissing'");
        view = finder.findRequiredView(source, R.id.working_days_view_pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.working_days_view_pager, "field 'viewPager'");
    }

    @Override
    public void unbind(T target) {
        target.switchDayMissing = null;
        target.viewPager = null;
    }
}
