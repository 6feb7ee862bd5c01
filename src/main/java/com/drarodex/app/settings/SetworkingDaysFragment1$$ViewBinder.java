/*
 * Looks up the seven per-day add-to-balance checkboxes in a view tree through the ButterKnife
 * finder and assigns each one to the matching field of the fragment. unbind nulls those same
 * fields again. ButterKnife.bind(this, view) in the fragment reaches this class, so the fields are
 * only usable after that call and before unbind.
 */
package com.drarodex.app.settings;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.drarodex.app.R;

public class SetworkingDaysFragment1$$ViewBinder<T extends SetworkingDaysFragment1> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source. The quoted field name is used
        // in that failure message, so a missing view in the layout is reported against the field
        // it was meant for.
        view = finder.findRequiredView(source, R.id.cb_monday_bonus_add_to_balance, "field 'mondayCondition2Cb'");
        // castView converts the found View to the field's type, CheckBox here. The same id and
        // description are passed so a type mismatch is reported against this field.
        target.mondayCondition2Cb = finder.castView(view, R.id.cb_monday_bonus_add_to_balance, "field 'mondayCondition2Cb'");

        view = finder.findRequiredView(source, R.id.cb_tuesday_bonus_add_to_balance, "field 'tuesdayCondition2Cb'");
        target.tuesdayCondition2Cb = finder.castView(view, R.id.cb_tuesday_bonus_add_to_balance, "field 'tuesdayCondition2Cb'");

        view = finder.findRequiredView(source, R.id.cb_wednesday_bonus_add_to_balance, "field 'wednesdayCondition2Cb'");
        target.wednesdayCondition2Cb = finder.castView(view, R.id.cb_wednesday_bonus_add_to_balance, "field 'wednesdayCondition2Cb'");

        view = finder.findRequiredView(source, R.id.cb_thursday_bonus_add_to_balance, "field 'thursdayCondition2Cb'");
        target.thursdayCondition2Cb = finder.castView(view, R.id.cb_thursday_bonus_add_to_balance, "field 'thursdayCondition2Cb'");

        view = finder.findRequiredView(source, R.id.cb_friday_bonus_add_to_balance, "field 'fridayCondition2Cb'");
        target.fridayCondition2Cb = finder.castView(view, R.id.cb_friday_bonus_add_to_balance, "field 'fridayCondition2Cb'");

        view = finder.findRequiredView(source, R.id.cb_saturday_bonus_add_to_balance, "field 'saturdayCondition2Cb'");
        target.saturdayCondition2Cb = finder.castView(view, R.id.cb_saturday_bonus_add_to_balance, "field 'saturdayCondition2Cb'");

        view = finder.findRequiredView(source, R.id.cb_sunday_bonus_add_to_balance, "field 'sundayCondition2Cb'");
        target.sundayCondition2Cb = finder.castView(view, R.id.cb_sunday_bonus_add_to_balance, "field 'sundayCondition2Cb'");
    }

    @Override
    public void unbind(final T target) {
        // Each bound field is set back to null, so the fragment stops holding these views after
        // this call. Any later read of them gives null.
        target.mondayCondition2Cb = null;

        target.tuesdayCondition2Cb = null;

        target.wednesdayCondition2Cb = null;

        target.thursdayCondition2Cb = null;

        target.fridayCondition2Cb = null;

        target.saturdayCondition2Cb = null;

        target.sundayCondition2Cb = null;

    }
}
