/*
 * Client-bound message that opens the math settings screen with the current rule and a preview
 * computed for the receiving player. Its encoding is the rule record followed directly by the
 * preview record, with no flags or length prefix between them.
 */
package com.selrera.epscaling.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenMathScreenPayload(
        ScalingRuleData rule,
        MathPreviewData preview
) implements CustomPacketPayload {

    public static final Type<OpenMathScreenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("selrera_ep_scaling", "open_math_screen")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMathScreenPayload> STREAM_CODEC = StreamCodec.ofMember(
            OpenMathScreenPayload::write,
            OpenMathScreenPayload::read
    );

    /**
     * Read order must stay rule then preview, matching write.
     */
    private static OpenMathScreenPayload read(RegistryFriendlyByteBuf buffer) {
        return new OpenMathScreenPayload(ScalingRuleData.read(buffer), MathPreviewData.read(buffer));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        rule.write(buffer);
        preview.write(buffer);
    }

    @Override
    public Type<OpenMathScreenPayload> type() {
        return TYPE;
    }
}
