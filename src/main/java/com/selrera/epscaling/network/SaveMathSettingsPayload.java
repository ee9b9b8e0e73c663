/*
 * Server-bound request carrying an edited scaling rule to be converted and stored. Its wire form
 * is just the encoded rule record, and the server answers it with a saved-settings reply.
 */
package com.selrera.epscaling.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveMathSettingsPayload(ScalingRuleData rule) implements CustomPacketPayload {

    public static final Type<SaveMathSettingsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("selrera_ep_scaling", "save_math_settings")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveMathSettingsPayload> STREAM_CODEC = StreamCodec.ofMember(
            SaveMathSettingsPayload::write,
            SaveMathSettingsPayload::read
    );

    /**
     * Decoding is delegated to the rule record's own reader, so any change to that record's field
     * order changes this payload's format too.
     */
    private static SaveMathSettingsPayload read(RegistryFriendlyByteBuf buffer) {
        return new SaveMathSettingsPayload(ScalingRuleData.read(buffer));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        rule.write(buffer);
    }

    @Override
    public Type<SaveMathSettingsPayload> type() {
        return TYPE;
    }
}
