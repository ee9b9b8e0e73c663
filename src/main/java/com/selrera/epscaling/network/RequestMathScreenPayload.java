/*
 * Empty server-bound request asking the server to resend the math screen data.
 */
package com.selrera.epscaling.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestMathScreenPayload() implements CustomPacketPayload {

    public static final Type<RequestMathScreenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("selrera_ep_scaling", "request_math_screen")
    );

    /**
     * A unit codec writes no bytes and decodes to this same shared instance, which works because
     * the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestMathScreenPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestMathScreenPayload());

    @Override
    public Type<RequestMathScreenPayload> type() {
        return TYPE;
    }
}
