/*
 * Binds SetworkingDaysFragment3 to its layout in the same way for condition 2. The constructor
 * resolves 21 ids in the given root, three groups of seven weekdays, into the fragment fields of
 * the same names, and unbind() nulls them all again. Between the two calls the fields are
 * non-null. Outside that window they must not be read. A field added to the fragment needs both a
 * lookup here and a null in unbind(), or it would be left unset or keep an old view.
 */
package com.drarodex.app.settings.setworkingdays;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;

/**
 * Fills the fragment's 21 TextView fields (type, start and factor of condition 2, Monday to
 * Sunday) from its root view, and clears them again on unbind.
 */
public class SetworkingDaysFragment3_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(). Its null value afterwards tells unbind()
   * that the binding is already cleared.
   */
  private SetworkingDaysFragment3 target;

  /**
   * source is the inflated root that must contain every id below. A missing id, or a view there
   * that is not a TextView, makes findRequiredViewAsType throw with the quoted field description.
   * The lookups after that one never run, so their fields stay unset.
   */
  public SetworkingDaysFragment3_ViewBinding(SetworkingDaysFragment3 target, View source) {
    this.target = target;

    // Condition-2 value fields, one per weekday. Each of the three groups lists Monday to Sunday,
    // so position n in every group is the same day.
    target.mondayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.mondayCondition2Tv, "field 'mondayCondition2Tv'",
            TextView.class);
    target.tuesdayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayCondition2Tv, "field 'tuesdayCondition2Tv'",
            TextView.class);
    target.wednesdayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayCondition2Tv, "field 'wednesdayCondition2Tv'",
            TextView.class);
    target.thursdayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.thursdayCondition2Tv, "field 'thursdayCondition2Tv'",
            TextView.class);
    target.fridayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.fridayCondition2Tv, "field 'fridayCondition2Tv'",
            TextView.class);
    target.saturdayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.saturdayCondition2Tv, "field 'saturdayCondition2Tv'",
            TextView.class);
    target.sundayCondition2Tv =
        Utils.findRequiredViewAsType(source, R.id.sundayCondition2Tv, "field 'sundayCondition2Tv'",
            TextView.class);
    // Start-time fields for condition 2, same weekday order as above.
    target.mondayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.mondayCondition2StartTimeTv, "field 'mondayCondition2StartTimeTv'",
            TextView.class);
    target.tuesdayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayCondition2StartTimeTv, "field 'tuesdayCondition2StartTimeTv'",
            TextView.class);
    target.wednesdayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayCondition2StartTimeTv, "field 'wednesdayCondition2StartTimeTv'",
            TextView.class);
    target.thursdayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.thursdayCondition2StartTimeTv, "field 'thursdayCondition2StartTimeTv'",
            TextView.class);
    target.fridayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.fridayCondition2StartTimeTv, "field 'fridayCondition2StartTimeTv'",
            TextView.class);
    target.saturdayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.saturdayCondition2StartTimeTv, "field 'saturdayCondition2StartTimeTv'",
            TextView.class);
    target.sundayCondition2StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.sundayCondition2StartTimeTv, "field 'sundayCondition2StartTimeTv'",
            TextView.class);
    // Factor fields for condition 2. After the last of these succeeds, the fragment has all 21
    // views.
    target.mondayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.mondayCondition2FactorTv, "field 'mondayCondition2FactorTv'",
            TextView.class);
    target.tuesdayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayCondition2FactorTv, "field 'tuesdayCondition2FactorTv'",
            TextView.class);
    target.wednesdayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayCondition2FactorTv, "field 'wednesdayCondition2FactorTv'",
            TextView.class);
    target.thursdayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.thursdayCondition2FactorTv, "field 'thursdayCondition2FactorTv'",
            TextView.class);
    target.fridayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.fridayCondition2FactorTv, "field 'fridayCondition2FactorTv'",
            TextView.class);
    target.saturdayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.saturdayCondition2FactorTv, "field 'saturdayCondition2FactorTv'",
            TextView.class);
    target.sundayCondition2FactorTv =
        Utils.findRequiredViewAsType(source, R.id.sundayCondition2FactorTv, "field 'sundayCondition2FactorTv'",
            TextView.class);
  }

  /**
   * Allowed once per binding. The fragment's views are unusable from here until a new binding is
   * constructed.
   */
  @Override public void unbind() {
    SetworkingDaysFragment3 target = this.target;
    // target is already null after a first call, so a second call throws here before any field is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops all 21 references in lookup order, so the fragment keeps none of the released layout's
    // views. Later reads of these fields return null.
    target.mondayCondition2Tv = null;
    target.tuesdayCondition2Tv = null;
    target.wednesdayCondition2Tv = null;
    target.thursdayCondition2Tv = null;
    target.fridayCondition2Tv = null;
    target.saturdayCondition2Tv = null;
    target.sundayCondition2Tv = null;
    target.mondayCondition2StartTimeTv = null;
    target.tuesdayCondition2StartTimeTv = null;
    target.wednesdayCondition2StartTimeTv = null;
    target.thursdayCondition2StartTimeTv = null;
    target.fridayCondition2StartTimeTv = null;
    target.saturdayCondition2StartTimeTv = null;
    target.sundayCondition2StartTimeTv = null;
    target.mondayCondition2FactorTv = null;
    target.tuesdayCondition2FactorTv = null;
    target.wednesdayCondition2FactorTv = null;
    target.thursdayCondition2FactorTv = null;
    target.fridayCondition2FactorTv = null;
    target.saturdayCondition2FactorTv = null;
    target.sundayCondition2FactorTv = null;
  }
}
