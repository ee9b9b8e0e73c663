/*
 * Carries the server's calculated EP scaling figures to the client as a fixed-order binary record.
 * It holds five optional doubles followed by two flags, and read decodes them in exactly the order
 * write encodes them. Each optional value is written as a presence boolean plus, when present, an
 * eight-byte double.
 */
package com.selrera.epscaling.network;

import java.util.OptionalDouble;

import net.minecraft.network.FriendlyByteBuf;

public record MathPreviewData(
        OptionalDouble scheduledReferenceEp,
        OptionalDouble activeMedianEp,
        OptionalDouble usedReferenceEp,
        OptionalDouble playerMaxEp,
        OptionalDouble currentPlayerScale,
        boolean tensuraAvailable,
        boolean liveScalingEnabled
) {
    public static MathPreviewData read(FriendlyByteBuf buffer) {
        return new MathPreviewData(
                readOptionalDouble(buffer),
                readOptionalDouble(buffer),
                readOptionalDouble(buffer),
                readOptionalDouble(buffer),
                readOptionalDouble(buffer),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    public void write(FriendlyByteBuf buffer) {
        writeOptionalDouble(buffer, scheduledReferenceEp);
        writeOptionalDouble(buffer, activeMedianEp);
        writeOptionalDouble(buffer, usedReferenceEp);
        writeOptionalDouble(buffer, playerMaxEp);
        writeOptionalDouble(buffer, currentPlayerScale);
        buffer.writeBoolean(tensuraAvailable);
        buffer.writeBoolean(liveScalingEnabled);
    }

    /**
     * The flag is read first, and a false flag consumes nothing more. An empty value therefore
     * takes one byte and a present one nine, so a whole record runs from 7 to 47 bytes.
     */
    private static OptionalDouble readOptionalDouble(FriendlyByteBuf buffer) {
        return buffer.readBoolean() ? OptionalDouble.of(buffer.readDouble()) : OptionalDouble.empty();
    }

    private static void writeOptionalDouble(FriendlyByteBuf buffer, OptionalDouble value) {
        buffer.writeBoolean(value.isPresent());
        if (value.isPresent()) {
            buffer.writeDouble(value.getAsDouble());
        }
    }
}
