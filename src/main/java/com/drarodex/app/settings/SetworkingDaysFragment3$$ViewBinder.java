package com.drarodex.app.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drarodex.app.R;

public class SetworkingDaysFragment3$$ViewBinder<T extends SetworkingDaysFragment3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id. The quoted field name goes
    // into that failure message.
    view = finder.findRequiredView(source, R.id.mondayCondition2Tv, "field 'mondayCondition2Tv'");
    // castView fails with the same message if the view found under this id is not a TextView.
    target.mondayCondition2Tv = finder.castView(view, R.id.mondayCondition2Tv, "field 'mondayCondition2Tv'");
    view = finder.findRequiredView(source, R.id.tuesdayCondition2Tv, "field 'tuesdayCondition2Tv'");
    target.tuesdayCondition2Tv = finder.castView(view, R.id.tuesdayCondition2Tv, "field 'tuesdayCondition2Tv'");
    view = finder.findRequiredView(source, R.id.wednesdayCondition2Tv, "field 'wednesdayCondition2Tv'");
    target.wednesdayCondition2Tv = finder.castView(view, R.id.wednesdayCondition2Tv, "field 'wednesdayCondition2Tv'");
    view = finder.findRequiredView(source, R.id.thursdayCondition2Tv, "field 'thursdayCondition2Tv'");
    target.thursdayCondition2Tv = finder.castView(view, R.id.thursdayCondition2Tv, "field 'thursdayCondition2Tv'");
    view = finder.findRequiredView(source, R.id.fridayCondition2Tv, "field 'fridayCondition2Tv'");
    target.fridayCondition2Tv = finder.castView(view, R.id.fridayCondition2Tv, "field 'fridayCondition2Tv'");
    view = finder.findRequiredView(source, R.id.saturdayCondition2Tv, "field 'saturdayCondition2Tv'");
    target.saturdayCondition2Tv = finder.castView(view, R.id.saturdayCondition2Tv, "field 'saturdayCondition2Tv'");
    view = finder.findRequiredView(source, R.id.sundayCondition2Tv, "field 'sundayCondition2Tv'");
    target.sundayCondition2Tv = finder.castView(view, R.id.sundayCondition2Tv, "field 'sundayCondition2Tv'");
    // Binding order does not matter. Each field is looked up on its own and only needs its id to
    // exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.mondayCondition2StartTimeTv, "field 'mondayCondition2StartTimeTv'");
    target.mondayCondition2StartTimeTv = finder.castView(view, R.id.mondayCondition2StartTimeTv, "field 'mondayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.tuesdayCondition2StartTimeTv, "field 'tuesdayCondition2StartTimeTv'");
    target.tuesdayCondition2StartTimeTv = finder.castView(view, R.id.tuesdayCondition2StartTimeTv, "field 'tuesdayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.wednesdayCondition2StartTimeTv, "field 'wednesdayCondition2StartTimeTv'");
    target.wednesdayCondition2StartTimeTv = finder.castView(view, R.id.wednesdayCondition2StartTimeTv, "field 'wednesdayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.thursdayCondition2StartTimeTv, "field 'thursdayCondition2StartTimeTv'");
    target.thursdayCondition2StartTimeTv = finder.castView(view, R.id.thursdayCondition2StartTimeTv, "field 'thursdayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.fridayCondition2StartTimeTv, "field 'fridayCondition2StartTimeTv'");
    target.fridayCondition2StartTimeTv = finder.castView(view, R.id.fridayCondition2StartTimeTv, "field 'fridayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.saturdayCondition2StartTimeTv, "field 'saturdayCondition2StartTimeTv'");
    target.saturdayCondition2StartTimeTv = finder.castView(view, R.id.saturdayCondition2StartTimeTv, "field 'saturdayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.sundayCondition2StartTimeTv, "field 'sundayCondition2StartTimeTv'");
    target.sundayCondition2StartTimeTv = finder.castView(view, R.id.sundayCondition2StartTimeTv, "field 'sundayCondition2StartTimeTv'");
    view = finder.findRequiredView(source, R.id.mondayCondition2FactorTv, "field 'mondayCondition2FactorTv'");
    target.mondayCondition2FactorTv = finder.castView(view, R.id.mondayCondition2FactorTv, "field 'mondayCondition2FactorTv'");
    view = finder.findRequiredView(source, R.id.tuesdayCondition2FactorTv, "field 'tuesdayCondition2FactorTv'");
    target.tuesdayCondition2FactorTv = finder.castView(view, R.id.tuesdayCondition2FactorTv, "field 'tuesdayCondition2FactorTv'");
    view = finder.findRequiredView(source, R.id.wednesdayCondition2FactorTv, "field 'wednesdayCondition2FactorTv'");
    target.wednesdayCondition2FactorTv = finder.castView(view, R.id.wednesdayCondition2FactorTv, "field 'wednesdayCondition2FactorTv'");
    view = finder.findRequiredView(source, R.id.thursdayCondition2FactorTv, "field 'thursdayCondition2FactorTv'");
    target.thursdayCondition2FactorTv = finder.castView(view, R.id.thursdayCondition2FactorTv, "field 'thursdayCondition2FactorTv'");
    view = finder.findRequiredView(source, R.id.fridayCondition2FactorTv, "field 'fridayCondition2FactorTv'");
    target.fridayCondition2FactorTv = finder.castView(view, R.id.fridayCondition2FactorTv, "field 'fridayCondition2FactorTv'");
    view = finder.findRequiredView(source, R.id.saturdayCondition2FactorTv, "field 'saturdayCondition2FactorTv'");
    target.saturdayCondition2FactorTv = finder.castView(view, R.id.saturdayCondition2FactorTv, "field 'saturdayCondition2FactorTv'");
    view = finder.findRequiredView(source, R.id.sundayCondition2FactorTv, "field 'sundayCondition2FactorTv'");
    target.sundayCondition2FactorTv = finder.castView(view, R.id.sundayCondition2FactorTv, "field 'sundayCondition2FactorTv'");
  }

  /**
   * Clears every field set in bind. After this, any click handler or method that reaches these
   * fields sees null.
   */
  @Override public void unbind(T target) {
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
