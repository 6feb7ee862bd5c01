/*
 * Connects SetworkingDaysFragment2 to its inflated layout: the constructor looks up 21 ids in the
 * given root and stores each view in the fragment field of the same name, and unbind() sets all of
 * those fields back to null. The fragment may read these fields only between the two calls. Before
 * construction they are unset, and after unbind() they are null. Each id matches its field name
 * one to one, so adding a field means adding a lookup here and a matching null in unbind().
 */
package com.drarodex.app.settings.setworkingdays;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;

/**
 * Fills the fragment's 21 TextView fields (type, start and factor of condition 1, Monday to
 * Sunday) from its root view, and clears them again on unbind.
 */
public class SetworkingDaysFragment2_ViewBinding implements Unbinder {
  /**
   * The fragment being served. It is set by the constructor and set to null by unbind(), and that
   * null is how a repeated unbind() is detected.
   */
  private SetworkingDaysFragment2 target;

  /**
   * Lookups run in order and stop at the first failure. If source lacks an id, or holds a view
   * there that is not a TextView, findRequiredViewAsType throws with the quoted field description,
   * and every field after that lookup stays unset.
   */
  public SetworkingDaysFragment2_ViewBinding(SetworkingDaysFragment2 target, View source) {
    this.target = target;

    // First group of seven, one per weekday from Monday to Sunday. The same day order repeats in
    // the next two groups, so the n-th lookup of each group belongs to the same day.
    target.mondayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.mondayCondition1Tv, "field 'mondayCondition1Tv'",
            TextView.class);
    target.tuesdayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayCondition1Tv, "field 'tuesdayCondition1Tv'",
            TextView.class);
    target.wednesdayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayCondition1Tv, "field 'wednesdayCondition1Tv'",
            TextView.class);
    target.thursdayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.thursdayCondition1Tv, "field 'thursdayCondition1Tv'",
            TextView.class);
    target.fridayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.fridayCondition1Tv, "field 'fridayCondition1Tv'",
            TextView.class);
    target.saturdayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.saturdayCondition1Tv, "field 'saturdayCondition1Tv'",
            TextView.class);
    target.sundayCondition1Tv =
        Utils.findRequiredViewAsType(source, R.id.sundayCondition1Tv, "field 'sundayCondition1Tv'",
            TextView.class);
    // Second group: the start-time fields, in the same Monday-to-Sunday order.
    target.mondayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.mondayCondition1StartTimeTv, "field 'mondayCondition1StartTimeTv'",
            TextView.class);
    target.tuesdayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayCondition1StartTimeTv, "field 'tuesdayCondition1StartTimeTv'",
            TextView.class);
    target.wednesdayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayCondition1StartTimeTv, "field 'wednesdayCondition1StartTimeTv'",
            TextView.class);
    target.thursdayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.thursdayCondition1StartTimeTv, "field 'thursdayCondition1StartTimeTv'",
            TextView.class);
    target.fridayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.fridayCondition1StartTimeTv, "field 'fridayCondition1StartTimeTv'",
            TextView.class);
    target.saturdayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.saturdayCondition1StartTimeTv, "field 'saturdayCondition1StartTimeTv'",
            TextView.class);
    target.sundayCondition1StartTimeTv =
        Utils.findRequiredViewAsType(source, R.id.sundayCondition1StartTimeTv, "field 'sundayCondition1StartTimeTv'",
            TextView.class);
    // Third group: the factor fields. Once the Sunday lookup succeeds, all 21 fields are set.
    target.mondayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.mondayCondition1FactorTv, "field 'mondayCondition1FactorTv'",
            TextView.class);
    target.tuesdayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayCondition1FactorTv, "field 'tuesdayCondition1FactorTv'",
            TextView.class);
    target.wednesdayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayCondition1FactorTv, "field 'wednesdayCondition1FactorTv'",
            TextView.class);
    target.thursdayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.thursdayCondition1FactorTv, "field 'thursdayCondition1FactorTv'",
            TextView.class);
    target.fridayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.fridayCondition1FactorTv, "field 'fridayCondition1FactorTv'",
            TextView.class);
    target.saturdayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.saturdayCondition1FactorTv, "field 'saturdayCondition1FactorTv'",
            TextView.class);
    target.sundayCondition1FactorTv =
        Utils.findRequiredViewAsType(source, R.id.sundayCondition1FactorTv, "field 'sundayCondition1FactorTv'",
            TextView.class);
  }

  /**
   * Call once per binding, after the constructor has succeeded. Afterwards the fields are null
   * until a new binding is made.
   */
  @Override public void unbind() {
    SetworkingDaysFragment2 target = this.target;
    // A repeated call finds target already null and throws rather than touching the fragment
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field bound above, in the same order, so the fragment keeps no references to
    // views of the old layout, and code that reads these fields afterwards sees null.
    target.mondayCondition1Tv = null;
    target.tuesdayCondition1Tv = null;
    target.wednesdayCondition1Tv = null;
    target.thursdayCondition1Tv = null;
    target.fridayCondition1Tv = null;
    target.saturdayCondition1Tv = null;
    target.sundayCondition1Tv = null;
    target.mondayCondition1StartTimeTv = null;
    target.tuesdayCondition1StartTimeTv = null;
    target.wednesdayCondition1StartTimeTv = null;
    target.thursdayCondition1StartTimeTv = null;
    target.fridayCondition1StartTimeTv = null;
    target.saturdayCondition1StartTimeTv = null;
    target.sundayCondition1StartTimeTv = null;
    target.mondayCondition1FactorTv = null;
    target.tuesdayCondition1FactorTv = null;
    target.wednesdayCondition1FactorTv = null;
    target.thursdayCondition1FactorTv = null;
    target.fridayCondition1FactorTv = null;
    target.saturdayCondition1FactorTv = null;
    target.sundayCondition1FactorTv = null;
  }
}
