/*
 * Checks the network payloads and server handlers. Each payload is encoded and decoded through its
 * stream codec and must come back equal. The save and open handlers are driven by sending payloads
 * through PacketDistributor wired to a registrar built here, and their replies reach the console
 * as chat lines.
 */
package com.selrera.epscaling.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selrera.epscaling.Hosts;
import com.selrera.epscaling.math.ReferenceMode;
import com.selrera.epscaling.math.ScalingRule;

import examplehost.ExampleHost;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkTest {
    /**
     * Every field differs from the defaults, so a codec that dropped or swapped one would fail
     * equality.
     */
    private static final ScalingRuleData RULE = ScalingRuleData.fromRule(new ScalingRule(true, ReferenceMode.SCHEDULED_ONLY,
            2.5, 1.5, 0.25, 300, 2_000.0, 50.0, 1_700_000_000_000L, 400));
    /**
     * Mixes present and empty optionals and both booleans, so the codec must keep empty apart from
     * present.
     */
    private static final MathPreviewData PREVIEW = new MathPreviewData(OptionalDouble.of(1_000.0), OptionalDouble.empty(),
            OptionalDouble.of(1_000.0), OptionalDouble.of(12_000.5), OptionalDouble.empty(), true, false);

    /**
     * Writes and reads the same buffer, so decode starts where encode began.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @Test
    void payloadsSurviveEncodeAndDecode() {
        OpenMathScreenPayload open = new OpenMathScreenPayload(RULE, PREVIEW);
        assertEquals(open, roundTrip(OpenMathScreenPayload.STREAM_CODEC, open));
        // A non-ASCII message checks the string encoding; the failure form carries only a message.
        MathSettingsSavedPayload saved = MathSettingsSavedPayload.success("Gespeichert \u2713", RULE, PREVIEW);
        assertEquals(saved, roundTrip(MathSettingsSavedPayload.STREAM_CODEC, saved));
        MathSettingsSavedPayload failed = MathSettingsSavedPayload.failure("No.");
        assertEquals(failed, roundTrip(MathSettingsSavedPayload.STREAM_CODEC, failed));
        SaveMathSettingsPayload save = new SaveMathSettingsPayload(RULE);
        assertEquals(save, roundTrip(SaveMathSettingsPayload.STREAM_CODEC, save));
        assertEquals(new RequestMathScreenPayload(), roundTrip(RequestMathScreenPayload.STREAM_CODEC, new RequestMathScreenPayload()));
    }

    @Test
    void ruleDataRaisesTheRefreshIntervalToTwentyTicks() {
        // Five ticks is below the minimum, and converting is expected to raise it to 20 rather
        // than throw as the rule's own setter does for 19.
        ScalingRuleData data = new ScalingRuleData(false, ReferenceMode.MEDIAN_ONLY, 1.5, 1.0, 0.0, 14, 1_000.0, 100.0, 0L, 5);
        assertEquals(20, data.toRule().refreshIntervalTicks());
    }

    @Test
    void serverHandlersReplyToRefusedInvalidAndFailedRequests(@TempDir Path world) {
        ExampleHost host = Hosts.start(world, "Steve=12000", "Alex=3000");
        FMLEnvironment.dist = Dist.CLIENT;
        PayloadRegistrar registrar = new PayloadRegistrar();
        SelreraNetworking.register(new RegisterPayloadHandlersEvent(registrar));
        // A one-element array lets the test swap the sender the supplier returns between sends.
        ServerPlayer[] sender = {host.player("Alex")};
        PacketDistributor.connect(registrar, registrar, () -> sender[0]);
        ScalingRuleData valid = ScalingRuleData.fromRule(ScalingRule.defaults(0L));

        // Alex lacks permission, so both the save and the open request are refused with a chat
        // reply.
        String refused = Hosts.capture(() -> {
            PacketDistributor.sendToServer(new SaveMathSettingsPayload(valid));
            PacketDistributor.sendToServer(new RequestMathScreenPayload());
        });
        assertTrue(refused.contains("[chat] You do not have permission to edit Selrera EP Scaling."), refused);
        assertTrue(refused.contains("[chat] You do not have permission to open Selrera EP Scaling settings."), refused);

        sender[0] = host.player("Steve");
        // Steve may edit, but harshness −1 is rejected by the rule and its message is relayed.
        String invalid = Hosts.capture(() -> PacketDistributor.sendToServer(new SaveMathSettingsPayload(
                new ScalingRuleData(true, ReferenceMode.MEDIAN_ONLY, -1.0, 1.0, 0.0, 14, 1_000.0, 100.0, 0L, 200))));
        assertTrue(invalid.contains("[chat] Invalid settings: harshness cannot be negative"), invalid);

        // A player built outside the host, with null as its first argument, makes saving fail, and
        // the handler is expected to reply instead of throwing.
        sender[0] = new ServerPlayer(null, new GameProfile(UUID.randomUUID(), "Ghost"), 4);
        String failed = Hosts.capture(() -> PacketDistributor.sendToServer(new SaveMathSettingsPayload(valid)));
        assertTrue(failed.contains("[chat] Failed to save Selrera math settings."), failed);
    }
}
