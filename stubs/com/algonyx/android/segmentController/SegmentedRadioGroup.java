/*
 * Only a RadioGroup with both constructors; it adds no behaviour.
 */
package com.algonyx.android.segmentController;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Stand-in for com.algonyx.android.segmentController.SegmentedRadioGroup, a segmented-control
 * library that is not served. A plain RadioGroup: the callers use only check(int) and
 * setOnCheckedChangeListener, which RadioGroup has.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
