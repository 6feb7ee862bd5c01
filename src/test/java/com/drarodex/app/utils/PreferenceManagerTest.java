/*
 * Runs PreferenceManager under Robolectric against the test application, checking its defaults,
 * setter and getter round trips, and restoring settings from JSON. setUp resets stored preferences
 * before it fetches the singleton, so every test starts from defaults and uses the one instance
 * that getInstance keeps.
 */
package com.drarodex.app.utils;

import android.app.Application;

import com.drarodex.app.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    private Application app;
    private PreferenceManager prefs;

    @Before
    public void setUp() {
        // Must come before getInstance: the defaults test fails if values written by another test
        // survive.
        TestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getInstance(app);
    }

    @Test
    public void nullContextGetsTheExistingInstance() {
        // Once an instance exists, a null context is accepted and yields that same object.
        assertSame(prefs, PreferenceManager.getInstance(null));
    }

    @Test
    public void defaultsMeanNothingRecordedYet() {
        // -1 marks a date or check-in id that was never recorded; a language of "default" and
        // three unpurchased items likewise mean untouched storage.
        assertEquals(-1, prefs.getInstallDate());
        assertEquals(-1, prefs.getCheckedInId());
        assertEquals(-1, prefs.getLastBackup());
        assertEquals("default", prefs.getAppLanguage());
        assertFalse(prefs.isPurchasedItem1_TIMESHEET());
        assertFalse(prefs.isPurchasedItem2_EXPORT());
        assertFalse(prefs.isPurchasedItem3_CLOUD());
        // Seven flags in setter order: the first five shown, the last two hidden.
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, false}, prefs.getShowDaysBol());
    }

    @Test
    public void pairsReadBackWhatTheyWrote() {
        prefs.setDayMissingReminder(true);
        assertTrue(prefs.isDateMissingReminder());
        prefs.setShowDays(false, true, true, true, true, true, true);
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, true}, prefs.getShowDaysBol());
        prefs.setBackUpScheduleDate(true, false, false, false, false, false, true);
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, true}, prefs.getBackUpSchedulesBool());
        // The first entry holds a comma, so storing the three entries must not split on it.
        prefs.setSelectedMailApp(new String[]{"Mail, Work", "com.mail", "com.mail.Send"});
        assertArrayEquals(new String[]{"Mail, Work", "com.mail", "com.mail.Send"}, prefs.getSelectedMailApp());
        prefs.setDropboxReportEnabledFormat(true, false, true, false);
        assertArrayEquals(new boolean[]{true, false, true, false}, prefs.getDropboxReportEnabledFormat());
        prefs.setCheckIn(42);
        assertEquals(42, prefs.getCheckedInId());
        prefs.setWidgetCheckInTime(-1);
        assertEquals(-1, prefs.getWidgetCheckInTime());
        prefs.setPurchaseItem3_CLOUD(true);
        assertTrue(prefs.isPurchasedItem3_CLOUD());
    }

    @Test
    public void fromJsonRestoresSettingsButNotActivityIds() throws Exception {
        // Set first so the test can show that fromJson leaves it alone, although the JSON carries
        // checkinActicityId 99.
        prefs.setFastCheckInActivity(7);
        // workingDaysVisible is a comma-separated string of seven booleans, and isXLSEnabled false
        // is checked against the fourth slot of getDropboxReportEnabledFormat.
        JSONObject json = new JSONObject()
                .put("workingDaysVisible", "true,true,false,false,false,false,true")
                .put("timeStyle", 2)
                .put("userName", "Ann")
                .put("reportStartRangeDate", "12/01/2026")
                .put("isXLSEnabled", false)
                .put("checkinActicityId", 99);

        prefs.fromJson(json);

        assertArrayEquals(new boolean[]{true, true, false, false, false, false, true}, prefs.getShowDaysBol());
        assertEquals(2, prefs.getTimeStyle());
        assertEquals("Ann", prefs.getHeadingUserName());
        assertEquals(1796083200000L, prefs.getReportStartDay());
        assertFalse(prefs.getDropboxReportEnabledFormat()[3]);
        assertEquals(7, prefs.getFastCheckInActivityId());
    }
}
