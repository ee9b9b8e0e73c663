/*
 * Client-bound reply to a save or refresh request, reporting success or failure with a message. On
 * success it also carries the stored rule and a fresh preview. The success and failure factories
 * keep the two optionals both filled or both empty, but the codec encodes each presence flag on
 * its own, so it would also carry any other combination.
 */
package com.selrera.epscaling.network;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MathSettingsSavedPayload(
        boolean success,
        String message,
        Optional<ScalingRuleData> rule,
        Optional<MathPreviewData> preview
) implements CustomPacketPayload {

    public static final Type<MathSettingsSavedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("selrera_ep_scaling", "math_settings_saved")
    );

    /**
     * ofMember pairs the instance write with the static read, which lets the codec be built from
     * private methods.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MathSettingsSavedPayload> STREAM_CODEC = StreamCodec.ofMember(
            MathSettingsSavedPayload::write,
            MathSettingsSavedPayload::read
    );

    public static MathSettingsSavedPayload success(
            String message,
            ScalingRuleData rule,
            MathPreviewData preview
    ) {
        return new MathSettingsSavedPayload(true, message, Optional.of(rule), Optional.of(preview));
    }

    public static MathSettingsSavedPayload failure(String message) {
        return new MathSettingsSavedPayload(false, message, Optional.empty(), Optional.empty());
    }

    /**
     * Decoding mirrors write field by field. The 512-character cap on the message must match on
     * both sides. Each optional section is read only when its presence boolean is true.
     */
    private static MathSettingsSavedPayload read(RegistryFriendlyByteBuf buffer) {
        boolean success = buffer.readBoolean();
        String message = buffer.readUtf(512);
        Optional<ScalingRuleData> rule = buffer.readBoolean()
                ? Optional.of(ScalingRuleData.read(buffer))
                : Optional.empty();
        Optional<MathPreviewData> preview = buffer.readBoolean()
                ? Optional.of(MathPreviewData.read(buffer))
                : Optional.empty();
        return new MathSettingsSavedPayload(success, message, rule, preview);
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(success);
        buffer.writeUtf(message, 512);
        buffer.writeBoolean(rule.isPresent());
        rule.ifPresent(value -> value.write(buffer));
        buffer.writeBoolean(preview.isPresent());
        preview.ifPresent(value -> value.write(buffer));
    }

    @Override
    public Type<MathSettingsSavedPayload> type() {
        return TYPE;
    }
}
