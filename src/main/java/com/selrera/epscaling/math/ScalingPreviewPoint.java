package com.selrera.epscaling.math;

/**
 * A single preview point for the dynamic EP scaling math preview.
 */
public record ScalingPreviewPoint(
        double playerEp,
        double referenceEp,
        double multiplier,
        double baseEp,
        double finalEp
) {
}
