/*
 * Connects each of the fourteen day TextView fields of SetworkingDaysFragmentAlert2 to the view
 * with the same id in a given view tree, and later clears them. The constructor does all lookups
 * at once. unbind drops the fragment reference and nulls every field, and it may be called only
 * once per instance.
 */
package com.drarodex.app.settings.setworkingdays;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;

public class SetworkingDaysFragmentAlert2_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null to mark the bindings as released.
   */
  private SetworkingDaysFragmentAlert2 target;

  public SetworkingDaysFragmentAlert2_ViewBinding(SetworkingDaysFragmentAlert2 target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not a TextView, and its
    // message names the field that failed.
    target.mondayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.mondayAlert2Tv, "field 'mondayAlert2Tv'", TextView.class);
    target.tuesdayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.tuesdayAlert2Tv, "field 'tuesdayAlert2Tv'", TextView.class);
    target.wednesdayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.wednesdayAlert2Tv, "field 'wednesdayAlert2Tv'", TextView.class);
    target.thursdayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.thursdayAlert2Tv, "field 'thursdayAlert2Tv'", TextView.class);
    target.fridayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.fridayAlert2Tv, "field 'fridayAlert2Tv'", TextView.class);
    target.saturdayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.saturdayAlert2Tv, "field 'saturdayAlert2Tv'", TextView.class);
    target.sundayAlert2Tv = Utils.findRequiredViewAsType(source, R.id.sundayAlert2Tv, "field 'sundayAlert2Tv'", TextView.class);
    target.mondayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.mondayAlert2TimeTv, "field 'mondayAlert2TimeTv'", TextView.class);
    target.tuesdayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.tuesdayAlert2TimeTv, "field 'tuesdayAlert2TimeTv'", TextView.class);
    target.wednesdayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.wednesdayAlert2TimeTv, "field 'wednesdayAlert2TimeTv'", TextView.class);
    target.thursdayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.thursdayAlert2TimeTv, "field 'thursdayAlert2TimeTv'", TextView.class);
    target.fridayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.fridayAlert2TimeTv, "field 'fridayAlert2TimeTv'", TextView.class);
    target.saturdayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.saturdayAlert2TimeTv, "field 'saturdayAlert2TimeTv'", TextView.class);
    target.sundayAlert2TimeTv = Utils.findRequiredViewAsType(source, R.id.sundayAlert2TimeTv, "field 'sundayAlert2TimeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SetworkingDaysFragmentAlert2 target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets a destroyed view tree be freed while the fragment object itself
    // lives on.
    target.mondayAlert2Tv = null;
    target.tuesdayAlert2Tv = null;
    target.wednesdayAlert2Tv = null;
    target.thursdayAlert2Tv = null;
    target.fridayAlert2Tv = null;
    target.saturdayAlert2Tv = null;
    target.sundayAlert2Tv = null;
    target.mondayAlert2TimeTv = null;
    target.tuesdayAlert2TimeTv = null;
    target.wednesdayAlert2TimeTv = null;
    target.thursdayAlert2TimeTv = null;
    target.fridayAlert2TimeTv = null;
    target.saturdayAlert2TimeTv = null;
    target.sundayAlert2TimeTv = null;
  }
}
