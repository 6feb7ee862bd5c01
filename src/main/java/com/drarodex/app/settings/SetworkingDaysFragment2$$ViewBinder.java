package com.drarodex.app.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drarodex.app.R;

/**
 * Binds the fragment's 21 TextView fields to views in the inflated layout. Adding, renaming or
 * removing a bound field in the fragment needs matching changes in both bind and unbind here.
 */
public class SetworkingDaysFragment2$$ViewBinder<T extends SetworkingDaysFragment2> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. If an id is missing from the layout, findRequiredView throws and the
   * quoted field name appears in the message. castView then casts the found view for the TextView
   * field, so each id must refer to a TextView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Order follows the fragment's field order: type views, then start views, then factor views,
    // each running Monday through Sunday.
    view = finder.findRequiredView(source, R.id.mondayCondition1Tv, "field 'mondayCondition1Tv'");
    target.mondayCondition1Tv = finder.castView(view, R.id.mondayCondition1Tv, "field 'mondayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.tuesdayCondition1Tv, "field 'tuesdayCondition1Tv'");
    target.tuesdayCondition1Tv = finder.castView(view, R.id.tuesdayCondition1Tv, "field 'tuesdayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.wednesdayCondition1Tv, "field 'wednesdayCondition1Tv'");
    target.wednesdayCondition1Tv = finder.castView(view, R.id.wednesdayCondition1Tv, "field 'wednesdayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.thursdayCondition1Tv, "field 'thursdayCondition1Tv'");
    target.thursdayCondition1Tv = finder.castView(view, R.id.thursdayCondition1Tv, "field 'thursdayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.fridayCondition1Tv, "field 'fridayCondition1Tv'");
    target.fridayCondition1Tv = finder.castView(view, R.id.fridayCondition1Tv, "field 'fridayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.saturdayCondition1Tv, "field 'saturdayCondition1Tv'");
    target.saturdayCondition1Tv = finder.castView(view, R.id.saturdayCondition1Tv, "field 'saturdayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.sundayCondition1Tv, "field 'sundayCondition1Tv'");
    target.sundayCondition1Tv = finder.castView(view, R.id.sundayCondition1Tv, "field 'sundayCondition1Tv'");
    view = finder.findRequiredView(source, R.id.mondayCondition1StartTimeTv, "field 'mondayCondition1StartTimeTv'");
    target.mondayCondition1StartTimeTv = finder.castView(view, R.id.mondayCondition1StartTimeTv, "field 'mondayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.tuesdayCondition1StartTimeTv, "field 'tuesdayCondition1StartTimeTv'");
    target.tuesdayCondition1StartTimeTv = finder.castView(view, R.id.tuesdayCondition1StartTimeTv, "field 'tuesdayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.wednesdayCondition1StartTimeTv, "field 'wednesdayCondition1StartTimeTv'");
    target.wednesdayCondition1StartTimeTv = finder.castView(view, R.id.wednesdayCondition1StartTimeTv, "field 'wednesdayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.thursdayCondition1StartTimeTv, "field 'thursdayCondition1StartTimeTv'");
    target.thursdayCondition1StartTimeTv = finder.castView(view, R.id.thursdayCondition1StartTimeTv, "field 'thursdayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.fridayCondition1StartTimeTv, "field 'fridayCondition1StartTimeTv'");
    target.fridayCondition1StartTimeTv = finder.castView(view, R.id.fridayCondition1StartTimeTv, "field 'fridayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.saturdayCondition1StartTimeTv, "field 'saturdayCondition1StartTimeTv'");
    target.saturdayCondition1StartTimeTv = finder.castView(view, R.id.saturdayCondition1StartTimeTv, "field 'saturdayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.sundayCondition1StartTimeTv, "field 'sundayCondition1StartTimeTv'");
    target.sundayCondition1StartTimeTv = finder.castView(view, R.id.sundayCondition1StartTimeTv, "field 'sundayCondition1StartTimeTv'");
    view = finder.findRequiredView(source, R.id.mondayCondition1FactorTv, "field 'mondayCondition1FactorTv'");
    target.mondayCondition1FactorTv = finder.castView(view, R.id.mondayCondition1FactorTv, "field 'mondayCondition1FactorTv'");
    view = finder.findRequiredView(source, R.id.tuesdayCondition1FactorTv, "field 'tuesdayCondition1FactorTv'");
    target.tuesdayCondition1FactorTv = finder.castView(view, R.id.tuesdayCondition1FactorTv, "field 'tuesdayCondition1FactorTv'");
    view = finder.findRequiredView(source, R.id.wednesdayCondition1FactorTv, "field 'wednesdayCondition1FactorTv'");
    target.wednesdayCondition1FactorTv = finder.castView(view, R.id.wednesdayCondition1FactorTv, "field 'wednesdayCondition1FactorTv'");
    view = finder.findRequiredView(source, R.id.thursdayCondition1FactorTv, "field 'thursdayCondition1FactorTv'");
    target.thursdayCondition1FactorTv = finder.castView(view, R.id.thursdayCondition1FactorTv, "field 'thursdayCondition1FactorTv'");
    view = finder.findRequiredView(source, R.id.fridayCondition1FactorTv, "field 'fridayCondition1FactorTv'");
    target.fridayCondition1FactorTv = finder.castView(view, R.id.fridayCondition1FactorTv, "field 'fridayCondition1FactorTv'");
    view = finder.findRequiredView(source, R.id.saturdayCondition1FactorTv, "field 'saturdayCondition1FactorTv'");
    target.saturdayCondition1FactorTv = finder.castView(view, R.id.saturdayCondition1FactorTv, "field 'saturdayCondition1FactorTv'");
    view = finder.findRequiredView(source, R.id.sundayCondition1FactorTv, "field 'sundayCondition1FactorTv'");
    target.sundayCondition1FactorTv = finder.castView(view, R.id.sundayCondition1FactorTv, "field 'sundayCondition1FactorTv'");
  }

  /**
   * Clears every bound field so the fragment keeps no references to the views. After this runs,
   * any use of those fields before the next bind throws NullPointerException, including from a
   * dialog still open on the page.
   */
  @Override public void unbind(T target) {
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
