/*
 * Subclasses the platform time picker dialog: onCreate replaces the minute column's values with
 * interval steps, and onClick turns the chosen step back into a minute before calling the
 * listener. The listener is kept here and not given to the superclass, so only the converted value
 * is reported.
 */
package com.drarodex.app.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * A time picker whose minutes move in steps of minuteInterval. It uses the spinner-style picker,
 * whose minute column is cut down to the multiples of the interval; the listener receives the
 * picked multiple. An interval of 0 or 1 leaves every minute selectable.
 */
public class OvertimeTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener listener;
    private final int minuteInterval;
    private final int minute;
    private TimePicker timePicker;
    /**
     * True once the minute column holds steps; its value is then the step index, not the minute.
     */
    private boolean stepped = false;

    public OvertimeTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                    boolean is24HourView, int minuteInterval) {
        // The holo theme selects the spinner picker, whose minute column is a NumberPicker this
        // class can change.
        super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute, is24HourView);
        this.listener = listener;
        // Values of 1 or below become 1, which leaves the minute column untouched.
        this.minuteInterval = minuteInterval > 1 ? minuteInterval : 1;
        // Kept to place the stepped column on the starting minute in onCreate.
        this.minute = minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources system = Resources.getSystem();
        // The picker and its minute column are found by the platform's own resource ids, because
        // the dialog does not expose them.
        timePicker = findViewById(system.getIdentifier("timePicker", "id", "android"));
        if (minuteInterval > 1) {
            NumberPicker minuteSpinner = timePicker.findViewById(system.getIdentifier("minute", "id", "android"));
            if (minuteSpinner != null) {
                // 15 gives 00, 15, 30, 45. A minute between steps opens on the step below it.
                String[] steps = new String[59 / minuteInterval + 1];
                for (int i = 0; i < steps.length; i++) {
                    steps[i] = String.format("%02d", i * minuteInterval);
                }
                minuteSpinner.setMinValue(0);
                minuteSpinner.setMaxValue(steps.length - 1);
                minuteSpinner.setDisplayedValues(steps);
                // Integer division picks the step at or below the minute, e.g. 20 with interval 15
                // gives index 1 (15).
                minuteSpinner.setValue(minute / minuteInterval);
                stepped = true;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            // When stepped, the picker returns the step index, so 2 at interval 15 is reported as
            // minute 30.
            int picked = timePicker.getCurrentMinute();
            listener.onTimeSet(timePicker, timePicker.getCurrentHour(), stepped ? picked * minuteInterval : picked);
        } else {
            // Cancel, and every click when no listener is set, go to the default handling.
            super.onClick(dialog, which);
        }
    }
}
