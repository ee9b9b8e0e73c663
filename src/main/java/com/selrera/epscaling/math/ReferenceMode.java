package com.selrera.epscaling.math;

/**
 * Source used to resolve the EP reference.
 */
public enum ReferenceMode {
    MEDIAN_ONLY,
    SCHEDULED_ONLY,
    /**
     * STRICTER picks the lower of both values, SOFTER the higher.
     */
    STRICTER_OF_MEDIAN_AND_SCHEDULED,
    SOFTER_OF_MEDIAN_AND_SCHEDULED
}
