/*
 * Works out extra paid minutes for working-hour conditions through a lazily created, stateless
 * singleton. calculateBonus keeps only HOUR conditions and orders them by threshold. It then
 * splits the day's minutes into a band between the two thresholds and a band above the higher one.
 * Each band is multiplied by its own factor minus one.
 */
package com.drarodex.app.utils;

import com.drarodex.app.model.Condition;

/**
 * Bonus minutes for the minutes of a day beyond a duration, taken from the day's CONDITION_HOUR
 * conditions only (null or other types add nothing). Returns the extra minutes only, never the
 * minutes passed in. The factor is the full multiplier, so each minute past the threshold adds
 * factor - 1. Zero or negative minutes give no bonus, and an unset hour (-1) counts as 0.
 * <p>
 * Two HOUR conditions are tiers: the shorter duration's factor applies up to the longer one, and
 * the longer one's factor from there on. With equal durations the second condition's factor
 * applies.
 */
public class HourBonusCalculator {

    /**
     * Created on the first getInstance call. It holds no state, so every caller shares the same
     * calculator.
     */
    private static HourBonusCalculator instance;

    public static HourBonusCalculator getInstance() {
        if (instance == null) {
            instance = new HourBonusCalculator();
        }
        return instance;
    }

    private HourBonusCalculator() {
    }

    public float calculateBonus(Condition condition1, Condition condition2, int minutes) {
        Condition low = isHourCondition(condition1) ? condition1 : null;
        Condition high = isHourCondition(condition2) ? condition2 : null;
        // If only condition2 qualifies it becomes low, so a single condition always takes the
        // one-tier branch below.
        if (low == null) {
            low = high;
            high = null;
        } else if (high != null && high.getConditionHour() < low.getConditionHour()) {
            Condition swap = low;
            low = high;
            high = swap;
        }
        if (low == null) {
            return 0;
        }

        int overLow = minutesOver(minutes, low.getConditionHour());
        if (high == null) {
            // Example: hour 480, factor 1.5, minutes 540 gives 60 * 0.5 = 30 bonus minutes.
            return overLow * (low.getConditionFactor() - 1);
        }
        int overHigh = minutesOver(minutes, high.getConditionHour());
        // Example: low hour 480 factor 1.5, high hour 600 factor 2, minutes 660. overLow is 180
        // and overHigh is 60, so the bonus is 120*0.5 + 60*1 = 120.
        return (overLow - overHigh) * (low.getConditionFactor() - 1) + overHigh * (high.getConditionFactor() - 1);
    }

    private static boolean isHourCondition(Condition condition) {
        return condition != null && condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR;
    }

    private static int minutesOver(int minutes, int threshold) {
        // A threshold of -1 clamps to 0, so minutes 100 give 100. Minutes below the threshold give
        // 0, never a negative value.
        return Math.max(0, minutes - Math.max(threshold, 0));
    }
}
