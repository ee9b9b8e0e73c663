/*
 * Turns a player's MAX EP and a reference EP into a multiplier between 0 and 1, then applies that
 * multiplier to a base EP. Any non-finite input or result falls back to a multiplier of 1, so bad
 * data leaves EP unscaled rather than zeroed.
 */
package com.selrera.epscaling.math;

/**
 * Pure calculation formula for dynamic EP scaling.
 *
 * Formula:
 *   r = max(0, (playerMaxEp - referenceEp) / referenceEp)
 *   rEffective = max(0, r - graceZone) if graceZone is enabled
 *   multiplier = 1 / (1 + harshness * rEffective^exponent)
 *   finalEp = baseEp * clamp(multiplier, 0, 1)
 */
public final class EpScalingFormula {

    private EpScalingFormula() {
    }

    public static double multiplier(double playerMaxEp, double referenceEp, ScalingRule rule) {
        if (!Double.isFinite(playerMaxEp)
                || !Double.isFinite(referenceEp)
                || !Double.isFinite(rule.harshness())
                || !Double.isFinite(rule.exponent())
                || !Double.isFinite(rule.graceZone())) {
            return 1.0;
        }

        // Players at or below the reference are never scaled, and neither is anyone when the
        // reference is zero or negative; this also prevents division by zero.
        if (referenceEp <= 0.0 || playerMaxEp <= referenceEp) {
            return 1.0;
        }

        double r = Math.max(0.0, (playerMaxEp - referenceEp) / referenceEp);
        double effectiveR = rule.graceZone() > 0.0 ? Math.max(0.0, r - rule.graceZone()) : r;
        // With harshness 1.5, exponent 1 and no grace zone, 2,000 against a reference of 1,000
        // gives r = 1 and 1 / (1 + 1.5) = 0.4.
        double result = 1.0 / (1.0 + rule.harshness() * Math.pow(effectiveR, rule.exponent()));

        if (!Double.isFinite(result)) {
            return 1.0;
        }

        return Math.max(0.0, Math.min(1.0, result));
    }

    public static double finalEp(double baseEp, double playerMaxEp, double referenceEp, ScalingRule rule) {
        double result = baseEp * multiplier(playerMaxEp, referenceEp, rule);
        // A non-finite product returns baseEp unchanged.
        return Double.isFinite(result) ? result : baseEp;
    }
}
