/*
 * Pins the bonus rules of the two calculator singletons. The time calculator takes two condition
 * slots, a shift start and end in minutes since midnight, and a break; the hour calculator takes
 * two slots and the minutes worked. Every expected value is the qualifying minutes times the
 * factor minus one, so 120 minutes at 1.5 add 60.
 */
package com.drarodex.app.utils;

import com.drarodex.app.model.Condition;
import com.drarodex.app.model.Condition.WorkingDayConditionType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BonusCalculatorTest {

    private static final float DELTA = 0.001f;
    /**
     * Fills the slot not under test; paired with a condition the calculator ignores it yields 0,
     * so it adds nothing by itself.
     */
    private static final Condition NONE = Condition.defaultCondition();

    private final TimeBonusCalculator timeCalc = TimeBonusCalculator.getInstance();
    private final HourBonusCalculator hourCalc = HourBonusCalculator.getInstance();

    /** A TIME condition from the given time of day, with an hour set that must be ignored. */
    private static Condition time(int hour, int minute, float factor) {
        return new Condition(1, WorkingDayConditionType.CONDITION_TIME, at(hour, minute), 0, factor);
    }

    /** An HOUR condition from the given duration, with a time set that must be ignored. */
    private static Condition hour(int hours, float factor) {
        return new Condition(2, WorkingDayConditionType.CONDITION_HOUR, 0, hours * 60, factor);
    }

    /**
     * Minutes since midnight: at(18, 0) is 1080 and at(2, 0) is 120, so a shift from at(22, 0) to
     * at(2, 0) ends below its start.
     */
    private static int at(int hour, int minute) {
        return hour * 60 + minute;
    }

    @Test
    public void timeEntryWhollyBeforeThresholdEarnsNothing() {
        assertEquals(0, timeCalc.calculateBonus(time(18, 0, 1.5f), NONE, at(8, 0), at(16, 0), -1), DELTA);
    }

    @Test
    public void timeEntryStraddlingThresholdEarnsOnlyItsLatePart() {
        // 18:00-20:00 qualifies: 120 minutes at 1.5 add 60
        assertEquals(60, timeCalc.calculateBonus(NONE, time(18, 0, 1.5f), at(14, 0), at(20, 0), -1), DELTA);
    }

    @Test
    public void timeEntryWhollyAfterThresholdEarnsAllOfIt() {
        // 19:00-21:00 lies wholly past 18:00, so 120 minutes at factor 2 add 120; a break of 0
        // deducts nothing, as -1 does elsewhere.
        assertEquals(120, timeCalc.calculateBonus(time(18, 0, 2f), NONE, at(19, 0), at(21, 0), 0), DELTA);
    }

    @Test
    public void timeEntryCrossingMidnightCountsTheNextMorningAsLate() {
        // 22:00-02:00 against 23:00: 60 minutes before midnight plus 120 after
        assertEquals(180, timeCalc.calculateBonus(time(23, 0, 2f), NONE, at(22, 0), at(2, 0), -1), DELTA);
        // Equal start and end count as an empty shift, not as a 24-hour one.
        assertEquals(0, timeCalc.calculateBonus(time(23, 0, 2f), NONE, at(22, 0), at(22, 0), -1), DELTA);
    }

    @Test
    public void breakUsesOrdinaryTimeFirst() {
        // 4 h before 18:00 absorb the 60-minute break: the 120 late minutes stay
        assertEquals(120, timeCalc.calculateBonus(time(18, 0, 2f), NONE, at(14, 0), at(20, 0), 60), DELTA);
        // only 30 minutes before 18:00, so the break cuts 30 late minutes: 90 remain
        assertEquals(90, timeCalc.calculateBonus(time(18, 0, 2f), NONE, at(17, 30), at(20, 0), 60), DELTA);
    }

    @Test
    public void twoTimeConditionsAreTiersWhateverTheirOrder() {
        // 18:00-20:00 at 1.5 add 60, 20:00-22:00 at 2 add 120
        assertEquals(180, timeCalc.calculateBonus(time(20, 0, 2f), time(18, 0, 1.5f), at(16, 0), at(22, 0), -1), DELTA);
    }

    @Test
    public void timeCalculatorIgnoresNullNoneAndHourConditions() {
        assertEquals(0, timeCalc.calculateBonus(null, null, at(8, 0), at(20, 0), -1), DELTA);
        // hour(1, 2f) has time 0, so if it were read as a TIME condition from 00:00, all 720
        // minutes of 08:00-20:00 would be late and add 720.
        assertEquals(0, timeCalc.calculateBonus(NONE, hour(1, 2f), at(8, 0), at(20, 0), -1), DELTA);
    }

    @Test
    public void factorOneAddsNothing() {
        // 240 late minutes at factor 1 add 240 × 0; likewise the 120 minutes past 8 h below add
        // nothing.
        assertEquals(0, timeCalc.calculateBonus(time(18, 0, 1f), NONE, at(14, 0), at(22, 0), -1), DELTA);
        assertEquals(0, hourCalc.calculateBonus(hour(8, 1f), NONE, 600), DELTA);
    }

    @Test
    public void hourConditionCountsOnlyMinutesBeyondItsDuration() {
        // 420 minutes stay under the 480 of hour(8); 540 exceed it by 60, and 60 × 0.5 is 30,
        // whichever slot holds the condition.
        assertEquals(0, hourCalc.calculateBonus(hour(8, 1.5f), NONE, 420), DELTA);
        assertEquals(30, hourCalc.calculateBonus(NONE, hour(8, 1.5f), 540), DELTA);
    }

    @Test
    public void twoHourConditionsAreTiers() {
        // 8-10 h at 1.25 add 30, the hour past 10 h at 1.5 adds 30
        assertEquals(60, hourCalc.calculateBonus(hour(10, 1.5f), hour(8, 1.25f), 660), DELTA);
        // equal durations: the second condition's factor applies
        assertEquals(60, hourCalc.calculateBonus(hour(8, 1.25f), hour(8, 2f), 540), DELTA);
    }

    @Test
    public void hourCalculatorIgnoresNullNoneAndTimeConditions() {
        assertEquals(0, hourCalc.calculateBonus(null, null, 600), DELTA);
        // time(0, 0, 2f) has duration 0, so if it were read as an HOUR condition, all 600 minutes
        // would count and add 600.
        assertEquals(0, hourCalc.calculateBonus(NONE, time(0, 0, 2f), 600), DELTA);
    }
}
