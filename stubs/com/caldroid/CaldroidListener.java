package com.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the listener of the caldroid calendar library, which is not served in the form the
 * app uses. onSelectDate receives local midnight of the tapped day. onChangeMonth is declared for
 * the callers' listeners; the platform calendar behind the stand-in reports no month changes, so
 * it is not called.
 */
public interface CaldroidListener {

    void onSelectDate(Date date, View view, CaldroidFragment caldroidFragment);

    void onChangeMonth(int month, int year);
}
