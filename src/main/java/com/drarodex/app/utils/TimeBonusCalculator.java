/*
 * Turns two day conditions and one timed entry into bonus minutes: calculateBonus keeps only the
 * time-type conditions and orders them by threshold, moves the end past midnight and the start
 * past the break, then asks minutesFrom for the minutes at or after each threshold. The class
 * holds no state.
 */
package com.drarodex.app.utils;

import com.drarodex.app.model.Condition;

/**
 * Bonus minutes for the part of one timed entry worked at or after a time of day, taken from the
 * day's CONDITION_TIME conditions only (null or other types add nothing). Returns the extra minutes
 * only, never the entry's own time. The factor is the full multiplier, so each qualifying minute
 * adds factor - 1: 1.5 adds half a minute, 1 adds nothing.
 * <p>
 * Times are minutes since midnight. An end before the start runs past midnight, and the part after
 * midnight counts as after the threshold. A break (above 0) counts as taken at the start of the
 * entry: it uses up time before the threshold first and cuts into bonus time only when the entry
 * has too little time before it.
 * <p>
 * Two TIME conditions are tiers: the earlier time's factor applies up to the later time, and the
 * later time's factor from there on. With equal times the second condition's factor applies.
 */
public class TimeBonusCalculator {

    private static TimeBonusCalculator instance;

    public static TimeBonusCalculator getInstance() {
        if (instance == null) {
            instance = new TimeBonusCalculator();
        }
        return instance;
    }

    private TimeBonusCalculator() {
    }

    public float calculateBonus(Condition condition1, Condition condition2, int startTime, int endTime, int breakTime) {
        Condition low = isTimeCondition(condition1) ? condition1 : null;
        Condition high = isTimeCondition(condition2) ? condition2 : null;
        // With only the second condition usable it becomes the single tier; otherwise the earlier
        // threshold goes first, so fromLow always includes fromHigh.
        if (low == null) {
            low = high;
            high = null;
        } else if (high != null && high.getConditionTime() < low.getConditionTime()) {
            Condition swap = low;
            low = high;
            high = swap;
        }
        if (low == null) {
            return 0;
        }

        // Example: 20:00 to 02:00 is 1200 to 120, so end becomes 1560 and the minutes after
        // midnight lie beyond any threshold.
        int end = endTime < startTime ? endTime + 24 * 60 : endTime;
        // Moving the start forward drops the break from the front of the entry, so it uses up time
        // before a threshold first.
        int start = startTime + Math.max(breakTime, 0);

        // Example: start 1200, break 30, end 1560, threshold 1320 at factor 1.5 gives 240 minutes
        // and a bonus of 120.
        int fromLow = minutesFrom(start, end, low.getConditionTime());
        if (high == null) {
            return fromLow * (low.getConditionFactor() - 1);
        }
        int fromHigh = minutesFrom(start, end, high.getConditionTime());
        // Minutes past the higher threshold come out of the lower tier: with 1380 at factor 2
        // added, (240 - 180) * 0.5 + 180 * 1 = 210.
        return (fromLow - fromHigh) * (low.getConditionFactor() - 1) + fromHigh * (high.getConditionFactor() - 1);
    }

    private static boolean isTimeCondition(Condition condition) {
        return condition != null && condition.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME;
    }

    /**
     * Counts from the later of start and threshold; an entry that ends before the threshold gives
     * 0, not a negative count.
     */
    private static int minutesFrom(int start, int end, int threshold) {
        return Math.max(0, end - Math.max(start, threshold));
    }
}
