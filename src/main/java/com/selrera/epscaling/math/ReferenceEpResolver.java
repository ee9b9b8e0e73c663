/*
 * Picks the reference EP from an optional online median and an optional scheduled value, according
 * to the reference mode. Every mode except SCHEDULED_ONLY falls back to the other source when one
 * is missing, so those modes return empty only when both sources are empty.
 */
package com.selrera.epscaling.math;

import java.util.OptionalDouble;

/**
 * Resolves the EP reference from active-player median and schedule values.
 */
public final class ReferenceEpResolver {

    private ReferenceEpResolver() {
    }

    public static OptionalDouble resolve(ReferenceMode mode, OptionalDouble medianEp, OptionalDouble scheduledEp) {
        return switch (mode) {
            case MEDIAN_ONLY -> medianEp.isPresent() ? medianEp : scheduledEp;
            case SCHEDULED_ONLY -> scheduledEp;
            // The stricter mode takes the lower value because a lower reference gives a smaller
            // multiplier; median 1,200 and scheduled 1,500 give 1,200 here and 1,500 in the softer
            // mode.
            case STRICTER_OF_MEDIAN_AND_SCHEDULED -> combine(medianEp, scheduledEp, true);
            case SOFTER_OF_MEDIAN_AND_SCHEDULED -> combine(medianEp, scheduledEp, false);
        };
    }

    private static OptionalDouble combine(OptionalDouble medianEp, OptionalDouble scheduledEp, boolean stricter) {
        if (medianEp.isPresent() && scheduledEp.isPresent()) {
            return OptionalDouble.of(
                    stricter
                            ? Math.min(medianEp.getAsDouble(), scheduledEp.getAsDouble())
                            : Math.max(medianEp.getAsDouble(), scheduledEp.getAsDouble())
            );
        }

        if (medianEp.isPresent()) {
            return medianEp;
        }

        return scheduledEp;
    }
}
