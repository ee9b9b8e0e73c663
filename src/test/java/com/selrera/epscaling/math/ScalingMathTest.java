/*
 * Unit-checks the scaling math: the multiplier formula, the choice between median and scheduled
 * references, scheduled growth, the rule's bounds and the online median read from a host. The
 * worked numbers use the defaults: harshness 1.5, exponent 1, no grace, and a 1000 start growing
 * 100 per day.
 */
package com.selrera.epscaling.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selrera.epscaling.Hosts;

import examplehost.ExampleHost;

import java.nio.file.Path;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScalingMathTest {
    private static final ScalingRule RULE = ScalingRule.defaults(0L);
    private static final OptionalDouble NONE = OptionalDouble.empty();

    @Test
    void formulaLeavesPlayersAtOrBelowTheReferenceAndBadInputsUnscaled() {
        // The multiplier stays 1 at or below the reference, with a zero or NaN reference, with
        // infinite EP, or with harshness 0.
        assertEquals(1.0, EpScalingFormula.multiplier(1_000.0, 1_000.0, RULE));
        assertEquals(1.0, EpScalingFormula.multiplier(900.0, 1_000.0, RULE));
        assertEquals(1.0, EpScalingFormula.multiplier(5_000.0, 0.0, RULE));
        assertEquals(1.0, EpScalingFormula.multiplier(5_000.0, Double.NaN, RULE));
        assertEquals(1.0, EpScalingFormula.multiplier(Double.POSITIVE_INFINITY, 1_000.0, RULE));
        assertEquals(1.0, EpScalingFormula.multiplier(5_000.0, 1_000.0, RULE.withHarshness(0.0)));
    }

    @Test
    void formulaAppliesGraceZoneExponentAndBaseEp() {
        assertEquals(1.0, EpScalingFormula.multiplier(1_500.0, 1_000.0, RULE.withGraceZone(0.5)));
        // 3000 over 1000 is 3, and grace 1 leaves an excess of 1, so the result is 1/(1 + 1.5 ×
        // 1).
        assertEquals(1.0 / 2.5, EpScalingFormula.multiplier(3_000.0, 1_000.0, RULE.withGraceZone(1.0)), 1e-12);
        // Exponent 2 squares the excess of 2: 1/(1 + 1.5 × 4) = 1/7.
        assertEquals(1.0 / 7.0, EpScalingFormula.multiplier(3_000.0, 1_000.0, RULE.withExponent(2.0)), 1e-12);
        // 200 gained at twice the reference keeps 200 × 0.4 = 80.
        assertEquals(80.0, EpScalingFormula.finalEp(200.0, 2_000.0, 1_000.0, RULE), 1e-12);
    }

    @Test
    void resolverPicksPerModeAndFallsBackToWhatIsPresent() {
        OptionalDouble median = OptionalDouble.of(3_000.0);
        OptionalDouble scheduled = OptionalDouble.of(2_000.0);
        assertEquals(median, ReferenceEpResolver.resolve(ReferenceMode.MEDIAN_ONLY, median, scheduled));
        // Median-only falls back to the schedule when no median exists, but scheduled-only does
        // not fall back to the median. Stricter takes the lower 2000 and softer the higher 3000,
        // and each takes the one present when the other is missing.
        assertEquals(scheduled, ReferenceEpResolver.resolve(ReferenceMode.MEDIAN_ONLY, NONE, scheduled));
        assertEquals(NONE, ReferenceEpResolver.resolve(ReferenceMode.SCHEDULED_ONLY, median, NONE));
        assertEquals(scheduled, ReferenceEpResolver.resolve(ReferenceMode.STRICTER_OF_MEDIAN_AND_SCHEDULED, median, scheduled));
        assertEquals(median, ReferenceEpResolver.resolve(ReferenceMode.SOFTER_OF_MEDIAN_AND_SCHEDULED, median, scheduled));
        assertEquals(median, ReferenceEpResolver.resolve(ReferenceMode.STRICTER_OF_MEDIAN_AND_SCHEDULED, median, NONE));
        assertEquals(scheduled, ReferenceEpResolver.resolve(ReferenceMode.SOFTER_OF_MEDIAN_AND_SCHEDULED, NONE, scheduled));
    }

    @Test
    void scheduleGrowsPerDayFromItsStartOnly() {
        ScalingRule rule = ScalingRule.defaults(1_000_000L);
        // 216000000 ms after the start is 2.5 days, so 1000 + 2.5 × 100 = 1250; a time before the
        // start gives the start value.
        assertEquals(1_250.0, ScheduledReferenceCalculator.calculate(rule, 1_000_000L + 216_000_000L).getAsDouble(), 1e-9);
        assertEquals(1_000.0, ScheduledReferenceCalculator.calculate(rule, 0L).getAsDouble(), 1e-9);
    }

    @Test
    void ruleRefusesValuesOutsideItsBounds() {
        // Each change sits outside a bound, such as 36501 window days or 19 and 1728001 refresh
        // ticks.
        for (UnaryOperator<ScalingRule> change : List.<UnaryOperator<ScalingRule>>of(
                rule -> rule.withReferenceMode(null),
                rule -> rule.withHarshness(-0.1),
                rule -> rule.withHarshness(1.0e16),
                rule -> rule.withExponent(0.0),
                rule -> rule.withGraceZone(Double.NaN),
                rule -> rule.withActivePlayerWindowDays(36_501),
                rule -> rule.withScheduledStartEp(0.0),
                rule -> rule.withScheduledGrowthPerDay(-1.0),
                rule -> rule.withScheduledStartEpochMillis(-1L),
                rule -> rule.withRefreshIntervalTicks(19),
                rule -> rule.withRefreshIntervalTicks(1_728_001))) {
            assertThrows(IllegalArgumentException.class, () -> change.apply(RULE));
        }
    }

    @Test
    void medianCountsOnlyPlayersWithData(@TempDir Path world) {
        // C has no data and is skipped. 1000 and 3000 give 2000, adding 10000 makes the middle of
        // three 3000, and with only C left there is no median.
        ExampleHost host = Hosts.start(world, "A=1000", "B=3000", "C");
        assertEquals(OptionalDouble.of(2_000.0), ActiveMedianEpProvider.calculateOnlineMedian(host.server()));
        Hosts.run(host, "join D=10000");
        assertEquals(OptionalDouble.of(3_000.0), ActiveMedianEpProvider.calculateOnlineMedian(host.server()));
        Hosts.run(host, "leave A", "leave B", "leave D");
        assertEquals(NONE, ActiveMedianEpProvider.calculateOnlineMedian(host.server()));
    }
}
