/*
 * Binds the activity's amountStyleTv field to the TextView with id amountStyleTv and clears it
 * again on unbind. One instance serves one activity, and unbind may run only once.
 */
package com.drarodex.app.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarodex.app.R;

public class EditOvertimeActActivity_ViewBinding implements Unbinder {
  private EditOvertimeActActivity target;

  public EditOvertimeActActivity_ViewBinding(EditOvertimeActActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public EditOvertimeActActivity_ViewBinding(EditOvertimeActActivity target, View source) {
    this.target = target;

    target.amountStyleTv = Utils.findRequiredViewAsType(source, R.id.amountStyleTv, "field 'amountStyleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    EditOvertimeActActivity target = this.target;
    // A second unbind fails here instead of silently nulling the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountStyleTv = null;
  }
}
