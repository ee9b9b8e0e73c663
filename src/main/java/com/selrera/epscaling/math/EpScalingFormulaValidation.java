/*
 * Checks EpScalingFormula.multiplier against expected values for the default rule and throws
 * IllegalStateException on the first mismatch beyond the tolerance. It calls the formula directly,
 * so the default rule's disabled flag has no effect on these checks.
 */
package com.selrera.epscaling.math;

/**
 * Small manual validation checks for the dynamic scaling formula.
 */
public final class EpScalingFormulaValidation {

    /**
     * The expected values are rounded to three decimals, and an allowed error of 0.002 absorbs
     * that rounding.
     */
    private static final double TOLERANCE = 0.002;

    private EpScalingFormulaValidation() {
    }

    public static void validateDefaults() {
        ScalingRule rule = ScalingRule.defaults(0L);

        assertMultiplier(rule, 1_000.0, 1_000.0, 1.0);
        assertMultiplier(rule, 1_250.0, 1_000.0, 0.727);
        assertMultiplier(rule, 1_500.0, 1_000.0, 0.571);
        assertMultiplier(rule, 2_000.0, 1_000.0, 0.400);
        assertMultiplier(rule, 3_000.0, 1_000.0, 0.250);
        assertMultiplier(rule, 5_000.0, 1_000.0, 0.143);
        // With harshness 1.5 and exponent 1, 10,000 against 1,000 gives r = 9 and 1 / (1 + 13.5) ≈
        // 0.069.
        assertMultiplier(rule, 10_000.0, 1_000.0, 0.069);
        assertMultiplier(rule, 20_000.0, 1_000.0, 0.034);
        assertMultiplier(rule, 500.0, 1_000.0, 1.0);
        // The last three cases exercise the fallbacks: a zero reference, an infinite player EP and
        // a NaN player EP all give 1.
        assertMultiplier(rule, 1_000.0, 0.0, 1.0);
        assertMultiplier(rule, Double.POSITIVE_INFINITY, 1_000.0, 1.0);
        assertMultiplier(rule, Double.NaN, 1_000.0, 1.0);
    }

    private static void assertMultiplier(ScalingRule rule, double playerEp, double referenceEp, double expected) {
        double actual = EpScalingFormula.multiplier(playerEp, referenceEp, rule);
        if (Math.abs(actual - expected) > TOLERANCE) {
            throw new IllegalStateException(
                    "Expected multiplier " + expected + " but got " + actual
                            + " for playerEp=" + playerEp + ", referenceEp=" + referenceEp
            );
        }
    }
}
