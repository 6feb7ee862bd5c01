/*
 * Binds and releases the fourteen alert TextViews of SetworkingDaysFragmentAlert1, as
 * ButterKnife.bind(this, view) in that fragment expects of a class named after it with the
 * _ViewBinding suffix. The constructor looks up each view in the inflated layout by id and assigns
 * it to the fragment's package-private field; unbind reverses this by nulling every one of those
 * fields.
 */
package com.drarodex.app.settings.setworkingdays;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;

public class SetworkingDaysFragmentAlert1_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which nulls it to mark the bindings as cleared.
   */
  private SetworkingDaysFragmentAlert1 target;

  public SetworkingDaysFragmentAlert1_ViewBinding(SetworkingDaysFragmentAlert1 target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not a
    // TextView, and the quoted field name goes into that error message, so a layout missing any of
    // these ids fails at bind time rather than on a later click.
    target.mondayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.mondayAlert1Tv, "field 'mondayAlert1Tv'",
            TextView.class);
    target.tuesdayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayAlert1Tv, "field 'tuesdayAlert1Tv'",
            TextView.class);
    target.wednesdayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayAlert1Tv, "field 'wednesdayAlert1Tv'",
            TextView.class);
    target.thursdayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.thursdayAlert1Tv, "field 'thursdayAlert1Tv'",
            TextView.class);
    target.fridayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.fridayAlert1Tv, "field 'fridayAlert1Tv'",
            TextView.class);
    target.saturdayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.saturdayAlert1Tv, "field 'saturdayAlert1Tv'",
            TextView.class);
    target.sundayAlert1Tv =
        Utils.findRequiredViewAsType(source, R.id.sundayAlert1Tv, "field 'sundayAlert1Tv'",
            TextView.class);
    target.mondayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.mondayAlert1TimeTv, "field 'mondayAlert1TimeTv'",
            TextView.class);
    target.tuesdayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.tuesdayAlert1TimeTv, "field 'tuesdayAlert1TimeTv'",
            TextView.class);
    target.wednesdayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.wednesdayAlert1TimeTv, "field 'wednesdayAlert1TimeTv'",
            TextView.class);
    target.thursdayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.thursdayAlert1TimeTv, "field 'thursdayAlert1TimeTv'",
            TextView.class);
    target.fridayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.fridayAlert1TimeTv, "field 'fridayAlert1TimeTv'",
            TextView.class);
    target.saturdayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.saturdayAlert1TimeTv, "field 'saturdayAlert1TimeTv'",
            TextView.class);
    target.sundayAlert1TimeTv =
        Utils.findRequiredViewAsType(source, R.id.sundayAlert1TimeTv, "field 'sundayAlert1TimeTv'",
            TextView.class);
  }

  @Override public void unbind() {
    SetworkingDaysFragmentAlert1 target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer keeps the
    // fragment reachable.
    this.target = null;

    // After this the fragment's views are null, so its listeners and initView must not run until
    // it is bound again.
    target.mondayAlert1Tv = null;
    target.tuesdayAlert1Tv = null;
    target.wednesdayAlert1Tv = null;
    target.thursdayAlert1Tv = null;
    target.fridayAlert1Tv = null;
    target.saturdayAlert1Tv = null;
    target.sundayAlert1Tv = null;
    target.mondayAlert1TimeTv = null;
    target.tuesdayAlert1TimeTv = null;
    target.wednesdayAlert1TimeTv = null;
    target.thursdayAlert1TimeTv = null;
    target.fridayAlert1TimeTv = null;
    target.saturdayAlert1TimeTv = null;
    target.sundayAlert1TimeTv = null;
  }
}
