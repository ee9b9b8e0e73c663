/*
 * Holds every tuning value for EP scaling and rejects out-of-range values at construction with
 * IllegalArgumentException. Each with-method builds a new instance through the canonical
 * constructor, so every modified copy is checked again. defaults supplies a disabled starting rule
 * whose schedule begins at the given time.
 */
package com.selrera.epscaling.math;

/**
 * Immutable scaling rule used by the dynamic EP scaling formula.
 */
public record ScalingRule(
        boolean enabled,
        ReferenceMode referenceMode,
        double harshness,
        double exponent,
        double graceZone,
        int activePlayerWindowDays,
        double scheduledStartEp,
        double scheduledGrowthPerDay,
        long scheduledStartEpochMillis,
        int refreshIntervalTicks
) {

    /**
     * Upper bound on the absolute value accepted for each checked double field; together with the
     * finiteness check it keeps those fields away from infinity and NaN.
     */
    private static final double MAX_REASONABLE_DOUBLE = 1.0e15;
    private static final long MAX_REASONABLE_EPOCH_MILLIS = 32_503_680_000_000L; // 3000-01-01 UTC.
    /**
     * 36,500 days is about one hundred years.
     */
    private static final int MAX_ACTIVE_PLAYER_WINDOW_DAYS = 36_500;
    private static final int MAX_REFRESH_INTERVAL_TICKS = 1_728_000; // 24 hours.

    /**
     * At 20 ticks per second, the default of 200 ticks is ten seconds and the minimum of 20 ticks
     * is one second.
     */
    public static final int DEFAULT_REFRESH_INTERVAL_TICKS = 200;
    public static final int MIN_REFRESH_INTERVAL_TICKS = 20;

    /**
     * Checks run in the canonical constructor, so they also cover defaults and every with-method;
     * enabled is not checked and may hold either value.
     */
    public ScalingRule {
        if (referenceMode == null) {
            throw new IllegalArgumentException("referenceMode cannot be null");
        }
        if (!isReasonableDouble(harshness) || harshness < 0.0) {
            throw new IllegalArgumentException("harshness cannot be negative");
        }
        // The exponent must be strictly positive: with exponent 0, Math.pow(effectiveR, 0) is 1
        // even when effectiveR is 0, so a player just above the reference would still be scaled
        // down.
        if (!isReasonableDouble(exponent) || exponent <= 0.0) {
            throw new IllegalArgumentException("exponent must be positive");
        }
        if (!isReasonableDouble(graceZone) || graceZone < 0.0) {
            throw new IllegalArgumentException("graceZone cannot be negative");
        }
        // The accepted range is 0 through 36,500 inclusive.
        if (activePlayerWindowDays < 0 || activePlayerWindowDays > MAX_ACTIVE_PLAYER_WINDOW_DAYS) {
            throw new IllegalArgumentException("activePlayerWindowDays cannot be negative");
        }
        // A strictly positive start keeps the scheduled reference positive, because growth and
        // elapsed time are never negative; that reference later serves as a divisor in the
        // formula.
        if (!isReasonableDouble(scheduledStartEp) || scheduledStartEp <= 0.0) {
            throw new IllegalArgumentException("scheduledStartEp must be positive");
        }
        if (!isReasonableDouble(scheduledGrowthPerDay) || scheduledGrowthPerDay < 0.0) {
            throw new IllegalArgumentException("scheduledGrowthPerDay cannot be negative");
        }
        // Accepted start times run from the Unix epoch up to the bound above.
        if (scheduledStartEpochMillis < 0 || scheduledStartEpochMillis > MAX_REASONABLE_EPOCH_MILLIS) {
            throw new IllegalArgumentException("scheduledStartEpochMillis is outside the supported range");
        }
        // The accepted range is 20 through 1,728,000 ticks inclusive.
        if (refreshIntervalTicks < MIN_REFRESH_INTERVAL_TICKS || refreshIntervalTicks > MAX_REFRESH_INTERVAL_TICKS) {
            throw new IllegalArgumentException("refreshIntervalTicks must be at least " + MIN_REFRESH_INTERVAL_TICKS);
        }
    }

    /**
     * With these defaults the schedule reaches 1,000 + 100 × 7 = 1,700 EP one week after
     * nowEpochMillis, and a player at twice the reference gets a multiplier of 0.4.
     */
    public static ScalingRule defaults(long nowEpochMillis) {
        return new ScalingRule(
                false,
                ReferenceMode.STRICTER_OF_MEDIAN_AND_SCHEDULED,
                1.5,
                1.0,
                0.0,
                14,
                1_000.0,
                100.0,
                nowEpochMillis,
                DEFAULT_REFRESH_INTERVAL_TICKS
        );
    }

    /**
     * Each with-method copies every other component unchanged and replaces one. Because this
     * reruns the constructor checks, an invalid argument throws instead of producing a rule.
     */
    public ScalingRule withEnabled(boolean enabled) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withReferenceMode(ReferenceMode referenceMode) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withHarshness(double harshness) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withExponent(double exponent) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withGraceZone(double graceZone) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withScheduledStartEp(double scheduledStartEp) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withScheduledGrowthPerDay(double scheduledGrowthPerDay) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withActivePlayerWindowDays(int activePlayerWindowDays) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withScheduledStartEpochMillis(long scheduledStartEpochMillis) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    public ScalingRule withRefreshIntervalTicks(int refreshIntervalTicks) {
        return new ScalingRule(enabled, referenceMode, harshness, exponent, graceZone, activePlayerWindowDays,
                scheduledStartEp, scheduledGrowthPerDay, scheduledStartEpochMillis, refreshIntervalTicks);
    }

    /**
     * Rejects NaN and infinities, and also finite values whose magnitude exceeds 1e15.
     */
    private static boolean isReasonableDouble(double value) {
        return Double.isFinite(value) && Math.abs(value) <= MAX_REASONABLE_DOUBLE;
    }
}
