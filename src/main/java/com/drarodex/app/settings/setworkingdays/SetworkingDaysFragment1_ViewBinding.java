/*
 * Looks up seven weekday CheckBoxes by id in the fragment's inflated root and stores each in the
 * SetworkingDaysFragment1 field of the same weekday, then nulls those fields in unbind() so the
 * fragment holds no views of a layout that is gone. The constructor must run before the fragment
 * reads the fields, and unbind() may run once per binding.
 */
package com.drarodex.app.settings.setworkingdays;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;

/**
 * Fills the fragment's seven add-to-balance CheckBox fields from its root view, and clears them
 * again on unbind.
 */
public class SetworkingDaysFragment1_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value marks this binding as already
   * released.
   */
  private SetworkingDaysFragment1 target;

  /**
   * source must contain every id below. Utils.findRequiredViewAsType throws when an id is missing
   * or its view is not a CheckBox, and names the field from the quoted description. Lookups run
   * Monday to Sunday and stop at the first failure, so the fields after a failing lookup stay
   * unset.
   */
  public SetworkingDaysFragment1_ViewBinding(SetworkingDaysFragment1 target, View source) {
    this.target = target;

    target.mondayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_monday_bonus_add_to_balance, "field 'mondayCondition2Cb'",
            CheckBox.class);
    target.tuesdayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_tuesday_bonus_add_to_balance, "field 'tuesdayCondition2Cb'",
            CheckBox.class);
    target.wednesdayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_wednesday_bonus_add_to_balance, "field 'wednesdayCondition2Cb'",
            CheckBox.class);
    target.thursdayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_thursday_bonus_add_to_balance, "field 'thursdayCondition2Cb'",
            CheckBox.class);
    target.fridayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_friday_bonus_add_to_balance, "field 'fridayCondition2Cb'",
            CheckBox.class);
    target.saturdayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_saturday_bonus_add_to_balance, "field 'saturdayCondition2Cb'",
            CheckBox.class);
    target.sundayCondition2Cb =
        Utils.findRequiredViewAsType(source, R.id.cb_sunday_bonus_add_to_balance, "field 'sundayCondition2Cb'",
            CheckBox.class);
  }

  @Override public void unbind() {
    SetworkingDaysFragment1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind() fails at the check above instead
    // of clearing the fields again.
    this.target = null;

    target.mondayCondition2Cb = null;
    target.tuesdayCondition2Cb = null;
    target.wednesdayCondition2Cb = null;
    target.thursdayCondition2Cb = null;
    target.fridayCondition2Cb = null;
    target.saturdayCondition2Cb = null;
    target.sundayCondition2Cb = null;
  }
}
