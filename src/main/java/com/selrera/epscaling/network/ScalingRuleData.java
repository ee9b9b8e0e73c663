/*
 * Network copy of a scaling rule that converts to and from the math-layer rule and encodes its ten
 * fields in a fixed order. fromRule copies every field unchanged. toRule is the path from received
 * data back to a usable rule, and it raises the refresh interval to the rule's minimum.
 */
package com.selrera.epscaling.network;

import com.selrera.epscaling.math.ReferenceMode;
import com.selrera.epscaling.math.ScalingRule;

import net.minecraft.network.FriendlyByteBuf;

public record ScalingRuleData(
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
    public static ScalingRuleData fromRule(ScalingRule rule) {
        return new ScalingRuleData(
                rule.enabled(),
                rule.referenceMode(),
                rule.harshness(),
                rule.exponent(),
                rule.graceZone(),
                rule.activePlayerWindowDays(),
                rule.scheduledStartEp(),
                rule.scheduledGrowthPerDay(),
                rule.scheduledStartEpochMillis(),
                rule.refreshIntervalTicks()
        );
    }

    /**
     * Field order here must match write exactly. Both int fields travel as variable-length ints
     * and the start time as a full eight-byte long. The reference mode is sent as its enum
     * ordinal, so reordering the enum's constants changes what received values mean.
     */
    public static ScalingRuleData read(FriendlyByteBuf buffer) {
        return new ScalingRuleData(
                buffer.readBoolean(),
                buffer.readEnum(ReferenceMode.class),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readVarInt(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readLong(),
                buffer.readVarInt()
        );
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(enabled);
        buffer.writeEnum(referenceMode);
        buffer.writeDouble(harshness);
        buffer.writeDouble(exponent);
        buffer.writeDouble(graceZone);
        buffer.writeVarInt(activePlayerWindowDays);
        buffer.writeDouble(scheduledStartEp);
        buffer.writeDouble(scheduledGrowthPerDay);
        buffer.writeLong(scheduledStartEpochMillis);
        buffer.writeVarInt(refreshIntervalTicks);
    }

    /**
     * An interval below the minimum, including zero or a negative value, is raised to it, and one
     * above it passes through. Every other field is passed through unchanged.
     */
    public ScalingRule toRule() {
        // Refresh interval is clamped to at least 20 ticks
        return new ScalingRule(
                enabled,
                referenceMode,
                harshness,
                exponent,
                graceZone,
                activePlayerWindowDays,
                scheduledStartEp,
                scheduledGrowthPerDay,
                scheduledStartEpochMillis,
                Math.max(ScalingRule.MIN_REFRESH_INTERVAL_TICKS, refreshIntervalTicks)
        );
    }
}
