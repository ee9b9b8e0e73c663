/*
 * Computes a reference EP that starts at scheduledStartEp and rises linearly by
 * scheduledGrowthPerDay for each elapsed day, counting fractional days.
 */
package com.selrera.epscaling.math;

import java.util.OptionalDouble;

/**
 * Calculates the time-based scheduled EP reference.
 */
public final class ScheduledReferenceCalculator {

    private static final double MILLIS_PER_DAY = 86_400_000.0;

    private ScheduledReferenceCalculator() {
    }

    public static OptionalDouble calculate(ScalingRule rule, long nowEpochMillis) {
        // A current time before the start clamps elapsed time to zero, so the reference never
        // drops below scheduledStartEp; with a start of 1,000 and growth of 100, 36 hours elapsed
        // gives 1,150.
        double elapsedMillis = Math.max(0.0, nowEpochMillis - rule.scheduledStartEpochMillis());
        double daysSinceStart = elapsedMillis / MILLIS_PER_DAY;
        double scheduledReferenceEp = rule.scheduledStartEp() + (rule.scheduledGrowthPerDay() * daysSinceStart);
        return Double.isFinite(scheduledReferenceEp) ? OptionalDouble.of(scheduledReferenceEp) : OptionalDouble.empty();
    }
}
